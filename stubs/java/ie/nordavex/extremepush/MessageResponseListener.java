// Stand-in for the XtremePush SDK's MessageResponseListener: told of each push received while the app runs.
package ie.nordavex.extremepush;

import android.content.Context;

import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public interface MessageResponseListener {
	void messageResponseReceived(Message message, HashMap<String, String> response, WeakReference<Context> context);
}
