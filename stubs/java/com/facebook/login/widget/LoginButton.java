// Stand-in for the Facebook SDK's LoginButton: a real Button (usable from layouts) whose tap tells
// the registered callback that Facebook sign-in is unavailable in this build.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
	private FacebookCallback<LoginResult> mCallback;
	private List<String> mReadPermissions = new ArrayList<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onError(new FacebookException("Facebook sign-in is not available (asked for " + mReadPermissions + ")"));
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		mReadPermissions = new ArrayList<String>(permissions);
	}

	/**
	 * The CallbackManager is ignored, unlike the SDK, which registers the callback with it so that
	 * login results come back through onActivityResult.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}
}
