/*
 * Loads the game's drawables into public static arrays, which other code reads by index. A
 * ResourceLoader must be constructed before those arrays are used, and each new instance
 * overwrites every entry. The index order is a convention shared with the renderers: player
 * sprites by type, direction (up, down, left, right) and frame, and wall pieces in the order
 * MazeRenderer selects them. The loader also keeps its context so readRawResource can later read a
 * named raw resource into memory.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Game resources loader.
 */
public class ResourceLoader
{
    /**
     * Indexed [type][direction][frame], with directions up, down, left, right as
     * SpriteRenderer.draw reads them. Frame 0 loads the same resource for every direction.
     */
    public static Drawable playerSprites[][][] = new Drawable[2][4][8];
    /**
     * Indexed [ghost][frame]. Frame 3 is the same object as frame 1, so stepping through frames 0
     * to 3 plays back and forth.
     */
    public static Drawable ghostSprites[][] = new Drawable[5][4];
    /**
     * Eye images in the same up, down, left, right order.
     */
    public static Drawable ghostEyes[] = new Drawable[4];
    /**
     * Six slots but only three images: entries 3 to 5 load the same resources as 0 to 2, as
     * separate Drawable objects.
     */
    public static Drawable fruits[] = new Drawable[6];
    public static Drawable door;
    /**
     * Fifteen pieces in the order MazeRenderer picks them: 0 and 1 straight, 2 to 5 two-sided
     * corners, 6 to 9 three-sided, 10 to 13 one-sided, 14 joined on all four sides.
     */
    public static Drawable walls[] = new Drawable[15];
    public static Drawable treats[] = new Drawable[6];
    /**
     * Indexed [direction][variant], directions in the same up, down, left, right order.
     */
    public static Drawable moveArrows[][] = new Drawable[4][3];
    /**
     * Kept only for readRawResource.
     */
    private Context context;

