/*
 * Runs the main lobby screen: a tabbed game menu in a ViewPager, a top bar with the credit balance
 * and a free-credit button, and the hand-off from a game tap to native game launch. onCreate
 * builds the views and the free-credit timers, unless a cold start is needed, in which case it
 * passes control to the splash screen and finishes. onResume registers this activity with
 * ObservingService and asks native code for free-credit data. Native replies and timer ticks come
 * back as notifications to update(), which starts timers, formats the countdown, enables
 * collection and adds claimed credit. A game launch goes from onGameButtonClicked to
 * NativeInterface.LaunchGame, to a kGameLaunched notification, to launchGame, which opens
 * GameActivity; kGameShutdownComplete then clears the running game. Lifecycle calls, activity
 * results and intents are also passed to the push connector, which receives usage tags and events.
 */
package com.telreno.droidarcade;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telreno.droidarcade.boost.CreditBoostHandler;
import com.telreno.droidarcade.facebook.FacebookSharerDialogFragment;
import com.telreno.droidarcade.store.StoreActivity;
import com.telreno.droidarcade.whatsnew.WhatsNewActivity;
import com.telreno.droidarcade.xtremepush.XtremePushMessageAlert;
import com.viewpagerindicator.TabPageIndicator;

import ie.nordavex.extremepush.MessageResponseListener;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * As an Observer, update receives a Notification for each key registered in
 * startObservingNotifications. As a MessageResponseListener, it receives push messages once
 * onCreate registers it with the push connector.
 */
public class ArcadeAndroidActivity extends FragmentActivity implements Observer, MessageResponseListener
{
	/**
	 * Credit added per claim for each source. The setup methods copy these into mFreeCreditValues,
	 * and claim responses read them from there.
	 */
	private final int PRIMARY_FREE_CREDIT_AMOUNT = 500;
	private final int FACEBOOK_FREE_CREDIT_AMOUNT = 500;
	private final int TWITTER_FREE_CREDIT_AMOUNT = 500;
	private final int RATE_FREE_CREDIT_AMOUNT = 500;
	
	private static final int REQUEST_WRITE_PERMISSION = 3;
	private static final int READ_WRITE_PERMISSION = 4;
	
	/**
	 * Each timer is also stored in mFreeCreditTimers under its configuration key, so a claim reply
	 * that carries only a timer ID can find it. These fields are used where the code already knows
	 * which source it means.
	 */
	private FreeCreditTimer primaryFreeCreditTimer;
	private FreeCreditTimer facebookFreeCreditTimer;
	private FreeCreditTimer twitterFreeCreditTimer;

	/**
	 * Set to true when a session response arrives, and also by the store button's click handler.
	 * onStart queries support tasks only while it is true.
	 */
	private boolean hasSessionID = false;
	/**
	 * Converts server seconds to milliseconds and milliseconds to seconds. Because it is an int,
	 * multiplying it by another int is done in int arithmetic before any widening to long.
	 */
	private final int MS_PER_SECONDS         = 1000;
	/**
	 * onActivityResult compares the request code with this to decide whether to log a Twitter
	 * free-credit claim.
	 */
	private final int TWITTER_REQUEST_CODE = 1;

	private final String TAG = "ArcadeAndroidActivity";
	private final String PREV_APP_VERSION = "8904789345789034790342u9056";
	
	/**
	 * True from a successful launch request in onGameButtonClicked until launchGame runs. While it
	 * is set, top-bar clicks are ignored and no second launch is started.
	 */
	private boolean gameLaunchIsPending;

	
	/**
	 * The connectivity receiver and its filter. onResume registers the receiver and onPause
	 * unregisters it, so NETWORK_CONNECTIVITY_CHANGED is only posted while the activity is in the
	 * foreground.
	 */
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	
	/**
	 * Both maps are keyed by the string that NativeInterface.ConfigurationSetting returns for each
	 * source's key. That string is also the timerID that native claim replies report.
	 */
	private Map<String, FreeCreditTimer> mFreeCreditTimers;
	private Map<String, Integer>       mFreeCreditValues;

    private TextView                   creditDisplay;
    private TextView                   boostTimeLeftLabel;
    private SharedDataBroadcastReceiver sharedDataBroadcastReceiver;
    private AlertDialog                connectionErrorDialog;
    
    //INSTANCE VARIABLES
    private Button                     pubFruitsLogoButton;
    private Button                     storeButton;
    private Button                     freeCreditButton;
    private Button                     facebookButton;
    private Button                     twitterButton;
    private Button                     settingsButton;
    private LoginButton                facebookLoginButton;

	/**
	 * Set to true once the free-credit timers have been started from a server response.
	 */
	private boolean                     mTimerResponseReceived = false;
	/**
	 * Static, so it survives re-creation of the activity. A non-null value means a game is
	 * launching or running, and onGameButtonClicked refuses further launches until
	 * kGameShutdownComplete sets it back to null.
	 */
	private static String             mGameID;
	private GameManifestManager         mGameManifestManager;
	private NativeInterfaceFactory      nativeInterfaceFactory;

    /**
     * Holds the notification keys that startObservingNotifications appends and that onStop walks
     * to remove observers.
     */
    private List<String> notifications;

    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private MenuFragmentAdapter mAdapter;
    /**
     * The credit balance when a game starts. SendXTremePushGameInfo compares it with the balance
     * after shutdown to report a win or a loss.
     */
    private int creditStartAmount;
    /**
     * Receives activity results forwarded from onActivityResult, which is how the Facebook login
     * button completes its login flow.
     */
    private CallbackManager callbackManager;

    @Override
	public void messageResponseReceived( Message message, HashMap<String, String> allResponse, WeakReference<Context> contextRef )
	{
		XtremePushMessageAlert.Show( message, this, mGameManifestManager);
		Log.d("PUSH RECEIVED", "recieved push message here");
	}

    @Override
    public void onBackPressed() {
        
    }

