/*
 * Holds the basket summary read from a getBasketSummaryReturn reply: product and grand totals in
 * several currencies, tax and duties with include flags, delivery cost, cashback and redemption
 * figures, a transaction code, a result string and the basket items. getBottleCount sums the item
 * quantities. Every other method only reads or writes one field, so callers can also build or
 * adjust a summary by hand.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.util.ArrayList;
import java.util.List;

@XMLObject("//getBasketSummaryReturn")
public class SummaryResult {

	 @XMLField("productTotal")
	private double productTotal;
	 @XMLField("grandTotal")
	private double grandTotal;
	 @XMLField("grandTotalRegionCurrency")
	private double grandTotalRegionCurrency;
	 @XMLField("grandTotalEuro")
	private double grandTotalEuro;
	 @XMLField("cashBackTotal")
	private double cashBackTotal;
	 @XMLField("tax")
	private double tax;
	 @XMLField("duties")
	private double duties;
	 /**
	  * The class never combines these flags with the tax and duties amounts, so any total that
	  * depends on them is worked out by the caller.
	  */
	 @XMLField("includeTax")
	private boolean includeTax;
	 @XMLField("includeDuties")
	private boolean includeDuties;
	 /**
	  * Delivery cost is kept as a float, while the other amounts are doubles.
	  */
	 @XMLField("deliveryCost")
	private float deliveryCost;
	 @XMLField("errorDetail")
	private String errorDetail;
	 @XMLField("currencyCode")
	private String currencyCode;
	 /**
	  * Starts empty, so a reply without items gives an empty list, and parsing adds to it.
	  */
	 @XMLField("items")
	private List<Item> items = new ArrayList<Item>();
	 @XMLField("transactionCode")
	private String transactionCode = "";
	 @XMLField("result")
	private String result = "";
	 /**
	  * These four fields have no access modifier, so code in this package can write them directly
	  * as well as through their setters.
	  */
	 @XMLField("globalCashbackTotal")
	 double globalCashbackTotal;
	 @XMLField("globalRedemptionValue")
	 double globalRedemptionValue;
	 @XMLField("globalCashbackAvailable")
	 double globalCashbackAvailable;
	 @XMLField("redemptionTotal")
	 double redemptionTotal;
	 
	public float getDeliveryCost() {
		return deliveryCost;
	}

	/**
	 * This returns the stored list itself, so changes made through it also change getBottleCount.
	 */
	public List<Item> getItems()
	{
		return items;
	}

	public String getTransactionCode()
	{
		return transactionCode;
	}

	public String getResult()
	{
		return result;
	}

	public double getGrandTotal()
	{
		return grandTotal;
	}

	public double getProductTotal()
	{
		return productTotal;
	}

	public double getGrandTotalRegionCurrency()
	{
		return grandTotalRegionCurrency;
	}

	public double getGrandTotalEuro()
	{
		return grandTotalEuro;
	}

	public double getTax()
	{
		return tax;
	}

	public double getDuties()
	{
		return duties;
	}

	public boolean isIncludeTax()
	{
		return includeTax;
	}

	public boolean isIncludeDuties()
	{
		return includeDuties;
	}

	public String getErrorDetail()
	{
		return errorDetail;
	}

	public String getCurrencyCode()
	{
		return currencyCode;
	}

	public double getCashBackTotal()
	{
		return cashBackTotal;
	}
	
	/**
	 * Quantities are added into a long, so an empty list gives 0, and items with quantities 6 and
	 * 12 give 18. If setItems(null) was called, the loop throws NullPointerException.
	 */
	public long getBottleCount() {
		long count = 0;
		for (Item itm: getItems()) {
			count += itm.getQuantity();
		}
		
		return count;
	}

	public double getGlobalCashbackTotal()
	{
		return globalCashbackTotal;
	}

	public void setGlobalCashbackTotal(double activeGlobalCashbackTotal)
	{
		this.globalCashbackTotal = activeGlobalCashbackTotal;
	}

	public double getGlobalRedemptionValue()
	{
		return globalRedemptionValue;
	}

	public void setGlobalRedemptionValue(double pGlobalRedemptionValue)
	{
		this.globalRedemptionValue = pGlobalRedemptionValue;
	}

	public double getRedemptionTotal()
	{
		return redemptionTotal;
	}

	public void setRedemptionTotal(double redemptionTotal)
	{
		this.redemptionTotal = redemptionTotal;
	}

	public double getGlobalCashbackAvailable()
	{
		return globalCashbackAvailable;
	}

	public void setGlobalCashbackAvailable(double globalCashbackAvailable)
	{
		this.globalCashbackAvailable = globalCashbackAvailable;
	}
	
	public void setDeliveryCost(float deliveryCost)
	{
		this.deliveryCost = deliveryCost;
	}

	/**
	 * The given list is stored without copying, so later changes to it show in getItems and
	 * getBottleCount.
	 */
	public void setItems(List<Item> items)
	{
		this.items = items;
	}

	public void setTransactionCode(String pTransactionCode)
	{
		this.transactionCode = pTransactionCode;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public void setGrandTotal(double grandTotal)
	{
		this.grandTotal = grandTotal;
	}

	public void setProductTotal(double productTotal)
	{
		this.productTotal = productTotal;
	}

	public void setGrandTotalRegionCurrency(double grandTotalRegionCurrency)
	{
		this.grandTotalRegionCurrency = grandTotalRegionCurrency;
	}

	public void setGrandTotalEuro(double grandTotalEuro)
	{
		this.grandTotalEuro = grandTotalEuro;
	}	
	
	public void setCashBackTotal(double cashBackTotal) {
		this.cashBackTotal = cashBackTotal;
	}
	
	public void setTax(double tax) {
		this.tax = tax;
	}
	public void setDuties(double duties) {
		this.duties = duties;
	}
	public void setIncludeTax(boolean includeTax) {
		this.includeTax = includeTax;
	}
	public void setIncludeDuties(boolean includeDuties) {
		this.includeDuties = includeDuties;
	}
	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}	
	
	
}
