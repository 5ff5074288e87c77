/*
 * Runs the first step of Twitter sign-in. In the background it drops any cached request token and
 * fetches a new one from the shared TwitterUtil; then, on the UI thread, it opens that token's
 * authentication URL in a browser, or shows a toast when no token could be had.
 */
package com.telreno.droidarcade;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.auth.RequestToken;

public class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

	@Override
	protected RequestToken doInBackground(String... strings) {

        // Each sign-in asks for a new request token, since Twitter takes one only once.
        TwitterUtil.getInstance().clearRequestToken();
        // getRequestToken returns null when Twitter throws, which is what onPostExecute checks
        // for.
        return TwitterUtil.getInstance().getRequestToken();
	}
	
	@Override
	protected void onPostExecute(RequestToken result) {
		// No request token, e.g. with no network: the sign-in cannot start.
		if (result == null) {
			Toast.makeText(ArcadeApplication.getContext(), "Could not connect to Twitter, please try again later.", Toast.LENGTH_SHORT).show();
			return;
		}
		//open the browser with the new url
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAuthenticationURL()));
		ArcadeApplication.getActivity().startActivity(intent);
	}

}
