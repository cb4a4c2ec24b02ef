/*
 * Drives a browse screen where the user picks one delivery region, any estates, product types and
 * varieties, and a price range in an expandable list, then either starts a search or turns stored
 * orders into a basket. Regions and product types load when the screen is created. Choosing a
 * region loads its estates, and changing the chosen product types changes which varieties are
 * shown. Each list is fetched with a SOAP list request only when a cache key kept in the default
 * shared preferences differs from the current one; otherwise it is read back from disk. All groups
 * live in listBrowseData, indexed by the adapter's BL_* constants, and every loader fills its
 * group and then calls notifyDataSetChanged on the one shared adapter, while selections are flags
 * on the DataItem objects that clickSearch and the basket button read.
 */
package za.co.quasalix.abuzzwine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.CreateBasketEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetGeneralListEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetWineMerchantsEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.SoapResultHelper;
import za.co.quasalix.abuzzwine.soapresponse.Basket;
import za.co.quasalix.abuzzwine.soapresponse.DataItem;
import za.co.quasalix.abuzzwine.soapresponse.Merchant;
import za.co.quasalix.abuzzwine.soapresponse.PriceRange;
import za.co.quasalix.abuzzwine.soapresponse.ProductType;
import za.co.quasalix.abuzzwine.soapresponse.ProductVariety;
import za.co.quasalix.abuzzwine.soapresponse.Region;
import za.co.quasalix.abuzzwine.utility.BrowseDataHolder;
import za.co.quasalix.abuzzwine.utility.BrowseExpandableAdapter;
import za.co.quasalix.abuzzwine.utility.CollectionHelper;
import za.co.quasalix.abuzzwine.utility.Order;
import za.co.quasalix.abuzzwine.utility.Predicate;

/**
 * Suppresses the default-locale lint warning raised by the toLowerCase calls without a Locale in
 * filterEstate.
 */
@SuppressLint("DefaultLocale")
public class BrowseActivity extends BaseActivity {

   /**
    * The groups are added in the order of the adapter's BL_* indexes, which every lookup below
    * uses: regions, estates, product types, varieties, then the single price range.
    */
   private List<BrowseDataHolder> listBrowseData = new ArrayList<BrowseDataHolder>();
   private ExpandableListView expBrowseData;
   /**
    * Delivery region chosen by the user; it starts from the stored deliveryRegionId, falls back to
    * the regionId preference when that is -1, preselects a region once regions load, and becomes
    * the regionId extra for delivery details.
    */
   private int regionId;
   /**
    * Stored user ID, 0 when the key is absent; only values above 0 let the basket button show.
    */
   private int userId;
   private BrowseExpandableAdapter browseAdapter;
   private SharedPreferences _pref;

   /**
    * Estates hidden by the current letter filter; they keep their selection flags, and clickSearch
    * also collects selected ones from here, so hiding an estate does not drop it from a search.
    */
   private List<DataItem> filteredEstates = new ArrayList<DataItem>();
   private RequestFactory _requestFactory;

   /**
    * Created while the activity is constructed on the main thread, so runnables posted to it run
    * later on the main looper.
    */
   private Handler _handler = new Handler();

   public BrowseActivity() {

   }

