/*
 * Shows a one-button message box built from the shared message layout, with an optional title, an
 * optional icon and a text body. One static field holds the open dialog. show replaces any earlier
 * dialog, and the OK button, cancel and dismiss all clear the field.
 */
package com.melmerel.ghostmunch.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.ghostmunch.MainActivity;
import com.melmerel.ghostmunch.R;

public class MessageDialog {

  private static Dialog dialog;

  static public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  static public void show(final MainActivity activity, String title, int iconId, CharSequence content) {
    if (dialog != null) {
      dismiss();
    }

    final View view = activity.getLayoutInflater().inflate(R.layout.message_dlg, null);

    TextView titleView = (TextView) view.findViewById(R.id.dialog_title);

    // A null title hides the title row instead of leaving it empty.
    if (title != null) {
      titleView.setText(title);
    } else {
      titleView.setVisibility(View.GONE);
    }

    LinearLayout main = (LinearLayout) view.findViewById(R.id.dialog_content);

    final float densityScale = activity.getResources().getDisplayMetrics().density;
    // 4 density-independent pixels converted to screen pixels and truncated; at density 1.5 this
    // gives 6.
    final int padding = (int) (4 * densityScale);

    // An icon id of 0 or below adds no icon.
    if (iconId > 0) {
      ImageView icon = new ImageView(activity);
      icon.setImageResource(iconId);
      icon.setPadding(padding, 0, padding, 0);
      main.addView(icon);
    }

    TextView message = new TextView(activity);

    // With null content, an empty and unpadded TextView is still added.
    if (content != null) {
      message.setText(content);
      message.setPadding(padding, padding, padding, padding);
    }
    main.addView(message);

    Button button = (Button) view.findViewById(R.id.dialog_button1);
    button.setText(android.R.string.ok);
    button.setVisibility(View.VISIBLE);

    button.setOnClickListener(new View.OnClickListener() {

      // Goes through dismiss so the static field is cleared along with the window.
      public void onClick(View v) {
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

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    dialog.show();

  }

}
