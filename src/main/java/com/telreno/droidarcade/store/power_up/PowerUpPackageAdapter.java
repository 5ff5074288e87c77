/*
 * Binds a list of power up packages to store rows and reacts to each row's buttons. Owned counts
 * and the currently active power up live in native code reached through NativeInterface, so every
 * bind reads that state fresh instead of caching it here. Activating a package changes native
 * state and then rebinds every row. A completed purchase increments the native count and rebinds
 * only the rows with that sku. The constructor registers this adapter with the purchase handler as
 * the callback for the "power_up" sku type.
 */
package com.telreno.droidarcade.store.power_up;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.R;
import com.telreno.droidarcade.in_app_purchase.InAppPurchaseHandler;

import java.util.List;

/**
 * \class PowerUpPackageAdapter
 * \brief RecyclerViewAdapter for the individual power up packages in the store
 */
public class PowerUpPackageAdapter extends RecyclerView.Adapter<PowerUpPackageViewHolder>
                                    implements InAppPurchaseHandler.InAppPurchaseCallback {

    private static final String TAG = "PowerUpPackageAdapter";

    private List<PowerUpPackage> powerUpPackages;
    private Context context;
    private InAppPurchaseHandler inAppPurchaseHandler;
    private FragmentManager supportFragmentManager;

    public PowerUpPackageAdapter(List<PowerUpPackage> powerUpPackages, Context context, InAppPurchaseHandler pHandler, FragmentManager fragManager) {
        this.powerUpPackages = powerUpPackages;
        this.context = context;
        this.inAppPurchaseHandler = pHandler;
        // Registration happens on every construction, so each adapter built for the store
        // registers itself with the same shared handler.
        this.inAppPurchaseHandler.setCallbackForSkuType("power_up", this);
        this.supportFragmentManager = fragManager;
    }

    @Override
    public PowerUpPackageViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View powerUpView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.power_up_package,
                                                                    viewGroup, false);

        final PowerUpPackageViewHolder viewHolder = new PowerUpPackageViewHolder(powerUpView);


        // Listeners are attached once per created holder, not on each bind. Each click therefore
        // looks up its current position through the holder instead of capturing an index from bind
        // time.
        Button activateButton = (Button) powerUpView.findViewById(R.id.power_up_activate_button);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewHolder.getAdapterPosition();

                String sku = powerUpPackages.get(index).getSku();

                // PowerUp is already active, can't activate another
                if (!NativeInterface.GetActivePowerUp().equals("none")) {
                    Log.d(TAG, "PowerUp is already active");
                    return;
                }

                // Activation goes ahead only when the owned count is not zero. For example, with 3
                // owned, the sku is activated, the count drops to 2, and the rebind then shows 2.
                int powerUpAmount = NativeInterface.GetPowerUpAmountPurchasedWithSKU(sku);

                // Player has used up all of their power up
                if (powerUpAmount == 0) {
                    Log.d(TAG, "Player has ran out of " + sku);
                    return;
                }

                // Both calls change native state, and the rebind below reads that state back for
                // every row.
                NativeInterface.ActivatePowerUpWithSKU(sku);
                NativeInterface.DecrementPowerUpAmountPurchasedWithSKU(sku);
                // Every row is refreshed, since an active power up changes which rows can be
                // activated.
                PowerUpPackageAdapter.this.notifyDataSetChanged();
            }
        });

        Button infoButton = (Button) powerUpView.findViewById(R.id.power_up_info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the info dialog for the clicked package. The dialog can also start a
                // purchase of the same sku.
                int index = viewHolder.getAdapterPosition();
                PowerUpInfoDialogFragment dialogFragment = PowerUpInfoDialogFragment.newInstance(
                        powerUpPackages.get(index));
                dialogFragment.show(supportFragmentManager, PowerUpInfoDialogFragment.TAG);
            }
        });

        Button buyMoreButton = (Button) powerUpView.findViewById(R.id.power_up_buy_more_button);
        buyMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewHolder.getAdapterPosition();
                String sku = powerUpPackages.get(index).getSku();
                // Starts the purchase directly, without the info dialog. Nothing here waits for
                // the outcome.
                inAppPurchaseHandler.attemptPurchase(sku);
            }
        });

        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(PowerUpPackageViewHolder powerUpPackageViewHolder, int i) {
        // A position past the end of the list is ignored, which leaves that row's views as they
        // were.
        if (i>= powerUpPackages.size()) {
            return;
        }

        PowerUpPackage pup = powerUpPackages.get(i);

        String text = context.getResources().getString(R.string.power_up_package_title,
                pup.getMultiplierAmount(), pup.getNumSpins());
        powerUpPackageViewHolder.setPowerUpTitle(text);

        String sku = pup.getSku();

        int powerUpAmount = NativeInterface.GetPowerUpAmountPurchasedWithSKU(sku);
        String currentlyActivePowerUp = NativeInterface.GetActivePowerUp();

        // Button styling follows three cases. With nothing active, a row is enabled only if at
        // least one unit is owned. The active package's own row stays enabled. Every other row is
        // disabled while something else is active. For example, with sku A active, row A is
        // enabled and shows the active label, while row B is disabled even if 5 are owned.
        if (currentlyActivePowerUp.equals("none")) {
            if (powerUpAmount > 0) {
                powerUpPackageViewHolder.enablePowerUpForActivation(context);
            } else {
                powerUpPackageViewHolder.disablePowerUpForActivation(context);
            }
        } else if (currentlyActivePowerUp.equals(sku)) {
            powerUpPackageViewHolder.enablePowerUpForActivation(context);
        } else {
            powerUpPackageViewHolder.disablePowerUpForActivation(context);
        }

        // The label is chosen separately from the styling above. Only the row whose sku matches
        // the active one shows the active text.
        if (currentlyActivePowerUp.equals(sku)) {
            powerUpPackageViewHolder.setPowerUpIsActive();
        } else {
            powerUpPackageViewHolder.setPowerUpIsInactive();
        }



        // The row icon comes from a small-icon array indexed by row position, and falls back to
        // the x2 icon when that index has no resource. The TypedArray is recycled straight after
        // use, as the platform requires.
        TypedArray icons = context.getResources().obtainTypedArray(R.array.power_up_icons);
        powerUpPackageViewHolder.setPowerUpIconDrawableId(
                icons.getResourceId(i, R.drawable.power_up_icon_x2));
        icons.recycle();

        // The owned count shown is the one read from native code at the start of this bind.
        powerUpPackageViewHolder.getPowerUpPackageAmountTextView().setText(Integer.toString(powerUpAmount));
    }
    
    @Override
    public int getItemCount() {
        return powerUpPackages.size();
    }

    /** This is called whenever the player makes a purchase of a power up.
     *  Increments the purchased amount and refreshes the matching item.
     *
     *  sku - the sku of the item we have successfully bought */
    @Override
    public void purchaseComplete(String skuType, String sku) {
        NativeInterface.IncrementPowerUpAmountPurchasedWithSKU(sku);

        // Rebinding only the matching rows shows the new count without redrawing the rest of the
        // list.
        notifyItemWithSKUChanged(sku);
    }

    @Override
    public void purchaseFailed(String skuType, String sku) {
        // Do nothing
    }

    /**
     * The whole list is scanned rather than stopping at the first match, so every row with that
     * sku is rebound. When nothing matches, nothing is refreshed.
     */
    public void notifyItemWithSKUChanged(String sku) {
        for (int i = 0; i < powerUpPackages.size(); i++) {
            if (powerUpPackages.get(i).getSku().equals(sku)) {
                notifyItemChanged(i);
            }
        }
    }
}
