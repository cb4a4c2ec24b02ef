/*
 * Robolectric tests of browsing, search results, the wine info screen and checkout against the
 * local shop service. The browse screen is an expandable list whose groups sit at fixed positions.
 * Helpers read its rows, tap items by name and press the estate letter filter, then settle for any
 * request a tap starts. The basket is shared through the orders file on disk: saveBasket writes
 * one before a screen opens, and tests read it back with loadOrdersFromDisk after choosing bottle
 * counts in the add-to-basket dialog.
 */
package za.co.quasalix.abuzzwine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.quasalix.abuzzwine.TestSupport.alertMessage;
import static za.co.quasalix.abuzzwine.TestSupport.prefs;
import static za.co.quasalix.abuzzwine.TestSupport.settle;
import static za.co.quasalix.abuzzwine.TestSupport.text;
import static za.co.quasalix.abuzzwine.TestSupport.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shopservice.ShopService;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.TestSupport;
import za.co.quasalix.abuzzwine.utility.Order;

/** Browse, search results, wine info and checkout. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Group positions in the browse list, used to index its adapter.
	 */
	private static final int REGIONS = 0, ESTATES = 1, TYPES = 2, VARIETIES = 3, PRICE = 4;

	@Before
	public void setUp() throws Exception {
		TestSupport.startService();
	}

	/**
	 * Only product id, count, group and region vary between test orders, and the other values are
	 * fixed; the group also names the estate, so group 110 gives "Estate 110".
	 */
	static Order order(int productId, int count, int group, int regionId) {
		return new Order(productId, "Wine " + productId, "Estate " + group, "2020", count, 6, 100f, new ArrayList<String>(), "", group, regionId);
	}

	static void saveBasket(Order... orders) {
		// A throwaway MainActivity writes the basket file; List.of is wrapped because the method
		// takes an ArrayList.
		Robolectric.setupActivity(MainActivity.class).saveOrdersToDisk(new ArrayList<>(List.of(orders)));
	}

	private BrowseActivity browse() {
		BrowseActivity browse = Robolectric.setupActivity(BrowseActivity.class);
		settle();
		return browse;
	}

	private static ExpandableListAdapter adapter(BrowseActivity browse) {
		return ((ExpandableListView) browse.findViewById(R.id.expBrowseData)).getExpandableListAdapter();
	}

	private static View child(BrowseActivity browse, int group, int child) {
		// Builds a fresh row view on each call, with no convertView, so reads never see a recycled
		// row.
		return adapter(browse).getChildView(group, child, false, null, (ViewGroup) browse.findViewById(R.id.expBrowseData));
	}

	private static List<String> names(BrowseActivity browse, int group) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter(browse).getChildrenCount(group); i++) {
			View row = child(browse, group, i);
			// Rows whose name is not visible are left out, which is how the letter filter hides
			// estates.
			if (row.findViewById(R.id.txtBrowseItem).getVisibility() == View.VISIBLE) {
				// A selected item's button reads "X", so its name gets a "*"; for example, "South
				// Africa*" means South Africa is chosen.
				names.add(text(row, R.id.txtBrowseItem) + (text(row, R.id.btnBrowseItem).equals("X") ? "*" : ""));
			}
		}
		return names;
	}

	/** Taps the item of a group by its name. */
	private static void pick(BrowseActivity browse, int group, String name) {
		for (int i = 0; i < adapter(browse).getChildrenCount(group); i++) {
			View row = child(browse, group, i);
			if (text(row, R.id.txtBrowseItem).equals(name)) {
				row.findViewById(R.id.btnBrowseItem).performClick();
				// Settles because picking a region can start a request for its estates.
				settle();
				return;
			}
		}
		throw new AssertionError("No " + name);
	}

	private static void filter(BrowseActivity browse, String letter) {
		ViewGroup row = (ViewGroup) child(browse, ESTATES, 0);
		// The letter buttons are split over two layouts in the estate group's first child.
		for (int id : new int[] {R.id.llAtoO, R.id.llPtoAll}) {
			ViewGroup letters = row.findViewById(id);
			for (int i = 0; i < letters.getChildCount(); i++) {
				if (((Button) letters.getChildAt(i)).getText().toString().equals(letter)) {
					letters.getChildAt(i).performClick();
					return;
				}
			}
		}
		throw new AssertionError("No letter " + letter);
	}

	@Test
	public void browseLoadsTheListsOnceADayAndPreselectsTheSavedRegion() {
		TestSupport.logInDemoUser();
		// A stored delivery region of 1 marks South Africa as chosen when the screen opens.
		prefs().edit().putInt("deliveryRegionId", 1).commit();
		int sent = TestSupport.requestsSent();
		BrowseActivity browse = browse();

		assertEquals(List.of("Germany", "South Africa*", "United Kingdom"), names(browse, REGIONS));
		assertEquals(List.of("Avondrust Wines", "Bergkloof Estate", "Cape Point Cellars", "Klipheuwel Farm"), names(browse, ESTATES));
		assertEquals(List.of("Red", "Sparkling", "White"), names(browse, TYPES));
		// The first visit sends three requests.
		assertEquals(sent + 3, TestSupport.requestsSent());

		browse = browse();
		assertEquals(List.of("Avondrust Wines", "Bergkloof Estate", "Cape Point Cellars", "Klipheuwel Farm"), names(browse, ESTATES));
		assertEquals(3, names(browse, TYPES).size());
		// A second visit the same day sends none and reuses the lists the first visit loaded.
		assertEquals(sent + 3, TestSupport.requestsSent());
	}

	@Test
	public void choosingARegionLoadsItsEstatesAndClearsABasketOfAnotherRegion() {
		TestSupport.logInDemoUser();
		// A region 2 basket is on file before the screen opens, and no region starts out chosen.
		saveBasket(order(108, 6, 140, 2));
		BrowseActivity browse = browse();
		assertEquals(List.of("Germany", "South Africa", "United Kingdom"), names(browse, REGIONS));

		pick(browse, REGIONS, "United Kingdom");
		assertEquals(List.of("Thames Vintners"), names(browse, ESTATES));
		// Region 2 is the United Kingdom, so its basket stays: the view-basket button shows, and
		// checkout carries that region and the basket as "(108,6)", product then count.
		assertTrue(browse.hasOrdersOnFile());
		assertEquals(View.VISIBLE, browse.findViewById(R.id.btnViewBasket).getVisibility());
		browse.findViewById(R.id.btnViewBasket).performClick();
		settle();
		Intent delivery = shadowOf(browse).getNextStartedActivity();
		assertEquals(DeliveryDetailsActivity.class.getName(), delivery.getComponent().getClassName());
		assertEquals(2, delivery.getIntExtra("regionId", 0));
		assertEquals("(108,6)", delivery.getStringExtra("basketItems"));

		// Choosing South Africa empties the other region's basket, hides the button and saves 1 as
		// the delivery region.
		pick(browse, REGIONS, "South Africa");
		assertEquals(List.of("Germany", "South Africa*", "United Kingdom"), names(browse, REGIONS));
		assertEquals(4, names(browse, ESTATES).size());
		assertFalse(browse.hasOrdersOnFile());
		assertEquals(View.INVISIBLE, browse.findViewById(R.id.btnViewBasket).getVisibility());
		assertEquals(1, prefs().getInt("deliveryRegionId", 0));

		// Tapping the chosen region again unselects it, which leaves no estates.
		pick(browse, REGIONS, "South Africa");
		assertEquals(List.of(), names(browse, ESTATES));
	}

	@Test
	public void productTypesShowOnlyTheirVarieties() {
		BrowseActivity browse = browse();
		// Varieties follow the chosen types: Red alone gives three, adding Sparkling adds Cap
		// Classique, and unpicking Red leaves only Cap Classique.
		pick(browse, TYPES, "Red");
		assertEquals(List.of("Cabernet Sauvignon", "Pinotage", "Shiraz"), names(browse, VARIETIES));
		pick(browse, TYPES, "Sparkling");
		assertEquals(List.of("Cabernet Sauvignon", "Cap Classique", "Pinotage", "Shiraz"), names(browse, VARIETIES));
		pick(browse, TYPES, "Red");
		assertEquals(List.of("Cap Classique"), names(browse, VARIETIES));
	}

	@Test
	public void searchSendsTheChosenFiltersIncludingEstatesHiddenByTheLetterFilter() {
		prefs().edit().putInt("deliveryRegionId", 1).commit();
		BrowseActivity browse = browse();
		pick(browse, ESTATES, "Bergkloof Estate");
		pick(browse, TYPES, "Red");
		pick(browse, VARIETIES, "Shiraz");

		// Filtering by "C" hides Bergkloof Estate, which was already chosen, yet it stays chosen,
		// as the search below shows.
		filter(browse, "C");
		assertEquals(List.of("Cape Point Cellars"), names(browse, ESTATES));
		pick(browse, ESTATES, "Cape Point Cellars");
		View price = child(browse, PRICE, 0);
		((EditText) price.findViewById(R.id.edtMinPrice)).setText("100");
		((EditText) price.findViewById(R.id.edtMaxPrice)).setText("200");
		browse.findViewById(R.id.btnSearch).performClick();

		Intent search = shadowOf(browse).getNextStartedActivity();
		assertEquals(SpecialListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("regionId", 0));
		// Both chosen estates are sent as ids joined by "|", including the one the letter filter
		// hid; types and varieties are sent the same way.
		assertEquals("13|11", search.getStringExtra("merchantList"));
		assertEquals("1", search.getStringExtra("typeList"));
		assertEquals("1", search.getStringExtra("varietyList"));
		// Prices pass as doubles, and the delta of 0 demands an exact match.
		assertEquals(100.0, search.getDoubleExtra("minPrice", 0), 0);
		assertEquals(200.0, search.getDoubleExtra("maxPrice", 0), 0);

		filter(browse, "All");
		assertEquals(List.of("Avondrust Wines", "Bergkloof Estate*", "Cape Point Cellars*", "Klipheuwel Farm"), names(browse, ESTATES));

		// Estates the filter hid go with their region.
		filter(browse, "C");
		pick(browse, REGIONS, "United Kingdom");
		filter(browse, "All");
		// Changing region drops the hidden estates along with the old ones, so showing all letters
		// again lists only the new region's estate.
		assertEquals(List.of("Thames Vintners"), names(browse, ESTATES));
	}

	@Test
	public void searchErrors() {
		BrowseActivity browse = browse();
		browse.findViewById(R.id.btnSearch).performClick();
		// A search with no region chosen is refused with an alert.
		assertEquals("Delivery Region must be selected", alertMessage());

		pick(browse, REGIONS, "South Africa");
		((EditText) child(browse, PRICE, 0).findViewById(R.id.edtMinPrice)).setText("1600");
		// Only the minimum is set, so 1600 is compared with the max field's own value and exceeds
		// it.
		browse.findViewById(R.id.btnSearch).performClick();
		assertEquals("Min price may not exceed max", alertMessage());
		// Neither error starts the results screen.
		assertNull(shadowOf(browse).getNextStartedActivity());
	}

	/**
	 * Builds a results intent shaped like the one browse sends: region 1, no type or variety
	 * filter, and prices from 0 to maxPrice.
	 */
	static Intent search(String merchants, double maxPrice) {
		return new Intent().putExtra("merchantList", merchants).putExtra("typeList", "").putExtra("varietyList", "")
				.putExtra("minPrice", 0.0).putExtra("maxPrice", maxPrice).putExtra("regionId", 1);
	}

	private SpecialListActivity results(Intent search) {
		SpecialListActivity results = Robolectric.buildActivity(SpecialListActivity.class, search).setup().get();
		settle();
		return results;
	}

	/**
	 * The bottle dialog's view is a Spinner whose option i picks 6 × (i + 1) bottles, so option 0
	 * gives 6, option 1 gives 12, option 2 gives 18 and the last of sixteen gives 96.
	 */
	private static void chooseBottles(int option) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) shadowOf(dialog).getView()).setSelection(option);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void resultsPickAndUnpickWines() {
		TestSupport.logInDemoUser();
		SpecialListActivity results = results(search("11", 1500));
		ListView list = results.findViewById(R.id.specialsList);
		// Merchant 11 with a maximum of 1500 matches three wines, and with no basket yet the
		// view-basket button stays hidden.
		assertEquals("Search returned 3 entries, select a wine to add to the basket", text(results, R.id.lblCheckouthHelp));
		assertEquals(View.INVISIBLE, results.findViewById(R.id.btnViewBasket).getVisibility());

		shadowOf(list).performItemClick(0);
		Spinner bottles = (Spinner) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(16, bottles.getCount());
		assertEquals("96", bottles.getItemAtPosition(15));
		chooseBottles(1);

		ArrayList<Order> saved = results.loadOrdersFromDisk();
		assertEquals(1, saved.size());
		// Option 1 stores 12 bottles with the search's region 1 and the wine's merchant group 110.
		assertEquals(12, saved.get(0).getItemCount());
		assertEquals(1, saved.get(0).getRegionId());
		assertEquals(110, saved.get(0).getMerchantGroupID());

		// Tapping a wine already in the basket takes it out again.
		shadowOf(list).performItemClick(0);
		assertTrue(results.loadOrdersFromDisk().isEmpty());
	}

	@Test
	public void resultsWithoutMatches() {
		// No merchants and a maximum of 10 find nothing, so the label shows, the list is gone and
		// a toast appears.
		SpecialListActivity results = results(search("", 10));
		assertEquals(View.VISIBLE, results.findViewById(R.id.lblNoResult).getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.specialsList).getVisibility());
		assertEquals("No results", toast());
	}

	private WineInfoActivity wineInfo() {
		SpecialListActivity results = results(search("11", 1500));
		ListView list = results.findViewById(R.id.specialsList);
		// Row 0 is the result the info screen shows; a fresh row view is built to reach its info
		// button.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnInfo).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WineInfoActivity.class.getName(), info.getComponent().getClassName());
		return Robolectric.buildActivity(WineInfoActivity.class, info).setup().get();
	}

	@Test
	public void wineInfoShowsTheWineAndAddsItToTheBasket() {
		WineInfoActivity info = wineInfo();
		// Results sort by estate, then by price: 95 comes before 150 and 185.
		assertEquals("Bergkloof Estate, Chenin Blanc, 2022, ZAR 95.00", text(info, R.id.titleWine));
		assertEquals("Thatch and honey.", text(info, R.id.tasteDescription));
		assertEquals(2 + 7, ((RelativeLayout) info.findViewById(R.id.noteLayout)).getChildCount());
		// With no image, the image area shows a text instead.
		assertEquals("No image available", text(info, R.id.txtImageView));

		info.findViewById(R.id.btnAddToBasket).performClick();
		chooseBottles(0);
		// Option 0 adds 6 bottles.
		assertEquals(6, info.loadOrdersFromDisk().get(0).getItemCount());
		info.findViewById(R.id.btnAddToBasket).performClick();
		chooseBottles(2);
		assertEquals(1, info.loadOrdersFromDisk().size());
		// Adding the same wine again adds to its single basket entry: 6 + 18 = 24, still in one
		// order.
		assertEquals(6 + 18, info.loadOrdersFromDisk().get(0).getItemCount());
	}

	@Test
	public void checkoutWhenLoggedOutAsksToLogIn() {
		// A logged-out user with one wine in the basket.
		saveBasket(order(101, 6, 110, 1));
		SpecialListActivity results = results(search("11", 1500));

		results.findViewById(R.id.btnCheckout).performClick();
		assertEquals("You are not currently logged in, please log in", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button starts the login for a result, tagged with this screen as its
		// source.
		Intent login = shadowOf(results).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(SpecialListActivity.class.getName(), login.getStringExtra("source"));

		// Feeds back a successful login for user 1, then clears the started-activity queue so the
		// next check sees only what the second checkout starts.
		shadowOf(results).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("userID", 1));
		shadowOf(results).clearNextStartedActivities();
		results.findViewById(R.id.btnCheckout).performClick();
		settle();
		assertEquals(DeliveryDetailsActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkoutCreatesTheBasketAndPrunesUnknownWines() {
		TestSupport.logInDemoUser();
		// The service does not know product 999, so checkout drops it from the file with an error
		// toast but keeps 101.
		saveBasket(order(101, 6, 110, 1), order(999, 6, 110, 1));
		SpecialListActivity results = results(search("11", 1500));
		assertEquals(View.VISIBLE, results.findViewById(R.id.btnViewBasket).getVisibility());

		results.findViewById(R.id.btnCheckout).performClick();
		settle();

		assertEquals(results.getString(R.string.error_product_not_found), toast());
		ArrayList<Order> saved = results.loadOrdersFromDisk();
		assertEquals(1, saved.size());
		assertEquals(101, saved.get(0).getProductID());
		Intent delivery = shadowOf(results).getNextStartedActivity();
		assertEquals(DeliveryDetailsActivity.class.getName(), delivery.getComponent().getClassName());
		// The service created the basket, and its id reached the delivery screen.
		assertTrue(delivery.getLongExtra("basketId", 0) > 0);
		assertEquals(1, delivery.getIntExtra("regionId", 0));
		// The delivery intent still carries both items as they were sent, before 999 was pruned.
		assertEquals("(101,6)(999,6)", delivery.getStringExtra("basketItems"));
	}

	@Test
	public void checkoutAfterAFailedSearch() throws Exception {
		TestSupport.logInDemoUser();
		saveBasket(order(101, 6, 110, 1));
		// With the service stopped, the results search fails and shows the server-down alert.
		ShopService.stop();
		SpecialListActivity results = results(search("11", 1500));
		assertEquals(results.getString(R.string.error_server_down), alertMessage());

		// Restarting the service lets checkout go on from the same screen.
		TestSupport.startService();
		results.findViewById(R.id.btnCheckout).performClick();
		settle();
		Intent delivery = shadowOf(results).getNextStartedActivityForResult().intent;
		assertEquals(DeliveryDetailsActivity.class.getName(), delivery.getComponent().getClassName());
		// A RESULT_OK from delivery with no data leaves the results screen open.
		shadowOf(results).receiveResult(delivery, Activity.RESULT_OK, null);
		assertFalse(results.isFinishing());
	}

	@Test
	public void checkoutOfAnEmptyBasket() {
		TestSupport.logInDemoUser();
		SpecialListActivity results = results(search("11", 1500));
		int sent = TestSupport.requestsSent();
		results.findViewById(R.id.btnCheckout).performClick();
		// An empty basket stops checkout with a toast before any request is sent.
		assertEquals(results.getString(R.string.error_cart_empty), toast());
		assertEquals(sent, TestSupport.requestsSent());
	}
}
