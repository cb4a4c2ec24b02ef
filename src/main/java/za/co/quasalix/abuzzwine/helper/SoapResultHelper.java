/*
 * Turns the result codes a SOAP service returns into enum constants. It also keeps two codes as
 * plain strings, so the raw result text can be compared directly.
 */
package za.co.quasalix.abuzzwine.helper;

public class SoapResultHelper {
    
    /**
     * Enum.valueOf matches names exactly and case-sensitively. "SUCCESS" gives SUCCESS, but
     * "success", an empty string or an unlisted code throws IllegalArgumentException, so each new
     * service code needs a constant here before getResult can return it. Reordering the constants
     * does not affect valueOf, but it does change ordinal().
     */
    public static enum SoapResult {
        
        // Actual strings must match exactly the values that will be returned by the service
        SUCCESS,
        SUCCESS_NO_CUSTOMER_DETAILS,
        INVALID_USER_LOGIN,
        INVALID_USER_ID,
        INVALID_CARDNUMBER_FORMAT,
        INVALID_EMPLOYEE_CARD_NUMBER,
        INVALID_EMPLOYEE_CODE,
        INVALID_CUSTOMER_CARD_NUMBER,
        INVALID_CURRENCY,
        INVALID_GRAND_TOTAL,
        INVALID_REDEEM_VALUE,
        INVALID_PRODUCT_ID,
        INVALID_FIRST_NAME,
        INVALID_SURNAME,
        INVALID_CELLPHONE,
        INVALID_EMAIL_ADDRESS,
        INVALID_PASSWORD,
        INVALID_MERCHANT_GROUP,
        INVALID_TRANSACTION_ID,
        LAST_TRANSACTION_NOT_AVAILABLE,
        TRANSACTION_ALREADY_CANCELLED,
        NAME_AND_SURNAME_REQUIRED,
        CELLPHONE_NUMBER_OR_EMAIL_ADDRESS_REQUIRED,
        COULD_NOT_REGISTER_THE_CARD,
        EMAILADDRESS_ALREADY_LINKED_TO_CARD_AT_THIS_MERCHANTGROUP,
        CUSTOMER_DETAILS_ALREADY_CAPTURED,
        INTERNAL_ERROR,
        EMAILADDRESS_REQUIRED,
        INVALID_EMAILADDRESS_CARDNUMBER_COMBINATION,
        INVALID_BASKET_ID,
        INVALID_BASKETITEMS,
        INVALID_TRANSACTION_CODE,
        INVALID_PARAMETER_NAME,
        INVALID_PARAMETER_PHONE,
        INVALID_PARAMETER_STREET,
        INVALID_PARAMETER_CITY,
        INVALID_PARAMETER_CODE,
        INVALID_PARAMETER_TOTALCOST,
        INVALID_PARAMETER_SHIPPINGCOST,
        INVALID_PARAMETER_TRANSACTIONCODE,
        INVALID_PARAMETER_PAYMENTTYPE,
        INVALID_PARAMETER_PURCHASES,
        ORDER_ALREADY_CONFIRMED,
        ORDER_ALREADY_CANCELLED,
        ORDER_HAS_NOT_BEEN_CONFIRMED,
        INVALID_REDEMPTION_VALUES,
        INVALID_ORGANIZATION_ID,
        INVALID_VARIETY_ID,
        INVALID_TYPE_ID,
        INVALID_CATEGORY_ID,
        INVALID_DELIVERY_CITY,
        INVALID_REGION_ID,
        IDNUMBER_REQUIRED,
        INVALID_EMAIL_AND_PASSWORD,
        CREDIT_CARD_URL_FAILED,
        CREDIT_CARD_TRANSACTION_FAILED,
        CC_TRANSACTION_URL_FAILED,
        CC_TRANSACTION_FAILED,
        
    }
    
    /**
     * Spelled the same as SoapResult.SUCCESS. The response classes' isSuccessful() is therefore
     * true exactly when getResult() would return SoapResult.SUCCESS.
     */
    public static final String SUCCESS = "SUCCESS";
    /**
     * Same spelling as the enum constant of that name, so the raw result string can be compared
     * without calling valueOf.
     */
    public static final String INVALID_EMAIL_AND_PASSWORD = "INVALID_EMAIL_AND_PASSWORD";
}
