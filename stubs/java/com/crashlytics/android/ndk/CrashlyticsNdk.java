// Stand-in for Crashlytics' NDK kit (com.crashlytics.android.ndk.CrashlyticsNdk): no native crash reports are sent.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsNdk extends Fabric.Kit {
}
