/*
 * Exercises the engine's Maze parsing, Player and Ghost movement, Phase timing and Game scoring
 * directly, without Android, on mazes written as rows of tile characters. map prepends the title
 * line and the width-height line the parser reads. start gives the listener L its game before
 * startGame. L serves one map for every level and counts the callbacks, so events are checked
 * through its counters. Positions move in units where a tile is 360, as the offsets asserted below
 * show.
 */
package com.melmerel.ghostmunch.engine;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Rules of the pure-Java game engine, on tiny inline mazes. */
public class EngineRulesTest
{
	/**
	 * Tolerance for float positions, which move in sixths of a tile.
	 */
	private static final float E = 1e-4f;

	private static String map(String... rows)
	{
		// For example, map("X.", "s ") gives "T\n2 2\nX.\ns "; the width is taken from the first
		// row only.
		return "T\n" + rows[0].length() + " " + rows.length + "\n" + String.join("\n", rows);
	}

	private static void mv(Player p, Maze m, char dir, int n)
	{
		for(int i = 0; i < n; i++) p.moveInDirection(dir, m);
	}

	private static void run(Game g, int n)
	{
		for(int i = 0; i < n; i++) g.update();
	}

	private static Game start(L l)
	{
		Game g = new Game(l, 1);
		// Set before startGame so that L's callbacks, which read game, never find it null.
		l.game = g;
		g.startGame();
		return g;
	}

	private static String lastPopup(Game g)
	{
		return g.getPopups().get(g.getPopups().size() - 1).getText();
	}

	@Test
	public void mazeParsesTilesPelletsGhostsAndPlayer()
	{
		Maze m = new Maze(1, map("X.so", "fF5 ", "6 sX"));
		assertEquals(4, m.getWidth());
		assertEquals(3, m.getHeight());
		assertEquals('o', m.tileAt(3, 0)); // [col][row]
		assertEquals('f', m.tileAt(0, 1));
		assertEquals('X', m.tileAt(3, 2));
		// Any tile off the grid reads as a space.
		for(int[] off : new int[][] { { -1, 0 }, { 4, 0 }, { 0, -1 }, { 0, 3 } })
			assertEquals(' ', m.tileAt(off[0], off[1]));
		// kind+remaining@col,row in scan order; 'F' gives a hidden fruit and a pellet
		StringBuilder s = new StringBuilder();
		for(PowerPill p : m.getPellets())
			s.append(p.getKind()).append(p.getRemaining()).append('@').append(p.getX()).append(p.getY()).append(' ');
		// Row by row, left to right: '.' gives kind 0 with 1 remaining, 'o' kind 1 with 1, and 'f'
		// kind 2 with 0. 'F' gives kind 2 with 0 followed by a kind 0 pellet. getTotalPellets
		// counts only the two kind 0 pellets.
		assertEquals("01@10 11@30 20@01 20@11 01@11 ", s.toString());
		assertEquals(2, m.getTotalPellets());
		s.setLength(0);
		for(Ghost g : m.getGhosts())
			s.append(g.getSymbol()).append('@').append(g.getTileX()).append(g.getTileY()).append(' ');
		// '5' places ghosts 1 and 4 on its tile and '6' places ghosts 2 and 3, listed in scan
		// order.
		assertEquals("1@21 4@21 2@02 3@02 ", s.toString());
		assertEquals(2, m.getPlayer().getCol()); // the last 's' wins
		assertEquals(2, m.getPlayer().getRow());
	}

	@Test
	public void mazeParseErrorsAreCaughtAndLeaveMapUnset()
	{
		// A size line with one number, or a word where a number belongs, fails inside the
		// constructor without throwing; pellets, ghosts and player stay null.
		Maze few = new Maze(1, "T\n5\n.s.");
		assertNull(few.getPellets());
		assertNull(few.getPlayer());
		Maze notNumber = new Maze(1, "T\nfive 1\n.s.");
		assertNull(notNumber.getPellets());
		assertNull(notNumber.getGhosts());
	}

