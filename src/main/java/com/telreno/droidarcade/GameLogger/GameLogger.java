/*
 * Keeps a popularity score for each game in the default shared preferences, under the key formed
 * by the game id plus "_popularity". Each didPlayGame call raises this game's score and then
 * lowers every other game listed by the game manifest manager. The play counter lives only in this
 * object, so the bonus grows only across repeated calls on the same instance.
 */
package com.telreno.droidarcade.GameLogger;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telreno.droidarcade.ArcadeApplication;

public class GameLogger {

	
	private String gameShort;
	private int numberOfPlays;
	
	private GameLogger(){};
	
	public GameLogger(String gameShortName){
		this.gameShort = gameShortName;
		numberOfPlays = 0;
	}
	
	/**
	 * The raise must run before the loop over other games, which skips only the id equal to
	 * gameShort.
	 */
	public void didPlayGame(){
		increasePopularityOfThisGame();
		decreasePopularityOfOtherGames();
	}
	
	private void increasePopularityOfThisGame(){
		numberOfPlays++;
		
		// Bonus per call is 1 on the first play, then 1.01 times the earlier plays plus 1: call
		// one adds 1, call two adds 2.01, call three adds 3.02.
		int prevPlayCount = numberOfPlays-1;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
		String popularityKey = gameShort+"_popularity";
		float oldPopularity = preferences.getFloat(popularityKey, 0);
		float newPopularity;
		
		if(prevPlayCount > 0){
			newPopularity = (float) (oldPopularity + ((1.01 * prevPlayCount) + 1.0));
		}
		else{
			newPopularity = oldPopularity + 1.0f;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(popularityKey, newPopularity);
		editor.commit();
	}
	
	private void decreasePopularityOfOtherGames(){
		Object[] gameIDs = ArcadeApplication.getGameManifestManager().getGameIDs();
		for(Object gameIDObject : gameIDs){
			String gameID = (String) gameIDObject;
			if(!gameID.equals(gameShort)){
				decreaseGamePopularity(gameID);
			}
		}
	}
	
	/**
	 * Scores above 1 drop by 1; anything at 1 or below, including a missing key read as 0, becomes
	 * 0, so scores never go negative.
	 */
	private void decreaseGamePopularity(String gameID){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
		String popularityKey = gameID+"_popularity";
		float oldPopularity = preferences.getFloat(popularityKey, 0);
		float newPopularity;
		
		if(oldPopularity > 1){
			newPopularity = oldPopularity - 1.0f;
		}
		else{
			newPopularity = 0;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(popularityKey, newPopularity);
		editor.commit();
	}
}
