/*
 * Exposes the native library to the rest of the app as static Java methods with readable names.
 * Most wrappers pass their arguments in the same order to one native declaration and return its
 * result unchanged. Only the two per-game credit store methods do work in Java: they ask the game
 * manifest whether the game exists before calling native code. PinchToZoom reorders its arguments
 * on the way through. No state is kept on the Java side, so any required call order is set by the
 * callers; the factory in this document, for example, calls CreatePlatform before
 * InitialisePlatform.
 */
package com.telreno.droidarcade;

import android.util.Log;
import android.view.Surface;

public class NativeInterface {
	
	/**
	 * Every member is static, so nothing needs an instance; the constructor exists but creating
	 * one has no effect on the bridge.
	 */
	public NativeInterface() {}
	
	/**
	 * JNI binds each native declaration below to a native function by its exact name and
	 * signature. Renaming one, or changing its parameter types, on either side means the first
	 * call throws UnsatisfiedLinkError. The wrappers further down are the names the rest of the
	 * app calls.
	 */
	public static native void       E645C8C3022D41ADB8FE87E41931371C              ();
	public static native void       C0D6CD9049A449CE88B86DE4DF55AE40              (String DeviceId);
	public static native void       DE82A838B7C448E8AA1E3240C8CFC43D              (String TextureCompressionFormat, String DeviceId, String DeviceName, String DeviceModel, String OSVersion, String AppVersion, String CompanyUrl);
	public static native int        AE5665FB0C134BF5BD19AF2C2D1ECA02              ();
	public static native int        E0D120FB61803A888DF63397DFE39236              (String GameName);
	public static native void       B2E8C7200DA99199F875F43F217C0560              (int PennyCount, String GameName);
	public static native void       F30A647313F949C981126A91B5515F7F              (int PennyCount);
	public static native String     A5EE6F4168604887B79C8434A70FE617              ();
	public static native void       BA721465290A449A9053098F6E33545B              (String AttachmentString, int CreditPeriod);
	public static native void       E8B4B82671F8427CAC5843C482ABDDFB              ();
	public static native void       B6C3BD16F8F0D765C75EA295D066EC07              ();
	public static native void       FDFE4826BD4E4A9BB8B05EA159D485C0              (String StoragePath);
	public static native void       AAB9FDA0EBEA11E3AC100800200C9A66              (String ItemName, String ItemCategory, String TransactionId, String Price, String CurrencyCode);
	public static native void       A9996890ED8F11E3AC100800200C9A66              ();
	public static native void       AAC900A0ED9011E3AC100800200C9A66              (String LogSlot);
	public static native void       GBBFA320EFE211E3AC100800200C9A66              ();
	public static native String     A943E77737C54A33A43EC21C4AABA8B3              (String FileLocation);
	public static native void       E1D0C190F14C11E3AC100800200C9A66              (String StoreTo);
	public static native String     D2FD4FFA4D11487DA1138CAB8C993C1D              (String SettingKey);
	public static native String     A125A4BFBF6648C5B7A8A4CFA1946C6A              (String SettingKey);
	public static native boolean    DB3FF656075444BEB7B33F915F4F4BE0              (String SettingKey);
	public static native void       F5A3827E3D9C4A6CA1B1BADCA42B45BA              (String CountryCode);
	public static native void       D74B01587A1F407C837DD7A166C250FD              (boolean IsWifi);
	public static native void       F87A3AE213B84D06A44BD5D75CCE702B              (int NumberOfGames);
	public static native void       E08EE692A91146D4813226A55F950EF1              ();
	public static native void       AB8DF692ANJF146D484JI06A55F950EF1             ();
	public static native boolean    FF2FC1B5C1134DFA9D98E146C7E449A3              (String SuperUserApkFilePath);
	public static native void       Q8E0FA0B563D467CA66BB8FADADACD48              (String GamePath);
	public static native void       C5B9632FB7BE4497B95B035A9344235E              (String GamePath);
	public static native void       AC06ACDAC2914ACF929120FB48A9CD82              (String GamePath);
	public static native void       E84C389F52AB468ABCEBE2BAB16E3CA1              (float X, float Y);
	public static native void       A175AC52B10A4195A0062CAEE62B9602              (float X, float Y, float ZoomAmount);
	public static native void       A94159EE6B2540CCB8BBBD263B642EBC              (int Orientation);
	public static native int        AE8AD22AD4F84D05A9FEC9F2DFEFA7BD              (String MasuFilePath, String DecompressedMasuFilePath);
	public static native void       FA32F876020044EBA252B588C7E21914              (float X, float Y);
	public static native void       A89FC5894EB748DAB256C8BF798CA8B9              (float X, float Y);
	public static native void       E82C9C6A2B044CE0B0363F9245F59CAA              ();
	public static native void       D6C1737954584065ADEAE22C43887A85              (int Button);
    public static native void       A70D708DC95C45E4B4102F82507CEDF6              ();
	public static native void       B3D61A45F1F04F46B80FBE464905B132              ();
	public static native void       E1E70244F28540FEBC51B6B43F92A4CC              ();
    public static native void       F0970FD0DFDB48C18982336C07314E92              ();
	public static native void       A0DAF723D5F74DE88FB77406DB8B04B7              ();
	public static native void       A1FA7C4DBC1246BEAF48A2A960CD0F79              (Surface newSurface);
    public static native void       C8E35AAD0570413E8D0793B5D653E27D              ();
	public static native void       A13634376C41428BA1ADAE9CC604F188              ();
	public static native void       D26D165EDA2B46A5951E709ADEAEB3A3              ();
	public static native void       B66947BACB5D4DBC8F3CA968BBADFC92              ();
	public static native void       A490923DCB614E63A425D6B224439D06              (String result);
	public static native void       BA4D45B8C5D24211B9C5667091FB7C9F              (String StartPage, String GameName, boolean NativeMenuHintShows, boolean ShowNativeSplash, int ScreenWidth, int ScreenHeight, int ScreenOrientation, boolean SwizzleTextures);
	public static native void       CABDF915D99A416C99C288E6359AB2C1              (String ResourcesPath);
	public static native void       DA5DCD3F5AB14AE3B03BA1C6DE831BBB              ();
	public static native void       BE5EB3A4D87E4F1E8F2C993705A0C596              (String eventName);
	public static native byte[]     BD019E8F2A7FA7E3D507DF5464E6405E              ();
	public static native void       AF9C5C0985354EF6A8FF31063B82C3EC              ();
	public static native void       A39C8E6D08564B16B07531DD6EF853A0              (String FILENAME, byte[] DATA);
	public static native byte[]     C18B82E39D884B6294C1E63DA864FCAB              (String FILENAME);
	public static native void       E9D9008056FEF9881DDF94646C34A730              (String toAddress, String emailSubject, String emailBody);
    public static native void       D845DD0D66F5430619F5C48F9393CCAA              (String GameName);
	public static native boolean    F83533C9F432E2C03C98DC352FC07D9C              ();
	public static native int        B8F74A887D5F27548C194F96FCA25359              ();
	public static native int        C8CF16CD287D20EED6721DCC7DF54456              ();
	public static native int        D67F4DAE3F79081A0357487B2482CC95              ();
    public static native int        E41D61C223C53C483C87074B87C25C89              ();
    public static native void       B18D596AD421699E8F45CF977DE89485              (int AccessLevel);
	public static native int        F5FAF54B2E60E890A083A3CF47B82D63              ();
	public static native void       B18CC53AEEF737938561E284CDC2A9CB              ();
	public static native void       F26C0F68624BF9C6A9C9095BB96D3323              (String SKU);
	public static native String     E413D771EE0C54E89C8C1F976243C049              ();
	public static native int        C810399C6F14559C9B1E643B5F23EDB6              (String SKU);
	public static native void       EADA52B350FDE135EBF29E4CB3427369              (String SKU);
	public static native void       F7A1B4C2D834C0B8B79A11AEAF0E3AED              (String SKU);
	public static native void       E026D636289877DFF1FA2FC91646AA85              ();
	public static native void       C7A0258B6FFDB3EE92577767527E469F              ();
	public static native boolean    A798D45A71561F144188AEF4F929EBE2              ();
		
