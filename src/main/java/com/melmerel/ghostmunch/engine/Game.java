/*
 * Runs one play session: startGame resets score, lives and level and loads the first maze through
 * the listener, and the host then calls update once per tick, so startGame must come before update
 * or any maze getter. Each update advances the current Phase. While its timer runs, the player,
 * ghosts and pellets stay frozen. When a DEAD or LEVEL_COMPLETE timer runs out, update respawns
 * the actors, ends the game or loads the next level. Otherwise it moves the actors, handles eating
 * and collisions, and may start a new timed phase.
 */
package com.melmerel.ghostmunch.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Game
{
	/**
	 * '.' means no direction, because Player.moveInDirection ignores any char other than u, d, l
	 * and r.
	 */
	private char desiredDirection, fallbackDirection;
	private int score, lives, level;
	private Phase phase;
	private int ticks;
	private Maze maze;
	private boolean loading=false, finished = false;
	private List<Entity> popups = new ArrayList<>();
	private GameListener listener;
	private int world;

	public Game(GameListener listener, int world)
	{
		this.listener = listener;
		this.world = world;
	}

	/**
	 * Sets loading before asking the listener for map text; if the listener returns null, loading
	 * stays true and the previous maze and phase are kept.
	 */
	private void loadLevel()
	{
		loading = true;
		String mapText = listener.loadMapText(world, level);
		if(mapText != null)
		{
			maze = new Maze(level, mapText);
			phase = new Phase(Phase.State.GET_READY);
			listener.onLevelLoaded(world, level);
			loading=false;
		}
	}

	public void startGame()
	{
		clearDirections();
		phase = new Phase(Phase.State.GET_READY);
		score = 0;
		lives = 3;
		level = 1;
		ticks=0;
		loadLevel();
	}

	public void setDesiredDirection(char dir)
	{
		desiredDirection = dir;
		fallbackDirection = '.';
	}

	public void setDirections(char desired, char fallback)
	{
		desiredDirection = desired;
		fallbackDirection = fallback;
	}

	public void clearDirections()
	{
		desiredDirection = '.';
		fallbackDirection = '.';
	}

	public List<Ghost> getGhosts()
	{
		return maze.getGhosts();
	}

	public List<PowerPill> getPellets()
	{
		return maze.getPellets();
	}

	public List<Entity> getPopups()
	{
		return popups;
	}

	public Player getPlayer()
	{
		return maze.getPlayer();
	}

	public char getDesiredDirection()
	{
		return desiredDirection;
	}

	public boolean isLoading()
	{
		return loading;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getScore()
	{
		return score;
	}

	public int getLives()
	{
		return lives;
	}

	public int getLevel()
	{
		return level;
	}

	public int getWorld()
	{
		return world;
	}

	public int getTicks()
	{
		return ticks;
	}

	public Maze getMaze()
	{
		return maze;
	}

	public Phase getPhase()
	{
		return phase;
	}

	/**
	 * True unless the player has died and the DEAD timer is still running.
	 */
	public boolean isPlaying()
	{
		return (phase.getState() != Phase.State.DEAD || phase.isExpired());
	}

	public void update()
	{
		if(isFinished()) return;
		// Non-null only on the tick a phase timer runs out.
		Phase.State changedPhase = phase.tick();
		Player player = maze.getPlayer();

		//------------------------- continue/dead -------------------------

		if(changedPhase==Phase.State.DEAD)
		{
			clearDirections();
			player.stop();
			// lives was already decremented at the collision, so reaching 0 here ends the game
			// after the death pause.
			if(lives <= 0)
			{
				finished = true;
				listener.onGameOver();
				return;
			}
			maze.resetActors();
		}

		if(changedPhase==Phase.State.LEVEL_COMPLETE)
		{
			level++;
			// Finishing level 6 ends the game.
			if(level > 6)
			{
				finished = true;
				listener.onGameOver();
				return;
			}
			loadLevel();
		}

		//------------------------------ movement -------------------------------

		if(phase.isExpired())
		{
			ticks++;

			// Tries the desired direction first, then the fallback if blocked, then keeps the
			// current direction; e.g. holding 'u' against a wall with fallback 'l' turns left if
			// that tile is open.
			player.moveInDirection(desiredDirection, maze);

			//------------------- bump if can't move --------------------

			if(player.isMoving()==false)
			{
				player.moveInDirection(fallbackDirection, maze);
			}

			//----------------------- continue move ---------------------------

			if(player.isMoving()==false)
			{
				player.continueMove(maze);
			}
		}

		//------------------------- ghost movements --------------------------

		if(phase.isExpired())
		{
			Iterator<Ghost> itr = maze.getGhosts().iterator();
			while(itr.hasNext())
			{
				Ghost ghost = itr.next();
				ghost.tickMode();
				ghost.chooseMove(maze, player);
			}
		}

		//-------------------------- pellet animations -----------------------------

		{
			if(phase.isExpired())
			{
				Iterator<PowerPill> itr = maze.getPellets().iterator();
				while(itr.hasNext())
				{
					PowerPill pellet = itr.next();
					pellet.tick();
				}
			}
		}

		//------------------------- popups -----------------------------

		for(Iterator<Entity> it = popups.iterator(); it.hasNext(); )
		{
			Entity popup = it.next();
			if(popup.update()==false)
			{
				it.remove();
			}
		}

		//------------------------- eat/phase -----------------------------

		{
			PowerPill pellet = player.pelletAt(maze.getPellets());

			// Only a pellet whose getRemaining() is 1 counts, the same test
			// Maze.countRemainingPellets uses.
			if(pellet != null && pellet.getRemaining()==1)
			{
				listener.onPelletEaten(pellet);
				pellet.activate(0);
				if(pellet.getKind()==1)
				{
					// large pellet: ghosts become frightened
					score += 50;
					pellet.activate(0);
					// The combo restarts, so the first ghost eaten after this pill scores 200.
					player.resetCombo();
					Iterator<Ghost> itr = maze.getGhosts().iterator();
					while(itr.hasNext())
					{
						Ghost ghost = itr.next();
						ghost.setMode(1);
						ghost.reverseDirection();
					}
				}
				else if(pellet.getKind()==0)
				{
					score += 10;
					pellet.activate(0);
					// The thresholds use the total taken at load; with 200 small pellets, fruit is
					// shown when 140 remain and again when 70 remain.
					int remainingPellets = maze.countRemainingPellets();
					// fruit appears at 70% and 35% of the pellets left
					if(remainingPellets == (int)(maze.getTotalPellets() * 0.7) ||
						remainingPellets == (int)(maze.getTotalPellets() * 0.35))
					{
						Iterator<PowerPill> itr = getPellets().iterator();
						while(itr.hasNext())
						{
							PowerPill fruit = itr.next();
							if(fruit.getKind()==2)
							{
								fruit.activate(1);
							}
						}
					}
				}
				else if(pellet.getKind()==2)
				{
					// Fruit value grows with the level: 100 at level 1, 300 at level 2, 1100 at
					// level 6.
					int points = level*200 - 100;
					score += points;
					popups.add(new Entity("+"+points, player.getCol(), player.getRow()));
					Iterator<PowerPill> itr = getPellets().iterator();
					while(itr.hasNext())
					{
						PowerPill fruit = itr.next();
						if(fruit.getKind()==2)
						{
							fruit.activate(0);
						}
					}
				}
			}
		}

		{
			// Fruit left uneaten is hidden again once getElapsed() passes 250.
			Iterator<PowerPill> itr = getPellets().iterator();
			while(itr.hasNext())
			{
				PowerPill fruit = itr.next();
				if(fruit.getKind()==2 && fruit.getRemaining()==1)
				{
					if(fruit.getElapsed() > 250)
					{
						fruit.activate(0);
					}
				}
			}
		}

		//------------------------- collide -----------------------------

		{
			Ghost ghost = player.findCollidingGhost(maze.getGhosts());
			// Collisions are ignored while a phase timer runs, so the EAT and DEAD pauses cannot
			// retrigger them.
			if(phase.isExpired() && ghost != null)
			{
				// Mode 0 kills the player and mode 1 is eaten; any other mode, such as the 2 set
				// after eating, passes through.
				if(ghost.getMode() == 0)
				{
					lives--;
					listener.onPlayerDied(ghost);
					player.setEnabled(false);
					phase = new Phase(Phase.State.DEAD);
				}
				else if(ghost.getMode() == 1)
				{
					listener.onGhostEaten(ghost);
					ghost.setMode(2);
					ghost.reset();
					player.incrementCombo();
					// Points double per ghost within one combo: 200, 400, 800, then 1600 for the
					// fourth and later.
					int points = 200;
					switch(player.getComboCount())
					{
						case 1: break;
						case 2: points = 400;break;
						case 3: points = 800;break;
						default: points = 1600;break;
					}
					score += points;
					popups.add(new Entity("+"+points, player.getCol(), player.getRow()));
					// A 10-tick EAT pause freezes all movement.
					phase = new Phase(Phase.State.EAT, 10);
				}
			}
		}

		//---------------------- level complete -------------------------

		if(phase.isExpired() && maze.countRemainingPellets()==0)
		{
			// Runs only when no timer is active, so it fires once; the level advances when the
			// LEVEL_COMPLETE phase expires at the top of update.
			listener.onLevelComplete(world, level);
			clearDirections();
			player.stop();
			score += 1000;
			popups.add(new Entity("+"+1000, player.getCol(), player.getRow()));
			// Completing level 3 grants an extra life.
			if(level == 3)
			{
				popups.add(new Entity("+life", player.getCol(), player.getRow()+1));
				lives++;
			}
			phase = new Phase(Phase.State.LEVEL_COMPLETE);
		}
	}

	/**
	 * Calls activate(0) on every pellet of the current maze, fruit included.
	 */
	public void hidePellets()
	{
		for(int i = 0; i<maze.getPellets().size(); i++)
		{
			PowerPill pellet = maze.getPellets().get(i);
			pellet.activate(0);
		}
	}
}
