package com.evralio.game;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This thread runs during the game. It's a thread separate from ordinary
 * activity thread.
 */
public class GameThread extends Thread
{
	private static final float maxFrameRate = 29.0f;
	private static final float minFrameRate = 6.0f;
	
	/**
	 * The minimum step is about 0.0345 s, which caps the loop at about 29 frames per second. The
	 * maximum step is about 0.1667 s, so that after a long stall, such as a pause, the game
	 * advances at most 1/6 s in one frame.
	 */
	private static final float MIN_TIME_STEP = 1.0f / maxFrameRate;
	private static final float MAX_TIME_STEP = 1.0f / minFrameRate;

	/**
	 * A fair lock, so activity calls such as pause and halt are not starved by the game thread
	 * taking the lock again every frame.
	 */
	private ReentrantLock gameLock = new ReentrantLock(true);
	/**
	 * A single condition serves both the wait for a game and the wait while paused. That is why
	 * every state change calls signalAll.
	 */
	private Condition wait = gameLock.newCondition();
	private boolean initialized = false;
	private boolean assetsInitialized = false;
	private boolean paused = false;
	private boolean running = true;

	private GameLoadingDialog gameLoadingDialog;
	
	public GameThread(Context context, SurfaceHolder surface, GameLoadingDialog gameLoadingDialog, GameGraphics graphics, GameSound sound)
	{
		this.context = context;
		this.surfaceHolder = surface;
		this.gameLoadingDialog = gameLoadingDialog;
		
		this.gameGraphics = graphics;
		this.gameSound = sound;
	}

	private Handler handler;

	/**
	 * The game graphics.
	 */
	private GameGraphics gameGraphics;
	/**
	 * The game sound.
	 */
	private GameSound gameSound;
	
	/**
	 * The game.
	 */
	private Game game;

	/**
	 * The application context.
	 */
	private Context context;

