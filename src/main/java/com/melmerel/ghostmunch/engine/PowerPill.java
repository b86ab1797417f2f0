package com.melmerel.ghostmunch.engine;

/**
 * A pill at a maze cell, of kind 0 (small pellet), 1 (large pellet) or 2 (fruit). A remaining
 * value of 0 hides it from isAt.
 */
public class PowerPill {

  private int kind;
  private int x;
  private int y;
  private int remaining;
  private int elapsed;

  public PowerPill(int kind, int x, int y, int duration) {
    this.kind = kind;
    this.x = x;
    this.y = y;
    remaining = duration;
    elapsed = 0;
  }

  /**
   * Only elapsed advances here. remaining changes only through activate.
   */
  public void tick() {
    elapsed ++;
  }
  
  /**
   * Reactivating also restarts the elapsed count.
   */
  public void activate(int duration) {
    remaining = duration;
    elapsed = 0;
  }
  
  public boolean isAt(int x, int y) {
    return this.x ==  x && this.y == y && remaining != 0;
  }

  public int getElapsed() {
    return elapsed;
  }

  public int getKind() {
    return kind;
  }

  public int getRemaining() {
    return remaining;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
