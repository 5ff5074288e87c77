/*
 * An activity with no layout that does all its work in onStart. It creates and configures the
 * native platform with this device's id and storage path, then asks it for the credit store file.
 * If that file exists, it shares the file through a FileProvider URI with read and write grants.
 * It does this by broadcasting to one target package, with the same "device_id" extra that
 * SharedDataBroadcastReceiver reads. It finishes itself right away, whether or not the file
 * existed.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class SharedDataService extends Activity
{
	private final String TAG = SharedDataService.class.getSimpleName();

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		getIntent();

		Log.i(TAG, "IntentService called on com.telreno.droidarcade");
		DeviceUUIDFactory deviceUUIDFactory = new DeviceUUIDFactory(this);
		Log.i(TAG, "Device id: " + deviceUUIDFactory.getDeviceUuid());
		String deviceIDString = deviceUUIDFactory.getDeviceUuid().toString();

		// The platform is created before it is given the device id and storage path, and the
		// credit store filename is requested only after both are set.
		NativeInterface.CreatePlatform();
		NativeInterface.SetDeviceID(deviceIDString);

		String storagePath = getFilesDir().getAbsolutePath();
		Log.i(TAG, "Storage path: " + storagePath);
		NativeInterface.SetStoragePath(storagePath);

		String storageFilename = NativeInterface.GetCreditStoreFilename();
		Log.i(TAG, "Storage filename: " + storageFilename);
		// The returned filename is used as a full path; nothing is sent if it does not name an
		// existing regular file.
		File file = new File(storageFilename);

		if (file.exists() && file.isFile())
		{
			Uri uri = FileProvider.getUriForFile(this, "com.telreno.droidarcade.fileprovider", file);
			Log.i(TAG, "Sending URI: " + uri);
			// Both read and write are granted because the receiving side opens the URI in "rw"
			// mode.
			grantUriPermission("com.telreno.droidarcadeslots", uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.telreno.droidarcadeslots.BROADCAST");
			broadcastIntent.setPackage("com.telreno.droidarcadeslots");
			broadcastIntent.setDataAndType(uri, "application/data");
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target package even if it
			// is in the stopped state.
			broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES
					| Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			broadcastIntent.putExtra("device_id", deviceIDString);
			sendBroadcast(broadcastIntent);
		}

		// Runs on every start, so the activity never stays on screen.
		finish();
	}
}
