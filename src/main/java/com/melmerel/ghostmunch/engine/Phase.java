/*
 * Counts down a number of ticks for a game state, 50 by default. A remainingTicks of -1 marks it
 * expired, and tick reports the state exactly once at that moment.
 */
package com.melmerel.ghostmunch.engine;

public class Phase
{
	private State state;
	private int duration, remainingTicks;

	public Phase(State state)
	{
		this(state, 50);
	}

	public Phase(State state, int ticks)
	{
		this.state = state;
		duration = ticks;
		remainingTicks = ticks;
	}

	public boolean isExpired()
	{
		return remainingTicks== -1;
	}

	public State getState()
	{
		return state;
	}

	/**
	 * Fraction elapsed, e.g. 30/50 = 0.6 with 20 of 50 ticks left; 1 once done.
	 */
	public float getProgress()
	{
		if(remainingTicks > 0)
		{
			return (float)(duration-remainingTicks) / duration;
		}
		return 1;
	}

	/** Returns the state once when the phase runs out, otherwise null. */
	public State tick()
	{
		State result = null;
		if(remainingTicks > 0)
		{
			remainingTicks--;
		}
		// A phase built with 0 ticks expires on its first tick.
		if(remainingTicks==0)
		{
			remainingTicks= -1;
			result = state;
		}
		return result;
	}

	public enum State
	{
		GET_READY,
		EAT,
		LEVEL_COMPLETE,
		DEAD
	}
}