    /**
     * In the factory's create method this runs before the country code, game count, Wi-Fi flag and
     * resources path are set, and before InitialisePlatform.
     */
    public static void       CreatePlatform                                ()                 { E645C8C3022D41ADB8FE87E41931371C           (); }
    public static void       SetDeviceID                                   (String DeviceId)  { C0D6CD9049A449CE88B86DE4DF55AE40           (DeviceId); }
    /**
     * The factory passes, in order, the compression format name, the device UUID string, a
     * brand/model/device string, "Tablet" or "Phone", "Android_" plus the OS release, the app
     * version and a service URL. Because arguments go by position, the parameter named DeviceName
     * receives the model string and DeviceModel receives the device type.
     */
    public static void       InitialisePlatform                            (String TextureCompressionFormat, String DeviceId, String DeviceName, String DeviceModel, String OSVersion, String AppVersion, String CompanyUrl) {
		DE82A838B7C448E8AA1E3240C8CFC43D(TextureCompressionFormat, DeviceId, DeviceName, DeviceModel, OSVersion, AppVersion, CompanyUrl);
	}
    /**
     * Unlike the per-game overload, this reads the store with no manifest check.
     */
    public static int        GetCreditStore                                ()                 {
    	return AE5665FB0C134BF5BD19AF2C2D1ECA02();
    }
    /**
     * A game the manifest does not list yields 0 without any native call, so a caller cannot tell
     * an unknown game from a known one whose store holds 0.
     */
    public static int        GetCreditStore                                (String GameName)  {
    	if (ArcadeApplication.getGameManifestManager().gameDoesExist(GameName)) {
    		return E0D120FB61803A888DF63397DFE39236(GameName);
    	}
    	else {
    		return 0;
    	}
    }
    /**
     * Unlike the per-game overload, this writes with no manifest check.
     */
    public static void       SetCreditStore                                (int PennyCount)   {
    	F30A647313F949C981126A91B5515F7F(PennyCount);
    }
    /**
     * If the manifest does not list the game, the write is dropped and only a debug log line
     * records it; the caller gets no error or return value to check.
     */
    public static void       SetCreditStore                                (int PennyCount, String GameName)  {

    	if (ArcadeApplication.getGameManifestManager().gameDoesExist(GameName)) {
    		B2E8C7200DA99199F875F43F217C0560(PennyCount, GameName);
    	}
    	else {
    		Log.d("NativeInterface", "game with game name " + GameName + " does not exist");
    	}
    }
    public static String     GetCreditStoreFilename                        ()                 {
    	return A5EE6F4168604887B79C8434A70FE617();
    }
    public static void       InitialiseSharedCredit                        (String AttachmentString, int CreditPeriod)  {
    	BA721465290A449A9053098F6E33545B(AttachmentString, CreditPeriod);
    }
    public static void       DeinitialiseSharedCredit                      ()                 {
    	E8B4B82671F8427CAC5843C482ABDDFB();
    }
    public static void       GetCurrentServerTime                          ()                 {
    	B6C3BD16F8F0D765C75EA295D066EC07();
    }
    public static void       SetStoragePath                                (String StoragePath) {
    	FDFE4826BD4E4A9BB8B05EA159D485C0(StoragePath);
    }
    /**
     * Arguments are matched by position, not by name. The native parameters are named ItemName,
     * ItemCategory, TransactionId, Price and CurrencyCode, so they receive sku, price,
     * price_currency_code, orderId and receipt in that order. Reordering the arguments here
     * changes what native code receives.
     */
    public static void       LogPurchase                                   (String sku, String price, String price_currency_code, String orderId, String receipt) {
    	AAB9FDA0EBEA11E3AC100800200C9A66(sku, price, price_currency_code, orderId, receipt);
    }
    public static void       GetFreeCreditTimers                           ()                 {
    	A9996890ED8F11E3AC100800200C9A66();
    }
    public static void       LogFreeCreditTimer                            (String LogSlot)   {
    	AAC900A0ED9011E3AC100800200C9A66(LogSlot);
    }

