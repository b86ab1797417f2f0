/*
 * Moves the player through the maze in sub-tile steps and tests it against pellets and ghosts.
 * Position is a tile col/row plus offsets in Maze.CELL_SIZE units. Each move adds a sixth of a
 * tile, and the tile switches when the offset crosses half a tile, so six calls cross one tile. A
 * turn needs the other axis offset at 0, otherwise the current direction continues. Walls are
 * checked only at the tile centre. reset restores the start tile on creation and after a death.
 */
package com.melmerel.ghostmunch.engine;

import java.util.List;

public class Player
{
	private int col, row, offsetX, offsetY;
	private boolean enabled;
	private int comboCount;
	private char direction;
	private boolean moving = false;
	private String name;
	private int startCol;
	private int startRow;

	public Player(String name, char c, int col, int row)
	{
		this.name = name;
		this.startCol = col;
		this.startRow = row;
		reset();
	}

	/**
	 * Only 'X' and '=' block; any other char, including ' ' off the map, is open.
	 */
	private boolean isWalkable(Maze m, int col, int row)
	{
		if(m.tileAt(col, row) == 'X')
			return false;
		if(m.tileAt(col, row) == '=')
			return false;
		return true;
	}

	private void moveUp(Maze m)
	{
		// Between columns the turn waits and the current direction continues until offsetX is 0.
		if(offsetX != 0)
		{
			continueMove(m);
			return;
		}
		else if(offsetY == 0)
		{
			if(!isWalkable(m, col, row-1))
			{
				moving = false;
				return;
			}
		}
		// Steps of 60 from 0 give -60, -120, -180; at -180 row drops by one and offsetY becomes
		// 180, then 120, 60, 0 at the new centre.
		offsetY -= Maze.CELL_SIZE/6;
		if(offsetY <= -Maze.CELL_SIZE/2)
		{
			offsetY += Maze.CELL_SIZE;
			row--;
			// Leaving row 0 upward wraps to the bottom row.
			if(row < 0) row = m.getHeight()-1;
		}
		direction='u';
		moving=true;
	}

	private void moveDown(Maze m)
	{
		if(offsetX != 0)
		{
			continueMove(m);
			return;
		}
		else if(offsetY == 0)
		{
			if(!isWalkable(m, col, row+1))
			{
				moving = false;
				return;
			}
		}
		offsetY += Maze.CELL_SIZE/6;
		if(offsetY >= Maze.CELL_SIZE/2)
		{
			offsetY -= Maze.CELL_SIZE;
			row++;
			// Leaving the bottom row wraps to row 0.
			if(row >= m.getHeight()) row = 0;
		}
		direction='d';
		moving=true;
	}

	private void moveLeft(Maze m)
	{
		if(offsetY != 0)
		{
			continueMove(m);
			return;
		}
		else if(offsetX == 0)
		{
			if(!isWalkable(m, col-1, row))
			{
				moving = false;
				return;
			}
		}
		offsetX -= Maze.CELL_SIZE/6;
		if(offsetX <= -Maze.CELL_SIZE/2)
		{
			offsetX += Maze.CELL_SIZE;
			col--;
			if(col < 0) col = m.getWidth()-1;
		}
		direction='l';
		moving=true;
	}

	private void moveRight(Maze m)
	{
		if(offsetY != 0)
		{
			continueMove(m);
			return;
		}
		else if(offsetX == 0)
		{
			if(!isWalkable(m, col+1, row))
			{
				moving = false;
				return;
			}
		}
		offsetX += Maze.CELL_SIZE/6;
		if(offsetX >= Maze.CELL_SIZE/2)
		{
			offsetX -= Maze.CELL_SIZE;
			col++;
			if(col >= m.getWidth()) col = 0;
		}
		direction='r';
		moving=true;
	}

	/**
	 * A stopped player eats nothing; since col/row switch at the half tile, a pellet is reached
	 * halfway into its tile.
	 */
	public PowerPill pelletAt(List<PowerPill> pellets)
	{
		if(!moving) return null;
		for(int i=0;i<pellets.size();i++)
		{
			PowerPill p = pellets.get(i);
			if(p.isAt(col, row))
			{
				return p;
			}
		}
		return null;
	}

	public void reset()
	{
		col = startCol;
		row = startRow;
		offsetX = 0;
		offsetY = 0;
		comboCount = 0;
		direction = ' ';
		moving = false;
		enabled = true;
	}

	public void moveInDirection(char dir, Maze m)
	{
		switch(dir)
		{
			case 'u': moveUp(m); break;
			case 'd': moveDown(m); break;
			case 'l': moveLeft(m); break;
			case 'r': moveRight(m); break;
		}
	}

	/**
	 * Does nothing after stop or reset, since direction is then ' '.
	 */
	public void continueMove(Maze m)
	{
		if(direction=='u') moveUp(m);
		else if(direction=='d') moveDown(m);
		else if(direction=='l') moveLeft(m);
		else if(direction=='r') moveRight(m);
	}

	public void setEnabled(boolean b)
	{
		enabled = b;
	}

	public Ghost findCollidingGhost(List<Ghost> ghosts)
	{
		// Distances are in sub-units. A ghost collides when the centres are closer than half a
		// tile (180); e.g. one tile apart on a row is 360 and misses.
		int x0 = col*Maze.CELL_SIZE + offsetX;
		int y0 = row*Maze.CELL_SIZE + offsetY;
		for(int i = 0; i<ghosts.size(); i++)
		{
			Ghost ghost = ghosts.get(i);
			int x1 = ghost.getTileX()*Maze.CELL_SIZE + ghost.getOffsetX();
			int y1 = ghost.getTileY()*Maze.CELL_SIZE + ghost.getOffsetY();
			int dx = x0-x1;
			int dy = y0-y1;
			int d = dx*dx+dy*dy;
			if(d < (Maze.CELL_SIZE/2)*(Maze.CELL_SIZE/2))
			{
				return ghost;
			}
		}
		return null;
	}

	public boolean isMoving()
	{
		return moving;
	}

	public int getCol()
	{
		return col;
	}

	public int getRow()
	{
		return row;
	}

	public int getComboCount()
	{
		return comboCount;
	}

	public void resetCombo()
	{
		comboCount = 0;
	}

	public void incrementCombo()
	{
		comboCount++;
	}

	public float getX()
	{
		// e.g. col 5 with offsetX -120 gives 4.667.
		return col + (float)offsetX/Maze.CELL_SIZE;
	}

	public float getY()
	{
		return row + (float)offsetY/Maze.CELL_SIZE;
	}

	public char getDirection()
	{
		return direction;
	}

	public void stop()
	{
		direction=' ';
		moving=false;
	}
}
