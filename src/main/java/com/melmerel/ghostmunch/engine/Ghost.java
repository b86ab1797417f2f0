/*
 * Moves one maze ghost by tile plus sub-tile offset and chooses its turns. At a tile centre,
 * chooseMove scores each direction by openness, a reversal penalty, a pull toward or away from the
 * player and a random term, then steps the winner. Between centres it only continues in the stored
 * direction. tickMode counts ticks in the current mode, opens '=' tiles after the release delay
 * and returns modes 1 and 2 to mode 0.
 */
package com.melmerel.ghostmunch.engine;

import java.util.List;

public class Ghost {

  /**
   * Ticks spent in mode 0 before the door opens, indexed by symbol '1' to '4'.
   */
  private static final int releaseTimes[] = { 90, 65, 40, 15 };

  public static int countInMode(List<Ghost> ghosts, int mode) {
    int count = 0;
    for (Ghost ghost : ghosts) {
      if (ghost.getMode() == mode)
        count++;
    }

    return count;
  }

  private int startX;
  private int startY;
  private String name;
  private char symbol;
  private int tileX;
  private int tileY;
  private int offsetX;
  private int offsetY;
  private char direction;
  private boolean moving = false;

  private int speed; // offset units (1/360 of a tile) per tick
  private int duration;
  private int mode;
  private int modeTicks;

  private int biasWeight;
  private int releaseDelay;
  /**
   * While false, '=' tiles block this ghost; tickMode sets it, and both a '!' tile and reset clear
   * it.
   */
  private boolean doorOpen = false;


  public Ghost(String name, char symbol, int x, int y, int level) {
    this.name = name;
    this.symbol = symbol;
    startX = x;
    startY = y;

    if (symbol == '1') {
      biasWeight = 15;
      releaseDelay = releaseTimes[0];

      if (level == 1) {
        speed = 45;
      } else {
        speed = 60;
      }

    } else if (symbol == '2') {
      biasWeight = 10;
      releaseDelay = releaseTimes[1];

      if (level == 1) {
        speed = 45;
      } else if (level <= 5) {
        speed = 60;
      } else {
        speed = 72;
      }
    } else if (symbol == '3') {
      biasWeight = 5;
      releaseDelay = releaseTimes[2];

      if (level <= 3) {
        speed = 60;
      } else {
        speed = 72;
      }

    } else if (symbol == '4') {
      biasWeight = 0;
      releaseDelay = releaseTimes[3];

      if (level <= 2) {
        speed = 60;
      } else {
        speed = 72;
      }
    }

    // Ticks that mode 1 lasts, with mode 2 lasting half as long. Level 1 gives 240 - 40 = 200 and
    // level 3 gives 120. Level 6 gives 0, and higher levels give negative values, so those modes
    // end on the first tick.
    duration = 240 - ((level * 240) / 6);
    mode = 0;
    modeTicks = 0;

    reset();

  }

  private boolean canMoveTo(Maze maze, int x, int y) {
    if (maze.tileAt(x, y) == 'X')
      return false;
    if (maze.tileAt(x, y) == '-')
      return false;
    if (maze.tileAt(x, y) == '=')
      return doorOpen;

    return true;
  }

  private void snapOffsets(Maze maze) {
    // Offsets within half a step of the centre count as centred: at step 60, an offset of 25 snaps
    // to 0 but 35 does not.
    int snap = getStepSpeed(maze) / 2;

    if (offsetX > snap || offsetX < -snap) {
      // don't snap if already moving
    } else {
      offsetX = 0;
    }

    if (offsetY > snap || offsetY < -snap) {
      // don't snap if already moving
    } else {
      offsetY = 0;
    }
  }

