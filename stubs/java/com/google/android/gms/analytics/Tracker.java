// Stand-in for Google Play services Analytics' Tracker: the app only creates and keeps its trackers.
package com.google.android.gms.analytics;

public class Tracker {
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	@Override
	public String toString() {
		return "Tracker{" + mTrackingId + "}";
	}
}
