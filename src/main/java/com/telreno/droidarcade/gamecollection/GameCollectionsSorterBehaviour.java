/*
 * Strategy for reordering a two-dimensional array of game ids and returning the reordered grid.
 */
package com.telreno.droidarcade.gamecollection;

public interface GameCollectionsSorterBehaviour {
	String[][] sort(String[][] shuffledCollection);
}
