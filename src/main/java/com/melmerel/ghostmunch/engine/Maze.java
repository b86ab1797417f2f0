/*
 * Parses a level's text into a tile grid and spawns the player, ghosts and pellets from marker
 * characters. The first line is the title and the second gives width and height. Each later line
 * is one row, read left to right. Game and Player then query tiles, the entity lists and the
 * small-pellet count. The small-pellet total is fixed at load for the fruit thresholds.
 */
package com.melmerel.ghostmunch.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Maze
{
	// Sub-cell position units per tile
	public static final int CELL_SIZE = 360;

	private String title;
	private int width, height;
	/**
	 * Indexed [col][row]; cells the text does not cover stay '\0'.
	 */
	private char[][] map;
	private List<Ghost> ghosts;
	private List<PowerPill> pellets;
	private int totalPellets;
	private int levelNumber;
	private Player player = null;

	/**
	 * Parse errors are caught and printed, so a bad map yields a Maze whose map or lists may be
	 * null.
	 */
	public Maze(int levelNumber, String mapFileText)
	{
		this.levelNumber = levelNumber;
		try
		{
			BufferedReader in = new BufferedReader(new StringReader(mapFileText));
			try
			{
				int lines = readMap(in);
				System.out.println("parsed level "+levelNumber+" "+title+" with "+lines+" lines");
			}
			finally { in.close(); }
		}
		catch(Exception ex)
		{
			System.err.println("Error: cannot parse map file: "+ex);
			System.err.println(ex);
		}
	}

	private int readMap(BufferedReader in) throws IOException
	{
		title = in.readLine();
		StringTokenizer st = new StringTokenizer(in.readLine());
		// With fewer than two size tokens, no rows are read and no entities spawn.
		if(st.countTokens() < 2)
		{
			System.out.println("Invalid size definition in maze "+title);
			return 0;
		}
		width = Integer.parseInt(st.nextToken());
		height = Integer.parseInt(st.nextToken());
		System.out.println("Reading maze '"+title+"' with size "+width+"x"+height);

		map = new char[width][height];
		int row=0;
		String line;
		while((line = in.readLine())!=null)
		{
			for(int col=0;col<line.length();col++)
			{
				// Characters past the width and rows past the height are dropped, but the returned
				// row count still grows.
				if(col < width && row < height)
				{
					map[col][row] = line.charAt(col);
				}
			}
			row++;
		}
		spawnEntities();
		totalPellets = countRemainingPellets();
		return row;
	}

	/**
	 * 'F' yields both a fruit and a small pellet on one tile. '5' spawns Pinky and Whitey, and '6'
	 * spawns Bluey and Yellowey. A second 's' replaces the player.
	 */
	private void spawnEntities()
	{
		pellets = new ArrayList<>();
		ghosts = new ArrayList<>(4);
		for(int y=0;y<height;y++)
		{
			for(int x=0;x<width;x++)
			{
				// kinds: 0 small pellet, 1 large pellet, 2 fruit
				if(map[x][y] == 'o') pellets.add(new PowerPill(1, x, y, 1));
				if(map[x][y] == 'f' || map[x][y] == 'F') pellets.add(new PowerPill(2, x, y, 0));
				if(map[x][y] == '.' || map[x][y] == 'F') pellets.add(new PowerPill(0, x, y, 1));
				if(map[x][y] == 's') player = new Player("Player", '\0', x, y);
				if(map[x][y] == '1' || map[x][y] == '5') ghosts.add(new Ghost("Pinky", '1', x, y, levelNumber));
				if(map[x][y] == '2' || map[x][y] == '6') ghosts.add(new Ghost("Bluey", '2', x, y, levelNumber));
				if(map[x][y] == '3' || map[x][y] == '6') ghosts.add(new Ghost("Yellowey", '3', x, y, levelNumber));
				if(map[x][y] == '4' || map[x][y] == '5') ghosts.add(new Ghost("Whitey", '4', x, y, levelNumber));
			}
		}
	}

	public char tileAt(int col, int row)
	{
	 	// Out-of-range tiles read as ' ', which Player treats as walkable, so movement can wrap at
	 	// open edges.
	 	if(col < 0 || row < 0 || col >= width || row >= height) return ' ';
		return map[col][row];
	}

	public int getTotalPellets()
	{
		return totalPellets;
	}

	/**
	 * Puts the player and every ghost back at their start tiles and sets ghosts to mode 0; pellets
	 * stay as they are.
	 */
	public void resetActors()
	{
		player.reset();
		for(int i=0;i<ghosts.size();i++)
		{
			Ghost ghost = ghosts.get(i);
			ghost.reset();
			ghost.setMode(0);
		}
	}

	/**
	 * Only small pellets count, so fruit and large pellets never hold up level completion.
	 */
	public int countRemainingPellets()
	{
		int remaining = 0;
		Iterator<PowerPill> itr = pellets.iterator();
		while(itr.hasNext())
		{
			PowerPill p = itr.next();
			// still present small pellets
			if(p.getRemaining()==1 && p.getKind() == 0)
			{
				remaining++;
			}
		}
		return remaining;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public List<PowerPill> getPellets()
	{
		return pellets;
	}

	public List<Ghost> getGhosts()
	{
		return ghosts;
	}

	public Player getPlayer()
	{
		return player;
	}
}
