/*
 * Loads and saves per-rank score tables in SharedPreferences under keys "rank0", "rank1" and so
 * on, and can submit new scores to HiScoreServer. Tables start empty, and loadScores refills one
 * from its stored text. addScore reloads that table, appends the new entry, writes the whole table
 * back and only then submits.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmerel.scores.HiScoreServer;
import com.melmerel.scores.PlayerProfile;
import com.melmerel.scores.ScoreEntry;
import com.melmerel.scores.ScoreTable;

import java.util.Date;

/**
 * Keeps one score table per rank, indexed by rank id and titled with MainActivity.rankNames. The
 * tables are kept on the device in the "hiscores" preferences, one line per entry.
 */
public class HiScoreManager {
	private SharedPreferences prefs;
	private ScoreTable tables[];

	public HiScoreManager(MainActivity activity) {
		prefs = activity.getSharedPreferences("hiscores", Context.MODE_PRIVATE);
		tables = new ScoreTable[MainActivity.rankNames.length];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new ScoreTable(MainActivity.rankNames[i]);
		}
	}

	public ScoreTable[] getTables() {
		return tables;
	}

	public ScoreTable getTable(int index) {
		return tables[index];
	}

	/**
	 * Each line holds name, level name, date, score and avatar id, separated by tabs. A line that
	 * can't be read marks the table as failed.
	 */
	public void loadScores(int index) {
		ScoreTable table = tables[index];
		// Status 1 is set before reading. It then moves to 2 when every line parses, or to 3 when
		// one throws.
		table.setStatus(1);
		try {
			// Cleared inside the try, so after a failure the table keeps the entries read before
			// the bad line.
			table.clear();
			for (String line : prefs.getString("rank" + index, "").split("\n")) {
				// An empty stored string splits into one empty line, which this check skips,
				// leaving an empty table with status 2.
				if (line.length() > 0) {
					String[] fields = line.split("\t");
					table.add(new ScoreEntry(fields[0], fields[1], new Date(Long.parseLong(fields[2])),
							Integer.parseInt(fields[3]), Integer.parseInt(fields[4])));
				}
			}
			table.setStatus(2);
		} catch (RuntimeException e) {
			Logger2.error("HiScoreManager", "Cannot load scores of rank " + index + ": " + e);
			table.setStatus(3);
		}
	}

	public void addScore(PlayerProfile player, int score, int level, String levelName, int rank, boolean submit) {
		loadScores(rank);
		ScoreTable table = tables[rank];
		// The avatar id is the player id modulo 16, so id 37 gives 5.
		table.add(new ScoreEntry(player.getName(), levelName, new Date(), score, (int) (player.getId() % 16)));

		StringBuilder data = new StringBuilder();
		for (ScoreEntry entry : table.getEntries(1, table.getSize())) {
			data.append(entry.getPlayerName()).append('\t').append(entry.getRankName()).append('\t')
					.append(entry.getDate().getTime()).append('\t').append(entry.getScore()).append('\t')
					.append(entry.getAvatarId()).append('\n');
		}
		// commit writes synchronously, so the stored text matches the table before the server is
		// contacted.
		prefs.edit().putString("rank" + rank, data.toString()).commit();

		if (submit) {
			HiScoreServer.submit(player.getId(), player.getName(), score, level, levelName, rank);
		}
	}
}
