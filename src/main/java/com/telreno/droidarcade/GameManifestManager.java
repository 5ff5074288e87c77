/*
 * Loads the game catalogue, expected resource hashes and resource file sizes from bundled JSON
 * assets, answers per-game lookups from that catalogue, and downloads, verifies, installs and
 * deletes each game's resource file in the app's external files directory. The constructor parses
 * the assets and restores the installed-hash map from default shared preferences. That map is
 * written back to the "installedResourceHashes" preference whenever an install, validation or
 * deletion changes it. Downloads run as DownloadTask instances kept in one static list guarded by
 * the class monitor, and status queries, cancellation and removal all walk that list by game ID.
 * Progress and outcomes go out as ObservingService notifications carrying the game under
 * "mGameID".
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameManifestManager {
	
	public int getNumberOfInstalledGames()
	{
		return 0;
	}
	
	private static final String TAG = "GameManifestManager";

	/**
	 * Parsed catalogue, filled by the constructor through getGameManifest and reused by every
	 * lookup after that.
	 */
	private GameManifest mGameManifest;
	/**
	 * Expected hashes from the bundled asset, keyed by file name; both the downloaded ".masu" file
	 * and installed files are compared against it.
	 */
	private ResourceHashes mResourceHashes;
    /**
     * Hashes of installed resources keyed by game ID; kept in step with the
     * "installedResourceHashes" preference.
     */
    private ResourceHashes mInstalledResourceHashes;
    private ResourceFileSizes mResourceFileSizes;
    /**
     * Shared by all tasks: each doInBackground resets it, and the SocketException handler sets it
     * after showing its toast, so a task toasts at most once.
     */
    private boolean userNotifiedOfLostConnection = false;

    /**
     * Incremented in onPreExecute and decremented only where a download passes its hash check and
     * is decompressed.
     */
    private int mNumberOfActiveDownloads;
	
	public int getNumberOfActiveDownloads() {
		return mNumberOfActiveDownloads;
	}

	class DownloadStatusReport
	{
		public String mNotification;
		public float mPercentComplete;
		public String mGameID;
		
		public DownloadStatusReport(String notification, float percentComplete, String gameID) {
			mNotification = notification;
			mPercentComplete = percentComplete;
			mGameID = gameID;
		}
	}
	
	/**
	 * Holds one DownloadTask per started download until that task removes itself or is cancelled;
	 * each lookup acts on the first task whose game ID matches.
	 */
	private static List<DownloadTask> downloads = new ArrayList<DownloadTask>();
	/**
	 * A Handler built without a Looper binds to the looper of the thread that initializes this
	 * class, so cancellation runs there and not on the caller's thread.
	 */
	private static Handler cancelDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The list is shared with the download threads, so it is walked under the class
			// monitor that every method using it takes.
			synchronized (GameManifestManager.class) {
				// iterate through DownloadTask list and find specified one and cancel it
				for (DownloadTask d : downloads) {
					// msg.obj carries the game ID string. If cancel returns false, for example
					// because the task has already finished, the loop goes on and the error below
					// is logged.
					if (d.getGameID().equals(msg.obj)) {
						// cancel the task!
						boolean success = d.cancel(true);
						
						if (success) {
							// Returning right after the removal matters, because going on with
							// this for-each over the changed list would throw
							// ConcurrentModificationException.
							removeTaskFromList(d.getGameID());
							// return from function here
							return;
						}
					}
				}
			}
			Log.e(TAG, "Couldn't find a task to cancel!");
		}
	};
	
	/**
	 * Asynchronous: this returns before the task is looked up or cancelled.
	 */
	public synchronized void CancelDownload(String gameID) {
		// sends a message to a handler which tries to find and stop the corresponding DownloadTask
		Message msg = new Message();
		msg.obj = gameID;
		cancelDownloadHandler.sendMessage(msg);
	}

	/**
	 * Gives the flag of the first matching task, or false when no task for the ID is listed.
	 */
	public static synchronized boolean isTaskCancelled(String gameID) {
		DownloadTask task;
		for (Iterator<DownloadTask> it = downloads.iterator(); it.hasNext();) {
			task = it.next();
			if (task.getGameID().equals(gameID)) {
				return task.getCancelled();
			}
		}
		return false;
	}
	
	/**
	 * AsyncTask reports RUNNING as soon as executeOnExecutor is called, so a task still queued
	 * behind others on the serial executor counts as running here.
	 */
	public static synchronized boolean isTaskRunning(String gameID) {
		// iterate through all the DownloadTasks and find one for the specified gameID
	    DownloadTask task;
	    for (Iterator<DownloadTask> it = downloads.iterator(); it.hasNext();) {
	    	task = it.next();
	    	if (task.getGameID().equals(gameID) &&
	    		task.getStatus() == AsyncTask.Status.RUNNING) {
	    		return true;
	    	}
	    }
	    return false;
	}

	/**
	 * mIsPending is true from onPreExecute until doInBackground starts, which covers the time
	 * spent waiting in the serial queue.
	 */
	public static synchronized boolean isTaskPending(String gameID) {
		// iterate through all the DownloadTasks and find one for the specified gameID
	    DownloadTask task;
	    for (Iterator<DownloadTask> it = downloads.iterator(); it.hasNext();) {
	    	task = it.next();
	    	if (task.getGameID().equals(gameID) && task.isPending()) {
	    		return true;
	    	}
	    }
	    return false;
	}

	/**
	 * Only the first matching task is removed; the break stops the iterator before it is used
	 * again on the changed list.
	 */
	private synchronized static void removeTaskFromList(String gameID) {
		// iterate through all the DownloadTasks and find one for the specified gameID
	    DownloadTask task;
	    for (Iterator<DownloadTask> it = downloads.iterator(); it.hasNext();) {
	    	task = it.next();
	    	if (task.getGameID().equals(gameID)) {
	    		downloads.remove(task);
	    		break;
	    	}
	    }
	}
	
	
	/**
	 * The manifest is loaded first because it supplies the obsolete file names. Each is deleted
	 * from the external files directory, and the delete result is ignored, so a file that is
	 * already gone is harmless.
	 */
	public GameManifestManager()
	{
		AssetManager am = ArcadeApplication.getContext().getAssets();

		mGameManifest = getGameManifest();
		
		for (String s : mGameManifest.getObsoleteResourceFiles()) {
			File file = new File(ArcadeApplication.getContext().getExternalFilesDir(null), s);
			file.delete();
		}

	
		InputStream stream = null;
		try {
			stream = am.open("ResourceHashes.json");
		} 
		catch (IOException e1) {
			Log.e(TAG, e1.getMessage());
		}
		InputStreamReader reader = new InputStreamReader(stream);
		mResourceHashes = new Gson().fromJson(reader, ResourceHashes.class);


		try {
			stream = am.open("ResourceFileSizes.json");
		} 
		catch (IOException e1) {
			Log.e(TAG, e1.getMessage());
		}
		reader = new InputStreamReader(stream);
		mResourceFileSizes = new Gson().fromJson(reader, ResourceFileSizes.class);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
		// Null until something has been saved, in which case tracking starts with an empty map.
		String json = prefs.getString("installedResourceHashes", null);
		if (json != null) {
			Log.i(TAG, json);
			mInstalledResourceHashes = new Gson().fromJson(json, ResourceHashes.class);
		}
		else
			mInstalledResourceHashes = new ResourceHashes();
		
		mNumberOfActiveDownloads = 0;
	}
	
	/**
	 * On the first call the asset is opened and parsed; later calls skip both and hand back the
	 * same instance.
	 */
	public GameManifest getGameManifest()
	{
		AssetManager am = ArcadeApplication.getContext().getAssets();
		InputStreamReader reader=null;
		try {
			if (mGameManifest == null)
				reader = new InputStreamReader(am.open("GameManifest.json"));
		} 
		catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// The manifest is opened and parsed only on the first call; later calls return the cached
		// instance.
		if (mGameManifest == null)
			mGameManifest = new Gson().fromJson(reader, GameManifest.class);
		
		return mGameManifest;
	}
	
	public Object[] getCollection(String name)
	{
		return getGameManifest().getCollections().get(name);
	}
	
	public Object[] getCollectionTitles()
	{
		return getGameManifest().getCollections().keySet().toArray();
	}
	
	public String nameFromGameId(String gameId)
	{
		return(getGameManifest().getGameManifest().get(gameId).getName());
	}
	
    /**
     * Per-game float stored under gameId + "_popularity"; 0 when nothing has been stored.
     */
    public float popularityValueFromGameId(String gameId)
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
    	return(prefs.getFloat(gameId + "_popularity", 0.0f));
    }

    public boolean hasUserFavouritedGameWithId(String gameId)
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
    	return(prefs.getBoolean(gameId + "_user_favourite", false));
	}
	
    /**
     * An absent key reads as false, so the first toggle stores true and the next one false. commit
     * writes synchronously.
     */
    public void userDidToggleFavouriteGameWithId(String gameId)
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
    	SharedPreferences.Editor editor = prefs.edit();
    	String key = gameId + "_user_favourite";
    	boolean isFavourite = prefs.getBoolean(key, false);
    	editor.putBoolean(key, !isFavourite);
    	editor.commit();
	}
    
    public String externalIdFromGameId(String gameId)
    {
    	return(getGameManifest().getGameManifest().get(gameId).getExternalID());
    }

	/**
	 * Size is looked up for the texture compression format this device supports.
	 */
	public long downloadSizeForGame(String gameId) { return(mResourceFileSizes.getFileSize(gameId,ArcadeApplication.getSupportedTextureCompressionFormat(), false, false)); }
	
	public boolean isGameUSLocked(String gameId) { return((getGameManifest().getGameManifest().get(gameId).isGameUSLocked())); }
	public boolean isGameSingleScreen(String gameId) { return(getGameManifest().getGameManifest().get(gameId).isSingleScreen()); }
	public boolean isGameZoomEnabled(String gameId) { return(getGameManifest().getGameManifest().get(gameId).isZoomEnabled()); }
	public boolean isGamePortraitEnabled(String gameId) { return(getGameManifest().getGameManifest().get(gameId).isPortraitEnabled()); }
	public boolean isGameLandscapeEnabled(String gameId) { return(getGameManifest().getGameManifest().get(gameId).isLandscapeEnabled()); }
	public boolean shouldRenderLowerScreenFirst(String gameId) { return(getGameManifest().getGameManifest().get(gameId).shouldRenderLowerScreenFirst()); }
	public boolean requiresNetworkConnection(String gameId) { return(getGameManifest().getGameManifest().get(gameId).requiresNetworkConnection()); }
	public boolean swipeToStart(String gameId) { return(getGameManifest().getGameManifest().get(gameId).swipeToStart()); }
	
	/**
	 * Any exception raised by the lookup is logged and replaced by the placeholder icon name.
	 */
	public String gameIconForGame(String gameId) { 
		try
		{
			return(getGameManifest().getGameManifest().get(gameId).getGameIcon());
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot find game icon for " + gameId);
			return("dummyGameIcon.png");
		}
	}
	
	/**
	 * Same fallback as gameIconForGame, with the same log text.
	 */
	public String smallIconForGame(String gameId) { 
		try
		{
			return(getGameManifest().getGameManifest().get(gameId).getSmallIcon());
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot find game icon for " + gameId);
			return("dummyGameIcon.png");
		}
	}
    public String getSocialNameFromGameID(String gameId) { return(getGameManifest().getGameManifest().get(gameId).getSocialMediaName()); }

	public boolean isGameNew(String gameId) { return(getGameManifest().getGameManifest().get(gameId).isGameNew()); }
	public int texturesForGame(String gameId) { return(getGameManifest().getGameManifest().get(gameId).getNumberOfTextures()); }
	public int accessLevelForGame(String gameId) { return(getGameManifest().getGameManifest().get(gameId).accessLevel()); }
    public int screenWidthForGame(String gameId) { return(getGameManifest().getGameManifest().get(gameId).getScreenWidth()); }
    public int screenHeightForGame(String gameId) { return(getGameManifest().getGameManifest().get(gameId).getScreenHeight()); }
	
	public Object[] getGameIDs()
	{
		return getGameManifest().getGameManifest().keySet().toArray();
	}

	/**
	 * Key into each game's box files, e.g. a format "ETC1" selects "resourcesETC1".
	 */
	private String getResourceTypeForDevice() {
		return "resources" + ArcadeApplication.getSupportedTextureCompressionFormat();
	}
	
	/**
	 * For each game flagged shouldCheckHash whose file exists, a cached hash is used if present
	 * and otherwise computed natively and cached. A mismatch with the expected hash for that file
	 * name deletes the game's file.
	 */
	public void validateInstalledResources() {
		
        // Check the hash of all installed games
        Object[] installedGames = getGameIDs();
        String[] installedGameStrings;
        // Converts the Object[] keys to String[]; a non-String key would raise
        // ArrayStoreException.
        installedGameStrings = Arrays.copyOf(installedGames, installedGames.length, String[].class);  
        
        boolean saveHashes = false;
        
        Map<String, String> hashesMap = mInstalledResourceHashes.map();
        
        for (String gameId : installedGameStrings) {
        	if (getGameManifest().getGameManifest().get(gameId).shouldCheckHash()) {
        		if (resourcesLoadedForGameId(gameId)) {
					String filename = resourcesFileNameForGameId(gameId);
					String path = ArcadeApplication.getContext().getExternalFilesDir(null) + "/" + filename;
					// A cached hash skips the native hashing of the whole file.
					String hash = hashesMap.get(gameId);
					if (hash == null) {
    					Log.i(TAG, "Hashing: " + path);
    					hash = NativeInterface.GetFileHash(path);
    					mInstalledResourceHashes.addFileHash(gameId, hash);
    					saveHashes = true;
					}
					else
						Log.i(TAG, "Getting cached hash: " + path);
					
					Log.i(TAG, "         Hash: " + hash);
					Log.i(TAG, "Expected hash: " + mResourceHashes.hashForFile(filename));
					// If the expected table has no entry for the file, equals(null) is false and
					// the file is deleted.
					if (!(hash.equals(mResourceHashes.hashForFile(filename)))) {
						Log.i(TAG, "Hash mismatch");
						deleteFilesForGame(gameId);
					}
				}
        	}
        }

        // Saved once, only when new hashes were computed; deletions above already persist their
        // own change.
        if (saveHashes) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("installedResourceHashes", new Gson().toJson(mInstalledResourceHashes));
			editor.commit();
        }

	}
	
	/**
	 * Picks the file name for this device's texture format from the game's box files.
	 */
	public String resourcesFileNameForGameId(String gameId)
	{
		GameManifestGameInformation gameInfo = getGameManifest().getGameManifest().get(gameId);
		String resourcesFileName = gameInfo.getBoxFiles().get(getResourceTypeForDevice());
		return (resourcesFileName);
	}
	
	/**
	 * Any failure, such as a missing box-file entry giving File a null child
	 * (NullPointerException), reports the resources as not loaded.
	 */
	public boolean resourcesLoadedForGameId(String gameId)
	{
		File f;
		try {
			f = new File(ArcadeApplication.getContext().getExternalFilesDir(null), resourcesFileNameForGameId(gameId));
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return(f.exists());
	}
	
	/**
	 * Posts DOWNLOAD_PENDING, builds the download spec, then lists the task before starting it so
	 * status queries and cancellation can find it from the outset.
	 */
	public void downloadResourcesForGameId(String gameId)
	{
        Notification notification = new Notification();
        notification.put("mGameID", gameId);	
        
        ObservingService.getInstance().postNotification(Notification.DOWNLOAD_PENDING, notification);
        
        GameManifestGameInformation gameInfo = getGameManifest().getGameManifest().get(gameId);
		String resourcesFileName = gameInfo.getBoxFiles().get(getResourceTypeForDevice());
		DownloadFileSpec fs;
		// A native boolean setting picks the development location, whose path adds a second native
		// setting and the file name.
		if(NativeInterface.ConfigurationSettingAsBoolean("A46145A6-A250-4971-B230-BB2A4C8AFE99"))
        {
			// development download location
			String downloadPath = "http://downloads.vendor.example/ios/android/Development/";
			downloadPath += NativeInterface.ConfigurationSetting("75BADBF0-67BE-4EA3-8A75-20EF03973B07") + "/" + resourcesFileName;
			fs = new DownloadFileSpec(downloadPath,ArcadeApplication.getContext().getExternalFilesDir(null),resourcesFileName, gameId);

        }
        else
        {
			// current app version name
			Activity activity = ArcadeApplication.getActivity();
	        // Used in the URL when the package lookup fails.
	        String appVersionName = "Unknown version";
	        try {
				appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			fs = new DownloadFileSpec("http://cdn.vendor.example/Android/PubFruits/" + appVersionName + "/" + resourcesFileName,ArcadeApplication.getContext().getExternalFilesDir(null),resourcesFileName, gameId);
        }

		// The task is created per game and listed before it runs, since the class-wide list is how
		// other calls find it.
		DownloadTask downloadTask = new DownloadTask(gameId); 
		addTaskToList(downloadTask);
		
		// From Honeycomb on, the serial executor is named explicitly, so downloads run one at a
		// time in start order; older versions use execute's default.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, fs);
		} else {
			downloadTask.execute(fs);
		}

	}

	private static synchronized void addTaskToList(DownloadTask task) {
		// add a download task to our list
		downloads.add(task);
	}

	/**
	 * Deletes the device-specific file, drops its cached hash so a later install is hashed afresh,
	 * persists the map and posts GAME_UNINSTALLED.
	 */
	public void deleteFilesForGame(String gameId)
	{
		Log.i(TAG, "Removing files for " + gameId);
		String resourcesFileName = getGameManifest().getGameManifest().get(gameId).getBoxFiles().get(getResourceTypeForDevice());
		File f = new File(ArcadeApplication.getContext().getExternalFilesDir(null), resourcesFileName);
		f.delete();

		mInstalledResourceHashes.removeFileHash(gameId);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("installedResourceHashes", new Gson().toJson(mInstalledResourceHashes));
		editor.commit();
	      
        Notification notification = new Notification();
        notification.put("mGameID", gameId);
        
        ObservingService.getInstance().postNotification(Notification.GAME_UNINSTALLED, notification);
	}

	/**
	 * Only games whose file exists are deleted, so GAME_UNINSTALLED is posted only for those.
	 */
	public void UninstallAllGames() {
		
		Object[] installedGames = getGameIDs();
		for (Object gameid : installedGames) {
			String gameIDForUninstall = (String) gameid;
			if (resourcesLoadedForGameId(gameIDForUninstall)) deleteFilesForGame(gameIDForUninstall);
		}
    }
	
	/**
	 * Takes a DownloadFileSpec and returns the number of bytes written.
	 */
	public class DownloadTask extends AsyncTask<DownloadFileSpec, Integer, Long> { 
		private float mTotalSize;
		private Long mDownloadedSize;
		private String mGameID;
		private boolean mCancelled = false;
		private boolean mIsPending;

		public DownloadTask(String gameID) {
			super();
			mGameID = gameID;
		}
		
		public String getGameID() {
			return mGameID;
		}

		public boolean getCancelled() {
			return mCancelled;
		}

		public boolean isPending() {
			return mIsPending;
		}

		/**
		 * Runs on the UI thread when the task is executed, before it waits in the executor queue.
		 */
		protected void onPreExecute() {
			mIsPending = true;
			mNumberOfActiveDownloads++;
		}
		
        /**
         * Uses only params[0]. It fetches the URL plus ".masu" into the destination plus ".masu",
         * checks that file's hash, decompresses it to the destination file and records the
         * installed hash.
         */
        protected Long doInBackground(DownloadFileSpec ...params) { 
        	final String actualURL = params[0].mURL;
        	mIsPending = false;
    		mDownloadedSize = 0L;
    		userNotifiedOfLostConnection = false;

    		try 
        	{ 
    			{
        			// The same suffix goes on the local file name, so its name matches a key in
        			// mResourceHashes at the hash check.
        			URL url = new URL(actualURL + ".masu");
        			HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
        			connection.setRequestMethod("GET");  
					connection.connect();
	    			File compressedFile;
	   				FileOutputStream output;
	   				compressedFile = new File(params[0].mDestinationPath, params[0].mDestinationFile + ".masu");
	   				output = new FileOutputStream(compressedFile);
	   				
	    			InputStream input = null;
	    			try {
		    			input = connection.getInputStream();
	    				Log.i(TAG, input.toString());
		    		} catch (Exception e) {
		    			// log the server's error response, if it sent one, then let the catches below
		    			// report the failure
		    			if (connection.getErrorStream() != null) {
			    			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream())); 
			    			String inputLine; 
			    			while ((inputLine = in.readLine()) != null) 
			    				Log.e(TAG, inputLine);
		    			}

		    				Log.e(TAG, url.toString());
		    				throw e;
	    			}
	    			
        			
        			// Worked example: a length of 10,000,000 bytes makes each 64 KiB chunk worth
        			// about 0.66%; after two chunks progress is 1.31%, above 0 + 1, so it is
        			// posted and becomes the new baseline. Roughly one notification goes out per
        			// percentage point.
        			mTotalSize = connection.getContentLength();  
        			byte[] bytes=new byte[64*1024];
        			
            		Notification notification = new Notification();
        			notification.put("mGameID", params[0].mGameID);
            		
        			float newPercentage;
        			float oldPercentage = 0f;
        			float inverseMasuSize = 1.0f / mTotalSize;
        			
        			while (true) {
        				int count = input.read(bytes);
        				// Stops at end of stream (read returns -1) or once cancel(true) has marked
        				// the task cancelled.
        				if (count <= 0 || isCancelled()) break;
        				output.write(bytes, 0, count);
        				mDownloadedSize += count;
						newPercentage = (mDownloadedSize * inverseMasuSize) * 100.0f;
						if (newPercentage > oldPercentage + 1.0f) {
							notification.put("progress", newPercentage);
							ObservingService.getInstance().postNotification(Notification.DOWNLOAD_IN_PROGRESS, notification);
							oldPercentage = newPercentage;
						}
        			}
					// make sure we send a message that we've finished
					notification.put("progress", 100.0f);
					ObservingService.getInstance().postNotification(Notification.DOWNLOAD_IN_PROGRESS, notification);
		        	if (!isCancelled()) {
			
	        			output.flush();
	        			output.close();
	        			input.close();
	        			
	        			File absoluteFile = new File(params[0].mDestinationPath,params[0].mDestinationFile);
	        			
	        			// Compares the native hash of the downloaded ".masu" file with the
	        			// expected hash for its file name; on a mismatch the file is deleted and
	        			// the task marked cancelled.
	        			if (NativeInterface.GetFileHash(compressedFile.toString()).equals(mResourceHashes.hashForFile(compressedFile.getName()))) {
	        				NativeInterface.DecompressMasu(compressedFile.toString(), absoluteFile.toString());
	        				// Add the hash to our installed files list
	        				String absoluteFileHash = mResourceHashes.hashForFile(params[0].mDestinationFile);
	        				mInstalledResourceHashes.addFileHash(params[0].mGameID, absoluteFileHash);
	        				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ArcadeApplication.getContext());
	        				SharedPreferences.Editor editor = prefs.edit();
	        				editor.putString("installedResourceHashes", new Gson().toJson(mInstalledResourceHashes));
	        				editor.commit();
			        		ObservingService.getInstance().postNotification(Notification.INSTALL_FINISHED, notification);
	        	    		Log.d(TAG, "send install finished notification");
	        			    mNumberOfActiveDownloads--;
	        			}
	        			else {
	        				compressedFile.delete();
	        				mCancelled = true;
	        				ObservingService.getInstance().postNotification(Notification.INSTALL_INTERRUPTED, notification);
	        			}
		        	}
		        	else {
		        		output.close();
		        		input.close();
		        		compressedFile.delete();
		        		mCancelled = true;
		        		ObservingService.getInstance().postNotification(Notification.DOWNLOAD_INTERRUPTED, notification);
		        	}
		        	// Reached after success, a hash mismatch or a cancellation, so the task leaves
		        	// the list in each case.
		        	removeTaskFromList(params[0].mGameID);
        		
    			}
        	} 
        	catch (MalformedURLException e) 
        	{ 
        		removeTaskFromList(params[0].mGameID);
        		e.printStackTrace(); 
        	} 
        	catch (FileNotFoundException e) 
        	{ 
        		removeTaskFromList(params[0].mGameID);
        		final Notification notification = new Notification();
				notification.put("mGameID", params[0].mGameID);
				ObservingService.getInstance().postNotification(Notification.CONNECTING_FAILED, notification);
				Log.e(TAG,  "Cannot find: " + params[0].mGameID);
        		e.printStackTrace(); 
        	} 
        	catch (SocketException se) {
        		removeTaskFromList(params[0].mGameID);
        		final Notification notification = new Notification();
				notification.put("mGameID", params[0].mGameID);
        		ObservingService.getInstance().postNotification(Notification.DOWNLOAD_INTERRUPTED, notification);	        		
        		if (!userNotifiedOfLostConnection) {
            		// doInBackground runs on a worker thread, and the toast has to be shown on the
            		// UI thread.
            		ArcadeApplication.getActivity().runOnUiThread(new Runnable() {
        			    @Override
        			    public void run() { 
        			    	Toast.makeText(ArcadeApplication.getContext(), "Your internet connection has been lost", Toast.LENGTH_LONG).show();
        			    }});
        			userNotifiedOfLostConnection = true;
        		}
        	} 
        	catch (IOException e) 
			{
				removeTaskFromList(params[0].mGameID);
				e.printStackTrace();
				final Notification notification = new Notification();
				notification.put("mGameID", params[0].mGameID);
				ObservingService.getInstance().postNotification(Notification.DOWNLOAD_INTERRUPTED, notification);
			}
    		
			// Bytes written before the task finished or failed; 0 when it failed before reading.
			return(mDownloadedSize);
        } 

		protected void onPostExecute(Long downloadedSize) { 
			
			
        }  
    }

    /**
     * Holds the URL and file name without the ".masu" suffix, which doInBackground appends.
     */
    private class DownloadFileSpec
	{
		public String mURL;
		public File mDestinationPath;
		public String mDestinationFile;
		public String mGameID;
		DownloadFileSpec(String url,File destinationPath,String destinationFile,String gameID)
		{
			mURL=url;
			mDestinationPath=destinationPath; 
			mDestinationFile=destinationFile;
			mGameID=gameID;
		}
	}
	
	/* 
	 * Creates a credit store in native code for each game ID.
	 */
	public void setupGameStores()
	{
		// Titles come from the application-wide manager and collections from this instance; a game
		// in several collections is requested once per collection.
		Object[] titles = ArcadeApplication.getGameManifestManager().getCollectionTitles();
		for (Object title : titles) {
			Object[] aGameCollection = getCollection((String)title);
			for (Object gameId : aGameCollection) {
				int credit = NativeInterface.GetCreditStore((String) gameId);
				Log.d(TAG, "game credit for game " + gameId + " is " + credit);
			}
		}
		
	}
	/**
	 * Matches IDs ignoring case and searches only collection members, so a game in the manifest
	 * but in no collection gives false.
	 */
	public boolean gameDoesExist(String gameID)
	{
		Object[] titles = ArcadeApplication.getGameManifestManager().getCollectionTitles();
		for (Object title : titles) {
			Object[] aGameCollection = ArcadeApplication.getGameManifestManager().getCollection((String)title);
			for (Object collectionGameID : aGameCollection) {
				if(gameID.equalsIgnoreCase((String)collectionGameID))
					return true;
			}
		}
		return false;
	}
}
