/*
 * Takes a broadcast carrying a content URI and a "device_id" extra, and opens that URI read-write.
 * It passes the raw file descriptor and the device id to native code to set up shared credit, then
 * posts a credit-changed notification. The descriptor stays open in a field until closeFile or the
 * next broadcast closes it, and isInitialised records whether one is open.
 */
package com.telreno.droidarcade;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SharedDataBroadcastReceiver extends BroadcastReceiver
{
	public static final String ACTION = "com.telreno.droidarcade.BROADCAST";
	private static final String TAG = "SharedDataBroadcastReceiver";

	private ParcelFileDescriptor parcelFileDescriptor;
	private ContentResolver contentResolver;
	private boolean isInitialised = false;

	/**
	 * Does nothing unless a descriptor is open; the flag is cleared even when close throws.
	 */
	public void closeFile()
	{
		if (isInitialised)
		{
			try
			{
				parcelFileDescriptor.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			isInitialised = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG,"Broadcast received");
		// Any descriptor from an earlier broadcast is closed first, so at most one is held.
		closeFile();
		final Uri uri = intent.getData();
		final String deviceID = intent.getStringExtra("device_id");
		Log.i(TAG,"Received URI: " + uri);
		contentResolver = context.getContentResolver();
		try
		{
			parcelFileDescriptor = contentResolver.openFileDescriptor(uri,
					"rw");
			NativeInterface.InitialiseSharedCredit(deviceID, parcelFileDescriptor.getFd());
			// Set only after native setup succeeds; if opening the URI throws, the flag stays
			// false and no notification is posted.
			isInitialised = true;
			ObservingService.getInstance().postNotification(
					Notification.kCreditChanged);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
