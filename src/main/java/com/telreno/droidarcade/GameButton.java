/*
 * Builds the tile for one game in the arcade list and keeps it up to date: the game's icon with a
 * button group over it that shows DOWNLOAD, PENDING, a download or loading bar, INSTALLING or
 * PLAY. The constructor reads the texture count, pending state and unlock state from the manifest
 * manager, then registers for thirteen notifications. GetGameIconButton builds the view tree for
 * the current orientation, and it must run before any notification can change the views. update
 * receives notifications from the observing service, filters them by game ID, and calls the
 * replace methods, each of which swaps child groups of mMasterLayout on the UI thread. The play
 * button, the early-access dialog and the favourite toggle pass user actions on to the activity,
 * the store or the manifest manager.
 */
package com.telreno.droidarcade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telreno.droidarcade.store.StoreActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the observing service can deliver Notification objects through update;
 * each instance serves the single game ID passed to its constructor.
 */
public class GameButton implements Observer {

	/**
	 * Badge drawn over the icon when the manifest marks the game as new; a locked game gets the
	 * coming-soon image in its place.
	 */
	private ImageView mNewFlashImageView;

	private final String TAG = "GameButton";

	String mGameID;
	Context mContext;
	AssetManager assetManager;

	
	/**
	 * Set once the installing spinner has given way to PLAY; while it is true,
	 * replaceInstallingWithPlay does nothing.
	 */
	private boolean gameInstalled = false;

	/**
	 * When true, GetGameIconButton shows the INSTALLING spinner where the progress bar would be.
	 */
	private boolean resourcesDecompressing = false;

	private RelativeLayout mProgressBarGroup;
	/**
	 * Spinner group used for both PENDING and INSTALLING; getIndeterminateProgressBar builds a new
	 * one each time it is shown.
	 */
	private RelativeLayout indeterminateProgressGroup;
	/**
	 * The progress and spinner groups reuse this group's layout params, so they occupy the same
	 * spot when they replace it.
	 */
	private RelativeLayout playButtonGroup;
	/**
	 * Root of the tile returned by GetGameIconButton; every replace method adds or removes child
	 * groups here, so it must exist before any of them runs.
	 */
	private RelativeLayout mMasterLayout;
	
	/**
	 * Label inside the current progress group; it is replaced whenever getProgressBarGroupLayout
	 * runs and stays null until the first bar is built, which the texture handler checks.
	 */
	private TextView mProgressBarText;
	private TextView mInGameCreditTextView;
	
	private ImageView mProgressBarImage, mEmptyProgressBarImage;
	private ImageView indeterminateProgressBarImage;

	private Button playButton;
	private TextView playButtonText;
	
	private Button noNetworkButton;
	private TextView noNetworkButtonText;
	
	/**
	 * Guards the first DOWNLOAD_IN_PROGRESS for this instance, so mDownloadPending is forced true
	 * only once.
	 */
	private boolean onlyDoThisOnce = false;
	private TextView indeterminateProgressText;
	/**
	 * Frame animation behind the spinner; callers start it after adding the group and stop it
	 * before removing it.
	 */
	private AnimationDrawable indeterminateProgressAnim;
	/**
	 * Decoded once in the constructor and shared by both orientation builders; it stays null if
	 * the asset cannot be opened.
	 */
	private Drawable gameIconImage;
	
	private ToggleButton favouriteToggleButton;
	// Texture Loading data 

	private float mTextureLoadedCount;
	/**
	 * Kept as floats so the load percentage divides without integer truncation, e.g. 3 of 8
	 * textures gives 37.5.
	 */
	private float mTotalTextures;
	
	/**
	 * Computed in update and read later by the UI runnable that draws the loading bar.
	 */
	private float mLoadPercent;

	/**
	 * Each state list puts the pressed entry before the empty state set, because a
	 * StateListDrawable picks the first entry that matches and an empty set matches every state.
	 */
	private StateListDrawable mButtonStatesUnlock;
	private StateListDrawable mButtonStatesPlay;
	private StateListDrawable mButtonStatesDownload;
	private StateListDrawable mButtonStatesNoNetwork;

	/**
	 * Clips its drawable from the left by level, where 0 hides it and 10000 shows it whole; this
	 * one fills the download bar.
	 */
	private ClipDrawable mProgressBarClipped;
	/**
	 * Same clipping over the play image; it fills as textures load after GAME_LAUNCHING.
	 */
	private ClipDrawable playButtonClipped;

	/**
	 * True while the tile shows, or should show, the PENDING spinner; the first progress update
	 * uses it to swap the spinner for the bar.
	 */
	private boolean mDownloadPending;
	/**
	 * Decided once in the constructor from the player's access bits; a locked game shows GET EARLY
	 * ACCESS and its button opens the unlock dialog.
	 */
	private boolean mGameUnlocked;

	/**
	 * Field initialisers run before the constructor body, so this is set when the registration
	 * loop uses it.
	 */
	ObservingService observingService = ObservingService.getInstance();
	
	/**
	 * Cast of the application's current activity; update ignores every notification while it is
	 * null.
	 */
	private ArcadeAndroidActivity mActivity;

