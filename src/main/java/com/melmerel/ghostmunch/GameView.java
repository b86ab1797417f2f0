package com.melmerel.ghostmunch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melmerel.ghostmunch.dialog.ScoreDialog;
import com.melmerel.ghostmunch.engine.Entity;
import com.melmerel.ghostmunch.engine.Game;
import com.melmerel.ghostmunch.engine.GameListener;
import com.melmerel.ghostmunch.engine.GameLoop;
import com.melmerel.ghostmunch.engine.Ghost;
import com.melmerel.ghostmunch.engine.Maze;
import com.melmerel.ghostmunch.engine.Phase;
import com.melmerel.ghostmunch.engine.PowerPill;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * View to play the game and to render the animated sprites.
 * <p/>
 * A {@link GameLoop} is used to provide a separate gaming thread to handle timing, logic
 * and drawing. The game is drawn into an internal bitmap which is then copied to the
 * {@link SurfaceView} in the render method.
 */
public class GameView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback, View.OnKeyListener,
        View.OnTouchListener, GameLoop.GameLoopListener, GameListener, SwipeDetector.SwipeListener {

    /**
     * Static, so the toggle outlives a single GameView in the same process. It is only read in
     * onKey.
     */
    private static boolean cheatMode = false; // for private debugging
    private static final int borderColor = Color.rgb(192, 192, 0); // RGB for yellow

    private MainActivity activity; // reference to the parent activity

    /**
     * Volatile because surfaceCreated and surfaceDestroyed replace or clear it while the loop
     * thread reads it in onUpdate.
     */
    private volatile GameLoop gameThread; // for game logic and timing
    /**
     * The Handler is created during construction, so its messages run on that thread. This lets
     * onGameOver hand the score dialog off instead of showing it directly.
     */
    private GameOverHandler gameOverHandler = new GameOverHandler();
    private RedrawHandler redrawHandler = new RedrawHandler();

    /**
     * Minimum tilt, in the accelerometer's units, below which no direction is sent.
     * sendTiltDirection also applies it per axis.
     */
    private float tiltThreshold = 0.6f; // threshold for accelerometer tilt direction
    /**
     * Unit-vector tilt, or both 0 below the threshold. The arrow is drawn only when either is
     * non-zero.
     */
    private float tiltX, tiltY; // for direction arrow component values
    private long lastSensorTime; // for sensor tilt time threshold


    private Game game; // reference to active game model
    private MazeRenderer mapRenderer; // for drawing the background maze and dashes
    private ScoreLabel scoreLabel; // for printing score on an item when eaten (label)
    private ArrayList<CellHighlight> items = new ArrayList<CellHighlight>(); // for drawing the various items in the maze
    private ArrayList<AnimatedSprite> ghosts = new ArrayList<AnimatedSprite>(); // list of ghosts for drawing
    private SpriteRenderer pacman; // for animating player


    private PowerManager.WakeLock wakeLock; // lock to keep phone screen on when game is active

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // Android paint element
    /**
     * Only a default; onLevelLoaded recomputes it from the view width.
     */
    private int squareSize = 24; // actual square size of each maze cell
    private int mapHeight; // size of game area
    private float mapScale; // scale factor for fonts and screen layout
    private Canvas frameCanvas; // offscreen canvas reference to render to
    private Bitmap frameBitmap; // bitmap memory for offscreen separate thread game loop
    private int hudHeight; // size of HUD area
    /**
     * Equal to hudHeight, so the maze bitmap is copied just below the HUD.
     */
    private int bottomOffset;
    private int hudTop;

    private boolean paused = false; // is game paused
    private ResourceLoader imageLookup; // lookup table for graphics
    private SurfaceHolder holder; // holder of game view

    private SoundPool soundPool; // for sound effects
    private int diedSoundId, biteSoundId, powerSoundId; // for various sounds effects
    private int wakkaSoundId, eatGhostSoundId, levelCompleteSoundId;
    private int wakkaStreamId; // stream of the last wakka played, stopped before the next one

    private SwipeDetector touchController; // for swipe direction detection


    /**
     * Constructor, called when the layout is inflated.
     *
     * @param context Context parent activity
     * @param attrs   AttributeSet
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (MainActivity) context;
        Logger2.info("GameView", "Create GameView");

        DisplayMetrics metrics = getResources().getDisplayMetrics(); // get for swipe threshold
        touchController = new SwipeDetector(this, metrics.density); // set swipe motion detecting class

        holder = getHolder(); // get game view's surface holder
        holder.addCallback(this); // add callback object to manage its lifecycle
        setFocusable(true); // this view should be made focusable
        setFocusableInTouchMode(true); // make this view focusable in touch screen mode

        setOnTouchListener(this);
        setOnKeyListener(this);


        imageLookup = new ResourceLoader(context); // use to load graphics from lookup table

        // At most 5 streams play at once. The third argument is the sample-rate quality.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // load is asynchronous, so these IDs can only be played once loading finishes.
        diedSoundId = soundPool.load(context, R.raw.died, 1);
        biteSoundId = soundPool.load(context, R.raw.bite, 1);
        powerSoundId = soundPool.load(context, R.raw.power, 1);
        wakkaSoundId = soundPool.load(context, R.raw.wakka, 1);
        eatGhostSoundId = soundPool.load(context, R.raw.eat_ghost, 1);
        levelCompleteSoundId = soundPool.load(context, R.raw.level_complete, 1);

    }


    /**
     * Draw the main game into the offscreen bitmap and copy it to the screen
     * below the HUD.
     *
     * @param canvas The original screen canvas.
     */
    private void drawGame(Canvas canvas) {
        // The bitmap and canvas exist only after onLevelLoaded, so frames before the first level
        // load draw nothing.
        if (frameCanvas == null || frameBitmap == null)
            return;

        // Every layer below uses the same scroll so they stay aligned. Layers are drawn in order
        // map, items, ghosts, player, arrows, popups, labels, and later ones appear on top.
        int scrollX = -pacman.computeXOffset(game.getMaze(), getWidth());
        int scrollY = -pacman.computeYOffset(game.getMaze(), mapHeight);

        // Draw map
        mapRenderer.draw(frameCanvas, scrollX, scrollY);

        // Draw items
        for (int i = 0; i < items.size(); i++)
            items.get(i).draw(frameCanvas, scrollX, scrollY);

        // Draw ghosts
        for (int i = 0; i < ghosts.size(); i++) {
            AnimatedSprite sprite = ghosts.get(i);
            // Ghost frames advance only when the game isn't paused and the phase reports expired.
            // Otherwise the current frame is redrawn unchanged.
            if (paused || game.getPhase().isExpired() == false) {
                // don't update animation
            } else {
                sprite.advanceFrame();
            }
            sprite.draw(frameCanvas, scrollX, scrollY);
        }

        // Draw player
        pacman.setType(getPlayerSpriteType());
        // The player follows the same rule as the ghosts. While not playing and the phase is still
        // running, the frame follows phase progress instead, so the animation tracks phase timing
        // rather than frame count. While paused, neither branch runs.
        if (!paused && game.getPhase().isExpired()) {
            pacman.nextFrame();
        } else if (!paused && !game.isPlaying()) {
            // set animation frame based on phase progress
            float progress = game.getPhase().getProgress();
            pacman.setProgress(progress);
        }
        pacman.draw(frameCanvas, scrollX, scrollY);


        // Draw arrow according to tilt sensor
        if (activity.getSettings().isTiltEnabled()) {
            if ((tiltX != 0) || (tiltY != 0)) {
                pacman.drawDirectionArrow(frameCanvas, scrollX, scrollY, tiltX, tiltY);
            }
        }


        // Draw item scores flashing up (usually as ghosts are eaten)
        for (Entity item : game.getPopups()) {
            scoreLabel.drawLabel(frameCanvas, game.getMaze(), item, scrollX, scrollY);
        }

        // Draw movement arrows for keyboard commands and for swipe commands
        {
            // 45 scaled units, e.g. 67 px at mapScale 1.5.
            int arrowSize = (int) (mapScale * 45);
            if (activity.getSettings().isShowArrows()) {
                // Column 2 is used when the arrow is the desired direction and column 1 when it is
                // the current one; both require the player to be moving. Rows 0 to 3 are up, down,
                // left and right.
                Drawable drawable;
                // up
                if (game.getDesiredDirection() == 'u' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[0][2]; // desired direction
                else if (game.getPlayer().getDirection() == 'u' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[0][1]; // current direction
                else
                    drawable = ResourceLoader.moveArrows[0][0]; // not going up
                drawable.setBounds(getWidth() / 2 - arrowSize, (int) (mapScale * 20), getWidth() / 2 + arrowSize, (int) (mapScale * 30));
                drawable.draw(frameCanvas);
                // down
                if (game.getDesiredDirection() == 'd' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[1][2];
                else if (game.getPlayer().getDirection() == 'd' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[1][1];
                else
                    drawable = ResourceLoader.moveArrows[1][0];
                // Mirrors the up arrow at the bottom of the maze area, using mapHeight rather than
                // the view height.
                drawable.setBounds(getWidth() / 2 - arrowSize, mapHeight - (int) (mapScale * 30), getWidth() / 2 + arrowSize, mapHeight - (int) (mapScale * 20));
                drawable.draw(frameCanvas);
                // left
                if (game.getDesiredDirection() == 'l' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[2][2];
                else if (game.getPlayer().getDirection() == 'l' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[2][1];
                else
                    drawable = ResourceLoader.moveArrows[2][0];
                drawable.setBounds((int) (mapScale * 10), mapHeight / 2 - arrowSize, (int) (mapScale * 20), mapHeight / 2 + arrowSize);
                drawable.draw(frameCanvas);
                // right
                if (game.getDesiredDirection() == 'r' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[3][2];
                else if (game.getPlayer().getDirection() == 'r' && game.getPlayer().isMoving())
                    drawable = ResourceLoader.moveArrows[3][1];
                else
                    drawable = ResourceLoader.moveArrows[3][0];
                // Mirrors the left arrow at the right edge.
                drawable.setBounds(getWidth() - (int) (mapScale * 20), mapHeight / 2 - arrowSize, getWidth() - (int) (mapScale * 10), mapHeight / 2 + arrowSize);
                drawable.draw(frameCanvas);
            }
        }


        /* Draw Labels last so they appear in front of everything */
        paint.setColor(Color.BLACK);

        // END OF GAME
        if (game.isFinished()) {

            // Zero lives separates game over from completing the game.
            if (game.getLives() == 0)
                drawLabel(frameCanvas, getResources().getString(R.string.game_over), getWidth() / 2, getHeight() / 2, 1f);
            else
                drawLabel(frameCanvas, getResources().getString(R.string.completed), getWidth() / 2, getHeight() / 2, 1f);


            // GET READY:   (show on progress animation at start)
        } else if (game.getPhase().getState() == Phase.State.GET_READY && !game.getPhase().isExpired()) {

            // The label grows during the first sixth of the phase. Progress 0.1 gives scale 0.6,
            // and from progress 1/6 onward it stays at 1.
            float scale = Math.min(1, game.getPhase().getProgress() * 6);
            String text = getResources().getString(R.string.get_ready);
            drawLabel(frameCanvas, text, getWidth() / 2, getHeight() / 2, scale);

            // Paused
        } else if (paused) {
            drawLabel(frameCanvas, getResources().getString(R.string.paused), getWidth() / 2, getHeight() / 2, 1f);
        }


        // Copied at bottomOffset so the maze sits beneath the HUD strip.
        canvas.drawBitmap(frameBitmap, 0, bottomOffset, null);
    }


    /**
     * Draw a box containing the label text at the specified position.
     *
     * @param canvas
     * @param text
     * @param x
     * @param y
     * @param zoom
     */
    private void drawLabel(Canvas canvas, String text, int x, int y, float zoom) {
        int textSize = (int) (24 * mapScale * zoom);
        paint.setTextSize(textSize);

        // At zoom 0.5 and mapScale 1.5 the label moves up about 22 px; at full zoom it doesn't
        // move.
        if (zoom < 1f) // shift up slightly during zoom transition
            y -= 30 * mapScale * (1f - zoom);

        // The cast applies to the measured width before scaling, so a width of 100.7 becomes 100 *
        // 3 / 2 = 150. The extra half is padding split between both sides.
        int textWidth = (int) paint.measureText(text) * 3 / 2;
        float strokeWidth = textSize / 12f;

        int halfWidth = textWidth / 2;
        // The box spans from one text size above the baseline to a quarter of it below.
        float bLeft = x - halfWidth, bTop = y - textSize, bRight = x + halfWidth, bBottom = textSize / 4 + y; // box edges


        // Draw inner
        paint.setColor(Color.argb(128, 255, 255, 255));
        paint.setStyle(Style.FILL);
        canvas.drawRect(bLeft, bTop, bRight, bBottom, paint);

        // Draw boarder rect
        paint.setColor(borderColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRect(bLeft, bTop, bRight, bBottom, paint);

        // Draw text overlay
        paint.setColor(borderColor);
        paint.setStyle(Style.FILL);
        // The shadow is set only for the text and cleared afterwards, because the shared paint is
        // reused by the HUD. Text alignment is left at CENTER, so drawHud sets LEFT itself.
        paint.setShadowLayer(strokeWidth, 0, 0, Color.BLACK);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(text, x, y, paint);
        paint.setShadowLayer(0, 0, 0, Color.BLACK);
    }


    /**
     * Draws borderWidth nested outlines, each one pixel further in, giving a border that many
     * pixels thick. It uses the current paint, so callers set STROKE first.
     */
    private void drawInsetRect(Canvas canvas, int x, int y, int x2, int y2, int borderWidth) {
        for (int inset = 0; inset < borderWidth; inset++) {
            canvas.drawRect(x + inset, y + inset, x2 - inset, y2 - inset, paint);
        }
    }


    /**
     * Draws the game heads up display at the top of the screen.
     * It shows the score, level and current lives.
     *
     * @param canvas The original screen canvas.
     */
    private void drawHud(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Style.FILL);
        canvas.drawRect(0, hudTop, getWidth(), hudTop + hudHeight, paint);

        // draw a border around the HUD area for visual enhancements
        paint.setColor(Color.YELLOW);
        paint.setStyle(Style.STROKE);
        drawInsetRect(canvas, 0, hudTop, getWidth(), hudTop + hudHeight, 2);

        // Draw lives left
        for (int i = 0; i < game.getLives(); i++) {
            // Icons run right to left one square apart after a one-square margin. For example, 3
            // lives at squareSize 36 start at width - 72, - 108 and - 144.
            int xx = getWidth() - (i + 2) * squareSize;
            // Vertically centred in the HUD.
            int yy = hudTop + hudHeight / 2 - squareSize / 2;
            pacman.drawIcon(canvas, xx, yy, squareSize);
        }


        paint.setStyle(Style.FILL);
        paint.setTextSize(14f * mapScale);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Align.LEFT);
        // The level and score text share a baseline 10 scaled units above the HUD bottom.
        canvas.drawText("Level: " + game.getLevel(), getWidth() / 2 - 20 * mapScale, hudTop + hudHeight - mapScale * 10, paint);

        // Draw score
        paint.setColor(Color.YELLOW);
        paint.setTextSize(24f * mapScale);
        canvas.drawText(String.valueOf(game.getScore()), 20 * mapScale, hudTop + hudHeight - mapScale * 10, paint);
    }


    /**
     * Displays a hint during the very start of a new game to help new users use the keyboard
     * or touch screen etc.
     */
    private void showHint() {
        // This fires once, on exactly tick 80 of a game that has no score yet. With tilt enabled,
        // neither hint is shown.
        if (game == null || game.getScore() != 0 || game.getTicks() != 80)
            return;

        if (activity.getSettings().isSwipeEnabled() && !activity.getSettings().isTiltEnabled()) {
            activity.showToast(getResources().getString(R.string.hint_swipe));
        } else if (activity.getSettings().isKeysEnabled() && !activity.getSettings().isTiltEnabled()) {
            activity.showToast(getResources().getString(R.string.hint_keys));
        }

    }

    /**
     * Called by the GameLoop to request a render for a video frame.
     */
    @Override
    public void onRender() {
        // Frames are skipped while the window lacks focus, e.g. under a dialog.
        if (hasWindowFocus()) {
            drawFrame();
        }
    }


    /**
     * Locks the surface canvas, renders the game onto it and posts it.
     */
    private void drawFrame() {
        // lockCanvas returns null while the surface isn't available. Only a successfully locked
        // canvas is unlocked and posted.
        Canvas canvas = holder.lockCanvas(null);
        if (canvas != null) {
            render(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }


    /**
     * Logs the update and render rates reported by the game loop.
     */
    @Override
    public void onRates(float frameRate, float updateRate) {
        Logger2.debug("GameView", "GameLoop fps=" + frameRate + " sps=" + updateRate);
    }

    /**
     * Determine the player sprite type: the configured one, or else one derived
     * from the current ghost modes.
     */
    private int getPlayerSpriteType() {

        // -1 means no forced mode; any other value overrides the ghost-based choice.
        if (activity.getSettings().getForcedMode() != -1) {
            return activity.getSettings().getForcedMode();
        }

        int chaseGhosts = Ghost.countInMode(game.getGhosts(), 0);
        int frightenedGhosts = Ghost.countInMode(game.getGhosts(), 1);

        // Type 0 applies when any ghost is in mode 1 or no ghost is in either mode. Type 1 applies
        // only when some ghost is in mode 0 and none is in mode 1.
        if (frightenedGhosts > 0 || chaseGhosts == 0 && frightenedGhosts == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * Perform one game update step, creating and starting the game on the first call.
     */
    @Override
    public void onUpdate() {

        // The game is created lazily on the first update. Until then render and onTouch must cope
        // with game being null.
        if (game == null) {
            game = new Game(this, activity.getSelectedRank());
            game.startGame();
        }

        /* This is the entry point to the game logic component */
        if (hasWindowFocus() && !paused) {

            // Nothing updates while paused or unfocused, so the game clock stands still.
            game.update();
            showHint();

            // The loop halts itself once the game is finished. The null check covers
            // surfaceDestroyed clearing the field from another thread.
            if (game.isFinished() && gameThread != null)
                gameThread.halt();
        }
    }

    /**
     * Renders the game and the HUD onto the given canvas.
     *
     * @param canvas The main canvas for drawing.
     */
    public void render(Canvas canvas) {
        if (game == null)
            return;
        // Nothing is drawn while a level is loading, unless the game is already finished.
        if (game.isLoading() == false || game.isFinished()) {
            drawGame(canvas);
            drawHud(canvas);
        }
    }


    /**
     * Called when an item has been collected, e.g. pellets and power pills as
     * Pacman moves around. The item is removed from the maze, also sounds handled here.
     *
     * @param item The item being collected
     */
    @Override
    public void onPelletEaten(PowerPill item) {
        Logger2.debug("GameView", "itemCollected " + item.getKind());

        // The cell is cleared in the renderer so the item no longer appears in the maze.
        mapRenderer.fillCell(item.getX(), item.getY());

        if (activity.getSettings().isSoundEnabled()) {
            // Kind 1 plays power, 0 plays wakka and 2 plays bite; any other kind is silent.
            if (item.getKind() == 1)
                soundPool.play(powerSoundId, 0.5f, 0.5f, 0, 0, 1);
            else if (item.getKind() == 0) {
                soundPool.stop(wakkaStreamId);
                wakkaStreamId = soundPool.play(wakkaSoundId, 0.5f, 0.5f, 0, 0, 1);
            } else if (item.getKind() == 2)
                soundPool.play(biteSoundId, 0.5f, 0.5f, 0, 0, 1);
        }

    }

    /**
     * Called when a level has been completed; plays a sound and shows a message.
     */
    @Override
    public void onLevelComplete(final int world, final int level) {
        if (activity.getSettings().isSoundEnabled())
            soundPool.play(levelCompleteSoundId, 0.5f, 0.5f, 0, 0, 1);

        final String message;
        // The bonus-life line is added only for level 3, the level that Game gives an extra life for.
        if (level == 3)
            message = MessageFormat.format(getResources().getString(R.string.completed_level_mf), level)
                    + "\n" + getResources().getString(R.string.bonus_life);
        else
            message = MessageFormat.format(getResources().getString(R.string.completed_level_mf), level);

        activity.showToast(message);
    }

    /**
     * Called when player dies (as ghost touched player).
     *
     * @param killedBy The ghost that killed the player
     */
    @Override
    public void onPlayerDied(Ghost killedBy) {
        if (activity.getSettings().isSoundEnabled())
            soundPool.play(diedSoundId, 0.5f, 0.5f, 0, 0, 1);
        if (activity.getSettings().isVibrateEnabled())
            activity.vibrate();
    }

    /**
     * Just called when a ghost has been eaten; plays a sound.
     *
     * @param eaten The ghost that was eaten.
     */
    @Override
    public void onGhostEaten(Ghost eaten) {
        if (activity.getSettings().isSoundEnabled())
            soundPool.play(eatGhostSoundId, 0.5f, 0.5f, 0, 0, 1);
    }

    /**
     * Returns the map data for the given world.
     */
    @Override
    public String loadMapText(int world, int level) {
        // Only the world selects the resource; level is not used, so world 2 loads "pac_2" for
        // every level. The bytes are decoded with the platform default charset.
        String name = "pac_" + world;
        return new String(imageLookup.readRawResource(name));
    }

    /**
     * Just called when game ended, no more lives. Passes the result to the UI thread
     * to show the score dialog.
     */
    @Override
    public void onGameOver() {
        Logger2.debug("GameView", "Game Over - level " + game.getLevel() + " score " + game.getScore());

        // Scores of 100 or less send no message, so no dialog appears and the game state isn't
        // marked over from here.
        if (game.getScore() > 100) {

            // Level 4 gives "L4"; any level above 6 gives "C". The "rank" key carries the world
            // number.
            String info = "L" + game.getLevel();
            if (game.getLevel() > 6)
                info = "C";

            Message m = Message.obtain();
            m.getData().putInt("score", game.getScore());
            m.getData().putInt("level", game.getLevel());
            m.getData().putString("info", info);
            m.getData().putInt("rank", game.getWorld());

            gameOverHandler.sendMessage(m);
        }


    }


    /**
     * Give the game pieces a chance to initialize now the map size is known.
     *
     * @param world World Number
     * @param level Level Number
     */
    @Override
    public void onLevelLoaded(final int world, final int level) {
        Maze maze = game.getMaze();
        // Integer division by 80 happens before the float division, so the scale moves in steps of
        // 0.25. A 480 px width gives 480/80 = 6, then 6/4f = 1.5, and a 500 px width also gives
        // 1.5.
        mapScale = getWidth() / 80 / 4f;

        // Fit-to-width divides the view width by the maze columns, e.g. 480 / 28 gives 17 px.
        // Otherwise the size comes from the scale, and is a little smaller on xlarge screens.
        if (activity.getSettings().isFitToWidth()) {
            squareSize = getWidth() / maze.getWidth();
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE)
            squareSize = (int) (mapScale * 24);
        else
            squareSize = (int) (mapScale * 21);

        Logger2.debug("GameView", "mapscale=" + mapScale + " square_size=" + squareSize);

        // With mapScale 1.5 the HUD is 60 px tall and the maze area is the rest of the view
        // height.
        hudHeight = (int) (mapScale * 40);
        hudTop = 1;
        bottomOffset = hudHeight;
        mapHeight = getHeight() - hudHeight;
        // RGB_565 has no alpha and uses half the memory of ARGB_8888. The bitmap is rebuilt on
        // every level load.
        frameBitmap = Bitmap.createBitmap(getWidth(), mapHeight, Bitmap.Config.RGB_565);
        frameCanvas = new Canvas(frameBitmap);
        mapRenderer = new MazeRenderer(maze, ResourceLoader.walls, ResourceLoader.door, squareSize);
        scoreLabel = new ScoreLabel(squareSize);

        // Load the items
        items.clear();
        // Power pills take successive treat images in pellet order, starting at (level - 1) * 2
        // and wrapping. For example, level 3's second pill uses index 5 modulo the array length.
        int treatIndex = -1;
        for (PowerPill item : game.getPellets()) {
            CellHighlight h = null;
            if (item.getKind() == 0)
                h = new CellHighlight(item, null, squareSize);
            else if (item.getKind() == 1) {
                h = new CellHighlight(item, ResourceLoader.treats[((level - 1) * 2 + (++treatIndex)) % ResourceLoader.treats.length], squareSize);
            } else if (item.getKind() == 2) {
                // Each level gets one fruit image, cycling through the array by level.
                h = new CellHighlight(item, ResourceLoader.fruits[(level - 1) % ResourceLoader.fruits.length], squareSize);
            }
            // items keeps the same order as game.getPellets().
            items.add(h);
        }

        // Load the ghosts
        ghosts.clear();
        // Symbols '1' to '4' pick body sprites 1 to 4, and ghostSprites[0] is shared as the second
        // set. Ghosts with any other symbol get no sprite and aren't drawn.
        for (Ghost e : game.getGhosts()) {
            AnimatedSprite newSprite = null;
            if (e.getSymbol() == '1')
                newSprite = new AnimatedSprite(e, ResourceLoader.ghostSprites[1], ResourceLoader.ghostSprites[0], ResourceLoader.ghostEyes, squareSize);
            if (e.getSymbol() == '2')
                newSprite = new AnimatedSprite(e, ResourceLoader.ghostSprites[2], ResourceLoader.ghostSprites[0], ResourceLoader.ghostEyes, squareSize);
            if (e.getSymbol() == '3')
                newSprite = new AnimatedSprite(e, ResourceLoader.ghostSprites[3], ResourceLoader.ghostSprites[0], ResourceLoader.ghostEyes, squareSize);
            if (e.getSymbol() == '4')
                newSprite = new AnimatedSprite(e, ResourceLoader.ghostSprites[4], ResourceLoader.ghostSprites[0], ResourceLoader.ghostEyes, squareSize);

            if (newSprite != null)
                ghosts.add(newSprite);
        }


        // Rebuilt for each level so it uses the new square size.
        pacman = new SpriteRenderer(maze.getPlayer(), ResourceLoader.playerSprites, squareSize);
    }

    /**
     * Called when the surface is being created.
     * Acquires the wake lock, registers the tilt sensor and starts the GameLoop
     * to update and render the game.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.info("GameView", "GameView surfaceCreated " + getWidth() + "x" + getHeight());

        // Acquired on every surface creation and released in surfaceDestroyed, which keeps the
        // calls paired.
        wakeLock = activity.getPowerManager().newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, App.appName);
        wakeLock.acquire();


        SensorManager sensors = activity.getSensorManager();
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener is registered only if tilt is enabled at surface creation. Enabling tilt
        // later delivers no events until the surface is recreated.
        if (activity.getSettings().isTiltEnabled())
            sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);


        gameThread = new GameLoop(this, 40);
        gameThread.setFrameLimit(128);
        gameThread.start();
    }

    /**
     * Invoked before the surface is destroyed; releases the wake lock and sensor
     * and stops the game loop.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.info("GameView", "GameView surfaceDestroyed");

        if (wakeLock != null)
            wakeLock.release();

        // Unregistered unconditionally, so a listener registered in surfaceCreated is always
        // removed.
        activity.getSensorManager().unregisterListener(this);

        // tell the thread to shut down
        if (gameThread != null) {
            // wait for the thread, so it no longer draws once the surface is gone
            gameThread.haltAndWait();
        }

        gameThread = null; // clear reference to old thread
    }

    /**
     * The view leaves the window only when its screen is removed or the activity ends, so the sound
     * pool is released here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }

    /**
     * Not used.
     */
    public void surfaceChanged(SurfaceHolder holder,
                               int format, int width, int height) {
    }


    /**
     * Implementation of {@link View.OnTouchListener}: handles pausing and resuming
     * and passes swipe gestures to the {@link SwipeDetector}.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (game == null)
            return false;

        // Once the game is finished, a release anywhere on the view closes it.
        if (game.isFinished()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.resetToIntro();
            }

        } else if (paused == true && event.getAction() == MotionEvent.ACTION_UP) {
            paused = false; // resume game
        } else if ((paused == false) && (event.getAction() == MotionEvent.ACTION_UP) && event.getY() < hudHeight) {
            if (game.getPhase() != null && game.getPhase().isExpired())
                paused = true; // pause game
        } else if (activity.getSettings().isSwipeEnabled()) { // this is a swipe gesture
            return touchController.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Implementation of {@link SwipeDetector.SwipeListener} to send game commands according
     * to swipe direction of the users finger. If the swipe was sufficient within
     * the {@link SwipeDetector} a callback is done which changes the players
     * desiredDirection so the player will try to change direction as soon as
     * this is possible.
     */
    @Override
    public void onSwipeUp(int x, int y) {
        game.setDesiredDirection('u');
        touchController.setDownPosition(x, y);
    }

    @Override
    public void onSwipeDown(int x, int y) {
        game.setDesiredDirection('d');
        touchController.setDownPosition(x, y);
    }

    @Override
    public void onSwipeLeft(int x, int y) {
        game.setDesiredDirection('l');
        touchController.setDownPosition(x, y);
    }

    @Override
    public void onSwipeRight(int x, int y) {
        game.setDesiredDirection('r');
        touchController.setDownPosition(x, y);
    }

    /**
     * Implementation of {@link View.OnKeyListener} to send game commands according
     * to the mapped key-code. Accepts both UP/DOWN (letter u or d) and Left/Right
     * (letter l or r) depending on the configuration.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (game == null)
            return false;

        if (game.isFinished()) {
            // When the game is finished, the key code is checked regardless of action. Other keys
            // fall through and return false.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                activity.resetToIntro();
                return true;
            }

        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Pause toggles on key down only, so one press toggles it once.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                paused = !paused; // toggle paused state
                return true;
            }

            // Cursor movement keys map directly to game.setDesiredDirection commands
            if (activity.getSettings().isKeysEnabled()) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    game.setDesiredDirection('u');
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    game.setDesiredDirection('d');
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    game.setDesiredDirection('l');
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    game.setDesiredDirection('r');
                    return true;
                }
            }

            // UNICODE playing keys
            if (event.getUnicodeChar() == '!') {
                cheatMode = !cheatMode; // toggle cheat mode
                return true;

            } else if (cheatMode && event.getUnicodeChar() == '*') {
                System.out.println("cheat:items");
                game.hidePellets();
                // This returns false even after handling, so the event still propagates.
                return false;
            }
        }

        return false; // allow event to propagate to activity to display menu
    }

    /**
     * Periodic sensor changes, only used here to pick up screen tilt changes
     * to alter the players desired direction. (But does nothing if tilt is not enabled)
     */
    public void onSensorChanged(SensorEvent event) {
        if (!activity.getSettings().isTiltEnabled())
            return; // ignore sensor changes when preference is not set

        long now = System.currentTimeMillis();
        // Events closer than 50 ms to the last accepted one are dropped. Dropped events leave the
        // previous arrow in place.
        if (now - lastSensorTime < 50)
            return; // 20Hz max
        lastSensorTime = now;

        // The signs make positive x map to 'r' and negative y map to 'u' in sendTiltDirection.
        float x = -event.values[0];
        float y = event.values[1];

        // For example, x = 3, y = 4 gives a total of 5 and an arrow of (0.6, 0.8).
        float total = (float) Math.sqrt(x * x + y * y);

        // The threshold is tested on the combined magnitude here but per axis in
        // sendTiltDirection. So x = 0.5, y = 0.5 (total 0.71) draws an arrow but sends no
        // direction.
        if (total < tiltThreshold) {

            tiltX = tiltY = 0f; // no direction at the moment (low tilt angle)

        } else if (activity.getSettings().isTiltRotated()) { // axes swapped
            // The rotated setting swaps the axes as (-y, x), and the arrow uses the same rotated
            // vector.
            sendTiltDirection(-y, x);

            tiltX = -y / total;
            tiltY = x / total;

        } else {

            sendTiltDirection(x, y);

            tiltX = x / total;
            tiltY = y / total;
        }
    }


    /**
     * Sets the desired direction (and a second direction for diagonal tilts)
     * from the tilt components, using the dominant axis first.
     */
    private void sendTiltDirection(float x, float y) {
        // Tilt events can arrive before the game has been created.
        if (game == null)
            return;

        // The dominant axis picks the primary direction. The other axis adds a second direction
        // only when it also passes the threshold, e.g. x = -1, y = -3 gives ('u', 'l'). Equal
        // magnitudes take the horizontal branch.
        if (Math.abs(y) > Math.abs(x)) {

            if (y < -tiltThreshold && x < -tiltThreshold)
                game.setDirections('u', 'l');
            else if (y < -tiltThreshold && x > tiltThreshold)
                game.setDirections('u', 'r');
            else if (y < -tiltThreshold)
                game.setDesiredDirection('u');
            else if (y > tiltThreshold && x < -tiltThreshold)
                game.setDirections('d', 'l');
            else if (y > tiltThreshold && x > tiltThreshold)
                game.setDirections('d', 'r');
            else if (y > tiltThreshold)
                game.setDesiredDirection('d');

        } else {

            if (x < -tiltThreshold && y < -tiltThreshold)
                game.setDirections('l', 'u');
            else if (x < -tiltThreshold && y > tiltThreshold)
                game.setDirections('l', 'd');
            else if (x < -tiltThreshold)
                game.setDesiredDirection('l');
            else if (x > tiltThreshold && y < -tiltThreshold)
                game.setDirections('r', 'u');
            else if (x > tiltThreshold && y > tiltThreshold)
                game.setDirections('r', 'd');
            else if (x > tiltThreshold)
                game.setDesiredDirection('r');
        }
    }

    public void onAccuracyChanged(final Sensor sensor, int accuracy) {
    }

    /**
     * Handler that draws a frame on the thread it runs on.
     */
    private class RedrawHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            drawFrame();
        }
    }


    /**
     * Handler that shows the score dialog for a finished game.
     */
    private class GameOverHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The game is marked over before the dialog is shown.
            activity.getGameState().setGameOver(true);

            // The keys must match those set in onGameOver; a missing int key reads as 0.
            int score = msg.getData().getInt("score");
            int level = msg.getData().getInt("level");
            int rank = msg.getData().getInt("rank");
            String info = msg.getData().getString("info");

            ScoreDialog.show(activity, score, level, info, rank);
        }
    }

}
