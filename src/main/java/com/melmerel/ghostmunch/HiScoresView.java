/*
 * Draws the high-score tables on a SurfaceView, one table at a time. It is animated through the
 * GameLoopListener callbacks onUpdate and onRender of a GameLoop that runs from surfaceCreated to
 * surfaceDestroyed. Swipes and D-pad keys only set the direction field. onUpdate then steps slideX
 * or slideY one fifth of the box per update, and when a slide passes its end it switches table,
 * page or reveal state. When idle, onUpdate counts revealProgress up so drawBoard shows rows one
 * by one, and after a while it starts a page-down by itself. Until surfaceChanged sets the box and
 * the row count, drawBoard only clears the screen to black.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melmerel.images.ImageCache;
import com.melmerel.scores.ScoreEntry;
import com.melmerel.scores.ScoreTable;
import com.melmerel.ghostmunch.engine.GameLoop;

import java.text.SimpleDateFormat;

public class HiScoresView extends SurfaceView implements SurfaceHolder.Callback, 
	View.OnKeyListener, View.OnTouchListener, GameLoop.GameLoopListener, SwipeDetector.SwipeListener {
	
	/**
	 * Shared by drawBoard and drawEntry; text size and scale are set before each use, since every
	 * call leaves them changed.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Formats entry dates as a short month name and a two-digit day.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
	
	private MainActivity activity;
	/**
	 * Updates counted since the table or page last changed. Row i is drawn once this exceeds
	 * i*8+8, and status messages once it exceeds 10.
	 */
	private int revealProgress = 0;
	/**
	 * slideX and slideY range over -5..5 and count fifths of the box width and height by which the
	 * board is offset. Starting at 5 with direction 'R' makes the first table slide in from the
	 * right.
	 */
	private int slideX = 5;
	private int slideY = 0;
	/**
	 * 'R', 'L', 'U' or 'D' while a slide runs, 0 when idle.
	 */
	private char direction = 'R';
	private SwipeDetector swipeDetector;
	
	/**
	 * Index of the shown table in scoreStore; previousRank and nextRank wrap it around.
	 */
	private int selectedIndex = 0;
	/**
	 * 1-based position of the first row on the page; nextPage steps it by rowCount.
	 */
	private int page = 1;
	/**
	 * Rows per page, 8 to 15, set in surfaceChanged; zero until then.
	 */
	private int rowCount;
	private RectF bounds;
	
	private HiScoreManager scoreStore;
	private Drawable cupIcon;

	private SurfaceHolder holder;
	private volatile GameLoop loopThread;
	
	public HiScoresView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view has to be inflated in a MainActivity; any other context fails this cast.
		activity = (MainActivity) context;
		scoreStore = activity.getHiScoreManager();
		cupIcon = getResources().getDrawable(R.drawable.button_cup_web);
		
		float density = getResources().getDisplayMetrics().density;
		swipeDetector = new SwipeDetector(this, density);
		
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setOnKeyListener(this);
		
		// Requests scores for table 0, the table selected at start.
		reloadScores();
		
		Logger2.info("HiScoresView", "Created HiScoresView");
	}
	
	/**
	 * Builds "name  rank  (MMM dd) score", with two spaces after the name and after the rank.
	 */
	private String formatEntry(ScoreEntry entry) {
		StringBuilder sb = new StringBuilder();
		sb.append(entry.getPlayerName());
		sb.append("  ");
		sb.append(entry.getRankName()).append("  (");
		sb.append(dateFormat.format(entry.getDate()));
		sb.append(") ");
		sb.append(entry.getScore());
		return sb.toString();
	}
	
	private void drawBoard(Canvas canvas) {
		
		Resources res = getResources();
		canvas.drawColor(Color.BLACK);
		
		// bounds is null until surfaceChanged runs, so until then only the black background is
		// drawn.
		if(bounds == null) { return; }
		
		ScoreTable board = scoreStore.getTable(selectedIndex);
		
		// Example: a 500 px wide box with slideX 5 gives an offset of 500, pushing the box fully
		// off to the right; slideX 0 leaves it in place.
		int slideOffsetX = slideX != 0 ? slideX * (int) bounds.width() / 5 : 0;
		int slideOffsetY = slideY != 0 ? slideY * (int) bounds.height() / 5 : 0;
		
		// Only the horizontal slide moves the box itself. slideOffsetY shifts just the text rows,
		// and the clip below keeps them inside the box.
		RectF displayBounds = bounds;
		if(slideOffsetX != 0) {
			displayBounds = new RectF(bounds);
			displayBounds.offset(slideOffsetX, 0f);
		}
		
		float screenDensity = getResources().getDisplayMetrics().density;
		
		//Draw a gray outline and fill the rounded rectangle with dark gray
		paint.setStrokeWidth(displayBounds.width() / 32);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(displayBounds, 5f * screenDensity, 5f * screenDensity, paint);
		
		paint.setStrokeWidth(0);
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(displayBounds, 5f * screenDensity, 5f * screenDensity, paint);

		//Create a clipping region around the rounded rectangle
		canvas.clipRect(displayBounds);

		// Leaves room for the title, rowCount rows and margins: a 480 px tall view with 12 rows
		// gives 32 px rows.
		int rowHeight = getHeight() / (rowCount + 3);
		int x = (int) displayBounds.left + (int) displayBounds.width() / 32;
		int y = (int) displayBounds.top + rowHeight + slideOffsetY;
		
		int iconWidth = rowHeight * 7 / 8;
		cupIcon.setBounds(x, y-iconWidth, x+iconWidth, y);
		cupIcon.draw(canvas);
		
		paint.setColor(Color.WHITE);

		paint.setTextScaleX(1f);
		paint.setTextSize(rowHeight * 8 / 10);
		
		float textWidth = paint.measureText(board.getTitle());
		// Titles wider than three quarters of the box are squeezed horizontally to fit.
		if(textWidth > (displayBounds.width() * 3 / 4)) {
			paint.setTextScaleX(displayBounds.width() * 3 / 4 / textWidth);
		}
		
		canvas.drawText( board.getTitle(), x+iconWidth*3/2, y, paint );
		
		y += rowHeight;
		
		paint.setTextSize(rowHeight * 7 / 10);
		paint.setTextScaleX(1f);

		// Nothing under the title is drawn during the first 10 updates after a change.
		if(revealProgress > 10) {
			int errMsgId;
			if(board.getStatus() == 2) { // loaded
				paint.setColor(Color.YELLOW);
				if(board.countEntries(1) > 0) {
					
					// Fetches rowCount positions starting at page; with 10 rows and page 11 that
					// is positions 11 to 20.
					ScoreEntry[] entries = board.getEntries(page, page + rowCount - 1);
					
					for (int i = 0; i < entries.length; i++) {
						// y advances even for null or not yet revealed entries, so every row keeps
						// a fixed slot.
						if(entries[i] != null && revealProgress > i * 8 + 8) {
							drawEntry(canvas, entries[i], x, y, displayBounds.width());
						}
						y += rowHeight;
					}
					// Returns so the status message below is not drawn over the list.
					return;
				} else {
					errMsgId = R.string.no_hiscores_found;
				}
			} else if(board.getStatus() == 1) { // loading
				errMsgId = R.string.loading_hiscores;
			} else if(board.getStatus() == 3) { // failed
				errMsgId = R.string.unable_load_hiscores;
			} else {
				return;
			}

			canvas.drawText(res.getString(errMsgId), x, y, paint);
		}
	}
	
	/**
	 * Draws the position number, avatar and formatted text on one baseline. The text starts after
	 * a column as wide as "00. ", then the avatar, then a gap of a quarter of the avatar width.
	 */
	private void drawEntry(Canvas canvas, ScoreEntry entry, int x, int y, float boundsWidth) {
		
		// Clears the squeeze left by the title or a previous row, so the position number is drawn
		// unscaled.
		paint.setTextScaleX(1f);
		
		final String positionText = entry.getPosition() + ".";
		
		canvas.drawText(positionText, x, y, paint);
		
		int columnWidth = (int) paint.measureText("00. ");
		// The avatar is two thirds of the text size tall and twice that wide.
		int avatarSize = (int) (paint.getTextSize() * 2 / 3);
		int avatarWidth = avatarSize * 2;
		
		String entryText = formatEntry(entry);
		
		float textWidth = paint.measureText(entryText);
		float availWidth = boundsWidth * 3f / 4f;
		// Squeezes the text to three quarters of the box width; the position number, drawn before,
		// keeps full width.
		if(textWidth > availWidth) {
			paint.setTextScaleX(availWidth / textWidth);
		}
		x += columnWidth;
		canvas.drawText(entryText, x + avatarWidth * 5 / 4, y, paint);
		
		Drawable avatar = new BitmapDrawable(getResources(), ImageCache.getInstance().getBitmap(entry.getAvatarId()));
		avatar.setBounds(x, y-avatarSize, x + avatarWidth, y);
		avatar.draw(canvas);
	}

	/**
	 * Steps to the previous table, wrapping from 0 to the last one, requests its scores and
	 * restarts the page and the reveal.
	 */
	private void previousRank() {
		
		selectedIndex--;
		if(selectedIndex < 0) {
			selectedIndex = scoreStore.getTables().length - 1;
		}

		reloadScores();
		
		page = 1;
		revealProgress = 0;
	}

	/**
	 * Mirror of previousRank, wrapping from the last table back to 0.
	 */
	private void nextRank() {

		selectedIndex++;
		if(selectedIndex >= scoreStore.getTables().length) {
			selectedIndex = 0;
		}

		reloadScores();
		
		page = 1;
		revealProgress = 0;
	}

	private void revealAll() {
		page = 1;
		// Past 8 * rowCount every row of the page shows.
		revealProgress = rowCount * 8 + 1;
	}

	/**
	 * Example with 10 rows and 25 entries: page goes 1, 11, 21. At 21, 31 exceeds 25, so direction
	 * turns to 'R' and onUpdate slides on to the next table instead.
	 */
	private void nextPage() {

		ScoreTable table = scoreStore.getTable(selectedIndex);
		if(page + rowCount <= table.getSize()) {
			page += rowCount;
			revealProgress = 0;
		} else {
			direction = 'R';
		}
	}

	private void reloadScores() {
		scoreStore.loadScores(selectedIndex);
	}
	
	/**
	 * Runs one animation step per loop update, synchronized with the swipe and key handlers that
	 * change direction. On passing its end, 'R' wraps slideX from -6 to 5 and calls nextRank, and
	 * 'L' wraps to -5 and calls previousRank. 'U' calls revealAll and 'D' calls nextPage. The
	 * slide then runs back to 0, where direction becomes idle.
	 */
	@Override
	public synchronized void onUpdate() {
		
		if(direction == 'R') {
			if(--slideX < - 5) {
				slideX = 5;
				nextRank();
				slideY = 0;
			}
			if(slideX == 0) { direction = 0; }
		} else if(direction == 'L') {
			if(++slideX > 5) {
				slideX = -5;
				previousRank();
				slideY = 0;
			}
			if(slideX == 0) { direction = 0; }
		} else if(direction == 'U') {
			if(++slideY > 5) {
				slideY = -5;
				revealAll();
				slideX = 0;
			}
			if(slideY == 0) { direction = 0; }
		} else if(direction == 'D') {
			if(--slideY < -5) {
				slideY = 5;
				nextPage();
				slideX = 0;
			}
			if(slideY == 0) { direction = 0; }
		} else {
			ScoreTable table = scoreStore.getTable(selectedIndex);
			
			// While idle, the reveal counts only with window focus and only while the table is not
			// loading (status 1).
			if(hasWindowFocus() && table.getStatus() != 1) {
				revealProgress++;
				// After rowCount*12 idle updates, for example 97 with 8 rows, the page turns down
				// on its own.
				if(revealProgress > rowCount * 12) {
					direction = 'D';
				}
			}
		}
	}

	@Override
	public void onRates(float frameRate, float updateRate) {
	}

	@Override
	public void onRender() {
		if(this.hasWindowFocus()) {
			redraw();
		}
	}
	
	public void redraw() {
		// lockCanvas returns null when the surface is not available, and the frame is then
		// skipped.
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			drawBoard(canvas);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public synchronized void onSwipeDown(int x, int y) {
		swipeDetector.reset();
		direction = 'U';
	}

	@Override
	public synchronized void onSwipeLeft(int x, int y) {
		swipeDetector.reset();
		direction = 'R';
	}

	@Override
	public synchronized void onSwipeRight(int x, int y) {
		swipeDetector.reset();
		direction = 'L';
	}

	@Override
	public synchronized void onSwipeUp(int x, int y) {
		swipeDetector.reset();
		direction = 'D';
	}
	
	@Override
	public synchronized boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_UP) {
			char newDirection = 0;
			switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: newDirection = 'U'; break;
			case KeyEvent.KEYCODE_DPAD_DOWN: newDirection = 'D'; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: newDirection = 'R'; break;
			case KeyEvent.KEYCODE_DPAD_LEFT: newDirection = 'L'; break;
			}
			if(newDirection != 0) {
				direction = newDirection;
				return true;
			}
		}
		
		return false;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(swipeDetector.onTouchEvent(event)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		int margin = getWidth() / 32;
		bounds = new RectF(margin, margin, getWidth() - margin, getHeight() - margin);
		float density = getResources().getDisplayMetrics().density;

		if(bounds.height() > 300f * density) {
			rowCount = 15;
		} else if(bounds.height() > 240f * density) {
			rowCount = 12;
		} else if(bounds.height() > 200f * density) {
			rowCount = 10;
		} else {
			rowCount = 8;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger2.debug("HiScoresView", "IntroView surfaceCreated " + getWidth() + "x" + getHeight());

		// A new loop starts each time the surface is created; surfaceDestroyed stops it.
		loopThread = new GameLoop(this, 50);
		loopThread.start();
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer be touched.
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// interrupt the loop thread and wait for it, so it stops drawing to the surface
		if(loopThread != null) {
			loopThread.haltAndWait();
			loopThread = null;
		}
	}
}
