/*
 * Finishes Twitter sign-in or restores a saved session on a background thread. Given a verifier,
 * it trades the request token cached in TwitterUtil for an access token and saves token, secret
 * and a logged-in flag to the default preferences. Given a null verifier, it rebuilds the shared
 * Twitter client from the saved token instead. A true result posts TWITTER_READY_TO_POST, which is
 * what lets posting start.
 */
package com.telreno.droidarcade;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterGetAccessTokenTask extends AsyncTask<String, String, Boolean> {

	@Override
	protected Boolean doInBackground(String... strings) {
		
		Twitter twitter = TwitterUtil.getInstance().getTwitter();
		// Uses the token cached by the authenticate task; if none is cached, this call tries to
		// fetch a new one.
		RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
		
		Boolean result = true;

        String verifier = strings[0];
        if (verifier != null) {
		    // No request token, as its fetch failed: the sign-in cannot finish.
		    if (requestToken == null) {
			    return false;
		    }
		    try {
			    // The exchange uses the shared client built without an access token; its failure
			    // leaves the preferences untouched and returns false.
			    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, strings[0]);
			    
	    		editor.putString(ArcadeApplication.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken());
	    		editor.putString(ArcadeApplication.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
	            editor.putBoolean(ArcadeApplication.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
	            // commit writes synchronously, which is acceptable here since this runs off the UI
	            // thread.
	            editor.commit();
            
		    } catch (TwitterException e) {
			    e.printStackTrace();
			    result = false;
		    }
        } else {
            // Missing keys fall back to the default, so this branch always returns true even if no
            // sign-in was ever saved.
            String token = sharedPrefs.getString(ArcadeApplication.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
            String secret = sharedPrefs.getString(ArcadeApplication.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
            AccessToken accessToken = new AccessToken(token,secret);
            // Replaces the singleton's client, so later getTwitter callers act for this account.
            TwitterUtil.getInstance().setAccessToken(accessToken);
        }
		
		
		return result;
		
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
         // A false result posts nothing and shows no message.
         if(result) {
        	ObservingService.getInstance().postNotification(Notification.TWITTER_READY_TO_POST);	
         }
	}
}
