/*
 * Robolectric tests walk the checkout flow from delivery details through the order screen and the
 * payment method to each payment screen and completion. They run against the shop service that
 * setUp starts, with the demo user logged in. Helpers build the intents each screen expects:
 * deliveryIntent and orderIntent carry the region, basket id and items, and totals carries fixed
 * amounts for the payment screens. The order helper saves the basket to disk and opens the order
 * screen, while row, click and confirm drive the expandable list's line controls and the
 * confirm-changes round trip. Summaries arrive asynchronously, so tests wait with
 * TestSupport.waitFor or settle before reading totals.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import shopservice.ShopService;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.TestSupport;
import za.co.quasalix.abuzzwine.soapresponse.SummaryResult;
import za.co.quasalix.abuzzwine.utility.Order;

/** Delivery details, the order, the payment method and the payments. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Two six-bottle lines used by most order tests. The asserted nett total of 2,550.00 equals 6
	 * × 185 + 6 × 240 from these two lines.
	 */
	private static final Order SHIRAZ = new Order(101, "Reserve Shiraz", "Bergkloof Estate", "2019", 6, 6, 185f, new ArrayList<String>(), "", 110, 1);
	private static final Order BUBBLY = new Order(106, "Brut Cap Classique", "Cape Point Cellars", "N.A", 6, 6, 240f, new ArrayList<String>(), "", 130, 1);

	@Before
	public void setUp() throws Exception {
		TestSupport.startService();
		TestSupport.logInDemoUser();
	}

	/**
	 * In these tests, region 1 opens with the profile's details filled in and region 2 opens
	 * empty. The basket id and items string are passed on unchanged to the order screen.
	 */
	private static Intent deliveryIntent(int regionId) {
		return new Intent().putExtra("regionId", regionId).putExtra("basketId", 5001L).putExtra("basketItems", "(101,6)");
	}

	@Test
	public void deliveryDetailsFromTheProfileAreSavedAndPassedOn() {
		DeliveryDetailsActivity delivery = Robolectric.buildActivity(DeliveryDetailsActivity.class, deliveryIntent(1)).setup().get();
		assertEquals("Dana Mokoena", text(delivery, R.id.txtName));
		assertEquals("12 VINE STREET", text(delivery, R.id.txtDeliveryStreet));
		assertEquals(View.GONE, delivery.findViewById(R.id.cmbDeliveryRegion).getVisibility());

		// The street is changed and insurance is ticked so the test can see that the entered
		// values go forward in the intent and are stored in preferences.
		type(delivery, R.id.txtDeliveryStreet, "5 Long Street");
		((CheckBox) delivery.findViewById(R.id.chkIncludeDeliveryInsurance)).setChecked(true);
		delivery.findViewById(R.id.btnSave).performClick();

		Intent order = shadowOf(delivery).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("Dana Mokoena", order.getStringExtra("name"));
		assertEquals("5 Long Street", order.getStringExtra("street"));
		assertEquals("CAPE TOWN", order.getStringExtra("town"));
		assertEquals("8001", order.getStringExtra("postCode"));
		assertEquals(5001L, order.getLongExtra("basketId", 0));
		assertEquals("(101,6)", order.getStringExtra("basketItems"));
		assertTrue(order.getBooleanExtra("includeDeliveryInsurance", false));
		assertEquals("5 Long Street", prefs().getString("tmpStreet", ""));

		// A second screen for the same region shows the stored street and insurance choice rather
		// than the profile's 12 VINE STREET.
		delivery = Robolectric.buildActivity(DeliveryDetailsActivity.class, deliveryIntent(1)).setup().get();
		assertEquals("5 Long Street", text(delivery, R.id.txtDeliveryStreet));
		assertTrue(((CheckBox) delivery.findViewById(R.id.chkIncludeDeliveryInsurance)).isChecked());
	}

	@Test
	public void deliveryDetailsForAnotherRegionStartEmptyAndAreValidated() {
		DeliveryDetailsActivity delivery = Robolectric.buildActivity(DeliveryDetailsActivity.class, deliveryIntent(2)).setup().get();
		assertEquals("", text(delivery, R.id.txtName));

		// Saving with empty fields must raise the alert, start nothing and mark every required
		// field with an error. The suburb is optional and stays without one.
		delivery.findViewById(R.id.btnSave).performClick();
		assertEquals("Some required field values are missing", alertMessage());
		assertNull(shadowOf(delivery).getNextStartedActivity());
		for (int id : new int[] {R.id.txtName, R.id.txtEmail, R.id.txtCellphone, R.id.txtDeliveryStreet, R.id.txtDeliveryCity, R.id.txtDeliveryCode}) {
			assertNotNull(((EditText) delivery.findViewById(id)).getError());
		}
		assertNull(((EditText) delivery.findViewById(R.id.txtDeliverySuburb)).getError());

		// Copying the profile into a region-2 form fills the fields but warns with a toast that
		// the regions differ.
		delivery.findViewById(R.id.btnUseMyDetails).performClick();
		assertEquals("Dana Mokoena", text(delivery, R.id.txtName));
		assertEquals("User defined region and delivery region don't match", toast());
	}

	private static Intent orderIntent(int regionId, String items) throws Exception {
		// Creates a real basket on the service through TestSupport.createBasket and passes its id
		// along with fixed delivery details. This means the intent can only be built while the
		// service runs.
		return new Intent().putExtra("regionId", regionId).putExtra("basketId", TestSupport.createBasket(items))
				.putExtra("basketItems", items).putExtra("name", "Dana Mokoena").putExtra("email", "demo@shop.example")
				.putExtra("cellPhone", "0821234567").putExtra("notes", "").putExtra("unit", "").putExtra("street", "12 Vine Street")
				.putExtra("suburb", "Gardens").putExtra("town", "Cape Town").putExtra("postCode", "8001")
				.putExtra("includeDeliveryInsurance", false).putExtra("useExpressDelivery", false);
	}

	private OrderActivity order(int regionId, Order... lines) throws Exception {
		BrowseTest.saveBasket(lines);
		// The items string joins one pair of product id and item count per line, in the same
		// "(id,count)" form as "(101,6)" elsewhere.
		StringBuilder items = new StringBuilder();
		for (Order line : lines) {
			items.append("(").append(line.getProductID()).append(",").append(line.getItemCount()).append(")");
		}
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent(regionId, items.toString())).setup().get();
		// Waits until the summary has filled the grand total, because the screen fills it
		// asynchronously after starting.
		TestSupport.waitFor(() -> !text(order, R.id.txtGrandTotalZAR).isEmpty());
		return order;
	}

	private static View row(OrderActivity order, int line) {
		ExpandableListView list = order.findViewById(R.id.orderList);
		// Asks the adapter for a fresh child view of the line each time, so reads and clicks go
		// through whatever the adapter binds at that moment.
		return list.getExpandableListAdapter().getChildView(line, 0, true, null, (ViewGroup) list);
	}

	private static void click(OrderActivity order, int line, int button) {
		row(order, line).findViewById(button).performClick();
	}

	/** Confirms the changes and waits for the new basket's summary. */
	private static void confirm(OrderActivity order) {
		order.findViewById(R.id.btnConfirmChanges).performClick();
		// Relies on the click showing a dialog that closes when the new summary is back. Waiting
		// on the latest dialog covers that round trip.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void orderShowsTheSummaryAndTheRedemptionControls() throws Exception {
		OrderActivity order = order(1, SHIRAZ, BUBBLY);
		// settle drains remaining queued work so the line rows and redemption controls are read in
		// their final state.
		settle();

		// 382.50 is 15% of the 2,550.00 nett. The grand total of 3,112.50 adds that VAT and the
		// 180.00 delivery to the nett.
		assertEquals("2,550.00", text(order, R.id.txtNettTotal));
		assertEquals("382.50", text(order, R.id.txtVat));
		assertEquals("180.00", text(order, R.id.txtShipCost));
		assertEquals("3,112.50", text(order, R.id.txtGrandTotalZAR));
		assertEquals(View.VISIBLE, order.findViewById(R.id.rowVAT).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.rowGrandTotalRegion).getVisibility());
		assertEquals(View.VISIBLE, order.findViewById(R.id.btnIncreaseGlobalRedemption).getVisibility());
		assertEquals("Redeem cash (R 120.00)", text(row(order, 0), R.id.lblRedeem));
		assertEquals("55.50", text(row(order, 0), R.id.txtCashbackEarned));
		assertEquals(View.VISIBLE, row(order, 0).findViewById(R.id.btnIncreaseRedemption).getVisibility());
		// Only the first line offers a redemption step in this basket; the second line's button is
		// gone.
		assertEquals(View.GONE, row(order, 1).findViewById(R.id.btnIncreaseRedemption).getVisibility());
		// A summary without items counts no bottles.
		assertEquals(0, new SummaryResult().getBottleCount());
	}

	@Test
	public void orderForAnotherRegionShowsItsCurrencyWithoutVat() throws Exception {
		OrderActivity order = order(2, new Order(108, "English Sparkling", "Thames Vintners", "2017", 6, 6, 320f, new ArrayList<String>(), "", 140, 2));

		assertEquals(View.GONE, order.findViewById(R.id.rowVAT).getVisibility());
		assertEquals(View.VISIBLE, order.findViewById(R.id.rowGrandTotalRegion).getVisibility());
		assertEquals("GBP", text(order, R.id.txtGrandTotalCurrencySymbolREG));
		// 1,920 of wine, 192 duty and 450 delivery at 0.043 pounds a rand.
		assertEquals("110.17", text(order, R.id.txtGrandTotalREG));
		// 110.17 spread over the 6 bottles gives 18.36 per bottle.
		assertEquals("18.36", text(order, R.id.txtAvgPerBottleREG));
	}

	@Test
	public void changesMustBeConfirmedBeforeCheckout() throws Exception {
		OrderActivity order = order(1, SHIRAZ, BUBBLY);
		// One step raises the quantity from 6 to 12. The change stays unconfirmed until confirm is
		// pressed.
		click(order, 0, R.id.btnIncreaseQuantity);
		assertEquals("12", text(row(order, 0), R.id.txtQuantity));

		// The unconfirmed change blocks checkout with an alert and starts no new screen.
		order.findViewById(R.id.btnCheckout).performClick();
		assertEquals("Current order has changed,\nplease confirm changes before checkout", alertMessage());
		assertNull(shadowOf(order).getNextStartedActivity());

		confirm(order);
		// With 12 bottles the nett is 12 × 185 + 6 × 240 = 3,660.00, and confirming also writes
		// the new count to the saved basket.
		assertEquals("3,660.00", text(order, R.id.txtNettTotal));
		assertEquals(12, order.loadOrdersFromDisk().get(0).getItemCount());
		order.findViewById(R.id.btnCheckout).performClick();
		Intent method = shadowOf(order).getNextStartedActivity();
		assertEquals(PaymentMethodActivity.class.getName(), method.getComponent().getClassName());
		// 4,479.00 covers the 3,660.00 nett and 549.00 VAT at 15%, leaving 270.00 for the rest of
		// the summary.
		assertEquals(4479.0, method.getDoubleExtra("grandTotal", 0), 0.001);
		// The transaction code is the basket id with a TX prefix.
		assertEquals("TX" + method.getLongExtra("basketId", 0), method.getStringExtra("transactionCode"));
		// A quantity change sends the next summary without redemptions; the one after carries them.
		assertEquals("", method.getStringExtra("redemptionValues"));

		// Confirming again with no change sends the redemptions, so the first line's pair now
		// appears with a value of 0.0.
		confirm(order);
		order.findViewById(R.id.btnCheckout).performClick();
		method = shadowOf(order).getNextStartedActivity();
		assertTrue(method.getStringExtra("redemptionValues"), method.getStringExtra("redemptionValues").contains("(110,0.0)"));

		// One redemption step marks the order as changed again, so checkout starts nothing until
		// the change is confirmed. After that, the pair carries the 50.0 step.
		click(order, 0, R.id.btnIncreaseRedemption);
		order.findViewById(R.id.btnCheckout).performClick();
		assertNull(shadowOf(order).getNextStartedActivity());
		confirm(order);
		order.findViewById(R.id.btnCheckout).performClick();
		method = shadowOf(order).getNextStartedActivity();
		assertTrue(method.getStringExtra("redemptionValues"), method.getStringExtra("redemptionValues").contains("(110,50.0)"));
	}

	private static boolean progressShowing() {
		// Checks every shown dialog, not only the latest, because an alert shown after the
		// progress dialog would hide it from getLatestDialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void failedSavesAndSummariesCloseTheirProgressDialogs() throws Exception {
		// The basket holds a wine the shop no longer sells, so saving it is refused with basket id 0.
		BrowseTest.saveBasket(BrowseTest.order(999, 6, 110, 1));
		// The intent names a service basket for "(101,6)", while the disk basket holds the refused
		// wine. The test first waits for the screen's startup progress to close before pressing
		// confirm.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent(1, "(101,6)")).setup().get();
		TestSupport.waitFor(() -> !progressShowing());
		// Confirming sends the disk basket, which is refused. The progress dialog must still close
		// and the rejection alert must show.
		order.findViewById(R.id.btnConfirmChanges).performClick();
		settle();
		assertFalse(progressShowing());
		assertEquals("The system could not accept your basket items", alertMessage());

		// The intent is built while the service still runs, because orderIntent creates a basket
		// through TestSupport.createBasket.
		Intent intent = orderIntent(1, "(101,6)");
		// With the service stopped, confirming fails at the server and must still close its dialog
		// and show the server-down alert.
		ShopService.stop();
		order.findViewById(R.id.btnConfirmChanges).performClick();
		settle();
		assertFalse(progressShowing());
		assertEquals(order.getString(R.string.error_server_down), alertMessage());

		// A new order screen that starts against the stopped service must also close its startup
		// progress dialog. The test only ends once no progress dialog shows.
		Robolectric.buildActivity(OrderActivity.class, intent).setup();
		TestSupport.waitFor(() -> !progressShowing());
	}

	@Test
	public void redemptionStepsAreCappedByTheBalances() throws Exception {
		OrderActivity order = order(1, SHIRAZ, BUBBLY);
		settle();
		// Four steps are pressed, but the line stops at the 120.00 offered in its label, which
		// then reads R 0.00.
		for (int i = 0; i < 4; i++) {
			click(order, 0, R.id.btnIncreaseRedemption);
		}
		assertEquals("120.00", text(row(order, 0), R.id.txtRedeemCashback));
		assertEquals("Redeem cash (R 0.00)", text(row(order, 0), R.id.lblRedeem));
		// One decrease from the capped 120.00 leaves 70.00, so a single step is 50.
		click(order, 0, R.id.btnDecreaseRedemption);
		assertEquals("70.00", text(row(order, 0), R.id.txtRedeemCashback));

		confirm(order);
		// Confirming the 70.00 redemption takes it off the grand total: 3,112.50 − 70.00 =
		// 3,042.50.
		assertEquals("3,042.50", text(order, R.id.txtGrandTotalZAR));

		// Five global steps of 50 would reach 250, but the total stops at 200.00. The unconfirmed
		// grand total of 2,912.50 is 3,112.50 − 200.00, and one decrease then leaves 150.00.
		for (int i = 0; i < 5; i++) {
			order.findViewById(R.id.btnIncreaseGlobalRedemption).performClick();
		}
		assertEquals("200.00", text(order, R.id.txtRedemptionTotal));
		assertEquals("2,912.50", text(order, R.id.txtGrandTotalZAR));
		order.findViewById(R.id.btnDecreaseGlobalRedemption).performClick();
		assertEquals("150.00", text(order, R.id.txtRedemptionTotal));

		confirm(order);
		// After confirming, the grand total is 150.00 below the previously confirmed 3,042.50,
		// with the 70.00 line redemption still included.
		assertEquals("2,892.50", text(order, R.id.txtGrandTotalZAR));
		assertEquals("150.00", text(order, R.id.txtRedemptionTotal));
	}

	@Test
	public void removingTheLastWineLeavesTheOrder() throws Exception {
		OrderActivity order = order(1, SHIRAZ);
		// Decreasing the only line asks before removing it. Accepting empties the basket, so the
		// screen toasts, finishes and deletes the saved basket file.
		click(order, 0, R.id.btnDecreaseQuantity);
		assertEquals("Are you sure you want to remove this item?", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(order.getString(R.string.error_cart_empty), toast());
		assertTrue(order.isFinishing());
		assertFalse(order.hasOrdersOnFile());
	}

	@Test
	public void backKeepsTheBasket() throws Exception {
		OrderActivity order = order(1, SHIRAZ);
		click(order, 0, R.id.btnIncreaseQuantity);
		// Back after an unconfirmed change still finishes with RESULT_OK and writes the raised
		// count of 12 to disk.
		order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(order.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		assertEquals(12, order.loadOrdersFromDisk().get(0).getItemCount());
	}

	private static Intent totals(String redemptionValues, int regionId, long basketId) {
		// Fixed amounts for the payment screens. The VAT of 166.5 is 15% of the 1,110.0 nett
		// amount, and the transaction code follows the order screen's TX-plus-basket-id form.
		return new Intent().putExtra("redemptionValues", redemptionValues).putExtra("regionId", regionId).putExtra("basketId", basketId)
				.putExtra("grandTotal", 1480.0).putExtra("grandTotalEuro", 74.0).putExtra("vat", 166.5).putExtra("deliveryCost", 90.0)
				.putExtra("nettAmount", 1110.0).putExtra("duties", 0.0).putExtra("transactionCode", "TX" + basketId);
	}

	private static PaymentMethodActivity method(String redemptionValues, int regionId) {
		return Robolectric.buildActivity(PaymentMethodActivity.class, totals(redemptionValues, regionId, 5001)).setup().get();
	}

	@Test
	public void paymentMethodRules() {
		// With empty redemptionValues, neither payment button starts a screen, and EFT shows the
		// cart-summary error toast.
		PaymentMethodActivity method = method("", 1);
		assertEquals(View.VISIBLE, method.findViewById(R.id.btnEFT).getVisibility());
		method.findViewById(R.id.btnCC).performClick();
		method.findViewById(R.id.btnEFT).performClick();
		assertNull(shadowOf(method).getNextStartedActivity());
		assertEquals(method.getString(R.string.error_cart_summary), toast());

		// Region 2 hides EFT even when redemption values are present.
		assertEquals(View.GONE, method("(110,0.0)", 2).findViewById(R.id.btnEFT).getVisibility());

		method = method("(110,0.0)", 1);
		method.findViewById(R.id.btnEFT).performClick();
		Intent eft = shadowOf(method).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), eft.getComponent().getClassName());
		assertEquals(1480.0, eft.getDoubleExtra("grandTotal", 0), 0);
		method.findViewById(R.id.btnCC).performClick();
		assertEquals(PaymentCCActivity.class.getName(), shadowOf(method).getNextStartedActivity().getComponent().getClassName());
		// clickBack takes an onClick-style view argument; null is passed here, and the screen
		// finishes.
		method.clickBack(null);
		assertTrue(method.isFinishing());
	}

	@Test
	public void payPalAnswersUnpaidUnlessATestSaysOtherwise() throws Exception {
		// The euro total of 74.1 is what the PayPal payment must carry as its subtotal.
		PaymentMethodActivity method = Robolectric.buildActivity(PaymentMethodActivity.class,
				totals("(110,0.0)", 1, 5001).putExtra("grandTotalEuro", 74.1)).setup().get();
		method.findViewById(R.id.btnPayPal).performClick();
		ShadowActivity.IntentForResult checkout = shadowOf(method).getNextStartedActivityForResult();
		assertEquals(1, checkout.requestCode);
		assertEquals(PayPal.ACTION_CHECKOUT, checkout.intent.getAction());
		// subtotal is private, so it is read by reflection. BigDecimal.equals compares scale, so
		// the value must be exactly 74.10 with two decimals.
		Field subtotal = PayPalPayment.class.getDeclaredField("subtotal");
		subtotal.setAccessible(true);
		assertEquals(new BigDecimal("74.10"), subtotal.get(checkout.intent.getSerializableExtra("payment")));
		// Clearing the queue leaves only intents started in reaction to the results below, so a
		// null read means a result started nothing.
		shadowOf(method).clearNextStartedActivities();

		// A cancel starts nothing, and result code 2 turns PayPal's error message into an alert.
		// Only RESULT_OK continues to the completion screen with the PAYPAL method and the basket
		// id.
		shadowOf(method).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(method).getNextStartedActivity());
		shadowOf(method).receiveResult(checkout.intent, 2, new Intent().putExtra("com.paypal.android.ERROR_MESSAGE", "declined"));
		assertEquals("PayPal could not process the payment: declined", alertMessage());
		assertNull(shadowOf(method).getNextStartedActivity());

		shadowOf(method).receiveResult(checkout.intent, Activity.RESULT_OK, null);
		Intent complete = shadowOf(method).getNextStartedActivity();
		assertEquals(PaymentCompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals("PAYPAL", complete.getStringExtra("paymentMethod"));
		assertEquals(5001L, complete.getLongExtra("basketId", 0));
	}

	private PaymentCompleteActivity complete(Intent intent) {
		PaymentCompleteActivity complete = Robolectric.buildActivity(PaymentCompleteActivity.class, intent).setup().get();
		// settle lets the completion screen finish its work with the service before the tests read
		// it.
		settle();
		return complete;
	}

	@Test
	public void eftPaymentCompletesTheOrder() throws Exception {
		BrowseTest.saveBasket(SHIRAZ);
		// Temporary delivery values are stored so the test can see completion reset them: tmpName
		// to empty and tmpRegionId to -1.
		prefs().edit().putString("tmpName", "Dana Mokoena").putInt("tmpRegionId", 1).commit();
		long basketId = TestSupport.createBasket("(101,6)");
		// Requests a summary with the 50.0 redemption for the new basket before paying, matching
		// the redemption values in the payment intent.
		TestSupport.soap("getBasketSummaryV2", "regionId", "1", "basketId", "" + basketId, "redemptionValues", "(110,50.0)");

		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, totals("(110,50.0)", 1, basketId)).setup().get();
		assertEquals("1,480.00", text(payment, R.id.txtGrandTotal));
		assertEquals("166.50", text(payment, R.id.txtVat));
		// btnSumbit is the submit button's id as declared; submitting starts completion with EFT
		// and finishes the payment screen.
		payment.findViewById(R.id.btnSumbit).performClick();
		Intent intent = shadowOf(payment).getNextStartedActivity();
		assertEquals("EFT", intent.getStringExtra("paymentMethod"));
		assertTrue(payment.isFinishing());

		PaymentCompleteActivity complete = complete(intent);
		assertTrue(text(complete, R.id.lblComplete).startsWith("Transction completed successfully."));
		assertEquals("TX" + basketId, text(complete, R.id.lblTransactionCode));
		assertEquals("R 1,480.00", text(complete, R.id.lblAmount));
		assertFalse(complete.hasOrdersOnFile());
		assertEquals("", prefs().getString("tmpName", null));
		assertEquals(-1, prefs().getInt("tmpRegionId", 0));

		// Back on the completion screen only shows a toast and keeps the screen open. Continue is
		// the way out: it starts Browse with FLAG_ACTIVITY_CLEAR_TOP and finishes the screen.
		complete.onBackPressed();
		assertEquals("Transaction completed, please continue", toast());
		assertFalse(complete.isFinishing());
		complete.findViewById(R.id.btnContinue).performClick();
		Intent browse = shadowOf(complete).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertTrue((browse.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(complete.isFinishing());
	}

	@Test
	public void aPaymentTheServiceRefusesKeepsTheBasket() throws Exception {
		BrowseTest.saveBasket(SHIRAZ);
		prefs().edit().putString("tmpName", "Dana Mokoena").commit();
		// The basket goes through TestSupport.payBasket before the screen opens. In that case
		// completion shows no success text and keeps both the basket file and the temporary name.
		long basketId = TestSupport.payBasket("(101,6)", "EFT");

		PaymentCompleteActivity complete = complete(totals("", 1, basketId).putExtra("paymentMethod", "EFT"));

		assertEquals("", text(complete, R.id.lblComplete));
		assertTrue(complete.hasOrdersOnFile());
		assertEquals("Dana Mokoena", prefs().getString("tmpName", ""));
	}

	@Test
	public void cardPaymentReadsTheOutcomeFromTheGatewayPageTitle() {
		BrowseTest.saveBasket(SHIRAZ);
		PaymentCCActivity card = Robolectric.buildActivity(PaymentCCActivity.class, totals("(110,0.0)", 1, 5001)).setup().get();
		WebView page = card.findViewById(R.id.paymentURL);

		// The shadow WebView's title comes from the pushed history entry, and the outcome is read
		// from that title together with the finished URL. A not-taken title at the gateway URL
		// starts nothing.
		shadowOf(page).pushEntryToHistory("PAYMENT NOT TAKEN");
		shadowOf(page).getWebViewClient().onPageFinished(page, card.getString(R.string.payment_gateway_url));
		assertNull(shadowOf(card).getNextStartedActivity());

		// "RESULT=0" at the response URL counts as success: it starts completion with the CC
		// method and finishes the card screen.
		shadowOf(page).pushEntryToHistory("RESULT=0");
		shadowOf(page).getWebViewClient().onPageFinished(page, card.getString(R.string.payement_gateway_response_url));
		Intent intent = shadowOf(card).getNextStartedActivity();
		assertEquals("CC", intent.getStringExtra("paymentMethod"));
		assertTrue(card.isFinishing());

		// The request count is taken before completion so the test can show that a card completion
		// sends nothing further to the service, yet still reports success and deletes the saved
		// basket.
		int sent = TestSupport.requestsSent();
		PaymentCompleteActivity complete = complete(intent);
		assertTrue(text(complete, R.id.lblComplete).startsWith("Transction completed successfully."));
		assertFalse(complete.hasOrdersOnFile());
		assertEquals(sent, TestSupport.requestsSent());
	}
}
