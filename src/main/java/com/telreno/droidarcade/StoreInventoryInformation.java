/*
 * Read-only record for one store item, filled by Gson. The getters return the arrays themselves,
 * so changing them changes this item. accessLevel is the one-based bit number used by
 * enableUnlockAtSKU, where 0 means no unlock.
 */
package com.telreno.droidarcade;

public class StoreInventoryInformation
{
	private String id;
	private String type;
	private int    value;
	private int[]  bonusValues;
	private int[]  awardWeightings;
	private int[]  displayWeightings;
	private int    accessLevel;

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public int getValue()
	{
		return value;
	}

	public int[] getBonusValues()
	{
		return bonusValues;
	}

	public int[] getAwardWeightings()
	{
		return awardWeightings;
	}

	public int[] getDisplayWeightings()
	{
		return displayWeightings;
	}

	public int getAccessLevel()
	{
		return accessLevel;
	}
	
}
