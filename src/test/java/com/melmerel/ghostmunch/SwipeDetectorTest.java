/*
 * Checks SwipeDetector's threshold and direction rules by sending raw touch events at density 2
 * and recording each callback as a letter; event builds the MotionEvent and returns onTouchEvent's
 * result.
 */
package com.melmerel.ghostmunch;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwipeDetectorTest implements SwipeDetector.SwipeListener {
	private final StringBuilder swipes = new StringBuilder();
	private final SwipeDetector detector = new SwipeDetector(this, 2f);

	private boolean event(int action, int x, int y) {
		return detector.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public void onSwipeLeft(int x, int y) {
		swipes.append('L');
	}

	public void onSwipeRight(int x, int y) {
		swipes.append('R');
	}

	public void onSwipeUp(int x, int y) {
		swipes.append('U');
	}

	public void onSwipeDown(int x, int y) {
		swipes.append('D');
	}

	@Test
	public void aSwipeMustPassThirtyDensityPixelsOnItsLongerAxis() {
		assertFalse(event(MotionEvent.ACTION_MOVE, 200, 100)); // no press yet
		// The threshold is 60 px here, and every distance is measured from this press at (100,
		// 100). 160 is exactly 60 and fails; 161 gives R; 39 is 61 left and gives L. (161, 161)
		// ties at 61 and goes down, (100, 39) is 61 up, and (150, 150) reaches only 50.
		assertTrue(event(MotionEvent.ACTION_DOWN, 100, 100));
		assertFalse(event(MotionEvent.ACTION_MOVE, 160, 100)); // 60 px at density 2 is not past it
		assertTrue(event(MotionEvent.ACTION_MOVE, 161, 100));
		// ACTION_UP does not end tracking: the moves after it still count from the same press
		// until reset.
		assertTrue(event(MotionEvent.ACTION_UP, 39, 100));
		assertTrue(event(MotionEvent.ACTION_MOVE, 161, 161)); // a tie counts as vertical
		assertTrue(event(MotionEvent.ACTION_MOVE, 100, 39));
		assertFalse(event(MotionEvent.ACTION_MOVE, 150, 150));
		assertEquals("RLDU", swipes.toString());

		detector.reset();
		assertFalse(event(MotionEvent.ACTION_MOVE, 300, 300));
	}
}
