/*
 * Strategy for rearranging a two-dimensional array of game ids and returning the rearranged grid.
 */
package com.telreno.droidarcade.gamecollection.shuffler;

public interface GameCollectionsShuffleBehaviour {
	String[][] shuffle(String[][] unshuffledGameCollections);
}
