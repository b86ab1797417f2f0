/*
 * Drives the high-score board through its own key and touch handlers. It reads the board's private
 * counters by reflection to check how tables and pages switch.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melmerel.scores.PlayerProfile;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BoardTest extends AppTestCase {
	private HiScoresView board;

	private void key(int keyCode) {
		board.onKey(board, keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private void swipe(float dx, float dy) {
		board.onTouch(board, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// No ACTION_UP follows; the down and move events alone make the swipe.
		board.onTouch(board, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
	}

	/** A slide out and back in takes 11 updates. */
	private void slide() {
		for (int i = 0; i < 11; i++) {
			board.onUpdate();
		}
	}

	private int field(String name) {
		return (Integer) ReflectionHelpers.getField(board, name);
	}

	@Test
	public void swipesAndKeysSwitchTablesAndPages() {
		board = (HiScoresView) screen().findViewById(R.id.HiScoresView);
		ScoreTest.drawBoard(board, 5);
		int rows = field("rowCount");
		for (int i = 0; i < rows + 1; i++) {
			// Adds rowCount + 1 entries to rank 0, so its table spans more than one page.
			activity.getHiScoreManager().addScore(new PlayerProfile(i, "P" + i), 100 * i, 1, "L1", 0, false);
		}

		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		slide();
		assertEquals(1, field("selectedIndex"));
		assertTrue(ScoreTest.drawBoard(board, 12).contains(activity.getString(R.string.no_hiscores_found)));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		slide();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		slide();
		// Two lefts from index 1 give 0 and then 3, so left wraps past the first table.
		assertEquals(3, field("selectedIndex"));
		swipe(-50, 0);
		slide();
		// A leftward swipe moves to the next table, wrapping from 3 back to 0.
		assertEquals(0, field("selectedIndex"));

		swipe(0, -50);
		slide();
		// An upward swipe moves the page on by rowCount.
		assertEquals(1 + rows, field("page"));
		swipe(0, 50);
		slide();
		assertEquals(1, field("page"));
		assertEquals(rows * 8 + 1, field("revealProgress"));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		slide();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		slide();
		assertEquals(1 + rows, field("page"));
		slide();
		assertEquals(1, field("selectedIndex"));

		// The stored line "x\ty" has only two fields, so loading rank 1 throws on fields[2] and
		// the table is marked failed.
		activity.getSharedPreferences("hiscores", Context.MODE_PRIVATE).edit().putString("rank1", "x\ty").commit();
		swipe(50, 0);
		slide();
		swipe(-50, 0);
		slide();
		List<String> texts = ScoreTest.drawBoard(board, 12);
		assertTrue(texts.contains(activity.getString(R.string.unable_load_hiscores)));
		assertEquals(MainActivity.rankNames[1], texts.get(0));
	}
}