	@Test
	public void playerBlockingStepTurningWrappingAndPickup()
	{
		Maze m = new Maze(1, map("XX XXX", " s.-= ", "XX XXX"));
		Player p = m.getPlayer();
		List<PowerPill> under = Arrays.asList(new PowerPill(0, 1, 1, 1));
		assertNull(p.pelletAt(under)); // not moving: picks nothing up
		mv(p, m, 'u', 1);
		mv(p, m, 'd', 1);
		assertFalse(p.isMoving()); // 'X' above and below
		assertEquals(1f, p.getY(), 0f);
		mv(p, m, 'r', 1);
		assertEquals(1 + 1 / 6f, p.getX(), E); // 60 units a tick
		assertSame(under.get(0), p.pelletAt(under));
		mv(p, m, 'u', 1); // not centred: the turn is ignored
		assertEquals('r', p.getDirection());
		assertEquals(1 + 2 / 6f, p.getX(), E);
		assertEquals(1f, p.getY(), 0f);
		mv(p, m, 'r', 1);
		assertEquals(2, p.getCol()); // tile changes at half a cell
		mv(p, m, 'r', 3);
		assertEquals(2f, p.getX(), E); // 6 ticks per tile
		assertSame(m.getPellets().get(0), p.pelletAt(m.getPellets()));
		mv(p, m, 'u', 6); // centred: turns
		assertEquals(0f, p.getY(), E);
		mv(p, m, 'u', 6);
		assertEquals(2f, p.getY(), E); // up from row 0 wraps to the last row
		mv(p, m, 'd', 6);
		assertEquals(0f, p.getY(), E); // down from the last row wraps to row 0
		// Four sixths up carry y past the top edge; four back down retrace them across the edge to
		// exactly 0.
		mv(p, m, 'u', 4);
		mv(p, m, 'd', 4);
		assertEquals(0f, p.getY(), E); // turning back across the edge
		mv(p, m, 'd', 6);
		assertEquals(1f, p.getY(), E);
		mv(p, m, 'r', 6);
		assertEquals(3f, p.getX(), E); // '-' does not block the player
		mv(p, m, 'r', 1);
		assertFalse(p.isMoving()); // '=' does
		assertEquals(3f, p.getX(), E);

		// reset puts the player back on its start tile, x 1.
		p.reset();
		mv(p, m, 'l', 6);
		assertEquals(0f, p.getX(), E);
		mv(p, m, 'l', 6);
		assertEquals(5f, p.getX(), E); // left from col 0 wraps to the last column
		mv(p, m, 'r', 6);
		assertEquals(0f, p.getX(), E); // right from the last column wraps to col 0
	}

	@Test
	public void ghostDoorsReleaseDelaysExitTilesAndGhostOnlyWalls()
	{
		// Ghosts 1 and 4 start at (1, 3) below the door '=' at (1, 2), with '!' above it; the
		// player stands at (3, 3), past the '-'.
		Maze m = new Maze(1, map("XXXX", "X!XX", "X=XX", "X5-s", "XXXX"));
		Player p = m.getPlayer();
		mv(p, m, 'l', 6);
		assertEquals(2, p.getCol()); // the player walks onto '-'
		Ghost g1 = m.getGhosts().get(0), g4 = m.getGhosts().get(1);
		// '-' on the right and the closed '=' above keep both ghosts in until their release tick
		for(int t = 1; t <= 90; t++)
		{
			g1.tickMode();
			g1.chooseMove(m, p);
			assertEquals("ghost 1 tick " + t, t == 90, g1.isMoving());
		}
		for(int t = 1; t <= 15; t++)
		{
			g4.tickMode();
			g4.chooseMove(m, p);
			assertEquals("ghost 4 tick " + t, t == 15, g4.isMoving());
		}
		assertEquals('u', g4.getDirection());
		// With the release step these make twelve steps of 60, which is 720 units or two tiles, so
		// ghost 4 ends centred on '!'.
		for(int i = 0; i < 11; i++) g4.chooseMove(m, p);
		assertEquals(1, g4.getTileY()); // through the door onto '!'
		assertEquals(0, g4.getOffsetY());
		g4.chooseMove(m, p);
		g4.chooseMove(m, p);
		assertFalse(g4.isMoving()); // '!' shut the door: no way back down
		assertEquals(1, g4.getTileY());
	}

