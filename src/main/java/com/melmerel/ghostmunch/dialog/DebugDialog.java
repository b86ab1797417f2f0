/*
 * Shows a single-line input dialog that runs one typed debug command when OK is pressed and then
 * closes. The dialog lives in a static field shared by show, dismiss and the cancel listener. At
 * most one is open at a time, and opening another first dismisses the old one.
 */
package com.melmerel.ghostmunch.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.ghostmunch.AdController;
import com.melmerel.ghostmunch.MainActivity;
import com.melmerel.ghostmunch.R;

public class DebugDialog {

  private static Dialog dialog;

  static public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }


  static public void show(final MainActivity activity) {
    if (dialog != null) {
      dismiss();
    }

    final View view = activity.getLayoutInflater().inflate(R.layout.message_dlg, null);

    TextView title = (TextView) view.findViewById(R.id.dialog_title);
    title.setText(R.string.debug);


    LinearLayout main = (LinearLayout) view.findViewById(R.id.dialog_content);

    final EditText input = new EditText(activity);

    input.setSingleLine(true);
    input.setGravity(Gravity.CENTER);
    main.addView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    Button button = (Button) view.findViewById(R.id.dialog_button1);
    button.setText(android.R.string.ok);
    button.setVisibility(View.VISIBLE);

    button.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        String val = input.getText().toString();
        // The exact inputs "id" and "adlog" are matched first; otherwise "ad foo" splits into "ad"
        // and "foo". Anything unmatched is ignored.
        String parts[] = val.split(" ");

        if (val.equals("id")) {
          MessageDialog.show(activity, "Query ID", R.drawable.android_market, "id=" + activity.getPlayerProfile().getId());
        } else if (val.equals("adlog")) {
          String log = activity.getAdController().getLog();
          MessageDialog.show(activity, "Ad Log", R.drawable.icon, log);
        } else if (parts.length > 1) {
          if (parts[0].equals("ad")) {
	          AdController ad = activity.getAdController();

	          // Only the code is upper-cased, so "ad reset" and "ad RESET" both work, but the
	          // prefix must be a lowercase "ad".
	          String code = parts[1].toUpperCase();

	          if (code.equals("RESET")) {
	          	ad.reset();
	            ad.reload();
	            ad.setVisible(true);
	          } else if (AdController.AdRule.isValid(code)) {
	            // For "ad foo" with FOO valid, the rule string "ALL:0,FOO:100" is applied, then
	            // the ad is reloaded and shown.
	            ad.applyRules("ALL:0," + code + ":100");
	            ad.reload();
	            ad.setVisible(true);
	          }
          }
        }
        // Reached for every input, matched or not, so the dialog always closes after OK.
        dismiss();
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(view);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

      public void onCancel(DialogInterface dlg) {
        dlg.dismiss();
        dialog = null;
      }
    });


    dialog = builder.create();

    // Called after create but before show, while window features can still be requested. The
    // transparent background leaves only the inflated layout's own drawing.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    dialog.show();

  }
}
