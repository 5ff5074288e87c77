/*
 * Dialog fragment that asks the player to share a link to their feed and also shows a page like
 * button. The free-credit flag is stored in the fragment arguments by newInstance and read back in
 * onViewCreated, where the share dialog and its callback are set up. If a share succeeds while the
 * flag is set, the callback logs a free-credit timer through native code, hits a push tag, clears
 * the flag and switches the body text to the already-shared message. setPushConnector must be
 * called before such a success, because the callback uses the connector.
 */
package com.telreno.droidarcade.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.R;

import ie.nordavex.extremepush.PushConnector;

public class FacebookSharerDialogFragment extends DialogFragment  {

    public static String TAG = "fragment_facebook_sharer_dialog";

    /**
     * Created in onViewCreated; onActivityResult passes results to it so that the share dialog's
     * callback can fire.
     */
    private CallbackManager callbackManager;

    private LikeView likeButton;
    private Button postButton;
    private Button notNowButton;
    private TextView bodyTextView;
    private ShareDialog shareDialog;

    /**
     * Seeded from the arguments and cleared after the first successful share, so later successful
     * shares from the same view grant nothing more.
     */
    private boolean isFreeCreditAvailable;
    private PushConnector pushConnector;

    public FacebookSharerDialogFragment(){

    }

    public void setPushConnector(PushConnector pushConnector){
        this.pushConnector = pushConnector;
    }

    /**
     * The flag is stored in arguments rather than a constructor parameter so that it survives when
     * the system recreates the fragment.
     */
    public static FacebookSharerDialogFragment newInstance(boolean isFreeCreditAvailable)
    {
        FacebookSharerDialogFragment frag = new FacebookSharerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFreeCreditAvailable", isFreeCreditAvailable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_facebook_sharer_dialog, container, false);
        // Clears the window background so that only the inflated layout is visible, and drops the
        // dialog's title bar.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isFreeCreditAvailable = getArguments().getBoolean("isFreeCreditAvailable");

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        // Only success changes state; cancel and error are just logged, which leaves the flag set
        // so the player can try sharing again.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook_sharer", "success");
                if(isFreeCreditAvailable)
                {
                    // The Facebook free-credit slot key comes from the configuration setting under this key.
                    String facebookCredits = NativeInterface.ConfigurationSetting("2241966B-24F9-4C7A-AC21-7EA7D59FB179");
                    // The setting value goes straight to native code to start the free-credit
                    // timer, and the push tag is hit afterwards; clearing the flag next stops a
                    // second share from repeating both.
                    NativeInterface.LogFreeCreditTimer(facebookCredits);
                    pushConnector.hitTag(getResources().getString(R.string.FacebookFreeCreditTag));
                    isFreeCreditAvailable = false;
                    refreshBodyTextView();
                }

            }

            @Override
            public void onCancel() {
                Log.d("facebook_sharer", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook_sharer", "error " + error);
            }
        });

        postButton = (Button) view.findViewById(R.id.facebook_post_button);
        likeButton = (LikeView) view.findViewById(R.id.facebook_like_button);
        notNowButton = (Button) view.findViewById(R.id.facebook_not_now_button);

        postButton.setOnClickListener(PostButtonOnClickListener());
        likeButton.setOnClickListener(LikeButtonClickListener());
        notNowButton.setOnClickListener(NotNowButtonOnClickListener());

        likeButton.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeButton.setObjectIdAndType(
                "https://www.facebook.com/examplearcade",
                LikeView.ObjectType.PAGE);
        likeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

        bodyTextView = (TextView)view.findViewById(R.id.facebook_alert_dialog_body_text_view);

        // Sets the first body text from the flag; the success callback calls the same method again
        // after it clears the flag.
        refreshBodyTextView();
    }

    private void refreshBodyTextView()
    {
        if(isFreeCreditAvailable)
        {
            bodyTextView.setText(getResources().getString(R.string.facebook_alert_dialog_share_message));
        }
        else
        {
            bodyTextView.setText(getResources().getString(R.string.facebook_alert_dialog_already_shared_message));
        }
    }

    private View.OnClickListener NotNowButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
    }


    private View.OnClickListener LikeButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    private View.OnClickListener PostButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the SDK cannot show link content, the tap does nothing. Feed mode posts to
                // the user's feed, and the outcome arrives through the callback registered in
                // onViewCreated.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://share.arcade.example/app"))
                            .build();

                    shareDialog.show(linkContent, ShareDialog.Mode.FEED);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the callback manager so that the registered share callback can
        // receive the outcome of the share.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