	@Test
	public void ghostSlowTilesAndEdgeWrapping()
	{
		Maze m = new Maze(1, map("XXXXX", "X4~~X", "XXXXX", "1XXXs", "XXXXX"));
		Player p = m.getPlayer();
		Ghost g4 = m.getGhosts().get(0), g1 = m.getGhosts().get(1);
		// Speed follows the ghost's current tile: 60 on its start tile, 30 on '~'.
		assertEquals(60, g4.getStepSpeed(m));
		for(int i = 0; i < 4; i++) g4.chooseMove(m, p);
		assertEquals(2, g4.getTileX());
		// Four steps of 60 are 240 units from tile 1. Past the halfway point of 180 the tile
		// becomes 2 and the offset counts from its centre: 240 - 360 = -120.
		assertEquals(-120, g4.getOffsetX());
		assertEquals(30, g4.getStepSpeed(m)); // '~' halves the speed
		g4.chooseMove(m, p);
		assertEquals(-90, g4.getOffsetX());

		g1.chooseMove(m, p); // only exit is off the left edge
		assertEquals('l', g1.getDirection());
		g1.reverseDirection();
		g1.chooseMove(m, p);
		// Back at offset 0, so each run of eight steps below covers exactly one tile.
		assertEquals(0, g1.getOffsetX());
		for(int i = 0; i < 8; i++) g1.chooseMove(m, p); // speed 45: 8 ticks a tile
		assertEquals(4, g1.getTileX()); // left from col 0 wraps to the last column
		assertEquals(0, g1.getOffsetX());
		for(int i = 0; i < 8; i++) g1.chooseMove(m, p); // only exit is off the right edge
		assertEquals(0, g1.getTileX());
		assertEquals(0, g1.getOffsetX());
		assertEquals('r', g1.getDirection());

		Maze shaft = new Maze(1, map("X X", "X2X", "X X"));
		Ghost g2 = shaft.getGhosts().get(0);
		// 24 steps at 45 are 1080 units, a full lap of the three 360-unit rows.
		for(int i = 0; i < 24; i++) g2.chooseMove(shaft, p); // three tiles, up or down, through an edge
		assertEquals(1, g2.getTileY());
		assertEquals(0, g2.getOffsetY());
	}

	@Test
	public void ghostModeTimingSpeedsCountAndReverse()
	{
		String text = map("XXXXXX", "X4 X X", "XXXX3X", "XXXXXs");
		Maze m = new Maze(1, text);
		Player p = m.getPlayer();
		List<Ghost> gs = m.getGhosts();
		Ghost g4 = gs.get(0), g3 = gs.get(1);
		// Duration depends on the first number given to Maze: 200 for 1, 120 for 3.
		assertEquals(200, g4.getDuration());
		assertEquals(120, new Maze(3, text).getGhosts().get(0).getDuration());
		assertEquals(60, g4.getStepSpeed(m));
		g4.setMode(1);
		g3.setMode(2);
		assertEquals(30, g4.getStepSpeed(m)); // frightened: half speed
		assertEquals(0, g3.getStepSpeed(m)); // eaten: frozen
		assertEquals(1, Ghost.countInMode(gs, 1));
		assertEquals(1, Ghost.countInMode(gs, 2));
		assertEquals(0, Ghost.countInMode(gs, 0));
		// Mode 1 lasts getDuration ticks and mode 2 lasts 100; each drops to mode 0 on its last
		// tick, not after it.
		for(int t = 1; t <= 200; t++)
		{
			g4.tickMode();
			assertEquals("mode 1 tick " + t, t < 200 ? 1 : 0, g4.getMode());
		}
		for(int t = 1; t <= 100; t++)
		{
			g3.tickMode();
			assertEquals("mode 2 tick " + t, t < 100 ? 2 : 0, g3.getMode());
		}

		g4.reverseDirection();
		assertEquals(' ', g4.getDirection()); // no direction: unchanged
		g4.chooseMove(m, p); // only exit: right
		g3.chooseMove(m, p); // only exit: up
		assertEquals("ru", "" + g4.getDirection() + g3.getDirection());
		g4.reverseDirection();
		g3.reverseDirection();
		assertEquals("ld", "" + g4.getDirection() + g3.getDirection());
		// Reversing keeps the offset of the first step, so one step in the new direction brings
		// both ghosts back to offset 0.
		g4.continueMove(m);
		g3.continueMove(m);
		assertEquals(0, g4.getOffsetX()); // heads back, offsets kept
		assertEquals(0, g3.getOffsetY());
		g4.reverseDirection();
		g3.reverseDirection();
		assertEquals("ru", "" + g4.getDirection() + g3.getDirection());
	}

