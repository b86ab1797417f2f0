package com.melmerel.ghostmunch;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Gives back the real ViewAnimator, so the ViewFlipper's fades run and end on the main looper.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
