/*
 * Binds each PurchaseInfo in the list to a purchase_row view, reusing the recycled row when the
 * list offers one and inflating a new one otherwise.
 */
package com.telreno.droidarcade.purchases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.droidarcade.R;

import java.util.List;

/**
 * One row a logged purchase (layout purchase_row): its date and time, the package's image and
 * name, and the credits its bonus wheel added.
 */
public class PurchaseAdapter extends ArrayAdapter<PurchaseInfo> {

    public PurchaseAdapter(Context context, List<PurchaseInfo> purchaseInfoList) {
        super(context, R.layout.purchase_row, purchaseInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // attachToRoot is false, so the row gets the parent's layout params without being added to
        // it; the list adds it itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.purchase_row, parent, false);
        }

        // Every field is set on each call, because a recycled row still shows its previous
        // purchase.
        PurchaseInfo purchaseInfo = getItem(position);
        ((TextView) row.findViewById(R.id.purchase_row_date)).setText(purchaseInfo.getDateString());
        ((ImageView) row.findViewById(R.id.purchase_row_image)).setImageResource(purchaseInfo.getPackageImageResource());
        ((TextView) row.findViewById(R.id.purchase_row_name)).setText(purchaseInfo.getPackageName());
        ((TextView) row.findViewById(R.id.purchase_row_bonus)).setText("Bonus wheel: " + purchaseInfo.getBonusWheelAmount());
        return row;
    }
}
