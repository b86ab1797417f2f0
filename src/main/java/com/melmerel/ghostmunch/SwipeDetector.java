/*
 * Turns touch events into four swipe callbacks. ACTION_DOWN records the start point; each later
 * MOVE or UP compares the current point with it along the larger axis and calls the listener once
 * that distance passes the threshold. A swipe does not clear the start point, so a drag that keeps
 * going can fire again on later moves until reset or a new down event.
 */
package com.melmerel.ghostmunch;

import android.view.MotionEvent;

/**
 * Swipe detector handler.
 */
public class SwipeDetector
{
    /**
     * -1 in either coordinate means no start point is recorded.
     */
    private int downX, downY;
    private int threshold;
    private SwipeListener listener;

    /**
     * 30 density-scaled pixels; density 2.0 gives 60 px.
     */
    public SwipeDetector(SwipeListener listener, float density)
    {
        this.listener = listener;
        this.threshold = (int)(30*density);
        downX = -1;
        downY = -1;
    }

    public void reset()
    {
        downX = -1;
        downY = -1;
    }

    public void setDownPosition(int x, int y)
    {
        downX = x;
        downY = y;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            setDownPosition((int)event.getX(), (int)event.getY());
            return true;
        } else if ((event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_MOVE))
        {
            // Checks that a start point exists; with none recorded, events fall through and return
            // false.
            if (downX > -1 && downY > -1)
            { // check swipe
                int dx = (int)event.getX() - downX;
                int dy = (int)event.getY() - downY;

                // When |dx| equals |dy|, the vertical branch is taken.
                if (Math.abs(dx) > Math.abs(dy))
                {
                    if (dx < -threshold)
                    { // swipe left
                        listener.onSwipeLeft((int)event.getX(), (int)event.getY());
                        return true;
                    } else if (dx > threshold)
                    { // swipe right
                        listener.onSwipeRight((int)event.getX(), (int)event.getY());
                        return true;
                    }
                } else
                {
                    if (dy < -threshold)
                    { // swipe up
                        listener.onSwipeUp((int)event.getX(), (int)event.getY());
                        return true;
                    } else if (dy > threshold)
                    { // swipe down
                        listener.onSwipeDown((int)event.getX(), (int)event.getY());
                        return true;
                    }
                }
            }
        }
        // Returned for unhandled actions, for moves within the threshold and when no start point
        // is recorded.
        return false;
    }


    public interface SwipeListener
    {
        public void onSwipeLeft(int x, int y);

        public void onSwipeRight(int x, int y);

        public void onSwipeUp(int x, int y);

        public void onSwipeDown(int x, int y);
    }
}
