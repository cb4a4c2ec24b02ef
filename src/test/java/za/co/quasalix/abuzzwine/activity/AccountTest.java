/*
 * Robolectric tests of the account screens against the local shop service: login, password reset,
 * registration, the my-details form and the order history. Each test starts the service fresh,
 * drives real activities through view clicks and waits with settle for the background requests. It
 * then checks shared preferences, dialogs, toasts, started intents and request counts. Request
 * counts prove that validation stops a form before any call is sent.
 */
package za.co.quasalix.abuzzwine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.quasalix.abuzzwine.TestSupport.alertMessage;
import static za.co.quasalix.abuzzwine.TestSupport.prefs;
import static za.co.quasalix.abuzzwine.TestSupport.settle;
import static za.co.quasalix.abuzzwine.TestSupport.text;
import static za.co.quasalix.abuzzwine.TestSupport.toast;
import static za.co.quasalix.abuzzwine.TestSupport.type;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.TestSupport;

/** Login, password reset, registration, my details and the order history. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test sees seed data and a counting executor.
		TestSupport.startService();
	}

	/**
	 * A null intent gives a plain launch; an intent with a source extra makes the login report
	 * back to its caller instead of opening the main screen.
	 */
	private LoginActivity login(Intent intent, String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.txtEmail, email);
		type(login, R.id.txtPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		// Settle waits for the login request and its reply handling before the test reads
		// preferences.
		settle();
		return login;
	}

	@Test
	public void loginStoresTheUserAndOpensTheMainScreen() {
		LoginActivity login = login(null, "demo@shop.example", "demo123");

		// The seed user logs in with user and region id 1, and the name key holds first and last
		// name joined by one space.
		assertEquals(1, prefs().getInt("userID", 0));
		assertEquals(1, prefs().getInt("regionId", 0));
		assertEquals("Dana Mokoena", prefs().getString("name", ""));
		assertEquals("12 VINE STREET", prefs().getString("deliveryStreet", ""));
		assertEquals("1985-04-12", prefs().getString("birthday", ""));
		// The password itself is not kept in preferences.
		assertFalse(prefs().contains("password"));
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginStartedForAResultReturnsTheUserId() {
		Intent intent = new Intent().putExtra("source", SpecialListActivity.class.getName());
		// An address that differs from the stored one only in case still logs in.
		LoginActivity login = login(intent, "DEMO@shop.example", "demo123");

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("userID", 0));
		// Started for a result, the login finishes with the user id and opens no other screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void failedAndEmptyLogins() {
		LoginActivity login = login(null, "demo@shop.example", "wrong");
		assertEquals(login.getString(R.string.error_invalid_email_pass), alertMessage());
		assertEquals(0, prefs().getInt("userID", 0));

		// Clears the wrong-password alert so that getLatestDialog can show that the empty case
		// opened none.
		ShadowDialog.reset();
		// An empty password is turned away before any request: the sent count stays the same and
		// no dialog appears.
		int sent = TestSupport.requestsSent();
		login = login(null, "demo@shop.example", "");
		assertEquals(sent, TestSupport.requestsSent());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());
	}

	private LoginActivity resetPassword(String email) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.txtEmail, email);
		login.findViewById(R.id.txtResetPassword).performClick();
		// The reset asks for confirmation first, and pressing the positive button sends the
		// request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return login;
	}

	@Test
	public void passwordReset() {
		resetPassword("demo@shop.example");
		assertEquals("Password reset completed, you should receive an email shortly", toast());

		resetPassword("nobody@shop.example");
		assertEquals("Unable to reset password, the email is not known.", alertMessage());

		// A malformed address puts an error on the email field rather than showing a dialog.
		LoginActivity login = resetPassword("not-an-address");
		assertEquals("Please enter a valid email address", ((EditText) login.findViewById(R.id.txtEmail)).getError().toString());
	}

	private RegisterUserDetailsActivity register() {
		RegisterUserDetailsActivity register = Robolectric.setupActivity(RegisterUserDetailsActivity.class);
		// Settles because opening the form starts a request for the delivery regions.
		settle();
		return register;
	}

	private void fillValidForm(Activity form) {
		type(form, R.id.txtFirstName, "Sam");
		type(form, R.id.txtLastName, "Naidoo");
		type(form, R.id.txtEmail, "sam@shop.example");
		type(form, R.id.txtPassword, "secret");
		type(form, R.id.txtPasswordConfirm, "secret");
		type(form, R.id.txtBirthDate, "1990-01-31");
		type(form, R.id.txtCellphone, "0831234567");
		type(form, R.id.txtDeliveryStreet, "3 Oak Lane");
		type(form, R.id.txtDeliveryCity, "Stellenbosch");
		type(form, R.id.txtDeliveryCode, "7600");
		((CheckBox) form.findViewById(R.id.checkboxLegal)).setChecked(true);
		((CheckBox) form.findViewById(R.id.checkBoxTerms)).setChecked(true);
		((Spinner) form.findViewById(R.id.cmbDeliveryRegion)).setSelection(1);
		// Idles the main looper so the spinner's posted selection callback runs before the form is
		// saved.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationCreatesTheUserAndLogsThemIn() {
		int sent = TestSupport.requestsSent();
		RegisterUserDetailsActivity register = register();
		Spinner regions = register.findViewById(R.id.cmbDeliveryRegion);
		// There are three regions, with South Africa at position 1; fillValidForm picks that
		// position, and the save stores it as regionId 1.
		assertEquals(3, regions.getCount());
		assertEquals("South Africa", regions.getItemAtPosition(1));
		// Opening the form sent exactly one request.
		assertEquals(sent + 1, TestSupport.requestsSent());

		fillValidForm(register);
		register.findViewById(R.id.btnSave).performClick();
		settle();

		// The new user gets an id above the seed user's 1 and is stored as logged in.
		assertTrue(prefs().getInt("userID", 0) > 1);
		assertEquals(1, prefs().getInt("regionId", 0));
		assertEquals("sam@shop.example", prefs().getString("email", ""));
		assertEquals("Registration completed successfully.", toast());
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		// A second visit the same day takes the regions from the file on disk.
		regions = register().findViewById(R.id.cmbDeliveryRegion);
		assertEquals(3, regions.getCount());
		// sent + 2 counts the first visit's region load and the save; the second visit adds
		// nothing.
		assertEquals(sent + 2, TestSupport.requestsSent());
	}

	@Test
	public void registrationOfAKnownAddressWithAnotherPassword() {
		RegisterUserDetailsActivity register = register();
		fillValidForm(register);
		type(register, R.id.txtEmail, "demo@shop.example");
		register.findViewById(R.id.btnSave).performClick();
		settle();

		// The address already exists with another password, so the save fails with the service's
		// message and no user is stored.
		assertEquals("Failed to register account: Email address exists with a different password", alertMessage());
		assertEquals(0, prefs().getInt("userID", 0));
	}

	@Test
	public void registrationValidationBlocksTheSave() {
		RegisterUserDetailsActivity register = register();
		// Each case breaks one field of an otherwise valid form, and the form is refilled with
		// valid values before every case.
		int[][] cases = {
				{R.id.txtFirstName}, {R.id.txtLastName}, {R.id.txtCellphone}, {R.id.txtDeliveryStreet}, {R.id.txtDeliveryCity},
				{R.id.txtDeliveryCode}, {R.id.txtEmail}, {R.id.txtPasswordConfirm}, {R.id.txtBirthDate}, {R.id.checkboxLegal},
				{R.id.checkBoxTerms}, {R.id.cmbDeliveryRegion}};
		// Only the first nine cases are text fields that index this array; the checkbox and
		// spinner cases, indexes 9 to 11, never read it. For example, case 7 sets the confirmation
		// to "other", which no longer matches "secret".
		String[] badValues = {"  ", " ", "", "", "", "", "sam@", "other", "31/01/1990"};
		for (int i = 0; i < cases.length; i++) {
			fillValidForm(register);
			View field = register.findViewById(cases[i][0]);
			if (field instanceof CheckBox) {
				((CheckBox) field).setChecked(false);
			} else if (field instanceof Spinner) {
				((Spinner) field).setSelection(-1);
			} else {
				((EditText) field).setText(badValues[i]);
			}
			// Every case must be stopped before any request, so the count is read now and must not
			// change.
			int sent = TestSupport.requestsSent();
			register.findViewById(R.id.btnSave).performClick();
			settle();

			assertEquals("case " + i, sent, TestSupport.requestsSent());
			assertEquals("You have invalid values in some form fields", toast());
			// Spinners are skipped because only text fields and checkboxes are TextViews that can
			// carry an error.
			if (field instanceof EditText || field instanceof CheckBox) {
				assertNotNull("case " + i, ((android.widget.TextView) field).getError());
			}
		}
		// Login takes no empty password, so registration takes none either.
		fillValidForm(register);
		// The two empty password fields match each other, yet the confirmation field still gets an
		// error.
		type(register, R.id.txtPassword, "");
		type(register, R.id.txtPasswordConfirm, "");
		register.findViewById(R.id.btnSave).performClick();
		settle();
		assertNotNull(((EditText) register.findViewById(R.id.txtPasswordConfirm)).getError());
		// Nothing was saved, so no user id is stored.
		assertEquals(0, prefs().getInt("userID", 0));
	}

	@Test
	public void birthDateComesFromAValidIdNumber() {
		RegisterUserDetailsActivity register = register();
		EditText id = register.findViewById(R.id.txtIdNumber);

		// Only the last of these three id numbers is accepted; the two rejected ones leave the
		// birth date empty.
		id.setText("850412500908");
		// Calls the focus listener directly with hasFocus false, as though the field had just lost
		// focus, which is when the check runs.
		id.getOnFocusChangeListener().onFocusChange(id, false);
		assertEquals("", text(register, R.id.txtBirthDate));

		id.setText("8513125009087");
		id.getOnFocusChangeListener().onFocusChange(id, false);
		assertEquals("", text(register, R.id.txtBirthDate));

		id.setText("8504125009087");
		id.getOnFocusChangeListener().onFocusChange(id, false);
		assertEquals("1985-04-12", text(register, R.id.txtBirthDate));
	}

	@Test
	public void aBirthDateInAnotherLayoutOpensThePickerAtItsStart() {
		TestSupport.logInDemoUser();
		// The registration form and the my-details form share this behaviour, so each is checked
		// in turn; my details needs the logged-in user set above.
		for (Activity form : new Activity[] {register(), myDetails()}) {
			type(form, R.id.txtBirthDate, "12/04/1985");
			form.findViewById(R.id.txtBirthDate).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Text that is day-first, or has an unpadded month, opens the picker at its start year
			// rather than at the typed date.
			assertEquals(1970, picker.getDatePicker().getYear());
			picker.dismiss();
			type(form, R.id.txtBirthDate, "1985-4-12");
			form.findViewById(R.id.txtBirthDate).performClick();
			assertEquals(1970, picker.getDatePicker().getYear());
		}
	}

	private MyDetailsActivity myDetails() {
		MyDetailsActivity details = Robolectric.setupActivity(MyDetailsActivity.class);
		settle();
		return details;
	}

	@Test
	public void myDetailsShowsAndSavesTheProfile() throws Exception {
		TestSupport.logInDemoUser();
		MyDetailsActivity details = myDetails();
		assertEquals("Dana", text(details, R.id.txtFirstName));
		assertEquals("12 VINE STREET", text(details, R.id.txtDeliveryStreet));
		assertEquals("South Africa", ((Spinner) details.findViewById(R.id.cmbDeliveryRegion)).getSelectedItem());
		// The profile button is hidden on this screen.
		assertEquals(View.GONE, details.findViewById(R.id.btnProfile).getVisibility());

		type(details, R.id.txtFirstName, "Dani");
		type(details, R.id.txtPassword, "fresh1");
		type(details, R.id.txtPasswordConfirm, "fresh1");
		details.findViewById(R.id.btnSave).performClick();
		settle();

		assertEquals("Dani", prefs().getString("firstName", ""));
		assertTrue(details.isFinishing());
		// The change reached the service: fetching the user with the new password returns the new
		// first name.
		assertTrue(TestSupport.soap("getUserDetail", "emailAddress", "demo@shop.example", "password", "fresh1")
				.contains("<firstName>Dani</firstName>"));
	}

	@Test
	public void myDetailsKeepsTheStoredValuesWhenTheSaveFails() {
		TestSupport.logInDemoUser();
		// The service does not know this id, which makes the save fail.
		prefs().edit().putInt("userID", 99).commit();
		MyDetailsActivity details = myDetails();
		type(details, R.id.txtFirstName, "Dani");
		details.findViewById(R.id.btnSave).performClick();
		settle();

		assertEquals("My details not updated, please try again.", alertMessage());
		// A failed save leaves the stored first name alone and keeps the form open for another
		// try.
		assertEquals("Dana", prefs().getString("firstName", ""));
		assertFalse(details.isFinishing());
	}

	@Test
	public void orderHistoryListsPaidOrdersNewestFirst() throws Exception {
		TestSupport.logInDemoUser();
		DetailSelectorActivity selector = Robolectric.setupActivity(DetailSelectorActivity.class);
		// The order list opens from the detail selector, and its intent is reused below to start
		// the list.
		selector.findViewById(R.id.btnOrderList).performClick();
		Intent next = shadowOf(selector).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());

		// Two baskets are paid, EFT and then CC, straight through the service before the list
		// loads.
		TestSupport.payBasket("(101,6)", "EFT");
		long second = TestSupport.payBasket("(103,12)", "CC");
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
		settle();

		ExpandableListAdapter adapter = ((ExpandableListView) orders.findViewById(R.id.orderList)).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		FrameLayout parent = new FrameLayout(orders);
		// Newest first: the second payment's invoice, INV2, is group 0, and its child names the
		// credit card method, a transaction code built from its basket id, and waybill WB2.
		assertTrue(text(adapter.getGroupView(0, true, null, parent), R.id.txtGroupName).startsWith("Invoice INV2, "));
		String child = text(adapter.getChildView(0, 0, true, null, parent), R.id.txtChildDetail);
		assertTrue(child, child.contains("Payment method: Credit card") && child.contains("TX" + second) && child.contains("Waybill: WB2"));
		assertEquals(View.GONE, orders.findViewById(R.id.lblNoResult).getVisibility());
	}

	@Test
	public void orderHistoryOfAUserWithoutOrders() {
		TestSupport.logInDemoUser();
		OrderListActivity orders = Robolectric.setupActivity(OrderListActivity.class);
		settle();

		// With no orders, the empty-result label shows and the list is gone.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.lblNoResult).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.orderList).getVisibility());
	}
}
