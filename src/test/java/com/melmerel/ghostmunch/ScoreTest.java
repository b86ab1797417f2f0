/*
 * Drives the score dialog as the game-over path would and checks where each choice leaves the
 * player's name: the local table for a rank, the server's submitted list, the player profile and
 * the intro's board. score fills the dialog's first child, a text field, then clicks a button or
 * cancels. names flattens a table into position-name pairs so a whole table compares as one
 * string. drawBoard sizes and ticks the board, then draws it on a canvas that records each text.
 * The second test adds scores straight through HiScoreManager and builds a fresh manager to see
 * what a reload brings back.
 */
package com.melmerel.ghostmunch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melmerel.ghostmunch.dialog.ScoreDialog;
import com.melmerel.scores.HiScoreServer;
import com.melmerel.scores.PlayerProfile;
import com.melmerel.scores.ScoreEntry;
import com.melmerel.scores.ScoreTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScoreTest extends AppTestCase {

	/** Shows the score dialog as the game over handler does, types the name and presses a button. */
	private void score(int score, int level, String info, int rank, String name, int button) {
		ScoreDialog.show(activity, score, level, info, rank);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		// Only the class bits are compared, so flags such as capitalisation may vary, but the
		// field must take text.
		assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
		input.setText(name);
		// The AlertDialog button constants are all negative, so 0 never clashes with one and
		// stands for cancelling.
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		idle();
	}

	/** Draws the intro's board once its rows are revealed, and returns the texts drawn. */
	static List<String> drawBoard(HiScoresView board, int ticks) {
		board.surfaceChanged(board.getHolder(), 0, board.getWidth(), board.getHeight());
		for (int i = 0; i < ticks; i++) {
			board.onUpdate();
		}
		TextCanvas canvas = new TextCanvas();
		// drawBoard is private, so reflection calls it directly on the recording canvas instead of
		// drawing to a real surface.
		ReflectionHelpers.callInstanceMethod(board, "drawBoard", ClassParameter.from(Canvas.class, canvas));
		return canvas.texts;
	}

	private static String names(ScoreTable table) {
		StringBuilder names = new StringBuilder();
		// Positions start at 1, as getEntries(1, 1)[0] reads the top entry below, so 1 to getSize
		// spans every row.
		for (ScoreEntry entry : table.getEntries(1, table.getSize())) {
			names.append(entry.getPosition()).append(entry.getPlayerName()).append(' ');
		}
		return names.toString();
	}

	@Test
	public void theScoreDialogSavesSubmitsOrCancels() {
		// submitted is static and may already hold entries from other tests, so only its growth is
		// checked.
		int submitted = HiScoreServer.submitted.size();
		// Neutral keeps the score on the device, positive also submits it, and cancel keeps
		// nothing. So only Bob and Ann reach rank 0's table, Bob first on 2500 against 1500, and
		// one submission is added.
		score(1500, 4, "L4", 0, "Ann", AlertDialog.BUTTON_NEUTRAL);
		score(2500, 7, "C", 0, "Bob", AlertDialog.BUTTON_POSITIVE);
		score(3000, 2, "L2", 0, "Cy", 0);
		assertEquals("1Bob 2Ann ", names(activity.getHiScoreManager().getTable(0)));
		assertEquals(submitted + 1, HiScoreServer.submitted.size());
		assertTrue(HiScoreServer.submitted.get(submitted).contains("name=Bob score=2500 level=7 C"));
		// Cy, cancelled afterwards, does not replace the submitted name.
		assertEquals("Bob", activity.getPlayerProfile().getName());

		List<String> texts = drawBoard((HiScoresView) screen().findViewById(R.id.HiScoresView), 40);
		String date = new SimpleDateFormat("MMM dd").format(new Date());
		assertTrue(texts.contains("1."));
		assertTrue(texts.contains("Bob  C  (" + date + ") 2500"));
		assertTrue(texts.contains("Ann  L4  (" + date + ") 1500"));

		// A dialog still open at restart saves nothing: the reloaded table is unchanged and the
		// name stays Bob.
		ScoreDialog.show(activity, 700, 1, "L1", 1); // still open when the activity ends
		restart();
		assertEquals("Bob", activity.getPlayerProfile().getName());
		activity.getHiScoreManager().loadScores(0);
		assertEquals("1Bob 2Ann ", names(activity.getHiScoreManager().getTable(0)));
		score(900, 2, "L2", 1, "Fay", AlertDialog.BUTTON_NEUTRAL);
		assertEquals("1Fay ", names(activity.getHiScoreManager().getTable(1)));
		assertEquals(900, activity.getHiScoreManager().getTable(1).getEntries(1, 1)[0].getScore());
	}

	@Test
	public void scoresAreKeptInOrderPerRankOnTheDevice() {
		HiScoreManager manager = activity.getHiScoreManager();
		PlayerProfile player = new PlayerProfile(7, "Dee");
		manager.addScore(player, 500, 1, "L1", 2, false);
		manager.addScore(player, 900, 2, "L2", 2, false);
		manager.addScore(new PlayerProfile(8, "Eve"), 500, 3, "L3", 2, false);
		// Dee's 900 heads the table, and Eve's 500 ties Dee's 500 but lands below it, so a tied
		// score goes after the one already there.
		assertEquals("1Dee 2Dee 3Eve ", names(manager.getTable(2)));
		assertEquals(0, manager.getTable(1).getSize());

		HiScoreManager reloaded = new HiScoreManager(activity);
		reloaded.loadScores(2);
		assertEquals(2, reloaded.getTable(2).getStatus());
		assertEquals("1Dee 2Dee 3Eve ", names(reloaded.getTable(2)));
		assertEquals(7, reloaded.getTable(2).getEntries(1, 1)[0].getAvatarId());

		// Text that cannot be parsed under the key rank1 must load as status 3, where a clean load
		// gives 2.
		activity.getSharedPreferences("hiscores", Context.MODE_PRIVATE).edit().putString("rank1", "broken").commit();
		reloaded.loadScores(1);
		assertEquals(3, reloaded.getTable(1).getStatus());
	}
}
