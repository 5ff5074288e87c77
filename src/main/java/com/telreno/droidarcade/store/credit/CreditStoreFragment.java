/*
 * Runs the credit store screen. It builds the package list, starts a purchase when a row is
 * tapped, and applies the result when the purchase handler reports back. The SKU set depends on
 * the native discount mode and on an already-purchased key in the activity's private preferences.
 * Prices come from the handler's current inventory. On completion the fragment unlocks any access
 * level tied to the SKU and adds credits through NativeInterface. It then records the first
 * purchase, turns off discount mode, starts the bonus game and rebuilds the list for the new
 * state.
 */
package com.telreno.droidarcade.store.credit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.droidarcade.AnimateCreditDisplay;
import com.telreno.droidarcade.ArcadeApplication;
import com.telreno.droidarcade.BonusGameActivity;
import com.telreno.droidarcade.EventLogger;
import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.StoreInventoryManager;
import com.telreno.droidarcade.in_app_purchase.InAppPurchaseHandler;
import com.telreno.droidarcade.purchases.PurchaseCallback;

import ie.nordavex.extremepush.PushConnector;

import java.util.ArrayList;
import java.util.List;

public class CreditStoreFragment extends Fragment implements PurchaseCallback, InAppPurchaseHandler.InAppPurchaseCallback {

    private static final String TAG = "CreditStoreFragment";

    private RecyclerView recyclerView;
    private InAppPurchaseHandler inAppPurchaseHandler;
    private StoreInventoryManager storeInventoryManager;
    private PushConnector pushConnector;

    /**
     * The order is required: setPushConnector calls into inAppPurchaseHandler, which stays null
     * until setupPurchaseHandler has run.
     */
    public static CreditStoreFragment newInstance(Context context, PushConnector pushConnector) {
        CreditStoreFragment creditStoreFragment = new CreditStoreFragment();
        creditStoreFragment.setupPurchaseHandler(context);
        creditStoreFragment.setPushConnector(pushConnector);
        return creditStoreFragment;
    }

    public void setupPurchaseHandler(Context context){
        this.inAppPurchaseHandler = InAppPurchaseHandler.getInstance(context);
        // Registers this fragment as the handler's callback for the "credits" SKU type, which is
        // how purchaseComplete and purchaseFailed below are reached.
        inAppPurchaseHandler.setCallbackForSkuType("credits", this);
    }

    public void setPushConnector(PushConnector pushConnector){
        this.pushConnector = pushConnector;
        inAppPurchaseHandler.setPushConnector(pushConnector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_store, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.credit_store_recycler_view);
        setupRecyclerView();
        // handlePurchase and enableUnlockAtSKU both use this manager, so they depend on
        // onCreateView having run first.
        storeInventoryManager = new StoreInventoryManager();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only once the view exists, because a pending purchase that ends in
        // purchaseComplete reaches setupRecyclerView, and that method needs recyclerView and the
        // activity.
        this.inAppPurchaseHandler.processPendingPurchases();
    }

    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        List<CreditPackage> emptyCreditPackages = new ArrayList<>();
        // This empty adapter is replaced at the end of this method by one that holds the real
        // packages.
        recyclerView.setAdapter(new CreditPackageAdapter(emptyCreditPackages, this));
        recyclerView.setLayoutManager(mLayoutManager);

        // Only the presence of the key is checked, not its value; handlePurchase stores it after
        // the first completed purchase.
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean alreadyPurchased = sharedPreferences.contains(
                getResources().getString(R.string.credit_store_fragment_already_purchased));

