/*
 * Probes the GPU's texture compression support, gathers device facts and starts the native
 * platform through NativeInterface. The create method must run first. It caches the activity,
 * which appVersion and the asset copy methods use. It then fills the static format through a
 * temporary OpenGL ES context and copies the bundled assets to external files. Next it calls
 * CreatePlatform, several setters, InitialisePlatform and InitialiseTaskScheduler in that order,
 * and schedules a delayed background resource check. The format and the setup flag are static, so
 * every instance shares them, and the flag turns true only when create reaches its end.
 */
package com.telreno.droidarcade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class NativeInterfaceFactory
{
    public static String TAG = "NativeInterfaceFactory";

    /**
     * Set only by SetupOpenGLES and null before that. getSupportedTextureCompressionFormat
     * switches on it, and switching on a null enum throws NullPointerException, so SetupOpenGLES
     * must run first.
     */
    static private ArcadeAndroidActivity.SupportedTextureCompressionFormat mSupportedTextureCompressionFormat;
          /**
           * Set at the start of create; appVersion and both copy methods read it, so they must not
           * run before create.
           */
          private Activity        mActivity;
          static private boolean  mSetupComplete;
          private ProgressDialog  mResourceHashingProgressDialog;

     public NativeInterfaceFactory() {}
     /**
      * Reads the static flag, so it reports whether any instance's create has finished, not only
      * this one's.
      */
     public static boolean SetupComplete() {
    	 return mSetupComplete;
     }
     
     public static ArcadeAndroidActivity.SupportedTextureCompressionFormat SupportedTextureCompressionFormat() {
    	 return mSupportedTextureCompressionFormat;
     }
     
     private boolean mResourceHashingComplete;
     
	 public void create(Activity activity) {
    	 
	     // Cache a reference to the activity
	     mActivity = activity;

		 DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(activity);
	     Log.i(TAG, "Device id: " + uuidFactory.getDeviceUuid());

	     // This must come before the next line, because it is what fills the static field that
	     // getSupportedTextureCompressionFormat reads.
	     SetupOpenGLES();
	     ArcadeApplication.setSupportedTextureCompressionFormat(getSupportedTextureCompressionFormat());

	     // Joins brand and model with a space and appends the device code in parentheses.
	     String model      = android.os.Build.BRAND + " " + android.os.Build.MODEL + " (" + android.os.Build.DEVICE + ")";
	     String deviceType = isTablet(activity) ? "Tablet" : "Phone";

	     // Copies into the same external files directory that SetResourcesPath later gives native
	     // code, so the assets are in place before native code is told where to look. Copy errors
	     // are only printed.
	     CopyNativeAssetsToExternalStorage("NativeAssets");
     
	     // The delayed check and SetStoragePath below both read this context back, so it must be
	     // set before either runs.
	     ArcadeApplication.setContext(activity);
	     
	     NativeInterface.CreatePlatform();
	     // Locale.getCountry returns an empty string when the locale has no country, and that
	     // empty value is passed on as is.
	     NativeInterface.SetCountryCode(activity.getResources().getConfiguration().locale.getCountry());
	     NativeInterface.SetNumberOfInstalledGames(ArcadeApplication.getGameManifestManager().getNumberOfInstalledGames());
	     boolean isConnectedWifi = Connectivity.isConnectedWifi(activity);
	     NativeInterface.SetIsWifi(isConnectedWifi);
	     NativeInterface.SetResourcesPath(activity.getExternalFilesDir(null).getAbsolutePath());     

		 String unpackagedDeviceId = uuidFactory.getDeviceUuid().toString();
	     String osVersion = Build.VERSION.RELEASE;
	     // Computed before InitialisePlatform, so the configuration settings it reads come from
	     // the platform created by CreatePlatform.
	     String appVersion = appVersion();
	     
	     NativeInterface.InitialisePlatform(getSupportedTextureCompressionFormat(), 
	    		 						unpackagedDeviceId, 
	    		 						model,
	    		 						deviceType,
	    		 						"Android_" + osVersion, 
	    		 						appVersion,
	    		 						"https://downloads.example:486/Mobile/SocialAppInterface.asmx");
	     NativeInterface.InitialiseTaskScheduler();

	     // Validate the installed resources in the background after a short delay, unless the activity is closing
		 android.os.Handler handler = new android.os.Handler();
		 // The no-argument Handler posts to the looper of the thread running create. The 3500 ms
		 // delay runs there, and the validation itself is moved to a new thread so that looper is
		 // not blocked.
		 handler.postDelayed(new Runnable()
		 {
			  @Override
			  public void run()
			  {
				  	// The cast holds because create stored the activity itself as the application
				  	// context above.
				  	if (!((Activity)(ArcadeApplication.getContext())).isFinishing())
					{
						new Thread(new Runnable() {
							public void run() {
								ArcadeApplication.getGameManifestManager().validateInstalledResources();
							} // run()
						}).start();
					}
			  }
		 }, 3500);

	     // This is the activity's internal files directory, which is different from the external
	     // directory passed to SetResourcesPath.
	     NativeInterface.SetStoragePath(ArcadeApplication.getContext().getFilesDir().getAbsolutePath());
	     
	  	 mSetupComplete = true;
     }

	 /**
	  * Creates a 400x400 pbuffer with an RGBA8888 config and no depth or stencil, only so that a
	  * current context exists for glGetString. The context, the pbuffer and the display are
	  * released once the strings are read.
	  */
	 private void SetupOpenGLES() {    	 
         int[] version = new int[2];
         
         EGL10 egl = (EGL10)EGLContext.getEGL();
         EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
         egl.eglInitialize(dpy, version);
         
         // The attribute list is key/value pairs ending with EGL_NONE, which eglChooseConfig needs
         // to find the end of the list.
         int[] configAttribs =
         {
                 EGL10.EGL_DEPTH_SIZE, 0,
                 EGL10.EGL_STENCIL_SIZE, 0,
                 EGL10.EGL_RED_SIZE, 8,
                 EGL10.EGL_GREEN_SIZE, 8,
                 EGL10.EGL_BLUE_SIZE, 8,
                 EGL10.EGL_ALPHA_SIZE, 8,
                 EGL10.EGL_NONE
         };
         EGLConfig[] configs = new EGLConfig[1];
         int[] numConfigs = new int[1];
         egl.eglChooseConfig(dpy, configAttribs, configs, 1, numConfigs);
         EGLConfig config = configs[0];
         
         // No attribute list is given, so EGL makes a default-version context, which matches the
         // GL10 calls below.
         EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, null);
         
         int[] surfaceAttribs =
         {
                 EGL10.EGL_WIDTH, 400,
                 EGL10.EGL_HEIGHT, 400,
                 EGL10.EGL_NONE
         };
         EGLSurface surface = egl.eglCreatePbufferSurface(dpy, config, surfaceAttribs);
         egl.eglMakeCurrent(dpy, surface, surface, context);
	     GL10 gl = (GL10)context.getGL();
	     String extensionsString = gl.glGetString(GL10.GL_EXTENSIONS); 
	     
	     int[] maxTextureSize = new int[ 1 ];
	     gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
	     Log.i("glinfo", "Max texture size = " + maxTextureSize [ 0 ]);
	         
	     // The extensions are checked in order, and the first match wins. A GPU listing both PVRTC
	     // and S3TC is recorded as PVRTC, and one listing none of these extensions falls back to
	     // ETC1.
	     if (extensionsString.contains("GL_IMG_texture_compression_pvrtc")) { 
	    	 mSupportedTextureCompressionFormat = ArcadeAndroidActivity.SupportedTextureCompressionFormat.PVRTC; 
	     } else if (extensionsString.contains("GL_AMD_compressed_ATC_texture") || extensionsString.contains("GL_ATI_texture_compression_atitc")) { 
	    	 mSupportedTextureCompressionFormat = ArcadeAndroidActivity.SupportedTextureCompressionFormat.ATITC; 
	     } else if (extensionsString.contains("GL_OES_texture_compression_S3TC") || extensionsString.contains("GL_EXT_texture_compression_s3tc")) { 
	    	 mSupportedTextureCompressionFormat = ArcadeAndroidActivity.SupportedTextureCompressionFormat.S3TC; 
	     } else {
	    	 mSupportedTextureCompressionFormat = ArcadeAndroidActivity.SupportedTextureCompressionFormat.ETC1;
	     }	     

	     // Unbinding first means the surface and context are no longer current. If either were
	     // still current, EGL would defer its destruction instead of freeing it now.
	     egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	     egl.eglDestroySurface(dpy, surface);
	     egl.eglDestroyContext(dpy, context);
	     egl.eglTerminate(dpy);
	}
	
	 public String appVersion() {
		// This value is returned if the package lookup throws NameNotFoundException, which is
		// caught and ignored.
		String appVersion = "Invalid app version";
		
		try {
			appVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		// The suffix is added only when the boolean setting is true. For example, version name 1.2
		// becomes "1.2 (Debug) (" plus the string setting plus ")".
		if (NativeInterface.ConfigurationSettingAsBoolean("1EE45920-C3D7-4AC6-8096-503B373CA4BE")) {
			appVersion += " (Debug) (" + NativeInterface.ConfigurationSetting("B8DBC9D2-6A44-4326-BD49-FE797A1EC877") + ")";
		}
		
		return appVersion;
	}

	public String getSupportedTextureCompressionFormat()
    {
		Log.d(TAG, "getSupportedTextureCompressionFormat");

		// ETC1 is the starting value and the default branch keeps it, so the ETC1 enum needs no
		// case of its own.
		String result = "ETC1";
		
        switch(mSupportedTextureCompressionFormat)
        {
        case PVRTC: result = "PVRTC"; break;
        case ATITC: result = "ATITC"; break;
        case S3TC:  result = "S3TC";  break;
        default: break;
        }

        Log.d(TAG, "returning result " + result);

        return result;
    }

    public boolean isTablet(Context context) {
        // Both large and xlarge layouts count as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }     
     
     /**
      * Each entry is handled by CopyFileToExternal, which catches its own errors, so one failed
      * file does not stop the others. If listing the folder fails, the error is printed and
      * nothing is copied.
      */
     void CopyNativeAssetsToExternalStorage(String AssetsSubFolder) {
 		try {
             String[] assets = mActivity.getAssets().list(AssetsSubFolder);

             for (String file : assets)
             {
            	 CopyFileToExternal(AssetsSubFolder, file);
             }
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	 }
     
     /**
      * Copies only when the target is missing, so an existing file is never overwritten by a newer
      * asset. Files land flat in the external files root without the subfolder. The loop copies in
      * 8 KiB chunks until read returns -1, into a ".part" file that takes the target's name only
      * once complete, so a copy cut short is never taken for the asset.
      */
     void CopyFileToExternal(String AssetsSubFolder, String filename) {
         try {
        	 File file = new File(mActivity.getExternalFilesDir(null), filename);
    		 if (file.exists() == false) { 
        		 InputStream myInput = mActivity.getAssets().open(AssetsSubFolder + "/" + filename); 
        		 File partFile = new File(file.getPath() + ".part");
        		 OutputStream myOutput = new FileOutputStream(partFile); 
        		 byte[] buffer = new byte[8*1024]; 
        		 int length; 
        		 while ((length = myInput.read(buffer)) > 0) {
        			 myOutput.write(buffer, 0, length); 
        		 }
        		 myOutput.flush(); 
        		 // Both streams are closed before the rename, so the part file is fully written
        		 // when it takes the target name.
        		 myOutput.close(); 
        		 myInput.close(); 
        		 partFile.renameTo(file);
    	     } 
    	 } catch (Exception e) {
    		 e.printStackTrace();
    	 }
     }
}
