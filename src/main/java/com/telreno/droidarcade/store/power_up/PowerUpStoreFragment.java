/*
 * Builds the power up store screen. newInstance stores the context and fetches the shared purchase
 * handler, which setupRecyclerView relies on. onCreateView builds the package list from the sku,
 * spin, multiplier and icon resource arrays. It then shows an empty adapter while billing is asked
 * for the package prices. When that query returns, each package gets its price, and a new adapter
 * over the full list replaces the empty one, along with a vertical layout manager.
 */
package com.telreno.droidarcade.store.power_up;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.SkuDetails;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.in_app_purchase.InAppPurchaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * \class PowerUpStoreFragment
 * \brief Displays all the power up packages available for purchase
 */
public class PowerUpStoreFragment extends Fragment {

    private static final String TAG = "PowerUpStoreFragment";

    private RecyclerView recyclerView;
    private PowerUpPackageAdapter powerUpPackageAdapter;

    private Context context;

    private List<PowerUpPackage> powerUpPackages;

    private InAppPurchaseHandler purchaseHandler;

    public static PowerUpStoreFragment newInstance(Context context) {
        PowerUpStoreFragment fragment = new PowerUpStoreFragment();
        fragment.setupPurchaseHandler(context);
        return fragment;
    }

    /**
     * This must run before the view is created, because setupRecyclerView passes purchaseHandler
     * to the adapters and uses it for the inventory query.
     */
    public void setupPurchaseHandler(Context c) {
        context = c;
        purchaseHandler = InAppPurchaseHandler.getInstance(c);
    }

    private void createPowerUpPackages() {
        powerUpPackages = new ArrayList<PowerUpPackage>();

        String[] skus = getResources().getStringArray(R.array.power_up_skus);
        TypedArray icons = getResources().obtainTypedArray(R.array.power_up_icons_large);
        int[] spinAmounts = getResources().getIntArray(R.array.power_up_spin_amount);
        int[] multiplierAmounts = getResources().getIntArray(R.array.power_up_multiplier_amount);

        // Exactly four packages are built, taking entry i from each of the sku, spin, multiplier
        // and large-icon arrays. All four arrays must hold at least four entries in matching
        // order. A missing icon falls back to the x2 drawable.
        for (int i = 0; i < 4; i++) {
            PowerUpPackage pup = new PowerUpPackage(skus[i], spinAmounts[i], multiplierAmounts[i],
                    icons.getResourceId(i, R.drawable.power_up_icon_x2));
            powerUpPackages.add(pup);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list is rebuilt each time the view is created, so the query callback below reads the
        // list made for this view.
        createPowerUpPackages();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_power_up_store, container, false);

        setupRecyclerView(view);

        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.power_up_store_recycler_view);

        // Empty placeholder adapter until the inventory query has finished
        List<PowerUpPackage> dummyList = new ArrayList<PowerUpPackage>();

        // The placeholder adapter also registers itself as the "power_up" callback in its
        // constructor. The adapter made after the query registers again.
        recyclerView.setAdapter(new PowerUpPackageAdapter(
                dummyList, getContext(), purchaseHandler, getActivity().getSupportFragmentManager()));

        // Query In App Billing for the prices of the power up packages
        purchaseHandler.queryInventory(powerUpSkus(), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                // Each package's price is looked up by its sku in the inventory that the query
                // returned.
                for (PowerUpPackage pup : powerUpPackages) {
                    SkuDetails details = inventory.getSkuDetails(pup.getSku());
                    pup.setPrice(details.getPrice());
                }

                // This should trigger getItemCount, which is now able to query the list
                powerUpPackageAdapter = new PowerUpPackageAdapter(
                        powerUpPackages, getContext(), purchaseHandler, getActivity().getSupportFragmentManager());

                // Swapping in the new adapter makes the RecyclerView read the four packages and
                // bind every row.
                recyclerView.setAdapter(powerUpPackageAdapter);

                // The layout manager is set only once the real adapter is in place. Until the
                // query finishes, the list has no layout manager and shows nothing.
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(llm);
            }
        });
    }

    /**
     * Reads the same sku array as createPowerUpPackages, so the query covers every package that is
     * shown.
     */
    private List<String> powerUpSkus() {
        return Arrays.asList(getResources().getStringArray(R.array.power_up_skus));
    }
}
