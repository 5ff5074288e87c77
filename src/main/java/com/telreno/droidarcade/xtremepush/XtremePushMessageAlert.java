/*
 * Acts on a received push message in two independent steps: a command and parameters pair is
 * forwarded as a support request, and a dialog with the message title and text appears only when
 * showWhenActive is true. One message can trigger both.
 */
package com.telreno.droidarcade.xtremepush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telreno.droidarcade.GameManifestManager;
import com.telreno.droidarcade.SupportRequestHandler;

import ie.nordavex.extremepush.api.model.Message;

public class XtremePushMessageAlert {
	public static void Show(Message message, Context context, GameManifestManager manifest) {
		// A null listener leaves the Dismiss button only closing the dialog.
		Show(message, context, manifest, null);
	}
	
	public static void Show(Message message, Context context, GameManifestManager manifest, DialogInterface.OnClickListener listener) {
		if (message.data.containsKey("command") && message.data.containsKey("parameters")) {
			// Both keys must be present; command "open" and parameters "42" are sent as "open:42".
			SupportRequestHandler.handleSupportRequest(message.data.get("command") + ":" + message.data.get("parameters"), manifest, context);
		}
		
		// parseBoolean accepts only "true" in any letter case, so any other value keeps the dialog
		// hidden.
		if (message.data.containsKey("showWhenActive") && Boolean.parseBoolean(message.data.get("showWhenActive"))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setTitle(message.title)
			.setMessage(message.text)
			.setPositiveButton("Dismiss", listener);
	        builder.create().show();
		}
	}
}