  private void moveUp(Maze maze) {
    snapOffsets(maze);

    // A ghost that is off-centre on the other axis cannot turn yet, so it keeps moving in its
    // current direction.
    if (offsetX != 0) {
      continueMove(maze);

      return;
    }

    // Walls are tested only from a tile centre; once the ghost is off-centre, the step is already
    // committed.
    if (offsetY == 0 && !canMoveTo(maze, tileX, tileY - 1)) {
      moving = false;
      return;
    }

    offsetY -= getStepSpeed(maze);

    // Passing half a cell moves the ghost onto the next tile, with the offset re-measured from
    // that tile's centre; leaving row 0 wraps to the bottom row.
    if (offsetY <= -Maze.CELL_SIZE / 2) {
      offsetY += Maze.CELL_SIZE;
      this.tileY--;
      if (tileY < 0) {
        tileY = maze.getHeight() - 1;
      }
    }
    direction = 'u';
    moving = true;
  }

  private void moveDown(Maze maze) {
    snapOffsets(maze);

    if (offsetX != 0) {
      continueMove(maze);
      return;
    }

    if (offsetY == 0 && !canMoveTo(maze, tileX, tileY + 1)) {
      moving = false;
      return;
    }

    offsetY += getStepSpeed(maze);

    if (offsetY >= Maze.CELL_SIZE / 2) {
      offsetY -= Maze.CELL_SIZE;
      this.tileY++;
      if (tileY >= maze.getHeight()) {
        tileY = 0;
      }
    }
    direction = 'd';
    moving = true;
  }

  private void moveLeft(Maze maze) {
    snapOffsets(maze);

    if (offsetY != 0) {
      continueMove(maze);

      return;
    }

    if (offsetX == 0 && !canMoveTo(maze, tileX - 1, tileY)) {
      moving = false;
      return;
    }

    offsetX -= getStepSpeed(maze);

    if (offsetX <= -Maze.CELL_SIZE / 2) {
      offsetX += Maze.CELL_SIZE;
      this.tileX--;
      if (tileX < 0) {
        tileX = maze.getWidth() - 1;
      }
    }

    direction = 'l';
    moving = true;
  }

  private void moveRight(Maze maze) {
    snapOffsets(maze);

    if (offsetY != 0) {
      continueMove(maze);

      return;
    }

    if (offsetX == 0 && !canMoveTo(maze, tileX + 1, tileY)) {
      moving = false;
      return;
    }

    offsetX += getStepSpeed(maze);

    if (offsetX > Maze.CELL_SIZE / 2) {
      offsetX -= Maze.CELL_SIZE;
      this.tileX++;
      if (tileX >= maze.getWidth()) {
        tileX = 0;
      }
    }

    direction = 'r';
    moving = true;
  }

  public int getStepSpeed(Maze maze) {
    // Full speed in mode 0 off '~' tiles, and half speed in mode 1 or on any '~' tile (45 becomes
    // 22). Any other mode off '~' returns 0, so the ghost stands still.
    if (mode == 0 && maze.tileAt(tileX, tileY) != '~') {
      return speed;
    }


    if (mode == 1 || maze.tileAt(tileX, tileY) == '~') {
      return (speed / 2);
    }

    return 0;
  }

  public void reset() {
    tileX = startX;
    tileY = startY;
    offsetX = 0;
    offsetY = 0;
    direction = ' ';
    moving = false;
    doorOpen = false;
  }

  public void setMode(int mode) {
    this.mode = mode;
    modeTicks = 0;
  }

