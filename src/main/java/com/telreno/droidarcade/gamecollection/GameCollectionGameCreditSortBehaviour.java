/*
 * Sorts each row in place by the native credit-store value of each game id, highest first, and
 * returns the same array.
 */
package com.telreno.droidarcade.gamecollection;

import com.telreno.droidarcade.NativeInterface;

import java.util.Arrays;
import java.util.Comparator;

public class GameCollectionGameCreditSortBehaviour implements GameCollectionsSorterBehaviour {
	@Override
	public String[][] sort(String[][] shuffledCollection) {
		for(String[] shuffledCollectionRow : shuffledCollection){
			Arrays.sort(shuffledCollectionRow, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					// Subtracting lhs from rhs gives descending order: with lhs 5 and rhs 2 the
					// result is -3, so 5 sorts first.
					return NativeInterface.GetCreditStore(rhs) - NativeInterface.GetCreditStore(lhs);
				}
			});
		}
		return shuffledCollection;
	}
}
