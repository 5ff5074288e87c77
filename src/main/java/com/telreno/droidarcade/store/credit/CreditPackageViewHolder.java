/*
 * Caches the four child views of a credit package row, looked up once by id in the constructor, so
 * binding does not search the view tree again each time a row is reused. The casts fix the
 * expected widget types: a LinearLayout for the background, ImageViews for the text and banner
 * images, and a TextView for the price. A view of another type makes the constructor throw
 * ClassCastException.
 */
package com.telreno.droidarcade.store.credit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.droidarcade.R;

public class CreditPackageViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout creditPackageBackground;
    private ImageView creditPackageTextImage;
    private TextView creditPackagePriceTextView;
    private ImageView creditPackageBannerImage;

    public LinearLayout getCreditPackageBackground() {
        return creditPackageBackground;
    }

    public ImageView getCreditPackageTextImage() {
        return creditPackageTextImage;
    }

    public TextView getCreditPackagePriceTextView() {
        return creditPackagePriceTextView;
    }

    public ImageView getCreditPackageBannerImage() {
        return creditPackageBannerImage;
    }

    public CreditPackageViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated layout has no view with that id, and the
        // getter then returns that null.
        creditPackageBackground = (LinearLayout) itemView.findViewById(R.id.credit_package_background);
        creditPackageTextImage = (ImageView) itemView.findViewById(R.id.credit_package_text_image_view);
        creditPackagePriceTextView = (TextView) itemView.findViewById(R.id.credit_package_price_text_view);
        creditPackageBannerImage = (ImageView) itemView.findViewById(R.id.credit_package_banner_image);
    }
}
