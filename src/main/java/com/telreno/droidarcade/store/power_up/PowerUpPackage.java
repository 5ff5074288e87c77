/*
 * Holds one store entry: its billing sku, a spin count, a multiplier, the drawable id of its icon,
 * and a display price that is set later once billing details arrive.
 */
package com.telreno.droidarcade.store.power_up;

public class PowerUpPackage {
    private String sku;
    private int numSpins;
    private int multiplierAmount;
    private int iconDrawable;

    /**
     * Null until setPrice is called. The store fragment sets it after its inventory query returns.
     */
    private String price;

    public PowerUpPackage(String sku, int numSpins, int multiplierAmount, int drawableId) {
        this.sku = sku;
        this.numSpins = numSpins;
        this.multiplierAmount = multiplierAmount;
        this.iconDrawable = drawableId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public int getNumSpins() {
        return numSpins;
    }

    public int getMultiplierAmount() {
        return multiplierAmount;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }
}
