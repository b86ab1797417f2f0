/*
 * Exercises the help screen: its recent-changes text, its bundled page, its outgoing links, and
 * the debug dialog's commands. Those commands read the player profile and change the ad weights.
 */
package com.melmerel.ghostmunch;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTestCase {

	/** Types a command into the help screen's debug dialog and returns the dialog it opens, or null. */
	private Dialog debug(String command) {
		click(R.id.helpDebug);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.debug), ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
		((EditText) ((LinearLayout) dialog.findViewById(R.id.dialog_content)).getChildAt(0)).setText(command);
		dialog.findViewById(R.id.dialog_button1).performClick();
		idle();
		assertFalse(dialog.isShowing());
		Dialog next = ShadowDialog.getLatestDialog();
		// When the command opens no dialog, the latest one is still the debug dialog, and null is
		// returned.
		return next == dialog ? null : next;
	}

	private static String message(Dialog dialog) {
		// Reads the content layout's second child as the message text.
		return ((TextView) ((LinearLayout) dialog.findViewById(R.id.dialog_content)).getChildAt(1)).getText().toString();
	}

	private String banner() {
		return ((TextView) ((ViewGroup) screen().findViewById(R.id.AdLayout)).getChildAt(0)).getText().toString();
	}

	@Test
	public void helpShowsRecentChangesThePageAndItsLinks() throws Exception {
		activity.setRecentChanges("v0.9: first|1.0: this one|v1.1: next|plain note");
		click(R.id.button_info);
		TextView changes = (TextView) screen().findViewById(R.id.helpRecentChanges);
		assertEquals(View.VISIBLE, changes.getVisibility());
		// The expected text marks v0.9 and 1.0 with a check and v1.1 with a cross, and leaves the
		// line with no version unmarked.
		assertEquals("Recent Changes:\n✓ v0.9: first\n✓ 1.0: this one\n✗ v1.1: next\nplain note", changes.getText().toString());

		WebView page = (WebView) screen().findViewById(R.id.helpWebView);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		// Also proves that the asset the web view loads is bundled with the app.
		assertNotNull(activity.getAssets().open("help.html"));

		click(R.id.buttonShowWebPage);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(activity.getMarketLinks().getWebpageUri(), web.getData());
		assertEquals(View.VISIBLE, screen().findViewById(R.id.helpRating).getVisibility());
		click(R.id.buttonShowThisApp);
		// The app link carries the app's own package name.
		assertEquals(Uri.parse("market://details?id=com.melmerel.ghostmunch"), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(((TextView) screen().findViewById(R.id.helpCopyright)).getText().toString().startsWith("Ghost Munch v1.0-play"));
	}

	@Test
	public void debugCommandsRunThroughTheAdsAndProfile() {
		click(R.id.button_info);
		assertEquals("id=" + activity.getPlayerProfile().getId(), message(debug("id")));

		AdController ads = activity.getAdController();
		// Null because the command opens no new dialog; the weights it set are checked next.
		assertSame(null, debug("ad network"));
		assertEquals(0, ads.getAdType(AdController.AdRule.HOUSE));
		assertEquals(100, ads.getAdType(AdController.AdRule.NETWORK));
		// With HOUSE at 0 and NETWORK at 100, reload can only choose NETWORK.
		assertEquals("Ad (NETWORK)", banner());
		// adlog shows the rules string that the command applied.
		assertTrue(message(debug("adlog")).contains("rules ALL:0,NETWORK:100\n"));

		restart();
		ads = activity.getAdController();
		// The weights outlive the activity and survive the restart.
		assertEquals(100, ads.getAdType(AdController.AdRule.NETWORK));
		assertEquals("Ad (NETWORK)", banner());

		click(R.id.button_info);
		assertSame(null, debug("ad nothing"));
		assertSame(null, debug("hello"));
		// Unknown commands open nothing and leave the weights as they were.
		assertEquals(0, ads.getAdType(AdController.AdRule.HOUSE));
		debug("ad RESET");
		// "ad RESET" puts both rules back at DEFAULT_WEIGHT, 50.
		assertEquals(50, ads.getAdType(AdController.AdRule.HOUSE));
		assertEquals(50, ads.getAdType(AdController.AdRule.NETWORK));
	}
}
