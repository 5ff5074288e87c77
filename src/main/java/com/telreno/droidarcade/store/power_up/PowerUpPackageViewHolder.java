/*
 * Holds the views of one store row and gives the adapter small setters for them. The constructor
 * looks up the amount text, title text, activate button and icon once, so binding never searches
 * the view tree again. The activate button has two independent states that the adapter sets
 * separately. One is its label, active or activate. The other is its look, an enabled or disabled
 * background and text colour.
 */
package com.telreno.droidarcade.store.power_up;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.droidarcade.R;

public class PowerUpPackageViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "PPPackageViewHolder";

    public TextView getPowerUpPackageAmountTextView() {
        return powerUpPackageAmountTextView;
    }

    private TextView powerUpPackageAmountTextView;
    private TextView powerUpPackageTitleTextView;
    private Button powerUpActivateButton;
    private ImageView powerUpIconImageView;

    public Button getPowerUpActivateButton() {
        return powerUpActivateButton;
    }

    public PowerUpPackageViewHolder(View view) {
        super(view);
        powerUpPackageAmountTextView = (TextView) view.findViewById(R.id.power_up_amount_text_view);
        powerUpPackageTitleTextView = (TextView) view.findViewById(R.id.power_up_title_text_view);
        powerUpActivateButton = (Button) view.findViewById(R.id.power_up_activate_button);
        powerUpIconImageView = (ImageView) view.findViewById(R.id.power_up_icon_image);
    }

    public void setPowerUpTitle(String title) {
        powerUpPackageTitleTextView.setText(title);
    }

    /**
     * Changes only the label. The colours come from the enable and disable methods.
     */
    public void setPowerUpIsActive() {
        powerUpActivateButton.setText(R.string.power_up_package_active_button);
    }

    public void setPowerUpIsInactive() {
        powerUpActivateButton.setText(R.string.power_up_package_activate_button);
    }

    /**
     * Enabled and disabled differ only in appearance. The button stays clickable either way, and
     * the adapter's click handler decides whether activation happens.
     */
    public void enablePowerUpForActivation(Context context) {
        powerUpActivateButton.setBackgroundResource(R.drawable.blank_active_button_off);
        powerUpActivateButton.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Uses the inactive background with saffron text, where the enabled look uses white text.
     */
    public void disablePowerUpForActivation(Context context) {
        powerUpActivateButton.setBackgroundResource(R.drawable.blank_inactive_button_off);
        powerUpActivateButton.setTextColor(ContextCompat.getColor(context, R.color.saffron));
    }

    /**
     * Takes a drawable resource id, which the adapter reads from the small-icon array.
     */
    public void setPowerUpIconDrawableId(int drawableId) {
        powerUpIconImageView.setImageResource(drawableId);
    }
}