    /**
     * Builds the Facebook login callback. On success it sends a Graph "me" request for the email
     * field, and when that reply arrives it tags the push profile with the address. Cancel and
     * error are only logged.
     */
    private FacebookCallback<LoginResult> facebookCallback() {

        FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request =
                        GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                String email = object.optString("email");
                                Log.d(TAG, "user email is " + email);
                                if (email!=null) {
                                    PushConnector.mPushConnector.hitTag("user.email", email);
                                }
                            }
                        });
                // Limits the Graph request to the email field. executeAsync returns at once, and
                // onCompleted runs later when the reply arrives.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook onError");
            }
        };

        return facebookCallback;
    }

    /**
     * * * * * * * * * * * * * *
     * * * LIFE CYCLE METHODS * *
     * * * * * * * * * * * * * *  
     */
    
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Registered first, so push messages that arrive during the rest of start-up still reach
        // messageResponseReceived.
        PushConnector.mPushConnector.setMessageResponseListener(this);
        Log.d(TAG, ArcadeApplication.getCurrentSystemTimeFormatted("dd-MM-yyyy"));
        // The native bridge is created only when it has not been set up yet, so later re-creations
        // of this activity reuse the existing one.
        if (!NativeInterfaceFactory.SetupComplete())
        {
            nativeInterfaceFactory = new NativeInterfaceFactory();
            nativeInterfaceFactory.create(this);
        }
        ArcadeApplication.setContext(this);
        InitialiseLuckyPatcherProtection();
        //Setup the game screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_layout);

        // The CallbackManager must exist before registerCallback is called on the login button.
        // onActivityResult later forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "user_likes", "email"));
        facebookLoginButton.registerCallback(callbackManager, facebookCallback());

        creditStartAmount = NativeInterface.GetCreditStore();

        // Obtain the shared Tracker instance.
        ArcadeApplication arcadeApplication = (ArcadeApplication) getApplication();
        arcadeApplication.getTracker(ArcadeApplication.TrackerName.APP_TRACKER);

        Log.i(TAG, "onCreate()");

        notifications = new ArrayList<>();
        // If the activity was opened by the Twitter OAuth redirect, checkForReturnFromTwitter
        // starts the token exchange and returns true. In that case the application-level setup in
        // the block below is skipped.
        boolean isReturnFromTwitter = checkForReturnFromTwitter(getIntent());

        if (!isReturnFromTwitter)
        {
            Log.d(TAG, "checkForReturnFromTwitter returned false");
            ArcadeApplication.setActivity(this);
            ArcadeApplication.setContext(this);
            ArcadeApplication.initialise();
            Intent intent = getIntent();
            ArcadeApplication.setSupportedTextureCompressionFormat(intent.getStringExtra("mSupportedTextureCompressionFormat"));
        }

        // When a cold start is needed, the splash screen is started and this activity finishes.
        // The lobby setup in the else branch is skipped, so mPager, mIndicator and the free-credit
        // maps stay null.
        if (ArcadeApplication.getNeedColdStart())
        {
            Log.i(TAG, "Performing manual cold start because Android is too stupid to do it for itself");
            Intent intent = new Intent( this, SplashScreenActivity.class ).setPackage( "com.telreno.droidarcade" );
            startActivity( intent );
            finish();
        }
        else
        {
            gameLaunchIsPending = false;

            //Initialise global or required fields
            Window window = getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

            // Makes the hardware volume keys adjust the music stream while this screen is shown.
            ArcadeAndroidActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            mGameManifestManager = ArcadeApplication.getGameManifestManager();
            ArcadeApplication.getGameManifestManager().setupGameStores();

            //Setup ViewPager
            mAdapter = new MenuFragmentAdapter(getSupportFragmentManager(), this);

            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);

            mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
            mIndicator.setTabIconLayoutWeights( getResources().getIntArray( R.array.tab_bar_icon_layout_weights ) );
            mIndicator.setWeightSum( getResources().getInteger( R.integer.tab_bar_weight_sum ) );
            mIndicator.setTabBarIconTextSize( getResources().getDimension( R.dimen.tab_bar_icon_text_size ) );
            mIndicator.setViewPager(mPager);

            //Setup Free Credit
            mFreeCreditTimers = new HashMap<>();
            mFreeCreditValues = new HashMap<>();
            setupPrimaryFreeCredit();
            setupFacebookFreeCredit();
            setupTwitterFreeCredit();

            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Forwards only connectivity-change broadcasts, as a NETWORK_CONNECTIVITY_CHANGED
            // notification to all observers.
            mNetworkStateIntentReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ObservingService.getInstance().postNotification(Notification.NETWORK_CONNECTIVITY_CHANGED);
                    }
                }
            };

            setupTopBar();

            PushConnector.mPushConnector.getDeviceInfo(this);
            
            String formattedDate = ArcadeApplication.getCurrentSystemTimeFormatted( ArcadeApplication.LOG_TIME_FORMAT );
            String logEntry = formattedDate + "  [APP LOADED       ]  ";
            NativeInterface.LogEvent(logEntry);

            NativeInterface.retrySessionId();

            //On a minor update, halve the player access level
            if (ArcadeApplication.isMinorUpdate()) {
                // Shifting right by one halves a non-negative level and drops the remainder: 7
                // becomes 3, and 1 becomes 0.
                int accessLevel = NativeInterface.GetPlayerAccessLevel();
                accessLevel = (accessLevel >> 1);
                NativeInterface.SetPlayerAccessLevel(accessLevel);
            }

            if (ArcadeApplication.isFreshInstall()) {
                PushConnector.mPushConnector.hitTag(getResources().getString(R.string.FreshInstallTag));
            }

            //Check if app has updated, toggle favourites and show WhatsNewScreen
            if (ArcadeApplication.isMajorUpdate() || ArcadeApplication.isMinorUpdate() || ArcadeApplication.isPatch())
            {
                if (ArcadeApplication.shouldShowWhatsNewScreen()) {
                    Intent whatsNewIntent = new Intent(this, WhatsNewActivity.class);
                    startActivity(whatsNewIntent);
                }
                //Toggle favourites
                mGameManifestManager.userDidToggleFavouriteGameWithId("tornado");
                mGameManifestManager.userDidToggleFavouriteGameWithId("crazyCrowns");
                mGameManifestManager.userDidToggleFavouriteGameWithId("festiveFrenzy");
            }

            // Called last, after every version check in this method has read the stored
            // components.
            ArcadeApplication.persistCurrentVersionComponents();
        }
	}
	
	/**
	 * Looks up the primary timer's ID through ConfigurationSetting and uses it as the key in both
	 * maps. A claim reply that carries that ID then finds this timer and its credit amount.
	 */
	private void setupPrimaryFreeCredit()
	{
        primaryFreeCreditTimer = new FreeCreditTimer( NativeInterface.ConfigurationSetting( "755232A5-2557-42EB-BCE2-BE9BE24007C1" ) );
        mFreeCreditTimers.put( NativeInterface.ConfigurationSetting( "755232A5-2557-42EB-BCE2-BE9BE24007C1" ), primaryFreeCreditTimer);
        mFreeCreditValues.put( NativeInterface.ConfigurationSetting( "755232A5-2557-42EB-BCE2-BE9BE24007C1" ), PRIMARY_FREE_CREDIT_AMOUNT);
	}
	
	/**
	 * Same pattern as the primary source: the Twitter timer and its amount are stored under the
	 * Twitter configuration key.
	 */
	private void setupTwitterFreeCredit()
	{
        twitterFreeCreditTimer = new FreeCreditTimer( NativeInterface.ConfigurationSetting( "FF368E44-51C9-4012-9EDC-7F171B06CA34" ) );
        mFreeCreditTimers.put( NativeInterface.ConfigurationSetting( "FF368E44-51C9-4012-9EDC-7F171B06CA34" ), twitterFreeCreditTimer );
        mFreeCreditValues.put( NativeInterface.ConfigurationSetting( "FF368E44-51C9-4012-9EDC-7F171B06CA34" ), TWITTER_FREE_CREDIT_AMOUNT );
	}
	
	/**
	 * Same pattern again: the Facebook timer and its amount are stored under the Facebook
	 * configuration key.
	 */
	private void setupFacebookFreeCredit()
	{
        facebookFreeCreditTimer = new FreeCreditTimer( NativeInterface.ConfigurationSetting( "2241966B-24F9-4C7A-AC21-7EA7D59FB179" ) );
        mFreeCreditTimers.put( NativeInterface.ConfigurationSetting( "2241966B-24F9-4C7A-AC21-7EA7D59FB179" ), facebookFreeCreditTimer);
        mFreeCreditValues.put( NativeInterface.ConfigurationSetting( "2241966B-24F9-4C7A-AC21-7EA7D59FB179" ), FACEBOOK_FREE_CREDIT_AMOUNT);
	}
	
	/**
	 * Called from every onResume. onStop removes all of these observers except
	 * kGameShutdownComplete, which stays registered until onDestroy, so a game that ends while the
	 * lobby is stopped still reaches update and clears mGameID.
	 */
	private void startObservingNotifications() {
		
        notifications.add( Notification.FREE_CREDIT_TIME_UPDATED );
        notifications.add( Notification.FREE_CREDIT_TIME_EXPIRED );
        notifications.add( Notification.kGameLaunched );
        notifications.add( Notification.kGameShutdownComplete );
        notifications.add( Notification.CREDIT_UPDATED );
        notifications.add( Notification.kCreditChanged );
        notifications.add( Notification.kAndroidFreeCreditTimerResponse );
        notifications.add( Notification.kAndroidLogFreeCreditTimerResponse );
        notifications.add( Notification.kAndroidSupportRequestReceived );
        notifications.add( Notification.kFailedSessionIdResponse );
        notifications.add(Notification.kAndroidSessionIDResponse);
        notifications.add( Notification.kAndroidLogFreeCreditTimerResponseError );
        notifications.add( Notification.TWEET_POSTED );
        notifications.add( Notification.TWITTER_READY_TO_POST);
        notifications.add( Notification.kAndroidEmailReady);
        notifications.add( Notification.kAndroidDidReceiveSessionResponse );
        notifications.add( Notification.kAndroidDidReceiveFreeCreditSystemData );
        notifications.add( Notification.SHOULD_REFRESH_MAIN_GAME_SCREEN );
        notifications.add( Notification.INSTALL_FINISHED );
        notifications.add( Notification.kAndroidGetServerDateResponse );
        
        for (String key : notifications)
        {
        	ObservingService.getInstance().addObserver(key, this); 
        }
	}

    /**
     * * * * * * * * * * * * * * *
     * * * OVERRIDE METHODS * * *
     * * * * * * * * * * * * * * *
     */

	@Override
    protected void onStart()
	{
		// Support tasks are queried only after a session response has set hasSessionID. Shared
		// credit is initialised here and released again in onStop.
		Log.i(TAG, "onStart()");
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    Log.i(TAG, "density: " + getResources().getDisplayMetrics().densityDpi);
        if(hasSessionID) {
            NativeInterface.QuerySupportTasks();
        }

        PushConnector.mPushConnector.onStart(this);
        Log.i( TAG, "Initialising shared credit on com.telreno.droidarcade" );
		ArcadeApplication.initialiseSharedCredit( this );

		// An activity count of 1 is taken to mean the app has just come to the foreground, which
		// triggers the foreground event and tag.
		if(ArcadeApplication.getActivityCount() == 1) {
			PushConnector.mPushConnector.hitEvent( this, getResources().getString(R.string.AppForegroundedEvent), "");
			PushConnector.mPushConnector.hitTag(getResources().getString(R.string.AppForegroundedTag));
		}
	}

	// call super first
	@Override
	protected void onStop()
	{
		Log.i(TAG, "onStop()");
		super.onStop();
		ArcadeApplication.deinitialiseSharedCredit();

		if(ArcadeApplication.getActivityCount() == 0) {
			// Integer division turns milliseconds into whole seconds, for example 5,432 ms becomes
			// 5 s. The last become-active time is then subtracted and the result is sent as the
			// active-time tag.
			long currentTime = System.currentTimeMillis() / MS_PER_SECONDS;
			long appSessionLength = currentTime - ArcadeApplication.getLastBecomeActiveTime();
			Log.d(TAG, "app session length = " + Long.toString(appSessionLength));
			PushConnector.mPushConnector.hitTag(getResources().getString(R.string.AppActiveTimeTag), Long.toString(appSessionLength));
			PushConnector.mPushConnector.hitEvent( this, getResources().getString(R.string.AppBackgroundedEvent), "");
		}

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // kGameShutdownComplete is skipped here so the game's end is still seen while the activity
        // is stopped.
        for (String key : notifications)
        {
        	if (!key.equals(Notification.kGameShutdownComplete))
        	{
        		ObservingService.getInstance().removeObserver(key, this); 
        	}
        }
        
        PushConnector.mPushConnector.onStop(this);
	}
	
	/**
	 * Binds the top-bar views in order. setupFacebookButton and setupTwitterButton have empty
	 * bodies, so facebookButton and twitterButton are never assigned and stay null.
	 */
	private void setupTopBar() {
		
		setupPubFruitsLogo();
		
        setupStoreButton();
        
        setupCreditDisplay();
        
        setupFreeCreditButton();

        setupFacebookButton();
        
        setupTwitterButton();
        
        setupSettingsButton();
        
	}
	
	private void setupStoreButton() {
		
		// The click opens the store through onStoreButtonPressed only while no game launch is
		// pending.
		storeButton = (Button) findViewById(R.id.store_button_lobby);
        storeButton.setOnClickListener(new Button.OnClickListener() {       
            @Override
            public void onClick(View v) {
                hasSessionID = true;
            	if (hasSessionID)
            	{
                    if(!gameLaunchIsPending) {
                        onStoreButtonPressed();
                    }
            	}
            	else
            	{
                    new AlertDialog.Builder(ArcadeAndroidActivity.this).
                            setTitle("Error Opening Store").
                            setMessage("Error connecting to server, please try again later").
                            setPositiveButton(getResources().
                            getString(R.string.alert_dialog_dismiss_button_text), null).create().show();

            	}
            }
        });	
	}
	
	private void setupCreditDisplay() {
		
		creditDisplay = (TextView) findViewById( R.id.credit_display_text_view_lobby );
 
        // Shows the native credit value at start-up. onResume and the credit notifications in
        // update keep it current afterwards.
        creditDisplay.setText("" + NativeInterface.GetCreditStore());
        
	}
	
	private void setupFreeCreditButton() {
		
		freeCreditButton = (Button) findViewById(R.id.free_credit_button);
        freeCreditButton.setOnClickListener(new Button.OnClickListener() {       
            @Override
            public void onClick(View v) {
                if( !gameLaunchIsPending ) {
                    onFreeCreditPressed();
                }
            }
        });
		
        // This label shows the remaining boost time. SetFreeCreditState shows or hides it, and
        // refreshBoostCountdown writes its text.
        boostTimeLeftLabel = (TextView) findViewById(R.id.boost_time_left_text_view_lobby);
	}

	/**
	 * Chooses the boost or the normal looping drawable depending on whether a credit boost is
	 * active at the time of the call. The caller has to start the returned animation.
	 */
	private AnimationDrawable CreateCreditLoopAnimation()
	{
		AnimationDrawable freeCreditLoopAnimation;
		
		if (CreditBoostHandler.getInstance().isCreditBoostActive())
		{
			freeCreditLoopAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.free_credit_boost_loop);
		}
		else
		{
			freeCreditLoopAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.free_credit_loop);
		}
		
		return freeCreditLoopAnimation;
	}
	
	private void ShowFacebookSharerDialogFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The dialog is told whether the Facebook timer currently allows a credit claim.
		FacebookSharerDialogFragment dialog = FacebookSharerDialogFragment.newInstance(facebookFreeCreditTimer.isFreeCreditAvailable());
		dialog.setPushConnector(PushConnector.mPushConnector);
		dialog.show(fragmentManager, FacebookSharerDialogFragment.TAG);
	}
	
	private void setupSettingsButton() {
		
    	settingsButton = (Button) findViewById( R.id.settings_button_lobby );
        settingsButton.setOnClickListener( new Button.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
                if(!gameLaunchIsPending) {
                    onSettingsPressed();
                }
			}
        });
	}
	
	/**
	 * Builds the install prompt. "Yes please" opens the store listing and "Not right now" only
	 * dismisses the dialog.
	 */
	private AlertDialog createAlertDialog( String title, String message )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( title );
		builder.setMessage( message );

		builder.setPositiveButton("Yes please", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();

				//Try to launch the Market app
				Intent launchMarketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.telreno.droidarcadeslots") );
				// If no app handles the market: scheme, startActivity throws
				// ActivityNotFoundException, and the same listing is opened as an https page
				// instead.
				try {
					startActivity(launchMarketIntent);
				} catch (ActivityNotFoundException e) {
					//could not find google play, but lets try the browser version
					Intent launchBrowserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=com.telreno.droidarcadeslots") );
					startActivity(launchBrowserIntent);
				}
			}
		});

		builder.setNegativeButton("Not right now", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// AlertDialog.Builder.setOnDismissListener exists only from API 17, so it is guarded here.
		// The listener is empty. Below API 17, the dialog is instead made not cancellable by
		// touching outside it.
		if (Build.VERSION.SDK_INT >= 17) {
			builder.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
				}

			});
			return builder.create();
		}
		else
		{
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		
	}
	
	private void setupPubFruitsLogo() {
		
		pubFruitsLogoButton = (Button) findViewById(R.id.pub_fruits_logo_lobby);
		pubFruitsLogoButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(!gameLaunchIsPending) {
                    // getLaunchIntentForPackage returns null when the other app is not installed,
                    // and that null selects the install prompt.
                    Intent i = getPackageManager().getLaunchIntentForPackage("com.telreno.droidarcadeslots");
                    if (i != null) {
                        startActivity(i);
                    } else {
                        AlertDialog dialog = createAlertDialog("Notice", "You don't have Pub Slots installed. Do you want to install it now?");
                        dialog.show();
                    }
                }

            }
		});
	}
	
	private void onStoreButtonPressed()
    {
        // if the internet is available
        if(ArcadeApplication.checkConnection())
        {
            // An empty gameID extra is passed when the store is opened from the lobby. Without a
            // connection, an error dialog is shown instead.
            Intent intent = new Intent(this, StoreActivity.class);
            intent.putExtra("gameID", "");
            ArcadeApplication.playClickSound();
            this.startActivity(intent);   
        }
        else
        {
            getConnectionErrorDialog("The store is unavailable, check your internet connection and try again.").show();
        } 
    }
    
    /**
     * Builds a new error dialog on each call, with a single OK button that dismisses it.
     */
    private AlertDialog getConnectionErrorDialog(String msg) {
        
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Error");
        alertBuilder.setMessage(msg);
        alertBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                 
                @Override
                public void onClick(DialogInterface alertDialog, int which) {
                    alertDialog.dismiss();
                    
                }
        });
        return alertBuilder.create();
    }
	
	/**
	 * Does nothing unless the primary timer reports that credit is available. If there is a
	 * connection, the claim for the primary timer ID is sent to native code, and the reply arrives
	 * later in update.
	 */
	private void onFreeCreditPressed()
    {
        if(primaryFreeCreditTimer.isFreeCreditAvailable()) {
        	
        	if(ArcadeApplication.checkConnection()) {
        		        		
        		Toast.makeText(this, "Claming free credit...", Toast.LENGTH_SHORT).show();
                NativeInterface.LogFreeCreditTimer(NativeInterface.ConfigurationSetting("755232A5-2557-42EB-BCE2-BE9BE24007C1"));
                // The button stays disabled until the claim is answered. The error reply
                // re-enables it, and the success reply restarts the timer, which then drives the
                // button's text and enables it again when it runs out.
                freeCreditButton.setEnabled(false);
            	PushConnector.mPushConnector.hitTag(getResources().getString(R.string.PrimaryFreeCreditTag));
                // The yellow background and timer text colour show the pending or counting-down
                // state. SetFreeCreditState switches back to red when the timer expires.
                freeCreditButton.setBackgroundResource(R.drawable.collect_free_credits_yellow);
                freeCreditButton.setTextColor(ContextCompat.getColor(this, R.color.free_credit_timer_text));
        	} else {
        		connectionErrorDialog = getConnectionErrorDialog("Please check your internet connection and try again.");
        		connectionErrorDialog.show();
        	}
        }

    }

    private void onSettingsPressed()
    {
    	// goes to Downloads screen
    	Intent intent = new Intent(getApplicationContext(), DownloadsActivity.class).setPackage("com.telreno.droidarcade");
		ArcadeApplication.playClickSound();
		this.startActivity(intent);
	}

    /**
     * The message warns that no credit will be given when the Twitter timer is still running.
     * "Tweet" starts TwitterUpdateStatusTask with the last game played, and the credit claim
     * happens when TWEET_POSTED arrives in update.
     */
    private AlertDialog buildTwitterAlertDialog() {
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    if (twitterFreeCreditTimer.isFreeCreditAvailable() ) {
	        builder.setMessage("Are you sure you want to share on Twitter?");
	    } else {
	        builder.setMessage("Are you sure you want to share on Twitter?" + "\n\n" + "(You will not receive free credit for this, free credit only available every 24 hours)");
	    }

	    builder.setPositiveButton("Tweet", new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which){
	            ArcadeApplication.playClickSound();
	            new TwitterUpdateStatusTask().execute(ArcadeApplication.getLastGamePlayed());
	        }
	    }); 
	
	    builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener(){
	        @Override
	        public void onClick(DialogInterface dialog, int which){
	            ArcadeApplication.playClickSound();
	            dialog.dismiss();
	            facebookButton.setEnabled(true);
	        }
	    });
	
	    AlertDialog dialog = builder.create();
	    // Touching outside the dialog does not close it, so the user has to choose Tweet or Not
	    // Now.
	    dialog.setCanceledOnTouchOutside(false);
	    return dialog;
	}
	
	/**
	 * Recognises the OAuth callback by its URI prefix and passes the oauth_verifier query
	 * parameter to TwitterGetAccessTokenTask. An intent with no data, or with any other URI,
	 * returns false.
	 */
	private boolean checkForReturnFromTwitter( Intent intent )
	{
		Uri uri = intent.getData();
		if ( uri != null && uri.toString().startsWith( "https://com.telreno.droidarcade" ) )
		{
			// OAuth verifier
			String verifier = uri.getQueryParameter( "oauth_verifier" );
			// Ask for access token
			new TwitterGetAccessTokenTask().execute(verifier);
			return true;			
		}
		else
		{
			return false;
		}
    }
	
	private void onTwitterPressed()
	{
        ArcadeApplication.playClickSound();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        // The logged-in flag is read from the default shared preferences. If it is false,
        // authentication starts first; otherwise the share confirmation is shown and tagged.
        if ( !prefs.getBoolean(ArcadeApplication.PREFERENCE_TWITTER_IS_LOGGED_IN, false) )
        {
            new TwitterAuthenticateTask().execute();
        }
        else
        {
            buildTwitterAlertDialog().show();
            PushConnector.mPushConnector.hitTag(getResources().getString(R.string.TwitterFreeCreditTag));

        }
	}
	
	@Override
	public void onDestroy()
    {
		super.onDestroy();
        // Removes the one observer that onStop deliberately left in place.
        ObservingService.getInstance().removeObserver(Notification.kGameShutdownComplete, this);
        PushConnector.mPushConnector.onDestroy(this);
	}
	
	@Override
    protected void onPause()
	{
		super.onPause();
	    // Matches the registration made in onResume. The loop below pauses every timer. The null
	    // check covers the cold-start path, where onCreate returned before the map was created.
	    unregisterReceiver(mNetworkStateIntentReceiver);
		Log.i(TAG, "onPause()");
		if (mFreeCreditTimers != null) {
			for (FreeCreditTimer freeCreditTimer : mFreeCreditTimers.values() ) {
				freeCreditTimer.pause();
			}
		}
		PushConnector.mPushConnector.onPause(this);
	}
 
	@Override
    protected void onResume()
    {	
		super.onResume();
	    // After these three calls the receiver is registered exactly once, which matches the
	    // single unregister in onPause.
	    registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
    	unregisterReceiver(mNetworkStateIntentReceiver);
	    registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		Log.i(TAG, "onResume()");
		startObservingNotifications();
		refreshPager();

        // request the free credit system data again, as onCreate is not called when returning from the background
        DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(this);
        String uuidResult = uuidFactory.getDeviceUuid().toString();
        // Removing the hyphens turns the 36-character UUID string into 32 hex characters before it
        // is sent to native code.
        uuidResult = uuidResult.replace("-", "");
        NativeInterface.GetFreeCreditSystemData(uuidResult);
        // bring credit in from background on return to the app.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                creditDisplay.setText(Integer.toString(NativeInterface.GetCreditStore()));
            }
        });
        PushConnector.mPushConnector.onResume(this);
	}
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
 
 	/**
 	 * Returns the static id of the game being launched or played, or null when no game is running.
 	 */
 	public String getGameID(){
 		return mGameID;
 	}
    
    /**
     * There are three outcomes. If a game is already set, a toast says so. If the game's resources
     * are loaded, a native launch is requested. Otherwise the resources are downloaded when there
     * is a connection, or a toast asks the user to check it.
     */
    public void onGameButtonClicked(String gameId)
    {
        if(mGameID == null)
        {
            // When ReflexIabHelper.hasBeenCalled() is false, the click ends with the
            // corrupt-installation toast and nothing else happens.
            if (!ReflexIabHelper.hasBeenCalled())
            {
                Context context = this;
                String text = "Your installation appears to be corrupt. Please re-install the app from the Google Play store.";
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                return;
            }

            ArcadeApplication.playClickSound();

            if(mGameManifestManager.resourcesLoadedForGameId(gameId))
            {
                if(!gameLaunchIsPending)
                {
                    // The pending flag and mGameID are set before the native call, so further taps
                    // are refused until launchGame or the shutdown notification clears them.
                    gameLaunchIsPending = true;
                    mGameID = gameId;
                    ArcadeApplication.setLastGamePlayed(gameId);
                    // Portrait is used only when the device is currently in portrait and the
                    // manifest enables portrait for this game. In landscape the value is always
                    // false.
                    boolean usePortraitMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT? mGameManifestManager.isGamePortraitEnabled( gameId ) : false;
                    Display mDisplay = getWindowManager().getDefaultDisplay(); 
                    Point mPoint = new Point();
                    int screenWidth;
                    int screenHeight;
                    mDisplay.getSize(mPoint);
                    // The size is always given in landscape terms. For example, a portrait display
                    // reporting 1080 by 1920 gives a screenWidth of 1920 and a screenHeight of
                    // 1080.
                    screenWidth  = ArcadeApplication.isDeviceInALandscapeOrientation() ? mPoint.x : mPoint.y;
                    screenHeight = ArcadeApplication.isDeviceInALandscapeOrientation() ? mPoint.y : mPoint.x;

                    Context context = this;
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean demoMode = sharedPreferences.getBoolean("pref_key_demo_mode", false);
                    
                    ArcadeApplication.setCurrentRunningGame(gameId);
                    int hardwareSettings = 78;
                    
                    // The screen height is passed before the width in this call. The launch
                    // finishes later, when native code posts kGameLaunched.
                    NativeInterface.LaunchGame(gameId, mGameManifestManager.externalIdFromGameId(gameId), usePortraitMode, demoMode,  hardwareSettings, screenHeight, screenWidth, mGameManifestManager.shouldRenderLowerScreenFirst(gameId));
                    
                    Notification notification = new Notification();
                    notification.put("gameID", gameId);
                    // Tells other observers which game is about to start.
                    ObservingService.getInstance().postNotification(Notification.GAME_LAUNCHING, notification);
                    
                    String formattedDate = ArcadeApplication.getCurrentSystemTimeFormatted( ArcadeApplication.LOG_TIME_FORMAT );
                    String logEntryTimeStamp = formattedDate + "  [GAME LOADED      ]  ";
                    String logEntry = logEntryTimeStamp + mGameID;         
                    
                    NativeInterface.LogEvent(logEntry);
                    
                }
            }
            else
            {
                if(ArcadeApplication.checkConnection())
                {
                    // Only the download starts here. The game is not launched when the download
                    // completes; it needs another tap.
                    mGameManifestManager.downloadResourcesForGameId(gameId);
                }
                else
                {
                    Context context = this;
                    String text = "Please check your internet connection";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            }
        }else
        {
            Context context = this;
            String text = "Already playing " + mGameID + "!";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            Log.i(TAG, text);
        }
    }
             
    @Override
    public void onConfigurationChanged(Configuration config )
    {
        super.onConfigurationChanged(config);
    }
    
    @Override
    protected void onNewIntent( Intent intent )
    {
    	super.onNewIntent(intent);
        PushConnector.mPushConnector.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
        PushConnector.mPushConnector.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if( requestCode == TWITTER_REQUEST_CODE )
        {
            if(twitterFreeCreditTimer.isFreeCreditAvailable()) {
                NativeInterface.LogFreeCreditTimer(NativeInterface.ConfigurationSetting("FF368E44-51C9-4012-9EDC-7F171B06CA34"));
            }
        }
    }
    
    /**
     * Sends an event and two tags. The last tag has the game id appended to a resource prefix.
     */
    public void gameDidFinishInstalling( String gameId )
    {
    	PushConnector.mPushConnector.hitEvent( this, getResources().getString(R.string.GameResourcesDownloadedEvent), "");
    	PushConnector.mPushConnector.hitTag(getResources().getString(R.string.GameResourcesDownloadedTag));
    	PushConnector.mPushConnector.hitTag(getResources().getString(R.string.GameResourcesDownloadedForTag) + gameId);
    }
    

    /**
  	 * * * * * * * * * * * * * * * * * * * * * 
  	 * * * MESSAGE HANDLING METHODS * * * *  * 
  	 * * * * * * * * * * * * * * * * * * * * *
  	 */
    private void onGetSessionResponseNotification(Notification notification) {
    	
		String dataFromNative = notification.getNativeDataFromNotification();
		Log.d(TAG, dataFromNative);
		NativeInterface.QuerySupportTasks();

        DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(this);
        String uuidResult = uuidFactory.getDeviceUuid().toString();
        uuidResult = uuidResult.replace("-", "");
        NativeInterface.GetFreeCreditSystemData(uuidResult);
		hasSessionID = true;

    }

    /**
     * Gson target for kAndroidFreeCreditTimerResponse. Each field holds the seconds left for one
     * source and is filled from the JSON key with the same name. A missing key leaves 0, which
     * gives an end time of now.
     */
    private class TimerInformation
    {	
    	public int primaryFreeCreditID;
    	public int facebookFreeCreditID;
    	public int twitterFreeCreditID;
    }
    
    public enum SupportedTextureCompressionFormat
	{
		PVRTC,
		ATITC,
		S3TC,
		ETC1
	}
    
    /**
     * Expects JSON such as
     * {"creditSources":[{"name":"primaryFreeCreditID","timeLeft":3600,"amount":500}]}. Each name
     * must be one of the three IDs tested below, because any other name leaves timer null before
     * initialiseAndStart is called on it.
     */
    private void onGetFreeCreditSystemDataNotification(Notification notification)
    {
		String dataFromNative = (String) notification.get("dataFromNative");
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(dataFromNative).getAsJsonObject();
		JsonArray creditSourcesArray = obj.getAsJsonArray("creditSources");
		Iterator<JsonElement> iterator = creditSourcesArray.iterator();
		while (iterator.hasNext()) {
			JsonElement element = iterator.next();
			JsonObject object = element.getAsJsonObject();
		    String creditHash =  object.get("name").getAsString();
		    int creditTimeLeft = object.get("timeLeft").getAsInt();
		    int creditAmount =  object.get("amount").getAsInt();
		    FreeCreditTimer timer = null;
		    
		    if (creditHash.equals("primaryFreeCreditID"))
		    {
		    	timer = primaryFreeCreditTimer;

		    } else if (creditHash.equals("facebookFreeCreditID"))
		    {
		    	timer = facebookFreeCreditTimer;

		    } else if (creditHash.equals("twitterFreeCreditID"))
		    {
		    	timer = twitterFreeCreditTimer;
		    }
			
		    // With timeLeft 3600, the timer ends 3,600,000 ms from now. The product is computed as
		    // an int before it is added to the long, so values above 2,147,483 seconds wrap.
		    long endTime = System.currentTimeMillis() + creditTimeLeft*MS_PER_SECONDS;
		    timer.initialiseAndStart(endTime);
		    
		}
		
		// The boost countdown is restarted once all timers have been set, and then the response is
		// marked as received.
		refreshBoostCountdown();
		mTimerResponseReceived = true;
    }
    
    /**
     * Schedules a TimerTask through CreditBoostHandler, starting from the boost time left now.
     * Each run reads the text on the timer's thread and posts the label update to the UI thread,
     * because views may only be changed there.
     */
    private void refreshBoostCountdown()
    {
    	final long boostTimeLeft = CreditBoostHandler.getInstance().getBoostTimeLeft();
    	CreditBoostHandler.getInstance().SetBoostCountdown(boostTimeLeft, new TimerTask() { 
    		@Override
    		public void run() {
    			
    			final String boostTimeText = CreditBoostHandler.getInstance().getBoostTimeLeftText();
    			
    			ArcadeAndroidActivity.this.runOnUiThread( new Runnable() {

					@Override
					public void run() {
						boostTimeLeftLabel.setText(boostTimeText);
					} 
    			});
    		}
    	});
    }

	/**
	 * * * * * * * * * * * * * * * * * * * 
	 * * * * Notification Handling * * * * 
	 * * * * * * * * * * * * * * * * * * * 
	 */

	@Override
	public void update( Observable observable, Object data )
	{
		// Each notification type is checked by its own if, in order. Blocks that touch views
		// outside runOnUiThread assume the notification is delivered on the UI thread.
		final Notification dataNotification = (Notification) data;
		
		if( dataNotification.isNotificationType(Notification.INSTALL_FINISHED) ) {
			// The installed game's id is read from the "mGameID" entry of the notification.
			gameDidFinishInstalling((String)dataNotification.get("mGameID"));
		}
		
		if( dataNotification.isNotificationType( Notification.SHOULD_REFRESH_MAIN_GAME_SCREEN ) )
		{
			refreshPager();
		}
		
        if (dataNotification.isNotificationType(Notification.kAndroidDidReceiveSessionResponse)) {
        	onGetSessionResponseNotification(dataNotification);
        }
        
        if( dataNotification.isNotificationType( Notification.kAndroidDidReceiveFreeCreditSystemData ) ) {
        	onGetFreeCreditSystemDataNotification(dataNotification);
        }
        
        if (dataNotification.isNotificationType(Notification.kFailedSessionIdResponse)) {
        	ArcadeApplication.startSessionIDRetryTimer();
        }
        
        if (dataNotification.isNotificationType(Notification.FREE_CREDIT_TIME_UPDATED)) {
        	onFreeCreditTimerUpdateNotification(dataNotification);
        }
        
        if (dataNotification.isNotificationType(Notification.FREE_CREDIT_TIME_EXPIRED)) {
        	onFreeCreditTimeExpiredNotification(dataNotification);
        }
        
        if ( Notification.isNotificationType(data, Notification.TWITTER_READY_TO_POST)) {
        	buildTwitterAlertDialog().show();
        }
        
        if ( Notification.isNotificationType(data, Notification.TWEET_POSTED)) {
            Context context = ArcadeApplication.getContext();
            CharSequence text = "Tweet " + "successful";
            int duration = Toast.LENGTH_SHORT;
            Toast.makeText(context, text, duration).show();
            
            // A successful tweet claims the Twitter credit only when its timer allows it. The
            // reply is handled below as kAndroidLogFreeCreditTimerResponse.
            if (twitterFreeCreditTimer.isFreeCreditAvailable() ) {
                NativeInterface.LogFreeCreditTimer(NativeInterface.ConfigurationSetting("FF368E44-51C9-4012-9EDC-7F171B06CA34"));
            }
        }
        
        if(Notification.isNotificationType(data, Notification.kGameLaunched ) )
        {
        	// Native code posts this after the LaunchGame call. The static mGameID set in
        	// onGameButtonClicked tells launchGame which game to open.
        	launchGame(mGameID);	
        }
        
        if(Notification.isNotificationType(data, Notification.kGameShutdownComplete ) )
        {
        	// These run before mGameID is cleared, because SendXTremePushGameInfo and the
        	// downloads notification both read it.
        	SendXTremePushGameInfo();
            ArcadeApplication.setCurrentRunningGame(null);
        	Notification downloadsNotification = new Notification(); 
        	downloadsNotification.put("mGameID", mGameID);
        	ObservingService.getInstance().postNotification(Notification.DOWNLOADS_SCREEN_GAME_SHUTDOWN, downloadsNotification);
        	mGameID = null;
        }
        
        if(dataNotification.isNotificationType(Notification.kCreditChanged)) {
        	this.runOnUiThread(new Runnable() {	
                @Override
                public void run() {
                    creditDisplay.setText(Integer.toString(NativeInterface.GetCreditStore()));
                }
            });
        } 

        if(dataNotification.isNotificationType(Notification.CREDIT_UPDATED)) {
        	this.runOnUiThread(new Runnable() {	
                @Override
                public void run() {
                	// The "credit" entry must hold an Integer; unboxing a missing entry throws.
                	int credit = (Integer) dataNotification.get("credit");
                    creditDisplay.setText(Integer.toString(credit));
                }
            });
        } 
        
        if(dataNotification.isNotificationType(Notification.kAndroidFreeCreditTimerResponse) ) {
        	
        	// An empty reply leaves all three timers as they are.
        	String dataFromNative = (String) dataNotification.get("dataFromNative");
        	// make sure its not empty
        	if (!dataFromNative.equals("")) {
        		Gson gson = new Gson();
        		TimerInformation timerInfo = gson.fromJson(dataFromNative, TimerInformation.class);
        		// The int seconds are multiplied by the int MS_PER_SECONDS, so values above
        		// 2,147,483 seconds wrap before the addition.
        		long endTime = System.currentTimeMillis() + timerInfo.primaryFreeCreditID * MS_PER_SECONDS;
        		long endTimeFB = System.currentTimeMillis() + timerInfo.facebookFreeCreditID * MS_PER_SECONDS;
        		long endTimeTwitter = System.currentTimeMillis() + timerInfo.twitterFreeCreditID * MS_PER_SECONDS;
            	
        		primaryFreeCreditTimer.initialiseAndStart(endTime);
        		facebookFreeCreditTimer.initialiseAndStart(endTimeFB);
        		twitterFreeCreditTimer.initialiseAndStart(endTimeTwitter);
        		mTimerResponseReceived = true;
        	}
        }

        if(dataNotification.isNotificationType(Notification.kAndroidLogFreeCreditTimerResponse) ) {
        	
        	String dataFromNative = (String) dataNotification.get("dataFromNative");
        	// make sure its not empty
        	if (!dataFromNative.equals("")) {
            	String[] parts = dataFromNative.split(":");
            	String timerID = parts[0];
            	
            	if (parts.length > 1)
            	{
            		// The reply has the form "<timerID>:<seconds>". For example, ":86400" adds
            		// 86,400,000 ms to now. A reply with nothing after the colon is skipped. timerID
            		// must be one of the three keys put into mFreeCreditValues and
            		// mFreeCreditTimers by the setup methods, or the lookups below yield null and
            		// the unboxing throws.
            		long endTime = System.currentTimeMillis() + Long.valueOf(parts[1]) * MS_PER_SECONDS;
            		// For example, a previous balance of 1,200 and a value of 500 give 1,700. When
            		// a boost is active, the native boost amount is added on top.
            		int previousCredit = NativeInterface.GetCreditStore();
            		int newCredit = mFreeCreditValues.get(timerID) + previousCredit;
            		
            		if (CreditBoostHandler.getInstance().isCreditBoostActive())
            		{
            			newCredit = newCredit + NativeInterface.GetCreditBoostAmount();
            		}
            		
            		mFreeCreditTimers.get(timerID).initialiseAndStart(endTime);
            		// The display counts up from the old balance to the new one. The store is set
            		// afterwards, so the logger call below reads the new balance.
            		AnimateCreditDisplay.getInstance().InitialiseAndStart(previousCredit, newCredit, 70L);
            		ArcadeApplication.playSound(ArcadeApplication.mCountUpSound);
            		NativeInterface.SetCreditStore(newCredit);
            		
                    EventLogger.logFreeCreditClaim(timerID, mFreeCreditValues.get(timerID), previousCredit, NativeInterface.GetCreditStore());
                    boostTimeLeftLabel.setVisibility(View.GONE);
            		
            		// After a Facebook claim, both the pressed and the default state of the
            		// Facebook button use the same facebook_button drawable.
            		if (timerID.equals(NativeInterface.ConfigurationSetting("2241966B-24F9-4C7A-AC21-7EA7D59FB179"))) {
            			StateListDrawable states = new StateListDrawable();
                		states.addState(new int[] {android.R.attr.state_pressed},getResources().getDrawable(R.drawable.facebook_button));
                		states.addState(new int[] {},getResources().getDrawable(R.drawable.facebook_button));
                		facebookButton.setBackgroundDrawable(states);
                		
            		} 
            		
            		// After a Twitter claim, the Twitter button gets the same treatment with
            		// twitter_button.
            		if (timerID.equals(NativeInterface.ConfigurationSetting("FF368E44-51C9-4012-9EDC-7F171B06CA34"))) {
            			StateListDrawable states = new StateListDrawable();
                		states.addState(new int[] {android.R.attr.state_pressed},getResources().getDrawable(R.drawable.twitter_button));
                		states.addState(new int[] {},getResources().getDrawable(R.drawable.twitter_button));
                		twitterButton.setBackgroundDrawable(states);
            		}
            	}
        	}	
        }
        
        if(dataNotification.isNotificationType(Notification.kAndroidLogFreeCreditTimerResponseError) ) {
        	
        	Context context = this;
            CharSequence text = "There was an error whilst claiming free credit, try again";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(context, text, duration).show();
            // Re-enables the button that onFreeCreditPressed disabled, so the claim can be tried
            // again.
            freeCreditButton.setEnabled(true);
       	}
        
        if(dataNotification.isNotificationType(Notification.kAndroidSupportRequestReceived)) {
        	
        	SupportRequestHandler.handleSupportNotification(dataNotification, mGameManifestManager, this);
            // The pager is rebuilt because handling the support request may change what the menu
            // shows.
            refreshPager();
        }
        
        if(dataNotification.isNotificationType(Notification.kAndroidEmailReady)) {
        	// Reads emailLog.bin from the app's files directory one line at a time. readLine drops
        	// the line terminators and the lines are joined with no separator, so "a\nb" is sent
        	// as "ab". On a read failure, the stack trace is printed and nothing is sent.
        	String filePath = this.getFilesDir().getAbsolutePath() + "/emailLog.bin";
    		File file = new File(filePath);
			try {
				FileInputStream fis = new FileInputStream(file);
				BufferedReader in = new BufferedReader(new  InputStreamReader(fis));
	            String receiveString = new String();
	            StringBuilder stringBuilder = new StringBuilder();
				while ((receiveString = in.readLine()) != null) {
				    Log.d("Content: ", receiveString);
				    stringBuilder.append(receiveString);
				}
				in.close();
				
				DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(this);
				String uuidResult = uuidFactory.getDeviceUuid().toString();
		    	uuidResult = uuidResult.replace("-", "");
		        
		        NativeInterface.SendDeviceLogsToServer(uuidResult, stringBuilder.toString(), "generic");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

	private void onFreeCreditTimeExpiredNotification(Notification notification)
	{
		// Only the primary timer's expiry switches the free-credit button to its collect state.
		if (notification.get("timerID").equals(NativeInterface.ConfigurationSetting( "755232A5-2557-42EB-BCE2-BE9BE24007C1"))) {
			SetFreeCreditState();			
		}	

	}

	private void onFreeCreditTimerUpdateNotification(Notification notification)
	{
		// timeRemaining must be a Long in milliseconds. For example, 3,725,000 ms gives 3725 s,
		// which is 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". Minutes and seconds are
		// zero-padded; hours are not.
		Long remainingSecondsAsLong = ((Long) notification.get("timeRemaining")/MS_PER_SECONDS);
		int remainingSeconds = remainingSecondsAsLong.intValue();
		int minutes = remainingSeconds / 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		remainingSeconds = remainingSeconds % 60;
		String formattedTime;
		
		if (minutes < 10) {
			if (remainingSeconds < 10) {
				formattedTime = hours + ":" + "0" + minutes + ":" + "0" + remainingSeconds; 
			} else
			{
				formattedTime = hours + ":" + "0"  + minutes + ":" + remainingSeconds;
			}
		} else {
			if (remainingSeconds < 10) {
				formattedTime = hours + ":" + minutes + ":" + "0" + remainingSeconds; 
			} else
			{
				formattedTime = hours + ":" + minutes + ":" + remainingSeconds;
			}
		}
		
		freeCreditButton.setText(formattedTime);
	}
        
	/**
	 * Compares the current balance with the one saved at launch. For example, a start of 1,000 and
	 * an end of 1,250 gives +250 and a win event; a delta of 0 sends neither a win nor a loss. The
	 * exit event names the game while mGameID is still set.
	 */
	private void SendXTremePushGameInfo()
	{
		int currentCredit = NativeInterface.GetCreditStore();
        int delta = currentCredit - creditStartAmount;
        if (delta > 0) {
            PushConnector.mPushConnector.hitEvent( this, getResources().getString(R.string.GameSessionWinEvent), "");
            PushConnector.mPushConnector.hitTag(getResources().getString(R.string.GameSessionWonTag));
        } else if (delta < 0) {
            PushConnector.mPushConnector.hitEvent( this, getResources().getString(R.string.GameSessionLossEvent), "");
            PushConnector.mPushConnector.hitTag(getResources().getString(R.string.GameSessionLossTag));
        }
        
        if (mGameID != null) {
			PushConnector.mPushConnector.hitEvent( this, getResources().getString(R.string.ExitSpecificGameEvent) + mGameID, "");
        }
	}
	
    public void launchGame(String gameToLaunch)
    {
        // Clears the pending flag so the top bar responds again. The balance is saved before
        // GameActivity opens, so that SendXTremePushGameInfo can measure the session.
        gameLaunchIsPending = false;
        ArcadeApplication.setCurrentRunningGame(gameToLaunch);

        Intent intent = new Intent( this, GameActivity.class ).setPackage( "com.telreno.droidarcade" );
        intent.putExtra("gameToLaunch", gameToLaunch );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        creditStartAmount = NativeInterface.GetCreditStore();
        
		String extraTag = getResources().getString(R.string.LaunchSpecificGameTag) + gameToLaunch;
		PushConnector.mPushConnector.hitTag(getResources().getString(R.string.LaunchAnyGameTag));
		PushConnector.mPushConnector.hitTag(extraTag);
		PushConnector.mPushConnector.hitEvent(ArcadeAndroidActivity.this, getResources().getString(R.string.LaunchSpecificGameEvent) + gameToLaunch, "");
        
        startActivity(intent);
    }
    
    private void refreshPager() {
    
    	// The current tab is read before the swap and restored afterwards, because a new ViewPager
    	// adapter starts on the first page.
    	int position = mIndicator.getCurrentItem();
    	// re-creates the ViewPager adapter from scratch, keeping the current tab
    	mAdapter = new MenuFragmentAdapter(getSupportFragmentManager(), this);
    	mPager.setAdapter(null);
    	mPager.setAdapter(mAdapter);
    	
		mIndicator.setCurrentItem(position);

    }
  
    
    private void SetFreeCreditState() {
    	
    	// Unboxing requires the primary key to be present in mFreeCreditValues. For example, 500
    	// with an active boost of 250 shows "COLLECT 750" over "CREDITS", and the button is
    	// enabled.
    	int freeCreditAmount = mFreeCreditValues.get(NativeInterface.ConfigurationSetting( "755232A5-2557-42EB-BCE2-BE9BE24007C1"));
    	
    	if (CreditBoostHandler.getInstance().isCreditBoostActive())
    	{
    		boostTimeLeftLabel.setVisibility(View.VISIBLE);
    		freeCreditAmount+=NativeInterface.GetCreditBoostAmount();
    		refreshBoostCountdown();
    	}
    	else
    	{
    		boostTimeLeftLabel.setVisibility(View.GONE);
    	}
    	
		freeCreditButton.setBackgroundResource(R.drawable.collect_free_credits_red);
		freeCreditButton.setTextColor(ContextCompat.getColor(this, R.color.white));
		freeCreditButton.setText("COLLECT " + freeCreditAmount + "\n CREDITS");
		freeCreditButton.setEnabled(true);
    }

	private void setupFacebookButton() {
	}

	private void setupTwitterButton() {
	}

	/**
	 * Creates an IabHelper with the key taken from the configuration and starts its setup. The
	 * helper is a local variable and is not kept, and the setup result is ignored.
	 */
	private void InitialiseLuckyPatcherProtection()
	{
		IabHelper helper = new IabHelper(ArcadeApplication.getContext(), NativeInterface.ConfigurationSetting("8515CF91-CD37-427A-BC14-E7E5C5F4E721"));
	    helper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
	    {
	        @Override
	        public void onIabSetupFinished(IabResult result) 
	        {               
	        }
	    });
	}


}
