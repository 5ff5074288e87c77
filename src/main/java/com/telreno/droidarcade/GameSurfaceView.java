/*
 * Connects the Android surface lifecycle and input to NativeInterface. surfaceCreated hands the
 * new Surface to GL setup, and surfaceChanged and surfaceDestroyed report to the engine.
 * surfaceDestroyed also records which game lost its surface while running, so that the next
 * surfaceCreated for the same game id tells the engine to restore its context. That record is a
 * static shared by every instance and is cleared on each creation.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game screen's view. Its surface goes to the engine, which renders into it; touches are
 * queued to the engine, two-finger pinches zoom where the game's manifest enables zoom, and the
 * back key asks the engine to end the game (GameActivity itself ignores back).
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * The game whose surface went away while it was still running. The views are rebuilt on every
	 * GameActivity.onStart, so this outlives them.
	 */
	private static String sContextLostForGame;

	private final Activity mActivity;
	private final String mGameID;
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Running product of scale factors across all pinches, starting at 1; pinches of 2.0 then 0.75
	 * leave 1.5, and that total is what the engine receives.
	 */
	private float mZoom = 1.0f;

	public GameSurfaceView(Activity activity, String gameId)
	{
		super(activity);
		mActivity = activity;
		mGameID = gameId;
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		if (ArcadeApplication.getGameManifestManager().isGameZoomEnabled(gameId))
		{
			mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener()
			{
				@Override
				public boolean onScale(ScaleGestureDetector detector)
				{
					mZoom *= detector.getScaleFactor();
					NativeInterface.PinchToZoom(mZoom, detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
		}
		else
		{
			// Null means zoom is off, and onTouchEvent then skips the detector.
			mScaleDetector = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		NativeInterface.InitialiseOpenGLES(holder.getSurface());
		if (mGameID != null && mGameID.equals(sContextLostForGame))
		{
			NativeInterface.RestoringOpenGLESContext();
		}
		// Cleared even when the ids differ, so a lost context is restored only on the very next
		// creation.
		sContextLostForGame = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		NativeInterface.SurfaceChanged();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// After shutdown (GameActivity has torn GL down) there is no context left to lose.
		if (mActivity instanceof GameActivity && ((GameActivity) mActivity).gameIsRunning())
		{
			NativeInterface.LosingOpenGLESContext();
			sContextLostForGame = mGameID;
		}
		NativeInterface.SurfaceDestroyed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mScaleDetector != null)
		{
			mScaleDetector.onTouchEvent(event);
		}

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				NativeInterface.QueueTouchDownEvent(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Only single-pointer moves are passed on, so moves during a two-finger pinch
				// reach only the zoom path.
				if (event.getPointerCount() == 1)
				{
					NativeInterface.ActionMove(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				NativeInterface.QueueTouchUpEvent(event.getX(), event.getY());
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A held key repeats; only the first press is queued, but every repeat is still
			// consumed.
			if (event.getRepeatCount() == 0)
			{
				NativeInterface.QueueBackButtonPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
