// Stand-in for the XtremePush SDK's Message: a received push, its payload as strings.
package ie.nordavex.extremepush.api.model;

import java.util.HashMap;
import java.util.Map;

public class Message {
	public Map<String, String> data = new HashMap<String, String>();
	public String title;
	public String text;
}
