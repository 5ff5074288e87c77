/*
 * Drives in-app billing through an IabHelper: setup, inventory queries that cache the latest
 * successful Inventory, launching a purchase flow, and consuming owned items. One shared instance
 * from getInstance is the entry point, and each call swaps in the caller's Context, which is then
 * used for toasts, preferences and the Activity cast in attemptPurchase. Purchase outcomes arrive
 * as Notification objects through ObservingService once registerNotificationsToObserve has run. A
 * success goes to handlePurchase, which calls the callback for the SKU's package type and then
 * consumes the item. setupInAppBilling must run before any query or purchase, and queryInventory
 * must succeed before attemptPurchase or processPendingPurchases, which both read
 * currentInventory.
 */
package com.telreno.droidarcade.in_app_purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.telreno.droidarcade.ArcadeApplication;
import com.telreno.droidarcade.EventLogger;
import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.Notification;
import com.telreno.droidarcade.ObservingService;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.StoreInventoryManager;

import ie.nordavex.extremepush.PushConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class InAppPurchaseHandler implements Observer {
	
	private static final String TAG = "InAppPurchaseHandler";
	/**
	 * Created only in setupInAppBilling, so it is null until setup runs and every billing call
	 * depends on setup having happened.
	 */
	private IabHelper iabHelper;
	private Context context;
	private String storeKey;
	private StoreInventoryManager storeInventoryManager;
	/**
	 * Holds the SKU passed to attemptPurchase before any test substitution; timeout and
	 * test-purchase reporting read it, so it only reflects the most recent attempt.
	 */
	private String purchaseAttemptSKU;
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
	/**
	 * Order matters: checkForRealPurchase handles only the first owned SKU in this list, and
	 * consumePurchase queries exactly these SKUs.
	 */
	private List<String> skus;
	/**
	 * Replaced only by a successful query, so a failed query leaves the previous inventory in
	 * place.
	 */
	private Inventory currentInventory;
	/**
	 * attemptPurchase dereferences this without a check, so it must be set before any purchase.
	 */
	private PushConnector pushConnector;
	
	
	public void setPushConnector(PushConnector pc){
		pushConnector = pc;
	}
	
	private static InAppPurchaseHandler instance;
	
	/**
	 * Keyed by the package type from StoreInventoryManager.getTypeOfPackage; registering a second
	 * callback for the same type replaces the first.
	 */
	private Map<String, InAppPurchaseCallback> callbackMap;
	
	/**
	 * An existing instance keeps its SKUs, inventory and callbacks and only has its context
	 * replaced; creation is not synchronized.
	 */
	public static InAppPurchaseHandler getInstance(Context context){
		if(instance == null)
			instance = new InAppPurchaseHandler(context);
		else
			instance.setContext(context);
		
		return instance;
	}
	
	public void setCallbackForSkuType(String packageType, InAppPurchaseCallback listener){
		callbackMap.put(packageType, listener);
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public IabHelper getIabHelper(){
		return iabHelper;
	}
	
	public InAppPurchaseHandler(Context context) {
		this.context = context;
		skus = new ArrayList<String>();
		
		callbackMap = new HashMap<String, InAppPurchaseCallback>();
	}
	
	public void clearSkus(){
		skus.clear();
	}
	
	/**
	 * Appends without removing duplicates, so registering the same array twice lists each SKU
	 * twice; a null array throws.
	 */
	public void registerSkus(String[] skuList){		
		for(String sku : skuList){
			skus.add(sku);
		}
		
	}
	
	public Inventory getCurrentInventory(){
		return currentInventory;
	}
	
	/**
	 * Sets up the inApp/IAB system 
	 * @param  iabSetupFinishedListener the listener used for when the initial inApp setup process is completed through "startSetup" method
	 */
	public void setupInAppBilling(IabHelper.OnIabSetupFinishedListener iabSetupFinishedListener){
		// The store key is read from native configuration by a fixed identifier and handed to
		// IabHelper; storeInventoryManager is also created here, so handlePurchase and the
		// purchase-failure path need setup first.
		storeKey = NativeInterface.ConfigurationSetting("8515CF91-CD37-427A-BC14-E7E5C5F4E721");
		
		storeInventoryManager = new StoreInventoryManager();		
		
		iabHelper = new IabHelper(ArcadeApplication.getContext(), storeKey);
		// Clears the helper's async-in-progress flag so the next async call is not rejected as
		// overlapping a previous one.
		iabHelper.flagEndAsync();
		iabHelper.startSetup(iabSetupFinishedListener);
		
	}
	
	/**
	 * Consumes a pending test purchase and handles the first pending real purchase found in the current inventory
	 */
	public void processPendingPurchases(){
		// A null inventory means no query has succeeded yet.
		if(currentInventory == null){
			Log.d(TAG, "unable to processPendingPurchases, currentInventory is null");
			return;
		}
		
		// The test item is consumed regardless of the registered SKU list, before any real
		// purchase is handled.
		checkForTestPurchase(currentInventory);
		
		checkForRealPurchase(currentInventory);
		
	}
	
	/**
	 * Starts async query of inventory - will call query inventory finished listener specified when finished
	 */
	public void queryInventory(List<String> querySKUs, IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener){
		Log.d(TAG, "queryInventory called with skus " + querySKUs);
		iabHelper.flagEndAsync();
		
		// Wraps the caller's listener so the inventory is cached first; on failure the caller's
		// listener is never invoked, so the caller receives no result.
		iabHelper.queryInventoryAsync(true, querySKUs, new IabHelper.QueryInventoryFinishedListener(){

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if(result.isSuccess()){
					
					currentInventory = inv;
					
					queryInventoryFinishedListener.onQueryInventoryFinished(result, inv);
					
				} else if(result.isFailure()){
					Log.d(TAG, "result is failure, reason " + result.getMessage());
					Log.d(TAG, "response code " + result.getResponse());
				}
				
			}			
		});
	}
	
	private void checkForRealPurchase(Inventory inv){
		// Stops at the first owned SKU: with skus [a, b] both owned, only a is handled and b waits
		// for a later call.
		for(String sku : skus){
			if(inv.hasPurchase(sku)){
				handlePurchase(sku);
				return;
			}
		}
		
	}
	
	private void checkForTestPurchase(Inventory inv){
		// android.test.purchased is the platform's static test product; the consume result is only
		// logged.
		if(inv.hasPurchase("android.test.purchased")){
			iabHelper.consumeAsync(inv.getPurchase("android.test.purchased"), new IabHelper.OnConsumeFinishedListener(){

				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					Log.i(TAG, "test purchase consumed");
					
				}});
		}
	}
	
	/**
	 * Queries again instead of using currentInventory so the Purchase object is current; this
	 * query does not update currentInventory.
	 */
	private void consumePurchase(final String sku){

		iabHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener(){

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				// On failure the item stays owned and unconsumed.
				if(result.isFailure()){
					Toast.makeText(context.getApplicationContext(), "There was an error with the store, please try again", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(inv.hasPurchase(sku)){
					iabHelper.consumeAsync(inv.getPurchase(sku), new IabHelper.OnConsumeFinishedListener(){

						@Override
						public void onConsumeFinished(Purchase purchase, IabResult result) {
							Log.i(TAG, "Purchase consumed for: " + sku);
						}
						
					});
				}
			}
			
		});
		
	}
	
	public interface InAppPurchaseCallback {
		public void purchaseComplete(String packageType, String productSKU);		
		public void purchaseFailed(String packageType, String productSKU);
	}

	/**
	 * removeNotifications removes exactly these five types and should be kept in step with this
	 * list.
	 */
	public void registerNotificationsToObserve(){
		ObservingService.getInstance().addObserver(Notification.kAndroidPurchase, this);
		ObservingService.getInstance().addObserver(Notification.kAndroidPurchaseTimeout, this);
		
		ObservingService.getInstance().addObserver(Notification.kAndroidInAppBillingFailedProcessingPendingPurchases, this);
		ObservingService.getInstance().addObserver(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases, this);
	
		ObservingService.getInstance().addObserver(Notification.STORE_PURCHASE_INCOMPLETE, this);

	}
	
	public void removeNotifications(){
		ObservingService.getInstance().removeObserver(Notification.kAndroidPurchase, this);
		ObservingService.getInstance().removeObserver(Notification.kAndroidPurchaseTimeout, this);
		
		ObservingService.getInstance().removeObserver(Notification.kAndroidInAppBillingFailedProcessingPendingPurchases, this);
		ObservingService.getInstance().removeObserver(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases, this);
	
		ObservingService.getInstance().removeObserver(Notification.STORE_PURCHASE_INCOMPLETE, this);

	}
	
	public void attemptPurchase(String sku){
		Log.d(TAG, "attempting purchase for sku " + sku);
						
		purchaseAttemptSKU = sku;
	
		// purchaseAttemptSKU is already overwritten even when the purchase is refused here.
		if(currentInventory == null || currentInventory.getSkuDetails(sku) == null){
			Toast.makeText(context, "Unable To Initiate Purchase for sku " + sku, Toast.LENGTH_LONG).show();
			return;
		}		
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		// This preference swaps in the test product after the details check, so the real SKU must
		// still be present in the inventory.
		boolean useTestProduct = sharedPreferences.getBoolean("pref_key_easy_purchase", false);
		
		if(useTestProduct)
			sku = "android.test.purchased";
		
		EventLogger.logPurchaseAttempt(sku);
					
		iabHelper.flagEndAsync();
		
		// Sends a generic tag and a per-SKU tag; the per-SKU tag uses the SKU after test
		// substitution.
		pushConnector.hitTag(context.getResources().getString(R.string.StorePurchaseBeginTag));
		pushConnector.hitTag(context.getResources().getString(R.string.StorePurchaseBeginTag) + "_" + sku);
		
		setupPurchaseFinishedListener();		
		
		int requestCode = 1;
		// this.context must be an Activity at this point or the cast throws ClassCastException.
		iabHelper.launchPurchaseFlow((Activity) this.context, sku, requestCode, purchaseFinishedListener);

	}
	
	private void setupPurchaseFinishedListener(){
		purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            	
            	Log.d(TAG, "purchaseFinished called");
            	            	
                if(result.isSuccess()){ //if purchase successful
                	String sku = purchase.getSku();
                	
                	if(!sku.equals("android.test.purchased")){
	                	Log.d(TAG, "purchase attempt of " + sku);
	                	// Without details there is no price or currency, so nothing is logged for
	                	// this purchase.
	                	if(currentInventory.getSkuDetails(sku) == null){
	                		Log.d(TAG, "unable to get sku details for " + sku);
	                		return;
	                	}
                		
	                	String purchaseValue = currentInventory.getSkuDetails(sku).getPriceMicros();
	                	String currencyCode = currentInventory.getSkuDetails(sku).getCurrencyCode();
                		String receipt = purchase.getToken();
	                	String gameName = "";
	                
	                	if(ArcadeApplication.getLastGamePlayed() != null)
	                		gameName = ArcadeApplication.getLastGamePlayed();
	                	
	                	// Prices come in micros: "1990000" becomes 1.99f. parseInt throws if the
	                	// micros value exceeds Integer.MAX_VALUE.
	                	float purchaseValueFloat = Integer.valueOf(Integer.parseInt(purchaseValue)) / 1000000f;
                		
	                	Log.d(TAG, "calling LogPurchase through NativeInterface with parameters: purchaseSKU = " + sku + " purchaseValue = " + purchaseValue + " currency code = " + currencyCode + " gameName = " + gameName + " receipt = " + receipt);
                		NativeInterface.LogPurchase(sku, purchaseValue, currencyCode, gameName, receipt);
                		
                		pushConnector.hitTag("#" + context.getResources().getString(R.string.StorePurchaseCompleteTag) + ": PurchaseValue", Float.toString(purchaseValueFloat));
                		pushConnector.hitTag(context.getResources().getString(R.string.StorePurchaseCompleteTag) + "_" + sku);
	                } else {
	                	// Test purchases are logged with fixed value and currency against the
	                	// originally requested SKU, not the test SKU.
	                	NativeInterface.LogPurchase(purchaseAttemptSKU, "200", "GBP", "", "");
	                	Log.d(TAG, "Purchase is a test product");
	                }
                } else if(result.isFailure()){
                	// A failed flow is only logged; no callback is called here.
                	Log.d(TAG, "purchaseListener failure : result is " + result.getMessage() + "with response code " + result.getResponse());
                }
                
           
            }
        };
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Any data other than a Notification throws ClassCastException.
		Notification notification = (Notification) data;
		
		if(notification.isNotificationType(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases)){
			
			// nothing to do when pending purchase processing has finished
			
		} else if(notification.isNotificationType(Notification.kAndroidPurchaseTimeout)){
			
			Log.d(TAG, "Purchase verification timed out");
			
			Notification androidPurchaseNotification = new Notification();
			
			// A timeout is reposted as a failed kAndroidPurchase in the same "flag:sku" form, for
			// example "false:coins_100", so the failure branch below reports it.
			String data2 = "false:" + purchaseAttemptSKU;
			
			androidPurchaseNotification.put("dataFromNative", data2);
			
			ObservingService.getInstance().postNotification(Notification.kAndroidPurchase, androidPurchaseNotification);
			
		} else if(notification.isNotificationType(Notification.kAndroidPurchase)){
			
			Log.d(TAG, "purchase notification called");
			
			String notificationDataRaw = (String) notification.get("dataFromNative");
			// Expected form is "true:coins_100", which splits to ["true", "coins_100"]; data
			// without a colon makes parts[1] throw.
			String parts[] = notificationDataRaw.split(":");
			
			String purchaseSuccessful;
			String skuFromNativeLayer;
			
			purchaseSuccessful = parts[0];
			skuFromNativeLayer = parts[1];
			
			if(purchaseSuccessful.equals("true")){
				
				handlePurchase(skuFromNativeLayer);	
				
			} else {
				EventLogger.logPurchaseError(skuFromNativeLayer);
				
				Toast.makeText(context, "There has been an error with your purchase, try again", Toast.LENGTH_LONG).show();
				
				//notify listeners the purchase failed
				if(callbackMap != null){
					// storeInventoryManager is null unless setupInAppBilling has run.
					String packageType = storeInventoryManager.getTypeOfPackage(skuFromNativeLayer);
					if(callbackMap.containsKey(packageType))
						callbackMap.get(packageType).purchaseFailed(packageType, skuFromNativeLayer);	
				}
				
			}

			
			
		}
		
	}

	private void handlePurchase(String sku){
		
		// The callback fires before consumption starts and does not wait for the consume result.
		String packageType = storeInventoryManager.getTypeOfPackage(sku);
		
		if(callbackMap != null && callbackMap.containsKey(packageType))
			callbackMap.get(packageType).purchaseComplete(packageType, sku);			
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		boolean easyPurchase = sharedPreferences.getBoolean("pref_key_easy_purchase", false);
		
		// In easy-purchase mode the test product is consumed instead of the given SKU.
		if(easyPurchase)
			consumePurchase("android.test.purchased");
		else
			consumePurchase(sku);
		
		
	}
	
}
