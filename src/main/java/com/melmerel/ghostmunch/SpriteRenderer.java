/*
 * Draws the player's sprite onto a view canvas, choosing the image by type, facing direction and
 * animation frame. It also works out scroll offsets that keep the player in view when the maze is
 * larger than the view. The caller advances the animation with nextFrame and sets in-cell motion
 * with setProgress. It passes pixel offsets to draw and drawDirectionArrow, which add them to the
 * player's cell position.
 */
package com.melmerel.ghostmunch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.melmerel.ghostmunch.engine.Maze;
import com.melmerel.ghostmunch.engine.Player;

/**
 * Renderer for user sprites.
 */
public class SpriteRenderer
{
    private int cellSize;
    private Player player;
    private Paint paint = new Paint();
    private Drawable sprites[][][];
    /**
     * Index into the chosen direction's frames. It is 0 while the player is still, and from 1 up
     * to the last frame while moving.
     */
    private int frame;
    /**
     * Fraction of the current step, reset to 0 by nextFrame; draw uses it to narrow the sprite
     * sideways.
     */
    private float progress;
    private int type;

    public SpriteRenderer(Player player, Drawable sprites[][][], int cellSize)
    {
        this.player = player;
        this.sprites = sprites;
        this.cellSize = cellSize;
        this.frame = 0;
        this.progress = 0;
        paint.setColor(Color.WHITE);
    }

    /**
     * When the maze is wider than the view, the player's distance from the maze centre is scaled
     * to -1..1, clamped to ±0.5 and mapped onto 0..mx. Example: 20 cells of 30 px is 600, view
     * 400, so mx = 200. x = 15 gives off = 2*150/600 = 0.5, offset 200; x = 10 gives offset 100.
     * If the maze fits, the result is half the difference, which is zero or negative.
     */
    public int computeXOffset(Maze maze, int viewWidth)
    {
        int mx = maze.getWidth()*cellSize - viewWidth;
        if(mx > 0)
        {
            int px = (int)(player.getX()*cellSize);
            int width = maze.getWidth()*cellSize;
            float off = (2*(px - width/2))/(float)width; // -1..1
            if(off < -.5f)
                off = -.5f;
            if(off > .5f)
                off = .5f;
            return (int)(mx*(off + .5f));
        }
        return (maze.getWidth()*cellSize - viewWidth)/2;
    }

    public int computeYOffset(Maze maze, int viewHeight)
    {
        int my = maze.getHeight()*cellSize - viewHeight;
        if(my > 0)
        {
            int py = (int)(player.getY()*cellSize);
            int height = maze.getHeight()*cellSize;
            float off = (2*(py - height/2))/(float)height; // -1..1
            if(off < -.5f)
                off = -.5f;
            if(off > .5f)
                off = .5f;
            return (int)(my*(off + .5f));
        }
        return (maze.getHeight()*cellSize - viewHeight)/2;
    }

    /**
     * Wraps to 1, not 0, so frame 0 shows only when the player is not moving. For example, with 8
     * frames, frame 7 steps to 1. It also resets progress.
     */
    public void nextFrame()
    {
        progress = 0;
        frame += 1;
        if(frame >= sprites[type][0].length)
            frame = 1;
        if(!player.isMoving())
            frame = 0;
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void draw(Canvas canvas, int ox, int oy)
    {
        // The left edge moves right by progress/2 of a cell and the width shrinks to (1 -
        // progress) of a cell, so the sprite narrows evenly about the cell's centre. Example: cell
        // 20, progress 0.5 draws from 5 to 15 pixels into the cell.
        int px = ox + (int)(player.getX()*cellSize + progress*.5f*cellSize); // move 50% of cell
        int py = oy + (int)(player.getY()*cellSize);
        int dx = px + (int)((1 - progress)*cellSize);
        int dy = py + cellSize;
        Drawable sprite;

        // Any direction other than u, d, l or r falls back to frame 0 of the up set.
        char direction = player.getDirection();
        if(direction == 'u')
            sprite = sprites[type][0][frame];
        else if(direction == 'd')
            sprite = sprites[type][1][frame];
        else if(direction == 'l')
            sprite = sprites[type][2][frame];
        else if(direction == 'r')
            sprite = sprites[type][3][frame];
        else
            sprite = sprites[type][0][0];
        sprite.setBounds(px, py, dx, dy);
        sprite.draw(canvas);
    }

    /**
     * dx and dy give a direction in cell units. The line runs from 0.6 to 1.0 of that vector,
     * measured from the player's cell centre, and four single points around its far end make a
     * small plus-shaped tip.
     */
    public void drawDirectionArrow(Canvas canvas, int ox, int oy, float dx, float dy)
    {
        int cx = ox + (int)(player.getX()*cellSize) + cellSize/2;
        int cy = oy + (int)(player.getY()*cellSize) + cellSize/2;
        canvas.drawLine(cx + dx*cellSize*.6f, cy + dy*cellSize*.6f, cx + dx*cellSize, cy + dy*cellSize, paint);
        canvas.drawPoint(cx + dx*cellSize - 1, cy + dy*cellSize, paint);
        canvas.drawPoint(cx + dx*cellSize + 1, cy + dy*cellSize, paint);
        canvas.drawPoint(cx + dx*cellSize, cy + dy*cellSize - 1, paint);
        canvas.drawPoint(cx + dx*cellSize, cy + dy*cellSize + 1, paint);
    }


    /**
     * Always uses type 0's first up frame, whatever type is currently set.
     */
    public void drawIcon(Canvas canvas, int px, int py, int size)
    {
        sprites[0][0][0].setBounds(px, py, px + size, py + size);
        sprites[0][0][0].draw(canvas);
    }
    
}
