/*
 * Single-method test reporting whether an item matches a condition.
 */
package za.co.quasalix.abuzzwine.utility;

public interface Predicate<T> {    
	boolean apply(T item);
}
