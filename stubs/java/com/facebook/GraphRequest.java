// Stand-in for the Facebook SDK's GraphRequest. There is no Graph API here and no sign-in yields a
// token to ask with, so a request is never answered.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private Bundle mParameters = new Bundle();

	private GraphRequest() {
	}

	/**
	 * Both arguments are dropped, unlike the SDK, which keeps them so it can send the request and
	 * call back with the response.
	 */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest();
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		Log.i("GraphRequest", "Graph API not available, request not sent: " + mParameters);
	}
}