   /**
    * NewApi is suppressed because setIndicatorBoundsRelative is only reached behind the SDK check
    * below; deprecation covers calls such as PreferenceManager and getDefaultDisplay.
    */
   @SuppressLint("NewApi") @SuppressWarnings("deprecation")
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.browse2);

      _pref = PreferenceManager.getDefaultSharedPreferences(this);
      userId = _pref.getInt("userID", 0);

      regionId = _pref.getInt("deliveryRegionId", 0);
      // -1 marks no stored delivery region, so the general regionId preference is used instead; a
      // missing key in either case yields 0.
      if (regionId == -1) {
         regionId = _pref.getInt("regionId", 0);
      }

      _requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());

      // Groups must be added in exactly the BL_* index order, since every later lookup goes by
      // index; reordering these lines would put each list in the wrong group.
      listBrowseData.add(new BrowseDataHolder("Delivery Region"));
      listBrowseData.add(new BrowseDataHolder("Estate / Winery"));
      listBrowseData.add(new BrowseDataHolder("Product Type"));
      listBrowseData.add(new BrowseDataHolder("Product Variety"));

      listBrowseData.add(new BrowseDataHolder("Price"));

      // clickSearch reads the min and max from the entry at index 0 of this group, so the group
      // must never be empty.
      listBrowseData.get(BrowseExpandableAdapter.BL_PRICES).getData().add(new PriceRange(0, 0, 1500.0f));

      expBrowseData = (ExpandableListView) findViewById(R.id.expBrowseData);

      // Only shows a hint for an empty estate or variety group; returning false leaves the default
      // expand and collapse handling in place.
      expBrowseData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
         @Override
         public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                     int groupPosition, long arg3) {
            if (groupPosition == BrowseExpandableAdapter.BL_ESTATES) {
               if (listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().size() == 0) {
                  Toast.makeText(context,
                          "Select delivery region to retrieve estates",
                          Toast.LENGTH_LONG).show();
               }

            }
            if (groupPosition == BrowseExpandableAdapter.BL_VARIETIES) {
               if (listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData().size() == 0) {
                  Toast.makeText(context,
                          "Select product type(s) to retrieve varieties",
                          Toast.LENGTH_LONG).show();
               }
            }
            return false;
         }
      });
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int width = metrics.widthPixels;

      // Places the expand indicator between getPixelsFromDips(50) and getPixelsFromDips(10) short
      // of the screen width; the relative variant needs API 18.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
         expBrowseData.setIndicatorBounds(
                 width - getPixelsFromDips(50),
                 width - getPixelsFromDips(10));
      } else {
         expBrowseData.setIndicatorBoundsRelative(
                 width - getPixelsFromDips(50),
                 width - getPixelsFromDips(10));
      }

      // The adapter must exist before the populate calls below, because their disk-cache paths
      // call notifyDataSetChanged at once.
      browseAdapter = new BrowseExpandableAdapter(this, listBrowseData);

      expBrowseData.setAdapter(browseAdapter);

      // If the stored regionId matches a loaded region, that region is selected and its estates
      // are loaded, which restores the user's last delivery region.
      populateRegions();
      populateWineTypes();
   }

   @Override
   public void onResume() {
      super.onResume();
      // userId is read again on each resume so the basket button follows the currently stored
      // userID.
      _pref = PreferenceManager.getDefaultSharedPreferences(this);
      userId = _pref.getInt("userID", 0);
      setViewBasketBtnVisibility();
   }

   /**
    * Shows the basket button only when a user ID above 0 is stored, hasOrdersOnFile reports orders
    * and a region is selected; INVISIBLE keeps the button's layout space.
    */
   public void setViewBasketBtnVisibility() {
      Button btn = (Button) findViewById(R.id.btnViewBasket);
      boolean regionSelected = false;
      for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData()) {
         if (di.isSelected()) {
            regionSelected = true;
            break;
         }
      }
      if (userId > 0 && hasOrdersOnFile() && regionSelected) {
         btn.setVisibility(View.VISIBLE);
      } else {
         btn.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Validates prices and region, then passes the selections as pipe-joined ID strings, plus both
    * prices and the region, to SpecialListActivity.
    */
   public void clickSearch(View v) {
      PriceRange pr = (PriceRange) listBrowseData.get(BrowseExpandableAdapter.BL_PRICES).getData().get(0);
      double minPrice = pr.getMinValue();
      double maxPrice = pr.getMaxValue();
      List<String> tmpList = new ArrayList<String>();

      // Checked before the region, so a bad price range is reported first; equal prices pass.
      if (minPrice > maxPrice) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle("Error").setMessage("Min price may not exceed max")
                 .setPositiveButton("OK", null).show();
         return;
      }
      // This local regionId shadows the field; -1 means no region is selected, and btnClicked
      // keeps at most one region selected.
      int regionId = -1;
      for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData()) {
         if (di.isSelected()) {
            regionId = ((Region) di).getRegionID();
         }
      }

      if (regionId < 0) {
         new AlertDialog.Builder(context).setTitle("Error")
                 .setMessage("Delivery Region must be selected")
                 .setPositiveButton("OK", null).show();
         return;
      }
      tmpList.clear();
      // Selected estates come from both the visible list and filteredEstates, so IDs hidden by a
      // letter filter still reach the search.
      for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData()) {
         if (di.isSelected()) {
            tmpList.add(((Merchant) di).getMerchantID() + "");
         }
      }
      for (DataItem di : filteredEstates) {
         if (di.isSelected()) {
            tmpList.add(((Merchant) di).getMerchantID() + "");
         }
      }

      // Example: selected merchants 12 and 7 give "12|7"; with nothing selected an empty string is
      // still sent as the extra.
      String merchantList = convertStringListToPipeString(tmpList);
      tmpList.clear();
      for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_TYPES).getData()) {
         if (di.isSelected()) {
            tmpList.add(((ProductType) di).getID() + "");
         }
      }

      String typeList = convertStringListToPipeString(tmpList);

      tmpList.clear();
      for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData()) {

         if (di.isSelected()) {
            tmpList.add(((ProductVariety) di).getVarietyID() + "");
         }

      }

      String varietyList = convertStringListToPipeString(tmpList);

      Intent intent = new Intent(getApplicationContext(),
              SpecialListActivity.class);
      intent.putExtra("merchantList", merchantList);
      intent.putExtra("typeList", typeList);
      intent.putExtra("varietyList", varietyList);
      intent.putExtra("minPrice", minPrice);
      intent.putExtra("maxPrice", maxPrice);
      intent.putExtra("regionId", regionId);
      startActivity(intent);
   }

   /**
    * Refetches product types when the stored day of year differs from today; the stored value
    * defaults to 0, which DAY_OF_YEAR never returns, so the first run always fetches.
    */
   public void populateWineTypes() {
      // preferences and _pref are both the default shared preferences, so reading from one and
      // writing through the other touch the same keys.
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
      int prefDay = _pref.getInt("productTypeDayOfYear", 0);
      if (today != prefDay) {
         final ProgressDialog dlg = showProgressDialog("Product Types",
                 "Caching...");
         GetGeneralListEnvelope typeEnv = new GetGeneralListEnvelope();

         SOAP11ListRequest<ProductType> typeRequest = _requestFactory.buildListRequest(
                 getString(R.string.wsdl_url),
                 typeEnv, "", ProductType.class);
         typeRequest.execute(new SOAP11ListObserver<ProductType>() {

            @Override
            public void onCompletion(Request<List<ProductType>, SOAP11Fault> r) {
               // The dialog is dismissed before the outcome is checked, so it closes on both
               // success and error.
               dlg.dismiss();
               if (r.getException() != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Error")
                          .setMessage(getString(R.string.error_server_down))
                          .setPositiveButton("OK", null).show();

               } else {
                  ArrayList<ProductType> list = new ArrayList<ProductType>();
                  list.addAll(r.getResult());
                  Collections.sort(list);
                  saveProductTypesToDisk(list);
                  listBrowseData.get(BrowseExpandableAdapter.BL_TYPES).getData().clear();
                  listBrowseData.get(BrowseExpandableAdapter.BL_TYPES).getData().addAll(list);

                  browseAdapter.notifyDataSetChanged();
                  // The day is written only after a successful fetch and save, so a failed fetch
                  // is retried on the next call.
                  preferences.edit().putInt("productTypeDayOfYear", today).commit();
               }
            }

            @Override
            public void onNewItem(Request<List<ProductType>, SOAP11Fault> r,
                                  ProductType item) {

            }

            @Override
            public void onException(Request<List<ProductType>, SOAP11Fault> r,
                                    SOAPException e) {
               Log.e(getClass().getName(), "getGeneralLists.wineTypes() failed: " + e.getMessage(), e);


            }
         });
      } else {
         List<ProductType> result = loadProductTypesFromDisk();
         listBrowseData.get(BrowseExpandableAdapter.BL_TYPES).getData().clear();
         listBrowseData.get(BrowseExpandableAdapter.BL_TYPES).getData().addAll(result);
         browseAdapter.notifyDataSetChanged();

      }
   }

   /**
    * Loads the estates for a user and region into the estate group, from the server when the cache
    * key changed and from disk otherwise; both paths empty filteredEstates so estates from an
    * earlier region cannot be merged into a search.
    */
   public void populateEstates(int userID, int regionID) {
      // Cache key combines day of year, user and region
      int estateCacheKey = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) * (userID + 1) * (regionID + 1);
      // Example: day 45, user 0 and region 3 give 45 × 1 × 4 = 180; only one key is stored, so
      // changing user or region changes the key and forces a fetch.
      int prevEstateCacheKey = _pref.getInt("estateDayOfYear", 0);
      if (estateCacheKey != prevEstateCacheKey) {

         GetWineMerchantsEnvelope merchantEnv = new GetWineMerchantsEnvelope(
                 userID, regionID);

         SOAP11ListRequest<Merchant> merchantRequest = _requestFactory.buildListRequest(
                 getString(R.string.wsdl_url),
                 merchantEnv, "", Merchant.class);

         final ProgressDialog dlg = showProgressDialog("Estates / Wineries",
                 "Caching...");

         merchantRequest.execute(new SOAP11ListObserver<Merchant>() {

            @Override
            public void onCompletion(Request<List<Merchant>, SOAP11Fault> r) {
               dlg.dismiss();

               if (r.getException() != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Error")
                          .setMessage(getString(R.string.error_server_down))
                          .setPositiveButton("OK", null).show();
               } else {
                  ArrayList<Merchant> list = new ArrayList<Merchant>();
                  list.addAll(r.getResult());
                  Collections.sort(list);
                  saveEstatesToDisk(list);
                  listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().clear();
                  filteredEstates.clear();
                  listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().addAll(list);
                  browseAdapter.notifyDataSetChanged();
                  // The key is stored only after a successful fetch, so an error leads to a fetch
                  // on the next call.
                  _pref.edit().putInt("estateDayOfYear", estateCacheKey).commit();
               }
            }

            @Override
            public void onNewItem(Request<List<Merchant>, SOAP11Fault> r,
                                  Merchant item) {

            }

            @Override
            public void onException(Request<List<Merchant>, SOAP11Fault> r,
                                    SOAPException e) {
               Log.e(getClass().getName(), "getWineMerchants() failed: " + e.getMessage(), e);
            }
         });
      } else {
         List<Merchant> result = loadEstatesFromDisk();
         listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().clear();
         filteredEstates.clear();
         listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().addAll(result);
         browseAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Loads regions with the same daily cache as product types, then selects the one matching the
    * regionId field and loads its estates.
    */
   protected void populateRegions() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
      int prefDay = _pref.getInt("regionDayOfYear", 0);
      if (today != prefDay) {
         final ProgressDialog dlg = showProgressDialog("Regions", "Caching...");
         GetGeneralListEnvelope regionEnv = new GetGeneralListEnvelope();

         SOAP11ListRequest<Region> regionRequest = _requestFactory.buildListRequest(
                 getString(R.string.wsdl_url),
                 regionEnv, "", Region.class);
         regionRequest.execute(new SOAP11ListObserver<Region>() {

            @Override
            public void onCompletion(Request<List<Region>, SOAP11Fault> r) {
               dlg.dismiss();
               if (r.getException() != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Error")
                          .setMessage(getString(R.string.error_server_down))
                          .setPositiveButton("OK", null).show();

               } else {
                  ArrayList<Region> list = new ArrayList<Region>();
                  list.addAll(r.getResult());
                  Collections.sort(list);
                  saveRegionsToDisk(list);
                  preferences.edit().putInt("regionDayOfYear", today).commit();
                  listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData().clear();
                  listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData().addAll(list);

                  browseAdapter.notifyDataSetChanged();
                  // When regionId is 0 or matches no region, nothing is selected and no estates
                  // load.
                  for (Region di : list) {
                     if (di.getRegionID() == regionId) {
                        di.setSelected(true);
                        populateEstates(userId, regionId);
                     }
                  }
               }
            }

            @Override
            public void onNewItem(Request<List<Region>, SOAP11Fault> r, Region item) {
            }

            @Override
            public void onException(Request<List<Region>, SOAP11Fault> r,
                                    SOAPException e) {
               Log.e(getClass().getName(), "getGeneralLists.regions() failed: " + e.getMessage(), e);
            }
         });
      } else {
         List<Region> list = loadRegionsFromDisk();
         listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData().clear();
         listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData().addAll(list);
         browseAdapter.notifyDataSetChanged();

         for (Region di : list) {
            if (di.getRegionID() == regionId) {
               di.setSelected(true);
               populateEstates(userId, regionId);
            }
         }
      }
   }

   /**
    * Handles taps on item views whose tag holds their DataItem. Regions act as a single choice:
    * all others are cleared before the tapped one toggles, so tapping the selected region leaves
    * none selected and empties the estate group.
    */
   public void btnClicked(View v) {
      DataItem dt = (DataItem) v.getTag();
      if (dt instanceof Region) {
         for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_REGIONS).getData()) {
            if (di != dt) {
               di.setSelected(false);
            }
         }
         dt.setSelected(!dt.isSelected());
         if (dt.isSelected()) {
            regionId = ((Region) dt).getRegionID();
            // Orders are cleared first (when the region differs) so the visibility computed next
            // reflects what remains on file.
            clearOrdersIfRegionDifferent(((Region) dt).getRegionID());
            setViewBasketBtnVisibility();
            populateEstates(_pref.getInt("userID", 0), regionId);
            // Saving deliveryRegionId lets onCreate restore this region the next time the screen
            // opens.
            _pref.edit().putInt("deliveryRegionId", regionId).commit();
         } else {
            listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().clear();
            browseAdapter.notifyDataSetChanged();
         }
      } else {
         dt.setSelected(!dt.isSelected());
      }
      browseAdapter.notifyDataSetChanged();
      // Any product type change rebuilds the selected type IDs and refilters varieties; with none
      // selected the array is empty and the variety group ends empty.
      if (dt instanceof ProductType) {
         List<String> tmpList = new ArrayList<String>();
         for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_TYPES).getData()) {
            if (di.isSelected()) {
               tmpList.add(((ProductType) di).getID() + "");
            }
         }
         populateGrapes(convertStringListToIntArray(tmpList));
      }
   }

   /**
    * Uses the tapped button's lowercased label as a name prefix, with "all" showing every estate.
    * All visible estates first move into filteredEstates and matching ones move back, so each
    * filter works on the full set rather than the previous result.
    */
   public void filterEstate(View v) {
      Button btnFilter = (Button) v;
      String filter = btnFilter.getText().toString().toLowerCase();

      for (DataItem di : listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData()) {
         filteredEstates.add(di);
      }
      listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().clear();
      if (!filter.equals("all")) {

         // Walks backwards so removing index i does not shift entries not yet visited; this
         // reverses the order, which the sort below restores.
         for (int i = filteredEstates.size() - 1; i >= 0; i--) {
            if (filteredEstates.get(i).getName().toLowerCase()
                    .startsWith(filter)) {
               listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().add(filteredEstates.get(i));
               filteredEstates.remove(i);
            }
         }
      } else {
         int len = filteredEstates.size();
         for (int i = len - 1; i >= 0; i--) {
            listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData().add(filteredEstates.get(i));
            filteredEstates.remove(i);
         }
      }
      Collections.sort(listBrowseData.get(BrowseExpandableAdapter.BL_ESTATES).getData());
      browseAdapter.notifyDataSetChanged();
   }

   /**
    * Shows only varieties whose type ID is in productTypeIds, taken from a full list fetched from
    * the server once per stored day and from disk otherwise.
    */
   public void populateGrapes(int[] productTypeIds) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
      int prefDay = _pref.getInt("productVarietyDayOfYear", 0);
      // Example: for IDs {2, 5}, a variety with type ID 5 matches and one with type ID 3 does not;
      // an empty array matches nothing.
      Predicate<ProductVariety> isProductVarietyOfProductTypeId = new Predicate<ProductVariety>() {
         @Override
         public boolean apply(ProductVariety productVariety) {
            boolean matches = false;
            for (int i = 0; i < productTypeIds.length; i++) {
               if (productVariety.getTypeID() == productTypeIds[i]) {
                  matches = true;
                  break;
               }
            }
            return matches;
         }
      };

      if (today != prefDay) {
         // Cleared at once, so if the fetch fails the group stays empty instead of showing
         // varieties for the old types.
         listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData().clear();

         final BrowseActivity activity = this;
         // The request is built and run from a runnable posted to the main-thread handler, so it
         // starts after the current click handling returns.
         _handler.post(new Runnable() {
            @Override
            public void run() {
               GetGeneralListEnvelope listEnv = new GetGeneralListEnvelope();

               SOAP11ListRequest<ProductVariety> varietyRequest = _requestFactory.buildListRequest(
                       getString(R.string.wsdl_url),
                       listEnv, "", ProductVariety.class);

               final ProgressDialog dlg = showProgressDialog("Grape Variety", "Caching");

               varietyRequest.execute(new SOAP11ListObserver<ProductVariety>() {

                  @Override
                  public void onCompletion(Request<List<ProductVariety>, SOAP11Fault> r) {
                     dlg.dismiss();
                     if (r.getException() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error")
                                .setMessage(getString(R.string.error_server_down))
                                .setPositiveButton("OK", null).show();
                     } else {
                        ArrayList<ProductVariety> list = new ArrayList<ProductVariety>();
                        list.addAll(r.getResult());
                        Collections.sort(list);
                        // The full unfiltered list is saved, so the disk cache can serve any later
                        // type selection; only the filtered subset is displayed.
                        saveProductVarietysToDisk(list);
                        listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData().clear();
                        listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData().addAll(CollectionHelper.filter(list, isProductVarietyOfProductTypeId));
                        browseAdapter.notifyDataSetChanged();
                        preferences.edit().putInt("productVarietyDayOfYear", today).commit();
                     }
                  }

                  @Override
                  public void onNewItem(Request<List<ProductVariety>, SOAP11Fault> r, ProductVariety item) {
                  }

                  @Override
                  public void onException(Request<List<ProductVariety>, SOAP11Fault> r, SOAPException e) {
                     Log.e(getClass().getName(), "getGeneralLists() failed: " + e.getMessage(), e);
                  }
               });
            }
         });
      } else {
         ArrayList<ProductVariety> list = loadProductVarietysFromDisk();
         listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData().clear();
         listBrowseData.get(BrowseExpandableAdapter.BL_VARIETIES).getData().addAll(CollectionHelper.filter(list, isProductVarietyOfProductTypeId));
         browseAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Sends the stored orders to the server as a basket string and goes on to delivery details.
    */
   public void clickViewBasket(View v) {
      ArrayList<Order> orders = loadOrdersFromDisk();
      String basketItems = getBasketItems(orders);
      createBasketAndRedirect(basketItems);
   }

   public void createBasketAndRedirect(String basketItemsString) {

      final ProgressDialog dlg = showProgressDialog("Create Basket", "Creating...");

      // This separate load is the list that invalid products are pruned from before it is saved
      // back.
      final ArrayList<Order> orders = loadOrdersFromDisk();

      CreateBasketEnvelope basketEnv = new CreateBasketEnvelope(userId, basketItemsString);
      SOAP11Request<Basket> basketRequest = _requestFactory.buildRequest(
              getString(R.string.wsdl_url),
              basketEnv, "", Basket.class);

      basketRequest.execute(new SOAP11Observer<Basket>() {

         @Override
         public void onCompletion(Request<Basket, SOAP11Fault> r) {
            dlg.dismiss();

            if (r.getException() != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setTitle("Error")
                       .setMessage(getString(R.string.error_server_down))
                       .setPositiveButton("OK", null).show();
            } else {
               final Basket b = r.getResult();
               // A basket ID of 0 means the server did not accept the items.
               if (b.getBasketID() != 0) {
                  final Intent intent = new Intent(context, DeliveryDetailsActivity.class);

                  // The result string must match a SoapResult constant name exactly, since
                  // Enum.valueOf throws IllegalArgumentException otherwise.
                  SoapResultHelper.SoapResult errCode = Enum.valueOf(SoapResultHelper.SoapResult.class, b.getResult());
                  if (errCode == SoapResultHelper.SoapResult.INVALID_PRODUCT_ID) {
                     Toast.makeText(context, R.string.error_product_not_found, Toast.LENGTH_LONG).show();
                     for (int i = 0; i < b.getInvalidProductIds().length; i++) {
                        String productId = b.getInvalidProductIds()[i];
                        // Removes only the last matching order for each invalid product id
                        for (int j = orders.size() - 1; j >= 0; j--) {
                           Order order = orders.get(j);
                           // Each invalid ID must parse as an integer; a non-numeric one throws
                           // NumberFormatException.
                           if (order.getProductID() == Integer.parseInt(productId)) {
                              orders.remove(j);
                              break;
                           }
                        }
                     }
                  }
                  // Orders are saved even when nothing was pruned, and the intent still carries
                  // the basket string exactly as sent.
                  saveOrdersToDisk(orders);
                  intent.putExtra("regionId", regionId);
                  intent.putExtra("basketItems", basketItemsString);
                  intent.putExtra("basketId", b.getBasketID());
                  // ARC_ORDER identifies this launch to onActivityResult.
                  startActivityForResult(intent, ARC_ORDER);
               } else {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Basket error")
                          .setMessage("The system could not accept your basket items")
                          .setPositiveButton("OK", null).show();
               }
            }
         }

         @Override
         public void onException(Request<Basket, SOAP11Fault> r, SOAPException e) {
            Log.e(getClass().getName(), "createBasket error: " + e.getMessage(), e);
         }
      });

   }

   /**
    * Example: orders for product 101 with count 2 and 205 with count 1 give "(101,2)(205,1)"; no
    * orders give an empty string.
    */
   private String getBasketItems(List<Order> orders) {
      String str = "";
      for (int j = 0; j < orders.size(); j++) {
         Order order = orders.get(j);
         str += "(" + order.getProductID() + "," + order.getItemCount()
                 + ")";
      }
      return str;
   }

   /**
    * Null entries are skipped, and a pipe follows each entry except the one at the final index.
    * Example: ["3", "8", "11"] gives "3|8|11".
    */
   private String convertStringListToPipeString(List<String> list) {
      String result = "";
      for (int i = 0; i < list.size(); i++) {
         if (list.get(i) != null) {
            result += list.get(i);
            if (i < list.size() - 1) {
               result += "|";
            }
         }
      }
      return result;
   }

   /**
    * Each entry goes through Integer.parseInt, so a non-numeric one throws, while nulls become -1.
    * Example: ["4", "9"] gives {4, 9}.
    */
   private int[] convertStringListToIntArray(List<String> list) {
      int[] result = new int[list.size()];
      for (int i = 0; i < list.size(); i++) {
         if (list.get(i) != null) {
            result[i] = Integer.parseInt(list.get(i));
         } else {
            result[i] = -1;
         }
      }
      return result;
   }

}
