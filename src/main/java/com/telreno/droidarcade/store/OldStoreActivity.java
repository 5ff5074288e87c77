/*
 * Runs the in-app credit store screen: it sets up billing and push tracking, clears out
 * already-owned purchases, builds the store list, runs purchase flows and grants credits once a
 * purchase is confirmed. Control moves in a fixed order. onCreate registers observers and starts
 * IabHelper setup. On success, processPendingPurchases queries the inventory, stores it in
 * currentInventory, consumes leftover purchases and posts
 * kAndroidInAppBillingFinishedProcessingPendingPurchases. update() receives that notification and
 * only then creates purchaseFinishedListener and the RecyclerView, so attemptPurchase relies on
 * that notification having arrived. A finished purchase goes through NativeInterface.LogPurchase,
 * and the kAndroidPurchase notification that follows, carrying "true:sku" or "false:sku", decides
 * between handlePurchase and an error toast.
 */
package com.telreno.droidarcade.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.telreno.droidarcade.AnimateCreditDisplay;
import com.telreno.droidarcade.ArcadeApplication;
import com.telreno.droidarcade.BonusGameActivity;
import com.telreno.droidarcade.EventLogger;
import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.Notification;
import com.telreno.droidarcade.ObservingService;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.StoreInventoryManager;
import com.telreno.droidarcade.purchases.PurchaseCallback;
import com.telreno.droidarcade.xtremepush.XtremePushConnectorFactory;
import com.telreno.droidarcade.xtremepush.XtremePushMessageAlert;

