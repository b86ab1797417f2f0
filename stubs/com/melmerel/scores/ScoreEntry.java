package com.melmerel.scores;

import java.util.Date;

/**
 * Stand-in for a score of the maker's score library, which can't be had here.
 */
public class ScoreEntry {
	private String playerName;
	private String rankName;
	private Date date;
	private int score;
	private int avatarId;
	private int position;

	public ScoreEntry(String playerName, String rankName, Date date, int score, int avatarId) {
		this.playerName = playerName;
		this.rankName = rankName;
		this.date = date;
		this.score = score;
		this.avatarId = avatarId;
	}

	public String getPlayerName() {
		return playerName;
	}

	/** The level reached, such as "L4", or "C" for a completed game. */
	public String getRankName() {
		return rankName;
	}

	public Date getDate() {
		return date;
	}

	public int getScore() {
		return score;
	}

	public int getAvatarId() {
		return avatarId;
	}

	/** Place in its table, counted from 1. */
	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}
}