	@Test
	public void phaseCountsDownAndFiresOnce()
	{
		// Built with a state alone, a phase lasts 50 ticks. tick returns null until the 50th
		// returns the state, only once. Progress is ticks over 50, so 0.5 at tick 25.
		Phase p = new Phase(Phase.State.DEAD);
		assertEquals(0f, p.getProgress(), E);
		for(int t = 1; t < 50; t++)
		{
			assertNull(p.tick());
			assertFalse(p.isExpired());
			if(t == 25) assertEquals(0.5f, p.getProgress(), E);
		}
		assertEquals(Phase.State.DEAD, p.tick());
		assertTrue(p.isExpired());
		assertEquals(1f, p.getProgress(), E);
		assertNull(p.tick());
		assertTrue(p.isExpired());
		Phase eat = new Phase(Phase.State.EAT, 2);
		assertNull(eat.tick());
		assertEquals(Phase.State.EAT, eat.tick());
	}

	@Test
	public void gameScoresPelletsPowerPillsAndGhostCombo()
	{
		// ghosts 1-3 sit in '-' pockets; ghost 4 paces a two-tile pocket
		L l = new L(map("XXXXXXXXXXXXXXXX", "Xs.o-1-2-3-4 -oX", "X.XXXXXXXXXXXXXX"));
		Game g = start(l);
		g.setDesiredDirection('r');
		List<Integer> deltas = new ArrayList<>();
		for(int t = 0; t < 600 && deltas.size() < 8; t++)
		{
			int before = g.getScore();
			g.update();
			int d = g.getScore() - before;
			if(d == 0) continue;
			deltas.add(d);
			// A pill frightens all four ghosts at once.
			if(d == 50) assertEquals(4, Ghost.countInMode(g.getGhosts(), 1));
			if(deltas.size() == 7) g.setDesiredDirection('l');
			if(deltas.size() == 2)
			{
				// Ghost 4's direction was taken by L as the pill was eaten, before the game
				// reacts; the pill must reverse it.
				char was = l.pillDirs.charAt(3);
				assertTrue(was == 'l' || was == 'r');
				assertEquals(was == 'l' ? 'r' : 'l', g.getGhosts().get(3).getDirection());
			}
			if(d >= 200) assertEquals("+" + d, lastPopup(g));
		}
		// second pill resets the combo: ghost 4 is worth 200 again
		assertEquals(Arrays.asList(10, 50, 200, 400, 800, 1600, 50, 200), deltas);
		// Four ghosts fall under the first pill, and ghost 4 again under the second.
		assertEquals(5, l.ghostsEaten);
	}

	@Test
	public void gameFruitThresholdsLevelCompleteAndLoading()
	{
		// With no map text, the game stays loading after startGame instead of failing.
		Game none = new Game(new L(null), 1);
		none.startGame();
		assertTrue(none.isLoading());

		L l = new L(map("XXXXXXXXXXXXXXX", "Xs....F.......X", "XXXXXXXXXXXXXXX"));
		Game g = start(l);
		assertFalse(g.isLoading());
		// Four pellets before F, one on its tile and seven after make 12. The fruit is pellet
		// index 4, ahead of its tile's pellet.
		assertEquals(12, g.getMaze().getTotalPellets());
		g.setDesiredDirection('r');
		run(g, 49);
		assertEquals(1f, g.getPlayer().getX(), 0f); // GET_READY: nothing moves
		// fruit (*) shows at 8 and 4 pellets left (70%, 35% of 12); eaten fruit is 100 on level 1
		String level1 = "10 10 10 10* 100 10 10 10 10* 10* 10* 10* 1010* ";
		// The fruit and its tile's pellet score on separate updates, 100 then 10. The last
		// pellet's 10 arrives together with the 1000 level bonus as 1010.
		assertEquals(level1, playLevel(g, l));
		assertEquals(Phase.State.LEVEL_COMPLETE, g.getPhase().getState());
		assertEquals("+1000", lastPopup(g));
		// The level-complete pause holds for 49 updates. The 50th moves to level 2, loads the map
		// again (loaded becomes 2) and restarts GET_READY.
		run(g, 49);
		assertEquals(1, g.getLevel());
		g.update();
		assertEquals(2, g.getLevel());
		assertEquals(2, l.loaded);
		assertEquals(Phase.State.GET_READY, g.getPhase().getState());
		assertEquals(level1.replace("100", "300"), playLevel(g, l)); // level*200-100
	}

