/*
 * Wraps the map of store items keyed by SKU, which StoreInventoryManager fills by parsing JSON
 * with Gson.
 */
package com.telreno.droidarcade;

import java.util.Map;

public class StoreInventory
{
	private Map<String, StoreInventoryInformation> inventory;

	public Map<String, StoreInventoryInformation> getStoreInventory()
	{
		return inventory;
	}
}
