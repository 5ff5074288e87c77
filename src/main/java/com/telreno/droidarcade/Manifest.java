/*
 * Defines the permission name string constant used for C2D messages.
 */
package com.telreno.droidarcade;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.telreno.droidarcade.permission.C2D_MESSAGE";
	}
}
