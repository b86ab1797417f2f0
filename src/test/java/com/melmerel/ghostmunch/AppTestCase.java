/*
 * Base for the app's Robolectric tests. It builds and resumes MainActivity before each test and
 * gives helpers that act on the screen the ViewFlipper currently shows. After each action it
 * drains the main looper, so posted work has run before assertions.
 */
package com.melmerel.ghostmunch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import com.melmerel.ghostmunch.engine.Game;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device does, with Robolectric as the host: MainActivity from the
 * manifest, shown and focused.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void start() {
		// setup takes the activity through create, start and resume and makes it visible; window
		// focus is then granted, as a device would do.
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		idle();
	}

	protected void restart() {
		// The old activity is torn down first, so only what it stored carries over to the new one.
		controller.pause().stop().destroy();
		start();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		screen().findViewById(id).performClick();
		idle();
	}

	protected View screen() {
		return ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getCurrentView();
	}

	/** Opens the rank screen and starts the game of the given rank button. */
	protected GameView startGame(int rankButton) {
		click(R.id.button_play);
		click(rankButton);
		return (GameView) screen().findViewById(R.id.GameView);
	}

	protected static Game game(GameView view) {
		return ReflectionHelpers.getField(view, "game");
	}

	/** A canvas that records the texts drawn on it. */
	protected static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	}
}
