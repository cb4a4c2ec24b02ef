/*
 * Robolectric tests drive MainActivity through real clicks and read the outcome from the shadow
 * activity's queue of started intents, the shared preferences and the saved basket file. setUp
 * builds a fresh activity for every test. Some tests log in the demo user and then recreate the
 * activity, because the check depends on how the screen was laid out. Others log in just before a
 * click, because the activity reads the login state at click time. goOffline removes the active
 * network so the online-only buttons can be checked.
 */
package za.co.quasalix.abuzzwine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.TestSupport;
import za.co.quasalix.abuzzwine.utility.Order;

/** The launcher, its header and its main buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		// setupActivity runs create, start and resume, so views and their visibilities are settled
		// before any test reads them.
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Clicks the view and pops the next intent the activity started. The result is null when the
	 * click started nothing, which the offline test relies on.
	 */
	private Intent click(View view) {
		view.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private void goOffline() {
		// With no active network info, a check made through ConnectivityManager sees no
		// connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void launcherShowsHeaderAndMainButtons() {
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btnHome).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnProfile).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.btnLogout).getVisibility());
		for (int id : new int[] {R.id.btnBrowse, R.id.btnClubs, R.id.btnBuzz}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}

		TestSupport.logInDemoUser();
		// The logout button's visibility is fixed when the screen is built, so the activity is
		// recreated after logging in before it is checked.
		main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogout).getVisibility());
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Resources resources = main.getResources();
		int inflated = 0;
		// Every generated layout id is tried, and ids with no resource name in the loaded
		// resources are skipped and not counted. The asserted 32 is therefore the number of
		// layouts that resolve, and any of them that fails to inflate with a null parent throws
		// and fails the test.
		for (Field field : R.layout.class.getFields()) {
			int id = field.getInt(null);
			try {
				resources.getResourceName(id);
			} catch (Resources.NotFoundException notWritten) {
				continue;
			}
			LayoutInflater.from(main).inflate(id, null);
			inflated++;
		}
		assertEquals(32, inflated);
	}

	@Test
	public void mainButtonsStartTheirScreens() {
		assertEquals(BrowseActivity.class.getName(), click(main.findViewById(R.id.btnBrowse)).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(main.findViewById(R.id.btnClubs)).getComponent().getClassName());
		// The login happens after setUp built the screen, so the clubs button must read the login
		// state when clicked: logged out it opens login, logged in it opens the wine club.
		TestSupport.logInDemoUser();
		assertEquals(WineClubActivity.class.getName(), click(main.findViewById(R.id.btnClubs)).getComponent().getClassName());

		Intent faq = click(main.findViewById(R.id.btnBuzz));
		assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
		// The FAQ intent from the click is fed into a new FaqActivity to check that it sets its
		// header and loads the FAQ page into its WebView.
		FaqActivity faqActivity = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
		assertEquals("FAQ", TestSupport.text(faqActivity, R.id.faqHeader));
		assertEquals(main.getString(R.string.faq_url), shadowOf((WebView) faqActivity.findViewById(R.id.webView)).getLastLoadedUrl());

		// These two buttons carry tags rather than ids, so they are found by tag on the whole
		// window. Both start an ACTION_VIEW intent with the link as its data.
		Intent hunt = click(main.getWindow().getDecorView().findViewWithTag("treasureHunt"));
		assertEquals(Intent.ACTION_VIEW, hunt.getAction());
		assertEquals(main.getString(R.string.investor_club_url), hunt.getDataString());
		assertEquals("http://www.facebook.com/examplewineshop", click(main.getWindow().getDecorView().findViewWithTag("facebook")).getDataString());
	}

	@Test
	public void offlineBrowseAndClubsShowTheConnectivityAlert() {
		goOffline();
		// Logging in makes the clubs button take its online path instead of the login screen, so
		// both buttons reach the connectivity check. A null intent means no screen was started.
		TestSupport.logInDemoUser();
		for (int id : new int[] {R.id.btnBrowse, R.id.btnClubs}) {
			assertNull(click(main.findViewById(id)));
			assertEquals(main.getString(R.string.error_connection_required), TestSupport.alertMessage());
		}
	}

	@Test
	public void headerButtons() {
		assertEquals(LoginActivity.class.getName(), click(main.findViewById(R.id.btnProfile)).getComponent().getClassName());
		TestSupport.logInDemoUser();
		assertEquals(DetailSelectorActivity.class.getName(), click(main.findViewById(R.id.btnProfile)).getComponent().getClassName());

		// The home button is checked on FaqActivity, where it is visible, because the launcher
		// hides its own. Pressing it finishes that screen and starts MainActivity.
		FaqActivity faq = Robolectric.setupActivity(FaqActivity.class);
		assertEquals(View.VISIBLE, faq.findViewById(R.id.btnHome).getVisibility());
		faq.findViewById(R.id.btnHome).performClick();
		assertTrue(faq.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsPreferencesAndTheSavedBasket() {
		TestSupport.logInDemoUser();
		ArrayList<Order> basket = new ArrayList<>();
		basket.add(new Order(101, "Reserve Shiraz", "Bergkloof Estate", "2019", 6, 6, 185f, new ArrayList<String>(), "", 110, 1));
		// A one-line basket is saved first so that the test can prove logout deletes it.
		main.saveOrdersToDisk(basket);

		Intent next = click(main.findViewById(R.id.btnLogout));

		assertTrue(TestSupport.prefs().getAll().isEmpty());
		assertFalse(main.hasOrdersOnFile());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
