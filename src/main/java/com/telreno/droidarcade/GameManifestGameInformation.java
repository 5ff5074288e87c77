package com.telreno.droidarcade;

import java.util.Map;

/**
 * One game's manifest entry. It has only fields and getters, and nothing here assigns the fields.
 */
public class GameManifestGameInformation {

    private String id;

    private String externalID;

    private String name;
    private String socialMediaName;

    private int accessLevel;

    // Specifies if the game is new.
    private boolean newGame;
    
    // Specifies if the game is US locked.
    private boolean usLocked;
    
    // Specifies if zoom is enabled.
    private boolean zoomEnabled;
    
    // Indicates if the game is single-screen.
    private boolean singleScreen;
    
    // Specifies if portrait/landscape is supported.
    private boolean portraitEnabled;
    private boolean landscapeEnabled;

    // Specifies if the lower screen should be rendered first.
    private boolean renderLowerScreenFirst;
    
    private boolean checkHash;
    
    private boolean requiresNetworkConnection;
    
    private boolean swipeToStart;

    private int numberOfTextures; 
    // Size of the game download
    private long downloadSize;

    // Variables for the game icon.
    private String icon;
    private String smallIcon;

    // Variables for the game boxes.
    private Map<String, String> boxFiles;

    // Screen dimensions
    private int screenWidth;
    private int screenHeight;

    public String getId() {
	return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getSocialMediaName() {
	return socialMediaName;
    }
    
    public String getExternalID() {
	return externalID;
    }
    
    /**
     * Appends ".png" to the stored base name, so "pong" gives "pong.png"; a null icon gives
     * "null.png".
     */
    public String getGameIcon() {
        return icon + ".png";
    }
    
    /**
     * Uses the same ".png" suffix rule as getGameIcon, including the "null.png" result for a null
     * name.
     */
    public String getSmallIcon() {
	return smallIcon + ".png";
    }
    
    /**
     * Returns the held map itself, so changes made by callers reach this object.
     */
    public Map<String, String> getBoxFiles() {
        return boxFiles;
    }
    
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
    
    public int getNumberOfTextures() {
        return numberOfTextures;
    }
    
    public long getDownloadSize() {
        return downloadSize;
    }
    
    public boolean isGameNew() {
        return newGame;
    }
    
    public boolean isGameUSLocked() {
        return usLocked;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }
    
    public boolean isSingleScreen() {
        return singleScreen;
    }
    
    public boolean isLandscapeEnabled() {
        return landscapeEnabled;
    }
    
    public boolean isPortraitEnabled() {
        return portraitEnabled;
    }
    
    public boolean shouldRenderLowerScreenFirst() {
        return renderLowerScreenFirst;
    }
    
    public boolean shouldCheckHash() {
	return checkHash;
    }
    
    public boolean requiresNetworkConnection() {
	return requiresNetworkConnection;
    }
    
    public boolean swipeToStart() {
	return swipeToStart;
    }
    
    public int accessLevel() {
	return accessLevel;
    }

}
