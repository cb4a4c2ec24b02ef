/*
 * Key strings and int defaults for stored user data. They cover identity and login, a home
 * address, a delivery address with its region, a tmp-prefixed set that repeats the delivery fields
 * and adds contact, notes and delivery-option flags, four day-of-year keys and three agreement
 * flags. Each key's value equals its field name, and all values are distinct, so no two settings
 * share a key.
 */
package za.co.quasalix.abuzzwine.helper;

public class PreferenceHelper {
      
    public static final String name = "name";
    public static final String firstName = "firstName";
    public static final String lastName = "lastName";
    public static final String email = "email";
    /**
     * The value uses a lower-case p, while IntentExtraHelper.sCellPhone uses "cellPhone", so the
     * two keys cannot be swapped.
     */
    public static final String cellphone = "cellphone";
    public static final String idNumber = "idNumber";
    public static final String birthday = "birthday";
    public static final String userID = "userID";
    public static final String regionId = "regionId";
    public static final String password = "password";
    /**
     * There are four day-of-year keys, named after four of the FileHelper data files.
     * PRODUCT_DATA_FILE and ORDER_DATA_FILE have no matching key.
     */
    public static final String regionDayOfYear = "regionDayOfYear";
    public static final String estateDayOfYear = "estateDayOfYear";
    public static final String productTypeDayOfYear = "productTypeDayOfYear";
    public static final String productVarietyDayOfYear = "productVarietyDayOfYear";
    public static final String basketId = "basketId";
    public static final String homeStreet = "homeStreet";
    public static final String homeUnit = "homeUnit";
    public static final String homeSuburb = "homeSuburb";
    public static final String homeCity = "homeCity";
    public static final String homeCode = "homeCode";
    public static final String deliveryStreet = "deliveryStreet";
    public static final String deliveryUnit = "deliveryUnit";
    public static final String deliverySuburb = "deliverySuburb";
    public static final String deliveryCity = "deliveryCity";
    public static final String deliveryCode = "deliveryCode";
    public static final String deliveryRegionId = "deliveryRegionId";
    /**
     * The tmp-prefixed keys are separate entries from the delivery keys, so writing one set leaves
     * the other unchanged.
     */
    public static final String tmpName = "tmpName";
    public static final String tmpStreet = "tmpStreet";
    public static final String tmpUnit = "tmpUnit";
    public static final String tmpSuburb = "tmpSuburb";
    public static final String tmpCity = "tmpCity";
    public static final String tmpCode = "tmpCode";
    public static final String tmpEmail = "tmpEmail";
    public static final String tmpCellPhone = "tmpCellPhone";
    public static final String tmpRegionId = "tmpRegionId";
    public static final String tmpNotes = "tmpNotes";
    public static final String tmpIncludeDeliveryInsurance = "tmpIncludeDeliveryInsurance";
    public static final String tmpUseExpressDelivery = "tmpUseExpressDelivery";
    public static final String usageStatsChecked = "usageStatsChecked";
    public static final String termsChecked = "termsChecked";
    public static final String legalChecked = "legalChecked";
    
    
    /**
     * Both defaults are 0, which differs from regionIdZAF (1), so a region equal to
     * defaultRegionId never compares equal to regionIdZAF.
     */
    public static final int defaultUserId = 0;
    public static final int defaultRegionId = 0;
    public static final int regionIdZAF = 1;
    
    
}
