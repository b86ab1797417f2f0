/*
 * Keeps the user's control, display, sound and vibration choices as plain fields, each with its
 * own getter and setter. The constructor sets the defaults and works out fitToWidth from the
 * device's screen size class. After that, a value changes only when its setter is called. No
 * setter checks its input.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Current user game settings.
 */
public class GameSettings
{
    /**
     * Settings are held in memory only; nothing here is saved or restored. The forced mode is -1
     * (the sprite follows the ghosts) until setForcedMode is called.
     */
    private int forcedMode;
    /**
     * The tilt, keys and swipe flags are independent of each other, so nothing here stops all
     * three from being on at once, or all off.
     */
    private boolean tiltEnabled;
    private boolean keysEnabled;
    private boolean swipeEnabled;
    private boolean tiltRotated;
    private boolean fitToWidth;
    private boolean showArrows;
    private boolean soundEnabled;
    private boolean vibrateEnabled;

    /**
     * The context is used only to read the screen layout and is not stored. Defaults: keys, swipe,
     * arrows, sound and vibration on; tilt and rotated tilt off.
     */
    public GameSettings(Context context)
    {
        this.forcedMode = -1;
        this.tiltEnabled = false;
        this.keysEnabled = true;
        this.swipeEnabled = true;
        this.tiltRotated = false;
        this.fitToWidth = false;
        this.showArrows = true;
        this.soundEnabled = true;
        this.vibrateEnabled = true;
        // Only the XLARGE size class counts as large. The false set above is always overwritten
        // here, and setFitToWidth can still change it later.
        this.fitToWidth = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    public int getForcedMode()
    {
        return forcedMode;
    }

    /**
     * Stores any int unchanged with no range check; passing -1 brings back the constructor's
     * default.
     */
    public void setForcedMode(int forcedMode)
    {
        this.forcedMode = forcedMode;
    }

    public void setTiltEnabled(boolean tiltEnabled)
    {
        this.tiltEnabled = tiltEnabled;
    }

    public void setKeysEnabled(boolean keysEnabled)
    {
        this.keysEnabled = keysEnabled;
    }

    public boolean isTiltEnabled()
    {
        return tiltEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled)
    {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isKeysEnabled()
    {
        return keysEnabled;
    }

    public void setTiltRotated(boolean tiltRotated)
    {
        this.tiltRotated = tiltRotated;
    }

    public boolean isSwipeEnabled()
    {
        return swipeEnabled;
    }

    public void setFitToWidth(boolean fitToWidth)
    {
        this.fitToWidth = fitToWidth;
    }

    public boolean isTiltRotated()
    {
        return tiltRotated;
    }

    public void setShowArrows(boolean showArrows)
    {
        this.showArrows = showArrows;
    }

    public boolean isFitToWidth()
    {
        return fitToWidth;
    }

    public void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }

    public boolean isShowArrows()
    {
        return showArrows;
    }

    public void setVibrateEnabled(boolean vibrateEnabled)
    {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }
}
