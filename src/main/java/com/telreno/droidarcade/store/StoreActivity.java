/*
 * Runs the store screen: two tab buttons above a ViewPager of store fragments, in-app billing for
 * the credit packages, and push messaging hooks. Tab taps and page swipes both go through
 * didPressCreditButton or didPressPowerUpButton, which restyle the tabs and move the pager. The
 * pager adapter is created only after billing setup succeeds and the credit inventory query
 * returns, so the pager stays empty until then. Lifecycle callbacks are forwarded to the shared
 * PushConnector. Billing notifications registered in onCreate are removed in onDestroy.
 */
package com.telreno.droidarcade.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.telreno.droidarcade.ArcadeApplication;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.in_app_purchase.InAppPurchaseHandler;
import com.telreno.droidarcade.xtremepush.XtremePushMessageAlert;

import ie.nordavex.extremepush.MessageResponseListener;
import ie.nordavex.extremepush.PushConnector;
import ie.nordavex.extremepush.api.model.Message;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class StoreActivity extends FragmentActivity implements StoreFragmentListener, MessageResponseListener {
    private static final String TAG = "StoreActivity";

    private Button creditButtonTab, powerUpButtonTab;
    private ViewPager viewPager;
    private StorePagerAdapter storePagerAdapter;
    private InAppPurchaseHandler inAppPurchaseHandler;

    @Override
    public void messageResponseReceived(Message message, HashMap<String, String> map, WeakReference<Context> weakReference) {
        // An incoming push message is shown as an alert over this activity, using the
        // application's game manifest manager.
        XtremePushMessageAlert.Show(message, this, ArcadeApplication.getGameManifestManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushConnector.mPushConnector.getDeviceInfo(this);
        setContentView(R.layout.activity_store);

        // The buttons must be assigned before any page change or click reaches the didPress
        // methods, which dereference both tabs.
        setupTabButtons();
        viewPager = findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab styling in step with swipes. ViewPager reports onPageSelected only
                // when the page actually changes, so the setCurrentItem call inside the didPress
                // methods does not re-enter this switch.
                switch (i) {
                    case 0:
                        didPressCreditButton();
                        break;
                    case 1:
                        didPressPowerUpButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The handler is a shared instance, so its SKU list is cleared before this screen's credit
        // SKUs are registered.
        inAppPurchaseHandler = InAppPurchaseHandler.getInstance(this);
        inAppPurchaseHandler.clearSkus();
        inAppPurchaseHandler.registerSkus(creditSkus());
        inAppPurchaseHandler.registerNotificationsToObserve();

        // Setup finishes asynchronously. If it fails, nothing further happens and the pager keeps
        // no adapter.
        inAppPurchaseHandler.setupInAppBilling(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // Billing setup done, query the inventory
                    inAppPurchaseHandler.queryInventory(Arrays.asList(creditSkus()), new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // The adapter is built whatever the query result. The returned
                            // inventory is not read here.
                            storePagerAdapter = new StorePagerAdapter(getSupportFragmentManager(), PushConnector.mPushConnector, StoreActivity.this);
                            viewPager.setAdapter(storePagerAdapter);
                        }
                    });
                }
            }
        });


        // The open tag and event are sent only when the application flag reports an activity
        // change. onStop pairs them with the close tag and event under the same flag.
        if (ArcadeApplication.getHasChangedActivity()) {
            PushConnector.mPushConnector.hitTag(getResources().getString(R.string.StoreOpenTag));
            PushConnector.mPushConnector.hitEvent(this, getResources().getString(R.string.StoreOpenedEvent), "");
        }
    }

    private void setupTabButtons() {
        creditButtonTab = findViewById(R.id.credit_tab_button);
        creditButtonTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didPressCreditButton();
            }
        });
        powerUpButtonTab = findViewById(R.id.power_up_tab_button);
        powerUpButtonTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didPressPowerUpButton();
            }
        });
    }

    private void didPressCreditButton() {
        // The chosen tab gets the active background and white text, and the other gets the
        // inactive background and saffron text. Selecting page 0 keeps the pager matched to the
        // tabs.
        creditButtonTab.setBackgroundResource(R.drawable.blank_active_button_off);
        creditButtonTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        powerUpButtonTab.setBackgroundResource(R.drawable.blank_inactive_button_off);
        powerUpButtonTab.setTextColor(ContextCompat.getColor(this, R.color.saffron));
        viewPager.setCurrentItem(0);
    }

    /**
     * Mirror of didPressCreditButton for the second page.
     */
    private void didPressPowerUpButton() {
        powerUpButtonTab.setBackgroundResource(R.drawable.blank_active_button_off);
        powerUpButtonTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        creditButtonTab.setBackgroundResource(R.drawable.blank_inactive_button_off);
        creditButtonTab.setTextColor(ContextCompat.getColor(this, R.color.saffron));
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Builds a new array on each call. The same 17 IDs are registered with the billing handler and
     * queried for inventory in onCreate, including discount and first-time variants of several
     * packages.
     */
    private String[] creditSkus() {
        return new String[]{
            "arcade_package0",
            "arcade_package0_discount",
            "arcade_package1",
            "arcade_package1_discount",
            "new_arcade_package1",
            "new_arcade_package1_discount",
            "arcade_package2",
            "arcade_package2_discount",
            "arcade_package2_discount_first_time",
            "new_arcade_package3",
            "new_arcade_package3_discount",
            "arcade_package3",
            "arcade_package3_discount",
            "arcade_package3_discount_first_time",
            "arcade_package4",
            "arcade_package4_discount",
            "arcade_package4_discount_first_time"
        };
    }

    private String[] powerUpSkus() {
        return getResources().getStringArray(R.array.power_up_skus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PushConnector.mPushConnector.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The close tag and event go out before the connector's own onStop is called.
        if (ArcadeApplication.getHasChangedActivity()) {
            PushConnector.mPushConnector.hitTag(getResources().getString(R.string.StoreClosedTag));
            PushConnector.mPushConnector.hitEvent(this, getResources().getString(R.string.StoreClosedEvent), "");
        }
        PushConnector.mPushConnector.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushConnector.mPushConnector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushConnector.mPushConnector.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PushConnector.mPushConnector.onActivityResult(requestCode, resultCode, data);
        // The push connector sees every result first. handleActivityResult returns true when the
        // result belongs to an IabHelper purchase flow and has been consumed.
        if (!inAppPurchaseHandler.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by inAppPurchaseHandler.getIabHelper()");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushConnector.mPushConnector.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushConnector.mPushConnector.onDestroy(this);
        // Undoes registerNotificationsToObserve from onCreate.
        inAppPurchaseHandler.removeNotifications();
    }
}
