/*
 * Formats prices as text for display, with two decimal places and grouping from the device's
 * default locale. The currency symbol comes from a string resource and is joined to the amount
 * with a space. A separate helper builds a total label that contains a transaction code.
 */
package za.co.quasalix.abuzzwine.utility;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.NumberFormat;

import za.co.quasalix.abuzzwine.R;

public class DisplayFormatter {

	public static String formatPriceWithCurrencySymbol(Context context, 
														float price) {
		String currencySymbol = context.getResources()
				.getString(R.string.label_currency_symbol);
		// For a price of 1234.5 in an English locale, this gives the resource symbol, a space,
		// then "1,234.50".
		return currencySymbol + " " + formatPriceTwoDecimalPlaces(price);
	}
	
	public static String formatPriceWithCurrencySymbol(Context context, 
														double price) {
		String currencySymbol = context.getResources()
				.getString(R.string.label_currency_symbol);
		return currencySymbol + " " + formatPriceTwoDecimalPlaces(price);
	}
	
	@SuppressLint("DefaultLocale")
	public static String formatPriceTwoDecimalPlaces(float price) {
		// NumberFormat.getInstance uses the default locale, so the grouping and decimal separators
		// follow the device settings.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(true);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		return formatter.format(price);
	}
	
	public static String formatPriceTwoDecimalPlaces(double price) {
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(true);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		return formatter.format(price);
	}
	
	public static String getTotalPrefixWithTxCode(String txCode) {
		String totalTemplate = "TOTAL (TX_CODE_TAG):"; 
		// Replaces the placeholder with the code, so "X1" gives "TOTAL (X1):".
		return totalTemplate.replace("TX_CODE_TAG", txCode);
	}
}
