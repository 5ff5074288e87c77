// Stand-in for the XtremePush SDK's GoogleConnectionManager (its Google Play services location
// client). Play services are not here, so connect only logs that there is nothing to connect to.
package ie.nordavex.extremepush.google;

import android.content.Context;
import android.util.Log;

public class GoogleConnectionManager {
	private static GoogleConnectionManager sInstance;
	private final Context mContext;

	private GoogleConnectionManager(Context context) {
		mContext = context;
	}

	public static synchronized boolean isCreated() {
		return sInstance != null;
	}

	public static synchronized void create(Context context) {
		sInstance = new GoogleConnectionManager(context);
	}

	public static synchronized GoogleConnectionManager getInstance() {
		return sInstance;
	}

	public void connect() {
		Log.i("GoogleConnectionManager", "no Google Play services location for " + mContext.getPackageName());
	}
}
