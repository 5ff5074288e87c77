/*
 * Shows every game from GameManifestManager as one row with an icon, name, download size, a play
 * button and a download/cancel/uninstall button, plus a navigation bar and a storage line, all
 * built in code for the current orientation. onCreate sorts the game IDs, registers the screen
 * with ObservingService and calls buildInterface. After that, the screen and each row's
 * DownloadScreenPlayButton change their views when notifications for a game arrive, and those
 * notification handlers switch to the UI thread before touching views. Buttons are found again
 * through string tags made of a prefix and the game ID, while mPlayButtons keeps the play buttons
 * by ID. Registrations are dropped and re-added around a rotation rebuild and dropped for good on
 * back or destroy, and lifecycle calls go to the shared push connector and Google Analytics.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.telreno.droidarcade.purchases.PurchaseInfoFactory;
import com.telreno.droidarcade.purchases.PurchasesActivity;
import com.telreno.droidarcade.xtremepush.XtremePushMessageAlert;

import ie.nordavex.extremepush.MessageResponseListener;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered with ObservingService as an Observer of several notification names and used as the
 * push message listener; update reads the game ID from the "mGameID" entry for the row-related
 * types.
 */
public class DownloadsActivity extends Activity implements Observer, MessageResponseListener {

	private final String TAG = "DownloadsActivity";

	/**
	 * Joined with a game ID, these give each row's play and download buttons distinct tags, for
	 * example "PlayButton_" + "abc" and "DownloadButton_" + "abc", which findViewWithTag uses
	 * later.
	 */
	private final String PLAY_BUTTON_PREFIX = "PlayButton_";
	private final String DOWNLOAD_BUTTON_PREFIX = "DownloadButton_";

	/**
	 * Shared manager taken from ArcadeApplication in onCreate; install state (loaded, pending,
	 * running) is read from it each time a row is built or a click needs it, and this screen keeps
	 * no copy.
	 */
	private GameManifestManager mGameManifestManager;
	/**
	 * Holds one play button per game ID. buildInterface puts new buttons under the same keys,
	 * replacing the old ones, so the old buttons must be unregistered before a rebuild.
	 */
	private HashMap<String, DownloadScreenPlayButton>mPlayButtons;
	/**
	 * Game IDs in sorted order; the row order in both layouts follows this array.
	 */
	private String[] mGames;
	/**
	 * Bottom-bar text written by updateStorageInfo; it is recreated with each layout and must
	 * exist before updateStorageInfo runs.
	 */
	private TextView storageStatus;
	private int mNumberOfGames;
    /**
     * Each builder assigns gameList and bottomBar, and buildInterface assigns masterLayout, so the
     * tag lookups in click handlers and notifications search the layout that was last built.
     */
    private LinearLayout gameList, bottomBar, masterLayout;
    private StateListDrawable buttonStatesPlay;

	/**
	 * Width of the last play button built; each button's height is 26% of this width.
	 */
	private int playButtonWidth;

	/**
	 * Refers to the play button of the last row built; every row's button is also stored in
	 * mPlayButtons.
	 */
	private DownloadScreenPlayButton playButton;

	/**
	 * Lobby activity from ArcadeApplication; play clicks and kGameLaunched are handed to it.
	 */
	private ArcadeAndroidActivity mActivity;

	////////////////////////

    //XTREME PUSH 

    @Override
    public void messageResponseReceived(Message message, HashMap<String, String> inboxValues, WeakReference<Context> activityRef)
    {
        // Shows the incoming push message in an alert tied to this screen and the manifest
        // manager; the inbox values and the context reference are not used.
        XtremePushMessageAlert.Show(message, DownloadsActivity.this, mGameManifestManager);
    }

    ////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Runs before the cold-start check, so it happens even when the screen finishes at once.
		setupXTremePushConnection();

		// When a cold start is needed, the splash screen is started and this screen finishes
		// before any field is set or any observer is registered. stopObserving relies on
		// mPlayButtons staying null in this case.
		if (ArcadeApplication.getNeedColdStart()) {
            Log.i(TAG, "Performing manual cold start because Android is too stupid to do it for itself");
			Intent splashScreenIntent = new Intent(this, SplashScreenActivity.class);
			startActivity(splashScreenIntent);
			finish();
			return;
		}

        //Analytics
        ((ArcadeApplication) getApplication()).getTracker(ArcadeApplication.TrackerName.APP_TRACKER);

		// The cast requires the stored activity to be an ArcadeAndroidActivity.
		mActivity = (ArcadeAndroidActivity) ArcadeApplication.getActivity();

        // Enter animation; onBackPressed plays the same pair on exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        ObservingService instance = ObservingService.getInstance();

		mGameManifestManager = ArcadeApplication.getGameManifestManager();
		Object[] gameIDs = mGameManifestManager.getGameIDs();

		// getGameIDs returns Object[], and Arrays.copyOf with String[].class copies it into a
		// String array. The copy fails with ArrayStoreException if an element is not a String.
		mGames = Arrays.copyOf(gameIDs, gameIDs.length, String[].class);

		// Sorts by the natural String order of the IDs, not the display names: IDs "b2" and "a1"
		// give the rows a1 then b2, whatever their names.
		Arrays.sort(mGames);

		mNumberOfGames = mGames.length;

