/*
 * Record of one city row whose id, name, region, postal code and main-centre flag are set once in
 * the constructor; only name and postal code are read back.
 */
package za.co.quasalix.abuzzwine.utility;

/**
 * One row of city_data.csv.
 */
public class City {

	private int id;
	private String name;
	private String region;
	private String postalCode;
	private boolean isMainCentre;

	public City(int id, String name, String region, String postalCode, boolean isMainCentre) {
		this.id = id;
		this.name = name;
		this.region = region;
		this.postalCode = postalCode;
		this.isMainCentre = isMainCentre;
	}

	public String getName() {
		return name;
	}

	public String getPostalCode() {
		return postalCode;
	}
}
