/*
 * Stand-in for the PayPal library's checkout button: the app only declares a field of this type.
 */
package com.paypal.android.MEP;

public class CheckoutButton {
}
