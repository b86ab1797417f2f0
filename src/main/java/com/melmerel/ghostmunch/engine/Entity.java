/*
 * Holds a label's text, its cell and an age counter. The owner calls update once per tick and
 * drops the popup when update returns false.
 */
package com.melmerel.ghostmunch.engine;

/**
 * A popup: a short-lived text label at a maze cell.
 */
public class Entity
{
	/** Ticks a popup stays on screen. */
	private static final int LIFETIME = 40;

	private String text;
	private int col, row;
	private int age = 0;

	public Entity(String text, int col, int row)
	{
		this.text = text;
		this.col = col;
		this.row = row;
	}

	/** Returns false once the popup's time is up. */
	public boolean update()
	{
		// Pre-increment: calls 1 to 39 return true, and the 40th returns false.
		return ++age < LIFETIME;
	}

	public String getText()
	{
		return text;
	}

	public int getCol()
	{
		return col;
	}

	public int getRow()
	{
		return row;
	}
}
