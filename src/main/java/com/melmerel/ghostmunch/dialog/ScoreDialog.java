/*
 * Each of the two buttons writes the typed name to the player profile, adds the score through the
 * activity's high-score manager with a submit flag, and dispatches analytics. The flag is false
 * for the local-only button and true for submit; cancelling records nothing. Both buttons and
 * cancel clear the static field, so the next show builds a fresh dialog carrying the new score.
 */
package com.melmerel.ghostmunch.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melmerel.scores.PlayerProfile;
import com.melmerel.ghostmunch.App;
import com.melmerel.ghostmunch.MainActivity;
import com.melmerel.ghostmunch.R;

  /**
   * Asks for a player name after a game and records the score. The dialog is built once and reused
   * while the static field holds it for the same activity.
   */
  public class ScoreDialog {

    private static Dialog dialog;

    static public void show(final MainActivity activity, final int score, final int level, final String levelName, final int rank) {
      // If a dialog of this activity is still held, it is shown again as built, with the score
      // values captured when it was created. One left from an ended activity is built anew.
      if (dialog == null || dialog.getOwnerActivity() != activity) {

        final PlayerProfile player = activity.getPlayerProfile();
        FrameLayout view = new FrameLayout(activity);

        final EditText input = new EditText(activity);
        input.setSingleLine(true);

        // The LengthFilter stops input at 16 characters, and CAP_WORDS asks the keyboard to
        // capitalize each word.
        final int maxNameLength = 16;

        InputFilter filters[] = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxNameLength);

        input.setFilters(filters);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        view.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // A known name is prefilled with the cursor after its last character, so the player can
        // accept it or edit it.
        if (player.hasName()) {
          input.setText(player.getName());
          input.setSelection(player.getName().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(view);
        // The title is the score label followed by, for example, "1200  (Easy)" for score 1200 on
        // a level named Easy.
        builder.setTitle(activity.getResources().getString(R.string.score) + " " + score + "  (" + levelName + ")");

        builder.setNeutralButton(R.string.save_local_only, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dlg, int which) {
            dlg.dismiss();

            // The field is cleared before recording, so a second click that arrives after the
            // first has run finds it null and does not add the score twice.
            if (dialog != null) {
              dialog = null;
              String val = input.getText().toString();
              player.setName(val, true);
              activity.getHiScoreManager().addScore(player, score, level, levelName, rank, false);
              ((App) activity.getApplication()).dispatchAnalytics();
            }
          }
        });


        builder.setPositiveButton(R.string.submit_score, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dlg, int which) {
            dlg.dismiss();

            if (dialog != null) {
              dialog = null;
              String val = input.getText().toString();
              player.setName(val, true);
              activity.getHiScoreManager().addScore(player, score, level, levelName, rank, true);
              ((App) activity.getApplication()).dispatchAnalytics();
            }
          }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

          public void onCancel(DialogInterface dlg) {
            dlg.dismiss();
            dialog = null;
          }
        });

        dialog = builder.create();
        // Setting the owner lets the reuse check at the top tell whether a held dialog belongs to
        // this activity.
        dialog.setOwnerActivity(activity);
      }
      dialog.show();
    }
  }