    /**
     * Calling this again reloads every drawable and replaces the shared static entries, so the
     * most recently built loader's images are the ones used.
     */
    public ResourceLoader(Context context)
    {
        this.context = context;
        Resources res = context.getResources();
        playerSprites[0][0][0] = res.getDrawable(R.drawable.man0_0);
        playerSprites[0][0][1] = res.getDrawable(R.drawable.man0_u_1);
        playerSprites[0][0][2] = res.getDrawable(R.drawable.man0_u_2);
        playerSprites[0][0][3] = res.getDrawable(R.drawable.man0_u_3);
        playerSprites[0][0][4] = res.getDrawable(R.drawable.man0_u_4);
        // Frames 5 to 7 reuse the objects of frames 3, 2 and 1, so one pass of frames 0 to 7 shows
        // images 0,1,2,3,4,3,2,1. Sharing objects works because each draw sets the bounds just
        // before drawing.
        playerSprites[0][0][5] = playerSprites[0][0][3];
        playerSprites[0][0][6] = playerSprites[0][0][2];
        playerSprites[0][0][7] = playerSprites[0][0][1];
        playerSprites[0][1][0] = res.getDrawable(R.drawable.man0_0);
        playerSprites[0][1][1] = res.getDrawable(R.drawable.man0_d_1);
        playerSprites[0][1][2] = res.getDrawable(R.drawable.man0_d_2);
        playerSprites[0][1][3] = res.getDrawable(R.drawable.man0_d_3);
        playerSprites[0][1][4] = res.getDrawable(R.drawable.man0_d_4);
        playerSprites[0][1][5] = playerSprites[0][1][3];
        playerSprites[0][1][6] = playerSprites[0][1][2];
        playerSprites[0][1][7] = playerSprites[0][1][1];
        playerSprites[0][2][0] = res.getDrawable(R.drawable.man0_0);
        playerSprites[0][2][1] = res.getDrawable(R.drawable.man0_l_1);
        playerSprites[0][2][2] = res.getDrawable(R.drawable.man0_l_2);
        playerSprites[0][2][3] = res.getDrawable(R.drawable.man0_l_3);
        playerSprites[0][2][4] = res.getDrawable(R.drawable.man0_l_4);
        playerSprites[0][2][5] = playerSprites[0][2][3];
        playerSprites[0][2][6] = playerSprites[0][2][2];
        playerSprites[0][2][7] = playerSprites[0][2][1];
        playerSprites[0][3][0] = res.getDrawable(R.drawable.man0_0);
        playerSprites[0][3][1] = res.getDrawable(R.drawable.man0_r_1);
        playerSprites[0][3][2] = res.getDrawable(R.drawable.man0_r_2);
        playerSprites[0][3][3] = res.getDrawable(R.drawable.man0_r_3);
        playerSprites[0][3][4] = res.getDrawable(R.drawable.man0_r_4);
        playerSprites[0][3][5] = playerSprites[0][3][3];
        playerSprites[0][3][6] = playerSprites[0][3][2];
        playerSprites[0][3][7] = playerSprites[0][3][1];

        playerSprites[1][0][0] = res.getDrawable(R.drawable.man1_0);
        playerSprites[1][0][1] = res.getDrawable(R.drawable.man1_u_1);
        playerSprites[1][0][2] = res.getDrawable(R.drawable.man1_u_2);
        playerSprites[1][0][3] = res.getDrawable(R.drawable.man1_u_3);
        playerSprites[1][0][4] = res.getDrawable(R.drawable.man1_u_4);
        // Type 1 reuses only frame 4 at slot 5 and has its own images for frames 6 and 7, so its
        // cycle does not mirror like type 0's.
        playerSprites[1][0][5] = playerSprites[1][0][4];
        playerSprites[1][0][6] = res.getDrawable(R.drawable.man1_u_6);
        playerSprites[1][0][7] = res.getDrawable(R.drawable.man1_u_7);
        playerSprites[1][1][0] = res.getDrawable(R.drawable.man1_0);
        playerSprites[1][1][1] = res.getDrawable(R.drawable.man1_d_1);
        playerSprites[1][1][2] = res.getDrawable(R.drawable.man1_d_2);
        playerSprites[1][1][3] = res.getDrawable(R.drawable.man1_d_3);
        playerSprites[1][1][4] = res.getDrawable(R.drawable.man1_d_4);
        playerSprites[1][1][5] = playerSprites[1][1][4];
        playerSprites[1][1][6] = res.getDrawable(R.drawable.man1_d_6);
        playerSprites[1][1][7] = res.getDrawable(R.drawable.man1_d_7);
        playerSprites[1][2][0] = res.getDrawable(R.drawable.man1_0);
        playerSprites[1][2][1] = res.getDrawable(R.drawable.man1_l_1);
        playerSprites[1][2][2] = res.getDrawable(R.drawable.man1_l_2);
        playerSprites[1][2][3] = res.getDrawable(R.drawable.man1_l_3);
        playerSprites[1][2][4] = res.getDrawable(R.drawable.man1_l_4);
        playerSprites[1][2][5] = playerSprites[1][2][4];
        playerSprites[1][2][6] = res.getDrawable(R.drawable.man1_l_6);
        playerSprites[1][2][7] = res.getDrawable(R.drawable.man1_l_7);
        playerSprites[1][3][0] = res.getDrawable(R.drawable.man1_0);
        playerSprites[1][3][1] = res.getDrawable(R.drawable.man1_r_1);
        playerSprites[1][3][2] = res.getDrawable(R.drawable.man1_r_2);
        playerSprites[1][3][3] = res.getDrawable(R.drawable.man1_r_3);
        playerSprites[1][3][4] = res.getDrawable(R.drawable.man1_r_4);
        playerSprites[1][3][5] = playerSprites[1][3][4];
        playerSprites[1][3][6] = res.getDrawable(R.drawable.man1_r_6);
        playerSprites[1][3][7] = res.getDrawable(R.drawable.man1_r_7);

        ghostSprites[0][0] = res.getDrawable(R.drawable.ghost0_1);
        ghostSprites[0][1] = res.getDrawable(R.drawable.ghost0_2);
        ghostSprites[0][2] = res.getDrawable(R.drawable.ghost0_3);
        ghostSprites[0][3] = ghostSprites[0][1];
        ghostSprites[1][0] = res.getDrawable(R.drawable.ghost1_1);
        ghostSprites[1][1] = res.getDrawable(R.drawable.ghost1_2);
        ghostSprites[1][2] = res.getDrawable(R.drawable.ghost1_3);
        ghostSprites[1][3] = ghostSprites[1][1];
        ghostSprites[2][0] = res.getDrawable(R.drawable.ghost2_1);
        ghostSprites[2][1] = res.getDrawable(R.drawable.ghost2_2);
        ghostSprites[2][2] = res.getDrawable(R.drawable.ghost2_3);
        ghostSprites[2][3] = ghostSprites[2][1];
        ghostSprites[3][0] = res.getDrawable(R.drawable.ghost3_1);
        ghostSprites[3][1] = res.getDrawable(R.drawable.ghost3_2);
        ghostSprites[3][2] = res.getDrawable(R.drawable.ghost3_3);
        ghostSprites[3][3] = ghostSprites[3][1];
        ghostSprites[4][0] = res.getDrawable(R.drawable.ghost4_1);
        ghostSprites[4][1] = res.getDrawable(R.drawable.ghost4_2);
        ghostSprites[4][2] = res.getDrawable(R.drawable.ghost4_3);
        ghostSprites[4][3] = ghostSprites[4][1];

        ghostEyes[0] = res.getDrawable(R.drawable.ghost_eyes_u);
        ghostEyes[1] = res.getDrawable(R.drawable.ghost_eyes_d);
        ghostEyes[2] = res.getDrawable(R.drawable.ghost_eyes_l);
        ghostEyes[3] = res.getDrawable(R.drawable.ghost_eyes_r);

        // A single door image is shared by every door tile; MazeRenderer sets its bounds before
        // each draw.
        door = res.getDrawable(R.drawable.door);

        walls[0] = res.getDrawable(R.drawable.wall_lr);
        walls[1] = res.getDrawable(R.drawable.wall_tb);
        walls[2] = res.getDrawable(R.drawable.wall_tl);
        walls[3] = res.getDrawable(R.drawable.wall_tr);
        walls[4] = res.getDrawable(R.drawable.wall_bl);
        walls[5] = res.getDrawable(R.drawable.wall_br);
        walls[6] = res.getDrawable(R.drawable.wall_ltr);
        walls[7] = res.getDrawable(R.drawable.wall_trb);
        walls[8] = res.getDrawable(R.drawable.wall_rbl);
        walls[9] = res.getDrawable(R.drawable.wall_blt);
        walls[10] = res.getDrawable(R.drawable.wall_t);
        walls[11] = res.getDrawable(R.drawable.wall_r);
        walls[12] = res.getDrawable(R.drawable.wall_b);
        walls[13] = res.getDrawable(R.drawable.wall_l);
        walls[14] = res.getDrawable(R.drawable.wall_trbl);

        treats[0] = res.getDrawable(R.drawable.cupcake);
        treats[1] = res.getDrawable(R.drawable.donut);
        treats[2] = res.getDrawable(R.drawable.eclair);
        treats[3] = res.getDrawable(R.drawable.gingerbread);
        treats[4] = res.getDrawable(R.drawable.honeycomb);
        treats[5] = res.getDrawable(R.drawable.ice_cream_sandwich);

        fruits[0] = res.getDrawable(R.drawable.fruit1);
        fruits[1] = res.getDrawable(R.drawable.fruit2);
        fruits[2] = res.getDrawable(R.drawable.fruit3);
        fruits[3] = res.getDrawable(R.drawable.fruit1);
        fruits[4] = res.getDrawable(R.drawable.fruit2);
        fruits[5] = res.getDrawable(R.drawable.fruit3);

        moveArrows[0][0] = res.getDrawable(R.drawable.move_up_0);
        moveArrows[0][1] = res.getDrawable(R.drawable.move_up_1);
        moveArrows[0][2] = res.getDrawable(R.drawable.move_up_2);
        moveArrows[1][0] = res.getDrawable(R.drawable.move_down_0);
        moveArrows[1][1] = res.getDrawable(R.drawable.move_down_1);
        moveArrows[1][2] = res.getDrawable(R.drawable.move_down_2);
        moveArrows[2][0] = res.getDrawable(R.drawable.move_left_0);
        moveArrows[2][1] = res.getDrawable(R.drawable.move_left_1);
        moveArrows[2][2] = res.getDrawable(R.drawable.move_left_2);
        moveArrows[3][0] = res.getDrawable(R.drawable.move_right_0);
        moveArrows[3][1] = res.getDrawable(R.drawable.move_right_1);
        moveArrows[3][2] = res.getDrawable(R.drawable.move_right_2);
    }


