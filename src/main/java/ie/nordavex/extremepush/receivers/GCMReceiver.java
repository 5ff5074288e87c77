/*
 * Routes broadcasts by their action. After boot, it reconnects Google location services if geo is
 * enabled, restores the push connector, and starts beacons if they are enabled. A
 * beacon-service-started broadcast is logged and forwarded to the beacon controller. Every other
 * action is treated as a push and handed to GCMIntentService.
 */
package ie.nordavex.extremepush.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import ie.nordavex.extremepush.GCMIntentService;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.beacons.BeaconServiceController;
import ie.nordavex.extremepush.google.GoogleConnectionManager;
import ie.nordavex.extremepush.util.LogEventsUtils;
import ie.nordavex.extremepush.util.SharedPrefUtils;

public class GCMReceiver extends WakefulBroadcastReceiver {

    private final static String TAG = "GCMReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            if (SharedPrefUtils.getGeoEnabled(context)) {
                // The isCreated guard stops a second create when the manager already exists.
                if (!GoogleConnectionManager.isCreated()) {
                    // The application context is passed so the shared manager does not keep this
                    // receiver's short-lived context.
                    GoogleConnectionManager.create(context.getApplicationContext());
                    GoogleConnectionManager.getInstance().connect();
                }
            }
            // The controller gets its context here, before restore and onStart run.
            BeaconServiceController.getInstance().setContext(context);
            PushConnector.Builder.restore(context);
            if (SharedPrefUtils.getBeaconsEnabled(context)) {
                BeaconServiceController.getInstance().onStart();
            }
        } else if (intent.getAction().equals("ie.nordavex.extremepush.BEACON_SERVICE_STARTED")) {
            LogEventsUtils.sendLogTextMessage(TAG, intent.getAction());
            BeaconServiceController.getInstance().onServiceStarted();
        } else {
            LogEventsUtils.sendLogTextMessage(TAG, "received push");
            // Hand the push over to the intent service, holding a wake lock
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMIntentService.class.getName());
            // setComponent redirects this same intent, extras included, to the service. The
            // service must call completeWakefulIntent to release the wake lock.
            startWakefulService(context, intent.setComponent(comp));
        }
    }
}