	/**
	 * The views are built later by GetGameIconButton, so call that before this button can receive
	 * notifications that change its tile.
	 */
	public GameButton(Context pContext, String pGameIDString){
		// RemoveFromObserver removes the same thirteen names; keep both arrays in step when adding
		// a notification.
		String[] notifications = {
				Notification.DOWNLOAD_PENDING,
				Notification.DOWNLOAD_IN_PROGRESS,
				Notification.INSTALL_FINISHED,
				Notification.INSTALL_INTERRUPTED,
				Notification.CONNECTING_FAILED,
				Notification.DOWNLOAD_INTERRUPTED,
				Notification.GAME_UNINSTALLED,
				Notification.GAME_LAUNCHING,
				Notification.NETWORK_CONNECTIVITY_CHANGED,
				Notification.kGamePreparingToLaunch,
				Notification.kTextureLoaded,
				Notification.kGameShutdownRequested,
				Notification.kGameLaunched,
		};

		for(String notification: notifications) {
			observingService.addObserver(notification, this);
		}
		
		this.mContext = pContext;
		this.mGameID = pGameIDString;

		this.assetManager = mContext.getAssets();

		mTextureLoadedCount = 0;

		this.mActivity = (ArcadeAndroidActivity)(ArcadeApplication.getActivity());

		GameManifestManager manifestManager = ArcadeApplication.getGameManifestManager();
		// Total texture count, used as the denominator of the loading percentage.
		mTotalTextures = manifestManager.texturesForGame(mGameID);
		mDownloadPending = manifestManager.isTaskPending(mGameID);

		// An access level of 0 or below means the game is open to everyone.
		int accessLevel = manifestManager.accessLevelForGame(mGameID);
		if(accessLevel > 0) {
			int playerAccessLevel = NativeInterface.GetPlayerAccessLevel();
			// Subtraction binds before the shift, so level n tests bit n-1. For level 3 the mask
			// is 1<<2 = 4: a player level of 5 (binary 101) has that bit and unlocks the game,
			// while 3 (binary 011) does not.
			int playerUnlockBit = 1 << accessLevel-1;
			if((playerAccessLevel & playerUnlockBit) != playerUnlockBit) {
				mGameUnlocked = false;
			}
			else {
				mGameUnlocked = true;
			}

		}
		else {
			mGameUnlocked = true;
		}

		// A missing icon only logs; gameIconImage stays null and the tile is drawn without an icon
		// background.
		try {
			InputStream iconStream = assetManager.open("GameIcons/" + manifestManager.gameIconForGame(mGameID));
			this.gameIconImage = Drawable.createFromStream(iconStream, "");
			iconStream.close();
		} catch (IOException e) {
			Log.e(TAG, "Cannot find game icon for " + mGameID);
		}

		mButtonStatesUnlock =
				new StateListDrawable();

		mButtonStatesUnlock.addState(new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(R.drawable.play_button_pressed_play));

		mButtonStatesUnlock.addState(new int[]{},
				mContext.getResources().getDrawable(R.drawable.play_button_normal_play));

		mButtonStatesPlay =
				new StateListDrawable();

		mButtonStatesPlay.addState(new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(R.drawable.play_button_pressed_play));

		mButtonStatesPlay.addState(new int[]{},
				mContext.getResources().getDrawable(R.drawable.play_button_normal_play));

		mButtonStatesPlay =
				new StateListDrawable();

		mButtonStatesPlay.addState(new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(R.drawable.play_button_pressed_play));

		mButtonStatesPlay.addState(new int[]{},
				mContext.getResources().getDrawable(R.drawable.play_button_normal_play));

		mButtonStatesDownload =
				new StateListDrawable();


		mButtonStatesDownload.addState(new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(R.drawable.play_button_pressed_download));

		mButtonStatesDownload.addState(new int[]{},
				mContext.getResources().getDrawable(R.drawable.play_button_normal_download));

		// The no-network list uses the normal download image for both states, so pressing it shows
		// no change.
		mButtonStatesNoNetwork =
			new StateListDrawable();

		mButtonStatesNoNetwork.addState(new int[] { android.R.attr.state_pressed },
		mContext.getResources().getDrawable(R.drawable.play_button_normal_download));

		mButtonStatesNoNetwork.addState(new int[]{},
		mContext.getResources().getDrawable(R.drawable.play_button_normal_download));

		// Left gravity with horizontal clipping makes the bar fill from left to right as its level
		// rises.
		this.mProgressBarClipped = new ClipDrawable(
				mContext.getResources().getDrawable(R.drawable.play_button_progress_bar_full),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		this.playButtonClipped = new ClipDrawable(
				mContext.getResources().getDrawable(R.drawable.play_button_normal_play),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

	}
	
	/**
	 * Undoes every registration made in the constructor; call it when the tile is discarded so the
	 * service stops delivering to it.
	 */
	public void RemoveFromObserver()
	{
		String[] notifications = {
				Notification.DOWNLOAD_PENDING,
				Notification.DOWNLOAD_IN_PROGRESS,
				Notification.INSTALL_FINISHED,
				Notification.INSTALL_INTERRUPTED,
				Notification.CONNECTING_FAILED,
				Notification.DOWNLOAD_INTERRUPTED,
				Notification.GAME_UNINSTALLED,
				Notification.GAME_LAUNCHING,
				Notification.NETWORK_CONNECTIVITY_CHANGED,
				Notification.kGamePreparingToLaunch,
				Notification.kTextureLoaded,
				Notification.kGameShutdownRequested,
				Notification.kGameLaunched,
		};

		for(String notification: notifications) {
			observingService.removeObserver(notification, this);
		}
	}
	
	/**
	 * Removes a single registration and leaves the others in place.
	 */
	public void RemoveFromObserver(String notification){
		observingService.removeObserver(notification, this);
	}

	/**
	 * Builds a new tile on each call for the current orientation, replacing mMasterLayout,
	 * playButtonGroup and the other view fields. It then re-applies any pending or running
	 * download the manifest manager records, so a rebuilt tile matches the live task.
	 */
	public RelativeLayout GetGameIconButton() {

		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			mMasterLayout = getPortraitGameIcon();
		else 
			mMasterLayout = getLandscapeGameIcon();

		GameManifestManager manifestManager = ArcadeApplication.getGameManifestManager();
		// Pending is checked before running, so a task reported as both shows the PENDING spinner.
		if (manifestManager.isTaskPending(mGameID))
			replaceDownloadWithPending();
		else if (manifestManager.isTaskRunning(mGameID)) {
			replaceDownloadWithProgressBar();
		}

		if (resourcesDecompressing) {
			replaceProgressBarWithInstalling();
		}

		return mMasterLayout;
	}

	/**
	 * Returns the game ID, the same value the tile's root layout carries as its view tag.
	 */
	public String getTag() {
		return mGameID;
	}

	/**
	 * Used after an install finishes and after a game shuts down. The group swap happens only when
	 * the bar is attached, but the button image, the label and the no-network overlay are reset
	 * either way.
	 */
	public void replaceProgressBarWithPlay() {

		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (ArcadeApplication.doesViewContain(mMasterLayout ,mProgressBarGroup)) {
					mMasterLayout.removeView(mProgressBarGroup);
					mMasterLayout.addView(playButtonGroup);
				}

				playButton.setBackgroundDrawable(mButtonStatesPlay);
				playButtonText.setText("PLAY");
				playButton.invalidate();
				setNoNetworkButtonStatus();
			}
		});
	}

	/**
	 * Shows the download bar in place of the button group, using mProgressBarClipped, the drawable
	 * that updateDownloadProgress fills.
	 */
	private void replaceDownloadWithProgressBar() {
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mMasterLayout.removeView(playButtonGroup);
				mProgressBarGroup = getProgressBarGroupLayout(mMasterLayout.getWidth(), mMasterLayout.getHeight(), mProgressBarClipped);
				mMasterLayout.addView(mProgressBarGroup);
				mMasterLayout.invalidate();
			}
		});

	}

	/**
	 * Removes the current progress group and shows a newly built spinner labelled INSTALLING, so
	 * its animation starts from the first frame.
	 */
	private void replaceProgressBarWithInstalling() {
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mMasterLayout.removeView(mProgressBarGroup);
				indeterminateProgressGroup = getIndeterminateProgressBar();
				mMasterLayout.addView(indeterminateProgressGroup);
				indeterminateProgressText.setText("INSTALLING");
				indeterminateProgressAnim.start();
				
				mMasterLayout.invalidate();
			}
		});

	}

	/**
	 * The flag is set before posting, so a second DOWNLOAD_PENDING arriving before the runnable
	 * runs is ignored by update.
	 */
	private void replaceDownloadWithPending() {

		mDownloadPending = true;
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {

				mMasterLayout.removeView(playButtonGroup);
				indeterminateProgressGroup = getIndeterminateProgressBar();
				mMasterLayout.addView(indeterminateProgressGroup);
				indeterminateProgressText.setText("PENDING");
				indeterminateProgressAnim.start();
				
				mMasterLayout.invalidate();
			}
		});
	}

	/**
	 * The swap is posted only when the spinner is attached, so a CONNECTING_FAILED for a tile that
	 * already shows the button leaves the tile alone; the flag is cleared either way.
	 */
	private void replacePendingWithDownload() {
		mDownloadPending = false;
		if (ArcadeApplication.doesViewContain(mMasterLayout, indeterminateProgressGroup)) {
			ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					
					// Stopped before the group is detached, matching the start made when it was
					// added.
					indeterminateProgressAnim.stop();

					mMasterLayout.removeView(indeterminateProgressGroup);
					playButtonText.setText("DOWNLOAD");
					playButton.setBackgroundDrawable(mButtonStatesDownload);
					mMasterLayout.addView(playButtonGroup);
					mMasterLayout.invalidate();
				}
			});
		}
	}

	/**
	 * Acts once per instance: gameInstalled is set right after posting, so later calls skip the UI
	 * work.
	 */
	private void replaceInstallingWithPlay() {

		if (!this.gameInstalled) {
			ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (ArcadeApplication.doesViewContain(mMasterLayout, indeterminateProgressGroup)){
						indeterminateProgressAnim.stop();

						mMasterLayout.removeView(indeterminateProgressGroup);
						playButton.setBackgroundDrawable(mButtonStatesPlay);
						playButtonText.setText("PLAY");

						// replaceProgressBarWithPlay may already have re-added the group, and
						// adding a view that already has a parent throws, hence the check.
						if (!ArcadeApplication.doesViewContain(mMasterLayout, playButtonGroup)){

							mMasterLayout.addView(playButtonGroup);
						}

						mMasterLayout.invalidate();
					}
				}
			});

			this.gameInstalled = true;

			setNoNetworkButtonStatus();
			


		} 
	}
	
	/**
	 * Precondition: the spinner is attached and the button group is not, since neither is checked
	 * here.
	 */
	private void replaceInstallingWithDownload() {
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				indeterminateProgressAnim.stop();

				mMasterLayout.removeView(indeterminateProgressGroup);
				playButton.setBackgroundDrawable(mButtonStatesDownload);
				playButtonText.setText("DOWNLOAD");

				mMasterLayout.addView(playButtonGroup);
				mMasterLayout.invalidate();
			}
		});
	}

	/**
	 * Called from updateDownloadProgress on the UI thread, where runOnUiThread runs the runnable
	 * at once, so the bar is attached before the caller checks for it.
	 */
	private void replacePendingWithProgressBar() {
		mDownloadPending = false;

		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (ArcadeApplication.doesViewContain(mMasterLayout, indeterminateProgressGroup)){
					
					indeterminateProgressAnim.stop();

					mMasterLayout.removeView(indeterminateProgressGroup);
					mProgressBarGroup = getProgressBarGroupLayout(mMasterLayout.getWidth(),mMasterLayout.getHeight(), mProgressBarClipped);
					mMasterLayout.addView(mProgressBarGroup);
					mMasterLayout.invalidate();
				}
			}
		});
	}

	/**
	 * Clears the pending flag and, if the download bar is showing, puts the DOWNLOAD button back;
	 * replacePendingWithDownload, which update calls next, handles the spinner case.
	 */
	private void replaceDownloadProgressWithDownload() {
		mDownloadPending = false;
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (ArcadeApplication.doesViewContain(mMasterLayout, mProgressBarGroup))
				{
					mMasterLayout.removeView(mProgressBarGroup);
					playButtonText.setText("DOWNLOAD");
					playButton.setBackgroundDrawable(mButtonStatesDownload);
					mMasterLayout.addView(playButtonGroup);
					mMasterLayout.invalidate();
				}
			}
		});
	}

	/**
	 * Only relabels the button group already attached and resizes its text for the orientation; no
	 * views are added or removed.
	 */
	private void replacePlayWithDownload() {
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				playButtonText.setText("DOWNLOAD");

				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					playButtonText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_port_download));
				}
				else {
					playButtonText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_land_download));
				}

				playButton.setBackgroundDrawable(mButtonStatesDownload);
				mMasterLayout.invalidate();
			}
		});
	}

	/**
	 * Shows a loading bar built over playButtonClipped, so the play image is revealed as textures
	 * load.
	 */
	private void replacePlayWithLoading() {
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mMasterLayout.removeView(playButtonGroup);
				mProgressBarGroup = getProgressBarGroupLayout(mMasterLayout.getWidth(), mMasterLayout.getHeight(), playButtonClipped);
				mMasterLayout.addView(mProgressBarGroup);
				mMasterLayout.invalidate();
			}
		});
	}

	private void updateDownloadProgress(final float pPercentCompleted) {
		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The first progress report can arrive while the PENDING spinner is showing, so
				// the spinner is swapped for the bar before the bar is filled.
				if (mDownloadPending) {
					replacePendingWithProgressBar();
					mDownloadPending = false;
				}

				// At 100 percent the bar is replaced with the INSTALLING spinner instead of being
				// filled, once: the download posts 100 again when it ends. Anything below that
				// only updates the bar while the bar is attached.
				if (pPercentCompleted >= 100) {
					if (ArcadeApplication.doesViewContain(mMasterLayout, mProgressBarGroup))
						replaceProgressBarWithInstalling();
				}
				else if (ArcadeApplication.doesViewContain(mMasterLayout, mProgressBarGroup)) {
					// The cast binds before the multiply, so 42.7 percent becomes 42 and then
					// level 4200 of 10000; the label shows the same whole number.
					mProgressBarClipped.setLevel((int) pPercentCompleted * 100);
					mProgressBarText.setText("DOWNLOADING " + (int) pPercentCompleted + "%");
				}
			}
		});
	}
	

	/**
	 * Shows the NO NETWORK overlay only for an installed game that needs the network while the
	 * device is offline; in every other case the overlay is transparent and not clickable. It
	 * needs the views made by getPlayButton.
	 */
	public void setNoNetworkButtonStatus(){
		if(ArcadeApplication.getGameManifestManager().resourcesLoadedForGameId(mGameID)){
			//it's installed
			if(ArcadeApplication.getGameManifestManager().requiresNetworkConnection(mGameID) && !Connectivity.isConnected(mContext)){
				//needs network && there is no network
				noNetworkButton.setAlpha(1.0f);
				noNetworkButtonText.setAlpha(1.0f);
				noNetworkButton.setClickable(true);
			}
			else{
				noNetworkButton.setAlpha(0.0f);
				noNetworkButtonText.setAlpha(0.0f);
				noNetworkButton.setClickable(false);
			}
		}
		else{
			//it's not installed
			noNetworkButton.setAlpha(0.0f);
			noNetworkButtonText.setAlpha(0.0f);
			noNetworkButton.setClickable(false);
		}
	}

	/**
	 * Each notification type is checked in its own if. The game ID is read from the payload under
	 * "mGameID", except for GAME_LAUNCHING, which uses "gameID". Texture and shutdown
	 * notifications are matched against the activity's current game instead.
	 */
	@Override
	public void update(Observable pObservable, Object pData) {

		// A payload that is not a Notification throws ClassCastException here; null passes the
		// cast and is caught below.
		Notification notification = (Notification) pData;

		if (notification == null){
			Log.d(TAG,"Error sending notification to GameButton update function, pData is null");
			return;
		}

		if (mActivity == null) {
			Log.d(TAG,"Error mActivity is null");
			return;
		}
		

		// A download that is already pending is not shown again, so a second spinner is never
		// added.
		if (notification.isNotificationType(Notification.DOWNLOAD_PENDING)) 
			if ((notification.get("mGameID")).equals(mGameID)) {
				// Only if the download is not already pending
				if (!mDownloadPending)
					replaceDownloadWithPending();
			}

		
		if (notification.isNotificationType(Notification.CONNECTING_FAILED)) {
			if ((notification.get("mGameID")).equals(mGameID)) {
				replacePendingWithDownload();
			} 
		}

		if (notification.isNotificationType(Notification.DOWNLOAD_IN_PROGRESS)) { 
			if ((notification.get("mGameID")).equals(mGameID)) {

				// On the first progress report for this button the pending flag is forced on, so
				// updateDownloadProgress swaps the spinner, if it is attached, for the bar.
				if (!onlyDoThisOnce) {
					if (!mDownloadPending)
						mDownloadPending = true;
					onlyDoThisOnce = true;
				}
				
				// The payload's progress must be a Float; any other type throws here.
				updateDownloadProgress(((Float) notification.get("progress")).floatValue());
			} 
		}

		if (notification.isNotificationType(Notification.INSTALL_FINISHED)) { 
			if ((notification.get("mGameID")).equals(mGameID)) {
				// a tile rebuilt after the last progress post still shows the bar
				this.replaceProgressBarWithPlay();
				// Each of the two swaps checks which group is attached, so whichever one the tile
				// shows gives way to PLAY.
				this.replaceInstallingWithPlay();
				this.gameInstalled = true;
			} 
		}

		if (notification.isNotificationType(Notification.DOWNLOAD_INTERRUPTED)) {
			if ((notification.get("mGameID")).equals(mGameID)) {
				// Both swaps are requested because the tile may show either the bar or the PENDING
				// spinner; each does nothing when its group is absent.
				this.replaceDownloadProgressWithDownload();
				this.replacePendingWithDownload();
			} 
		}
		
		if (notification.isNotificationType(Notification.GAME_UNINSTALLED)) { 
			if ((notification.get("mGameID")).equals(mGameID)) {
				// Only a tile showing its button group is relabelled; a tile in the middle of a
				// download keeps its bar.
				if (ArcadeApplication.doesViewContain(mMasterLayout ,playButtonGroup)) {
					this.replacePlayWithDownload();
				}
			} 
		}

		// Counts the textures loaded for the game the activity is launching: with 3 of 8 loaded,
		// the level is 37 * 100 = 3700 and the label reads LOADING 37%.
		if (notification.isNotificationType(Notification.kTextureLoaded)) { 
			// These returns leave update entirely, skipping every check that follows.
			if (mActivity == null) return;
			if (mActivity.getGameID() == null) return;
			if (mActivity.getGameID().equals(mGameID)) {
				mTextureLoadedCount = mTextureLoadedCount + 1;
				// With a texture total of zero, the float division gives infinity, which the label
				// treats as 100 or more.
				mLoadPercent = (mTextureLoadedCount / mTotalTextures) * 100;

				ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						playButtonClipped.setLevel((int) mLoadPercent * 100);
						// Null until a progress group has been built for this button.
						if (mProgressBarText != null){
							if(mLoadPercent>=100)
								mProgressBarText.setText("LAUNCHING...");
							else
								mProgressBarText.setText("LOADING " + (int) mLoadPercent + "%");
						}
					}
				});
			}
		}
		
		if (notification.isNotificationType(Notification.kGameShutdownRequested)) { 
			if (mActivity == null) return;
			if (mActivity.getGameID() == null) return;
			if (mActivity.getGameID().equals(mGameID)) {
				// Puts PLAY back after the game the activity was running shuts down.
				replaceProgressBarWithPlay();
			}
		}

		if (notification.isNotificationType(Notification.GAME_LAUNCHING)) { 
			if ((notification.get("gameID")).equals(mGameID)) {
				// Restarts the texture count for this launch before the loading bar appears.
				this.mTextureLoadedCount = 0;
				replacePlayWithLoading();
			} 
		}

		if (notification.isNotificationType(Notification.INSTALL_INTERRUPTED)) 
			if ((notification.get("mGameID")).equals(mGameID)) {
				this.replaceInstallingWithDownload();
			} 

		// In order to change the button states when connectivity changes
		if(notification.isNotificationType(Notification.NETWORK_CONNECTIVITY_CHANGED)){
			setNoNetworkButtonStatus();
		}
	} 
	
	//Log if GameButton's finalize function gets called.
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(TAG, "Finalize called");
	}
	

	

	// ********************************************** UI PREP ROUTINES ********************************************** 

	private RelativeLayout getIndeterminateProgressBar() {
		// Creates new spinner views and stores the image, label and animation in fields, so
		// callers reach the current spinner through them; the group reuses playButtonGroup's
		// layout params so it sits where the button was.
		RelativeLayout indeterminateProgressGroup = new RelativeLayout(mContext);
		indeterminateProgressBarImage = new ImageView(mContext);
		indeterminateProgressText = new TextView(mContext);
		indeterminateProgressAnim = new AnimationDrawable();

		RelativeLayout.LayoutParams indeterminateProgressGroupLP = (RelativeLayout.LayoutParams) playButtonGroup.getLayoutParams();
		indeterminateProgressGroup.setLayoutParams(indeterminateProgressGroupLP);

		RelativeLayout.LayoutParams indeterminateProgressImageLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		indeterminateProgressImageLP.alignWithParent=true;
		indeterminateProgressBarImage.setLayoutParams(indeterminateProgressImageLP);

		// The loop runs from 1 to 9, so nine asset frames of 40 ms each make a 360 ms cycle; a
		// frame that fails to load is skipped.
		int nbFrames = 10;
		for(int i = 1; i < nbFrames; i++) {
			try {
				InputStream frameStream = mContext.getAssets().open("indeterminate_progress/indeterminate_"+i+".png");
				Drawable curFrame = Drawable.createFromStream(frameStream, "");
				frameStream.close();
				indeterminateProgressAnim.addFrame(curFrame, 40);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		indeterminateProgressBarImage.setBackgroundDrawable(indeterminateProgressAnim);
		// Loops until a caller stops it.
		indeterminateProgressAnim.setOneShot(false);

		RelativeLayout.LayoutParams indeterminateProgressTextLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		indeterminateProgressText.setLayoutParams(indeterminateProgressTextLP);
		indeterminateProgressText.setText("");

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			indeterminateProgressText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_port_pending));
		}
		else {
			indeterminateProgressText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_land_pending));
		}

		indeterminateProgressText.setTextColor(mContext.getResources().getColor(R.color.white));
		indeterminateProgressText.setTypeface(null, Typeface.BOLD);
		indeterminateProgressText.setGravity(Gravity.CENTER);

		indeterminateProgressGroup.addView(indeterminateProgressBarImage);
		indeterminateProgressGroup.addView(indeterminateProgressText);

		indeterminateProgressGroup.setTag("indeterminate");

		return indeterminateProgressGroup;
	}

	/**
	 * Stacks the empty bar image, pIcon clipped to the fill level and a centred label, in that
	 * order, so the label draws on top. The group takes playButtonGroup's layout params, and each
	 * call replaces the progress-view fields.
	 */
	private RelativeLayout getProgressBarGroupLayout(int pBoxWidth, int pBoxHeight, Drawable pIcon){

		RelativeLayout progressBarGroup = new RelativeLayout(mContext);
		mEmptyProgressBarImage = new ImageView(mContext);
		mProgressBarImage = new ImageView(mContext);
		mProgressBarText = new TextView(mContext);

		RelativeLayout.LayoutParams progressBarGroupLP = (RelativeLayout.LayoutParams) playButtonGroup.getLayoutParams();
		progressBarGroup.setLayoutParams(progressBarGroupLP);

		RelativeLayout.LayoutParams progressBarEmptyLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		progressBarEmptyLP.alignWithParent = true;
		mEmptyProgressBarImage.setLayoutParams(progressBarEmptyLP);
		mEmptyProgressBarImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.play_button_progress_bar_empty));

		RelativeLayout.LayoutParams progressBarImageLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		progressBarImageLP.alignWithParent=true;
		mProgressBarImage.setLayoutParams(progressBarImageLP);
		mProgressBarImage.setBackgroundDrawable(pIcon);

		RelativeLayout.LayoutParams progressBarTextLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		progressBarTextLP.alignWithParent=true;
		mProgressBarText.setLayoutParams(progressBarTextLP);

		mProgressBarText.setText("0%");

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			mProgressBarText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_port_downloading));
		}
		else {
			mProgressBarText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_land_downloading));
		}

		mProgressBarText.setTextColor(mContext.getResources().getColor(R.color.white));
		mProgressBarText.setTypeface(null, Typeface.BOLD);
		mProgressBarText.setGravity(Gravity.CENTER);
		mProgressBarText.setTag("ProgressText");

		progressBarGroup.addView(mEmptyProgressBarImage);
		progressBarGroup.addView(mProgressBarImage);
		progressBarGroup.addView(mProgressBarText);

		progressBarGroup.setTag("progressBarGroup");

		return progressBarGroup;
	}

	/**
	 * Sizes the group at 40% by 20% of the box and centres it horizontally: a 1000-pixel-wide box
	 * gives a 400-pixel group with a left margin of 500 - 200 = 300. Its top sits at 77% of the
	 * box height in portrait and 70% in landscape.
	 */
	private RelativeLayout getPlayButton(int pBoxWidth, int pBoxHeight){

		RelativeLayout playButtonGroup = new RelativeLayout(mContext);
		playButton = new Button(mContext);
		playButtonText = new TextView(mContext);
		noNetworkButton = new Button(mContext);
		noNetworkButtonText = new TextView(mContext);
				
		RelativeLayout.LayoutParams playButtonGroupLP = new RelativeLayout.LayoutParams(
				(int) (pBoxWidth * 0.4), (int) (pBoxHeight * 0.2));

		RelativeLayout.LayoutParams playButtonLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams playButtonTextLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			playButtonGroupLP.setMargins((pBoxWidth / 2) - (playButtonGroupLP.width / 2), (int) (0.77f * pBoxHeight), 0, 0);
		}
		else {
			playButtonGroupLP.setMargins((pBoxWidth / 2) - (playButtonGroupLP.width / 2), (int) (0.7f * pBoxHeight), 0, 0);
		}

		// Lock state is checked before install state, so a locked game reads GET EARLY ACCESS even
		// if its files are present.
		if (!mGameUnlocked) {
			playButtonText.setText("GET EARLY ACCESS");
			playButton.setBackgroundDrawable(mButtonStatesPlay);
		}
		else if (!(ArcadeApplication.getGameManifestManager().resourcesLoadedForGameId(mGameID))) {
			playButtonText.setText("DOWNLOAD");
			playButton.setBackgroundDrawable(mButtonStatesDownload);
		}
		else {
			playButtonText.setText("PLAY");
			playButton.setBackgroundDrawable(mButtonStatesPlay);
		}

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			playButtonText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_port_download));
		}
		else {
			playButtonText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_land_download));
		}

		playButtonText.setTextColor(mContext.getResources().getColor(R.color.white));
		playButtonText.setTypeface(null, Typeface.BOLD);
		playButtonText.setGravity(Gravity.CENTER);
		
		// The game ID travels on the view tag and is read back in the click handler.
		playButton.setTag(mGameID);
		playButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		        onPlayButtonPressed((String) view.getTag());
		    }
		});
		
		//set the no network button text and state
		noNetworkButtonText.setText("NO NETWORK");
		noNetworkButton.setBackgroundDrawable(mButtonStatesNoNetwork);

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			noNetworkButtonText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_port_download));
		}
		else {
			noNetworkButtonText.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_play_button_land_download));
		}
		noNetworkButtonText.setTextColor(mContext.getResources().getColor(R.color.white));
		noNetworkButtonText.setTypeface(null, Typeface.BOLD);
		noNetworkButtonText.setGravity(Gravity.CENTER);

		noNetworkButtonText.setTag(mGameID);
		// Runs after both overlay views exist, which the status method needs.
		setNoNetworkButtonStatus();
		
		playButtonLP.alignWithParent = true;
		playButtonTextLP.alignWithParent = true;

		playButtonGroup.setLayoutParams(playButtonGroupLP);
		playButton.setLayoutParams(playButtonLP);
		playButtonText.setLayoutParams(playButtonTextLP);
		// The overlay shares the button's layout params, so it covers the play button exactly.
		noNetworkButton.setLayoutParams(playButtonLP);
		noNetworkButtonText.setLayoutParams(playButtonTextLP);
		
		playButtonGroup.addView(playButton);
		playButtonGroup.addView(playButtonText);
		
		// Added after the play button and its label, so the overlay draws above them.
		playButtonGroup.addView(noNetworkButton);
		playButtonGroup.addView(noNetworkButtonText);

		playButtonGroup.setTag("playButtonGroup");

		return playButtonGroup;
	}

	/**
	 * The icon width is a share of the display width that depends on screen size: 60% on xlarge,
	 * 70% on large and 90% otherwise, with the height at 0.536 of the width. On a 1080-pixel
	 * normal screen that gives 972 by 520, with a 52-pixel top margin.
	 */
	private RelativeLayout getPortraitGameIcon() {
		RelativeLayout iconLayer = new RelativeLayout(mContext);
		iconLayer.setTag(mGameID);

		ImageView gameImage = new ImageView(mContext);
		gameImage.setTag("gameImage");
		gameImage.setBackgroundDrawable(this.gameIconImage);

		float squareDimensionScalar;

		if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {  
			squareDimensionScalar = 0.6f;
		} 
		else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_LARGE) {
			squareDimensionScalar = 0.7f;
		}
		else {
			squareDimensionScalar = 0.9f;
		}
		
		int sizeToSet = (int) (ArcadeApplication.getActivity().getWindowManager().getDefaultDisplay().getWidth() * squareDimensionScalar);

		RelativeLayout.LayoutParams gameImageLP = new RelativeLayout.LayoutParams(
				sizeToSet, (int)(sizeToSet * 0.536f));

		gameImageLP.setMargins(0, (int)(gameImageLP.height * 0.1f), 0 , 0);
		gameImage.setLayoutParams(gameImageLP);
		
		iconLayer.setGravity(Gravity.CENTER);
		iconLayer.addView(gameImage);

		if (ArcadeApplication.getGameManifestManager().isGameNew(mGameID)) {
			mNewFlashImageView = new ImageView(mContext);
			try {
				if (mGameUnlocked) {
					InputStream flashStream = mContext.getAssets().open("GameIcons/newFlash.png");
					mNewFlashImageView.setBackgroundDrawable(Drawable.createFromStream(flashStream, null));
					flashStream.close();
				}
				else {
					mNewFlashImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coming_soon_flash));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The badge is a square one fifth of the icon width, with its top margin at a fifth of
			// the icon height.
			int flashDimension = (int) (gameImageLP.width * 0.2f);
			LinearLayout.LayoutParams flashLP = new LinearLayout.LayoutParams(flashDimension, flashDimension);
			flashLP.setMargins(0, (int) (gameImageLP.height * 0.2f), 0, 0);

			mNewFlashImageView.setPadding((int)(-flashDimension * 0.2f), 0, 0, (int)(-flashDimension * 0.4f));
			mNewFlashImageView.setLayoutParams(flashLP);
			mNewFlashImageView.setTag("flashImage");

			iconLayer.addView(mNewFlashImageView);
		}

		// Added after the image so it draws above it; its size and position come from the icon
		// size just computed.
		playButtonGroup = getPlayButton(gameImageLP.width , gameImageLP.height);
		iconLayer.addView(playButtonGroup);

		// The credit badge appears only when the native store holds credits for this game, placed
		// at 90% of the icon width and 10% of its height.
		if (shouldShowInGameCreditAnimation()) {
			mInGameCreditTextView = createInGameCreditAnimationToGameButton(gameImageLP.width , gameImageLP.height);
			mInGameCreditTextView.setX(gameImageLP.width - (gameImageLP.width * 0.1f));
			mInGameCreditTextView.setY(gameImageLP.height * 0.1f);

			((AnimationDrawable) mInGameCreditTextView.getBackground()).start();
			iconLayer.addView(mInGameCreditTextView);
		}
		
		
		 // Games with a popularity above zero get the wider suggested-favourite toggle; all others
		 // get the small square one.
		 if(ArcadeApplication.getGameManifestManager().popularityValueFromGameId(mGameID) > 0.0f)
		{
			addSuggestedFavouriteToggleButtonToLayout(iconLayer,gameImageLP);
		}
		else
		{
			addUserFavouriteToggleButtonToLayout(iconLayer,gameImageLP);
		}

		
		
		return iconLayer;
	}

	/**
	 * Large, normal and every other size except xlarge use 45% of the display width with 5 dp
	 * margins; xlarge uses 40% with 10 dp margins.
	 */
	private RelativeLayout getLandscapeGameIcon() {

		RelativeLayout iconLayer = new RelativeLayout(mContext);
		iconLayer.setTag(mGameID);

		ImageView gameImage = new ImageView(mContext);
		gameImage.setTag("gameImage");
		gameImage.setBackgroundDrawable(this.gameIconImage);

		RelativeLayout.LayoutParams gameImageLP;

		if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_LARGE || (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_NORMAL) {   
			
			int sizeToSet = (int) (ArcadeApplication.getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.45f);
			gameImageLP = new RelativeLayout.LayoutParams(sizeToSet, (int)(sizeToSet * 0.536f));

			int margins = ArcadeApplication.convertDpToPixels(5);
			gameImageLP.setMargins(margins, margins, margins, margins);
		} 
		else if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			
			int sizeToSet = (int) (ArcadeApplication.getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.4f);
			gameImageLP = new RelativeLayout.LayoutParams(sizeToSet, (int)(sizeToSet * 0.536f));
			
			int margins = ArcadeApplication.convertDpToPixels(10);
			gameImageLP.setMargins(margins, margins, margins, margins);
		}
		else {
			int sizeToSet = (int) (ArcadeApplication.getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.45f);
			gameImageLP = new RelativeLayout.LayoutParams(sizeToSet, (int)(sizeToSet * 0.536f));

			int margins = ArcadeApplication.convertDpToPixels(5);
			gameImageLP.setMargins(margins, margins, margins, margins);
		}
		

		iconLayer.addView(gameImage, gameImageLP);

		RelativeLayout.LayoutParams playButtonGroupLP = new RelativeLayout.LayoutParams(
				(int) (gameImageLP.width * 0.3), (int) (gameImageLP.height * 0.2));

		playButtonGroupLP.setMargins((gameImageLP.width / 2) - (playButtonGroupLP.width / 2), (int) (0.7f * gameImageLP.height), 0, 0);

		if (ArcadeApplication.getGameManifestManager().isGameNew(mGameID)) {
			mNewFlashImageView = new ImageView(mContext);
			try {
				if (mGameUnlocked) {
					InputStream flashStream = mContext.getAssets().open("GameIcons/newFlash.png");
					mNewFlashImageView.setBackgroundDrawable(Drawable.createFromStream(flashStream, null));
					flashStream.close();
				}
				else {
					mNewFlashImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coming_soon_flash));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			int flashDimension = (int) (gameImageLP.width * 0.2f);
			LinearLayout.LayoutParams flashLP = new LinearLayout.LayoutParams(flashDimension, flashDimension);
			flashLP.setMargins(0, (int) (gameImageLP.height * 0.2f), 0, 0);

			mNewFlashImageView.setPadding((int)(-flashDimension * 0.2f), 0, 0, (int)(-flashDimension * 0.4f));
			mNewFlashImageView.setLayoutParams(flashLP);

			iconLayer.addView(mNewFlashImageView);
		}

		// getPlayButton sets its own layout params on the group, computed from the icon size.
		playButtonGroup = getPlayButton(gameImageLP.width , gameImageLP.height);
		iconLayer.addView(playButtonGroup);

		if (shouldShowInGameCreditAnimation()){
			
			mInGameCreditTextView = createInGameCreditAnimationToGameButton(gameImageLP.width , gameImageLP.height);
			((AnimationDrawable) mInGameCreditTextView.getBackground()).start();
			// Unlike in the portrait tile, the credit badge is not moved, so it sits at the
			// layout's default position.
			iconLayer.addView(mInGameCreditTextView);
		}
		
		if(ArcadeApplication.getGameManifestManager().popularityValueFromGameId(mGameID) > 0.0f)
		{
			addSuggestedFavouriteToggleButtonToLayout(iconLayer,gameImageLP);
		}
		else
		{
			addUserFavouriteToggleButtonToLayout(iconLayer,gameImageLP);
		}

		iconLayer.setGravity(Gravity.CENTER);

		return iconLayer;
	}
	
	/**
	 * The toggle is 30% of the icon width wide and 10% of it high, anchored at the icon's
	 * bottom-right by subtracting its size from the icon's width and height.
	 */
	private void addSuggestedFavouriteToggleButtonToLayout(RelativeLayout layout, RelativeLayout.LayoutParams gameImageLayoutParams)
	{
		favouriteToggleButton = new ToggleButton(mContext);
		favouriteToggleButton.setText(null);
		favouriteToggleButton.setTextOff(null);
		favouriteToggleButton.setTextOn(null);
		favouriteToggleButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.suggested_favourite_toggle_selector));
		
		RelativeLayout.LayoutParams toggleButtonParams = new RelativeLayout.LayoutParams(
				(int) (gameImageLayoutParams.width * 0.3f), (int) (gameImageLayoutParams.width * 0.1f));
		favouriteToggleButton.setLayoutParams(toggleButtonParams);
		favouriteToggleButton.setX(gameImageLayoutParams.width - (gameImageLayoutParams.width * 0.3f));
		favouriteToggleButton.setY(gameImageLayoutParams.height - (gameImageLayoutParams.width * 0.1f));
		// The saved favourite state is applied before the listener is attached, so this toggle is
		// not reported as a user action.
		if (ArcadeApplication.getGameManifestManager().hasUserFavouritedGameWithId(mGameID))
		{
			favouriteToggleButton.toggle();
		}
		
		favouriteToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	// isChecked is not passed on; the manager is told only that a toggle happened, and
            	// the notification then asks the main game screen to refresh.
            	ArcadeApplication.getGameManifestManager().userDidToggleFavouriteGameWithId(mGameID);
            	ObservingService.getInstance().postNotification(Notification.SHOULD_REFRESH_MAIN_GAME_SCREEN);
            }
		});

		layout.addView(favouriteToggleButton);
	}
	
	/**
	 * Same as the suggested toggle, but a square 10% of the icon width, placed in the bottom-right
	 * corner.
	 */
	private void addUserFavouriteToggleButtonToLayout(RelativeLayout layout, RelativeLayout.LayoutParams gameImageLayoutParams)
	{
		favouriteToggleButton = new ToggleButton(mContext);
		favouriteToggleButton.setText(null);
		favouriteToggleButton.setTextOff(null);
		favouriteToggleButton.setTextOn(null);
		favouriteToggleButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.user_favourite_toggle_selector));
		
		RelativeLayout.LayoutParams toggleButtonParams = new RelativeLayout.LayoutParams(
				(int) (gameImageLayoutParams.width * 0.1f), (int) (gameImageLayoutParams.width * 0.1f));
		favouriteToggleButton.setLayoutParams(toggleButtonParams);
		favouriteToggleButton.setX(gameImageLayoutParams.width - (gameImageLayoutParams.width * 0.1f));
		favouriteToggleButton.setY(gameImageLayoutParams.height - (gameImageLayoutParams.width * 0.1f));
		if (ArcadeApplication.getGameManifestManager().hasUserFavouritedGameWithId(mGameID))
		{
			favouriteToggleButton.toggle();
		}
		
		favouriteToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	ArcadeApplication.getGameManifestManager().userDidToggleFavouriteGameWithId(mGameID);
            	ObservingService.getInstance().postNotification(Notification.SHOULD_REFRESH_MAIN_GAME_SCREEN);
            }
		});

		layout.addView(favouriteToggleButton);
	}
	
	/**
	 * True only when the native credit store for this game holds more than zero.
	 */
	private boolean shouldShowInGameCreditAnimation() {
		
		if (NativeInterface.GetCreditStore(mGameID) > 0)
		{	
			return true;
		}
		
		return false;
	}
	
	/**
	 * The background must be an AnimationDrawable, because both tile builders cast it in order to
	 * start the loop.
	 */
	private TextView createInGameCreditAnimationToGameButton(int pBoxWidth, int pBoxHeight) {

		int storedCredits = NativeInterface.GetCreditStore(mGameID);
		
		TextView textView = new TextView(mContext);
		textView.setText(storedCredits + "");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundDrawable((AnimationDrawable) 
				mContext.getResources().getDrawable(R.drawable.game_credit_loop));
		textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		return textView;
	}

	/**
	 * Unlocked games go to the activity; locked ones show the early-access offer.
	 */
	private void onPlayButtonPressed(String pGameIDString) {
		
		if (mGameUnlocked) {
			mActivity.onGameButtonClicked(pGameIDString);
		}
		else {
			attemptGameUnlockAction(pGameIDString);
		}
	}
	
	/**
	 * Scans every store SKU for packages whose unlock level meets the game's access level and
	 * quotes the lowest price: with qualifying packages at 500 and 1200, the message names 500. If
	 * no package qualifies, the starting value of 100000 is quoted.
	 */
	private void attemptGameUnlockAction(String pGameIDString) {
		GameManifestManager gameManifestManager = ArcadeApplication.getGameManifestManager();
		String gameName = gameManifestManager.getSocialNameFromGameID(pGameIDString);
		// The level comes from this button's mGameID while the name comes from the argument; the
		// click handler passes the same ID, read from the view tag.
		int levelNeeded = gameManifestManager.accessLevelForGame(mGameID);
		StoreInventoryManager inventoryManager = new StoreInventoryManager();
		
		// Find the cheapest package that unlocks it	
		int cheapestPackage = 100000;
		List<String> listOfStoreInventorySKUs = Arrays.asList(inventoryManager.getAllStoreInventorySKUs());
		
		Iterator<String> inventoryIterator = listOfStoreInventorySKUs.iterator();
		 
		while (inventoryIterator.hasNext()) 
		{
			String key = inventoryIterator.next();
			if (inventoryManager.getAccessLevelUnlockForPackage(key) >= levelNeeded) {
				int packagePrice = inventoryManager.getValueForPackage(key);
				if (packagePrice < cheapestPackage) {
					cheapestPackage = packagePrice;
				}
				
			}
		}
		
		String messageToShow = gameName + " is coming in a future update! Purchase at least a " + cheapestPackage + " credit package for early access right now";
		
		new AlertDialog.Builder(mContext)
	    .setTitle("Get Early Access")  
	    .setMessage(messageToShow)
	    .setPositiveButton("Buy credit", new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) 
	     {
	    	 // The click sound plays before the store activity starts.
	    	 Intent storeIntent = new Intent(mContext, StoreActivity.class);
	    	 ArcadeApplication.playClickSound();
	    	 mContext.startActivity(storeIntent);
	     }})
	    .setNeutralButton("Cancel", null).show();
	}


}
