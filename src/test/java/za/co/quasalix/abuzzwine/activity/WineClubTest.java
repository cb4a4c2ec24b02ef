/*
 * Robolectric tests of the wine club screen against the local shop service: each opens the
 * activity, reads clubs from its expandable list through the adapter, and checks members, joinable
 * clubs, joining, refusal, login and an unreachable service. The service is started before each
 * test and brought back after it, since one test stops the server. Join outcomes are checked both
 * on screen and by asking the service over SOAP.
 */
package za.co.quasalix.abuzzwine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.quasalix.abuzzwine.TestSupport.alertMessage;
import static za.co.quasalix.abuzzwine.TestSupport.prefs;
import static za.co.quasalix.abuzzwine.TestSupport.settle;
import static za.co.quasalix.abuzzwine.TestSupport.text;
import static za.co.quasalix.abuzzwine.TestSupport.toast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shopservice.ShopService;
import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.TestSupport;

/** The wine clubs of the user's region and joining them. */
@RunWith(RobolectricTestRunner.class)
public class WineClubTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startService();
	}

	/**
	 * ShopService.start only makes a server when none is running, so this undoes the server-down
	 * test's stop and otherwise does nothing.
	 */
	@After
	public void restartService() throws Exception {
		ShopService.start();
	}

	private WineClubActivity clubs() {
		WineClubActivity clubs = Robolectric.setupActivity(WineClubActivity.class);
		settle();
		return clubs;
	}

	private static ExpandableListAdapter adapter(WineClubActivity clubs) {
		return ((ExpandableListView) clubs.findViewById(R.id.wineClubList)).getExpandableListAdapter();
	}

	/**
	 * Builds a club's details as child 0 of its group with no view to reuse, so each call shows
	 * the adapter's current data, as the checks after a join need.
	 */
	private static View club(WineClubActivity clubs, int position) {
		return adapter(clubs).getChildView(position, 0, true, null, (ViewGroup) clubs.findViewById(R.id.wineClubList));
	}

	private static String name(WineClubActivity clubs, int position) {
		return text(adapter(clubs).getGroupView(position, false, null, (ViewGroup) clubs.findViewById(R.id.wineClubList)), R.id.txtWineClub);
	}

	private static void join(WineClubActivity clubs, int position) {
		club(clubs, position).findViewById(R.id.btnJoin).performClick();
		settle();
	}

	@Test
	public void clubsShowMembershipRequestsAndJoining() throws Exception {
		TestSupport.logInDemoUser();
		// Puts a join request on record with the service before the screen opens, so the list
		// starts with one club already requested.
		TestSupport.soap("joinMerchantGroup", "userId", "1", "merchantGroupId", "150");
		WineClubActivity clubs = clubs();

		assertEquals(3, adapter(clubs).getGroupCount());
		assertEquals("Avondrust Wines", name(clubs, 0));
		assertEquals("Bergkloof Estate", name(clubs, 1));
		assertEquals("Klipheuwel Farm", name(clubs, 2));

		// Club 1 is a membership: its card number and balance show, and its terms link starts a
		// view intent.
		View member = club(clubs, 1);
		assertEquals("6001100012345", text(member, R.id.txtCardNumber));
		assertEquals("120.00", text(member, R.id.txtBalance));
		member.findViewById(R.id.txtTermsAndConditions).performClick();
		Intent terms = shadowOf(clubs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("https://www.shop.example/clubs/bergkloof", terms.getDataString());

		assertNull(club(clubs, 2).findViewById(R.id.btnJoin));
		assertNotNull(club(clubs, 0).findViewById(R.id.btnJoin));
		assertEquals(View.VISIBLE, club(clubs, 0).findViewById(R.id.lblHeaderRules).getVisibility());

		join(clubs, 0);
		assertEquals("Submitted request to join Avondrust Wines club.", toast());
		assertNull(club(clubs, 0).findViewById(R.id.btnJoin));
		// The service itself now lists group 120 for user 1, so the request was really sent and
		// the button was not just hidden.
		assertTrue(TestSupport.soap("getJoinRequests", "userId", "1").contains("<merchantGroupId>120</merchantGroupId>"));
	}

	@Test
	public void aRefusedJoinSaysSo() {
		// User 99 is stored with no login; the service refuses its join, so the toast reports
		// failure and the button stays.
		prefs().edit().putInt("userID", 99).putInt("regionId", 1).commit();
		WineClubActivity clubs = clubs();
		assertEquals(View.GONE, club(clubs, 2).findViewById(R.id.lblHeaderRules).getVisibility());
		join(clubs, 0);
		assertEquals("Unable to submit request to join Avondrust Wines club.", toast());
		assertNotNull(club(clubs, 0).findViewById(R.id.btnJoin));
	}

	@Test
	public void joiningWhenLoggedOutTakesTheUserThatLoginReturns() throws Exception {
		// Only a region is stored, so there is no user and joining first asks for a login.
		prefs().edit().putInt("regionId", 1).commit();
		WineClubActivity clubs = clubs();
		join(clubs, 0);
		assertEquals("You are not currently logged in, please log in", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button starts the login screen for a result, naming this activity in the
		// source extra.
		Intent login = shadowOf(clubs).getNextStartedActivityForResult().intent;
		assertEquals(WineClubActivity.class.getName(), login.getStringExtra("source"));

		// RESULT_OK with userID 1 lets the same join go through as user 1.
		shadowOf(clubs).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("userID", 1));
		join(clubs, 0);
		assertEquals("Submitted request to join Avondrust Wines club.", toast());
		assertTrue(TestSupport.soap("getJoinRequests", "userId", "1").contains("<merchantGroupId>120</merchantGroupId>"));
	}

	@Test
	public void aServiceFailureShowsTheServerDownDialog() {
		TestSupport.logInDemoUser();
		// The server is stopped before the screen opens, so loading clubs fails: the server-down
		// message appears and the list stays empty.
		ShopService.stop();
		WineClubActivity clubs = clubs();
		assertEquals(clubs.getString(R.string.error_server_down), alertMessage());
		assertEquals(0, adapter(clubs).getGroupCount());
	}
}
