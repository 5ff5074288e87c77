// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the Fabric crash-report kit: no reports are sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
