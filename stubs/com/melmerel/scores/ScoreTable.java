package com.melmerel.scores;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a score table of the maker's score library, which can't be had here. Entries are
 * kept from the highest score down, positions counted from 1. The status is 1 while loading, 2
 * once loaded and 3 if loading failed.
 */
public class ScoreTable {
	private String title;
	private int status = 0;
	private List<ScoreEntry> entries = new ArrayList<ScoreEntry>();

	public ScoreTable(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public synchronized int getStatus() {
		return status;
	}

	public synchronized void setStatus(int status) {
		this.status = status;
	}

	public synchronized int getSize() {
		return entries.size();
	}

	/** The number of entries at position from or later. */
	public synchronized int countEntries(int from) {
		return Math.max(0, entries.size() - from + 1);
	}

	/** Positions from to to, with nulls past the last entry. */
	public synchronized ScoreEntry[] getEntries(int from, int to) {
		ScoreEntry[] result = new ScoreEntry[to - from + 1];
		for (int i = 0; i < result.length && from - 1 + i < entries.size(); i++) {
			result[i] = entries.get(from - 1 + i);
		}
		return result;
	}

	public synchronized void clear() {
		entries.clear();
	}

	/** Puts the entry below every entry with the same or a higher score. */
	public synchronized void add(ScoreEntry entry) {
		int index = 0;
		while (index < entries.size() && entries.get(index).getScore() >= entry.getScore()) {
			index++;
		}
		entries.add(index, entry);
		for (int i = index; i < entries.size(); i++) {
			entries.get(i).setPosition(i + 1);
		}
	}
}
