/*
 * Drives frame-based animations: a java.util.Timer ticks on a background thread at a fixed period,
 * and each tick is relayed through an Android Handler, so callbacks run on the thread that built
 * the object. With a frame count, each tick advances the frame and reports frame over count. At
 * the last frame it either notifies stateCallbacks and stops, or wraps to zero when looping. The
 * one-argument form only reports progress. start resets the frame, while pause and resume
 * reschedule without resetting it, so progress continues where it left off.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to provide a timer interface that allows triggering animations at specific frame-rates and
 * running them for a number of frames.
 */
public class AnimationTimer
{
	//  <editor-fold desc="Delegates">
	public interface EventCallbacks
	{
		void timerProgressUpdated(float progressValue);
	}

	public interface StateCallbacks
	{
		void animationFinished();
	}

	//  </editor-fold>
	//  <editor-fold desc="Events">
	public EventCallbacks eventCallbacks;
	public StateCallbacks stateCallbacks;

	//  </editor-fold>
	//  <editor-fold desc="Private Members">
	private Timer animationTimer;
	private Handler crossThreadHandler;
	private float framerate;
	private int frameCount;
	private int cFrame;
	private boolean loopAnimation;
	private boolean isRunning;
	private boolean runningBeforePause;

	//  </editor-fold>
	//  <editor-fold desc="Constructor(s)">
	public AnimationTimer(int newFramerate)
	{
		framerate = newFramerate;
		// Built with no Looper argument, the Handler binds to the constructing thread's Looper, so
		// the constructor must run on a thread that has one.
		crossThreadHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				if (eventCallbacks != null)
					eventCallbacks.timerProgressUpdated(getProgress());
				return false;
			}
		});
		frameCount = 1;
		animationTimer = new Timer();
	}

	public AnimationTimer(int newFramerate, final int frameCount)
	{
		framerate = newFramerate;
		crossThreadHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// The counter moves before the callback, so with 120 frames the first tick reports
				// 1/120 and the last reports 1.0 before the wrap or stop.
				cFrame++;
				if (eventCallbacks != null)
					eventCallbacks.timerProgressUpdated(getProgress());
				if (cFrame == AnimationTimer.this.frameCount)
				{
					if (!loopAnimation)
					{
						if (stateCallbacks != null)
							stateCallbacks.animationFinished();
						stop();
					}
					else
						cFrame = 0;
				}
				return false;
			}
		});
		this.frameCount = frameCount;
		animationTimer = new Timer();
	}

	//  </editor-fold>
	//  <editor-fold desc="Public Methods">
	public void start()
	{
		// A cancelled Timer cannot be scheduled again, so the old one is cancelled and a fresh one
		// made. At 60 fps the period is (int)(1000/60) = 16 ms, and a rate above 1000 gives 0,
		// which scheduleAtFixedRate rejects.
		stop();
		cFrame = 0;
		animationTimer = new Timer();
		animationTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				crossThreadHandler.sendEmptyMessage(0);
			}
		}, 0, (int) (1000 / framerate));
		isRunning = true;
	}

	public void stop()
	{
		// Ticks already queued on the Handler are dropped, so none is delivered after stop.
		isRunning = false;
		if (animationTimer != null)
		{
			animationTimer.cancel();
			animationTimer.purge();
		}
		crossThreadHandler.removeMessages(0);
	}

	public float getFramerate()
	{
		return framerate;
	}

	public void setFramerate(float newFramerate)
	{
		framerate = newFramerate;
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	public void setFrameCount(int frameCount)
	{
		this.frameCount = frameCount;
	}

	public void setLoopAnimation(boolean loopAnimation)
	{
		this.loopAnimation = loopAnimation;
	}

	public float getProgress()
	{
		if (frameCount > 0)
			return (float) cFrame / frameCount;
		else
			return 1;
	}

	public boolean isRunning()
	{
		return isRunning;
	}

	public void pause()
	{
		runningBeforePause = isRunning;
		stop();
	}

	public void resume()
	{
		if (runningBeforePause)
		{
			if (animationTimer != null)
				stop();
			animationTimer = new Timer();
			animationTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					crossThreadHandler.sendEmptyMessage(0);
				}
			}, 0, (int) (1000 / framerate));
			isRunning = true;
			runningBeforePause = false;
		}
	}

	//  </editor-fold>
}
