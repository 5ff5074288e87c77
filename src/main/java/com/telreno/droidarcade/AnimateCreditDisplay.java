package com.telreno.droidarcade;

import android.os.Handler;

public class AnimateCreditDisplay {

    private static final String TAG = "AnimateCreditDisplay";
    private static AnimateCreditDisplay instance;

    private int mStartingValue;
    private int mTargetValue;
    private int mCurrentValue;

    private double mAnimationInterval = 0.5;
    private double mFrames;
    private double mDuration;
    private double mIncrementPerFrame;

    private boolean mComplete;

    /**
     * Posted frames run on the thread that first called getInstance.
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
        // Frames are duration divided by 0.5; for example, duration 10, start 0 and target 100
        // give 20 frames of 5.0 each.
        AnimateCreditDisplay.getInstance().mFrames = AnimateCreditDisplay.getInstance().mDuration / AnimateCreditDisplay.getInstance().mAnimationInterval;
        AnimateCreditDisplay.getInstance().mIncrementPerFrame = (AnimateCreditDisplay.getInstance().mTargetValue - AnimateCreditDisplay.getInstance().mStartingValue) / AnimateCreditDisplay.getInstance().mFrames;
        AnimateCreditDisplay.getInstance().mComplete = false;

        startAnimation(AnimateCreditDisplay.getInstance().mStartingValue);
    }

    private Runnable animateCreditDisplay = new Runnable() {
        @Override
        public void run() {

            if (!AnimateCreditDisplay.getInstance().mComplete) {
                // Compound assignment narrows the sum back to int, dropping any fraction of the
                // increment.
                mCurrentValue += AnimateCreditDisplay.getInstance().mIncrementPerFrame;
                // Clamp so the last notification carries exactly the target, and stop the chain of
                // posts.
                if (mCurrentValue >= AnimateCreditDisplay.getInstance().mTargetValue) {
                    mCurrentValue = AnimateCreditDisplay.getInstance().mTargetValue;
                    AnimateCreditDisplay.getInstance().mComplete = true;
                }

                Notification notification = new Notification();
                notification.put("credit", mCurrentValue);

                ObservingService.getInstance().postNotification(Notification.CREDIT_UPDATED, notification);

                // The cast truncates 0.5 to 0, so each frame is re-posted with no delay.
                AnimateCreditDisplay.getInstance().mHandler.postDelayed(animateCreditDisplay, (long)AnimateCreditDisplay.getInstance().mAnimationInterval);
            }
        }
    };

    private void startAnimation(int increment) {
        AnimateCreditDisplay.getInstance().mCurrentValue = increment;
        AnimateCreditDisplay.getInstance().mHandler.postDelayed(animateCreditDisplay,(long)AnimateCreditDisplay.getInstance().mAnimationInterval);
    }
}
