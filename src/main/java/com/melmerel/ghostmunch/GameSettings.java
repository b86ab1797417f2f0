package com.melmerel.ghostmunch;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Current user game settings.
 */
public class GameSettings
{
    /**
     * Settings are held in memory only; nothing here is saved or restored. The level is -1 until
     * setLevel is called.
     */
    private int level;
    private boolean paused;
    private boolean soundEnabled;
    private boolean musicEnabled;
    private boolean hintsEnabled;
    private boolean largeScreen;
    private boolean gridVisible;
    private boolean vibrateEnabled;
    private boolean animationsEnabled;

    public GameSettings(Context context)
    {
        this.level = -1;
        this.paused = false;
        this.soundEnabled = true;
        this.musicEnabled = true;
        this.hintsEnabled = false;
        this.largeScreen = false;
        this.gridVisible = true;
        this.vibrateEnabled = true;
        this.animationsEnabled = true;
        // Only the XLARGE size class counts as large. The false set above is always overwritten
        // here, and setLargeScreen can still change it later.
        this.largeScreen = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setMusicEnabled(boolean musicEnabled)
    {
        this.musicEnabled = musicEnabled;
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public void setHintsEnabled(boolean hintsEnabled)
    {
        this.hintsEnabled = hintsEnabled;
    }

    public boolean isMusicEnabled()
    {
        return musicEnabled;
    }

    public void setLargeScreen(boolean largeScreen)
    {
        this.largeScreen = largeScreen;
    }

    public boolean isHintsEnabled()
    {
        return hintsEnabled;
    }

    public void setGridVisible(boolean gridVisible)
    {
        this.gridVisible = gridVisible;
    }

    public boolean isLargeScreen()
    {
        return largeScreen;
    }

    public void setVibrateEnabled(boolean vibrateEnabled)
    {
        this.vibrateEnabled = vibrateEnabled;
    }

    public boolean isGridVisible()
    {
        return gridVisible;
    }

    public void setAnimationsEnabled(boolean animationsEnabled)
    {
        this.animationsEnabled = animationsEnabled;
    }

    public boolean isVibrateEnabled()
    {
        return vibrateEnabled;
    }

    public boolean isAnimationsEnabled() {
        return animationsEnabled;
    }
}
