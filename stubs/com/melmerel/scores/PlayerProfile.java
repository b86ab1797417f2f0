package com.melmerel.scores;

/**
 * Stand-in for the player profile of the maker's score library, which can't be had here: the
 * player's id and name.
 */
public class PlayerProfile {
	private long id;
	private String name;

	public PlayerProfile(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean hasName() {
		return name != null && name.length() > 0;
	}

	/**
	 * The flag tells that the player typed the name; this stand-in keeps every name alike.
	 */
	public void setName(String name, boolean typed) {
		this.name = name;
	}
}