        // Must exist before buildInterface, which fills it.
        mPlayButtons = new HashMap<String, DownloadScreenPlayButton>();

        // These are the screen's own registrations, separate from each DownloadScreenPlayButton's.
        // stopObserving removes these same five.
        instance.addObserver(Notification.INSTALL_FINISHED, this);
        instance.addObserver(Notification.CONNECTING_FAILED, this);
        instance.addObserver(Notification.DOWNLOAD_INTERRUPTED, this);
        instance.addObserver(Notification.INSTALL_INTERRUPTED, this);
        instance.addObserver(Notification.kGameLaunched, this);

		buildInterface();
    }

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the shared push connector after the platform's own handling.
		PushConnector.mPushConnector.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PushConnector.mPushConnector.onNewIntent(intent);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		// Analytics start and stop are paired in onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		PushConnector.mPushConnector.onStart(this);
		// Logs the application's activity count at debug level.
		Log.d(TAG, Long.toString(ArcadeApplication.getActivityCount()));
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		PushConnector.mPushConnector.onStop(this);
	}


    /**
     * Writes nothing into outState and does not call super, so no view state is stored; onCreate
     * rebuilds every row from GameManifestManager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    private void buildInterface() {
		// Clears the previous root before a rebuild; on the first build masterLayout is still
		// null.
		if (masterLayout != null) {
			masterLayout.removeAllViews();
		}

    	int orientation = getResources().getConfiguration().orientation;
    	
    	// Any orientation other than landscape, including undefined, takes the portrait layout.
    	if (orientation==Configuration.ORIENTATION_LANDSCAPE){
			masterLayout = buildLandscapeInterface();
    	}
    	
    	else {
			masterLayout = buildPortraitInterface();
    	}
    	
    	// Replaces the displayed root with the newly built one.
    	setContentView(masterLayout);
	}

    /**
     * Called instead of recreating the activity when the manifest declares this change as handled,
     * so the instance and its onCreate registrations survive and only the rows are rebuilt for the
     * new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // The old row buttons must leave ObservingService now. buildInterface replaces them in
        // mPlayButtons, and after that they can no longer be reached to unregister.
        for (String gameID : mPlayButtons.keySet())
		{
			mPlayButtons.get(gameID).removeFromObservingService();
		}

		// Removed before the rebuild and added back after it; INSTALL_INTERRUPTED is not in this
		// set and stays registered throughout.
		ObservingService.getInstance().removeObserver(Notification.INSTALL_FINISHED, this);
		ObservingService.getInstance().removeObserver(Notification.CONNECTING_FAILED, this);
		ObservingService.getInstance().removeObserver(Notification.DOWNLOAD_INTERRUPTED, this);
		ObservingService.getInstance().removeObserver(Notification.kGameLaunched, this);
		
		buildInterface();

		// The screen itself goes on, so it observes its own notifications again.
		ObservingService.getInstance().addObserver(Notification.INSTALL_FINISHED, this);
		ObservingService.getInstance().addObserver(Notification.CONNECTING_FAILED, this);
		ObservingService.getInstance().addObserver(Notification.DOWNLOAD_INTERRUPTED, this);
		ObservingService.getInstance().addObserver(Notification.kGameLaunched, this);
    }
    
    /**
     * Landscape layout: a navigation bar 17% of the display height, a scroll area 70% wide and 72%
     * high with one row per game, and a bottom bar for storage. Every size derives from
     * ArcadeApplication's display size.
     */
    private LinearLayout buildLandscapeInterface(){
    	
    	LinearLayout		masterLayout = new LinearLayout(this);
    	LinearLayout 		navBar = new LinearLayout(this);
    	ScrollView	 		scrollView = new ScrollView(this);
    	gameList			= new LinearLayout(this);
    	bottomBar 			= new LinearLayout(this);
    	
    	masterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	// On a 1280 x 720 display the scroll area is 896 x 518, since 0.72 * 720 = 518.4 truncates
    	// to 518.
    	scrollView.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.7f), (int)(ArcadeApplication.getDisplayHeight() * 0.72f)));
    	
    	//build the navigation bar
        navBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(ArcadeApplication.getDisplayHeight() * 0.17f)));
        navBar.setGravity(Gravity.CENTER);
        Button prefs = new Button(this);
        Button backToMainMenu = new Button(this);
        final Button purchases = new Button(this);
        // Three navigation buttons, whose listeners call onSettingsClick, onMainMenuPressed and
        // onPurchasesClick.
        prefs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onSettingsClick();
				}
		});

        backToMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onMainMenuPressed();
                }
        });

        purchases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPurchasesClick();
			}
		});

        
		LinearLayout.LayoutParams createPurchasesParams = new LinearLayout.LayoutParams((int) (ArcadeApplication.getDisplayWidth() * 0.15f), LinearLayout.LayoutParams.WRAP_CONTENT);
		// A fixed 40-pixel left margin, unlike the display-relative sizes used elsewhere.
		createPurchasesParams.setMargins(40, 0, 0, 0);
		purchases.setLayoutParams(createPurchasesParams);
		purchases.setText("PURCHASES");
		purchases.setTextColor(Color.WHITE);
		
        // Each StateListDrawable adds the pressed state first and the empty state set last. The
        // first matching entry wins and the empty set matches every state, so listing it first
        // would hide the pressed image.
        StateListDrawable buttonStates = new StateListDrawable();
		buttonStates.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_mainmenu_pressed));
		buttonStates.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_mainmenu_normal));
		backToMainMenu.setBackgroundDrawable(buttonStates);
		
		buttonStates = new StateListDrawable();
		buttonStates.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_preferences_pressed));
		buttonStates.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_preferences_normal));
		prefs.setBackgroundDrawable(buttonStates);
		
		buttonStates = new StateListDrawable();
		// The purchases button uses the same drawable for pressed and normal.
		buttonStates.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button));
		buttonStates.addState(new int[]{}, getResources().getDrawable(R.drawable.button));
		purchases.setBackgroundDrawable(buttonStates);

        
		// Height is 48% of the truncated width: a display width of 1280 gives width 192 and height
		// (int)(192 * 0.48) = 92.
		backToMainMenu.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.15f), (int)(((int)(ArcadeApplication.getDisplayWidth() * 0.15f)) * 0.48)));
		LinearLayout.LayoutParams prefsParams = new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.15f), (int)(((int)(ArcadeApplication.getDisplayWidth() * 0.15f)) * 0.48));
		// The settings button gets a left gap of 5% of the display width, for example 64 at width
		// 1280.
		prefsParams.setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.05f), 0, 0, 0);
		prefs.setLayoutParams(prefsParams);
				
        navBar.addView(backToMainMenu);
        navBar.addView(prefs);
        navBar.addView(purchases);
        
        gameList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        gameList.setOrientation(LinearLayout.VERTICAL);
        
        masterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		masterLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloads_screen_scaled));
		masterLayout.setOrientation(LinearLayout.VERTICAL);
    	
		// Builds one row per entry of mGames, in sorted order.
		for(int i = 0; i < mNumberOfGames; i++) {

			// Final copy captured by this row's click listeners, so each listener acts on its own
			// row's game.
			final String gameID = mGames[i];
			
        	LinearLayout gameRow = new LinearLayout(this);
        	LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	
        	gameRow.setPadding(0, 10, 0, 10);
        	gameRow.setLayoutParams(rowParams);
        	gameRow.setOrientation(LinearLayout.HORIZONTAL);
        	gameRow.setGravity(Gravity.CENTER_VERTICAL);

        	ImageView gameImage = new ImageView(this);
        	TextView gameTitle = new TextView(this);
        	TextView gameSize = new TextView(this);
        	// Constructing the button registers it with ObservingService for its game at once.
        	playButton = new DownloadScreenPlayButton(DownloadsActivity.this, mGames[i]);
        	Button download = new Button(this);
        	
        	try {
				// The small icon is read from the SettingsIcons assets folder. If the asset is
				// missing, the row shows no image and only an error is logged.
				gameImage.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/" + ArcadeApplication.getGameManifestManager().smallIconForGame(mGames[i])), ""));
			} catch (IOException e) {
				Log.e(TAG, "Could not find settings icon for " + mGames[i]);
			}

        	// 10% of the display width and half as tall: 1280 gives 128 x 64, with a right margin
        	// of (int)(128 * 0.2) = 25.
        	gameImage.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.1f), (int)((ArcadeApplication.getDisplayWidth() * 0.1f) * 0.5)));
        	((LinearLayout.LayoutParams)gameImage.getLayoutParams()).setMargins(0, 0, (int)(((int)(ArcadeApplication.getDisplayWidth() * 0.1f)) * 0.2f), 0);

        	gameTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.2f), LinearLayout.LayoutParams.MATCH_PARENT));
        	((LinearLayout.LayoutParams)gameTitle.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.01f), 0, 0, 0);
        	gameTitle.setTextSize(getResources().getDimension(R.dimen.text_size_not_installed));
        	gameTitle.setText(mGameManifestManager.nameFromGameId(mGames[i]));
        	gameTitle.setTextColor(Color.BLACK);
        	gameTitle.setEllipsize(TextUtils.TruncateAt.END);
        	gameTitle.setMaxLines(1);
        	gameTitle.setGravity(Gravity.CENTER_VERTICAL);
        	
        	gameSize.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.15f), LinearLayout.LayoutParams.MATCH_PARENT));
        	((LinearLayout.LayoutParams)gameSize.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.01f), 0, 0, 0);
        	gameSize.setGravity(Gravity.CENTER);
        	// Download size from the manifest, formatted with units by the platform Formatter.
        	gameSize.setText(Formatter.formatFileSize(this, mGameManifestManager.downloadSizeForGame(mGames[i])));
        	gameSize.setTextColor(Color.BLACK);
        	gameSize.setTextSize(getResources().getDimension(R.dimen.text_size_not_installed));
        	
        	playButton.setTextColor(Color.BLACK);
        	playButton.setTextSize(getResources().getDimension(R.dimen.text_size_not_installed));
        	
        	playButtonWidth = (int)(ArcadeApplication.getDisplayWidth() * 0.14f);
        	
        	// Height is 26% of the width: 1280 gives width (int)179.2 = 179 and height (int)46.54
        	// = 46.
        	playButton.setLayoutParams(new LinearLayout.LayoutParams(playButtonWidth, (int)((playButtonWidth) * 0.26f)));
        	((LinearLayout.LayoutParams)playButton.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, (int)(ArcadeApplication.getDisplayWidth() * 0.01f), 0);
        	playButton.setGravity(Gravity.CENTER);
        	// Negative padding of a quarter of the height at top and bottom: with height 46 this
        	// is (int)(-11.5) = -11 pixels on each side.
        	playButton.setPadding(0, (int)(-((LinearLayout.LayoutParams)playButton.getLayoutParams()).height * 0.25f), 0, (int)(-((LinearLayout.LayoutParams)playButton.getLayoutParams()).height * 0.25f));
            // The tag lets the delete dialog find this button again in gameList.
            playButton.setTag(PLAY_BUTTON_PREFIX + mGames[i]);
            
            // This field is overwritten for every row, so after the loop it holds the instance
            // built for the last game. DownloadScreenPlayButton reads the field when
            // INSTALL_FINISHED or DOWNLOADS_SCREEN_GAME_SHUTDOWN arrives, and gives each button
            // its own copy of that instance.
            buttonStatesPlay = new StateListDrawable();
			buttonStatesPlay.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_playgame_pressed));
			buttonStatesPlay.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_playgame_normal));
			
            // Installed games show the play image with no text. Otherwise the button shows
            // Pending... or Not Installed over a transparent background, color 0.
            if (mGameManifestManager.resourcesLoadedForGameId(mGames[i])) {
				playButton.setText("");
				playButton.setBackgroundDrawable(buttonStatesPlay);
	        } else {
	        	if (mGameManifestManager.isTaskPending(mGames[i])) {
	        		playButton.setText("Pending...");
	        	} else {
	        		playButton.setText("Not Installed");
	        	}
				playButton.setBackgroundColor(0);
	        }
            
            playButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPlayClick(gameID);
				}
			});
            
            // A button from an earlier build under the same key is replaced here.
            mPlayButtons.put(gameID, playButton);
			
			try {
				// A running download shows the cancel icon, an installed game the trash icon, and
				// anything else the download icon; onDownloadClick takes the matching action for
				// each of these states.
				if (mGameManifestManager.isTaskRunning(mGames[i])) {
					download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/cancel.png"), ""));
				} else {
					if (mGameManifestManager.resourcesLoadedForGameId(mGames[i])) {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/trash.png"), ""));
					} else {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Square, 3% of the display width per side: 1280 gives 38 x 38, from (int)38.4.
			download.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.03), (int)(ArcadeApplication.getDisplayWidth() * 0.03)));
			((LinearLayout.LayoutParams)download.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.01f), 0, 0, 0);
			download.setTag(DOWNLOAD_BUTTON_PREFIX + mGames[i]);
			// onDownloadClick declares Exception, so the listener catches it and prints the stack
			// trace.
			download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						onDownloadClick(gameID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
        
        	gameRow.addView(gameImage);
        	gameRow.addView(gameTitle);
        	gameRow.addView(gameSize);
        	gameRow.addView(playButton);
        	gameRow.addView(download);
        	gameList.addView(gameRow);
		}
        
        scrollView.addView(gameList);

