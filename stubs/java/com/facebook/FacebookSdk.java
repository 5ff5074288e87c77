// Stand-in for the Facebook SDK's FacebookSdk. Facebook sign-in and sharing are not available in
// this build; initialising only keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context sContext;

	public static synchronized void sdkInitialize(Context context) {
		sContext = context.getApplicationContext();
	}
}
