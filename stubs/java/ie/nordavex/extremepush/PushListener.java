// Stand-in for the XtremePush SDK's PushListener (only the older store screen implements it).
package ie.nordavex.extremepush;

import ie.nordavex.extremepush.api.model.PushMessage;

public interface PushListener {
	void pushReceived(PushMessage message);
}
