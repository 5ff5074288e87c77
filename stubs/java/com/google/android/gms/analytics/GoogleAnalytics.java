// Stand-in for Google Play services Analytics' GoogleAnalytics. Nothing is sent anywhere: screen
// starts and stops go to the Android log (not while opted out), and the opt-out is kept.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private boolean mAppOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * Both newTracker overloads ignore their argument and return a tracker that records nothing.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		if (!mAppOptOut) {
			Log.d("GoogleAnalytics", "screen start " + activity.getClass().getSimpleName());
		}
	}

	public void reportActivityStop(Activity activity) {
		if (!mAppOptOut) {
			Log.d("GoogleAnalytics", "screen stop " + activity.getClass().getSimpleName());
		}
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return mAppOptOut;
	}
}