        // With discount mode on and no key, the first-time list is used; with the key present, the
        // regular discount list is used; with discount mode off, the standard list is used either
        // way.
        List<String> originalSkuSet = getSkuList(alreadyPurchased);
        List<CreditPackage> creditPackages = setupCreditPackagesForSkus(originalSkuSet);
        CreditPackageAdapter adapter = new CreditPackageAdapter(creditPackages, this);
        recyclerView.setAdapter(adapter);
    }

    private List<CreditPackage> setupCreditPackagesForSkus(List<String> skus) {
        //Load a list of CreditPackages, using the resource ids in the background and text image array resources.
        List<CreditPackage> creditPackages = new ArrayList<>();
        TypedArray backgrounds = getResources().obtainTypedArray(R.array.credit_packages_background_image);
        TypedArray texts = getResources().obtainTypedArray(R.array.credit_packages_text_image);
        // Row i takes background i, text image i and SKU i, so the two arrays must match in
        // length. When they differ, no packages are built and the store shows empty. The arrays
        // also may not be longer than the seven-entry SKU list.
        if(backgrounds.length() != texts.length()){
            return creditPackages;
        }
        for(int i=0; i<backgrounds.length(); i++){
            // getResourceId falls back to these defaults when an array entry is not a resource
            // reference.
            int background = backgrounds.getResourceId(i, R.drawable.bonus_credits_background);
            int text = texts.getResourceId(i, R.drawable.credit_package_bonus_text);
            String sku = skus.get(i);
            String storePrice;

            // The inventory is queried on each pass; without loaded inventory or details for this
            // SKU, the row shows the error string in place of a price.
            if(this.inAppPurchaseHandler.getCurrentInventory() != null
                    && this.inAppPurchaseHandler.getCurrentInventory().getSkuDetails(sku) != null) {
                storePrice = this.inAppPurchaseHandler.getCurrentInventory().getSkuDetails(sku).getPrice();
            }
            else {
                storePrice = getContext().getString(R.string.error);
            }
            CreditPackage creditPackage = new CreditPackage(background, text, sku, storePrice);
            //Flag the packages that show a banner.
            if(sku.equals("arcade_package2")) {
                creditPackage.setIsBestSeller(true);
            }
            if(sku.equals("arcade_package4")) {
                creditPackage.setIsBestValue(true);
            }
            if(sku.equals("arcade_package2_discount")) {
                creditPackage.setIsBestValue(true);
            }
            if(sku.equals("arcade_package2_discount_first_time")) {
                creditPackage.setIsBestValue(true);
            }
            if(sku.equals("arcade_package3_discount")) {
                creditPackage.setIsBestValue(true);
            }
            if(sku.equals("arcade_package3_discount_first_time")) {
                creditPackage.setIsBestValue(true);
            }
            if(sku.equals("arcade_package4_discount")) {
                creditPackage.setIsBestValue(true);
            }
            if(sku.equals("arcade_package4_discount_first_time")) {
                creditPackage.setIsBestValue(true);
            }
            creditPackages.add(creditPackage);
        }
        return creditPackages;
    }

    public static List<String> getSkuList(boolean alreadyPurchased)
    {
        // Discount mode decides first; the purchase flag only chooses between the two discount
        // lists.
        if(NativeInterface.IsDiscountModeEnabled()) {
            if(alreadyPurchased) {
                return getDiscountSkuList();
            }
            else {
                return getDiscountFirstTimeBuyersSkuList();
            }
        }
        else {
            return getStandardSkuList();
        }
    }

    public static List<String> getStandardSkuList()
    {
        // List order is display order, and index i must line up with index i of the background and
        // text image arrays.
        List<String> skuList = new ArrayList<>();
        skuList.add("arcade_package4");
        skuList.add("arcade_package3");
        skuList.add("new_arcade_package3");
        skuList.add("arcade_package2");
        skuList.add("arcade_package1");
        skuList.add("new_arcade_package1");
        skuList.add("arcade_package0");
        return skuList;
    }

    public static List<String> getDiscountSkuList()
    {
        List<String> skuList = new ArrayList<>();
        skuList.add("arcade_package4_discount");
        skuList.add("arcade_package3_discount");
        skuList.add("new_arcade_package3_discount");
        skuList.add("arcade_package2_discount");
        skuList.add("arcade_package1_discount");
        skuList.add("new_arcade_package1_discount");
        skuList.add("arcade_package0_discount");
        return skuList;
    }

    public static List<String> getDiscountFirstTimeBuyersSkuList()
    {
        // This list differs from the regular discount list only for package4, package3 and
        // package2, which use first-time SKUs; the other four entries are the same discount SKUs.
        List<String> skuList = new ArrayList<>();
        skuList.add("arcade_package4_discount_first_time");
        skuList.add("arcade_package3_discount_first_time");
        skuList.add("new_arcade_package3_discount");
        skuList.add("arcade_package2_discount_first_time");
        skuList.add("arcade_package1_discount");
        skuList.add("new_arcade_package1_discount");
        skuList.add("arcade_package0_discount");
        return skuList;
    }

    @Override
    public void attemptPurchase(String sku){
        Log.d(TAG,"Attempt Purchase called");
        ArcadeApplication.playClickSound();
        EventLogger.logPurchaseAttempt(sku);
        
        //xtremepush event for purchase begun.
        pushConnector.hitTag(this.getResources().getString(R.string.StorePurchaseBeginTag));
        // Two tags are sent: the begin tag alone and the begin tag joined to the SKU, for example
        // T and T_arcade_package2 for a begin tag T.
        pushConnector.hitTag(this.getResources().getString(R.string.StorePurchaseBeginTag) + "_" + sku);
        //the actual purchase is done by the inAppPurchaseHandler.
        this.inAppPurchaseHandler.attemptPurchase(sku);
    }

    private void handlePurchase(String sku){
        // Credits are added to the native balance as a read, add and write. For example, 120 held
        // plus a package worth 500 stores 620, and the display animates from 120 to 620.
        int oldCredits = NativeInterface.GetCreditStore();
        int value = storeInventoryManager.getValueForPackage(sku);
        int newCredits = value + oldCredits;
        NativeInterface.SetCreditStore(newCredits);
        Log.d(TAG, "purchased SKU is " + sku );
        // The completion log needs the SKU's price in micros from the inventory, so it is skipped
        // when no inventory is loaded and for the test SKU.
        if(!"android.test.purchased".equals(sku)
            && inAppPurchaseHandler.getCurrentInventory() != null)
        {
            EventLogger.logPurchaseComplete(sku, inAppPurchaseHandler.getCurrentInventory().getSkuDetails(sku).getPriceMicros(), oldCredits, NativeInterface.GetCreditStore());
        }

        AnimateCreditDisplay.getInstance().InitialiseAndStart(oldCredits, newCredits, 50L);

        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The key is read before the branch below writes it, so the first purchase sends the
        // new-purchaser tag and every later one sends the recurring tag.
        Boolean alreadyPurchased = sharedPreferences.contains(getResources()
                .getString(R.string.credit_store_fragment_already_purchased));
        if(alreadyPurchased){
            //xtremepush event for purchase again.
            pushConnector.hitTag(this.getResources().getString(R.string.RecurringPurchasersTag));
        }
        else {
            //xtremepush event for purchase.
            pushConnector.hitTag(this.getResources().getString(R.string.NewPurchasersTag));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getResources().getString(R.string.credit_store_fragment_already_purchased), true);
            // The key is stored before purchaseComplete rebuilds the list, so later screens and
            // purchases treat this player as a returning buyer.
            editor.commit();
        }

        // Any completed purchase ends discount mode, so the rebuilt list and later visits show the
        // standard SKUs.
        if(NativeInterface.IsDiscountModeEnabled())
            NativeInterface.DisableDiscountMode();

        Intent bonusGameIntent = new Intent(getActivity(), BonusGameActivity.class);
        // The bonus game receives the purchased SKU in the "sku" extra.
        bonusGameIntent.putExtra("sku", sku);
        getActivity().startActivity(bonusGameIntent);

    }

    //unlocks the access level tied to the SKU and tags the early access
    public void enableUnlockAtSKU(String sku)
    {
        final int level = storeInventoryManager.getAccessLevelUnlockForPackage(sku);

        // A level of zero or below means this SKU unlocks nothing, and no tags are sent.
        if(level > 0){

            pushConnector.hitTag(this.getResources().getString(R.string.EnableEarlyAccessTag));
            //xtremepush event for early access from this entry point.
            pushConnector.hitTag(this.getResources().getString(R.string.EnableEarlyAccessFromGameTag) + sku);

            // Access levels form a bit mask in which level n sets bit n-1 and keeps the bits
            // already set. For example, level 3 on a mask of 1 gives 1 | 4 = 5.
            NativeInterface.SetPlayerAccessLevel(NativeInterface.GetPlayerAccessLevel() | (1 << (level - 1)));

        }
    }

    private void sendPurchaseIncompleteToXtremePush(){
        // An empty SKU means only the event and the generic incomplete tag are sent.
        this.sendPurchaseIncompleteToXtremePush("");
    }

    private void sendPurchaseIncompleteToXtremePush(String sku){
        //xtremepush event for purchase incomplete.
        pushConnector.hitEvent(getActivity(), this.getString(R.string.StorePurchaseIncompleteEvent), "");
        pushConnector.hitTag(this.getResources().getString(R.string.StorePurchaseIncompleteTag));
        // The event and the generic tag are always sent; the SKU-specific tag is sent only for a
        // non-null, non-empty SKU.
        if(sku != null && sku.length() > 0) {
            pushConnector.hitTag(this.getResources().getString(R.string.StorePurchaseIncompleteTag) +
                    "_" + sku);
        }
    }

    @Override
    public void purchaseComplete(String skuType, String purchasedSku) {
        // The unlock and the credit grant run before the rebuild, so the rebuilt list reflects the
        // stored purchase flag and the disabled discount mode.
        this.enableUnlockAtSKU(purchasedSku);
        this.handlePurchase(purchasedSku);
        setupRecyclerView();
    }

    @Override
    public void purchaseFailed(String skuType, String failedSku) {
        // A failure only sends the incomplete-purchase event and tags; credits, access level and
        // the package list are unchanged.
        this.sendPurchaseIncompleteToXtremePush(failedSku);
    }
}
