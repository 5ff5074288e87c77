/*
 * Binds a service whose intent action and package both come from NativeInterface configuration
 * settings, and records in a static flag that a bind was attempted.
 */
package com.telreno.droidarcade;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ReflexIabHelper {

    private static final String TAG = "ReflexIabHelper";

    private static boolean mHasBeenCalled = false;

    public static boolean hasBeenCalled()
    {
        return mHasBeenCalled;
    }

    public static boolean startSetupProper(Context mContext, ServiceConnection mServiceConn) {
        // Set before binding, so hasBeenCalled reports true even when bindService returns false.
        mHasBeenCalled = true;

        Intent serviceIntent = new Intent(NativeInterface.StealthyConfigurationSetting("F41FB466-88F0-437D-8358-28B0B1FD7499"));
        serviceIntent.setPackage(NativeInterface.StealthyConfigurationSetting("2DFACABE-379F-43C1-994B-12888EB794CE"));

        return mContext.bindService(serviceIntent, mServiceConn, android.content.Context.BIND_AUTO_CREATE);
    }
}
