/*
 * Generic filtering helper that copies each element a Predicate accepts from a collection into a
 * new list.
 */
package za.co.quasalix.abuzzwine.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionHelper {

	/**
	 * Returns the items the predicate accepts, in the order of the given collection.
	 */
	public static <T> List<T> filter(Collection<T> target, Predicate<T> predicate) {
		// A fresh ArrayList on every call, so the source is left untouched and an empty source
		// yields an empty list.
		List<T> result = new ArrayList<T>();
		for (T item : target) {
			if (predicate.apply(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
