// Stand-in for Google Play services Analytics' Tracker: the app only creates and keeps its trackers.
package com.google.android.gms.analytics;

public class Tracker {
	Tracker() {
	}
}
