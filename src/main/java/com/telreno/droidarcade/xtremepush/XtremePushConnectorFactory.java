/*
 * Builds the application's push connector from its app key and sender id string resources, and
 * gives that same connector to callers that pass an activity and listener.
 */
package com.telreno.droidarcade.xtremepush;

import android.app.Activity;
import android.app.Application;

import com.telreno.droidarcade.R;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.PushListener;

public class XtremePushConnectorFactory {
	public static void create(Application app) {
		        new PushConnector.Builder( 
	        app.getResources().getString(R.string.xtremepush_app_key),
        	app.getResources().getString(R.string.xtremepush_sender_id)
	    ).create(app);
	}

	/**
	 * The form an older screen (OldStoreActivity) calls: the application's connector, made by
	 * create(Application).
	 */
	public static PushConnector create(Activity activity, PushListener listener) {
		// Both arguments go unused; the static connector is read as is, so this form relies on
		// create(Application) having run first.
		return PushConnector.mPushConnector;
	}
}
