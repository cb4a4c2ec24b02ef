/*
 * Base activity for the app's screens: it supplies the header-button click handlers for navigation
 * and sets header button visibility from the stored login state. It reports activity start and
 * stop to EasyTracker, but only when the configured service URL marks production and the
 * usage-stats preference allows it. It also keeps the order basket and four reference lists
 * (regions, product types, varieties, estates) as Java-serialized ArrayLists in private app files.
 * Each loader sorts by natural order and returns an empty list on any failure. Login state is the
 * "userID" int in default SharedPreferences: a positive value means logged in, and logout wipes
 * all preferences and the order file.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.soapresponse.Merchant;
import za.co.quasalix.abuzzwine.soapresponse.ProductType;
import za.co.quasalix.abuzzwine.soapresponse.ProductVariety;
import za.co.quasalix.abuzzwine.soapresponse.Region;
import za.co.quasalix.abuzzwine.utility.Order;

public class BaseActivity extends Activity {

	/**
	 * Set to this activity in onCreate; the alert and progress dialogs built from it need onCreate
	 * to have run first.
	 */
	protected Context context;
	
	protected final int ARC_LOGIN = 0;
	protected final int ARC_UPDATE_ADDRESS = 1;
	protected final int ARC_ORDER = 2;	
	
    @Override
    public void onStart() {
		super.onStart();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);        
        // Tracking needs both production mode and the "usageStatsChecked" preference; a missing
        // key defaults to true, so tracking stays on until the preference is stored as false.
        if (isInProductionMode() && (preferences.getBoolean("usageStatsChecked", true))) {
            EasyTracker.getInstance().activityStart(this); 
        }
    }
    
    @Override
    public void onStop() {
    	super.onStop();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);        
        // Uses the same condition as onStart, so each tracked start has a matching stop.
        if (isInProductionMode() && (preferences.getBoolean("usageStatsChecked", true))) {
            EasyTracker.getInstance().activityStop(this); 
        }
    }
	
	// Converts a length in density-independent pixels to screen pixels using the display density,
	// rounded.
	public int getPixelsFromDips(float dips) {
		float scale = getResources().getDisplayMetrics().density;
		
		// Adding 0.5 before the int cast rounds to nearest for positive values: 3 dips at density
		// 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than the truncated 4.
		return (int) (dips * scale + 0.5f);
	}
	
	public boolean isUserLoggedIn() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing key reads as 0, so a user who was never stored counts as logged out.
		int userId = preferences.getInt("userID", 0); 
					
		return (userId > 0) ? true : false; 
	}
    
	public void clickHome(View view) {
		// finish() removes the current screen rather than leaving it behind the new home screen.
		finish();
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
	}
	
	public void clickProfile(View view) {
		if (isUserLoggedIn())  {
			startActivity(new Intent(getApplicationContext(), DetailSelectorActivity.class));
		} else {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
	}
	
    public void clickLogout(View view) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Clears every key in default preferences, not just login data: the profile address, the
		// tmp delivery draft and usageStatsChecked all go, so tracking reverts to its default of
		// on.
		preferences.edit().clear().commit();			
		// Overwrites the order file with an empty list, so hasOrdersOnFile returns false
		// afterwards.
		saveOrdersToDisk(new ArrayList<Order>()); 

		finish();
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
    
	public void clickBrowse(View view) {
		// Does nothing when already on the browse screen, so repeated taps don't stack copies of
		// it.
		if (!(this instanceof BrowseActivity)) {
			if (isNetworkAvailable() ) {
				startActivity(new Intent(getApplicationContext(), BrowseActivity.class));
			} else {
				new AlertDialog.Builder(context).setTitle("Connectivity")
				      .setMessage(getString(R.string.error_connection_required))
				      .setPositiveButton("OK", null).show();				
			}
		}
	}

	public void clickClubs(View view) {        
		if (!(this instanceof WineClubActivity)) {
	    	if (isNetworkAvailable() ) {
				// Clubs need both connectivity and login; a logged-out user is sent to
				// LoginActivity instead.
				if (isUserLoggedIn()) {
					startActivity(new Intent(getApplicationContext(), WineClubActivity.class));
				} else {
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));					
				}
	    	} else {
				new AlertDialog.Builder(context).setTitle("Connectivity")
				      .setMessage(getString(R.string.error_connection_required))
				      .setPositiveButton("OK", null).show();
	    	}
		}
	}
		   	
	public void clickBuzz(View view) {
		Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
		intent.putExtra("faqHeading",  "FAQ");		
		intent.putExtra("faqURL", getString(R.string.faq_url));
		
		startActivity(intent);
	}
	
	public void clickTreasureHunt(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.investor_club_url))));

	}
	
	public void clickFacebook(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplewineshop")));		
	}
	
	protected boolean isInProductionMode() {
		String wsdlUrl = getString(R.string.wsdl_url);

		// Production is detected by the WSDL URL containing a fixed host fragment, compared
		// case-insensitively; any other URL turns analytics off.
		return ((wsdlUrl != null)? wsdlUrl.toLowerCase().contains("wineshop.example") : false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this; 

	}
	
	@Override 
	protected void onPostCreate (Bundle savedInstanceState) {
	    // Runs after the subclass's onCreate has set its layout, so the header buttons can be
	    // found; onResume repeats it, so a login or logout done on another screen shows on return.
	    setHeaderButtonVisibility();
		
		super.onPostCreate(savedInstanceState);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setHeaderButtonVisibility();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);		
	}
		
	protected ProgressDialog showProgressDialog(String title, String msg) {
		// The caller holds the returned dialog and must dismiss it.
		return ProgressDialog.show(context, title, msg);
	}
	
	protected String getDeliveryAddress() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);  

    	String deliveryUnit = sharedPreferences.getString("deliveryUnit", "");     	
    	String deliveryStreet = sharedPreferences.getString("deliveryStreet", "");
    	String deliverySuburb = sharedPreferences.getString("deliverySuburb", "");
    	String deliveryCity = sharedPreferences.getString("deliveryCity", "");
    	String deliveryCode = sharedPreferences.getString("deliveryCode", "");
    	
    	// An empty unit or suburb is dropped together with its separator; unit "", street "1 Main
    	// Rd", suburb "Greenside", city "Town", code "2193" gives "1 Main Rd, Greenside, Town,
    	// 2193". Other empty fields keep their commas.
    	String address = (deliveryUnit.length() == 0)? deliveryStreet : (deliveryUnit + ", " + deliveryStreet);
    	address += ", " + ((deliverySuburb.length() == 0)? deliveryCity : (deliverySuburb + ", " + deliveryCity)); 
    	address += ", " + deliveryCode;    		
    	
    	return address;
	}
	
	
	protected boolean hasOrdersOnFile() {
		// Deserializes the whole order file just to test for emptiness; a missing or unreadable
		// file counts as no orders.
		ArrayList<Order> data = loadOrdersFromDisk();

		return (data.size() > 0);
	}
	
	protected void saveOrdersToDisk(ArrayList<Order> orders) {
		// Each save replaces the file, since MODE_PRIVATE without append truncates it; failures
		// are only logged, so callers can't tell whether a save succeeded.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput("order_data.dat", Context.MODE_PRIVATE))) {
			out.writeObject(orders);
			out.flush();  
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to save orders: " + e.getMessage() , e);
		}
	}

	@SuppressWarnings("unchecked")
	protected ArrayList<Order> loadOrdersFromDisk() {
		ArrayList<Order> orders = null; 
		
		// Any exception, such as a missing file on first run, a failed deserialization or a failed
		// cast or sort, yields an empty list, so callers never get null.
		try (ObjectInputStream in = new ObjectInputStream(openFileInput("order_data.dat"))) {
			orders = (ArrayList<Order>) in.readObject();			
			// Sorts by Order's natural ordering, so index 0 is the first order in that order;
			// clearOrdersIfRegionDifferent reads that entry.
			Collections.sort(orders);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to load orders: " + e.getMessage() , e);
			orders = new ArrayList<Order>();
		}
		
		return orders;
	}

	protected boolean isProductInOrderList(int productId) {
		boolean result = false; 
		ArrayList<Order> orders = loadOrdersFromDisk();
		
		for (Order order : orders) {
			if (order.getProductID() == productId) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	protected void clearOrdersIfRegionDifferent(int regionId) {
		List<Order> orders = loadOrdersFromDisk();
		// Only the first order's region is checked. With no orders the argument is used, so the
		// condition below is false and nothing is written. Orders from region 3 with regionId 5
		// empty the basket.
		int orderRegionID = (orders.size() > 0)? orders.get(0).getRegionId() : regionId;
		
		if ((orders.size() > 0) && (orderRegionID != regionId))  {
			saveOrdersToDisk(new ArrayList<Order>());
		}			
	}	
	
	protected void saveRegionsToDisk(ArrayList<Region> regions) {
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput("region_data.dat", Context.MODE_PRIVATE))) {
			out.writeObject(regions);
			out.flush();  
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to save regions: " + e.getMessage() , e);
		}
	}
	
	protected String[] getRegionsFromDisk() {
		List<Region> data = loadRegionsFromDisk();
		// Names follow the sorted order of loadRegionsFromDisk, so array indexes match that list;
		// a missing file gives a zero-length array.
		String[] regArray = new String[data.size()];
		
		for (int i = 0; i < data.size(); i++) {
				regArray[i] = data.get(i).getName();
		}

		return regArray;
	}
	
	protected int getRegionIdByName(String regionName) {
		// -1 means not found; null or empty names return it without reading the file.
		int result = -1; 

		if ((regionName != null) && (regionName.length() != 0)) {
			List<Region> regions = loadRegionsFromDisk();

			for (Region reg : regions) {
				// Matching ignores case, and the first match wins if names repeat.
				if (regionName.compareToIgnoreCase(reg.getName()) == 0) {
					result = reg.getRegionID();
					break;
				}				
			}
		}
		
		return result; 				
	}
	
	protected String getRegionNameById(int regionId) {
		// Stays empty when no region has the ID, including when the region file was never saved.
		String result = "";
		List<Region> regions = loadRegionsFromDisk();

		for (Region reg : regions) {
			if (reg.getRegionID() == regionId) {
				result = reg.getName();
				break;
			}				
		}

		return result;		
	}
	
	
	@SuppressWarnings("unchecked")
	protected ArrayList<Region> loadRegionsFromDisk() {
		ArrayList<Region> regions = null; 
		
		try (ObjectInputStream in = new ObjectInputStream(openFileInput("region_data.dat"))) {
			regions = (ArrayList<Region>) in.readObject();			
			Collections.sort(regions);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to load regions: " + e.getMessage() , e);
			regions = new ArrayList<Region>();
		}
		
		return regions;
	}

	protected void saveProductTypesToDisk(ArrayList<ProductType> productTypes) {
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput("product_type_data.dat", Context.MODE_PRIVATE))) {
			out.writeObject(productTypes);
			out.flush();  
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to save product types: " + e.getMessage() , e);
		}		
	}
	
	@SuppressWarnings("unchecked")
	protected ArrayList<ProductType> loadProductTypesFromDisk() {
		ArrayList<ProductType> productTypes = null; 
		
		try (ObjectInputStream in = new ObjectInputStream(openFileInput("product_type_data.dat"))) {
			productTypes = (ArrayList<ProductType>) in.readObject();			
			Collections.sort(productTypes);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to load product types: " + e.getMessage() , e);
			productTypes = new ArrayList<ProductType>();
		}
		
		return productTypes;		
	}
	
	protected void saveProductVarietysToDisk(ArrayList<ProductVariety> productVarietys) {
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput("product_variety_data.dat", Context.MODE_PRIVATE))) {
			out.writeObject(productVarietys);
			out.flush();  
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to save product varieties: " + e.getMessage() , e);
		}		
	}
	
	@SuppressWarnings("unchecked")
	protected ArrayList<ProductVariety> loadProductVarietysFromDisk() {
		ArrayList<ProductVariety> productVarietys = null; 
		
		try (ObjectInputStream in = new ObjectInputStream(openFileInput("product_variety_data.dat"))) {
			productVarietys = (ArrayList<ProductVariety>) in.readObject();			
			Collections.sort(productVarietys);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to load product varieties: " + e.getMessage() , e);
			productVarietys = new ArrayList<ProductVariety>();
		}
		
		return productVarietys;		
	}
		
	protected void saveEstatesToDisk(ArrayList<Merchant> estates) {
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput("estate_data.dat", Context.MODE_PRIVATE))) {
			out.writeObject(estates);
			out.flush();  
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to save estates: " + e.getMessage() , e);
		}		
	}
	
	@SuppressWarnings("unchecked")
	protected ArrayList<Merchant> loadEstatesFromDisk() {
		ArrayList<Merchant> estates = null; 
		
		try (ObjectInputStream in = new ObjectInputStream(openFileInput("estate_data.dat"))) {
			estates = (ArrayList<Merchant>) in.readObject();			
			Collections.sort(estates);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Failed to load estates: " + e.getMessage() , e);
			estates = new ArrayList<Merchant>();
		}
		
		return estates;		
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    // A null active network counts as unavailable.
	    return (activeNetworkInfo != null)? activeNetworkInfo.isConnected() : false;
	}
	
	private void setHeaderButtonVisibility() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// findViewById returns null when the current layout lacks a button, so each one is guarded
		// and screens without a header are unaffected.
		Button logoutButton = (Button)findViewById(R.id.btnLogout);
		ImageButton homeButton = (ImageButton)findViewById(R.id.btnHome);		
		ImageButton profileButton = (ImageButton)findViewById(R.id.btnProfile);

    	if (logoutButton != null) {
			// Same login test as isUserLoggedIn; INVISIBLE keeps the button's space in the layout,
			// unlike the GONE used for the profile button.
			if (preferences.getInt("userID", 0) > 0) {		
				logoutButton.setVisibility(View.VISIBLE);		
			} else {
				logoutButton.setVisibility(View.INVISIBLE);		
			}
    	}

    	if (homeButton != null) {
			if (this instanceof MainActivity) {		
				homeButton.setVisibility(View.INVISIBLE);		
			} else {
				homeButton.setVisibility(View.VISIBLE);		
			}
    	}
    	
    	if (profileButton != null) {
			if ((this instanceof MyDetailsActivity) ) {		
				profileButton.setVisibility(View.GONE);		
			} else {
				profileButton.setVisibility(View.VISIBLE);		
			}
    	}	    	
		
	}
}
