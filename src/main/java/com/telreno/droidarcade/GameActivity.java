/*
 * Hosts a running game full screen. onCreate resolves the game ID from the launching intent,
 * falling back to the last running game. It also sets the window flags, locks single-screen games
 * to landscape and registers with ObservingService for seven notification names. onStart rebuilds
 * the view around a new GameSurfaceView. Lifecycle calls are forwarded to NativeInterface and
 * PushConnector. update() logs start, end and win events, opens the store, and on shutdown
 * completion unregisters, tears down the native game and OpenGL ES, and closes the activity.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.telreno.droidarcade.GameLogger.GameLogger;
import com.telreno.droidarcade.store.StoreActivity;
import com.telreno.droidarcade.xtremepush.XtremePushMessageAlert;

import ie.nordavex.extremepush.MessageResponseListener;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class GameActivity extends Activity implements Observer, MessageResponseListener {
    private final String TAG = GameActivity.class.getSimpleName();
    /**
     * Names this activity observes; filled in onCreate and walked again in onDestroy to
     * unregister.
     */
    private List<String> mNotifications;
    private GameActivity mThis;
    private GameSurfaceView mGameSurfaceView;
    private ProgressDialog mResourceHashingProgressDialog;
    private ScheduledExecutorService mNetworkProgressIndicatorExecutor;
    private ScheduledFuture<?> mScheduledNetworkProgressDialog;
    private boolean mGameIsRunning;
    private boolean mSingleScreen;    
    private String mGameID;
    private boolean mErrorFromGame;
    private static int serverMessageID;
    private GameLogger gameLogger;
    
    @Override
    public void messageResponseReceived(Message message, HashMap<String, String> data, WeakReference<Context> context) {
	// Only the message is used; data and context are ignored.
	XtremePushMessageAlert.Show(message, this, ArcadeApplication.getGameManifestManager());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	
	mThis = this;
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	mNotifications = new ArrayList<String>();
	    	
    	// mNotifications was created just above, so if this branch finishes early, onDestroy's
    	// loop meets an empty list rather than null.
    	if (ArcadeApplication.getNeedColdStart()) {
    	    Log.i(TAG, "Performing manual cold start because Android is too stupid to do it for itself");
    	    
    	    Intent startingIntent = new Intent(this, SplashScreenActivity.class);
    	    startActivity(startingIntent);
    	    finish();
    	    return;
    	}
    	((ArcadeApplication) getApplication()).getTracker(ArcadeApplication.TrackerName.APP_TRACKER);
	    
	
	Intent launchingIntent = getIntent();
	// May be null here; resolved further down by falling back to the last running game.
	mGameID = launchingIntent.getStringExtra("gameToLaunch");
		
	mGameIsRunning = true;
	
	// Window features must be requested before content is set, which happens later in onStart.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	setupXtremePushConnection();
	
	mNotifications.add(Notification.kAndroidGameStart);
	mNotifications.add(Notification.kAndroidGameEnd);
	mNotifications.add(Notification.kAndroidGameWin);
	mNotifications.add(Notification.kGameShutdownRequested);
	mNotifications.add(Notification.kGameShutdownComplete);	
	mNotifications.add(Notification.kRequestStorePopover);
	
	mNotifications.add(Notification.kSendFreePlayRequest);	
	for(String notification : mNotifications)
	    ObservingService.getInstance().addObserver(notification, this);
	
	// If we've coldstarted and there's no gameID set up in the intent then we quick relaunch the last game
	if (mGameID == null)
	    mGameID = ArcadeApplication.getCurrentRunningGame();
	
	// Depends on mGameID having been resolved by the fallback above.
	mSingleScreen = ArcadeApplication.getGameManifestManager().isGameSingleScreen(mGameID); 
	    
	if (mSingleScreen) {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	NativeInterface.SetCurrentDeviceOrientation(ArcadeApplication.getOrientation());

	serverMessageID = 0;
	// Created with the resolved ID; the game-end handler in update() calls didPlayGame on it.
	gameLogger = new GameLogger(mGameID);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// Instance state is not saved
    }
   
    
    @Override
    public void onBackPressed() {
	// Back is ignored while a game is running
    }
    
    @Override
    protected void onStop() {
	super.onStop();
	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	
	// Relies on PushConnector.mPushConnector already being set; only onDestroy checks it for null.
	PushConnector.mPushConnector.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	PushConnector.mPushConnector.onNewIntent(intent);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Passes when the game is not single-screen, or when the application reports landscape or
	// reverse landscape. A single-screen game in any other orientation skips both native calls.
	if ((!mSingleScreen) || (mSingleScreen && (ArcadeApplication.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) || (mSingleScreen && (ArcadeApplication.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) ) {
	    NativeInterface.SetCurrentDeviceOrientation(ArcadeApplication.getOrientation());
	    NativeInterface.PinchToZoom(1.0f, 0.0f, 0.0f);
	}
    }
    
    

    @Override
    protected void onStart() {
	super.onStart();

	PushConnector.mPushConnector.onStart(this);
	
	GoogleAnalytics.getInstance(this).reportActivityStart(this);
	
	mErrorFromGame = false;
	
	// Rebuilt on every start, so each return to the foreground gets a new GameSurfaceView. The
	// FrameLayout stacks its children, placing the empty LinearLayout over the surface.
	FrameLayout layout = new FrameLayout(this);
	   
	mGameSurfaceView = new GameSurfaceView(this, mGameID);
	LinearLayout lin = new LinearLayout(this);
	    
	layout.addView(mGameSurfaceView);
	layout.addView(lin);
	    
	setContentView(layout);
    }
    
    @Override
    public void onDestroy() {
	super.onDestroy();
	
	for(String notification : mNotifications)
	    ObservingService.getInstance().removeObserver(notification, this);
	
	// Close the push connection when the activity is destroyed
	if (PushConnector.mPushConnector != null) {
	    PushConnector.mPushConnector.onDestroy(this);
	}
    }
    
    @Override
    protected void onRestart() {
	super.onRestart();
    }
    

    @Override
    protected void onPause() {
	super.onPause();
	// Native pause and resume are skipped once shutdown completion has cleared mGameIsRunning;
	// PushConnector is still notified either way.
	if (mGameIsRunning) {
	    Log.i(TAG, "onPause");
	    NativeInterface.PauseGame();
	}
	PushConnector.mPushConnector.onPause(this);
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	if (mGameIsRunning) {
	    NativeInterface.ResumeGame();
	}
	PushConnector.mPushConnector.onResume(this);
    }
      
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
    }
    
    public GameSurfaceView getGameSurfaceView() {
	return mGameSurfaceView;	
    }
    
    public boolean gameIsRunning() {
	return mGameIsRunning;
    }
    
    @Override
    public void update(Observable observable, Object data) {
	// Every observed notification must carry a Notification as its data, or this cast throws.
	Notification notification = (Notification)data;
	
	if (notification.isNotificationType(Notification.kGameShutdownRequested)) {
	    NativeInterface.PinchToZoom(1.0f, 0.0f, 0.0f);
	    mGameIsRunning = true;
	}
	
	// Unregistering from all seven names comes before the native teardown, so no further
	// notifications reach this activity while it closes. KillGame runs before
	// DeinitialiseOpenGLES.
	if (notification.isNotificationType(Notification.kGameShutdownComplete)) {
	    mGameIsRunning = false;
	    
	    ObservingService.getInstance().removeObserver(Notification.kAndroidGameStart, this);
	    ObservingService.getInstance().removeObserver(Notification.kAndroidGameEnd, this);
	    ObservingService.getInstance().removeObserver(Notification.kAndroidGameWin, this);
	    ObservingService.getInstance().removeObserver(Notification.kGameShutdownRequested, this);
	    ObservingService.getInstance().removeObserver(Notification.kGameShutdownComplete, this);	    	    
	    ObservingService.getInstance().removeObserver(Notification.kRequestStorePopover, this);
	    ObservingService.getInstance().removeObserver(Notification.kSendFreePlayRequest, this);
	    
	    NativeInterface.KillGame();
			
	    NativeInterface.DeinitialiseOpenGLES();

	    // mErrorFromGame is cleared in onStart and right after this check, so the toast reflects
	    // only the current run.
	    if (mErrorFromGame) {
		Toast.makeText(this, "There was a problem with your game, please check your internet connection", Toast.LENGTH_LONG).show();
	    }

	    mErrorFromGame = false;	   	    
	    // Calls Activity's own back handling directly, bypassing this class's no-op onBackPressed.
	    // That lets shutdown completion close the activity even though the back key cannot.
	    super.onBackPressed();
	}
		
	// Unlike the other checks, this one uses the static form on the raw data object.
	if ((Notification.isNotificationType(data, Notification.kRequestStorePopover))) {	    	   	    
	    Intent storeActivityIntent = new Intent(this, StoreActivity.class);
	    String gameIDToPass = mGameID;
	    // StoreActivity always receives a non-null gameID extra, because a missing ID becomes the
	    // empty string.
	    if (gameIDToPass == null)
		gameIDToPass = "";
	    storeActivityIntent.putExtra("gameID", gameIDToPass);
	    ArcadeApplication.playClickSound();

	    startActivity(storeActivityIntent);
	}
	
	if (notification.isNotificationType(Notification.kAndroidGameStart)) {	    
	    // Builds "<time>  [GAME START       ]  <gameID>, <credits>"; for example, game g1 with 5
	    // credits ends in "g1, 5".
	    String infoStringToSend = ArcadeApplication.getCurrentSystemTimeFormatted(ArcadeApplication.LOG_TIME_FORMAT) + "  [GAME START       ]  ";
	    infoStringToSend = infoStringToSend + mGameID;
	    infoStringToSend = infoStringToSend + ", ";
	    infoStringToSend = infoStringToSend + Integer.toString(NativeInterface.GetCreditStore());
	    NativeInterface.LogEvent(infoStringToSend);
    	}
	
	if (notification.isNotificationType(Notification.kAndroidGameEnd)) {
	    String infoStringToSend = ArcadeApplication.getCurrentSystemTimeFormatted(ArcadeApplication.LOG_TIME_FORMAT) + "  [GAME END         ]  ";
	    infoStringToSend = infoStringToSend + mGameID;
	    infoStringToSend = infoStringToSend + ", ";
	    infoStringToSend = infoStringToSend + Integer.toString(NativeInterface.GetCreditStore());
	    NativeInterface.LogEvent(infoStringToSend);
	    // Only the end event records a play with gameLogger; start and win are only logged.
	    gameLogger.didPlayGame();
    	}	
	
	if (notification.isNotificationType(Notification.kAndroidGameWin)) {
	    // The dataFromNative entry must be a String, and it is split on colons. Each piece is
	    // appended after a comma, so for game g1, "3:200" gives "[GAME WIN         ]  g1, 3, 200".
	    String[] dataFromNative = ((String)notification.get("dataFromNative")).split(":");	    
	    
	    String infoStringToSend = ArcadeApplication.getCurrentSystemTimeFormatted(ArcadeApplication.LOG_TIME_FORMAT) + "  [GAME WIN         ]  ";
	    infoStringToSend = infoStringToSend + mGameID;
	    
	    for (String value : dataFromNative) {
		infoStringToSend = infoStringToSend + ", ";
		infoStringToSend = infoStringToSend + value;
	    }

	    NativeInterface.LogEvent(infoStringToSend);  	
    	}
    }

  
    private void setupXtremePushConnection() {
    }
}
