/*
 * Paints one pill's image as a cellSize square at its grid cell, offset by ox and oy. It skips the
 * draw whenever the pill's remaining count is anything but 1.
 */
package com.melmerel.ghostmunch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.melmerel.ghostmunch.engine.PowerPill;

/**
 * Draws a power pill's or fruit's image at its cell while it is on the board. Small pellets have
 * no image, since MazeRenderer paints them into the maze bitmap in HIGHLIGHT_COLOR.
 */
public class CellHighlight
{
    public static final int HIGHLIGHT_COLOR = Color.rgb(255, 184, 151);

    private PowerPill pill;
    private Drawable image;
    private int cellSize;

    public CellHighlight(PowerPill pill, Drawable image, int cellSize)
    {
        this.pill = pill;
        this.image = image;
        this.cellSize = cellSize;
    }

    public void draw(Canvas canvas, int ox, int oy)
    {
        // Both checks come before any bounds are set, so a skipped draw leaves the image's bounds
        // unchanged.
        if (image == null || pill.getRemaining() != 1)
            return;
        int px = ox + pill.getX() * cellSize;
        int py = oy + pill.getY() * cellSize;
        image.setBounds(px, py, px + cellSize, py + cellSize);
        image.draw(canvas);
    }
}
