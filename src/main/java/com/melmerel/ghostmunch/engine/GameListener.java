/*
 * Host callbacks: Game fetches map text through loadMapText and reports play events through the
 * rest.
 */
package com.melmerel.ghostmunch.engine;

public interface GameListener
{
    void onLevelComplete(int world, int level);
    void onPlayerDied(Ghost ghost);
    void onPelletEaten(PowerPill pellet);
    String loadMapText(int world, int level);
    void onGhostEaten(Ghost ghost);
    void onGameOver();
    void onLevelLoaded(int world, int level);
}
