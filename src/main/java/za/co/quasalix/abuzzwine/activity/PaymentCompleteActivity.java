/*
 * Shows the outcome of a checkout from the basket id, payment method, grand total and transaction
 * code passed in the launching intent. For EFT or PAYPAL it sends a pay-basket SOAP request and
 * only then fills in the result message. Any other method is shown as complete at once. On
 * success, saveOrdersToDisk gets an empty list and the stored tmp delivery preferences are
 * blanked. On a card failure, a red message is shown and hideFooter removes Continue, which lets
 * Back leave the screen to retry. Otherwise Continue is the only exit, returning to
 * BrowseActivity.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11Observer;
import com.alexgilleran.icesoap.request.Request;
import com.alexgilleran.icesoap.request.SOAP11Request;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;
import com.alexgilleran.icesoap.soapfault.SOAP11Fault;

import java.util.ArrayList;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.PayBasketEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.SoapResultHelper;
import za.co.quasalix.abuzzwine.soapresponse.BasicResult;
import za.co.quasalix.abuzzwine.utility.DisplayFormatter;

public class PaymentCompleteActivity extends BaseActivity
{
	private RequestFactoryImpl _requestFactory;
	private long _basketID;
	private String _paymentMethod;
	private double _grandTotal;
	private TextView lblTransactionCode;
	private TextView lblAmount;
	private TextView lblComplete;
	private ImageButton btnHome;
	private ImageButton btnProfile;
	private String _transactionCode;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payment_complete);

		btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnProfile = (ImageButton)findViewById(R.id.btnProfile);

		_requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
		// 45000 ms gives the pay-basket call up to 45 seconds on the socket before it fails.
		_requestFactory.getSOAPRequester().setSocketTimeout(45000);

		Intent intent = getIntent();
		// A missing extra leaves the basket id at -1, and a missing total shows as 0 through the
		// formatter below.
		_basketID = intent.getLongExtra("basketId", -1);
		_paymentMethod = intent.getStringExtra("paymentMethod");
		_grandTotal = intent.getDoubleExtra("grandTotal", 0);
		_transactionCode = intent.getStringExtra("transactionCode");

		lblTransactionCode = (TextView)findViewById(R.id.lblTransactionCode);
		lblAmount = (TextView)findViewById(R.id.lblAmount);
		lblComplete = (TextView)findViewById(R.id.lblComplete);
		lblComplete.setTextColor(Color.BLACK);
		lblTransactionCode.setText(_transactionCode);
		lblAmount.setText(DisplayFormatter.formatPriceWithCurrencySymbol(context, _grandTotal));

		// Both header buttons stay disabled while this screen is shown, and clickContinue
		// re-enables them just before leaving.
		btnHome.setEnabled(false);
		btnProfile.setEnabled(false);

		// Calling equalsIgnoreCase on the literal means a null payment method falls to the else
		// branch without throwing; "eft" or "PayPal" still match.
		if ("EFT".equalsIgnoreCase(_paymentMethod) || "PAYPAL".equalsIgnoreCase(_paymentMethod))
		{
			// These methods carry no card, so holder and number go as empty strings and expiry and
			// CVV as 0.
			commitPayBasket(_basketID, _paymentMethod, "", "",  0, 0, 0);
		}
		else
		{
			lblComplete.setText(Html.fromHtml("Transction completed successfully.<p>For any further information regarding this order please contact<br><a href='mailto:support@shop.example'>support@shop.example</a>"));
			saveOrdersToDisk(new ArrayList<>());
		}
	}

	/**
	 * Builds the envelope from the arguments and posts it to the URL in R.string.wsdl_url with an
	 * empty SOAP action. The progress dialog stays up until onCompletion dismisses it.
	 */
	public void commitPayBasket(final long basketId, String paymentMethod, String cardHolder, String cardNumber, long cardExpiryMonth, long cardExpiryYear, long cardCVV)
	{
		PayBasketEnvelope payBasketEnvelope = new PayBasketEnvelope(basketId, paymentMethod, cardHolder, cardNumber, cardExpiryMonth, cardExpiryYear, cardCVV);

		SOAP11Request<BasicResult> payBasketRequest = _requestFactory.buildRequest(getString(R.string.wsdl_url), payBasketEnvelope,
				"", BasicResult.class);

		// Show progress dialog
		final ProgressDialog dlg = showProgressDialog("Payment", "Processing...");

		payBasketRequest.execute(new SOAP11Observer<BasicResult>()
		{
			@Override
			public void onCompletion(Request<BasicResult, SOAP11Fault> completedRequest)
			{
				// Close progress dialog
				dlg.dismiss();
				// A transport or parse exception only raises the server-down alert. lblComplete
				// keeps its layout text, and Continue stays visible.
				if (completedRequest.getException() != null)
				{
					new AlertDialog.Builder(PaymentCompleteActivity.this.context).setTitle("Error")
							.setMessage(getString(R.string.error_server_down)).setPositiveButton("OK", null).show();
				}
				else
				{
					BasicResult basicResult = completedRequest.getResult();
					SoapResultHelper.SoapResult result = basicResult.getResult();
					// The SOAP result code picks the message. The default branch leaves the label
					// and footer as they are.
					switch (result)
					{
						case SUCCESS:
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PaymentCompleteActivity.this.context);
							lblComplete.setText(Html
									.fromHtml("Transction completed successfully.<p>For any further information regarding this order please contact <a href='mailto:support@shop.example'>support@shop.example</a>"));
							saveOrdersToDisk(new ArrayList<>());
							// Each preference goes through its own editor and synchronous commit.
							// The region resets to -1, the text fields to empty strings and
							// delivery insurance to false, so the next checkout starts blank.
							prefs.edit().putInt("tmpRegionId", -1).commit();
							prefs.edit().putString("tmpName", "").commit();
							prefs.edit().putString("tmpEmail", "").commit();
							prefs.edit().putString("tmpCellPhone", "").commit();
							prefs.edit().putString("tmpNotes", "").commit();
							prefs.edit().putString("tmpUnit", "").commit();
							prefs.edit().putString("tmpStreet", "").commit();
							prefs.edit().putString("tmpSuburb", "").commit();
							prefs.edit().putString("tmpCity", "").commit();
							prefs.edit().putString("tmpCode", "").commit();
							prefs.edit().putBoolean("tmpIncludeDeliveryInsurance", false).commit();

							break;
						case CREDIT_CARD_URL_FAILED:
							lblComplete.setText(Html.fromHtml("The credit card verifier is not responding.<p>Please try again a moment from now."));
							lblComplete.setBackgroundColor(Color.argb(128, 255, 0, 0));
							// Removes the footer and the Continue button, so a failure message is
							// shown with no way to continue from it; Back then returns to retry.
							hideFooter();
							break;
						// Unlike the verifier-timeout case, this tells the user the card details
						// themselves were rejected.
						case CREDIT_CARD_TRANSACTION_FAILED:
							lblComplete
									.setText(Html
											.fromHtml("The supplied credit card details could not be verified.<p>Please return and ensure the details habe been entered correctly.<p>If the problem persists please contact our support team <a href='mailto:support@shop.example'>support@shop.example</a> to have this matter resolved."));
							lblComplete.setBackgroundColor(Color.argb(128, 255, 0, 0));
							hideFooter();
							break;
						// This case and CC_TRANSACTION_FAILED show the same text, asking the user
						// to quote the transaction code displayed above.
						case CC_TRANSACTION_URL_FAILED:
							lblComplete
									.setText(Html
											.fromHtml("The order could not be completed.<p>Please contact our support team <a href='mailto:support@shop.example'>support@shop.example</a> with the transaction code shown above, to have this matter resolved."));
							lblComplete.setBackgroundColor(Color.argb(128, 255, 0, 0));
							hideFooter();
							break;
						case CC_TRANSACTION_FAILED:
							lblComplete
									.setText(Html
											.fromHtml("The order could not be completed.<p>Please contact our support team <a href='mailto:support@shop.example'>support@shop.example</a> with the transaction code shown above, to have this matter resolved."));
							lblComplete.setBackgroundColor(Color.argb(128, 255, 0, 0));
							hideFooter();
							break;
					default:
						break;
					}
				}
			}

			@Override
			public void onException(Request<BasicResult, SOAP11Fault> completedRequest, SOAPException e)
			{
				// Inside the anonymous observer, getClass() names the observer's class, so that
				// becomes the log tag. Nothing is shown to the user here.
				Log.e(getClass().getName(), "payBasket() failed: " + e.getMessage(), e);
			}
		});
	}

	public void clickContinue(View v)
	{
		btnHome.setEnabled(true);
		btnProfile.setEnabled(true);

		// finish() only schedules teardown, so the startActivity call below still runs from this
		// instance.
		finish();

		Intent mainIntent = new Intent(getApplicationContext(), BrowseActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing BrowseActivity in the
		// task, so checkout screens are not left on the back stack.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On platform versions before Eclair, the first Back key-down is routed to onBackPressed
		// here. A repeat count of 0 keeps a held key from firing repeatedly.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While Continue is shown, Back doesn't call super and never leaves this screen; clickContinue
	 * is the only way out. After a failed payment has hidden Continue, Back returns to retry.
	 */
	@Override
	public void onBackPressed() {
		// Only hideFooter sets Continue to GONE, so this branch is reached only after a
		// card-related failure result.
		if (findViewById(R.id.btnContinue).getVisibility() == View.GONE) {
			super.onBackPressed();
			return;
		}
		CharSequence text = "Transaction completed, please continue";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * Hides the footer, its background view and the Continue button together, leaving only the
	 * result message on screen.
	 */
	private void hideFooter()
	{
		LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		TextView footerbg = (TextView)findViewById(R.id.footerbg);
		footerbg.setVisibility(View.GONE);
		Button btnContinue = (Button)findViewById(R.id.btnContinue);
		btnContinue.setVisibility(View.GONE);
	}

}
