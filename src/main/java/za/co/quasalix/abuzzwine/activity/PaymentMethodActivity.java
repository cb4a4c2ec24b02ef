/*
 * Collects the order totals passed in by the previous screen and offers card or EFT payment,
 * forwarding those same values to the chosen payment screen. A PayPal path is also coded:
 * clickPayPal starts the PayPal library checkout with request code 1, and onActivityResult turns a
 * successful reply into a PaymentCompleteActivity launch carrying the order values. Every route
 * reads the fields filled in onCreate, so onCreate must run first.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.helper.PreferenceHelper;

public class PaymentMethodActivity extends BaseActivity {
	private SharedPreferences _pref;
	/**
	 * Holds -1 when the launching Intent has no basketId extra; it is passed on unchanged.
	 */
	private long _basketID;
	/**
	 * A non-null, non-empty value is the only gate for the card and EFT routes; otherwise they
	 * show the cart summary error toast instead.
	 */
	private String _redemptionValues;
	private String _transactionCode;
	private double grandTotal;
	/**
	 * Only createPaypalPayment reads this, as the PayPal subtotal; the other totals are just
	 * forwarded to the next screen.
	 */
	private double grandTotalEuro;
	private double taxes;
	private double deliveryCost;
	private double productTotal;
	private double duties;
	private int regionId;
	private Button btnEFT;
	private Button btnPayPal;
	
	//PayPal
	protected static final int INITIALIZE_SUCCESS = 0;
    protected static final int INITIALIZE_FAILURE = 1;
    ProgressDialog dialog;
    CheckoutButton btnPayPalPayment;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.payment_method);
				
		_pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent intent = getIntent();
		_basketID = intent.getLongExtra("basketId", -1);
		_redemptionValues = intent.getStringExtra("redemptionValues");
		_transactionCode = intent.getStringExtra("transactionCode");
		grandTotal = intent.getDoubleExtra("grandTotal", -1);
		grandTotalEuro = intent.getDoubleExtra("grandTotalEuro", -1);
		taxes = intent.getDoubleExtra("vat", -1);
		deliveryCost = intent.getDoubleExtra("deliveryCost", -1);
		productTotal = intent.getDoubleExtra("nettAmount", -1);
		duties = intent.getDoubleExtra("duties", -1);
		regionId = intent.getIntExtra("regionId", 0);
		
		btnEFT = (Button)findViewById(R.id.btnEFT);
		btnPayPal = (Button)findViewById(R.id.btnPayPal);
		
		// With the default region 0, or a region equal to PreferenceHelper.regionIdZAF, EFT stays
		// visible; any other positive region leaves only the online options.
		if(regionId > 0 && regionId != PreferenceHelper.regionIdZAF)
			btnEFT.setVisibility(View.GONE); //only make online payment available
		
		//hide PayPal checkout
		btnPayPal.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the nine values this activity received to the card screen. The name comes from
	 * preferences, with an empty string if none is stored.
	 */
	public void clickCC(View v){
		if(_redemptionValues != null && !_redemptionValues.equals("")){
			Intent intent = new Intent(this, PaymentCCActivity.class);
			intent.putExtra("name", _pref.getString("name", ""));
			intent.putExtra("grandTotal", grandTotal);
			intent.putExtra("transactionCode", _transactionCode);
			intent.putExtra("basketId", _basketID);
			intent.putExtra("redemptionValues", _redemptionValues);
			intent.putExtra("vat", taxes);
			intent.putExtra("deliveryCost", deliveryCost);
			intent.putExtra("nettAmount", productTotal);
			intent.putExtra("duties", duties);
			startActivity(intent);
		}else{
			Toast.makeText(context, R.string.error_cart_summary, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same forwarding as clickCC, with PaymentActivity as the target.
	 */
	public void clickEFT(View v){
		if(_redemptionValues != null && !_redemptionValues.equals("")){
			Intent intent = new Intent(this, PaymentActivity.class);
			intent.putExtra("name", _pref.getString("name", ""));
			intent.putExtra("grandTotal", grandTotal);
			intent.putExtra("transactionCode", _transactionCode);
			intent.putExtra("basketId", _basketID);
			intent.putExtra("redemptionValues", _redemptionValues);
			intent.putExtra("vat", taxes);
			intent.putExtra("deliveryCost", deliveryCost);
			intent.putExtra("nettAmount", productTotal);
			intent.putExtra("duties", duties);
			startActivity(intent);
		}else{
			
			Toast.makeText(context, R.string.error_cart_summary, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void clickBack(View v){
		finish();
	}
	
	public void onDestroy(){
		super.onDestroy();
	}

	//PayPal - handle checkout result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 1 matches the one used in clickPayPal; replies with any other request code
	    // are ignored.
	    switch (requestCode) {
	    case 1: // from PayPal library 
	        switch (resultCode) {
	        case Activity.RESULT_OK: // The payment succeeded
	        	// The card fields are blank strings and zeros because no card was used;
	        	// paymentMethod tells the next screen the payment came through PayPal.
	        	Intent intent = new Intent(this, PaymentCompleteActivity.class);
	            intent.putExtra("name", _pref.getString("name", ""));
				intent.putExtra("grandTotal", grandTotal);
				intent.putExtra("transactionCode", _transactionCode);
				intent.putExtra("basketId", _basketID);
				intent.putExtra("redemptionValues", _redemptionValues);
				intent.putExtra("vat", taxes);
				intent.putExtra("deliveryCost", deliveryCost);
				intent.putExtra("nettAmount", productTotal);
				intent.putExtra("duties", duties);
				intent.putExtra("paymentMethod", "PAYPAL");
				intent.putExtra("cardHolderName", "");
				intent.putExtra("cardNumber", "");
				intent.putExtra("cardExpMonth", 0);
				intent.putExtra("cardExpYear", 0);
				intent.putExtra("cardCVV", 0);
				startActivity(intent);
	            break;
	        case Activity.RESULT_CANCELED:
	            Log.i(getClass().getName(), "CANCELLED");
	            break;
	        // Result code 2 is handled as a failed payment, and the library's error message is
	        // both logged and shown in a dialog.
	        case 2: // payment failed
	            Log.i(getClass().getName(), "FAILURE: "
	                        + data.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
	            AlertDialog.Builder adb = new AlertDialog.Builder(context);
	            adb.setTitle("Error");
	            adb.setMessage("PayPal could not process the payment: "+data.getStringExtra("com.paypal.android.ERROR_MESSAGE"));
	            adb.setPositiveButton("OK", null);
	            adb.show();
	        }
	        break;
	    default:
	        break;
	    }
	}

	/**
     * Called when the PayPal button is clicked.
     * Starts the PayPal checkout for this payment.
     * 
     * @param view
     */
    public void clickPayPal(View view) {
    	PayPal pp = PayPal.getInstance();
    	
        // Generates an Intent to the PayPal Library
        Intent checkoutIntent = pp.checkout(createPaypalPayment(), PaymentMethodActivity.this);
        // The PayPal result comes back through onActivityResult with request code 1.
        startActivityForResult(checkoutIntent, 1); 
    }  
    
    /**
     * Create a PayPalPayment
     * 
     * @return PayPalPayment created
     */
    private PayPalPayment createPaypalPayment() {
        // Create a basic PayPal payment
    	PayPalPayment payment = new PayPalPayment();
        // Sets the currency type for this payment.

        payment.setCurrencyType("EUR"); 
        
        // Sets the recipient for the payment.
        payment.setRecipient(getString(R.string.paypal_receiveremail));
       
        // Sets the amount of the payment, rounded to cents.
        payment.setSubtotal(BigDecimal.valueOf(grandTotalEuro).setScale(2, RoundingMode.HALF_UP));
       
        // Sets the payment type.
        payment.setPaymentType(0);
        
        // Sets the merchant name. This is the name of your Application or Company.
        payment.setMerchantName("quasalixWine");
        // Example of the subtotal: a grandTotalEuro of 12.345 gives BigDecimal 12.345, and
        // setScale(2, HALF_UP) makes it 12.35; the currency is fixed to EUR, so the rand
        // grandTotal is never sent to PayPal.
        return payment;
    }
}
