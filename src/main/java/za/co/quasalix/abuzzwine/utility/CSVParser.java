/*
 * Turns the fields of one comma-split CSV line into an object of type T; CSVProcessor calls it
 * once for each data row.
 */
package za.co.quasalix.abuzzwine.utility;

public interface CSVParser<T> {

	T parse(String[] data);

}
