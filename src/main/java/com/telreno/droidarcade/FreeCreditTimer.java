/*
 * Counts down to a free-credit expiry time using a Handler bound to the constructing thread. A
 * tick re-runs every second and posts notifications through ObservingService. initialiseAndStart
 * clears any pending ticks and posts one at once, and pause clears them. Each tick recomputes the
 * remaining time from the wall clock. Once that time reaches zero it posts an expiry notification
 * and stops rescheduling.
 */
package com.telreno.droidarcade;

import android.os.Handler;

public class FreeCreditTimer {
    private final int UPDATE_DELAY = 1000;
    private final String TAG = FreeCreditTimer.class.getSimpleName();
    
    private String mTimerID;
    private long mTimeRemaining;
    private long mExpiryTime;
    private Handler mHandler;
    private Notification mNotification;
    
    public FreeCreditTimer(String timerID) {
	mTimerID = timerID;
	mNotification = new Notification();
	mNotification.put("timerID", mTimerID);	
	mHandler = new Handler();
	// Starting at 1 keeps isFreeCreditAvailable false until the first tick has run.
	mTimeRemaining = 1L; 
    }
    public void pause() {
	mHandler.removeCallbacksAndMessages(null);
    }
    public void initialiseAndStart(long expiryTime) {
	mExpiryTime = expiryTime;
	mHandler.removeCallbacksAndMessages(null);
	startCountdown();
    }
    public boolean isFreeCreditAvailable() {
	if (mTimeRemaining <= 0L) {
	    return true;
	}
	else {
	    return false;
	}
    }
    private void startCountdown() {
	mHandler.post(updateFreeCreditTime);
    }
    private Runnable updateFreeCreditTime = new Runnable() {	
	@Override
	public void run() {
	    mTimeRemaining = (mExpiryTime - System.currentTimeMillis());
	    // Remaining time is offset by 2.5 hours
	    mTimeRemaining = mTimeRemaining - 9000000L;
		
	    if (mTimeRemaining <= 0L) {
		ObservingService.getInstance().postNotification(Notification.FREE_CREDIT_TIME_EXPIRED, mNotification);
	    } else {
		// Only the timer whose ID equals this configuration setting posts per-second updates, but
		// every unexpired timer still reschedules itself below.
		if (mTimerID.equals(NativeInterface.ConfigurationSetting("755232A5-2557-42EB-BCE2-BE9BE24007C1"))) {
		    mNotification.put("timeRemaining", mTimeRemaining);
		    ObservingService.getInstance().postNotification(Notification.FREE_CREDIT_TIME_UPDATED, mNotification);
		}
		mHandler.postDelayed(updateFreeCreditTime, UPDATE_DELAY);
	    }
	}
    };
}
