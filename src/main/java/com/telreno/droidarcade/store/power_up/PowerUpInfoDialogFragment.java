/*
 * Shows a popup that describes one power up package and lets the player buy more of it.
 * newInstance copies the package's icon resource, spin count, multiplier and sku into the
 * fragment's argument bundle. onCreateView reads them back to fill in the title, description and
 * icon, so the dialog can be rebuilt from its arguments alone. The buy button passes the stored
 * sku to the shared in-app purchase handler and closes the dialog at once, without waiting for a
 * result.
 */
package com.telreno.droidarcade.store.power_up;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telreno.droidarcade.R;
import com.telreno.droidarcade.in_app_purchase.InAppPurchaseHandler;

public class PowerUpInfoDialogFragment extends DialogFragment {

    /**
     * The adapter passes this tag to show(), so the fragment manager can find the dialog by this
     * name.
     */
    public static String TAG = "fragment_power_up_info_dialog";
    private String sku;

    private Button buyMoreButton;

    /**
     * The keys written here must match the ones read in onCreateView. A misspelt key makes getInt
     * return 0 and getString return null.
     */
    public static PowerUpInfoDialogFragment newInstance(PowerUpPackage pup) {
        PowerUpInfoDialogFragment dialogFragment = new PowerUpInfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", pup.getIconDrawable());
        args.putInt("numSpins", pup.getNumSpins());
        args.putInt("multiplierAmount", pup.getMultiplierAmount());
        args.putString("sku", pup.getSku());
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The sku is kept in a field because the click listener created below reads it later,
        // after onCreateView has returned.
        sku = getArguments().getString("sku");

        View view = inflater.inflate(R.layout.fragment_power_up_info_dialog,
                container, false);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame. Dropping the title feature keeps a title bar from sitting above the
        // layout.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        int numSpins = getArguments().getInt("numSpins");
        int multiplierAmount = getArguments().getInt("multiplierAmount");

        // Set the description
        TextView description = (TextView) view.findViewById(R.id.power_up_popup_description);
        // Both strings get the multiplier first and the spin count second, so the placeholders in
        // the string resources must expect that order. For example, a multiplier of 2 and 10 spins
        // fill the first placeholder with 2 and the second with 10.
        description.setText(getResources().getString(R.string.power_up_package_description,
                multiplierAmount, numSpins));

        // Set the title
        TextView title = (TextView) view.findViewById(R.id.power_up_popup_title);
        title.setText(getResources().getString(R.string.power_up_package_title,
                multiplierAmount, numSpins));

        // Set the icon
        ImageView icon = (ImageView) view.findViewById(R.id.power_up_popup_icon);
        icon.setImageResource(getArguments().getInt("icon"));

        buyMoreButton = (Button) view.findViewById(R.id.power_up_popup_buy_more);
        buyMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase runs through the shared handler singleton, and the dialog is
                // dismissed right after the call returns.
                InAppPurchaseHandler.getInstance(getContext()).attemptPurchase(sku);
                dismiss();
            }
        });

        return view;
    }

}
