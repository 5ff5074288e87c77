/*
 * Acts as the process-wide application object and a static hub that the rest of the app reads. It
 * counts started activities through its own lifecycle callbacks, notes when the app becomes
 * active, and registers a broadcast receiver and the analytics and social SDKs at startup. Static
 * references to the current activity and context are read by most helpers, so setActivity and
 * setContext must run before initialise, the display and orientation helpers, or the version
 * checks. Sound playback goes through one SoundPool whose per-sample load state fills in
 * asynchronously. Version checks compare the installed version name with numbers saved in default
 * shared preferences.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telreno.droidarcade.xtremepush.XtremePushConnectorFactory;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ArcadeApplication extends Application
        implements Application.ActivityLifecycleCallbacks {

    static {
        // Runs once when the class is loaded, so both native libraries are in place before any
        // native call. If either library cannot be found, UnsatisfiedLinkError is thrown and the
        // application class fails to load.
        System.loadLibrary("oboe");
        System.loadLibrary("DroidArcadeSharedLibrary");
    }

    /**
     * A SimpleDateFormat pattern: day-month-year, 24-hour time, then the time zone name; suited to
     * getCurrentSystemTimeFormatted.
     */
    public static final String LOG_TIME_FORMAT		= "dd-MM-yyyy HH:mm:ss z";

    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Preference key under which isNewlyUpdated stores the encoded version as a float.
     */
    public static final String PREFERENCE_APP_VERSION = "APP_VERSION";

    /**
     * Keys for the three version components written by persistCurrentVersionComponents and read
     * back by lastVersionComponents.
     */
    public static final String PREFERENCE_MAJOR_APP_VERSION = "MAJOR_APP_VERSION";
    public static final String PREFERENCE_MINOR_APP_VERSION = "MINOR_APP_VERSION";
    public static final String PREFERENCE_PATCH_APP_VERSION = "PATCH_APP_VERSION";

    public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";

    /**
     * SoundPool sample IDs set by initialise; until it runs they are 0 and playSound finds no
     * loaded entry for them.
     */
    public static int mCountUpSound;
    public static int mBonusGameTickSound;
    public static int mBonusGameMusic;
    public static int mBonusRevealSound;
    public static int mClickSound;

    /**
     * Cache of one tracker per TrackerName, filled lazily by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName
    {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    private SharedDataBroadcastReceiver sharedDataBroadcastReceiver;
    /**
     * Created on first use by getGameManifestManager; setCurrentRunningGame reads the field
     * directly.
     */
    private static GameManifestManager mGameManifestManager;
    private static String mCurrentRunningGame;
    /**
     * Set from outside through setActivity; the display, orientation, connectivity, notification
     * and sound-loading helpers dereference it without a null check.
     */
    private static Activity mActivity;
    private static Context mContext;
    private static String mSupportedTextureCompressionFormat;
    private static String mLastGamePlayed;

    /**
     * Starts true for each process and changes only through setNeedColdStart.
     */
    private static boolean mNeedColdStart = true;

    private static SoundPool soundPool;
    /**
     * Maps a sample ID to its load result and latest stream ID; an entry appears only after the
     * pool's load-complete callback fires for that sample.
     */
    private static HashMap<Integer,SoundData> soundLoadedState;

    /**
     * Number of activities currently started: raised in onActivityStarted and lowered in
     * onActivityStopped, so 0 means none is visible.
     */
    static int activityCount;
    /**
     * Epoch seconds at which the count last went from 0 to 1, i.e. the moment the app last came to
     * the foreground.
     */
    static long lastBecomeActiveTime;
    static String lastActiveActivity;
    static boolean hasChangedActivity;

    public static long getActivityCount() { return activityCount; }
    public static long getLastBecomeActiveTime() { return lastBecomeActiveTime; }
    public static boolean getHasChangedActivity() { return hasChangedActivity; }

    /**
     * Compares by class name string, so recreating the same activity class counts as no change.
     */
    private static boolean hasChangedActivity(String activityName) {
        if (activityName.equals(lastActiveActivity)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // On the first creation since onCreate there is no previous name, so it counts as a
        // change; later creations compare against the class name of the last created activity.
        if (lastActiveActivity == null) {
            hasChangedActivity = true;
        }
        else {
            hasChangedActivity = hasChangedActivity(activity.getClass().toString());
        }
        lastActiveActivity = activity.getClass().toString();
        Log.d("Application", "created");
        Log.d("Application", "count = " + activityCount);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The time is only taken on the 0-to-1 transition; moving between activities, where the
        // next starts before the previous stops, leaves it unchanged.
        if (activityCount == 0) {
            lastBecomeActiveTime = System.currentTimeMillis()/1000; // Stored in seconds.
        }
        activityCount++;
        Log.d("Application", "started");
        Log.d("Application", "count = " + activityCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("Application", "resumed");
        Log.d("Application", "count = " + activityCount);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("Application", "paused");
        Log.d("Application", "count = " + activityCount);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Balances the increment in onActivityStarted; the count returns to 0 once every started
        // activity has stopped.
        activityCount--;
        Log.d("Application", "stopped");
        Log.d("Application", "count = " + activityCount);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("Application", "savedInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("Application", "destroyed");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resets the static tracking state before registering the callbacks, so the first activity
        // created is reported as a change.
        activityCount = 0;
        lastActiveActivity = null;
        hasChangedActivity = true;
        registerActivityLifecycleCallbacks(this);

        XtremePushConnectorFactory.create(this);

        sharedDataBroadcastReceiver = new SharedDataBroadcastReceiver();

        IntentFilter filter = new IntentFilter("com.telreno.droidarcade.BROADCAST");

        try
        {
            // If the MIME type is rejected, the exception is only printed and the receiver is
            // registered for the action alone, without a data type.
            filter.addDataType("application/data");
        }
        catch (IntentFilter.MalformedMimeTypeException e)
        {
            e.printStackTrace();
        }

        registerReceiver(sharedDataBroadcastReceiver, filter);

        // Initialises the Facebook SDK before logging app activation, which relies on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public static void initialiseSharedCredit(Context context)
    {
        Intent credit = new Intent().setComponent(new ComponentName("com.telreno.droidarcadeslots","com.telreno.droidarcade.SharedDataService"));

        // Starts the explicit component only when the package manager resolves it to an activity;
        // startActivity on an unresolvable intent would throw ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(credit, 0).size() > 0)
        {
            context.startActivity(credit);
        }
    }

    public static void deinitialiseSharedCredit()
    {

    }

    public static boolean isLoggedIntoFacebook()
    {
        // Only checks that a current token exists; its expiry is not examined.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void initialise()
    {

        // Allows up to 30 simultaneous streams on the music stream; the last argument is the
        // sample-rate conversion quality.
        soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
        soundLoadedState = new HashMap<Integer,SoundData>();

        // The listener is set before the loads, so no sample completes unheard.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int soundID, int status) {
                // A status of 0 means the load succeeded; any other status records the sample as
                // present but not playable.
                soundLoadedState.put(soundID, new SoundData(status == 0));
            }
        });

        // Loads are asynchronous: the returned IDs are valid at once, but playSound ignores each
        // one until its completion callback has run. mActivity and mContext must both be set
        // beforehand.
        mClickSound = soundPool.load(mActivity, R.raw.click, 1);
        mCountUpSound = soundPool.load(mActivity, R.raw.count_up, 1);
        mBonusGameTickSound = soundPool.load(mActivity, R.raw.test_click, 1);
        mBonusRevealSound = soundPool.load(mContext, R.raw.show_bonus_win, 1);
        mBonusGameMusic = soundPool.load(mActivity, R.raw.feature_loop, 1);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class in a secondary dex file is touched,
        // including during onCreate.
        MultiDex.install(this);
    }

    public static GameManifestManager getGameManifestManager()
    {
        // Lazily created on the first call; later calls return the same instance.
        if(mGameManifestManager == null)
        {
            mGameManifestManager = new GameManifestManager();
        }

        return mGameManifestManager;
    }

    public static int getDeviceDefaultOrientation() {

        // The result is ORIENTATION_LANDSCAPE when the device's natural orientation is landscape,
        // meaning the configuration disagrees with what the rotation implies for a
        // portrait-natural device. Otherwise it is ORIENTATION_PORTRAIT, which is also the answer
        // when no activity is set.
        if (Build.VERSION.SDK_INT >= 26) {
            if (mActivity != null) {
                WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                Configuration config = getContext().getResources().getConfiguration();
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                        config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    return Configuration.ORIENTATION_LANDSCAPE;
                } else {
                    return Configuration.ORIENTATION_PORTRAIT;
                }
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        } else {

            // Below API 26, the answer comes from the current display size: a display wider than
            // tall gives ORIENTATION_LANDSCAPE.
            int width = getDisplayWidth();
            int height = getDisplayHeight();

            if (width > height) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }

        }
    }

    public static int getOrientation()
    {
        // Combines the display rotation with the natural orientation from
        // getDeviceDefaultOrientation to produce an ActivityInfo screen orientation constant, so
        // ROTATION_0 yields the natural orientation.
        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        int screenWidth = getDisplayWidth();
        int screenHeight = getDisplayHeight();

        // Kept as the result if the rotation matches none of the four cases.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        switch (rotation) {
            case Surface.ROTATION_0:
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                break;
            case Surface.ROTATION_90:
                // For example, a landscape-natural tablet turned to ROTATION_90 gives reverse
                // portrait, while a portrait-natural phone at ROTATION_90 gives landscape.
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                break;
            case Surface.ROTATION_180:
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Surface.ROTATION_270:
                if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
        }

        return orientation;
    }

    public static boolean isDeviceInALandscapeOrientation(){
        // getOrientation can be evaluated twice here; the second call only runs when the first
        // result is not plain landscape.
        if(getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            return true;
        }
        return false;
    }

    public static int getDisplayWidth(){

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the current window metrics, so width and height swap when the device rotates.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getDisplayHeight(){

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static boolean getNeedColdStart()
    {
        return mNeedColdStart;
    }

    public static void setNeedColdStart(boolean needColdStart)
    {
        mNeedColdStart = needColdStart;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        ArcadeApplication.mContext = mContext;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity mActivity) {
        ArcadeApplication.mActivity = mActivity;
    }

    public static int convertPixelsToDP(int pixels){

        // densityDpi 480 gives a divisor of 3, so 400 px becomes 133; 240 gives 1.5, so 400 px
        // becomes 266.
        return (int) (pixels / ((mContext.getResources().getDisplayMetrics().densityDpi / 160f)));
    }

    public static int convertDpToPixels(int dp){

        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 3.0 gives
        // 30.5, truncated to 30, and 11 dp at density 1.5 gives 17.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    public static boolean doesViewContain(View root, View toCheck)
    {
        if(root != null)
        {
            // Root must be a ViewGroup for the cast to succeed; only direct children are checked,
            // and the match is by equal tags rather than view identity.
            for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
            {
                View view = ((ViewGroup)root).getChildAt(i);

                try {
                    // A child without a tag, or a toCheck without a tag, raises
                    // NullPointerException, which is caught so that child is skipped.
                    if (view.getTag().equals(toCheck.getTag()))
                    {
                        return true;
                    }
                }
                catch (NullPointerException e){}
            }
        }
        return false;
    }

    public static boolean checkConnection()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo [] allNetworkInfo = connectivityManager.getAllNetworkInfo();

        boolean isConnected = false;

        for(NetworkInfo info: allNetworkInfo)
        {
            // ORs the states together, so one connected network is enough; an empty array leaves
            // the result false.
            isConnected |= (info.getState() == NetworkInfo.State.CONNECTED);
        }

        return isConnected;
    }

    public static int getResId(String variableName, Class<?> c)
    {
        try
        {
            final Field f = c.getDeclaredField(variableName);
            // For a static field such as one in a generated R class, the object passed to getInt
            // is ignored, so this reads the field's value.
            return f.getInt(f);
        }
        catch (Exception e)
        {
            Log.e("ArcadeApplication", "Cannot find resource ID "+ variableName);
            e.printStackTrace();
            // Returns -1 for a missing name, an inaccessible field or a non-int field alike, so
            // callers must check for -1 before using the ID.
            return -1;
        }
    }

    public static void showFreeCreditNotification()
    {
        NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(mActivity);

        notification.setContentTitle("Free credit available!");
        notification.setContentText("Play now to collect your 500 free credits!");
        notification.setSmallIcon(R.drawable.ic_launcher);

        // The fixed notification ID 1 makes a repeated call replace the earlier notification
        // instead of adding another.
        notificationManager.notify(1, notification.build());
    }

    public static void playSound(int soundId)
    {
        if(soundLoadedState != null && soundLoadedState.get(soundId) != null && soundLoadedState.get(soundId).loaded)
        {
            /*
             * Parameter loops If 0, the sound is played once.
                            If -1, the sound is looped indefinitely.
             */
            if(soundId == mBonusGameMusic)
            {
                // Only the newest stream ID is kept per sample, so after overlapping plays of one
                // sound, pause, resume and stop act on the latest stream only.
                soundLoadedState.get(soundId).streamID = soundPool.play(soundId, 1.0f, 1.0f, 0, -1, 1.0f);
            }
            else
            {
                soundLoadedState.get(soundId).streamID = soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
    }

    public static void pauseSound(int soundId)
    {
        if(soundLoadedState != null && soundLoadedState.get(soundId) != null && soundLoadedState.get(soundId).loaded)
        {
            // Uses the stream ID saved by the last playSound; if the sample was never played this
            // is 0.
            soundPool.pause(soundLoadedState.get(soundId).streamID);
        }
    }

    public static void resumeSound(int soundId)
    {
        if(soundLoadedState != null && soundLoadedState.get(soundId) != null && soundLoadedState.get(soundId).loaded)
        {
            soundPool.resume(soundLoadedState.get(soundId).streamID);
        }
    }


    public static void playClickSound()
    {
        playSound(mClickSound);
    }

    public static void stopSound(int soundId)
    {
        // Reads the entry without the checks the sibling methods make, so initialise must have run
        // and this sample's load must have completed.
        soundPool.stop(soundLoadedState.get(soundId).streamID);
    }

    private static class SoundData
    {
        /**
         * Created by the load-complete callback with the load result; streamID stays 0 until the
         * first playSound.
         */
        public SoundData( boolean loaded_ )
        {
            loaded = loaded_;
            streamID = 0;
        }

        public boolean loaded;
        public int streamID;
    }

    public static void setSupportedTextureCompressionFormat(String supportedTextureCompressionFormat) {
        mSupportedTextureCompressionFormat = supportedTextureCompressionFormat;
    }

    public static String getSupportedTextureCompressionFormat() {
        return mSupportedTextureCompressionFormat;
    }

    public static String getCurrentSystemTimeFormatted(String format)
    {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat timeFormat = new SimpleDateFormat(format);
        // Formats in the device's default time zone; a malformed pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        timeFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        return timeFormat.format(date);
    }

    public static void setCurrentRunningGame(String gameID)
    {
        mCurrentRunningGame = null;

        if(gameID != null)
        {
            // Uses the manager field directly, so getGameManifestManager must already have been
            // called when a non-null ID is passed; a null ID clears the current game.
            mCurrentRunningGame = mGameManifestManager.nameFromGameId(gameID);
        }
    }

    public static String getCurrentRunningGame()
    {
        return mCurrentRunningGame;
    }

    /**
     * One shared runnable, posted by startSessionIDRetryTimer, that asks the native side to
     * request a session ID again.
     */
    private static Runnable retrySessionIdDelay = new Runnable() {
        @Override
        public void run() {
            Log.i("ArcadeApplication", "retrying session id request");
            NativeInterface.retrySessionId();
        }
    };

    public static void startSessionIDRetryTimer()
    {
        Log.e("ArcadeApplication", "FAILED GETTING SESSION ID, RETRYING IN 10 SECONDS");
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Each call posts another retry, and earlier ones are not cancelled.
        new Handler().postDelayed(retrySessionIdDelay, 10000L);
    }

    public static void setLastGamePlayed(String lastGamePlayed)
    {
        mLastGamePlayed = lastGamePlayed;
    }

    public static String getLastGamePlayed()
    {
        return mLastGamePlayed;
    }

    public static boolean shouldShowWhatsNewScreen() {
        TypedArray images = getContext().getResources().obtainTypedArray(R.array.whats_new_images);
        boolean hasImages = images.length() > 0;
        // The TypedArray is recycled once its length is read, as the resources API requires.
        images.recycle();
        return hasImages;
    }

    private static int[] convertVersionNameToVersionComponents(String versionName) {
        // The name needs at least three dot-separated integer parts: "2.5.1" gives {2, 5, 1} and a
        // fourth part is ignored, while "2.5" throws ArrayIndexOutOfBoundsException and "2.5.1b"
        // throws NumberFormatException.
        String[] versionComponents = versionName.split("\\.");
        int[] componentNumbers = new int[3];

        for (int i = 0; i < 3; i++) {
            componentNumbers[i] = Integer.parseInt(versionComponents[i]);
        }

        return componentNumbers;
    }

    private static int[] lastVersionComponents() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Missing keys default to 0, so before the first persist this reads {0, 0, 0}.
        return new int[] {
                prefs.getInt(PREFERENCE_MAJOR_APP_VERSION, 0),
                prefs.getInt(PREFERENCE_MINOR_APP_VERSION, 0),
                prefs.getInt(PREFERENCE_PATCH_APP_VERSION, 0),
        };
    }

    private static int[] currentVersionComponents() {
        PackageManager manager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        String versionName;
        try {
            // Falls back to "0.0.0" when the package cannot be found, which parses to {0, 0, 0}.
            versionName = manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "0.0.0";
        }
        return convertVersionNameToVersionComponents(versionName);
    }

    public static boolean isMajorUpdate() {
        // Each component is compared on its own: going from stored 1.9.0 to 2.0.0 makes
        // isMajorUpdate true, while isMinorUpdate is false because 0 is not greater than 9.
        return currentVersionComponents()[0] > lastVersionComponents()[0];
    }

    public static boolean isMinorUpdate() {
        return currentVersionComponents()[1] > lastVersionComponents()[1];
    }

    public static boolean isPatch() {
        return currentVersionComponents()[2] > lastVersionComponents()[2];
    }

    public static void persistCurrentVersionComponents() {
        int[] versionComponents = currentVersionComponents();
        int major = versionComponents[0];
        int minor = versionComponents[1];
        int patch = versionComponents[2];

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCE_MAJOR_APP_VERSION, major);
        editor.putInt(PREFERENCE_MINOR_APP_VERSION, minor);
        editor.putInt(PREFERENCE_PATCH_APP_VERSION, patch);
        // commit writes synchronously, so the values are saved before a later version check reads
        // them.
        editor.commit();
    }

    public static boolean isFreshInstall() {
        int[] versionComponents = lastVersionComponents();
        // True when nothing has been persisted yet, since all three keys default to 0, and also
        // when 0.0.0 was persisted.
        return versionComponents[0] == 0 &&
               versionComponents[1] == 0 &&
               versionComponents[2] == 0;
    }

    public static boolean isNewlyUpdated(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Reads a separate float-encoded version under its own key; it is independent of the three
        // component keys.
        float lastVersion = prefs.getFloat(PREFERENCE_APP_VERSION, 0);

        //get app's current version name
        PackageManager manager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        String version;
        try {
            version = manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0.0.0";
        }
        // The version name has three parts, as convertVersionNameToVersionComponents requires:
        // "2.5.1" reads as 20501, so a later version gives a larger value.
        int[] versionComponents = convertVersionNameToVersionComponents(version);
        float versionVal = versionComponents[0] * 10000 + versionComponents[1] * 100 + versionComponents[2];
        //first time update .. store and return update happened
        if (lastVersion == 0)
        {
            // No stored value, as on the first run, counts as an update; the current value is
            // saved so the next call compares against it.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(PREFERENCE_APP_VERSION, versionVal);
            editor.commit();
            return true;
        }

        //if current version is higher than last known version
        //update and return update happened
        if (versionVal > lastVersion)
        {
            // Saves the newer value so the same update is reported only once; a downgrade or an
            // unchanged version returns false and leaves the stored value as is.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(PREFERENCE_APP_VERSION, versionVal);
            editor.commit();
            return true;
        }

        //nothing really happened
        return false;
    }


    /**
     * Synchronized so concurrent callers share the one tracker created per name.
     */
    synchronized Tracker getTracker(TrackerName trackerId)
    {
        if (!mTrackers.containsKey(trackerId))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;

            if (trackerId == TrackerName.APP_TRACKER)
            {
                tracker = analytics.newTracker(R.xml.app_tracker);
            }
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
            {
                tracker = analytics.newTracker(PROPERTY_ID);
            }
            else
            {
                // Any name other than the first two, here ECOMMERCE_TRACKER, is built from the
                // e-commerce tracker configuration.
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
