/*
 * Holds one completed purchase read from the logs: its package name, the time it was logged and
 * any bonus wheel credits won with it. The constructor parses the timestamp, and the getters
 * format it back out. getPackageImageResource turns the package name into a credits drawable
 * through a lazily built map that every instance shares.
 */
package com.telreno.droidarcade.purchases;

import android.util.Log;

import com.telreno.droidarcade.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PurchaseInfo {
    private Date date;
    private String packageName;
    private int bonusWheelAmount;
    /**
     * Static, so one map serves all instances. It is filled on first use by
     * getCreditPackageHashMap and keyed by package name.
     */
    private static HashMap<String, Integer> creditPackageHashMap = null;

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(getDate());
    }

    public String getTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(getDate());
    }

    public String getPackageName() {
        return packageName;
    }

    public int getBonusWheelAmount() {
        return bonusWheelAmount;
    }

    public int getPackageImageResource() {
        String packageName = getPackageName();
        if (getCreditPackageHashMap().containsKey(packageName)) {
            return getCreditPackageHashMap().get(packageName);
        }
        // Unknown names fall back to the smallest package image. This includes the empty string
        // the factory yields when nothing follows the marker.
        return R.drawable.credits_2000;
    }

    public PurchaseInfo(String packageName,
                        String dateString,
                        int bonusWheelAmount) {
        Log.d(getClass().getName().toUpperCase(), "PurchaseInfo constructor called");

        // This must match the layout that PurchaseInfoFactory.parseDateTime extracts: two-digit
        // day and month, a four-digit year, then a 24-hour time.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            this.date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            // An unparseable or empty string, such as from a log line without a timestamp, records
            // the current time instead, so date is always set.
            date = new Date();
            e.printStackTrace();
        }

        this.packageName = packageName;
        this.bonusWheelAmount = bonusWheelAmount;
    }

    private HashMap<String, Integer> getCreditPackageHashMap() {
        if (creditPackageHashMap == null) {
            creditPackageHashMap = new HashMap<>();
            creditPackageHashMap.put("arcade_package0", R.drawable.credits_2000);
            creditPackageHashMap.put("arcade_package1", R.drawable.credits_5000);
            creditPackageHashMap.put("arcade_package2", R.drawable.credits_12000);
            creditPackageHashMap.put("arcade_package3", R.drawable.credits_30000);
            creditPackageHashMap.put("arcade_package4", R.drawable.credits_80000);
            creditPackageHashMap.put("arcade_package5", R.drawable.credits_200000);
            creditPackageHashMap.put("arcade_package6", R.drawable.credits_600000);
        }
        return creditPackageHashMap;
    }
}
