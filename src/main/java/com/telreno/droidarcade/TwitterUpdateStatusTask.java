/*
 * Posts a tweet for the text key passed as the first argument. In the background it builds the
 * message through SocialMedia, creates a Twitter client from the token and secret saved in the
 * default preferences and calls updateStatus. Back on the UI thread, success posts TWEET_POSTED
 * and any failure shows a toast. It reads credentials straight from preferences, so it depends on
 * an earlier successful sign-in having stored them.
 */
package com.telreno.droidarcade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {

    String TAG = "TwitterUpdateStatusTask";


    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {
            ObservingService.getInstance().postNotification(Notification.TWEET_POSTED);
        } else {
            Context context = ArcadeApplication.getContext();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, "Tweet failed to post. You may be trying to tweet too often, please try again later.", duration);
            toast.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String message = SocialMedia.getTwitterMessage(strings[0]);

        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
            String token = sharedPrefs.getString(ArcadeApplication.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
            String secret = sharedPrefs.getString(ArcadeApplication.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");

            // getString returns its non-null default for missing keys, so this check passes even
            // when preferences were never written.
            if (token != null && secret != null) {
                AccessToken accessToken = new AccessToken(token, secret);
                TwitterFactory twitterFactory = TwitterUtil.getInstance().getTwitterFactory();
                // A new client per post, made from the shared factory so it carries the consumer
                // settings, leaves the singleton's own client unchanged.
                Twitter twitter = twitterFactory.getInstance(accessToken);
                twitter.updateStatus(message);

                return true;
            }
        } catch (TwitterException e) {
            e.printStackTrace();
            // Any TwitterException, including a rejected or rate-limited post, ends as false and
            // so as the failure toast.
            return false;
        }

        return false;
    }
}
