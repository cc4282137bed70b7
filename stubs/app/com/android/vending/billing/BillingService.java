package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. A purchase always
 * answers unpaid.
 */
public class BillingService {
	private static boolean paid = false;

	public static boolean purchase(Activity activity, String productId) {
		return paid;
	}
}
