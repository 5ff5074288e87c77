/*
 * Loads StoreInventory.json from the app assets once, in the constructor, with Gson, and answers
 * questions about each SKU. It gives a SKU's value, type and access-level unlock, and lists all
 * SKUs. The static test SKU gets fixed answers before the inventory map is consulted.
 * enableUnlockAtSKU turns an item's access level into one bit and sets it in the player's native
 * access level.
 */
package com.telreno.droidarcade;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

public class StoreInventoryManager
{
	private       StoreInventory mStoreInventory;
	private final String         TAG = StoreInventoryManager.class.getName();

	public StoreInventoryManager()
	{
		InputStream stream = null;
		try
		{
			stream = ArcadeApplication.getContext().getAssets().open("StoreInventory.json");
		}
		catch(IOException e)
		{
			Log.e(TAG, e.getMessage());
		}

		// The whole inventory is parsed here, once; later lookups only read the resulting map.
		mStoreInventory = new Gson().fromJson(new InputStreamReader(stream), StoreInventory.class);
		try
		{
			stream.close();
		}
		catch(IOException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Example: unlock level 3 gives 1 << 2 = 4; with a current level of 1 the new level is 5. OR
	 * keeps bits already set, so repeating the purchase changes nothing. A level of 0 or less
	 * leaves the player's level untouched.
	 */
	public void enableUnlockAtSKU(String SKU)
	{
		final int accessLevelUnlock = getAccessLevelUnlockForPackage(SKU);

		if(accessLevelUnlock > 0)
		{
			final int currentPlayerAccessLevel   = NativeInterface.GetPlayerAccessLevel();
			final int newPlayerAccessLevel       = currentPlayerAccessLevel | (1 << (accessLevelUnlock - 1));
			NativeInterface.SetPlayerAccessLevel(newPlayerAccessLevel);
		}
	}

	/**
	 * The order follows iteration over the map's key set, which depends on the Map type Gson
	 * built.
	 */
	public String[] getAllStoreInventorySKUs()
	{
		final int size = mStoreInventory.getStoreInventory().size();
		String[] SKUs = new String[size];

		final Set<String> ids = mStoreInventory.getStoreInventory().keySet();

		int count = 0;
		for(String id : ids)
		{
			SKUs[count] = id;
			++count;
		}

		return SKUs;
	}

	public int getValueForPackage(String SKU)
	{
		// Static test SKU used for in-app billing; it grants 500 credits.
		if(SKU.equals("android.test.purchased"))
		{
			return 500;
		}

		// The SKU must be present in the inventory, since the lookup result is used without a
		// check; the same holds in the two methods below.
		StoreInventoryInformation storeInventoryInformation = mStoreInventory.getStoreInventory().get(SKU);

		return storeInventoryInformation.getValue();
	}

	public String getTypeOfPackage(String SKU)
	{
		// Static test SKU used for in-app billing; it is treated as a credits package.
		if(SKU.equals("android.test.purchased"))
		{
			return "credits";
		}

		StoreInventoryInformation storeInventoryInformation = mStoreInventory.getStoreInventory().get(SKU);

		return storeInventoryInformation.getType();
	}

	public int getAccessLevelUnlockForPackage(String SKU)
	{
		// Static test SKU used for in-app billing; it unlocks access level 3.
		if(SKU.equals("android.test.purchased"))
		{
			return 3;
		}

		StoreInventoryInformation storeInventoryInformation = mStoreInventory.getStoreInventory().get(SKU);

		// Feeds enableUnlockAtSKU, where only positive values set a bit.
		return storeInventoryInformation.getAccessLevel();
	}
}
