/*
 * Loads the list of cities from the city_data.csv asset once, when the object is constructed. It
 * then answers lookups from that list: all suburb names, all distinct postal codes, or the postal
 * codes of one suburb. Asset reading goes through CSVProcessor with CityCSVParser, so the file's
 * first line is taken as a header.
 */
package za.co.quasalix.abuzzwine.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityService {

	private Context _context;
	private List<City> _cities;

	public CityService(Context context) {
		setContext(context);
		// The context must be set first, because getCities reads the asset through getContext.
		// setContext called later does not reload the list.
		setCities(getCities());
	}

	public void setContext(Context context) {
		_context = context;
	}

	private void setCities(List<City> cities) {
		_cities = cities;
	}

	private Context getContext() {
		return _context;
	}

	public List<String> getSuburbs() {
		List<String> suburbs = new ArrayList<String>();
		// _cities is null when loading failed, and then every lookup returns an empty list.
		if (null != _cities && _cities.size() > 0) {
			for (City city : _cities) {
				// Names are upper-cased and kept even when repeated, so two cities named
				// "Rosebank" give two "ROSEBANK" entries.
				suburbs.add(city.getName().toUpperCase());
			}
		}
		Collections.sort(suburbs);
		return suburbs;
	}

	public List<String> getPostalCodes() {
		List<String> postalCodes = new ArrayList<String>();
		if (null != _cities && _cities.size() > 0) {
			for (City city : _cities) {
				// contains makes each check a linear scan, but it keeps each postal code only once
				// before sorting.
				if (!postalCodes.contains(city.getPostalCode())) {
					postalCodes.add(city.getPostalCode());
				}
			}
		}
		Collections.sort(postalCodes);
		return postalCodes;
	}
	
	public List<String> getPostalCodes(String suburb) {
		List<String> postalCodes = new ArrayList<String>();
		if (null != _cities && _cities.size() > 0) {
			for (City city : _cities) {
				// The name is matched ignoring case, so "rosebank" finds "ROSEBANK". The result
				// keeps file order and can repeat a code.
				if (city.getName().equalsIgnoreCase(suburb)) {
					postalCodes.add(city.getPostalCode());				
				}
			}
		}
		return postalCodes;
	}
	
	private List<City> getCities() {
		List<City> cities = null;
		InputStream is = null;
		try {
			is = getContext().getResources().getAssets().open("city_data.csv");
			BufferedReader reader =  new BufferedReader(new InputStreamReader(is));
			CSVProcessor processor = new CSVProcessor();
			CityCSVParser parser = new CityCSVParser();
			cities = processor.process(reader, parser);
		}catch (IOException ex) {
			// On an IOException the error is logged and null is returned, which the lookups treat
			// as having no cities.
			Log.e("CityService", "getCities failed: " + ex.getMessage(), ex);			
		}finally {
			if (null!=is) {
				try {
					is.close();
					is=null;
				} catch (IOException e) {
					// ignore;
				}
			}
		}
		return cities;
	}
}
