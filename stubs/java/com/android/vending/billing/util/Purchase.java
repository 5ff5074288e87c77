// Stand-in for the in-app billing helper's Purchase: an owned product and its purchase token.
package com.android.vending.billing.util;

import java.util.UUID;

public class Purchase {
	private final String mSku;
	/**
	 * A random UUID, not a store-issued token.
	 */
	private final String mToken = UUID.randomUUID().toString();

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase:" + mSku;
	}
}