//------------------------------------------------------------
        storageStatus = new TextView(this);
        // The bottom bar's height is 12.5% of the display width, not of its height.
        storageStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(ArcadeApplication.getDisplayWidth() * 0.125f)));
        storageStatus.setGravity(Gravity.CENTER);
        bottomBar.addView(storageStatus);

        // This already runs on the UI thread, so the text is set before setContentView shows the
        // layout.
        updateStorageInfo(this);
//------------------------------------------------------------

        masterLayout.addView(navBar);
        masterLayout.addView(scrollView);
        masterLayout.addView(bottomBar);
    	
    	return masterLayout;
    	
    }
    
    /**
     * Portrait layout with the same structure as landscape and wider relative sizes: a navigation
     * bar 9.5% of the height, a full-width scroll area 84% high, and buttons 25% of the width.
     * Unlike landscape, the root sets no horizontal centring.
     */
    private LinearLayout buildPortraitInterface(){
    	
    	LinearLayout 		masterLayout = new LinearLayout(this);
    	LinearLayout 		navBar = new LinearLayout(this);
    	ScrollView	 		scrollView = new ScrollView(this);
    	gameList			= new LinearLayout(this);
    	bottomBar 			= new LinearLayout(this);
    	
    	scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(ArcadeApplication.getDisplayHeight() * 0.84f)));
    	
    	//build the navigation bar
        navBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(ArcadeApplication.getDisplayHeight() * 0.095f)));
        navBar.setGravity(Gravity.CENTER);
        Button prefs = new Button(this);
        Button backToMainMenu = new Button(this);
        final Button purchases = new Button(this);
        prefs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onSettingsClick();
				}
		});
        
        backToMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onMainMenuPressed();
                }
        });
        
        purchases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					onPurchasesClick();
			}
		});
        
		purchases.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.25f), LinearLayout.LayoutParams.WRAP_CONTENT));
		purchases.setText("PURCHASES");
		purchases.setTextColor(Color.WHITE);

		// A 720-wide display gives 180 wide and (int)(180 * 0.48) = 86 high.
		backToMainMenu.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.25f), (int)(((int)(ArcadeApplication.getDisplayWidth() * 0.25f)) * 0.48)));
		prefs.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.25f), (int)(((int)(ArcadeApplication.getDisplayWidth() * 0.25f)) * 0.48)));
		
        StateListDrawable buttonStates = new StateListDrawable();
		buttonStates.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.button));
		buttonStates.addState(new int[]{}, getResources().getDrawable(R.drawable.button));
		purchases.setBackgroundDrawable(buttonStates);
		
		
		buttonStates = new StateListDrawable();
		buttonStates.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_mainmenu_pressed));
		buttonStates.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_mainmenu_normal));
		backToMainMenu.setBackgroundDrawable(buttonStates);
		
		buttonStates = new StateListDrawable();
		buttonStates.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_preferences_pressed));
		buttonStates.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_preferences_normal));
		prefs.setBackgroundDrawable(buttonStates);
        
        
        navBar.addView(backToMainMenu);
        navBar.addView(prefs);
        navBar.addView(purchases);
        
        gameList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        gameList.setOrientation(LinearLayout.VERTICAL);
        
        masterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		masterLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloads_screen_scaled));
		masterLayout.setOrientation(LinearLayout.VERTICAL);
    	
		for(int i = 0; i < mNumberOfGames; i++) {

			final String gameID = mGames[i];
			
        	LinearLayout gameRow = new LinearLayout(this);
        	LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	
        	gameRow.setPadding(0, 10, 0, 10);
        	gameRow.setLayoutParams(rowParams);
        	gameRow.setOrientation(LinearLayout.HORIZONTAL);
        	gameRow.setGravity(Gravity.CENTER_VERTICAL);

        	ImageView gameImage = new ImageView(this);
        	TextView gameTitle = new TextView(this);
        	TextView gameSize = new TextView(this);
        	playButton = new DownloadScreenPlayButton(DownloadsActivity.this, mGames[i]);
        	Button download = new Button(this);
        	
        	try {
				gameImage.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/" + ArcadeApplication.getGameManifestManager().smallIconForGame(mGames[i])), ""));
			} catch (IOException e) {
				Log.e(TAG, "Could not find settings icon for " + mGames[i]);
			}
        	
        	// 20% of the width and half as tall: 720 gives 144 x 72, with a left margin of 14.
        	gameImage.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.2f), (int)((ArcadeApplication.getDisplayWidth() * 0.2f) * 0.5)));
        	((LinearLayout.LayoutParams)gameImage.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, 0, 0);

        	gameTitle.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.2f), LinearLayout.LayoutParams.MATCH_PARENT));
        	((LinearLayout.LayoutParams)gameTitle.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, 0, 0);
        	gameTitle.setTextSize(getResources().getDimension(R.dimen.text_size_not_installed));
        	gameTitle.setText(mGameManifestManager.nameFromGameId(mGames[i]));
        	gameTitle.setTextColor(Color.BLACK);
        	gameTitle.setEllipsize(TextUtils.TruncateAt.END);
        	gameTitle.setMaxLines(1);
        	gameTitle.setGravity(Gravity.CENTER_VERTICAL);
        	
        	gameSize.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.17f), LinearLayout.LayoutParams.MATCH_PARENT));
        	((LinearLayout.LayoutParams)gameSize.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, 0, 0);
        	gameSize.setGravity(Gravity.CENTER);
        	gameSize.setText(Formatter.formatFileSize(this, mGameManifestManager.downloadSizeForGame(mGames[i])));
        	gameSize.setTextColor(Color.BLACK);
        	gameSize.setTextSize(getResources().getDimension(R.dimen.text_size_not_installed));
        	
        	playButton.setTextColor(Color.BLACK);
        	playButton.setTextSize(getResources().getDimension(R.dimen.text_size_not_installed));
        	
        	// At display width 720 the play button is 180 wide and (int)46.8 = 46 high, with
        	// (int)(-11.5) = -11 padding at top and bottom.
        	playButtonWidth = (int)(ArcadeApplication.getDisplayWidth() * 0.25f);
        	
        	playButton.setLayoutParams(new LinearLayout.LayoutParams(playButtonWidth, (int)((playButtonWidth) * 0.26f)));
        	((LinearLayout.LayoutParams)playButton.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, 0, 0);
        	playButton.setGravity(Gravity.CENTER);
        	playButton.setPadding(0, (int)(-((LinearLayout.LayoutParams)playButton.getLayoutParams()).height * 0.25f), 0, (int)(-((LinearLayout.LayoutParams)playButton.getLayoutParams()).height * 0.25f));
        	((LinearLayout.LayoutParams)playButton.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, 0, 0);
            playButton.setTag(PLAY_BUTTON_PREFIX + mGames[i]);

            buttonStatesPlay = new StateListDrawable();
			buttonStatesPlay.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.btn_playgame_pressed));
			buttonStatesPlay.addState(new int[]{}, getResources().getDrawable(R.drawable.btn_playgame_normal));

            if (mGameManifestManager.resourcesLoadedForGameId(mGames[i])) {
				playButton.setText("");
				playButton.setBackgroundDrawable(buttonStatesPlay);
	        } else {
	        	if (mGameManifestManager.isTaskPending(mGames[i])) {
	        		playButton.setText("Pending...");
	        	} else {
	        		playButton.setText("Not Installed");
	        	}
				playButton.setBackgroundColor(0);
	        }
            
            playButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPlayClick(gameID);
				}
			});
            
            mPlayButtons.put(gameID, playButton);
			
			try {
				if (mGameManifestManager.isTaskRunning(mGames[i])) {
					download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/cancel.png"), ""));
				} else {
					if (mGameManifestManager.resourcesLoadedForGameId(mGames[i])) {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/trash.png"), ""));
					} else {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 7% of the width per side: 720 gives 50 x 50, from (int)50.4.
			download.setLayoutParams(new LinearLayout.LayoutParams((int)(ArcadeApplication.getDisplayWidth() * 0.07), (int)(ArcadeApplication.getDisplayWidth() * 0.07)));
			((LinearLayout.LayoutParams)download.getLayoutParams()).setMargins((int)(ArcadeApplication.getDisplayWidth() * 0.02f), 0, 0, 0);
			download.setTag(DOWNLOAD_BUTTON_PREFIX + mGames[i]);
			download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						onDownloadClick(gameID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        
        	gameRow.addView(gameImage);
        	gameRow.addView(gameTitle);
        	gameRow.addView(gameSize);
        	gameRow.addView(playButton);
        	gameRow.addView(download);
        	gameList.addView(gameRow);
		}
        
        scrollView.addView(gameList);
        
//------------------------------------------------------------
        storageStatus = new TextView(this);
        storageStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(ArcadeApplication.getDisplayWidth() * 0.125f)));
        storageStatus.setGravity(Gravity.CENTER);
        bottomBar.addView(storageStatus);

        updateStorageInfo(this);
//------------------------------------------------------------

        masterLayout.addView(navBar);
        masterLayout.addView(scrollView);
        masterLayout.addView(bottomBar);
    	
    	return masterLayout;
    	
    } 
    
    /**
     * Reads block counts for the data partition with StatFs and writes the available and total
     * sizes into storageStatus. activity serves only as the Context for formatting, and
     * storageStatus and bottomBar must already be built.
     */
    private void updateStorageInfo(final Activity activity) {

        // runOnUiThread runs the block at once when called on the UI thread and queues it when
        // called from another thread, such as a notification callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Disk info
                String path = Environment.getDataDirectory().getPath();

                StatFs stats = new StatFs(path);
                long blockSize = stats.getBlockSize();
                long availableBlocks = stats.getAvailableBlocks();
                long totalBlockCount = stats.getBlockCount();
                // Bytes are blocks times block size in long arithmetic: 1,000,000 available blocks
                // of 4096 bytes give 4,096,000,000 bytes.
                long availableBytes = availableBlocks * blockSize;
                long totalSpace = blockSize * totalBlockCount;

                String availableSpace = Formatter.formatFileSize(activity, availableBytes);
                String totalDeviceSpace = Formatter.formatFileSize(activity, totalSpace);

                // Produces text of the form "You have X of Y available", with both sizes formatted
                // by Formatter.
                storageStatus.setText("You have " + availableSpace + " of " + totalDeviceSpace + " available");
                storageStatus.setTextColor(Color.WHITE);
                bottomBar.setGravity(Gravity.CENTER);
                bottomBar.invalidate();
            }
        });

    }
	
	/**
	 * Chooses by the current manifest state. An installed game opens the uninstall dialog. A game
	 * that is not installed and has no running task starts a download when connected and shows the
	 * connection alert otherwise. A running task opens the cancel dialog.
	 */
	private void onDownloadClick(final String gameID) throws Exception {

		ArcadeApplication.playClickSound();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mGameManifestManager.resourcesLoadedForGameId(gameID)) {

					buildDeleteDialog(gameID).show();
					
				} else {
					
					if(!mGameManifestManager.isTaskRunning(gameID)) {

						if (ArcadeApplication.checkConnection()) {
							// The icon is switched to cancel before downloadResourcesForGameId is
							// called.
							Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + gameID);
							try {
								download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/cancel.png"), ""));
							} catch (IOException e) {
								e.printStackTrace();
							}
							download.invalidate();
							mGameManifestManager.downloadResourcesForGameId(gameID);
						} else {
							showConnectionAlert();
						}
					} else {
						buildCancelDialog(gameID).show();
					}
				}
			}
		});

	}

	/**
	 * Has a single OK button, which only dismisses the dialog.
	 */
	private void showConnectionAlert() {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder.setTitle("Error");
		alertBuilder.setMessage("Check your internet connection and try again.");
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertBuilder.create().show();

	}
	
	/**
	 * Acts only on installed games: it marks the button Loading..., clears its image and passes
	 * the ID to the lobby. The launch itself follows when kGameLaunched reaches update, and clicks
	 * on games that are not installed do nothing.
	 */
	private void onPlayClick(String gameId) {
		if (mGameManifestManager.resourcesLoadedForGameId(gameId)) {
			// Uses mPlayButtons rather than the clicked view; the map holds the current build's
			// button for this ID.
			mPlayButtons.get(gameId).setText("Loading...");
			mPlayButtons.get(gameId).setBackgroundColor(0);
			mActivity.onGameButtonClicked(gameId);
		}
	}
    
    private void onSettingsClick() {
    	
    	ArcadeApplication.playClickSound();

    	// Opens PreferencesActivity with the application context.
    	startActivity(new Intent(this.getApplicationContext(), PreferencesActivity.class));
    	
    }

	/**
	 * The last toast shown, kept so that a new tap can cancel it before showing another.
	 */
	private Toast noPurchasesToast;

    private void onPurchasesClick() {
    	ArcadeApplication.playClickSound();

		// Purchase records are parsed from native log data. When none are found, a toast is shown
		// instead of opening PurchasesActivity.
		String purchaseLogs = new String(NativeInterface.GetLogs());

		if (PurchaseInfoFactory.CreateFromLogs(purchaseLogs).isEmpty())
		{
			// Cancelling first keeps repeated taps from queueing long toasts one after another.
			if (noPurchasesToast != null)
			{
				noPurchasesToast.cancel();
			}

			noPurchasesToast = Toast.makeText(getApplicationContext(), "You haven't yet made any purchases, " +
				"when you do you will find details of them here.", Toast.LENGTH_LONG);

			noPurchasesToast.show();
		}
		else
		{
			startActivity(new Intent(this.getApplicationContext(), PurchasesActivity.class));
		}
    }
    
	/**
	 * Handles the five types registered for the screen in separate if checks. Each row-related
	 * branch takes the game ID from "mGameID" and changes that row's download icon on the UI
	 * thread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		
		final Notification notification = (Notification)data;

		if (notification.isNotificationType(Notification.CONNECTING_FAILED)) {
						
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// String.valueOf turns the stored ID object into the tag suffix; the lookup
					// expects a row for that ID in the current gameList.
					Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + String.valueOf(notification.get("mGameID")));
					
					try {
						// After a failed connection the icon goes back to download.
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					download.invalidate();
										
				}
			});
            
        }

		if(notification.isNotificationType(Notification.INSTALL_FINISHED)) {
						
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + String.valueOf(notification.get("mGameID")));
					
					try {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/trash.png"), ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Installing changes free space, so the storage line is refreshed, with the
					// lobby activity as the formatting context.
					updateStorageInfo(ArcadeApplication.getActivity());
					
					download.invalidate();

				}
			});

		}

		if(notification.isNotificationType(Notification.DOWNLOAD_INTERRUPTED)) {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + String.valueOf(notification.get("mGameID")));
					
					try {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					download.invalidate();
				}
			});

		}

		if(notification.isNotificationType(Notification.INSTALL_INTERRUPTED)) {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + String.valueOf(notification.get("mGameID")));
					
					try {
						download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					download.invalidate();
				}
			});

		}

		// Runs on the calling thread, not through runOnUiThread, and launches the game the lobby
		// reports as current rather than one named in the notification.
		if(notification.isNotificationType(Notification.kGameLaunched)) {
			mActivity.launchGame(mActivity.getGameID());
		}

	}
	
	/**
	 * A play button for one game that keeps its text and image in step with download
	 * notifications. As an inner class it can call runOnUiThread and read the screen's
	 * buttonStatesPlay.
	 */
	private class DownloadScreenPlayButton extends Button implements Observer {

		private String mGameID;
		private String[] notifications;

		public DownloadScreenPlayButton(Context context, final String gameID) {
			super(context);

			mGameID = gameID;

			// Seven notification names. The same array is used to register here and to unregister
			// in removeFromObservingService, which keeps the two sets equal.
			notifications = new String[7];
			this.notifications[0] = Notification.DOWNLOAD_IN_PROGRESS;
			this.notifications[1] = Notification.DOWNLOAD_PENDING;
			this.notifications[2] = Notification.CONNECTING_FAILED;
			this.notifications[3] = Notification.INSTALL_FINISHED;
			this.notifications[4] = Notification.DOWNLOAD_INTERRUPTED;
			this.notifications[5] = Notification.INSTALL_INTERRUPTED;
			this.notifications[6] = Notification.DOWNLOADS_SCREEN_GAME_SHUTDOWN;
			
			// Registration happens in the constructor, so every button created, shown or not,
			// receives notifications until removeFromObservingService runs.
			for(String notification : notifications) {
				ObservingService.getInstance().addObserver(notification, this);
			}
			
		}
		
		public void removeFromObservingService() {
			for(String notification : notifications) {
				ObservingService.getInstance().removeObserver(notification, this);
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			
			final Notification notification = (Notification)data;
			
			// Every button receives every notification of its types, and only those whose
			// "mGameID" equals this button's ID are acted on.
			if (notification.get("mGameID").equals(mGameID)) {

				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
						if (notification.isNotificationType(Notification.DOWNLOAD_IN_PROGRESS)) {
							// progress is read as a Float and rounded with Math.round: 42.6 shows
							// "43%", and 42.5 also shows "43%".
							setText(Math.round((Float) notification.get("progress")) + "%");
						}

						if (notification.isNotificationType(Notification.DOWNLOAD_PENDING)) {
							setText("Pending...");
						}

						// CONNECTING_FAILED changes only the text and leaves the background as it
						// was.
						if (notification.isNotificationType(Notification.CONNECTING_FAILED)) {
							setText("Not Installed");
						}
						
						if (notification.isNotificationType(Notification.INSTALL_FINISHED)) {
							setText("");
							// Installed look: no text and the play image.
							setBackgroundDrawable(getOuterActivity().buttonStatesPlay.getConstantState().newDrawable());
						}

						if (notification.isNotificationType(Notification.DOWNLOAD_INTERRUPTED)) {
							setText("Not Installed");
							setBackgroundColor(0);
						}

						if (notification.isNotificationType(Notification.INSTALL_INTERRUPTED)) {
							setText("Not Installed");
							setBackgroundColor(0);
						}
						
						// A game ending on this screen restores the same installed look as
						// INSTALL_FINISHED.
						if (notification.isNotificationType(Notification.DOWNLOADS_SCREEN_GAME_SHUTDOWN)) {
							setText("");
							setBackgroundDrawable(getOuterActivity().buttonStatesPlay.getConstantState().newDrawable());
						}

						// Redraws once, whichever matching type arrived.
						invalidate();
						
					}
					
				});
							
			}

		}
		
		final DownloadsActivity getOuterActivity() {
			return DownloadsActivity.this;
		}
	}

	/**
	 * Plays the click sound, then takes the same path as the system back key, including its
	 * transition and the unregistering.
	 */
	private void onMainMenuPressed() {

        ArcadeApplication.playClickSound();

        onBackPressed();

    }

	@Override
    public void onBackPressed() {
        super.onBackPressed();        
        // Exit animation with the same pair as in onCreate, applied to the finish that super
        // started.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        
        // super.onBackPressed finishes the activity. The layout is then cleared and every row
        // button, and the screen itself, unregistered from ObservingService (a closed screen
        // would otherwise start the game again on the lobby's next kGameLaunched).
        masterLayout.removeAllViews();

		stopObserving();
        
    }
    
    /**
     * Continue only dismisses. Stop cancels the download, posts DOWNLOAD_INTERRUPTED so this
     * game's play button and this screen reset, and also sets the download icon back directly.
     */
    private AlertDialog buildCancelDialog(final String gameID) {
    	
    	AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
    	
    	cancelDialog.setTitle("Warning");
    	cancelDialog.setMessage("Are you sure you want to stop downloading " + mGameManifestManager.nameFromGameId(gameID) + "?");
    	cancelDialog.setNegativeButton("Continue", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ArcadeApplication.playClickSound();
			    dialog.dismiss();
				
			}
    		
    	});
    	
    	cancelDialog.setPositiveButton("Stop", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ArcadeApplication.playClickSound();
				mGameManifestManager.CancelDownload(gameID);

                Notification n = new Notification();
                n.put("mGameID", gameID);
                // The screen's own update also receives this notification and sets the same
                // download icon, so the icon is set twice.
                ObservingService.getInstance().postNotification(Notification.DOWNLOAD_INTERRUPTED, n);

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + gameID);
						
						try {
							download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						download.invalidate();
					}
				});
				
			}
    		
    	});
    	
    	return cancelDialog.create();
    	
    }
    
    /**
     * Uninstall deletes the game's files, then resets both row buttons and the storage line; No
     * only dismisses.
     */
    private AlertDialog buildDeleteDialog(final String gameID) {
    	
    	AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
    	
    	deleteDialog.setTitle("Warning");
    	deleteDialog.setMessage("Are you sure you want to uninstall " + mGameManifestManager.nameFromGameId(gameID) + "? (This will not reset your progress)");
    	deleteDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ArcadeApplication.playClickSound();
			    dialog.dismiss();
				
			}
    		
    	});
    	
    	deleteDialog.setPositiveButton("Uninstall", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
								
				mGameManifestManager.deleteFilesForGame(gameID);
						
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Button download = (Button)gameList.findViewWithTag(DOWNLOAD_BUTTON_PREFIX + gameID);
						// Both buttons are looked up by tag in the current gameList.
						Button play = (Button)gameList.findViewWithTag(PLAY_BUTTON_PREFIX + gameID);
						
						try {
							download.setBackgroundDrawable(Drawable.createFromStream(getAssets().open("SettingsIcons/download.png"), ""));
							play.setText("Not Installed");
							play.setBackgroundColor(0);
							updateStorageInfo(ArcadeApplication.getActivity());
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						download.invalidate();
						play.invalidate();

                        Notification n = new Notification();
                        n.put("mGameID", gameID);
                        // GAME_UNINSTALLED goes to other observers; neither this screen nor its
                        // play buttons register for it.
                        ObservingService.getInstance().postNotification(Notification.GAME_UNINSTALLED, n);

					}
				});
								
			}
    		
    	});
    	
    	return deleteDialog.create();
    	
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the destroy to the push connector before unregistering.
		PushConnector.mPushConnector.onDestroy(this);

		// However the screen ends, its row buttons and the screen itself leave ObservingService,
		// which would otherwise keep them.
		stopObserving();
	}

	/**
	 * Unregisters every row button and the screen itself from ObservingService. A cold start
	 * returns from onCreate before any button exists.
	 */
	private void stopObserving() {
		if (mPlayButtons != null) {
			for (String gameID : mPlayButtons.keySet()) {
				mPlayButtons.get(gameID).removeFromObservingService();
			}
		}
		ObservingService.getInstance().removeObserver(Notification.INSTALL_FINISHED, this);
		ObservingService.getInstance().removeObserver(Notification.CONNECTING_FAILED, this);
		ObservingService.getInstance().removeObserver(Notification.DOWNLOAD_INTERRUPTED, this);
		ObservingService.getInstance().removeObserver(Notification.INSTALL_INTERRUPTED, this);
		ObservingService.getInstance().removeObserver(Notification.kGameLaunched, this);
	}

	@Override
	protected void onRestart() {
		// Only calls super.
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are handed to the shared push connector.
		PushConnector.mPushConnector.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushConnector.mPushConnector.onResume(this);
	}

    private void setupXTremePushConnection()
    {
    }
}