    public static void       QuerySupportTasks                             ()                 {
    	GBBFA320EFE211E3AC100800200C9A66();
    }
    /**
     * Returns the native string as given; the Java side adds no checks on the path or the result.
     */
    public static String     GetFileHash                                   (String FileLocation) {
    	return A943E77737C54A33A43EC21C4AABA8B3(FileLocation);
    }
          public static void ClearData                                     (String StoreTo)     { E1D0C190F14C11E3AC100800200C9A66(StoreTo); }
          /**
           * The factory's appVersion reads one string setting and one boolean setting through
           * these, and it does so before InitialisePlatform has been called.
           */
          public static String ConfigurationSetting                        (String SettingKey)  { return D2FD4FFA4D11487DA1138CAB8C993C1D(SettingKey); }
          public static String StealthyConfigurationSetting                (String SettingKey)  { return A125A4BFBF6648C5B7A8A4CFA1946C6A(SettingKey); }
          public static boolean ConfigurationSettingAsBoolean              (String SettingKey)  { return DB3FF656075444BEB7B33F915F4F4BE0(SettingKey); }
          public static void    SetCountryCode                             (String CountryCode)  { F5A3827E3D9C4A6CA1B1BADCA42B45BA(CountryCode); }
          public static void    SetIsWifi                                  (boolean IsWifi)     { D74B01587A1F407C837DD7A166C250FD(IsWifi); }
          public static void    SetNumberOfInstalledGames                  (int NumberOfGames)  { F87A3AE213B84D06A44BD5D75CCE702B(NumberOfGames); }
          public static void    ShutdownNative                             ()                  { E08EE692A91146D4813226A55F950EF1(); }
          public static void    retrySessionId                             ()                  { AB8DF692ANJF146D484JI06A55F950EF1(); }

