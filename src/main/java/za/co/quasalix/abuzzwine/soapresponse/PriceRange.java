/*
 * Browse price-group entry holding a fixed id and changeable min and max bounds; it never sets the
 * inherited name, which stays empty.
 */
package za.co.quasalix.abuzzwine.soapresponse;

/**
 * The single entry of the browse price group: the price bounds a search sends.
 */
public class PriceRange extends DataItem {

	private static final long serialVersionUID = 1L;

	private final int id;
	private float minValue;
	private float maxValue;

	public PriceRange(int id, float minValue, float maxValue) {
		this.id = id;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * The setters take any float; nothing in this class keeps the minimum at or below the maximum.
	 */
	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}
}
