// Stand-in for the in-app billing helper's SkuDetails: a product's price. Prices are this stand-in's
// own table in GBP, by package, rising with the package's credits: an unknown SKU costs 0.99;
// "_discount" SKUs cost half.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SkuDetails {
	private static final Map<String, Long> PRICE_MICROS = new HashMap<String, Long>();
	static {
		PRICE_MICROS.put("arcade_package0", 990000L);
		PRICE_MICROS.put("new_arcade_package1", 1990000L);
		PRICE_MICROS.put("arcade_package1", 2990000L);
		PRICE_MICROS.put("arcade_package2", 4990000L);
		PRICE_MICROS.put("new_arcade_package3", 9990000L);
		PRICE_MICROS.put("arcade_package3", 14990000L);
		PRICE_MICROS.put("arcade_package4", 19990000L);
	}
	private final long mPriceMicros;

	SkuDetails(String sku) {
		int cut = sku.indexOf("_discount");
		Long base = PRICE_MICROS.get(cut < 0 ? sku : sku.substring(0, cut));
		long micros = base == null ? 990000L : base;
		// Unlike the real class, prices come from the table, not the store; discounts halve to
		// whole pence, 2990000 to 1500000.
		mPriceMicros = cut < 0 ? micros : (micros / 2 + 5000) / 10000 * 10000;
	}

	public String getPrice() {
		return String.format(Locale.UK, "\u00a3%.2f", mPriceMicros / 1000000.0);
	}

	public String getPriceMicros() {
		return Long.toString(mPriceMicros);
	}

	public String getCurrencyCode() {
		return "GBP";
	}
}
