package com.melmerel.ghostmunch.engine;

import java.util.logging.Logger;

/**
 * A fixed-step loop thread. Each tick runs one update and one render, then sleeps for the rest of
 * tickMillis.
 */
public class GameLoop extends Thread {

  static private final Logger log = Logger.getAnonymousLogger();
  private volatile boolean running = false;
  private int frameLimit = 0;
  private int tickMillis;
  private long lastRateTime;
  private int frameCount;
  private int updateCount;
  private float frameRate;
  private float updateRate;
  private GameLoopListener listener;

  public interface GameLoopListener {

    public void onUpdate();

    public void onRates(float frameRate, float updateRate);

    public void onRender();
  }

  public GameLoop(GameLoopListener listener, int tickMillis) {
    this.listener = listener;
    this.tickMillis = tickMillis;
  }

  /**
   * Takes effect at the next loop check. A sleep already in progress finishes first.
   */
  public void halt() {
    running = false;
  }

  /**
   * Halts the loop, interrupts it so that a sleep between frames ends at once, and waits until
   * the thread has ended.
   */
  public void haltAndWait() {
    halt();
    interrupt();
    try {
      join();
    } catch (InterruptedException e) {
    }
  }

  public void setFrameLimit(int frameLimit) {
    this.frameLimit = frameLimit;
  }

  public void updateRates() {
    int elapsed = (int) (System.currentTimeMillis() - lastRateTime);

    // The first call only opens a measurement window and reports nothing.
    if (lastRateTime != 0) {
      // Rates come from the average milliseconds per frame. For example, 1000 ms over 25 frames is
      // 40 ms each, giving 25.
      frameRate = 1000.0f / (elapsed / frameCount);
      updateRate = 1000.0f / (elapsed / updateCount);
      listener.onRates(frameRate, updateRate);
    }

    lastRateTime = System.currentTimeMillis();
    frameCount = 0;
    updateCount = 0;
  }

  public void run() {
    int sleepTime;
    log.config("Game loop start");

    running = true;
    measure:
    while (true) {
      updateRates();
      // Loop until the game is over
      while (running) {
        long beforeTime = System.currentTimeMillis();

        listener.onUpdate();
        updateCount++;

        listener.onRender();
        frameCount++;

        // How long did the update and render calls take? 
        long afterTime = System.currentTimeMillis();
        // For example, a tickMillis of 40 with 15 ms of work leaves 25 ms of sleep.
        sleepTime = (int) (tickMillis - (afterTime - beforeTime));

        // After an overrun, one extra update without a render catches up. For example, 50 ms of
        // work at 40 gives -10 + 40 = 30 ms of sleep.
        if (sleepTime < 0) {
          listener.onUpdate();
          updateCount++;
          sleepTime += tickMillis;
        }

        if (running && sleepTime > 0) {
          try {
            Thread.sleep(sleepTime);
          } catch (InterruptedException ex) {
            log.config("Thread interrupted");
            // An interrupt ends the loop.
            running = false;
          }
        }
        // Report the rates and start a new measurement once the frame limit is passed
        if (frameLimit > 0 && frameCount > frameLimit)
          continue measure;
      }
      // Reached only once running is false.
      break;
    }

    log.config("Game loop end");
  }
}
