/*
 * Walks the activity's screens by clicks, the options menu and the back key, telling each screen
 * apart by a view id only it holds; onIntro counts the intro as showing when IntroView is found.
 * back hands a back key-down straight to onKeyDown and then idles. Other tests check settings kept
 * over a restart, opening another app or its store page, and analytics hits written to the log as
 * the activity closes.
 */
package com.melmerel.ghostmunch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melmerel.ghostmunch.engine.Game;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private boolean onIntro() {
		return screen().findViewById(R.id.IntroView) != null;
	}

	@Test
	public void startShowsTheIntroWithItsScoreBoard() {
		assertEquals("Ghost Munch", App.appName);
		assertEquals("1.0", App.versionName);
		assertTrue(onIntro());
		assertEquals(View.VISIBLE, screen().findViewById(R.id.HiScoresView).getVisibility());
		assertEquals("General", activity.getHiScoreManager().getTable(3).getTitle());
		// Status 2 is what a clean load gives, so rank 0's table is already loaded when the intro
		// shows.
		assertEquals(2, activity.getHiScoreManager().getTable(0).getStatus());
	}

	@Test
	public void introButtonsAndMenuItemsOpenTheirScreens() {
		// Each pair is a button and an id only its screen has; the back button must return to the
		// intro every time.
		int[][] buttons = { { R.id.button_play, R.id.SelectRankView }, { R.id.button_info, R.id.helpWebView },
				{ R.id.button_controls, R.id.control_keys }, { R.id.button_opts, R.id.option_sound } };
		for (int[] button : buttons) {
			click(button[0]);
			assertNotNull(screen().findViewById(button[1]));
			click(R.id.button_back);
			assertTrue(onIntro());
		}
		click(R.id.button_more);
		// The more screen has no id to check, so it is told by its first child's text.
		assertEquals(activity.getString(R.string.more_text),
				((TextView) ((ViewGroup) screen()).getChildAt(0)).getText().toString());

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		// Items 0 to 4 in order. The markers 0 and -1 are items whose screen is not looked up, and
		// one of them must start the web page view read below; item 5 finishes the activity.
		int[] menuScreens = { R.id.helpWebView, R.id.option_sound, 0, -1, R.id.IntroView };
		for (int item = 0; item < menuScreens.length; item++) {
			assertTrue(shadowOf(activity).clickMenuItem(item));
			idle();
			if (menuScreens[item] > 0) {
				assertNotNull(screen().findViewById(menuScreens[item]));
			}
		}
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(activity.getMarketLinks().getWebpageUri(), web.getData());
		// Clicked last, outside the loop, because it finishes the activity.
		shadowOf(activity).clickMenuItem(5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyFollowsItsRules() {
		click(R.id.button_controls);
		back();
		assertTrue(onIntro());

		// In a game the first back only shows the press-back-again toast and keeps the game; the
		// second back leaves it.
		GameView view = startGame(R.id.button_play_1);
		back();
		assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertNotNull(screen().findViewById(R.id.GameView));
		back();
		assertTrue(onIntro());

		// Back on the intro finishes the activity.
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rankButtonsStartAGameOnThatRanksMaze() {
		int[] buttons = { R.id.button_play_0, R.id.button_play_1, R.id.button_play_2, R.id.button_play_3 };
		// Each rank's pellet total, in button order; resetToIntro ends each game before the next
		// starts.
		int[] pellets = { 384, 165, 240, 308 };
		for (int i = 0; i < buttons.length; i++) {
			GameView view = startGame(buttons[i]);
			view.onUpdate();
			Game game = game(view);
			assertEquals(MainActivity.rankIds[i], game.getWorld());
			assertEquals(pellets[i], game.getMaze().getTotalPellets());
			assertEquals(4, game.getGhosts().size());
			activity.resetToIntro();
			idle();
		}
	}

	@Test
	public void controlsAndOptionsAreKeptAcrossARestart() {
		// The first four boxes are on the controls screen and the last four on the options screen,
		// hence the switch at index 4.
		int[] boxes = { R.id.control_keys, R.id.control_swipe, R.id.control_tilt, R.id.control_swap_tilt_axes,
				R.id.option_sound, R.id.option_vibrate, R.id.option_arrows, R.id.option_whole_maze };
		boolean[] before = new boolean[boxes.length];
		click(R.id.button_controls);
		for (int i = 0; i < boxes.length; i++) {
			if (i == 4) {
				click(R.id.button_back);
				click(R.id.button_opts);
			}
			CheckBox box = (CheckBox) screen().findViewById(boxes[i]);
			before[i] = box.isChecked();
			box.performClick();
		}
		GameSettings settings = activity.getSettings();
		// Read in the same order as boxes, so index i pairs a box with its setting.
		boolean[] after = { settings.isKeysEnabled(), settings.isSwipeEnabled(), settings.isTiltEnabled(),
				settings.isTiltRotated(), settings.isSoundEnabled(), settings.isVibrateEnabled(),
				settings.isShowArrows(), settings.isFitToWidth() };
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(!before[i], after[i]);
		}

		// After the restart every box must still show its toggled state, so the changes were
		// stored and not only held in memory.
		restart();
		click(R.id.button_controls);
		for (int i = 0; i < boxes.length; i++) {
			if (i == 4) {
				click(R.id.button_back);
				click(R.id.button_opts);
			}
			assertEquals(!before[i], ((CheckBox) screen().findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void openAppStartsTheAppOrItsStorePage() {
		ComponentName app = new ComponentName("com.example.other", "com.example.other.Main");
		// Nothing resolves the component yet, so openApp falls back to a market details link for
		// the package.
		activity.openApp(app.getPackageName(), app.getClassName());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.other"), store.getData());

		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = app.getPackageName();
		info.activityInfo.name = app.getClassName();
		// Once the launcher intent resolves, openApp starts the component itself.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setComponent(app), info);
		activity.openApp(app.getPackageName(), app.getClassName());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(app, started.getComponent());
		// It starts only that, with no store page as well.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void analyticsHitsAreDispatchedWhenTheAppCloses() {
		click(R.id.button_info);
		// Cleared after opening help, so only what the closing dispatches is read.
		ShadowLog.clear();
		controller.pause().stop().destroy();
		String dispatched = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
		assertTrue(dispatched.contains("/intro"));
		assertTrue(dispatched.contains("/help"));

		ShadowLog.clear();
		((App) activity.getApplication()).dispatchAnalytics();
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());
	}
}
