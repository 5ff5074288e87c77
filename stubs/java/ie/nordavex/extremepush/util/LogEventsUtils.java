// Stand-in for the XtremePush SDK's LogEventsUtils: SDK log lines go to the Android log.
package ie.nordavex.extremepush.util;

import android.util.Log;

public class LogEventsUtils {
	public static void sendLogTextMessage(String tag, String message) {
		Log.i(tag, message);
	}
}
