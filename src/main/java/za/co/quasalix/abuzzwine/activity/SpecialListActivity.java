/*
 * Lists specials fetched by a SOAP getWines call, using the filters passed in the launching
 * Intent. The user ticks wines and picks a bottle count for each. Selections are kept in
 * _purchaseOrder, which is written to disk after each change and reloaded on resume and when the
 * delivery screen returns. Checkout requires a logged-in user (userID > 0). It builds a basket
 * string from the orders, creates the basket over SOAP, drops any product ids the server rejects,
 * and then opens the delivery details screen.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11ListObserver;
import com.alexgilleran.icesoap.observer.SOAP11Observer;
import com.alexgilleran.icesoap.request.Request;
import com.alexgilleran.icesoap.request.RequestFactory;
import com.alexgilleran.icesoap.request.SOAP11ListRequest;
import com.alexgilleran.icesoap.request.SOAP11Request;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;
import com.alexgilleran.icesoap.soapfault.SOAP11Fault;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.CreateBasketEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetWinesEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.SoapResultHelper;
import za.co.quasalix.abuzzwine.soapresponse.Basket;
import za.co.quasalix.abuzzwine.soapresponse.Special;
import za.co.quasalix.abuzzwine.utility.Order;

/**
 * SpecialListActivity: Shows Specials list and handles basket
 *
 */
public class SpecialListActivity extends BaseActivity{
	private SharedPreferences _pref;
	private ListView _specialList;
	private List<Special> _specials;
	private TextView lblNoResult;
	private TextView lblCheckoutHelp;
	/**
	 * A value of 0 means not logged in; this blocks checkout and hides the basket button. It is
	 * refreshed from a successful login result.
	 */
	private int _userID;
	/**
	 * Stays null until the getWines callback in populateSpecials builds it, so code that runs
	 * earlier must check for null.
	 */
	private Special.SpecialAdapter _specialAdapter;
	private String merchantList;
	private String typeList;
	private String varietyList;
	private double minPrice;
	private double maxPrice;
	private int regionId;
	private RequestFactory _requestFactory;
	
