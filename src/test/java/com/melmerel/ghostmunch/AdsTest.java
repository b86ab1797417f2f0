/*
 * Checks through the real screens that the banner follows screen changes and that the interstitial
 * keeps its minimum gap.
 */
package com.melmerel.ghostmunch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTestCase {

	private ViewGroup adLayout() {
		return (ViewGroup) screen().findViewById(R.id.AdLayout);
	}

	@Test
	public void theBannerShowsOnEveryScreenButTheGame() {
		ViewGroup intro = adLayout();
		assertEquals(1, intro.getChildCount());
		assertEquals(View.VISIBLE, intro.getChildAt(0).getVisibility());
		assertTrue(((TextView) intro.getChildAt(0)).getText().toString().startsWith("Ad ("));

		click(R.id.button_info);
		// Switching screens released the intro's banner and attached a new one to the info
		// screen's layout.
		assertEquals(0, intro.getChildCount());
		assertEquals(1, adLayout().getChildCount());
		click(R.id.button_back);

		intro = adLayout();
		startGame(R.id.button_play_1);
		assertNull(adLayout());
		assertEquals(0, intro.getChildCount());
		// The game screen has no ad layout, and the last log entry comes from the reload that
		// found no slot.
		assertTrue(activity.getAdController().getLog().endsWith("no ad\n"));

		activity.resetToIntro();
		idle();
		activity.getAdController().applyRules("ALL:0");
		click(R.id.button_opts);
		// All weights at 0 make the total 0, so the options screen gets no banner.
		assertEquals(0, adLayout().getChildCount());
	}

	@Test
	public void theInterstitialShowsOnTheWayBackOnceTheGapHasPassed() {
		startGame(R.id.button_play_1);
		activity.resetToIntro();
		idle();
		assertNull(ShadowDialog.getLatestDialog()); // the first run starts the gap

		controller.pause().stop().destroy();
		// Zeroing the stored time makes the gap look long past after the restart.
		activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putLong("lastInterstitialTime", 0).commit();
		start();
		startGame(R.id.button_play_1);
		activity.resetToIntro();
		idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		TextView view = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		// NETWORK wins on its default priority of 2 against HOUSE's 1.
		assertEquals("Ad (NETWORK)", view.getText().toString());
		view.performClick();
		assertFalse(ad.isShowing());

		startGame(R.id.button_play_1);
		activity.resetToIntro();
		idle();
		// The third return falls inside the gap, so no new dialog is created.
		assertSame(ad, ShadowDialog.getLatestDialog());
	}
}
