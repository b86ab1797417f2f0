/*
 * Swaps the screen shown in the activity's view flipper for a freshly inflated layout, using a
 * cross-fade. setMainView moves the ad into the new layout, appends that layout to the flipper and
 * flips to it. When the watched animation ends, a posted task removes the old child and reveals
 * the new layout's score and game views. The busy flag is shared by setMainView and that task, so
 * only one transition runs at a time.
 */
package com.melmerel.ghostmunch;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

public class TransitionHandler {

  private MainActivity activity;
  /**
   * Set when a transition starts and cleared only by the end-of-animation task; while it is set,
   * setMainView returns false and changes nothing.
   */
  private boolean busy;

  public TransitionHandler(MainActivity activity) {
    this.activity = activity;
  }

  private void showViews(View view) {
    View v = view.findViewById(R.id.HiScoresView);
    if (v != null)
      v.setVisibility(View.VISIBLE);

    v = view.findViewById(R.id.GameView);
    if (v != null)
      v.setVisibility(View.VISIBLE);
  }

  private void hideViews(View view) {
    View v = view.findViewById(R.id.HiScoresView);
    if (v != null)
      v.setVisibility(View.GONE);

    v = view.findViewById(R.id.GameView);
    if (v != null)
      v.setVisibility(View.GONE);
  }


  public boolean setMainView(int resId, boolean adVisible) {
    if (busy)
      return false;

    busy = true;

    final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper);

    AdController ad = activity.getAdController();

    ad.release();

    // The flipper still holds the outgoing layout here, so its score and game views stay hidden
    // during the fade.
    hideViews(flipper);

    final View layout = activity.getLayoutInflater().inflate(resId, null, false);

    ad.attach((ViewGroup) layout.findViewById(R.id.AdLayout));
    ad.setVisible(adVisible);

    // 0 for the game layout and 1 for every other layout; case 0 uses a quicker fade-out and
    // listens on the out animation, case 1 listens on the in animation.
    final int showAnim = (resId == R.layout.game) ? 0 : 1;

    Animation.AnimationListener l;
    Logger2.debug("TransitionHandler", "setMainView showAnim=" + showAnim);

    if (showAnim == 0) {
      flipper.setInAnimation(activity, android.R.anim.fade_in);
      flipper.setOutAnimation(activity, R.anim.fade_out_fast);

      l = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          Logger2.debug("TransitionHandler", "Animation start");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The cleanup is posted instead of run inside the callback, so the flipper's children
          // change only after the callback has returned.
          flipper.post(new Runnable() {
            public void run() {
              Logger2.debug("TransitionHandler", "Animation complete - remove item 0");
              flipper.setOutAnimation(null);
              flipper.setInAnimation(null);
              // Index 0 is the outgoing layout, because the new one was appended at the end; with
              // a single child there is nothing old to remove.
              if (flipper.getChildCount() > 1) {
                flipper.removeViewAt(0);
              }
              showViews(layout);
              busy = false;
            }
          });
        }
      };
      flipper.getOutAnimation().setAnimationListener(l);
    } else if (showAnim == 1) {
      flipper.setOutAnimation(activity, android.R.anim.fade_out);
      flipper.setInAnimation(activity, android.R.anim.fade_in);

      l = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          Logger2.debug("TransitionHandler", "Animation start");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          flipper.post(new Runnable() {
            public void run() {
              Logger2.debug("TransitionHandler", "Animation complete - remove item 0");
              flipper.setOutAnimation(null);
              flipper.setInAnimation(null);
              if (flipper.getChildCount() > 1) {
                flipper.removeViewAt(0);
              }
              showViews(layout);
              busy = false;
            }
          });
        }
      };
      flipper.getInAnimation().setAnimationListener(l);
    }

    flipper.addView(layout);
    flipper.showNext();

    return true;
  }


}
