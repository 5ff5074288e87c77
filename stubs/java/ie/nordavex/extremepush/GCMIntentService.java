// Stand-in for the XtremePush SDK's GCMIntentService: the service GCMReceiver hands each push to.
// It turns the intent's extras into a Message (title and text from the "title" and "text" extras,
// every extra in data) and gives it to the connector's listener on the main thread.
package ie.nordavex.extremepush;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.legacy.content.WakefulBroadcastReceiver;

import ie.nordavex.extremepush.api.model.Message;

import java.util.HashMap;

public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final Message message = new Message();
		final HashMap<String, String> extras = new HashMap<String, String>();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				extras.put(key, value == null ? null : value.toString());
			}
		}
		message.data.putAll(extras);
		message.title = extras.get("title");
		message.text = extras.get("text");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (PushConnector.mPushConnector != null) {
					PushConnector.mPushConnector.deliver(message, extras);
				}
			}
		});
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