    /**
     * Read a resource.
     *
     * @param file file name
     * @return resource data, or null on error
     */
    public byte[] readRawResource(String file)
    {
        // Looks the name up as a raw resource of this app's package and copies it one byte at a
        // time, through a 1 KB buffer, into memory. A name that is not found and any read error
        // both end in the catch, which logs the failure and returns null. An empty resource gives
        // an empty array, not null.
        try
        {
            Resources resources = context.getResources();
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            // getIdentifier returns 0 when no raw resource has that name. The throw below turns
            // that case into the same null result as a read error.
            int id = resources.getIdentifier(file, "raw", context.getPackageName());
            if (id != 0)
            {
                final BufferedInputStream in = new BufferedInputStream(resources.openRawResource(id), 1024);
                try
                {
                    int b;
                    // read returns -1 at end of stream, which ends the loop without writing.
                    do
                    {
                        b = in.read();
                        if (b >= 0)
                            output.write(b);
                    } while(b >= 0);
                } finally
                {
                    // This finally block closes both streams even when a read throws. Closing a
                    // ByteArrayOutputStream does not discard its contents, so toByteArray still
                    // works afterwards.
                    in.close();
                    output.close();
                }
            } else
                throw new IOException("Can't find resource " + file);
            return output.toByteArray();
        } catch(IOException ex)
        {
            Logger2.error("ResourceHandler", "Error loading file: " + file);
            return null;
        }
    }
}
