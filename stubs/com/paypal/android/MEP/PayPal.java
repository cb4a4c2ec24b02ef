/*
 * Stand-in for the PayPal payments library (billing), which can't be had here. checkout gives an
 * Intent that carries the payment but that nothing answers: no payment is ever taken, and only a
 * test's own result can report one as paid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

	public static final String ACTION_CHECKOUT = "com.paypal.android.MEP.CHECKOUT";

	private static final PayPal INSTANCE = new PayPal();

	/**
	 * Never null here; the library gives null until initWithAppID has run.
	 */
	public static PayPal getInstance() {
		return INSTANCE;
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(ACTION_CHECKOUT).putExtra("payment", payment);
	}
}