	/**
	 * The same list object is handed to SpecialAdapter, and it is saved to disk after every add,
	 * update or removal.
	 */
	private ArrayList<Order> _purchaseOrder;
	/**
	 * The sale category sent with every getWines request; nothing here changes it.
	 */
	private String _selectSaleCat = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_list);
		
		_purchaseOrder = loadOrdersFromDisk();
		
		Intent intent = getIntent();
        merchantList = intent.getExtras().getString("merchantList");
        typeList = intent.getExtras().getString("typeList");
        varietyList = intent.getExtras().getString("varietyList");
        minPrice = intent.getExtras().getDouble("minPrice");
        maxPrice = intent.getExtras().getDouble("maxPrice");
        regionId = intent.getExtras().getInt("regionId");

		_pref = PreferenceManager.getDefaultSharedPreferences(this);
		_userID = _pref.getInt("userID",0);
		_requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
		
		_specialList = (ListView)findViewById(R.id.specialsList);
		lblNoResult = (TextView)findViewById(R.id.lblNoResult);
		lblCheckoutHelp = (TextView)findViewById(R.id.lblCheckouthHelp);
		_specialList.setVisibility(View.GONE);
		lblNoResult.setVisibility(View.GONE);
		_specialList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// listen for item click and change adapter images for selected
		_specialList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				//for displaying checked state
				boolean isSelected = _specialAdapter.selection(pos);
				// selection(pos) reports whether the row is now selected; the cancel and bad-input
				// paths below call it again on the same position to clear that state and uncheck
				// the row.
				_specialList.setItemChecked(pos, true);
				
				if(isSelected){
					final Special sp = _specialAdapter.getItem(pos);
					// get strings for numbers to be added to spinner
					List<String> numberOptions = new ArrayList<String>();
					// There are 16 options, each a multiple of the retail quantity; for example, a
					// retail quantity of 6 gives 6, 12, ..., 96. A retail quantity of 0 makes
					// every option 0, which takes the deselect path below.
					for(int i = 1; i <= 16; i++)
						numberOptions.add("" + (sp.getRetailQuantity() * i));

					final Spinner _spinnerNumBottles = new Spinner(context);
				    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, numberOptions);
				    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    _spinnerNumBottles.setAdapter(adapter);
				   
					new AlertDialog.Builder(SpecialListActivity.this)
					.setTitle("Nr of Bottles")
					.setView(_spinnerNumBottles)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(!_spinnerNumBottles.getSelectedItem().toString().equals("")){
								int number = 0;
								try{
									number = Integer.parseInt(_spinnerNumBottles.getSelectedItem().toString());
									// A count of zero or less is not stored; the row is deselected
									// again instead.
									if(number > 0){// if 0 ignore
										Special sp = _specialAdapter.getItem(pos);
										//check if this ordering already exists, update instead
										for(Order or : _purchaseOrder){
											// Product ids are unique within _purchaseOrder:
											// picking the same wine again adds to the existing
											// quantity rather than adding a second order.
											if(or.getProductID() == sp.getProductID()){
												or.increaseQuantity(number);
												//save purchaseOrder
												saveOrdersToDisk(_purchaseOrder);
												// Returning here skips the append below, so the
												// product is never added twice.
												return;
											}
										}
										// The region is stored with each order, and the item count
										// is the chosen bottle number.
										_purchaseOrder.add(new Order(sp.getProductID(),
												sp.getName(), 
												sp.getMerchantName(), 
												sp.getVintage(), 
												number, 
												sp.getRetailQuantity(), 
												sp.getPrice(), 
												sp.getTechNotes(), 
												sp.getNotes(), 
												sp.getMerchantGroupID(),
												regionId));
										
										saveOrdersToDisk(_purchaseOrder);
									}
									else{
										_specialAdapter.selection(pos);
										_specialList.setItemChecked(pos, false);
									}
								}catch(NumberFormatException ex){
									// If the spinner text is not an integer, the user sees an
									// error and the tick is undone, so the row does not stay
									// checked with no order behind it.
									new AlertDialog.Builder(context).setTitle("Error").setMessage(getString(R.string.error_invalid_number)).setPositiveButton("OK", null).show();
									_specialAdapter.selection(pos);
									_specialList.setItemChecked(pos, false);
								}
							}
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						// Cancel undoes the tick. With setCancelable(false), the dialog can only
						// close through OK or Cancel, so every close either records an order or
						// reverses the selection.
						public void onClick(DialogInterface dialog, int which) {
							_specialAdapter.selection(pos);
							_specialList.setItemChecked(pos, false);
						}
					 }) 
					 .setCancelable(false) 
					 .create() 
					 .show();	
				}
				else{ //remove if in _purchaseOrder list
					// Unticking removes the first order with that product id and saves. Stopping
					// after one match is enough because the update path above keeps product ids
					// unique.
					for(int i = 0; i < _purchaseOrder.size(); i++){
						if(_purchaseOrder.get(i).getProductID() == _specialAdapter.getItem(pos).getProductID()){
							_purchaseOrder.remove(i);
							
							//save purchaseOrder
							saveOrdersToDisk(_purchaseOrder);
							
							break;
						}
					}
				}
			}
			
		});
		
		// This runs before the async load, so the button reflects only the login state and the
		// orders on file.
		setViewBasketBtnVisibility();
		populateSpecials();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//update selected wines from current orderlist
		if(_specialList != null){
			// The adapter is null until the getWines reply arrives, so a resume before then only
			// refreshes the basket button.
			if(_specialAdapter != null){
				_purchaseOrder = loadOrdersFromDisk();
				
				// Rows whose product is in the reloaded orders are ticked; rows without an order
				// are not unticked here.
				for(int i = 0; i < _specialList.getAdapter().getCount(); i++){
					Special sp = (Special)_specialList.getAdapter().getItem(i);
					for(Order or : _purchaseOrder){
						if(or.getProductID() == sp.getProductID()){
							_specialAdapter.setItemState(i, true);
							_specialList.setItemChecked(i, true);
							break;
						}
					}
				}
				
				_specialAdapter.notifyDataSetChanged();
			}
		}
		
		setViewBasketBtnVisibility();
	}
	
	public void setViewBasketBtnVisibility(){
		Button btn = (Button)findViewById(R.id.btnViewBasket);
		
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if(_userID > 0 && hasOrdersOnFile())
			btn.setVisibility(View.VISIBLE);
		else
			btn.setVisibility(View.INVISIBLE);
	}
	
	public void createBasketAndRedirect(final String basketItemsString){
		final ProgressDialog dlg = showProgressDialog("Create Basket", "Creating...");
		CreateBasketEnvelope basketEnv = new CreateBasketEnvelope(_userID, basketItemsString);
		// The request uses the WSDL URL from resources, an empty SOAP action, and parses the reply
		// as a Basket.
		SOAP11Request<Basket> basketRequest = _requestFactory.buildRequest(getString(R.string.wsdl_url), basketEnv, "", Basket.class); 
		basketRequest.execute(new SOAP11Observer<Basket>(){
			public void onCompletion(Request<Basket, SOAP11Fault> request) {
				dlg.dismiss();
				if (request.getException() != null){
					new AlertDialog.Builder(context).setTitle("Error").setMessage(getString(R.string.error_server_down)).setPositiveButton("OK", null).show();
				}else{
					Basket basket = request.getResult();
					// A basket id of 0 means the server did not create a basket, so no navigation
					// happens.
					if(basket.getBasketID() != 0){
						// basket.getResult() must name a SoapResult constant, because Enum.valueOf
						// throws for any other string.
						if(Enum.valueOf(SoapResultHelper.SoapResult.class, basket.getResult()) == SoapResultHelper.SoapResult.INVALID_PRODUCT_ID){
							Toast.makeText(context, R.string.error_product_not_found, Toast.LENGTH_LONG).show();
							//remove invalid id's from _purchaseOrder
							for(int i=0; i<basket.getInvalidProductIds().length; i++){
								String productId = basket.getInvalidProductIds()[i];
								// Each rejected id is parsed as an int and removes at most one
								// matching order, searching from the end of the list.
								for(int j=_purchaseOrder.size()-1; j >= 0; j--){
									if(_purchaseOrder.get(j).getProductID() == Integer.parseInt(productId)){
										_purchaseOrder.remove(j);
										break;
									}
								}
							}
						}
						
						// The orders are saved, with rejected ids already removed, before leaving,
						// so the next screen and the later reload both see them.
						Intent intent = new Intent(SpecialListActivity.this, DeliveryDetailsActivity.class);
						//save purchaseOrder
						saveOrdersToDisk(_purchaseOrder);
						intent.putExtra("regionId", regionId);
						intent.putExtra("basketItems", basketItemsString);
						intent.putExtra("basketId", basket.getBasketID());
						// ARC_ORDER makes onActivityResult reload the saved orders on return.
						startActivityForResult(intent, ARC_ORDER);
					}else{
						new AlertDialog.Builder(context).setTitle("Basket error").setMessage("The system could not accept your basket items").setPositiveButton("OK", null).show();
					}
				}
			}
			
			public void onException(Request<Basket, SOAP11Fault> request, SOAPException e) {
				Log.e(this.getClass().getName(), "createBasket error: " + e.getMessage(), e);
			}
		});
	}
	
	public void clickCheckout(View v){
		// A user id above 0 counts as logged in.
		if(_userID > 0){
			//check that there are orders
			if(_purchaseOrder.size() > 0){
				//build basket items from the orders
				String basketItemsString = getBasketItems(_purchaseOrder);
				//call create basket and redirect to delivery details screen
				createBasketAndRedirect(basketItemsString);
			}
			else{
				Toast.makeText(context, R.string.error_cart_empty, Toast.LENGTH_SHORT).show();
			}
		}
		
		else{
			// When not logged in, the only button opens the login screen; the dialog cannot be
			// dismissed any other way.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle("Login"); 
			builder.setMessage("You are not currently logged in, please log in") 
				   .setCancelable(false) 
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	           public void onClick(DialogInterface dialog, int id) { 
	        	 Intent intent = new Intent(SpecialListActivity.this, LoginActivity.class); 
	 			 //save purchaseOrder
	 			 saveOrdersToDisk(_purchaseOrder);
	 			 intent.putExtra("source", SpecialListActivity.class.getName());
	 			 // ARC_LOGIN is answered in onActivityResult, which takes userID from a
	 			 // RESULT_OK reply. Orders are saved first so they survive the login screen.
	 			 startActivityForResult(intent, ARC_LOGIN); 
	           }
				});
			 AlertDialog alert = builder.create(); 
			 alert.show();
		}
	}
	
	/*
	 * Get Specials
	 */
	public void populateSpecials(){
		_specials = new ArrayList<Special>();
		
		// The region id is sent as a string, along with the filters from the Intent and the fixed
		// sale category.
		GetWinesEnvelope wineEnv = new GetWinesEnvelope(_pref.getInt("userID", 0), regionId + "", merchantList, varietyList, typeList, _selectSaleCat, minPrice, maxPrice);
		SOAP11ListRequest<Special> wineRequest = _requestFactory.buildListRequest(getString(R.string.wsdl_url), wineEnv, "", Special.class); 
		final ProgressDialog dlg = showProgressDialog("Search", "Loading");
		wineRequest.execute(new SOAP11ListObserver<Special>() {
			public void onCompletion(Request<List<Special>, SOAP11Fault> request) {
				dlg.dismiss();
				if (request.getException() != null){
					new AlertDialog.Builder(context).setTitle("Error").setMessage(getString(R.string.error_server_down)).setPositiveButton("OK", null).show();
				}else{
					_specials = request.getResult();
					lblCheckoutHelp.setText("Search returned " + _specials.size() + " entries, select a wine to add to the basket");
					
					// The specials are sorted by Special's own ordering before display.
					Collections.sort(_specials);
					
					// An empty result, or a first entry with an empty name, is treated as "no
					// results".
					if(_specials != null && !_specials.isEmpty() && _specials.get(0).getName().length() > 0){
						_specialAdapter = new Special.SpecialAdapter(getApplicationContext(), R.layout.row_special, _specials, _purchaseOrder);
						_specialList.setAdapter(_specialAdapter);
						_specialList.setVisibility(View.VISIBLE);
						lblNoResult.setVisibility(View.GONE);
					}
					else{
						// An empty adapter is still installed, so onResume and onActivityResult
						// find a non-null adapter even after a search with no results.
						_specialAdapter = new Special.SpecialAdapter(getApplicationContext(), R.layout.row_special, new ArrayList<Special>(), _purchaseOrder);
						_specialList.setAdapter(_specialAdapter);
						_specialList.setVisibility(View.GONE);
						lblNoResult.setVisibility(View.VISIBLE);
						Toast.makeText(context, "No results", Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onException(Request<List<Special>, SOAP11Fault> request, SOAPException e) {
				Log.e(this.getClass().getName(), "getWines() failed: " + e.getMessage(), e);
			}

			// Items are not handled one by one; the whole list is processed in onCompletion.
			@Override
			public void onNewItem(Request<List<Special>, SOAP11Fault> request, Special item) {
			}
		});
	}
	
	public void clickViewBasket(View v){
		// Viewing the basket follows the same path as checkout: a login check, then basket
		// creation.
		clickCheckout(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a RESULT_OK login reply updates the user id; a cancelled login leaves it at its
		// current value.
		if(requestCode == ARC_LOGIN && resultCode == Activity.RESULT_OK){
			_userID = intent.getIntExtra("userID", 0);
		}
		else if(requestCode == ARC_ORDER){
			//update orders from disk, and reload adapter, which a failed search never made
			_purchaseOrder = loadOrdersFromDisk();
			if(_specialAdapter != null){
				// The adapter gets the newly loaded list, because loadOrdersFromDisk replaced the
				// object it was holding.
				_specialAdapter.setOrderList(_purchaseOrder);
				_specialAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * This sorts the caller's list in place, which here is _purchaseOrder itself.
	 */
	private String getBasketItems(List<Order> orders){
		//sort the list
		Collections.sort(orders);
		
		String retVal = "";
		for(int j = 0; j < orders.size(); j++){
			final Order order = orders.get(j);
			// Each order adds "(productID,itemCount)"; for example, orders for product 7 with 12
			// items and then product 12 with 6 items give "(7,12)(12,6)". An empty list gives an
			// empty string.
			retVal += "(" + order.getProductID() + "," + order.getItemCount() + ")";
		}
		
		return retVal;
	}
}
