/*
 * Fills the static uuid with double-checked locking: the volatile read lets later constructions
 * skip the class lock, and only the first thread inside it reads the stored string, or stores a
 * fresh random one, before parsing it.
 */
package com.telreno.droidarcade;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for this install. It is made once, at random, kept in its own SharedPreferences file,
 * and the same UUID is returned on every call and every start until the app's data is cleared.
 */
public class DeviceUUIDFactory
{
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private static volatile UUID uuid;

	public DeviceUUIDFactory(Context context)
	{
		if (uuid == null)
		{
			synchronized (DeviceUUIDFactory.class)
			{
				if (uuid == null)
				{
					SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					String id = prefs.getString(PREFS_DEVICE_ID, null);
					if (id == null)
					{
						id = UUID.randomUUID().toString();
						// commit writes synchronously, so the id is saved before it is published
						// in uuid.
						prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
					}
					uuid = UUID.fromString(id);
				}
			}
		}
	}

	public UUID getDeviceUuid()
	{
		return uuid;
	}
}
