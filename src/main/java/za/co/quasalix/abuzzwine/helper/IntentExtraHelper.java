/*
 * Defines one string constant per extra key. The code that puts an extra and the code that reads
 * it must use the same constant, because extras are looked up by their exact, case-sensitive
 * string.
 */
package za.co.quasalix.abuzzwine.helper;

/**
 * Every value here is distinct, so two extras put into one Intent or Bundle never overwrite each
 * other. A new key must also differ from every value already listed.
 */
public class IntentExtraHelper {
    
    public static final String source = "source";
    
    public static final String sCellPhone = "cellPhone";
    public static final String sEmail = "email";
    public static final String sName = "name";
    public static final String sImageUrl = "imageUrl";
    /**
     * The value keeps the obj start of the constant name, so it is read back as "objSpecial" and
     * not as "special".
     */
    public static final String objSpecial = "objSpecial";
    public static final String sUnit = "unit";
    public static final String sStreet = "street";
    public static final String sSuburb = "suburb";
    public static final String sTown = "town";
    public static final String sPostCode = "postCode";
    public static final String dMinPrice = "minPrice";
    public static final String dMaxPrice = "maxPrice"; 
    public static final String typeList = "typeList";
    public static final String varietyList = "varietyList";
    public static final String iRegionId = "regionId";
    public static final String cancelBasket = "cancelBasket";
    public static final String lBasketId = "basketId";
    public static final String lCardExpMonth = "cardExpMonth";
    public static final String lCardExpYear = "cardExpYear";
    public static final String lCardCVV = "cardCVV";
    public static final String sCardNumber = "cardNumber";
    public static final String sCardHolderName = "cardHolderName";
    public static final String cardDetails = "cardDetails";
    public static final String sRedemptionValues = "redemptionValues";
    public static final String dNettAmount = "nettAmount";
    public static final String dVat = "vat";
    public static final String dGrandTotal = "grandTotal";
    public static final String dGrandTotalEuro = "grandTotalEuro";
    public static final String dDuties = "duties";
    /**
     * This value keeps the leading l of the constant name, while keys such as lBasketId map to
     * values without it ("basketId"). A hand-typed "retailQuantity" would therefore find nothing.
     */
    public static final String lRetailQuantity = "lRetailQuantity";
    public static final String sPaymentMethod = "paymentMethod";
    public static final String sFAQHeading = "faqHeading";
    /**
     * The value ends in upper-case URL, so it is a different key from one spelled "faqUrl".
     */
    public static final String sFAQUrl = "faqURL";
    public static final String sBasketItems = "basketItems";
    public static final String sTransactionCode = "transactionCode";
    public static final String sNotes = "notes";
    public static final String dDeliveryCost = "deliveryCost";
    public static final String bUseExpressDelivery = "useExpressDelivery";
    public static final String bIncludeDeliveryInsurance = "includeDeliveryInsurance";
    public static final String merchantList = "merchantList";
	public static final String sTechNotes = "techNotes";
}
