/*
 * Renders the whole maze once, at construction, into an off-screen RGB_565 bitmap whose size is
 * the maze's cell count times cellSize. Each wall tile gets a piece chosen from its eight
 * neighbours, door tiles get the door image, and '.' and 'F' tiles get a small diamond outline.
 * During play, fillCell paints single cells black on that same bitmap, so the change persists, and
 * draw copies the bitmap onto a target canvas at a pixel offset. Both fillCell and draw rely on
 * the bitmap and canvas set up in the constructor.
 */
package com.melmerel.ghostmunch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.melmerel.ghostmunch.engine.Maze;

/**
 * Renderer for maze graphics.
 */
public class MazeRenderer
{
    /**
     * Side of one square cell in pixels; every cell coordinate is multiplied by it.
     */
    private int cellSize;
    private Bitmap bitmap;
    /**
     * Draws into the maze bitmap, not onto the screen. It is left unset if bitmap creation returns
     * null.
     */
    private Canvas canvas;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();


    /**
     * The walls array is indexed 0 to 14 by drawMaze, so it needs at least 15 entries.
     */
    public MazeRenderer(Maze maze, Drawable walls[], Drawable door, int cellSize)
    {
        this.cellSize = cellSize;
        int width = maze.getWidth() * cellSize;
        int height = maze.getHeight() * cellSize;
        // RGB_565 has no alpha channel, so the image is opaque; drawMaze starts by filling it
        // black.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        strokePaint.setColor(CellHighlight.HIGHLIGHT_COLOR);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);

        // Returning here skips creating the canvas and skips drawMaze entirely.
        if (bitmap == null)
        {
            System.out.println("Error: cannot create maze image");
            return;
        }
        canvas = new Canvas(bitmap);

        drawMaze(maze, walls, door);
    }

    private void drawMaze(Maze maze, Drawable walls[], Drawable door)
    {
        canvas.drawColor(Color.BLACK);
        for (int y = 0; y < maze.getHeight(); y++)
        {
            for (int x = 0; x < maze.getWidth(); x++)
            {
                int px = x * cellSize;
                int py = y * cellSize;
                Drawable wall = null;

                // Doors count as wall neighbours, so wall pieces join up to them. At the maze
                // edges, tileAt is called with coordinates one step outside the grid.
                if (maze.tileAt(x, y) == 'X')
                {
                    boolean u = maze.tileAt(x, y - 1) == 'X' || maze.tileAt(x, y - 1) == '=';
                    boolean d = maze.tileAt(x, y + 1) == 'X' || maze.tileAt(x, y + 1) == '=';
                    boolean l = maze.tileAt(x - 1, y) == 'X' || maze.tileAt(x - 1, y) == '=';
                    boolean r = maze.tileAt(x + 1, y) == 'X' || maze.tileAt(x + 1, y) == '=';
                    boolean tl = maze.tileAt(x - 1, y - 1) == 'X' || maze.tileAt(x - 1, y - 1) == '=';
                    boolean tr = maze.tileAt(x + 1, y - 1) == 'X' || maze.tileAt(x + 1, y - 1) == '=';
                    boolean bl = maze.tileAt(x - 1, y + 1) == 'X' || maze.tileAt(x - 1, y + 1) == '=';
                    boolean br = maze.tileAt(x + 1, y + 1) == 'X' || maze.tileAt(x + 1, y + 1) == '=';

                    // Cases are tried in order, most connected first. Example: wall above, left
                    // and right, open below, open top-left diagonal gives l && u && r && !(tl &&
                    // tr), so walls[6]. If both top diagonals are walls instead, it falls through
                    // to l && r, giving walls[0]. A tile walled on all four sides uses walls[14]
                    // only if some diagonal is open.
                    if (u && d && l && r)
                    {
                        if (!tl || !tr || !bl || !br)
                            wall = walls[14];
                    } else if (l && u && r && !(tl && tr))
                        wall = walls[6];
                    else if (u && r && d && !(tr && br))
                        wall = walls[7];
                    else if (r && d && l && !(br && bl))
                        wall = walls[8];
                    else if (d && l && u && !(bl && tl))
                        wall = walls[9];
                    else if (l && r)
                        wall = walls[0];
                    else if (u && d)
                        wall = walls[1];
                    else if (u && l)
                        wall = walls[2];
                    else if (u && r)
                        wall = walls[3];
                    else if (d && l)
                        wall = walls[4];
                    else if (d && r)
                        wall = walls[5];
                    else if (u)
                        wall = walls[10];
                    else if (r)
                        wall = walls[11];
                    else if (d)
                        wall = walls[12];
                    else if (l)
                        wall = walls[13];
                    // wall stays null for a wall tile with no wall or door neighbours, and for one
                    // enclosed on all eight sides; that cell stays black.
                    if (wall != null)
                    {
                        wall.setBounds(px, py, px + cellSize, py + cellSize);
                        wall.draw(canvas);
                    }
                } else if(maze.tileAt(x, y) == '=')
                {
                    door.setBounds(px, py, px + cellSize, py + cellSize);
                    door.draw(canvas);
                } else if (maze.tileAt(x, y) == '.' || maze.tileAt(x, y) == 'F')
                {
                    // Example: for a 24-pixel cell the centre is 12 pixels in and d = 2, so the
                    // diamond outline spans 4 by 4 pixels.
                    int cx = px + cellSize / 2;
                    int cy = py + cellSize / 2;
                    // The float cast keeps fractions, so a 30-pixel cell gives d = 2.5 rather than
                    // 2.
                    float d = (float) cellSize / 12;
                    Path diamond = new Path();
                    diamond.moveTo(cx, cy - d);
                    diamond.lineTo(cx + d, cy);
                    diamond.lineTo(cx, cy + d);
                    diamond.lineTo(cx - d, cy);
                    diamond.lineTo(cx, cy - d);
                    canvas.drawPath(diamond, strokePaint);
                }
            }
        }
    }

    /**
     * Takes cell coordinates. It overwrites the cell in the stored bitmap, so whatever was drawn
     * there is gone for every later draw call.
     */
    public void fillCell(int x, int y)
    {
        canvas.drawRect(x*cellSize, y*cellSize, x*cellSize + cellSize, y*cellSize + cellSize, fillPaint);
    }



    /**
     * ox and oy are the pixel position on the target canvas where the maze's top-left corner goes.
     */
    public void draw(Canvas canvas, int ox, int oy)
    {
        canvas.drawBitmap(bitmap, ox, oy, strokePaint);
    }
}
