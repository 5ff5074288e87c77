/*
 * Binds a list of StorePurchase entries to RecyclerView rows that show a price and a package
 * image, and turns a row tap into a purchase attempt. NativeInterface.IsCreditBoostAvailable() is
 * checked when a row is created, to pick the boost or plain layout. It is checked again when the
 * row is bound, to pick the matching image map. Each view holder keeps the purchase ID it was last
 * bound to and hands it to the PurchaseCallback on click.
 */
package com.telreno.droidarcade.store;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.purchases.PurchaseCallback;

import java.util.HashMap;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StorePurchaseViewHolder> {

    private List<StorePurchase> storePurchases;
    /**
     * Image maps keyed by purchase ID, built lazily per adapter instance: one for plain rows and
     * one for boost rows.
     */
    private HashMap<String, Integer> purchaseImageHashMap = null;
    private HashMap<String, Integer> purchaseBoostImageHashMap = null;
    private PurchaseCallback purchaseCallback;

    public StoreAdapter(List<StorePurchase> storePurchases, PurchaseCallback purchaseCallback) {
        this.storePurchases = storePurchases;
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public int getItemCount() {
        return storePurchases.size();
    }

    @Override
    public void onBindViewHolder(StorePurchaseViewHolder storePurchaseViewHolder, int position) {
        // Each purchase ID must be a key of the chosen map. For any other ID, such as a discount
        // SKU, get returns null and unboxing it into id throws NullPointerException.
        String packageName = storePurchases.get(position).getPurchaseID();
        String purchasePrice = storePurchases.get(position).getPurchasePrice();
        storePurchaseViewHolder.storeTextView.setText(purchasePrice);

        int id;
        if (NativeInterface.IsCreditBoostAvailable()) {
            id = getPurchaseBoostImageHashMap().get(packageName);
        } else {
            id = getPurchaseImageHashMap().get(packageName);
        }

        storePurchaseViewHolder.storeImageView.setImageResource(id);
        // Stored on the holder because views are recycled. The click handler then reads the ID of
        // the row currently bound, not the one the holder was first created for.
        storePurchaseViewHolder.purchaseID = packageName;
    }

    @Override
    public StorePurchaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The flag is read again here rather than cached, so the layout follows its value when
        // each holder is created.
        View itemView = null;
        if (NativeInterface.IsCreditBoostAvailable()) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_row_boost, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_row, viewGroup, false);
        }

        return new StorePurchaseViewHolder(itemView, purchaseCallback);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private HashMap<String, Integer> getPurchaseImageHashMap() {
        if (purchaseImageHashMap == null) {
            purchaseImageHashMap = new HashMap<>();
            purchaseImageHashMap.put("arcade_package0", R.drawable.credits_2000_off);
            purchaseImageHashMap.put("new_arcade_package1", R.drawable.credits_3000_off);
            purchaseImageHashMap.put("arcade_package1", R.drawable.credits_5000_off);
            purchaseImageHashMap.put("arcade_package2", R.drawable.credits_12000_off);
            purchaseImageHashMap.put("new_arcade_package3", R.drawable.credits_22000_off);
            purchaseImageHashMap.put("arcade_package3", R.drawable.credits_35000_off);
            purchaseImageHashMap.put("arcade_package4", R.drawable.credits_80000_off);
        }
        return purchaseImageHashMap;
    }

    private HashMap<String, Integer> getPurchaseBoostImageHashMap() {
        // Both maps use the same seven keys, so switching the boost flag does not change which IDs
        // can be shown.
        if (purchaseBoostImageHashMap == null) {
            purchaseBoostImageHashMap = new HashMap<>();
            purchaseBoostImageHashMap.put("arcade_package0", R.drawable.credits_2000_off_boost);
            purchaseBoostImageHashMap.put("new_arcade_package1", R.drawable.credits_3000_off_boost);
            purchaseBoostImageHashMap.put("arcade_package1", R.drawable.credits_5000_off_boost);
            purchaseBoostImageHashMap.put("arcade_package2", R.drawable.credits_12000_off_boost);
            purchaseBoostImageHashMap.put("new_arcade_package3", R.drawable.credits_22000_off_boost);
            purchaseBoostImageHashMap.put("arcade_package3", R.drawable.credits_35000_off_boost);
            purchaseBoostImageHashMap.put("arcade_package4", R.drawable.credits_80000_off_boost);
        }
        return purchaseBoostImageHashMap;
    }

    public static class StorePurchaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView storeTextView;
        ImageView storeImageView;
        String purchaseID;
        private PurchaseCallback purchaseCallback;

        public StorePurchaseViewHolder(View itemView, PurchaseCallback purchaseCallback) {
            super(itemView);
            storeTextView = itemView.findViewById(R.id.store_textview);
            storeImageView = itemView.findViewById(R.id.store_imageview);
            // The holder itself is the row's click listener, so one listener per holder serves
            // every position it is bound to.
            itemView.setOnClickListener(this);
            this.purchaseCallback = purchaseCallback;
        }

        @Override
        public void onClick(View v) {
            Log.d("StoreAdapter", "purchaseID = " + purchaseID);
            purchaseCallback.attemptPurchase(purchaseID);
        }
    }
}
