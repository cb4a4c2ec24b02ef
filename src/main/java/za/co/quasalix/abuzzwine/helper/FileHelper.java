/*
 * Six data file names kept as shared constants, so the code that saves a data set and the code
 * that loads it refer to the same file.
 */
package za.co.quasalix.abuzzwine.helper;

public class FileHelper {
    
    public static final String ESTATE_DATA_FILE = "estate_data.dat";
    public static final String REGION_DATA_FILE = "region_data.dat";
    public static final String PRODUCT_TYPE_DATA_FILE = "product_type_data.dat";
    public static final String PRODUCT_VARIETY_DATA_FILE = "product_variety_data.dat";
    public static final String PRODUCT_DATA_FILE = "product_data.dat";
    public static final String ORDER_DATA_FILE = "order_data.dat";

}