  public void chooseMove(Maze maze, Player player) {
    // Decisions happen only at a tile centre; mid-tile the ghost just keeps going.
    if (offsetX != 0 || offsetY != 0) {
      continueMove(maze);

      return;
    }

    if (maze.tileAt(tileX, tileY) == '!') {
      doorOpen = false;
    }

    int scores[] = new int[4];

    if (canMoveTo(maze, tileX, tileY - 1)) {
      scores[0] = 100;

      // Up and down score 50 more when the door is open and the neighbour is '=', which draws the
      // ghost through the door.
      if (doorOpen && maze.tileAt(tileX, tileY - 1) == '=') {
        scores[0] += 50;
      }
    }
    if (canMoveTo(maze, tileX, tileY + 1)) {
      scores[1] = 100;

      if (doorOpen && maze.tileAt(tileX, tileY + 1) == '=') {
        scores[1] += 50;
      }
    }
    if (canMoveTo(maze, tileX - 1, tileY))
      scores[2] = 100;
    if (canMoveTo(maze, tileX + 1, tileY))
      scores[3] = 100;

    if (direction == 'd') {
      scores[0] -= 50;
    } else if (direction == 'u') {
      scores[1] -= 50;
    } else if (direction == 'r') {
      scores[2] -= 50;
    } else if (direction == 'l') {
      scores[3] -= 50;
    }

    int bias = biasWeight;

    // In mode 1 the bias is negative, which pushes the ghost away from the player.
    if (mode == 1)
      bias = -15;

    if (player.getRow() < tileY)
      scores[0] += bias;
    if (player.getRow() > tileY)
      scores[1] += bias;
    if (player.getCol() < tileX)
      scores[2] += bias;
    if (player.getCol() > tileX)
      scores[3] += bias;

    int maxValue = -1;
    int maxIndex = -1;

    for (int i = 0; i < scores.length; ++i) {
      // Adds 0 to 24 after int truncation, and ties go to the lower index. An open direction
      // always beats a blocked one. In mode 1 the lowest open score is 100 - 50 - 15 = 35, against
      // at most 24 for a blocked one. In other modes it is 50, against at most 15 + 24 = 39.
      scores[i] += Math.random() * 25;

      if (scores[i] > maxValue) {
        maxValue = scores[i];
        maxIndex = i;
      }
    }

    switch (maxIndex) {

      case 0:
        moveUp(maze);
        break;

      case 1:
        moveDown(maze);
        break;

      case 2:
        moveLeft(maze);
        break;

      case 3:
        moveRight(maze);
        break;

      // Reached only when all four scores are negative, which requires every direction to be
      // blocked.
      default:
        System.out.println("Error: can't move ghost at " + tileX + "," + tileY);
        break;
    }
  }

  public char getSymbol() {
    return symbol;
  }

  public void continueMove(Maze maze) {
    if (direction == 'u') {
      moveUp(maze);

    } else if (direction == 'd') {
      moveDown(maze);

    } else if (direction == 'l') {
      moveLeft(maze);

    } else if (direction == 'r') {
      moveRight(maze);

    }
  }

  public boolean isMoving() {
    return moving;
  }

  public int getTileX() {
    return tileX;
  }

  public int getTileY() {
    return tileY;
  }

  public int getOffsetX() {
    return offsetX;
  }

  public int getOffsetY() {
    return offsetY;
  }

  public int getMode() {
    return mode;
  }

  public int getModeTicks() {
    return modeTicks;
  }

  public int getDuration() {
    return duration;
  }

  public float getExactX() {
    return tileX + offsetX / (float) Maze.CELL_SIZE;
  }

  public float getExactY() {
    return tileY + offsetY / (float) Maze.CELL_SIZE;
  }

  public char getDirection() {
    return direction;
  }

  public void tickMode() {
    modeTicks++;

    // The door opens only on the tick that equals releaseDelay, counted from the last setMode, so
    // an earlier mode change restarts the count.
    if (mode == 0 && modeTicks == releaseDelay) {
      doorOpen = true;
    }

    if (mode == 1 && modeTicks >= duration) {
      setMode(0);
    } else if (mode == 2 && modeTicks >= (duration / 2)) {
      setMode(0);
    }

  }

  public void reverseDirection() {
    if (direction == 'u')
      direction = 'd';
    else if (direction == 'd')
      direction = 'u';
    else if (direction == 'r')
      direction = 'l';
    else if (direction == 'l')
      direction = 'r';
  }
}
