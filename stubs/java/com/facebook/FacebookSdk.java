// Stand-in for the Facebook SDK's FacebookSdk. Facebook sign-in and sharing are not available in
// this build; initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public static synchronized void sdkInitialize(Context context) {
	}
}