  /**
   * The path is passed unchanged, and the boolean is whatever native code returns; Java performs
   * no check of its own.
   */
  public static boolean IsDeviceRooted                                     (String SuperUserApkFilePath)  {
	  return FF2FC1B5C1134DFA9D98E146C7E449A3(SuperUserApkFilePath);
  }

  /**
   * The Java parameter is PackageName, but the native parameter is named GamePath. The string is
   * passed as given. The same holds for logInstallGame and logUninstallGame below.
   */
  public static void    logStoreOpened                                     (String PackageName)           {
	  Q8E0FA0B563D467CA66BB8FADADACD48(PackageName);
  }

  public static void    logInstallGame                                     (String PackageName)           {
	  C5B9632FB7BE4497B95B035A9344235E(PackageName);
  }

  public static void    logUninstallGame                                   (String PackageName)           {
	  AC06ACDAC2914ACF929120FB48A9CD82(PackageName);
  }

  /**
   * The two movement values go through in the same order, X then Y.
   */
  public static void    ActionMove                                         (float MovementX, float MovementY) {
	  E84C389F52AB468ABCEBE2BAB16E3CA1(MovementX, MovementY);
  }

  /**
   * The wrapper takes the zoom amount first, but the native function takes the focus point first,
   * so the arguments are reordered. For example, PinchToZoom(1.5f, 100f, 200f) reaches native code
   * as (100f, 200f, 1.5f). Keep this mapping if either signature changes.
   */
  public static void    PinchToZoom                                        (float ZoomAmount, float FocusPointX, float FocusPointY) {
	  A175AC52B10A4195A0062CAEE62B9602(FocusPointX, FocusPointY, ZoomAmount);
  }

