/*
 * IceSoap reads a browse-list entry from each reply's name element and adds a selection flag kept
 * only on the device; entries order by name, ignoring case.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import com.alexgilleran.icesoap.annotation.XMLField;

import java.io.Serializable;

/**
 * A named entry of a browse list. The name is read from the name element of each reply item; the
 * selected flag lives only on the device. Items sort by name, ignoring case.
 */
public class DataItem implements Comparable<DataItem>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string rather than null, so an item the parser never fills, such as a
	 * PriceRange, still has a name to compare.
	 */
	@XMLField("name")
	private String name = "";

	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(DataItem another) {
		// "shiraz" and "Shiraz" compare as 0, and "Avondrust" sorts before "bergkloof".
		return getName().compareToIgnoreCase(another.getName());
	}
}
