// Stand-in for the XtremePush SDK's SharedPrefUtils: the geo and beacon switches, kept in the
// "xtremepush" shared preferences (off unless set there).
package ie.nordavex.extremepush.util;

import android.content.Context;

public class SharedPrefUtils {
	private static boolean flag(Context context, String key) {
		return context.getSharedPreferences("xtremepush", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static boolean getGeoEnabled(Context context) {
		return flag(context, "geo_enabled");
	}

	public static boolean getBeaconsEnabled(Context context) {
		return flag(context, "beacons_enabled");
	}
}
