// Stand-in for the Facebook SDK's AppEventsLogger: app activations go to the Android log, not to Facebook.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Application application) {
		Log.i("AppEventsLogger", "app activated: " + application.getPackageName());
	}
}
