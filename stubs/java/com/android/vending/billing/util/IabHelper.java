// Stand-in for the in-app billing helper IabHelper (com.android.vending.billing.util). There is no
// Play billing here: setup binds through the project's ReflexIabHelper and succeeds when that bind
// is accepted; the store answers UNPAID (nothing owned, every purchase flow ends cancelled) unless a
// test calls setPurchasesPaid(true). Results arrive on the main thread.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.telreno.droidarcade.ReflexIabHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	private static final String TAG = "IabHelper";

	private static boolean sPaid = false;
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mBound, mSetupDone, mDisposed, mAsync;
	private String mAsyncOperation = "";
	private OnIabSetupFinishedListener mSetupListener;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private String mPurchasingSku;
	private int mRequestCode;

	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			finishSetup(new IabResult(IabResult.OK, "Setup successful."));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "billing service disconnected");
		}
	};

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** For tests only: makes purchase flows end paid (true) or unpaid (false, the default; clears what was bought). */
	public static synchronized void setPurchasesPaid(boolean paid) {
		sPaid = paid;
		if (!paid) {
			sOwned.clear();
		}
	}

	/**
	 * The public key is ignored, so, unlike the real helper, no purchase signature is ever
	 * checked.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (mSetupDone || mSetupListener != null) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mSetupListener = listener;
		// Unlike the real helper, which reports only after the service connects and answers, the
		// result here is posted at once; a connection that arrives first wins, as finishSetup
		// clears the listener.
		mBound = ReflexIabHelper.startSetupProper(mContext, mServiceConn);
		// The bind may or may not report a connection; either way setup ends after it.
		final IabResult result = mBound ? new IabResult(IabResult.OK, "Setup successful.")
				: new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		mMain.post(new Runnable() {
			@Override
			public void run() {
				finishSetup(result);
			}
		});
	}

	private void finishSetup(IabResult result) {
		OnIabSetupFinishedListener listener = mSetupListener;
		if (listener == null || mDisposed) {
			return;
		}
		mSetupListener = null;
		mSetupDone = result.isSuccess();
		listener.onIabSetupFinished(result);
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mSetupListener = null;
		mPurchaseListener = null;
		if (mBound) {
			mBound = false;
			mContext.unbindService(mServiceConn);
		}
	}

	private void flagStartAsync(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
		if (mAsync) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsync = true;
	}

	public void flagEndAsync() {
		mAsyncOperation = "";
		mAsync = false;
	}

	public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
		flagStartAsync("launchPurchaseFlow");
		mPurchaseListener = listener;
		mPurchasingSku = sku;
		mRequestCode = requestCode;
		// No purchase screen to show: the flow ends at once, paid only when a test has said so.
		mMain.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, sPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
		});
	}

	/**
	 * The intent's data is ignored; a paid result builds a Purchase here instead of reading and
	 * verifying the purchase data the real helper parses.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (resultCode == Activity.RESULT_OK && sPaid) {
				purchase = new Purchase(mPurchasingSku);
				sOwned.put(mPurchasingSku, purchase);
			}
		}
		if (purchase != null) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "User canceled."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		// Runs on the main looper instead of the real helper's background thread, and lists every
		// queried SKU with a price from SkuDetails's table instead of asking the store.
		mMain.post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				synchronized (IabHelper.class) {
					inv.mPurchaseMap.putAll(sOwned);
				}
				if (querySkuDetails && moreSkus != null) {
					for (String sku : moreSkus) {
						inv.mSkuMap.put(sku, new SkuDetails(sku));
					}
				}
				flagEndAsync();
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
			}
		});
	}

	private static synchronized IabResult consume(Purchase purchase) {
		if (sOwned.remove(purchase.getSku()) == null) {
			return new IabResult(IabResult.ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
		}
		return new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku());
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		mMain.post(new Runnable() {
			@Override
			public void run() {
				IabResult result = consume(purchase);
				flagEndAsync();
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		flagStartAsync("consume");
		mMain.post(new Runnable() {
			@Override
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				flagEndAsync();
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}
}
