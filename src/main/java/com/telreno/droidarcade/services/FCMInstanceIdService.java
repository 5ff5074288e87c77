/*
 * Handles Firebase token refresh by fetching the current token and logging only whether one
 * exists, not its value.
 */
package com.telreno.droidarcade.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TOKEN", "Token refreshed, present = " + (fcmToken != null));
    }
}
