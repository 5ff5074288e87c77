/*
 * Shows the purchase history. On creation it reads the log text from NativeInterface and turns it
 * into PurchaseInfo entries through PurchaseInfoFactory. It then binds them to the list view with
 * a PurchaseAdapter.
 */
package com.telreno.droidarcade.purchases;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.telreno.droidarcade.NativeInterface;
import com.telreno.droidarcade.R;

import java.util.List;

public class PurchasesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchases);

        ListView listView = (ListView)findViewById(R.id.purchases_listview);

        // The list is built once here and is not rebuilt while the activity stays open.
        String logsString = new String(NativeInterface.GetLogs());
        Log.d(getClass().getName().toUpperCase(), "logs = " + logsString);

        List<PurchaseInfo> purchaseInfoList = PurchaseInfoFactory.CreateFromLogs(logsString);
        PurchaseAdapter purchaseAdapter = new PurchaseAdapter(this, purchaseInfoList);
        listView.setAdapter(purchaseAdapter);
    }
}
