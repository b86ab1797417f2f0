/*
 * Draws a popup entity's text in white, centred in its cell, with the text size tied to cellSize.
 */
package com.melmerel.ghostmunch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melmerel.ghostmunch.engine.Entity;
import com.melmerel.ghostmunch.engine.Maze;

/**
 * Draws a popup's text centred on its cell.
 */
public class ScoreLabel
{
    private int cellSize;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScoreLabel(int cellSize)
    {
        this.cellSize = cellSize;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cellSize * 0.8f);
    }

    /**
     * A label placed past the maze edge, such as "+life" below the bottom row, is kept on the last
     * row or column.
     */
    public void drawLabel(Canvas canvas, Maze maze, Entity entity, int ox, int oy)
    {
        int col = Math.min(entity.getCol(), maze.getWidth() - 1);
        int row = Math.min(entity.getRow(), maze.getHeight() - 1);
        // The paint is centre-aligned, so x is the middle of the cell, and y is the baseline at
        // 0.8 of the cell. With cellSize 24 at col 3, row 5, x = ox + 84 and y = oy + 139.2.
        float x = ox + col * cellSize + cellSize / 2f;
        float y = oy + row * cellSize + cellSize * 0.8f;
        canvas.drawText(entity.getText(), x, y, paint);
    }
}
