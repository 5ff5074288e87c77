/*
 * Holds the display and purchase data for one store credit package: two drawable resource ids, a
 * SKU and a price string, all set once by the constructor, plus two banner flags. The flag setters
 * keep the flags exclusive, so at most one can be true at a time.
 */
package com.telreno.droidarcade.store.credit;

public class CreditPackage {

    private int backgroundDrawableResId;
    private int textImageDrawableResId;
    private String sku;
    private String storePrice;
    private boolean isBestSeller;
    private boolean isBestValue;

    public int getBackgroundDrawableResId() {
        return backgroundDrawableResId;
    }

    public int getTextImageDrawableResId() {
        return textImageDrawableResId;
    }

    public String getSku() {
        return sku;
    }

    public String getStorePrice() {
        return storePrice;
    }

    public boolean getIsBestSeller() {
        return isBestSeller;
    }

    public void setIsBestSeller(boolean isBestSeller) {
        this.isBestSeller = isBestSeller;
        // Only switching a flag on clears the other one; switching it off leaves the other flag as
        // it was.
        if(isBestSeller){
            this.isBestValue = false;
        }
    }

    public boolean getIsBestValue() {
        return isBestValue;
    }

    public void setIsBestValue(boolean isBestValue) {
        this.isBestValue = isBestValue;
        if(isBestValue){
            this.isBestSeller = false;
        }
    }

    public CreditPackage(int backgroundDrawableResId, int textImageDrawableResId, String sku,
                         String storePrice) {
        this.backgroundDrawableResId = backgroundDrawableResId;
        this.textImageDrawableResId = textImageDrawableResId;
        this.sku = sku;
        this.storePrice = storePrice;
    }
}