import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.PushListener;
import ie.nordavex.extremepush.api.model.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OldStoreActivity extends Activity implements PurchaseCallback, PushListener, Observer
{
	protected static final String TAG = "OldStoreActivity";
	/**
	 * Created in setupInAppBilling and disposed and nulled in onDestroy.
	 */
	IabHelper iabHelper;
	String storeKey;
	StoreInventoryManager storeInventoryManager;
	/**
	 * Shown while a purchase is being validated and dismissed when the kAndroidPurchase
	 * notification arrives.
	 */
	ProgressDialog awaitingConfirmationProgressDialog;
	String gameID;
	/**
	 * The SKU the user last asked for, kept even when easy purchase swaps in the test SKU; the
	 * timeout reply and the test-purchase branch both read it.
	 */
	String purchaseAttemptSKU;
	
	private PushConnector pushConnector;
	
	@Override
	public void attemptPurchase(String sku)
	{
		Log.d(TAG,"Attempt Purchase called");
		ArcadeApplication.playClickSound();
		purchaseAttemptSKU = sku;
		
		// With the easy-purchase preference on, the flow buys the static "android.test.purchased"
		// SKU instead, while purchaseAttemptSKU still holds the real SKU for later unlocks.
		@SuppressWarnings("deprecation")
		final boolean easyPurchase = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_easy_purchase",false);
		String purchaseSku = sku;
		if(easyPurchase)
		{
			purchaseSku = "android.test.purchased";
		}
		
		EventLogger.logPurchaseAttempt(sku);
		pushConnector.hitTag(getResources().getString(R.string.StorePurchaseBeginTag));
		pushConnector.hitTag(getResources().getString(R.string.StorePurchaseBeginTag)+"_"+sku);
		// Clears any unfinished async flag in the helper so that launchPurchaseFlow is not refused
		// because an earlier operation is still marked as running.
		iabHelper.flagEndAsync();
		// The result arrives through onActivityResult and then purchaseFinishedListener, which is
		// built only once pending purchases have been processed.
		iabHelper.launchPurchaseFlow(OldStoreActivity.this, purchaseSku, 1, purchaseFinishedListener);
	}
	
	/**
	 * Sets one access-level bit per package. A package number of 0 or less changes nothing.
	 */
	public void enableUnlockAtSKU(String sku)
	{
		int packageNum = storeInventoryManager.getAccessLevelUnlockForPackage(sku);
		
		//Log the unlock and grant the access level bit for this package
		if(packageNum > 0)
		{
			pushConnector.hitTag(getResources().getString(R.string.EnableEarlyAccessTag));
			pushConnector.hitTag(getResources().getString(R.string.EnableEarlyAccessFromGameTag)+sku);
			
			int accessLevel = NativeInterface.GetPlayerAccessLevel();
			// Bit index is packageNum-1. For example, packageNum 3 gives 1<<2 = 4, so a level of 1
			// becomes 5.
			accessLevel |= 1 << (packageNum-1);
			NativeInterface.SetPlayerAccessLevel(accessLevel);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
		
		// The push connector sees every activity result before billing does.
		pushConnector.onActivityResult(requestCode, resultCode, data);
		
		// Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
		{
            // not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by iabHelper");
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Observers are registered before billing setup starts, so the notification posted when
		// processing finishes has a listener.
		registerNotificationsToObserve();
		getIntentExtras();
		// Billing runs before the push connector is created. Nothing on the billing path touches
		// pushConnector, and pushConnector is first used at the end of onCreate.
		setupInAppBilling();
		setupXTremePushConnection();
		
		// The open tag and event are sent only when getHasChangedActivity is true. onStop sends
		// the matching close tag and event under the same check.
		if(ArcadeApplication.getHasChangedActivity())
		{
			pushConnector.hitTag(getResources().getString(R.string.StoreOpenTag));
			pushConnector.hitEvent(this, getResources().getString(R.string.StoreOpenedEvent), "");
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG,"onDestroy called");
		// Removes the same five observers registered in registerNotificationsToObserve, so the
		// singleton service keeps no reference to this destroyed activity.
		ObservingService.getInstance().removeObserver(Notification.kAndroidPurchase, this);
		ObservingService.getInstance().removeObserver(Notification.kAndroidPurchaseTimeout, this);
		ObservingService.getInstance().removeObserver(Notification.kAndroidInAppBillingFailedProcessingPendingPurchases, this);
		ObservingService.getInstance().removeObserver(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases, this);
		ObservingService.getInstance().removeObserver(Notification.STORE_PURCHASE_INCOMPLETE, this);
        if (iabHelper != null)
        {
        	iabHelper.dispose();
        	iabHelper = null;
		}
        pushConnector.onDestroy(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		pushConnector.onNewIntent(intent);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();		
		
		pushConnector.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		pushConnector.onResume(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();   // Always call the superclass method first
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// An absent gameID extra is logged as an empty string.
		NativeInterface.logStoreOpened(gameID==null?"":gameID);
		
		pushConnector.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();   // Always call the superclass method first
		
		pushConnector.onStop(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
		if(ArcadeApplication.getHasChangedActivity())
		{
			pushConnector.hitTag(getResources().getString(R.string.StoreClosedTag));
			pushConnector.hitEvent(this, getResources().getString(R.string.StoreClosedEvent), "");
		}
		
	}
	
	@Override
	public void pushReceived(PushMessage message)
	{
		XtremePushMessageAlert.Show(message,this,ArcadeApplication.getGameManifestManager());
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		// Every observed notification is expected to carry a Notification object as its data.
		Notification n = (Notification) data;
		if(n.isNotificationType(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases))
		{
			Log.d(TAG,"kAndroidInAppBillingFinishedProcessingPendingPurchases notification received");
			// The store UI and purchase listener exist only after pending purchases have been
			// consumed, so leftover owned items cannot block new buys.
			setupPurchaseFinishedListener();
			setupRecyclerView();
		}
		else if(n.isNotificationType(Notification.kAndroidPurchaseTimeout))
		{	//Treat a verification timeout as an unsuccessful purchase reply.
			Log.i(TAG,"Purchase verification timeout");
			// The timeout is re-posted as a failed kAndroidPurchase for the last attempted SKU, so
			// the dialog dismissal and error path below run once for both cases.
			Notification notification = new Notification();
			notification.put("dataFromNative", "false:"+purchaseAttemptSKU);
			ObservingService.getInstance().postNotification(Notification.kAndroidPurchase, notification);
		}
		else if(n.isNotificationType(Notification.kAndroidPurchase))
		{
			Log.d(TAG,"purchase notification called");
			String dataFromNative = (String) n.get("dataFromNative");
			// Payload format is "success:sku". For example, "true:arcade_package2" gives success
			// "true" and SKU "arcade_package2".
			String[] parts = dataFromNative.split(":");
			String successString = parts[0];
			String sku = parts[1];
			
			if(awaitingConfirmationProgressDialog != null)
			{
				awaitingConfirmationProgressDialog.dismiss();
				awaitingConfirmationProgressDialog = null;
			}

			// Any value other than exactly "true" is treated as a failure.
			if(successString.equals("true"))
			{//Successful purchase
				handlePurchase(sku);
			}
			else
			{
				EventLogger.logPurchaseError(sku);
				Toast.makeText(this, "There has been an error with your purchase, try again.", Toast.LENGTH_LONG).show();
				// Calls the superclass back handling directly, leaving the store after the error
				// toast.
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Consumes every SKU from getSkuList that the inventory shows as owned, in a single batch, so
	 * consumable packages can be bought again. The callback only logs.
	 */
	private void checkForRealPurchase(final Inventory purchases)
	{
		List<String> skusList = getSkuList();
		List<Purchase> purchasesList = new ArrayList<Purchase>();

		for(String s : skusList)
		{
			if(purchases.hasPurchase(s))
			{
				purchasesList.add(purchases.getPurchase(s));
			}
		}
		iabHelper.consumeAsync(purchasesList, new IabHelper.OnConsumeMultiFinishedListener()
		{
			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
			{
				Log.i(TAG, "purchases consumed "+purchases.toString());
			}
		});
	}
	
	/**
	 * Consumes a leftover static test purchase so that easy-purchase mode can buy it again.
	 */
	private void checkForTestPurchase(final Inventory purchases)
	{
		if(purchases.hasPurchase("android.test.purchased"))
		{
			iabHelper.consumeAsync(purchases.getPurchase("android.test.purchased"), new IabHelper.OnConsumeFinishedListener()
			{
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result)
				{
					Log.i(TAG, "test purchase consumed");
				}
			});
		}
	}

	/**
	 * Queries the inventory again instead of using currentInventory, and consumes the SKU only if
	 * it is still owned. enableUnlockAtSKU runs from the consume callback, so the unlock follows
	 * the consume call.
	 */
	private void consumePurchase(final String sku)
	{
		List<String> skuList = getSkuList();
		
		iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener()
		{
			
			@Override
			public void onQueryInventoryFinished(IabResult result,
					final Inventory inv)
			{
				if(result.isFailure())
				{
					//Error
					Toast.makeText(getApplicationContext(), "There was an error with the store, please try again", Toast.LENGTH_LONG).show();
				}
				else
				{
					if(inv.hasPurchase(sku))
					{
						iabHelper.consumeAsync(inv.getPurchase(sku), new IabHelper.OnConsumeFinishedListener()
						{
							@Override
							public void onConsumeFinished(Purchase purchase,
									IabResult result)
							{
								Log.i(TAG,"Purchase consumed for: "+sku);
								enableUnlockAtSKU(sku);
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Builds one StorePurchase per SKU, in getSkuList order, using the localized price. The
	 * inventory must have been queried with details for every SKU in the list.
	 */
	private List<StorePurchase> createStorePurchasesFromInventory(final Inventory purchases)
	{
		List<String> skusList = getSkuList();
		List<StorePurchase> purchasesList = new ArrayList<StorePurchase>();
		
		for(String s : skusList)
		{
			StorePurchase sP = new StorePurchase(s, purchases.getSkuDetails(s).getPrice());
			purchasesList.add(sP);
		}
		
		return purchasesList;
	}
	
	private void getIntentExtras()
	{
		Intent i = getIntent();
		gameID = i.getStringExtra("gameID");
		
	}
	
	/**
	 * Returns a new list on each call. This order drives the inventory queries, the consumption
	 * checks and the order of the store rows.
	 */
	public static List<String> getSkuList()
	{
		List<String> skus = new ArrayList<String>();
		skus.add("arcade_package0");
 		skus.add("new_arcade_package1");
		skus.add("arcade_package1");
		skus.add("arcade_package2");
		skus.add("new_arcade_package3");
		skus.add("arcade_package3");
		skus.add("arcade_package4");
		
		return skus;
	}

	/**
	 * Adds the package's credit value to the native credit store. For example, 100 initial credits
	 * plus a 500-credit package stores 600, and the display animates from 100 to 600. It then
	 * consumes the purchase so it can be bought again, opens BonusGameActivity with the SKU and
	 * leaves the store.
	 */
	private void handlePurchase(final String sku)
	{
		int initialCredits = NativeInterface.GetCreditStore();
		
		int creditGain = storeInventoryManager.getValueForPackage(sku);
		int finalCredits = initialCredits + creditGain;
		NativeInterface.SetCreditStore(finalCredits);
		//Log for the purchase complete
		
		String priceAmountMicros = currentInventory.getSkuDetails(sku).getPriceMicros();
		
		// The final credit value is read back from native code rather than taken from
		// finalCredits.
		EventLogger.logPurchaseComplete(sku,priceAmountMicros,initialCredits,NativeInterface.GetCreditStore());
		
		AnimateCreditDisplay.getInstance().InitialiseAndStart(initialCredits, initialCredits+creditGain, 50);
		
		consumePurchase(sku);
		
		Intent i = new Intent(this, BonusGameActivity.class);
		i.putExtra("sku", sku);
		startActivity(i);
		
		OldStoreActivity.super.onBackPressed();
		
	}
	
	/**
	 * Queries the owned purchases and SKU details, with details requested, for all store SKUs.
	 * This is the only place currentInventory is set.
	 */
	private void processPendingPurchases()
	{
		List<String> skuList = getSkuList();
		
		iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener()
		{
			
			@Override
			public void onQueryInventoryFinished(IabResult result, final Inventory inv)
			{
				if(result.isFailure())
				{
					//Error
					Toast.makeText(getApplicationContext(), "There was an error with the store, please try again", Toast.LENGTH_LONG).show();
				}
				else
				{
					try
					{
						currentInventory = inv;
						// The test SKU is consumed first, then the real SKUs. Both calls are
						// asynchronous, so the notification below may be posted before they
						// complete.
						checkForTestPurchase(inv);
						
						checkForRealPurchase(inv);
				
						Log.d(TAG,"posting kAndroidInAppBillingFinishedProcessingPendingPurchases");
						ObservingService.getInstance().postNotification(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases);
					}
					catch (Exception e)
					{
						// Any exception while processing the inventory shows the store error, and
						// the finished notification is not posted, so the store list is never
						// built.
						Toast.makeText(getApplicationContext(), "There was an error with the store, please try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}
	
	/**
	 * Filled by processPendingPurchases and read by handlePurchase, the purchase listener and
	 * setupRecyclerView.
	 */
	Inventory currentInventory;
	List<String> skus;

	private void registerNotificationsToObserve()
	{
		ObservingService.getInstance().addObserver(Notification.kAndroidPurchase,this);
		ObservingService.getInstance().addObserver(Notification.kAndroidPurchaseTimeout, this);
		ObservingService.getInstance().addObserver(Notification.kAndroidInAppBillingFailedProcessingPendingPurchases,this);
		ObservingService.getInstance().addObserver(Notification.kAndroidInAppBillingFinishedProcessingPendingPurchases, this);
		ObservingService.getInstance().addObserver(Notification.STORE_PURCHASE_INCOMPLETE, this);
	}
	
	private void sendPurchaseIncompleteToXtremePush()
	{
		sendPurchaseIncompleteToXtremePush("");
	}
	
	/**
	 * With a null or empty SKU, only the generic incomplete tag is hit. For example,
	 * "arcade_package1" also hits "<tag>_arcade_package1".
	 */
	private void sendPurchaseIncompleteToXtremePush(String sku)
	{
		pushConnector.hitEvent(this,getString(R.string.StorePurchaseIncompleteEvent),"");
		pushConnector.hitTag(getResources().getString(R.string.StorePurchaseIncompleteTag));
		if((sku != null) && (sku.length() > 0))
		{
			pushConnector.hitTag(getResources().getString(R.string.StorePurchaseIncompleteTag)+"_"+sku);
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
	
	private void setupInAppBilling()
	{		
		// The store key comes from native configuration under this fixed lookup key and is handed
		// to IabHelper.
		storeKey = NativeInterface.ConfigurationSetting("8515CF91-CD37-427A-BC14-E7E5C5F4E721");
		storeInventoryManager = new StoreInventoryManager();
		
		IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) {
			    if (result.isSuccess())
			    {
					// Pending purchases are processed only after setup succeeds. On failure the
					// error is logged and the store list is never shown.
					processPendingPurchases();
			    }
			    else
			    {
					Log.e(TAG, "Problem setting up In App Billing: " + result);
			    }
		    }
		};
		
		// Built with the application context rather than the activity.
		iabHelper = new IabHelper(ArcadeApplication.getContext(), storeKey);		
		iabHelper.startSetup(listener);
		
	}
	private void setupPurchaseFinishedListener()
	{
		purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
		{
			
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				Log.d(TAG,"purhcaseFinished called");
				// A failure reports the incomplete purchase with its SKU when the Purchase object
				// exists, and without it otherwise.
				if(result.isFailure())
				{
					EventLogger.logPurchaseFailure(result.toString());
					Log.d(TAG,"purchaseFinished failed" + result.toString());
					if(purchase != null)
					{
						sendPurchaseIncompleteToXtremePush(purchase.getSku());
					}
					else
					{
						sendPurchaseIncompleteToXtremePush();
					}
				}
				else
				{
					String sku = purchase.getSku();
					Log.d(TAG,"purchase not failed for SKU"+sku);
					
					// Real purchases are sent to native code for validation, and credits are
					// granted later by the kAndroidPurchase reply. Test purchases unlock access
					// right away instead.
					if(!sku.equals("android.test.purchased"))
					{	//Not a test purchase
						
						Log.d(TAG,"purchase does not equal test purchase");
						String priceAmountMicros = currentInventory.getSkuDetails(sku).getPriceMicros();
						String currencyCode = currentInventory.getSkuDetails(sku).getCurrencyCode();
						// The purchase token is sent in the order-id position of LogPurchase.
						String orderId = purchase.getToken();
						String gameId = (gameID==null?"":gameID);
						long pricePence = Long.parseLong(priceAmountMicros);
						// Integer division truncates micros to whole currency units. For example,
						// "1990000" becomes 1.
						pricePence = pricePence / 1000000;
						awaitingConfirmationProgressDialog = ProgressDialog.show(OldStoreActivity.this, "", "Validating purchase...");
						NativeInterface.LogPurchase(sku,priceAmountMicros,currencyCode,gameId,orderId);
						Log.d(TAG,"called native interface with values "+sku+" "+priceAmountMicros+" "+currencyCode+" "+gameId+" "+orderId);
						pushConnector.hitTag("#"+getResources().getString(R.string.StorePurchaseCompleteTag)+": PurchaseValue",Long.toString(pricePence));
						pushConnector.hitTag(getResources().getString(R.string.StorePurchaseCompleteTag)+"_"+sku);
					}
					else
					{//Test purchase
						awaitingConfirmationProgressDialog = ProgressDialog.show(OldStoreActivity.this, "", "Validating purchase...");
						// Test purchases are logged with fixed values, with an empty game id and
						// order id, under the originally requested SKU.
						NativeInterface.LogPurchase(purchaseAttemptSKU, "200","GBP", "", "");
						Log.d(TAG,"purchase is a test purchase");
						enableUnlockAtSKU(purchaseAttemptSKU);
					}

				}
			}
		};
	}
	
	private void setupRecyclerView()
	{
		// The layout is inflated only here, so the screen has no content until pending-purchase
		// processing finishes.
		setContentView(R.layout.activity_oldstore);
		
		RecyclerView rv = (RecyclerView) findViewById(R.id.store_recyclerview);
		rv.setHasFixedSize(true);
		
		LinearLayoutManager llm = new LinearLayoutManager(this);
		
		rv.setLayoutManager(llm);
		// Reads prices from currentInventory, which processPendingPurchases sets just before
		// posting the notification that leads here.
		StoreAdapter adapter = new StoreAdapter(createStorePurchasesFromInventory(currentInventory),this);

		rv.setAdapter(adapter);
		
	}

	private void setupXTremePushConnection()
	{
		// The activity is passed twice, once as the context and once as the PushListener that
		// receives pushReceived.
		pushConnector = XtremePushConnectorFactory.create(this, this);
	}
}
