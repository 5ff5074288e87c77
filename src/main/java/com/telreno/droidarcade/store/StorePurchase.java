/*
 * Immutable pairing of a purchase ID and its display price string, read by StoreAdapter when
 * binding each store row.
 */
package com.telreno.droidarcade.store;

public class StorePurchase {
    private String purchaseID;
    private String purchasePrice;

    public String getPurchaseID() {
        return purchaseID;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public StorePurchase(String purchaseID, String purchasePrice) {
        this.purchaseID = purchaseID;
        this.purchasePrice = purchasePrice;
    }
}
