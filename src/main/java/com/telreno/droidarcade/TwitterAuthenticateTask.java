package com.telreno.droidarcade;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.auth.RequestToken;

public class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

	@Override
	protected RequestToken doInBackground(String... strings) {

        return TwitterUtil.getInstance().getRequestToken();
	}
	
	@Override
	protected void onPostExecute(RequestToken result) {
		//open the browser with the new url
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getAuthenticationURL()));
		ArcadeApplication.getActivity().startActivity(intent);
	}

}
