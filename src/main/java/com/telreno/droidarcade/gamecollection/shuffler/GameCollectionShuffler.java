/*
 * Delegates to the shuffle behaviour passed in, which may change the given grid, and returns its
 * result.
 */
package com.telreno.droidarcade.gamecollection.shuffler;

public class GameCollectionShuffler {

    public static String[][] shuffle(String[][] unshuffledGameCollections, GameCollectionsShuffleBehaviour shuffleType)
    {
        return shuffleType.shuffle(unshuffledGameCollections);
    }
}
