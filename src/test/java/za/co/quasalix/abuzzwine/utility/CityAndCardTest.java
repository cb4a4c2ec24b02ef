/*
 * Robolectric tests of two utilities. The first is CityService's suburb and postal code lookups
 * over the app's city asset, including when the asset can't be opened. The second is
 * CurrentWineClubAdapter's card rows, built from merchants fetched from the local shop service,
 * which must keep each typed card number with its own merchant even when a row view is reused.
 */
package za.co.quasalix.abuzzwine.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11ListObserver;
import com.alexgilleran.icesoap.request.Request;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;
import com.alexgilleran.icesoap.soapfault.SOAP11Fault;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.TestSupport;
import za.co.quasalix.abuzzwine.envelope.GetWineMerchantsEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.soapresponse.Merchant;

/** City lookups from the asset, and the club card rows. */
@RunWith(RobolectricTestRunner.class)
public class CityAndCardTest {

	@Test
	public void cityLookupsReadTheAsset() {
		CityService cities = new CityService(RuntimeEnvironment.getApplication());

		// Suburbs come back sorted with duplicates kept (ROSEBANK twice), while postal codes come
		// back sorted and distinct.
		assertEquals(List.of("CAPE TOWN", "JOHANNESBURG", "RONDEBOSCH", "ROSEBANK", "ROSEBANK", "SANDTON", "SEA POINT", "STELLENBOSCH"),
				cities.getSuburbs());
		assertEquals(List.of("2001", "2196", "7600", "7700", "8001", "8005"), cities.getPostalCodes());
		// The suburb match ignores case and gives that suburb's codes unsorted, 7700 before 2196;
		// an unknown suburb gives an empty list.
		assertEquals(List.of("7700", "2196"), cities.getPostalCodes("rosebank"));
		assertEquals(List.of(), cities.getPostalCodes("Atlantis"));
	}

	@Test
	public void anUnreadableAssetGivesEmptyLists() {
		// System resources don't hold the app's assets, so the city asset can't be opened and
		// every lookup must fall back to an empty list instead of throwing.
		Context withoutAsset = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return Resources.getSystem();
			}
		};
		CityService cities = new CityService(withoutAsset);

		assertTrue(cities.getSuburbs().isEmpty());
		assertTrue(cities.getPostalCodes().isEmpty());
		assertTrue(cities.getPostalCodes("Rosebank").isEmpty());
	}

	@Test
	public void cardRowsAreReadBackByMerchant() throws Exception {
		TestSupport.startService();
		List<Merchant> merchants = new ArrayList<>();
		// The merchants come from the service asynchronously; the completion callback copies the
		// result and waitFor blocks until it arrives.
		new RequestFactoryImpl(new CustomSOAPRequester())
				.buildListRequest(RuntimeEnvironment.getApplication().getString(R.string.wsdl_url), new GetWineMerchantsEnvelope(1, 1), "", Merchant.class)
				.execute(new SOAP11ListObserver<Merchant>() {
					public void onNewItem(Request<List<Merchant>, SOAP11Fault> request, Merchant item) {
					}

					public void onCompletion(Request<List<Merchant>, SOAP11Fault> request) {
						merchants.addAll(request.getResult());
					}

					public void onException(Request<List<Merchant>, SOAP11Fault> request, SOAPException e) {
					}
				});
		TestSupport.waitFor(() -> !merchants.isEmpty());

		CurrentWineClubAdapter adapter = new CurrentWineClubAdapter(RuntimeEnvironment.getApplication(), R.layout.row_current_wine_club, merchants);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, parent));
		}
		// There is one row per merchant, and each label wraps the merchant's name, as in Card
		// number for Avondrust Wines card.
		assertEquals(4, rows.size());
		assertEquals("Card number for Avondrust Wines card", TestSupport.text(rows.get(1), R.id.lblClubName));

		((EditText) rows.get(1).findViewById(R.id.txtCardNumber)).setText("6001200099999");
		// A number typed into a row is read back by merchant; a merchant never typed for, or one
		// not in the adapter's list, gives an empty string.
		assertEquals("6001200099999", adapter.getMerchantCardNumber(merchants.get(1)));
		assertEquals("", adapter.getMerchantCardNumber(merchants.get(0)));
		assertEquals("", adapter.getMerchantCardNumber(new Merchant()));

		// A row scrolled out is reused for another merchant: each keeps its own number.
		View reused = adapter.getView(2, rows.get(1), parent);
		// The reused view's field is emptied for merchant 2 rather than still showing merchant 1's
		// number.
		assertEquals("", ((EditText) reused.findViewById(R.id.txtCardNumber)).getText().toString());
		((EditText) reused.findViewById(R.id.txtCardNumber)).setText("6001500011111");
		assertEquals("6001200099999", adapter.getMerchantCardNumber(merchants.get(1)));
		assertEquals("6001500011111", adapter.getMerchantCardNumber(merchants.get(2)));
		assertEquals("", new CurrentWineClubAdapter(RuntimeEnvironment.getApplication(), R.layout.row_current_wine_club, merchants)
				.getMerchantCardNumber(merchants.get(3)));
	}
}
