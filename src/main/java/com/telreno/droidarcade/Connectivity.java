/*
 * Reads the active network's NetworkInfo from the connectivity service and reports whether it is
 * connected, and whether it is also Wi-Fi; a missing service or no active network gives null,
 * which both checks treat as not connected.
 */
package com.telreno.droidarcade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state through ConnectivityManager (needs ACCESS_NETWORK_STATE).
 */
public class Connectivity
{
	private static NetworkInfo getNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnectedWifi(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
