/*
 * Applies the sorting behaviour passed in to the game id grid and returns that behaviour's result.
 */
package com.telreno.droidarcade.gamecollection;

public class GameCollectionSorter {
	public static String[][] sort(String[][] gameCollections, GameCollectionsSorterBehaviour sortType)
	{
		return sortType.sort(gameCollections);
	}
}
