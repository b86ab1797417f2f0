/*
 * Renders one ghost per draw call. It picks the image from the ghost's mode and scales the ghost's
 * fractional maze position by cellSize into canvas pixels, offset by ox and oy. advanceFrame steps
 * the single frame counter that both animated sets share.
 */
package com.melmerel.ghostmunch;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.melmerel.ghostmunch.engine.Ghost;

/**
 * Draws a ghost at its exact position: its body frames in mode 0, the shared frightened frames in
 * mode 1, and only the eyes, facing its direction, in mode 2 (eaten).
 */
public class AnimatedSprite
{
    private Ghost ghost;
    private Drawable bodyFrames[];
    private Drawable frightenedFrames[];
    /** Indexed by direction: up, down, left, right. */
    private Drawable eyes[];
    private int cellSize;
    private int frame = 0;

    public AnimatedSprite(Ghost ghost, Drawable bodyFrames[], Drawable frightenedFrames[], Drawable eyes[], int cellSize)
    {
        this.ghost = ghost;
        this.bodyFrames = bodyFrames;
        this.frightenedFrames = frightenedFrames;
        this.eyes = eyes;
        this.cellSize = cellSize;
    }

    public void advanceFrame()
    {
        // Wraps on the body set's length, and the same index reads frightenedFrames, so that set
        // needs at least as many frames.
        frame = (frame + 1) % bodyFrames.length;
    }

    public void draw(Canvas canvas, int ox, int oy)
    {
        Drawable sprite;
        // Any mode other than 1 or 2 draws the body. In mode 2 a direction outside "udlr" gives
        // -1, which Math.max turns into the up-facing eyes; 'l' gives index 2.
        if (ghost.getMode() == 1)
            sprite = frightenedFrames[frame];
        else if (ghost.getMode() == 2)
            sprite = eyes[Math.max(0, "udlr".indexOf(ghost.getDirection()))];
        else
            sprite = bodyFrames[frame];
        // Truncated to whole pixels: exactX 9.5 with cellSize 24 lands 228 pixels right of ox.
        int px = ox + (int) (ghost.getExactX() * cellSize);
        int py = oy + (int) (ghost.getExactY() * cellSize);
        sprite.setBounds(px, py, px + cellSize, py + cellSize);
        sprite.draw(canvas);
    }
}
