// Stand-in for the XtremePush SDK's PushConnector (push SDK under the package ie.nordavex.extremepush).
// No push server here: tags, events and device info are kept locally in the "xtremepush" shared
// preferences, and pushes arrive as broadcasts to the project's GCMReceiver (see GCMIntentService).
package ie.nordavex.extremepush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PushConnector {
	private static final String TAG = "PushConnector";
	static final String PREFS = "xtremepush";

	public static PushConnector mPushConnector;

	private final Context mContext;
	private MessageResponseListener mListener;
	private WeakReference<Activity> mVisible = new WeakReference<Activity>(null);

	private PushConnector(Context context) {
		mContext = context.getApplicationContext();
	}

	public static class Builder {
		private final String mAppKey, mSenderId;

		public Builder(String appKey, String senderId) {
			mAppKey = appKey;
			mSenderId = senderId;
		}

		/** Creates the application's connector and keeps the keys so that restore can rebuild it. */
		public PushConnector create(Application app) {
			app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("app_key", mAppKey).putString("sender_id", mSenderId).apply();
			mPushConnector = new PushConnector(app);
			return mPushConnector;
		}

		/** Rebuilds the connector from the kept keys when the process has none (after a boot). */
		public static void restore(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			if (mPushConnector == null && prefs.contains("app_key")) {
				new Builder(prefs.getString("app_key", ""), prefs.getString("sender_id", ""))
					.create((Application) context.getApplicationContext());
			}
		}
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void hitTag(String tag) {
		hitTag(tag, "");
	}

	public void hitTag(String tag, String value) {
		Log.d(TAG, "tag " + tag + " = " + value);
		prefs().edit().putString("tag:" + tag, value).apply();
	}

	public void hitEvent(Context context, String event, String value) {
		Log.d(TAG, "event " + event + " = " + value);
		SharedPreferences prefs = prefs();
		prefs.edit().putInt("event:" + event, prefs.getInt("event:" + event, 0) + 1).apply();
	}

	public void getDeviceInfo(Activity activity) {
		prefs().edit().putString("device", Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE).apply();
	}

	public void setMessageResponseListener(MessageResponseListener listener) {
		mListener = listener;
	}

	/** Hands a received push to the registered listener, with the visible screen as its context. */
	void deliver(Message message, HashMap<String, String> extras) {
		if (mListener == null) {
			Log.i(TAG, "push received with no listener registered: " + message.title);
			return;
		}
		Context context = mVisible.get() != null ? mVisible.get() : mContext;
		mListener.messageResponseReceived(message, extras, new WeakReference<Context>(context));
	}

	public void onResume(Activity activity) {
		mVisible = new WeakReference<Activity>(activity);
	}

	public void onPause(Activity activity) {
		if (mVisible.get() == activity) {
			mVisible.clear();
		}
	}

	public void onDestroy(Activity activity) {
		if (mListener == activity) {
			mListener = null;
		}
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}

	// No notification or in-app page is opened by this stand-in, so no intent or result is its own.
	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