	/** Plays a level to completion; logs each score change, '*' while the fruit shows. */
	private static String playLevel(Game g, L l)
	{
		// Stops as soon as onLevelComplete counts, leaving the level-complete pause to the caller.
		int done = l.complete;
		PowerPill fruit = g.getPellets().get(4);
		assertEquals(2, fruit.getKind());
		StringBuilder log = new StringBuilder();
		for(int t = 0; t < 300 && l.complete == done; t++)
		{
			g.setDesiredDirection('r');
			int before = g.getScore();
			g.update();
			int d = g.getScore() - before;
			if(d == 0) continue;
			log.append(d).append(fruit.getRemaining() == 1 ? "* " : " ");
			// Only fruit scores are checked against the popup; pellets and the 1010 are not.
			if(d >= 100 && d < 1000) assertEquals("+" + d, lastPopup(g));
		}
		return log.toString();
	}

	@Test
	public void gameExtraLifeAtLevel3AndGameOverAfterLevel6()
	{
		L l = new L(map("XXXX", "Xs.X", "XXXX"));
		Game g = start(l);
		for(int t = 0; t < 5000 && !g.isFinished(); t++)
		{
			g.setDesiredDirection('r');
			g.update();
		}
		assertEquals("1:3 2:3 3:3 4:4 5:4 6:4 ", l.log.toString()); // level:lives at each load
		assertTrue(g.isFinished());
		assertEquals(6, l.complete);
		assertEquals(1, l.over);
		// Lives rise from 3 to 4 between the level-3 and level-4 loads, so completing level 3
		// gives the extra life.
		assertEquals(4, g.getLives());
		// Each level scores its one pellet plus the 1000 bonus.
		assertEquals(6 * 1010, g.getScore());
		// Updating after the end does not fire onGameOver again.
		g.update();
		assertEquals(1, l.over);
	}

	@Test
	public void gameOverWhenDeathLeavesNoLives()
	{
		// The player starts behind a '-' next to ghost 4 and walks right into it.
		L l = new L(map("XXXXXX", "Xs-4-X", "X.XXXX"));
		Game g = start(l);
		for(int lives = 2; lives >= 0; lives--)
		{
			for(int t = 0; t < 200 && l.died < 3 - lives; t++)
			{
				g.setDesiredDirection('r');
				g.update();
			}
			assertEquals(3 - lives, l.died);
			assertEquals(lives, g.getLives());
			// After a death the game pauses for 49 updates. The 50th ends the game if no life is
			// left; otherwise play resumes with the player back on its start tile.
			run(g, 49);
			assertFalse(g.isPlaying()); // DEAD pause
			assertFalse(g.isFinished());
			g.update();
			assertEquals(lives == 0, g.isFinished());
			assertEquals(lives == 0 ? 1 : 0, l.over);
			if(lives > 0)
			{
				assertTrue(g.isPlaying());
				assertEquals(1f, g.getPlayer().getX(), 0f); // back at the start
			}
		}
	}

	/**
	 * Serves the same map for every world and level and counts each callback for the tests to
	 * read.
	 */
	private static class L implements GameListener
	{
		final String map;
		Game game;
		int died, over, complete, loaded, ghostsEaten;
		String pillDirs;
		StringBuilder log = new StringBuilder();

		L(String map)
		{
			this.map = map;
		}

		public String loadMapText(int world, int level)
		{
			return map;
		}

		public void onLevelLoaded(int world, int level)
		{
			loaded++;
			// Records level:lives at each load, for example "1:3 ".
			log.append(level).append(':').append(game.getLives()).append(' ');
		}

		public void onPelletEaten(PowerPill p)
		{
			if(p.getKind() != 1) return;
			pillDirs = "";
			for(Ghost g : game.getGhosts()) pillDirs += g.getDirection();
		}

		public void onLevelComplete(int world, int level) { complete++; }
		public void onPlayerDied(Ghost ghost) { died++; }
		public void onGhostEaten(Ghost ghost) { ghostsEaten++; }
		public void onGameOver() { over++; }
	}
}
