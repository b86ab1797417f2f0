/*
 * Plays the Rookie maze through GameView, feeding keys, touches and accelerometer readings
 * straight to its handlers and stepping the game with onUpdate. Private view fields are read or
 * swapped by reflection: the sound pool for played resources, frameCanvas to capture drawn text,
 * cheatMode, lastSensorTime and squareSize. Each test starts 50 updates into the level.
 */
package com.melmerel.ghostmunch;

import android.app.AlertDialog;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melmerel.ghostmunch.engine.Game;
import com.melmerel.ghostmunch.engine.PowerPill;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Rookie maze (rank 0), whose player starts at (10,16) between two rows of pellets.
 */
public class PlayTest extends AppTestCase {
	private GameView view;
	private Game game;

	@Before
	public void startRookieGame() {
		view = startGame(R.id.button_play_1);
		view.onUpdate();
		game = game(view);
		play(49);
	}

	private void play(int ticks) {
		for (int i = 0; i < ticks; i++) {
			view.onUpdate();
		}
	}

	private void key(int keyCode, int meta) {
		// Sent as key-down with the given meta state, so shifted keys such as '!' can be typed.
		view.onKey(view, keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
	}

	private void touch(int action, float x, float y) {
		view.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tilt(float x, float y) {
		view.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, 9.8f }).build());
		// Reset after each reading so the next tilt call starts from the same timing state.
		ReflectionHelpers.setField(view, "lastSensorTime", 0L);
	}

	private ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(view, "soundPool"));
	}

	/** Renders the frame, with the maze layers drawn on the same recording canvas as the HUD. */
	private TextCanvas render() {
		TextCanvas canvas = new TextCanvas();
		ReflectionHelpers.setField(view, "frameCanvas", canvas);
		view.render(canvas);
		return canvas;
	}

	@Test
	public void keysSwipesAndTiltTurnThePlayerWhoEatsPellets() {
		assertEquals(0, game.getScore());
		key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		play(6);
		// One step left from (10,16) to x 9 eats a pellet worth 10 points and plays the wakka
		// sound.
		assertEquals(9f, game.getPlayer().getX(), 0f);
		assertEquals(10, game.getScore());
		assertTrue(sounds().wasResourcePlayed(R.raw.wakka));

		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 140, 300);
		// A 40-pixel drag to the right sets the desired direction on the move alone.
		assertEquals('r', game.getDesiredDirection());
		play(6);
		assertEquals(10f, game.getPlayer().getX(), 0f);

		tilt(0, 5);
		assertEquals('r', game.getDesiredDirection()); // tilt is off
		activity.getSettings().setTiltEnabled(true);
		tilt(0, 5);
		// Once tilt is enabled, a y reading of 5 turns the player down.
		assertEquals('d', game.getDesiredDirection());
		play(6);
		assertEquals(17f, game.getPlayer().getY(), 0f); // onto '-', which only blocks ghosts
		activity.getSettings().setTiltRotated(true);
		tilt(5, 0);
		// With rotation on, x 5 turns up, and x -5 with y 5 turns left.
		assertEquals('u', game.getDesiredDirection());
		tilt(-5, 5);
		assertEquals('l', game.getDesiredDirection());
	}

	@Test
	public void pauseStopsTheGameUntilResumed() {
		TextCanvas canvas = render();
		assertTrue(canvas.texts.contains("0"));
		assertTrue(canvas.texts.contains("Level: 1"));
		touch(MotionEvent.ACTION_UP, 100, 10); // a tap on the HUD
		int ticks = game.getTicks();
		play(5);
		// While paused, updates leave the tick count unchanged.
		assertEquals(ticks, game.getTicks());
		assertTrue(render().texts.contains(activity.getString(R.string.paused)));
		// A tap lower on the screen resumes play, and the next five updates all count.
		touch(MotionEvent.ACTION_UP, 100, 300);
		play(5);
		assertEquals(ticks + 5, game.getTicks());

		// DPAD_CENTER toggles pause in the same way.
		key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		play(5);
		assertEquals(ticks + 5, game.getTicks());
		key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		play(1);
		assertEquals(ticks + 6, game.getTicks());
	}

	@Test
	public void clearingTheMazeCompletesTheLevel() {
		// With cheat mode off, '!' then '*' completes level 1 after one tick, worth 1000 points.
		ReflectionHelpers.setStaticField(GameView.class, "cheatMode", false);
		key(KeyEvent.KEYCODE_1, KeyEvent.META_SHIFT_ON); // '!'
		key(KeyEvent.KEYCODE_STAR, 0);
		play(1);
		idle();
		assertEquals(1000, game.getScore());
		assertEquals("Level 1 completed", ShadowToast.getTextOfLatestToast());
		assertTrue(sounds().wasResourcePlayed(R.raw.level_complete));
		assertTrue(render().texts.contains("+1000"));
		play(50);
		assertEquals(2, game.getLevel());
		// Fifty ticks later, level 2 is loaded with 165 pellets.
		assertEquals(165, game.getMaze().countRemainingPellets());
	}

	@Test
	public void losingEveryLifeEndsTheGameWithTheScoreDialog() {
		// With cheat mode on, '*' reaches level 2 within 101 ticks. The loop then runs until the
		// game finishes or 50000 updates pass.
		ReflectionHelpers.setStaticField(GameView.class, "cheatMode", true);
		key(KeyEvent.KEYCODE_STAR, 0);
		play(101);
		assertEquals(2, game.getLevel());
		for (int i = 0; i < 50000 && !game.isFinished(); i++) {
			view.onUpdate();
		}
		assertTrue(game.isFinished());
		assertEquals(0, game.getLives());
		// A death vibrates for 200 ms and plays the died sound.
		assertEquals(200, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		assertTrue(sounds().wasResourcePlayed(R.raw.died));
		assertTrue(render().texts.contains(activity.getString(R.string.game_over)));

		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title gives the score and the level reached.
		assertEquals("Score 1000  (L2)", shadowOf(dialog).getTitle());
		dialog.cancel();
		idle();

		// After the dialog is cancelled, a tap on the board returns to the intro screen.
		touch(MotionEvent.ACTION_UP, 100, 300);
		idle();
		assertNotNull(screen().findViewById(R.id.IntroView));
	}

	@Test
	public void optionsChangeWhatTheGameDoes() {
		GameSettings settings = activity.getSettings();
		settings.setSoundEnabled(false);
		settings.setVibrateEnabled(false);
		// With sound and vibration off, a power pill and a death make neither sound nor vibration.
		view.onPelletEaten(new PowerPill(1, 1, 1, 1));
		view.onPlayerDied(null);
		assertFalse(sounds().wasResourcePlayed(R.raw.power));
		assertFalse(sounds().wasResourcePlayed(R.raw.died));
		assertEquals(0, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		settings.setSoundEnabled(true);
		view.onPelletEaten(new PowerPill(1, 1, 1, 1));
		view.onGhostEaten(null);
		assertTrue(sounds().wasResourcePlayed(R.raw.power));
		assertTrue(sounds().wasResourcePlayed(R.raw.eat_ghost));

		settings.setShowArrows(false);
		render();
		// Hidden arrows keep empty bounds, while shown ones get bounds set during render.
		assertTrue(ResourceLoader.moveArrows[0][0].getBounds().isEmpty());
		settings.setShowArrows(true);
		render();
		assertFalse(ResourceLoader.moveArrows[0][0].getBounds().isEmpty());

		assertEquals(24, (int) ReflectionHelpers.getField(view, "squareSize"));
		settings.setFitToWidth(true);
		view.onLevelLoaded(0, 1);
		// Fitting to width after a level load sets the square size to the view width divided by
		// 21.
		assertEquals(view.getWidth() / 21, (int) ReflectionHelpers.getField(view, "squareSize"));
	}
}
