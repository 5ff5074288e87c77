// Stand-in for Fabric's Fabric (io.fabric.sdk.android): starts the given kits; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	/** A Fabric kit (Crashlytics and its NDK part here). */
	public abstract static class Kit {
		protected void onStart(Context context) {
			Log.i("Fabric", getClass().getSimpleName() + " started");
		}
	}

	private Fabric() {
	}

	/**
	 * Each call starts the kits again and returns a new Fabric, unlike the library, which sets up
	 * only on the first call.
	 */
	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			kit.onStart(context.getApplicationContext());
		}
		return new Fabric();
	}
}
