/*
 * Holds one game-over flag that callers set through setGameOver.
 */
package com.melmerel.ghostmunch;

/**
 * State of the game shown on the game screen, kept by MainActivity.
 */
public class GameState {
	private boolean gameOver;

	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}
}
