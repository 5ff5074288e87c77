/*
 * Shows a list of credit packages in a RecyclerView and turns a tap on a row into a purchase
 * request. onCreateViewHolder inflates a credit_package row and attaches a click listener. That
 * listener looks up the SKU at click time from the same list that onBindViewHolder reads when it
 * fills the holder's views. The constructor stores the list reference and the callback, and all
 * three adapter methods read that list directly.
 */
package com.telreno.droidarcade.store.credit;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.droidarcade.R;
import com.telreno.droidarcade.purchases.PurchaseCallback;

import java.util.List;

public class CreditPackageAdapter extends RecyclerView.Adapter<CreditPackageViewHolder> {

    private static final String TAG = "CreditPackageAdapter";

    private List<CreditPackage> creditPackages;
    private PurchaseCallback purchaseCallback;

    public CreditPackageAdapter(List<CreditPackage> creditPackages,
                                PurchaseCallback purchaseCallback) {
        this.creditPackages = creditPackages;
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public CreditPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View creditPackageView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.credit_package, parent, false);

        final CreditPackageViewHolder holder = new CreditPackageViewHolder(creditPackageView);
        creditPackageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured at creation, because
                // RecyclerView reuses a holder for different positions as rows scroll.
                int position = holder.getAdapterPosition();
                Log.d(TAG, "position = " + Integer.toString(position));
                String sku = creditPackages.get(position).getSku();
                // The adapter only supplies the SKU; the callback decides what a purchase does.
                purchaseCallback.attemptPurchase(sku);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(CreditPackageViewHolder holder, int position) {
        // The banner image is set when a flag is true and cleared otherwise, so a recycled holder
        // keeps no banner from its last package. Since the flags exclude each other, at most one
        // banner drawable applies per package.
        CreditPackage creditPackage = creditPackages.get(position);
        holder.getCreditPackageBackground().setBackgroundResource(creditPackage.getBackgroundDrawableResId());
        holder.getCreditPackageTextImage().setImageResource(creditPackage.getTextImageDrawableResId());
        holder.getCreditPackagePriceTextView().setText(creditPackage.getStorePrice());
        if(creditPackage.getIsBestSeller()) {
            holder.getCreditPackageBannerImage().setImageResource(R.drawable.credit_package_best_seller);
        }
        else if(creditPackage.getIsBestValue()) {
            holder.getCreditPackageBannerImage().setImageResource(R.drawable.credit_package_best_value);
        }
        else {
            holder.getCreditPackageBannerImage().setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return creditPackages.size();
    }
}
