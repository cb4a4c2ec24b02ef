/*
 * Builds a City from one CSV row, reading the id, name, region, postal code and main-centre flag
 * from columns 0 to 4.
 */
package za.co.quasalix.abuzzwine.utility;

public class CityCSVParser implements CSVParser<City> {

	@Override
	public City parse(String[] data) {
		City city;
		int id = Integer.parseInt(data[0]);
		String name = data[1];
		String region = data[2];
		String postalCode = data[3];
		// Only "t" or "T" in the fifth column marks a main centre; any other value gives false.
		boolean isMainCentre = (data[4].equalsIgnoreCase("t")) ? true : false;
		city = new City(id, name, region, postalCode, isMainCentre);
		return city;
	}

}
