// Stand-in for the XtremePush SDK's BeaconServiceController. There is no beacon scanner here: a
// start announces the service with the SDK's BEACON_SERVICE_STARTED broadcast to this app, whose
// GCMReceiver answers with onServiceStarted.
package ie.nordavex.extremepush.beacons;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BeaconServiceController {
	public static final String ACTION_STARTED = "ie.nordavex.extremepush.BEACON_SERVICE_STARTED";
	private static BeaconServiceController sInstance;
	private Context mContext;
	private boolean mRunning;

	public static synchronized BeaconServiceController getInstance() {
		if (sInstance == null) {
			sInstance = new BeaconServiceController();
		}
		return sInstance;
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public void onStart() {
		if (mContext != null && !mRunning) {
			mContext.sendBroadcast(new Intent(ACTION_STARTED).setPackage(mContext.getPackageName()));
		}
	}

	public void onServiceStarted() {
		mRunning = true;
		Log.i("BeaconServiceController", "beacon service running (no beacons to scan)");
	}
}
