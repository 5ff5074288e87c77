/*
 * Launch screen. It sets up the native interface once per process, then analytics and optional
 * crash reporting. It plays a splash video sized for the current orientation, centres a banner,
 * shows build text, and listens for GeoIP and failed session-id notifications. After a 3-second
 * delay it starts ArcadeAndroidActivity, unless native code reports the device as rooted; then it
 * shows a dialog that closes this activity. A pause cancels the pending launch and a later resume
 * posts it again. Each lifecycle callback is also passed on to the push connector.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.telreno.droidarcade.xtremepush.XtremePushMessageAlert;

import ie.nordavex.extremepush.MessageResponseListener;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SplashScreenActivity extends Activity implements Observer, MessageResponseListener
{
	/**
	 * launchArcadeAndroidActivity dismisses and clears this if it is set.
	 */
	private ProgressDialog mResourceHashingProgressDialog;
	private ArcadeAndroidActivity.SupportedTextureCompressionFormat mSupportedTextureCompressionFormat;
	private VideoView mSplashVideo;
	private ImageView mBannerImage;
	private TextView mBuildInformationText;
	private boolean       mResourceHashingComplete;
	private SplashScreenActivity mThis;
	private final String			TAG							= SplashScreenActivity.class.getSimpleName();
	private boolean launchedViaXTremepushNotification = false;
	/**
	 * Created only when NativeInterfaceFactory reports its setup is not yet complete.
	 */
	private NativeInterfaceFactory nativeInterfaceFactory;
	private Handler handler;
	/**
	 * Kept in fields so onPause can remove exactly the launch task that onCreate or onResume
	 * posted.
	 */
	private Runnable runnable;
	/**
	 * Nothing in this class sets it back to false, so after the first pause every resume posts the
	 * launch again.
	 */
	private boolean mLaunchCancelled = false;

	private void setupXtremePushConnection()
	{
	}

	@Override
	public void messageResponseReceived(Message message,
			HashMap<String, String> campaignSettings, WeakReference<Context> weakReferenceContext)
	{
		// Shows the push message as an alert bound to this activity; the campaign settings and
		// context reference are not used.
		XtremePushMessageAlert.Show(message, this, ArcadeApplication.getGameManifestManager());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Deliberately saves no instance state.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setupXtremePushConnection();

		mThis = this;

		// Later creations of this activity in the same process skip native setup.
		if(!NativeInterfaceFactory.SetupComplete())
		{
			nativeInterfaceFactory = new NativeInterfaceFactory();
			nativeInterfaceFactory.create(this);
		}

    ArcadeApplication application  = (ArcadeApplication) getApplication();
		application.getTracker(ArcadeApplication.TrackerName.APP_TRACKER);

		// Crash reporting starts only when the configuration flag under this identifier is false;
		// the same flag chooses between release and development build text below.
		if (!NativeInterface.ConfigurationSettingAsBoolean("A46145A6-A250-4971-B230-BB2A4C8AFE99"))
		{
			// Crashlytics setup
			Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
		}

		setContentView(R.layout.splash_layout);

		ArcadeApplication.setActivity(this);

		ArcadeApplication.setNeedColdStart(false);

		// Locks the screen to the orientation ArcadeApplication gives, so the layout sizes worked
		// out below stay valid.
		disableRotation();

		mResourceHashingProgressDialog = null;

		mSplashVideo = (VideoView) findViewById(R.id.splash_video);

		FrameLayout.LayoutParams videoSize;
		String uriPath;

		// The video is about 16:9, sized from the display width in portrait and the height in
		// landscape. For example, a 1080 wide portrait display gives 1080 x (int)(1919.16) = 1080
		// x 1919.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			videoSize = new FrameLayout.LayoutParams(ArcadeApplication.getDisplayWidth(),(int) (ArcadeApplication.getDisplayWidth() * 1.777f));
			uriPath = "android.resource://" + getPackageName() + "/" + R.raw.splash_video_portrait;
		}
		else
		{
			videoSize = new FrameLayout.LayoutParams((int) (ArcadeApplication.getDisplayHeight() * 1.777f),ArcadeApplication.getDisplayHeight());
			uriPath = "android.resource://" + getPackageName() + "/" + R.raw.splash_video_landscape;
		}
		
		mSplashVideo.setLayoutParams(videoSize);
		mSplashVideo.setVideoURI(Uri.parse(uriPath));
		mSplashVideo.start();
		
		mBannerImage = (ImageView) findViewById(R.id.banner_image);

		int bannerWidth;

		// The banner spans the full width in portrait and 60% of the width in landscape. Its
		// height is half the banner width in portrait and 30% in landscape. Example: a 1920 wide
		// landscape display gives 1152 x (int)(345.6) = 1152 x 345.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			bannerWidth = ArcadeApplication.getDisplayWidth();
		}
		else
		{
			bannerWidth = (int) (ArcadeApplication.getDisplayWidth() * 0.6f);
		}

		
		RelativeLayout.LayoutParams boxSize;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			boxSize = new RelativeLayout.LayoutParams(bannerWidth,bannerWidth / 2);
		else
			boxSize = new RelativeLayout.LayoutParams(bannerWidth,(int) (bannerWidth * 0.3f));
		
		int screenWidth = ArcadeApplication.getDisplayWidth();
		float relativeCen = screenWidth / 2.0f;
		float halfBannerWidth = bannerWidth / 2.0f;
		
		// The left margin centres the banner: with 1920 and 1152, 960 - 576 = 384. In portrait the
		// banner equals the screen width, so the margin is 0.
		int startLocation = (int) relativeCen - (int) halfBannerWidth;

		boxSize.setMargins(startLocation, 0, 0, 0);
		
		mBannerImage.setLayoutParams(boxSize);

		mBuildInformationText = (TextView) findViewById(R.id.build_text);

		// Kept if the package info lookup throws.
		String buildInformation = "Invalid app version";

		if (!NativeInterface.ConfigurationSettingAsBoolean("A46145A6-A250-4971-B230-BB2A4C8AFE99"))
		{
			try
			{
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				String versionNumber = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
				// Produces text such as "1.2 (34)" from versionName and versionCode.
				buildInformation = versionName + " (" + versionNumber + ")";
			}
			catch(PackageManager.NameNotFoundException e)
			{

			}
		}
		else
		{
			// Builds text of the form "DEVELOPMENT VERSION: <setting> (DEBUG|RELEASE) (<setting>)"
			// from three native configuration settings.
			buildInformation = "DEVELOPMENT VERSION: " + NativeInterface.ConfigurationSetting("B8DBC9D2-6A44-4326-BD49-FE797A1EC877");

			if(NativeInterface.ConfigurationSettingAsBoolean("1EE45920-C3D7-4AC6-8096-503B373CA4BE"))
			{
				buildInformation += " (DEBUG)";
			}
			else
			{
				buildInformation += " (RELEASE)";
			}

			buildInformation += " (";

			buildInformation += NativeInterface.ConfigurationSetting("75BADBF0-67BE-4EA3-8A75-20EF03973B07");

			buildInformation += ")";
		}

		mBuildInformationText.setText(buildInformation);

		// update handles both types. The GeoIP observer is removed when the launch runs, and both
		// are removed in onDestroy.
		ObservingService.getInstance().addObserver(Notification.kAndroidGeoIPResponse,this);
		ObservingService.getInstance().addObserver(Notification.kFailedSessionIdResponse, this);

		PushConnector.mPushConnector.getDeviceInfo(this);

		handler = new Handler();
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				launchArcadeAndroidActivity();
			}
		};
		// The first launch attempt runs 3000 ms after creation, on the main thread's looper.
		handler.postDelayed(runnable, 3000);
	}

	@Override
	protected void onStart()
	{
		Log.d(TAG, "onStart");
		super.onStart();
		// Analytics start and stop are reported in the matching onStart and onStop callbacks.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		PushConnector.mPushConnector.onStart(this);
	}

	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop");
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		PushConnector.mPushConnector.onStop(this);
	}

	protected void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause");
		PushConnector.mPushConnector.onPause(this);
		// Stops the next activity from starting while this one is paused; the flag tells onResume
		// to post it again.
		handler.removeCallbacks(runnable);
		mLaunchCancelled = true;
	}

	protected void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume");
		PushConnector.mPushConnector.onResume(this);
		// onCreate posts the first launch; a resume posts it again only after a pause cancelled it.
		if (mLaunchCancelled)
		{
			// Example: pausing 1 s after creation and resuming later starts the launch 2 s after
			// the resume, not 3 s after creation.
			handler.postDelayed(runnable, 2000);
		}
	}

	private void disableRotation()
	{
		
		int orientation = ArcadeApplication.getOrientation();
		setRequestedOrientation(orientation);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		ObservingService.getInstance().removeObserver(Notification.kAndroidGeoIPResponse, this);
		ObservingService.getInstance().removeObserver(Notification.kFailedSessionIdResponse, this);
		PushConnector.mPushConnector.onDestroy(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.d(TAG, "onNewIntent called");
		super.onNewIntent(intent);
		PushConnector.mPushConnector.onNewIntent(intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult called");
		super.onActivityResult(requestCode, resultCode, data);
		PushConnector.mPushConnector.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The AlertDialog.Builder dismiss listener exists only from API 17. There, any way of
	 * dismissing the dialog, including back, finishes the activity. Below API 17, only the OK
	 * button finishes it, and cancelling by an outside touch is turned off.
	 */
	private AlertDialog createAlertDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					finish();
				}
			}
		});

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			builder.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(final DialogInterface dialog)
				{
					finish();
				}
			});

			return builder.create();
		}
		else
		{
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			return alertDialog;
		}
	}
	
	@Override
	public void update(
		Observable observable,
		Object arg)
	{
		// The observer argument must be a Notification, or the cast throws.
		Notification notification = (Notification)arg;
		
		if(notification.isNotificationType(Notification.kFailedSessionIdResponse))	
		{
   		// Unsubscribing means only the first failure seen by this activity starts the retry timer.
   		ArcadeApplication.startSessionIDRetryTimer();
   		ObservingService.getInstance().removeObserver(Notification.kFailedSessionIdResponse, this);
		}
		else if (notification.isNotificationType(Notification.kAndroidGeoIPResponse))
		{
			// GeoIP responses need no handling here
		}
	}

	private void launchArcadeAndroidActivity()
	{
		Log.d(TAG, "launchArcadeAndroidActivity");

		Intent i = new Intent(this, ArcadeAndroidActivity.class);
		
		// Pass the supported texture compression format on to the next activity

		i.putExtra("mSupportedTextureCompressionFormat", NativeInterfaceFactory.SupportedTextureCompressionFormat().toString());

		if(mResourceHashingProgressDialog != null)
		{
      mResourceHashingProgressDialog.dismiss();
			mResourceHashingProgressDialog = null;
		}
	
		ObservingService.getInstance().removeObserver(Notification.kAndroidGeoIPResponse, this);

		DeviceUUIDFactory deviceUUIDFactory = new DeviceUUIDFactory(this);

		// The device UUID is passed with hyphens removed and letters uppercased, so "a1b2-c3d4"
		// becomes "A1B2C3D4".
		if (!NativeInterface.IsDeviceRooted(deviceUUIDFactory.getDeviceUuid().toString().replace("-", "").toUpperCase()))
		{
			startActivity(i);
			Log.d(TAG, "called startActivity");
		}
		else
		{
			// No activity starts on this path; closing the dialog finishes the splash screen
			// through createAlertDialog's listeners.
			createAlertDialog("Notice", "Reflex Arcade is not supported on rooted devices").show();
		}
	}
}
