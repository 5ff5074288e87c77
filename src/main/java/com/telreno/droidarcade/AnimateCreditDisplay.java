/*
 * Animates a credit count from a start value toward a target by posting a notification with the
 * current value on every tick. One shared instance holds all state: InitialiseAndStart derives a
 * per-tick increment from the duration, then startAnimation seeds the value and schedules the
 * runnable, which adds the increment, clamps at the target and reposts itself until complete.
 */
package com.telreno.droidarcade;

import android.os.Handler;

public class AnimateCreditDisplay {

    private static final String TAG = "AnimateCreditDisplay";
    /**
     * Lazily created by getInstance, so every caller drives the same animation state.
     */
    private static AnimateCreditDisplay instance;

    private int mStartingValue;
    private int mTargetValue;
    private double mCurrentValue;

    /**
     * Delay between ticks in milliseconds, also the divisor that turns the duration into a frame
     * count.
     */
    private double mAnimationInterval = 1;
    private double mFrames;
    private double mDuration;
    private double mIncrementPerFrame;

    /**
     * Once set, the runnable stops reposting itself, which ends the loop.
     */
    private boolean mComplete;

    /**
     * A Handler built with no arguments posts to the looper of the thread that first creates the
     * instance.
     */
    private Handler mHandler = new Handler();

    protected AnimateCreditDisplay() {}

    public static AnimateCreditDisplay getInstance() {
        if (instance == null) {
            instance = new AnimateCreditDisplay();
        }
        return instance;
    }

    public void InitialiseAndStart(int startingValue, int targetValue, long duration) {

        AnimateCreditDisplay.getInstance().mStartingValue = startingValue;
        AnimateCreditDisplay.getInstance().mTargetValue = targetValue;
        AnimateCreditDisplay.getInstance().mDuration = duration;
        // Frames are the duration in ms divided by the 1 ms interval; for example, duration 10,
        // start 0 and target 100 give 10 frames of 10.0 each.
        AnimateCreditDisplay.getInstance().mFrames = AnimateCreditDisplay.getInstance().mDuration / AnimateCreditDisplay.getInstance().mAnimationInterval;
        AnimateCreditDisplay.getInstance().mIncrementPerFrame = (AnimateCreditDisplay.getInstance().mTargetValue - AnimateCreditDisplay.getInstance().mStartingValue) / AnimateCreditDisplay.getInstance().mFrames;
        AnimateCreditDisplay.getInstance().mComplete = false;

        startAnimation(AnimateCreditDisplay.getInstance().mStartingValue);
    }

    private Runnable animateCreditDisplay = new Runnable() {
        @Override
        public void run() {

            if (!AnimateCreditDisplay.getInstance().mComplete) {
                // The value keeps the fraction of the increment, so increments below one add up.
                mCurrentValue += AnimateCreditDisplay.getInstance().mIncrementPerFrame;
                if (mCurrentValue >= AnimateCreditDisplay.getInstance().mTargetValue) {
                    mCurrentValue = AnimateCreditDisplay.getInstance().mTargetValue;
                    AnimateCreditDisplay.getInstance().mComplete = true;
                }

                Notification notification = new Notification();
                // The cast truncates the fraction, so a current value of 12.7 is reported as 12.
                notification.put("credit", (int) mCurrentValue);

                ObservingService.getInstance().postNotification(Notification.CREDIT_UPDATED, notification);

                AnimateCreditDisplay.getInstance().mHandler.postDelayed(animateCreditDisplay, (long)AnimateCreditDisplay.getInstance().mAnimationInterval);
            }
        }
    };

    private void startAnimation(int startingValue) {
        AnimateCreditDisplay.getInstance().mCurrentValue = startingValue;
        // Dropping any pending tick first keeps a restart from running two loops that both add
        // increments.
        AnimateCreditDisplay.getInstance().mHandler.removeCallbacks(animateCreditDisplay);
        AnimateCreditDisplay.getInstance().mHandler.postDelayed(animateCreditDisplay,(long)AnimateCreditDisplay.getInstance().mAnimationInterval);
    }
}
