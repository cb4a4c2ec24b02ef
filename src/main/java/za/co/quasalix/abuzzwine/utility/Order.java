/*
 * Models one wine line in an order, with quantity, unit price and a redemption of cashback taken
 * off the gross price. Gross price is item count times unit price, and net price is gross minus
 * redemption. Both are recomputed by calculate, which every mutator calls after changing count or
 * redemption. incrementRedemption and decreaseRedemption move cashback between the caller's
 * running balance and this line and return the updated balance. Orders sort by estate name
 * followed by wine name, ignoring case.
 */
package za.co.quasalix.abuzzwine.utility;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Comparable<Order>,
		Serializable {

	private static final long 	serialVersionUID = 1221L;

	private String 				wineName;

	private String 				wineEstateName;

	private String 				vintage;

	private int 				productID;

	private float 				cashback;

	private float 				redemption;

	private int 				itemCount;

	private int 				shippingQuantity;

	private float 				unitPrice;

	private float 				grossPrice;

	private float 				netPrice;

	private ArrayList<String>	techNotes;

	private String				notes;

	private int					merchantGroupID;

	private int					regionId;

	/**
	 * This constructor does not call calculate, so gross and net price stay 0 until a mutator
	 * runs. productID also stays 0.
	 */
	public Order(final String name, final String estateName,
				 final String vintage, final int count,
				 final int shippingCount, final float price,
				 final float cashback, final int regionId) {

		this.wineName = name;
		this.wineEstateName = estateName;
		this.vintage = vintage;
		this.itemCount = count;
		this.shippingQuantity = shippingCount;
		this.unitPrice = price;
		this.cashback = cashback;
		this.redemption = 0f;
		this.regionId = regionId;
	}

	/**
	 * Cashback starts at 0 here and prices are computed at once, so gross and net are ready after
	 * construction.
	 */
	public Order(final int productID, final String name,
				 final String estateName, final String vintage,
				 final int count, final int shippingCount,
				 final float price, final ArrayList<String> techNotes,
				 final String note, final int groupID,
				 final int regionId) {

		this.productID = productID;
		this.wineName = name;
		this.wineEstateName = estateName;
		this.vintage = vintage;
		this.itemCount = count;
		this.shippingQuantity = shippingCount;
		this.unitPrice = price;
		this.techNotes = techNotes;
		this.notes = note;
		this.merchantGroupID = groupID;
		this.regionId = regionId;

		this.redemption = 0f;
		this.cashback = 0f;

		calculate();
	}

	private float calculateGrossPrice() {
		return itemCount * unitPrice;
	}

	private float calculateNettPrice() {
		return grossPrice - redemption;
	}

	/**
	 * Applies up to subtrahend of the caller's cashback to this line and returns the cashback left
	 * over. With gross 100, redemption 30, cashback 100 and subtrahend 40, redemption becomes 70
	 * and 60 is returned. With cashback 50 and subtrahend 90, the cap is 70, all 50 is absorbed
	 * and 0 is returned.
	 */
	public float incrementRedemption(final float currCashback,
			float subtrahend) {
		float res = 0f;
		// Caps subtrahend to gross - redemption
		subtrahend = Math.min(subtrahend, grossPrice - redemption);
		if (currCashback > subtrahend) {
			res = currCashback - subtrahend;
			redemption += subtrahend;
		} else {
			// Absorbs entire cashback compensation
			redemption += currCashback;
		}

		calculate();

		return res;

	}

	/**
	 * Gives back up to subtrahend of redemption and returns the caller's cashback plus the amount
	 * given back. With redemption 30, cashback 10 and subtrahend 50, redemption becomes 0 and 40
	 * is returned.
	 */
	public float decreaseRedemption(float currCashback,
									final float subtrahend) {
		if (redemption != 0f) {
			if (redemption > subtrahend) {
				currCashback += subtrahend;
				redemption -= subtrahend;
			} else {
				// redemption <= subtrahend
				currCashback += redemption;
				redemption = 0f;
			}

			calculate();
		}

		return currCashback;

	}

	protected void calculate() {

		// Gross must be computed first, because the net calculation reads the new gross.
		grossPrice = calculateGrossPrice();

		netPrice = calculateNettPrice();

	}

	public String getName() {
		return wineName;
	}

	public String getEstateName() {
		return wineEstateName;
	}

	public int getItemCount() {
		return itemCount;
	}

	public int getShippingCount() {
		return shippingQuantity;
	}

	public float getUnitPrice() {
		return unitPrice;
	}

	public float getCashback() {
		return cashback;
	}

	public float getRedemption() {
		return redemption;
	}

	public int getProductID() {
		return productID;
	}

	public float getGrossPrice() {
		return grossPrice;
	}

	public float getNetPrice() {
		return netPrice;
	}

	public String getVintage() {
		return vintage;
	}

	public void setCashback(float cashback) {
		this.cashback = cashback;
		// Cashback does not enter either price, so this recalculation leaves gross and net
		// unchanged.
		calculate(); // Update gross and net prices
	}

	public void setRedemption(float offset) {
		redemption = offset;
		calculate(); // Update gross and net prices
	}

	public ArrayList<String> getTechNotes() {
		return techNotes;
	}

	public String getNotes() {
		return notes;
	}

	public int getMerchantGroupID() {
		return merchantGroupID;
	}

	public int getRegionId() {
		return regionId;
	}

	public void increaseQuantity(int shippingMultiple) {
		// The argument is added as a number of items, not as a multiple of shippingQuantity.
		itemCount += shippingMultiple;
		calculate();
	}

	public void increaseQuantity() {
		itemCount += shippingQuantity;
		calculate();
	}

	// Returns the redemption released when the reduced quantity would leave a negative net price
	public float decreaseQuantity()  {
		// Holds the current redemption so it can be returned if it has to be dropped.
		float releasedRedemption = 0f;
		// The quantity drops by one shipping step only if the count stays at 0 or more; otherwise
		// nothing changes and 0 is returned.
		if ((itemCount - shippingQuantity) >= 0) {

			releasedRedemption = redemption;
			itemCount -= shippingQuantity;
			calculate();

			// With unit price 50, count 12, step 6 and redemption 400, gross falls to 300 and net
			// to -100, so the whole 400 is released and returned.
			if (netPrice < 0) {
				redemption = 0f;
				calculate();
			}
			else {
				releasedRedemption = 0f;
			}
		}

		return releasedRedemption;
	}

	@Override
	public String toString() {
		return "Order [wineName=" + wineName + ", productID=" + productID
				+ ", shippingQuantity=" + shippingQuantity
				+ ", unitPrice=" + unitPrice
				+ ", cashback=" + cashback
				+ ", redemption=" + redemption
				+ ", netPrice=" + netPrice
				+ "]";
	}

	@Override
	public int compareTo(Order another) {
		// Concatenation puts the estate name first, so all wines of one estate sort together. A
		// null name takes part as the text "null".
		String me = wineEstateName + wineName;
		String them = another.wineEstateName + another.wineName;

		return me.compareToIgnoreCase(them);
	}

}
