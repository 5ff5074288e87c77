// Stand-in for the XtremePush SDK's PushMessage: a Message as handed to a PushListener.
package ie.nordavex.extremepush.api.model;

public class PushMessage extends Message {
}
