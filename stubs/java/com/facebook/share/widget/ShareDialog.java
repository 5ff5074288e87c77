// Stand-in for the Facebook SDK's ShareDialog. Sharing to Facebook is not available in this build:
// canShow answers false, and a show reports the error to the registered callback.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public enum Mode { FEED }

	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Fragment fragment) {
	}

	public static boolean canShow(Class<?> contentType) {
		return false;
	}

	/**
	 * The CallbackManager is ignored, unlike the SDK, which passes share results back through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
	}

	public void show(ShareLinkContent content, Mode mode) {
		if (mCallback != null) {
			mCallback.onError(new FacebookException("Facebook sharing is not available: " + content));
		}
	}
}
