/*
 * Holds one id string, which getName returns.
 */
package com.telreno.droidarcade;

public class GameManifestCollectionInformation {
    public String getName() {
	return id;
    }

    private String id;
}
