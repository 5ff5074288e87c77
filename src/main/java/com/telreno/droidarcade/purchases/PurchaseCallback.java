/*
 * Interface that receives the purchase ID of a tapped store row.
 */
package com.telreno.droidarcade.purchases;

public interface PurchaseCallback {

    void attemptPurchase(String purchaseID);
}
