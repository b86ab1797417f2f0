package com.melmerel.scores;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's hi-score server, which is not rebuilt here: it records each score that
 * is submitted, in this list and in the log.
 */
public class HiScoreServer {
	public static final List<String> submitted = new ArrayList<String>();

	public static synchronized void submit(long playerId, String playerName, int score, int level,
			String levelName, int rank) {
		String record = "rank=" + rank + " player=" + playerId + " name=" + playerName + " score=" + score
				+ " level=" + level + " " + levelName;
		submitted.add(record);
		Log.i("HiScoreServer", "received " + record);
	}
}
