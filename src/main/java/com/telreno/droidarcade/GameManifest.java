/*
 * Exposes three private fields through getters: a map of per-game information, an array of
 * obsolete resource file names, and a map of object arrays.
 */
package com.telreno.droidarcade;

import java.util.Map;

public class GameManifest {
    public Map<String, GameManifestGameInformation> getGameManifest() {
	return gameManifest;
    }
    public String[] getObsoleteResourceFiles() {
	return obsoleteResourceFiles;
    }
    public Map<String, Object[]> getCollections() {
	return collections;
    }
    private Map<String, GameManifestGameInformation> gameManifest;
    private String[] obsoleteResourceFiles;
    private Map<String, Object[]> collections;
}
