/*
 * Shows the app's settings screen from a preferences resource and reacts to its help entries and
 * setting changes. onCreate first hands off to SplashScreenActivity when ArcadeApplication reports
 * that a cold start is needed. Otherwise it picks a developer or normal layout, listens for
 * SharedPreferences changes and wires three click listeners. While the activity is between onStart
 * and onStop it observes kAndroidEmailReady through ObservingService. On that notification, update
 * builds an ACTION_SEND email with device details and a copied log attachment, then starts a
 * chooser for a result so that onActivityResult can delete the copy.
 */
package com.telreno.droidarcade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

public class PreferencesActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, Observer {
	private final String TAG = "PreferencesActivity";

	// Preferences
	private Preference contactPreference;
	private Preference freeCreditPreference; 
	private Preference legalPreference; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Android must have relaunched this activity because the app hasn't been launched from the splash activity
		if(ArcadeApplication.getNeedColdStart()) {
			Log.i(TAG,"Performing manual cold start because Android is too stupid to do it for itself");
			// Calling finish() and then returning skips all setup below, so this instance
			// registers no listeners and the splash activity runs in its place.
			Intent splashIntent = new Intent(this, SplashScreenActivity.class);
			startActivity(splashIntent);
			finish();
			return; 
		}
		((ArcadeApplication) getApplication())
				.getTracker(ArcadeApplication.TrackerName.APP_TRACKER);


		//Make full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A true configuration flag loads preferences_dev instead of preferences. Both resources
		// must define the three keys looked up below, because findPreference returning null would
		// make the setOnPreferenceClickListener calls throw.
		if(NativeInterface.ConfigurationSettingAsBoolean("A46145A6-A250-4971-B230-BB2A4C8AFE99"))
		{
			addPreferencesFromResource(R.layout.preferences_dev);

		}else{
			addPreferencesFromResource(R.layout.preferences);

		}
		// Set this class as listener for preference changes
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// From here onSharedPreferenceChanged fires for any key changed in the default preferences
		// file, not only for entries on this screen.
		sharedPref.registerOnSharedPreferenceChangeListener(this);

