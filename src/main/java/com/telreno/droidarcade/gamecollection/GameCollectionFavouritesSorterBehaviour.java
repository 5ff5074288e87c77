/*
 * Replaces the first row of the collection grid with a favourites row built from every known game
 * id. The row holds the games the user has favourited, then up to six games with positive
 * popularity, each group in descending popularity order, with duplicates removed at their later
 * position. Other rows are left as passed in, and the same array is returned.
 */
package com.telreno.droidarcade.gamecollection;

import com.telreno.droidarcade.ArcadeApplication;
import com.telreno.droidarcade.GameManifestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class GameCollectionFavouritesSorterBehaviour implements GameCollectionsSorterBehaviour {
	@Override
	public String[][] sort(String[][] shuffledCollection) {
        final GameManifestManager gameManifestManager = ArcadeApplication.getGameManifestManager();
        Object[] gameIDs = gameManifestManager.getGameIDs(); // get all the games

        // Descending order, so the most popular id comes first.
        Arrays.sort(gameIDs, new Comparator<Object>(){ // sort games by popularity
            @Override
            public int compare(Object o1, Object o2) {
                float op1 = gameManifestManager.popularityValueFromGameId((String) o1);
                float op2 = gameManifestManager.popularityValueFromGameId((String) o2);
                if( op1 > op2 ) {
                    return -1;
                } else if( op1 < op2 ) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        String [] favouriteList = createFavouriteGameListFromGameIDs(gameIDs, gameManifestManager);

        // The collection must have at least one row; an empty outer array throws
        // ArrayIndexOutOfBoundsException here.
        shuffledCollection[0] = favouriteList;
		return shuffledCollection;
	}


    private String[] createFavouriteGameListFromGameIDs(Object[]gameIds, GameManifestManager gameManifestManager)
    {
        List<String> popularGames = new ArrayList<String>();
        List<String> favoritedGames = new ArrayList<String>();

        for(Object idObject : gameIds){
            String id = (String) idObject;
            if(gameManifestManager.hasUserFavouritedGameWithId(id))
                favoritedGames.add(id);
        }

        for(Object gameIdObject : gameIds){
            String gameId = (String) gameIdObject;
            if(popularGames.contains(gameId)) continue;
            // Games with popularity zero or below are skipped, and the loop stops after six are
            // added, so the popular part can hold fewer than six games.
            if(gameManifestManager.popularityValueFromGameId(gameId) > 0) popularGames.add(gameId);
            if(popularGames.size() == 6) break;
        }
        favoritedGames.addAll(popularGames);

        // LinkedHashSet keeps each first occurrence in order, so a favourited game that is also
        // popular stays in the favourites part: favourites [A] plus popular [B, A, C] gives [A, B,
        // C].
        List<String> listWithoutDuplicates = new ArrayList<String>(new LinkedHashSet<String>(favoritedGames));

        // toArray returns Object[], so copyOf with String[].class is used to build a typed String
        // array.
        return Arrays.copyOf(listWithoutDuplicates.toArray(), listWithoutDuplicates.toArray().length, String[].class);
    }
}