  public static void    SetCurrentDeviceOrientation                        (int Orientation)  {
	  A94159EE6B2540CCB8BBBD263B642EBC(Orientation);
  }

  /**
   * Returns the native int unchanged; Java does not interpret it.
   */
  public static int DecompressMasu                                        (String MasuFilePath, String destination) {
	  return AE8AD22AD4F84D05A9FEC9F2DFEFA7BD(MasuFilePath, destination);
  }

  /**
   * Up and down events each pass one X and Y pair. The names say the events are queued, so
   * delivery timing is set by native code, not by this call.
   */
  public static void    QueueTouchUpEvent                                  (float X, float Y) {
	  FA32F876020044EBA252B588C7E21914(X, Y);
  }

  public static void    QueueTouchDownEvent                                (float X, float Y) {
	  A89FC5894EB748DAB256C8BF798CA8B9(X, Y);
  }

  public static void    QueueBackButtonPressed                             ()                 {
	  E82C9C6A2B044CE0B0363F9245F59CAA();
  }

  /**
   * The int button is passed through as is; Java does not check its range.
   */
  public static void    QueueSlingshotButtonPressed                        (int Button)       {
	  D6C1737954584065ADEAE22C43887A85(Button);
  }

  public static void    SurfaceChanged                                     ()                 {
	  A70D708DC95C45E4B4102F82507CEDF6();
  }

  public static void    SurfaceDestroyed                                   ()                 {
	  B3D61A45F1F04F46B80FBE464905B132();
  }

  /**
   * The four methods from SurfaceChanged through DeinitialiseOpenGLES take no arguments. The
   * Surface itself reaches native code only through InitialiseOpenGLES below.
   */
  public static void    RestoringOpenGLESContext                           ()                 {
	  E1E70244F28540FEBC51B6B43F92A4CC();
  }

  public static void    LosingOpenGLESContext                              ()                 {
	  F0970FD0DFDB48C18982336C07314E92();
  }

  public static void    DeinitialiseOpenGLES                               ()                 {
	  A0DAF723D5F74DE88FB77406DB8B04B7();
  }

  /**
   * The Surface is handed to native code as a JNI object reference.
   */
  public static void    InitialiseOpenGLES                                 (Surface newSurface) {
	  A1FA7C4DBC1246BEAF48A2A960CD0F79(newSurface);
  }

  public static void    InitialiseTaskScheduler                            ()                 {
	  C8E35AAD0570413E8D0793B5D653E27D();
  }

  public static void    ResumeGame                                         ()                 {
	  A13634376C41428BA1ADAE9CC604F188();
  }

  public static void    PauseGame                                          ()                 {
	  D26D165EDA2B46A5951E709ADEAEB3A3();
  }

  public static void    KillGame                                           ()                 {
	  B66947BACB5D4DBC8F3CA968BBADFC92();
  }

  public static void    DeliverRemoteResult                                (String result)    { A490923DCB614E63A425D6B224439D06(result); }

  /**
   * All eight arguments are forwarded in declared order. ScreenWidth, ScreenHeight and
   * ScreenOrientation are all int, so swapping them at a call site still compiles without warning.
   */
  public static void   LaunchGame(String StartPage, String GameName, boolean NativeMenuHintShows, boolean ShowNativeSplash, int ScreenWidth, int ScreenHeight, int ScreenOrientation, boolean SwizzleTextures) {
	  BA4D45B8C5D24211B9C5667091FB7C9F(StartPage, GameName, NativeMenuHintShows, ShowNativeSplash, ScreenWidth, ScreenHeight, ScreenOrientation, SwizzleTextures);
  }

