/*
 * Appends to the first row each game id from the later rows that has a positive native
 * credit-store value and is not already in the first row, keeping the order in which they are
 * found. Later rows are unchanged, and the same array is returned.
 */
package com.telreno.droidarcade.gamecollection.shuffler;

import com.telreno.droidarcade.NativeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameCollectionGameCreditTopGameShuffler implements GameCollectionsShuffleBehaviour {

	@Override
	public String[][] shuffle(String[][] shuffledCollection) {
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that can grow;
		// the grid needs at least one row.
		List<String> firstRowGameIds = new ArrayList<String>(Arrays.asList(shuffledCollection[0]));
		for(int i = 1; i < shuffledCollection.length; i++){
			for(String gameId : shuffledCollection[i]) {
				if (NativeInterface.GetCreditStore(gameId) > 0 && !firstRowGameIds.contains(gameId)) {
					firstRowGameIds.add(gameId);
				}
			}
		}
		shuffledCollection[0] = firstRowGameIds.toArray(new String[firstRowGameIds.size()]);
		return shuffledCollection;
	}
}