	/**
	 * The surface holder.
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * Any failure is logged and then rethrown unchecked, which ends the thread. In that case the
	 * graphics and sound are not destroyed.
	 */
	@Override
	public void run()
	{
		try
		{
			doRun();
		}
		catch (Throwable t)
		{
			Log.e("GameThread", "Error during game run", t);
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Runs the game.
	 * 
	 * @throws Throwable
	 */
	private void doRun() throws Throwable
	{
		// Assets must be ready before the game starts. initializeGraphics blocks until setGame is
		// called or the thread is halted.
		initializeAssets();
		initializeGraphics();
		long now = System.nanoTime();

		while (running)
		{
			waitWhilePaused();
			
			long time = System.nanoTime();
			// The conversion is from nanoseconds to seconds. The first dt is very small and is
			// raised to MIN_TIME_STEP.
			float dt = (time - now) * 0.000000001f;
			now = time;

			// sleep off the rest of the minimum time step
			if (dt < MIN_TIME_STEP)
			{
				// For example, dt = 0.02 gives 0.0145 s to sleep: 14 milliseconds and about 500000
				// nanoseconds.
				float seconds = MIN_TIME_STEP - dt;
				// The frame is advanced by the full minimum step, because the remaining time is
				// being slept off.
				dt = MIN_TIME_STEP;
				long milliseconds = (long) (1000.0f * seconds);
				int nanoseconds = (int) (1000000000.0f * (seconds - (milliseconds / 1000.0f)));

				try
				{
					Thread.sleep(milliseconds, nanoseconds);
				}
				catch (InterruptedException e)
				{
					// do nothing if interrupted while sleeping.
				}
				// The slept time belongs to this frame, so the next one is measured from here.
				now = System.nanoTime();
			}

			// The clamp keeps the step between about 1/29 and 1/6 s. Slow frames are slowed down
			// rather than jumping ahead.
			dt = Math.min(Math.max(dt, MIN_TIME_STEP), MAX_TIME_STEP);
			doFrame(dt);
			if (gameLoadingDialog != null)
				gameLoadingDialog.hideLoadingDialog();
		}

		if (gameGraphics != null)
			gameGraphics.destroy();
		if (gameSound != null)
			gameSound.destroy();
	}

	private void doFrame(float dt)
	{
		try
		{
			gameLock.lock();
			try
			{
				// endFrame runs in the finally block even when beginFrame reports false or onFrame
				// throws.
				boolean shouldDoFrame = gameGraphics.beginFrame();
				
				// stop running if the frame couldn't begin or the game has ended
				if (shouldDoFrame && game.onFrame(gameGraphics, dt)) {}
				else
				{
					running = false;
					// notify the handler that the game has ended
					if (handler != null)
					{
						handler.sendEmptyMessage(1);
					}
				}
			}
			finally
			{
				gameGraphics.endFrame();
			}
		}
		finally
		{
			gameLock.unlock();
		}
	}

	/**
	 * Initializes the game assets.
	 */
	private void initializeAssets()
	{
		try
		{
			gameLock.lock();
			try
			{
				if (!assetsInitialized)
				{
					GameAssets.get().initialize(context);
					assetsInitialized = true;
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException("Couldn't initialize game assets!");
			}
		}
		finally
		{
			gameLock.unlock();
		}
	}

	/**
	 * Initializes the game graphics.
	 */
	private void initializeGraphics()
	{
		try
		{
			gameLock.lock();
			// The thread waits for setGame. If halt is called first, running becomes false and the
			// loop exits with game still null, so the setup below is skipped.
			while (game == null && running)
			{
				try
				{
					wait.await();
				}
				catch (InterruptedException e)
				{
					// just rerun the loop
				}
			}
			
			// The initialized flag keeps the graphics and sound setup to a single run.
			if (!initialized && game != null)
			{
				gameGraphics.initialize(surfaceHolder);
				game.initializeGraphics(gameGraphics);
				game.initializeSound(gameSound);
	
				initialized = true;
			}
		}
		finally
		{
			gameLock.unlock();
		}
	}
	
	/**
	 * Waits while the game is paused.
	 */
	private void waitWhilePaused()
	{
		try
		{
			gameLock.lock();
			// The loop also ends when the thread is halted, so halt releases a paused thread.
			while (paused && running)
			{
				try
				{
					wait.await();
				}
				catch (InterruptedException e)
				{
					// just rerun the loop
				}
			}
		}
		finally
		{
			gameLock.unlock();
		}
	}

	/**
	 * Sets the game to be used by the thread.
	 * 
	 * @param game
	 *           the game.
	 */
	public void setGame(Game game)
	{
		try
		{
			gameLock.lock();
			// signalAll wakes initializeGraphics, which is waiting for a game.
			this.game = game;
			wait.signalAll();
		}
		finally
		{
			gameLock.unlock();
		}
	}
	
	/**
	 * Called by the activity to pause the game thread.
	 * 
	 * @param pause
	 * <code>true</code> to pause, <code>false</code> otherwise to unpause.
	 */
	public void pause(boolean pause)
	{
		try
		{
			gameLock.lock();
			paused = pause;
			wait.signalAll();
		}
		finally
		{
			gameLock.unlock();
		}
	}
	
	/**
	 * Called by the activity to indicate that the surface holder has changed.
	 * 
	 * @param holder
	 *           the holder
	 * @param width
	 *           the width
	 * @param height
	 *           the height
	 */
	public void surfaceChanged(SurfaceHolder holder, int width, int height)
	{
		try
		{
			gameLock.lock();
			if (gameGraphics != null)
				gameGraphics.surfaceChanged(holder, width, height);
		}
		finally
		{
			gameLock.unlock();
		}
	}

	/**
	 * Called by the activity to halt the game thread.
	 */
	public void halt()
	{
		try
		{
			gameLock.lock();
			// The loop sees this at its next check. The frame already in progress finishes first,
			// and then graphics and sound are destroyed.
			running = false;
			wait.signalAll();
		}
		finally
		{
			gameLock.unlock();
		}
	}
	
	/**
	 * Sets the handler that is notified when the game ends.
	 * 
	 * @param handler
	 *           the handler.
	 */
	public void setHandler(Handler handler)
	{
		// This is set without the lock, and doFrame only sends a message when the handler is
		// non-null.
		this.handler = handler;
	}
}