  public static void SetResourcesPath                                     (String ResourcesPath) { CABDF915D99A416C99C288E6359AB2C1(ResourcesPath); }
  public static void GetGeoIP                                             ()                 { DA5DCD3F5AB14AE3B03BA1C6DE831BBB(); }
  public static void LogEvent                                             (String eventName) { BE5EB3A4D87E4F1E8F2C993705A0C596(eventName); }
  /**
   * Returns the native byte array as given, with no copy or null check in Java.
   */
  public static byte[] GetLogs                                            ()                 { return BD019E8F2A7FA7E3D507DF5464E6405E(); }
  public static void SendSupportEmail                                     ()                 { AF9C5C0985354EF6A8FF31063B82C3EC(); }
  /**
   * Both pass their arguments straight through, and NVR returns the native byte array unchanged.
   */
  public static void NVW                                                  (String FILENAME, byte[] DATA) { A39C8E6D08564B16B07531DD6EF853A0(FILENAME, DATA); }
  public static byte[] NVR                                                (String FILENAME)  { return C18B82E39D884B6294C1E63DA864FCAB(FILENAME); }
  /**
   * Arguments are matched by position, so UserId, DeviceLogs and GameSummary fill the native
   * parameters named toAddress, emailSubject and emailBody, in that order.
   */
  public static void SendDeviceLogsToServer                               (String UserId, String DeviceLogs, String GameSummary) { E9D9008056FEF9881DDF94646C34A730(UserId, DeviceLogs, GameSummary); }
  public static void GetFreeCreditSystemData                              (String GameName) { D845DD0D66F5430619F5C48F9393CCAA(GameName); }
  /**
   * These credit boost getters return native values unchanged. Duration and expiry are Java ints,
   * so they hold only 32-bit signed values.
   */
  public static boolean IsCreditBoostAvailable                            ()  { return F83533C9F432E2C03C98DC352FC07D9C(); }
  public static int GetCreditBoostAmount                                  ()  { return B8F74A887D5F27548C194F96FCA25359(); }
  public static int GetCreditBoostDuration                                ()  { return C8CF16CD287D20EED6721DCC7DF54456(); }
  public static int GetCreditBoostExpiryTimestamp                         ()  { return D67F4DAE3F79081A0357487B2482CC95(); }
  public static int GetPlayerAccessLevel                                  ()  { return E41D61C223C53C483C87074B87C25C89(); }
  public static void SetPlayerAccessLevel                                 (int AccessLevel)  { B18D596AD421699E8F45CF977DE89485(AccessLevel); }
  /**
   * Reads and the decrement of the remaining spins count are separate native calls; Java holds no
   * lock between them.
   */
  public static int GetRemainingActivePowerUpSpins                        ()  { return F5FAF54B2E60E890A083A3CF47B82D63(); }
  public static void DecrementRemainingActivePowerUpSpins                 ()  { B18CC53AEEF737938561E284CDC2A9CB(); }
  public static void ActivatePowerUpWithSKU                               (String SKU)       { F26C0F68624BF9C6A9C9095BB96D3323(SKU); }
  public static String GetActivePowerUp                                   ()  { return E413D771EE0C54E89C8C1F976243C049(); }
  /**
   * The per-SKU getter, decrement and increment each make one native call with the SKU string as
   * given.
   */
  public static int GetPowerUpAmountPurchasedWithSKU                      (String SKU)       { return C810399C6F14559C9B1E643B5F23EDB6(SKU); }
  public static void DecrementPowerUpAmountPurchasedWithSKU               (String SKU)       { EADA52B350FDE135EBF29E4CB3427369(SKU); }
  public static void IncrementPowerUpAmountPurchasedWithSKU               (String SKU)       { F7A1B4C2D834C0B8B79A11AEAF0E3AED(SKU); }
  /**
   * Enabling, disabling and the query are three separate native calls; the mode state lives
   * entirely on the native side.
   */
  public static void EnableDiscountMode						              ()                 { E026D636289877DFF1FA2FC91646AA85(); }
  public static void DisableDiscountMode                                  ()                 { C7A0258B6FFDB3EE92577767527E469F(); }
  public static boolean IsDiscountModeEnabled                             ()                 { return A798D45A71561F144188AEF4F929EBE2(); }

}