		// Send support email
		contactPreference = findPreference("pref_key_help_contact");
		contactPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						onContactSupportClicked();
						// Returning false reports the click as not consumed, so the Preference
						// still runs its own default handling, such as starting an intent defined
						// in the XML.
						return false;
					}
				});

		// Free credit help
		freeCreditPreference = findPreference("pref_key_help_credit");
		freeCreditPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						onFreeCreditHelpClicked();
						return false;
					}
				});

		// Legal
		legalPreference = findPreference("pref_key_help_legal");
		legalPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						onLegalClicked();
						return false;
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// The observer is added in onStart and removed in onStop, so update receives
		// kAndroidEmailReady only while the activity is started. A notification posted while it is
		// stopped is lost, because ObservingService keeps no backlog.
		ObservingService.getInstance().addObserver(Notification.kAndroidEmailReady, PreferencesActivity.this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		ObservingService.getInstance().removeObserver(Notification.kAndroidEmailReady, PreferencesActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Skipping super leaves outState empty, so nothing from this screen's views is restored when
	 * the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Don't do anything
		return;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {
		if (key.equals("pref_key_notifications")) {

		}

		// Turn on/off analytics
		else if (key.equals("pref_key_privacy")) {
			// The privacy checkbox maps straight to the analytics opt-out flag; a missing value
			// reads as false, which keeps analytics on.
			GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(
					sharedPrefs.getBoolean(key, false));

		}
	}

	private void onContactSupportClicked() {
		ArcadeApplication.playClickSound();
		
		// Send the email
		NativeInterface.SendSupportEmail();
	}

	private void onFreeCreditHelpClicked() {
		ArcadeApplication.playClickSound();

		// prepare the alert box
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				PreferencesActivity.this);
		alertbox.setTitle(getResources().getString(R.string.pref_help_credit));

		// set the message to display
		WebView webView = new WebView(this);
		webView.loadUrl("file:///android_asset/freeCreditHelp.html");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link into the same WebView and returning true keeps navigation
				// inside the dialog instead of passing the URL to a browser.
				view.loadUrl(url);

				// The link has been loaded into this view
				return true;
			}
		});
		alertbox.setView(webView);

		// set a listener on the negative (close) button
		alertbox.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

		// A new WebView is created on each click, so every dialog starts again from the asset
		// page.
		alertbox.show();
	}

	private void onLegalClicked() {
		ArcadeApplication.playClickSound();

		// prepare the alert box
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				PreferencesActivity.this);
		alertbox.setTitle(getResources().getString(R.string.pref_help_legal));

		// set the message to display
		WebView webView = new WebView(this);
		webView.loadUrl("file:///android_asset/legal.html");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Same handling as the free-credit dialog: links stay inside this WebView.
				view.loadUrl(url);

				// The link has been loaded into this view
				return true;
			}
		});
		alertbox.setView(webView);

		// set a listener on the negative (close) button
		alertbox.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

		alertbox.show();
	}

	/**
	 * Builds a chooser limited to apps that handle a mailto: ACTION_SENDTO, while still sending
	 * the caller's ACTION_SEND intent with its extras and attachment. Each matching package gets
	 * its own copy of source, pinned to that package.
	 */
	private Intent createEmailOnlyChooserIntent(Intent source,
			CharSequence chooserTitle) {
		Stack<Intent> intents = new Stack<Intent>();
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				"support@mail.example", null));
		List<ResolveInfo> activities = getPackageManager()
				.queryIntentActivities(i, 0);

		for (ResolveInfo ri : activities) {
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}

		if (!intents.isEmpty()) {
			// remove(0) takes the first package found as the chooser's main target, and the rest
			// go into EXTRA_INITIAL_INTENTS. With three mail apps, one becomes the base intent and
			// two are passed as extras.
			Intent chooserIntent = Intent.createChooser(intents.remove(0),
					chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intents.toArray(new Parcelable[intents.size()]));

			return chooserIntent;
		} else {
			return Intent.createChooser(source, chooserTitle);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
		super.onActivityResult(requestCode,resultCode,data);
		
		// resultCode is not checked, so the external copy is deleted whenever the chooser returns,
		// whether or not an email was sent. The path is built the same way as the copy destination
		// in update.
		if(requestCode == EMAIL_RESULT){
			Log.i(TAG,"Deleting file copies");
			File deleteFile = new File(getExternalFilesDir(null).getAbsolutePath() + ATTACHMENT_FILE_NAME);
			if(!deleteFile.exists()) {
				Log.e(TAG,deleteFile.toString() + " DOESN'T EXIST!");
			}
			deleteFile.delete();
			
		}
    }

	/**
	 * EMAIL_RESULT links startActivityForResult in update to the check in onActivityResult. Both
	 * file names start with a slash because they are appended directly to a directory path.
	 */
	private final int EMAIL_RESULT = 0;
	private final String ATTACHMENT_FILE_NAME = "/reflexEventLog.bin";
	private final String SRC_FILE_NAME = "/emailLog.bin";
	
	/**
	 * Overwrites dst and copies in 1024-byte chunks until read returns -1 at end of stream. Both
	 * streams are closed, also when the copy fails.
	 */
	private File copyFile(File src, String dst) throws IOException{
	     InputStream in = new FileInputStream(src);
	     File outFile = new File(dst);
	     OutputStream out = null;
	     try {
	         out = new FileOutputStream(outFile);

	         byte[] buf = new byte[1024];
	         int len;
	         while ((len = in.read(buf)) > 0){
	            out.write(buf, 0, len);
	         }
	     } finally {
	         in.close();
	         if (out != null) out.close();
	     }
	     
	     // Returns the destination file so the caller can turn it into a content URI.
	     return outFile;
	}

	@Override
	public void update(Observable observable, Object data) {
		Notification n = (Notification)data;
		if(n.isNotificationType(Notification.kAndroidEmailReady))
		{
			// prepare the email
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("*/*");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "support@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Problem Report: Android");
	
	        // The device UUID loses its hyphens and is uppercased, e.g.
	        // 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000.
	        String deviceUUIDStr = "Device ID: " + new DeviceUUIDFactory(this).getDeviceUuid().toString().replace("-", "").toUpperCase() + "\n";
	
	        String appVersionStr = "Invalid app version";
	        try {
	            // Produces versionName followed by versionCode in parentheses, e.g. 2.3 (41). If
	            // the package lookup fails, the text stays "Invalid app version".
	            appVersionStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
	        } catch (PackageManager.NameNotFoundException e) {}
	
	        appVersionStr = deviceUUIDStr + "Application version: Pub Fruits " + appVersionStr + "\n";

	        appVersionStr += "Device model: " + Build.BRAND + " " + Build.MODEL + " (" + Build.DEVICE + ")" + " (" + NativeInterfaceFactory.SupportedTextureCompressionFormat() + ")\n";

	        appVersionStr += "OS: Android_" + Build.VERSION.RELEASE + "\n\n";

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, appVersionStr +"Please add further information regarding your problem after this line:\n-------------------------------------------\n\n");
	
			// The log is read from internal storage and copied to the external files directory.
			// The copy is what gets attached, and it is later deleted in onActivityResult.
			File src = new File(getFilesDir().getAbsolutePath()+SRC_FILE_NAME);
			
			// If the copy throws, the stack trace is printed and the email is still offered, only
			// without EXTRA_STREAM.
			try {
				File attachmentFile = copyFile(src, this.getExternalFilesDir(null).getAbsolutePath()+ATTACHMENT_FILE_NAME);
				emailIntent.putExtra(Intent.EXTRA_STREAM, 
				                GenericFileProvider.getUriForFile(this, "com.telreno.droidarcade.genericprovider", attachmentFile));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			/* Send it off to the Activity-Chooser */
			startActivityForResult(createEmailOnlyChooserIntent(emailIntent, "Send via email"), EMAIL_RESULT);
		}
	}

}
