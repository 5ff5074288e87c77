/*
 * Keeps a changeable map from resource name to hash. Adding a name again replaces its hash,
 * removing an absent name does nothing, and an unknown name gives null.
 */
package com.telreno.droidarcade;

import java.util.HashMap;
import java.util.Map;

public class ResourceHashes
{
	private Map<String, String> resourceHashes;
	
	public ResourceHashes()
	{
		this.resourceHashes = new HashMap<String, String>();
	}
	
	public void addFileHash(
		final String resourceName,
		final String resourceHash)
	{
		resourceHashes.put(resourceName, resourceHash);
	}
	
	public void removeFileHash(final String resourceName)
	{
		resourceHashes.remove(resourceName);
	}
	
	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public Map<String, String> map()
	{
		return resourceHashes;
	}
	
	public String hashForFile(final String resourceName)
	{
		return resourceHashes.get(resourceName);
	}
}
