/*
 * Shows and edits the details of the user whose id is stored under userID in default shared
 * preferences, and sends changes to a SOAP service. onCreate binds views and listeners, then
 * populateRegions fills the region spinner: it fetches the list from the service when the stored
 * day of year differs from today, and otherwise reads it from disk. Only after that does
 * loadUserDetails copy saved preference values into the form. clickSave runs validated, sends an
 * optional password update and a details update, and on success writes the form back to
 * preferences and leaves the screen. The loadingData flag lets restored addresses survive the
 * spinner selection made while loading.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.GetGeneralListEnvelope;
import za.co.quasalix.abuzzwine.envelope.UpdatePasswordEnvelope;
import za.co.quasalix.abuzzwine.envelope.UpdateUserEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.ValidationHelper;
import za.co.quasalix.abuzzwine.soapresponse.BasicResult;
import za.co.quasalix.abuzzwine.soapresponse.Region;

public class MyDetailsActivity extends BaseActivity {

	private SharedPreferences preferences;
	/**
	 * Passed to showDialog and matched in onCreateDialog and onPrepareDialog to build and refresh
	 * the birth date picker.
	 */
	static final int DATE_DIALOG_ID = 1;
	private EditText txtEmail;
	private EditText txtCellphone;
	private EditText txtBirthDate;
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtIdNumber;
	private CheckBox chkLegal;
	private CheckBox chkTerms;
	private CheckBox chkUsageStats;
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private EditText txtDeliveryCode;
	private EditText txtDeliveryUnit;
	private EditText txtDeliveryStreet;
	private EditText txtDeliverySuburb;
	private EditText txtDeliveryCity;
	private RequestFactory _requestFactory;
	private RequestFactory requestFactory;
	private Spinner cmbDeliveryRegion;
	/**
	 * Read from preferences on load, replaced on each spinner selection, and sent and stored on
	 * save.
	 */
	private int regionId;
	/**
	 * Read from preferences in loadUserDetails with default 0; it names the user in both update
	 * requests and is handed back to SpecialListActivity.
	 */
	private int userId;
	private CheckBox chkIncludeDeliveryInsurance;
	private CheckBox chkUseExpressDelivery;
	private TextView lblIncludeDeliveryInsurance;
	private TextView lblUseExpressDelivery;
	private boolean deliveryCityValidated = true;
	/**
	 * True while loadUserDetails restores saved values, so the region listener does not blank the
	 * restored address; the listener sets it back to false after any valid selection.
	 */
	private boolean loadingData = false;
	/**
	 * One instance is shared by the postal code, street, suburb and unit fields.
	 */
	private AddressEditFocus onAddressEditFocus = new AddressEditFocus();

	/**
	 * Warns when an address field gains focus while no region is chosen, since validated rejects
	 * the form without a region.
	 */
	private class AddressEditFocus implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (cmbDeliveryRegion.getSelectedItemPosition() == android.widget.AdapterView.INVALID_POSITION) {
					Toast.makeText(context,
							"A delivery region is required",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The same text is used as the error on every failing field, including a bad email or
	 * mismatched passwords.
	 */
	private String required = "Required";
	/**
	 * The caller passes this in the "source" extra, and clickSave uses it to choose between
	 * returning a result and opening MainActivity. It stays empty when the intent carries no
	 * extras.
	 */
	private String source = "";

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker gives a 0-based month, so 1 is added and each part is zero-padded: year
			// 1985, month 2, day 7 becomes "1985-03-07", the layout onCreateDialog parses back.
			txtBirthDate.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details);
		
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
			source = intent.getExtras().getString("source");

		// Keeps the keyboard from opening on its own when the form appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// This factory serves the region list request; requestFactory, built the same way below,
		// serves the two update requests.
		_requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());

		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtPasswordConfirm);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtBirthDate = (EditText) findViewById(R.id.txtBirthDate);
		txtCellphone  = (EditText) findViewById(R.id.txtCellphone);
		txtIdNumber = (EditText) findViewById(R.id.txtIdNumber);
		txtDeliveryUnit = (EditText) findViewById(R.id.txtDeliveryUnit);
		txtDeliveryStreet = (EditText) findViewById(R.id.txtDeliveryStreet);
		txtDeliverySuburb = (EditText) findViewById(R.id.txtDeliverySuburb);
		txtDeliveryCity = (EditText) findViewById(R.id.txtDeliveryCity);
		txtDeliveryCode = (EditText) findViewById(R.id.txtDeliveryCode);
		chkLegal = (CheckBox) findViewById(R.id.checkboxLegal);
		chkTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
		chkUsageStats = (CheckBox) findViewById(R.id.checkBoxUsageStats);
		cmbDeliveryRegion = (Spinner) findViewById(R.id.cmbDeliveryRegion);
		// Starts with no region chosen; the selection listener ignores negative positions.
		cmbDeliveryRegion.setSelection(android.widget.AdapterView.INVALID_POSITION);
		lblIncludeDeliveryInsurance = (TextView) findViewById(R.id.lblIncludeDeliveryInsurance);
		// The insurance and express delivery labels and boxes are hidden, and this class never
		// shows them again.
		lblIncludeDeliveryInsurance.setVisibility(View.GONE);
		chkIncludeDeliveryInsurance = (CheckBox) findViewById(R.id.chkIncludeDeliveryInsurance);
		chkIncludeDeliveryInsurance.setVisibility(View.GONE);
		lblUseExpressDelivery = (TextView) findViewById(R.id.lblUseExpressDelivery);
		lblUseExpressDelivery.setVisibility(View.GONE);
		chkUseExpressDelivery = (CheckBox) findViewById(R.id.chkUseExpressDelivery);
		chkUseExpressDelivery.setVisibility(View.GONE);
		
		// The city field gets no listener, so focusing it gives no region warning.
		txtDeliveryCode.setOnFocusChangeListener(onAddressEditFocus);
		txtDeliveryStreet.setOnFocusChangeListener(onAddressEditFocus);
		txtDeliverySuburb.setOnFocusChangeListener(onAddressEditFocus);
		txtDeliveryUnit.setOnFocusChangeListener(onAddressEditFocus);
		
        txtBirthDate.setClickable(true);
        txtBirthDate.setOnClickListener(new View.OnClickListener() {           
            @Override           
            public void onClick(View v) {       
            	// When the date is empty and the ID number passes isValidId, the date taken from
            	// the ID is filled in first, so the picker opens on it instead of 1 January 1970.
            	if (txtBirthDate.getText().toString().length() == 0)
            		if (ValidationHelper.getInstance().isValidId(txtIdNumber.getText().toString())) {
            			txtBirthDate.setText(ValidationHelper.getInstance().getDobFromIdNumber(txtIdNumber.getText().toString()));
            		}
                showDialog(DATE_DIALOG_ID);
            }           
        }); 	
        
        txtIdNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the ID field with a valid number overwrites the birth date with the
				// ID-derived date, even if a date was already entered.
				if (!hasFocus) {
					if (ValidationHelper.getInstance().isValidId(txtIdNumber.getText().toString())) {
						txtBirthDate.setText(ValidationHelper.getInstance().getDobFromIdNumber(txtIdNumber.getText().toString()));
					}
				}
				
			}
		});
         
        chkLegal.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Unchecking shows the legal error and moves focus to the box, and checking clears
				// it; chkTerms below works the same way.
				if (isChecked) {
					chkLegal.setError(null);
				}
				else {
					chkLegal.requestFocus();
					chkLegal.setError(getText(R.string.error_contact_details_legal));
				}
			}
        });
        
        chkTerms.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					chkTerms.setError(null);
				}
				else {
					chkTerms.requestFocus();
					chkTerms.setError(getText(R.string.error_contact_details_terms));
				}
			}
        });
        
		requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
		// These are the same default preferences that loadUserDetails reads and clickSave writes.
		preferences  = PreferenceManager.getDefaultSharedPreferences(MyDetailsActivity.this);
	    
		cmbDeliveryRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos,
		            long id) {
		        // A position below 0 means nothing is chosen and is ignored.
		        if(pos >= 0) {
		        	enableDisableAddressFields(true);
		        	// The spinner holds only names, so the id is looked up from the displayed name
		        	// on each selection.
		        	regionId = getRegionIdByName((String)parent.getAdapter().getItem(pos));
		        	setCityEditVisibility(regionId);
		        	// When the user changes the region, every address field is blanked. During
		        	// loadUserDetails the restored address is kept instead.
		        	if (!loadingData) {
		        		txtDeliveryCity.setText("");
		        		txtDeliveryCode.setText("");
		        		txtDeliveryStreet.setText("");
		        		txtDeliverySuburb.setText("");
		        		txtDeliveryUnit.setText("");
		        	}
	        		// This is cleared after every valid selection, so only the first selection
	        		// after loading keeps the address.
	        		loadingData = false;
		        }
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		       
		    }

		});

        // This must run last: it sets the spinner adapter and then calls loadUserDetails, which
        // relies on the listener and preferences set above.
        populateRegions();
	}
	
	/**
	 * Only ever called with true, from the region selection listener.
	 */
	private void enableDisableAddressFields(boolean enable) {
		txtDeliveryCode.setEnabled(enable);
		txtDeliveryStreet.setEnabled(enable);
		txtDeliverySuburb.setEnabled(enable);
		txtDeliveryUnit.setEnabled(enable);
	}

	private void loadUserDetails() {
		// If no spinner entry matches the stored region id, no selection happens, and the flag
		// stays true until the user's next selection, which then keeps the address text.
		loadingData = true;
		
        // Missing keys default to 0, empty text or false, so a first run shows a blank form.
        userId = preferences.getInt("userID", 0);
        regionId = preferences.getInt("regionId", 0);
        setCityEditVisibility(regionId);
        txtFirstName.setText(preferences.getString("firstName", ""));
        txtLastName.setText(preferences.getString("lastName", ""));
        txtEmail.setText(preferences.getString("email", ""));
        String dob = preferences.getString("birthday", "");
        txtBirthDate.setText(dob);
        txtIdNumber.setText(preferences.getString("idNumber", ""));
        txtCellphone.setText(preferences.getString("cellphone", ""));
        // Maps each spinner name back to its id and selects the first match. This needs an
        // adapter, so populateRegions calls this method only after setting one.
        for (int i = 0; i < cmbDeliveryRegion.getCount(); i++) {
        	String regionName = (String)cmbDeliveryRegion.getAdapter().getItem(i);
        	if (getRegionIdByName(regionName) == regionId) {
        		cmbDeliveryRegion.setSelection(i);
        		break;
        	}
        }
        txtDeliveryUnit.setText(preferences.getString("deliveryUnit", ""));
        txtDeliveryStreet.setText(preferences.getString("deliveryStreet", ""));
        txtDeliverySuburb.setText(preferences.getString("deliverySuburb", ""));
        txtDeliveryCity.setText(preferences.getString("deliveryCity", ""));
        txtDeliveryCode.setText(preferences.getString("deliveryCode", ""));
        chkLegal.setChecked(preferences.getBoolean("legalChecked", false));
        chkTerms.setChecked(preferences.getBoolean("termsChecked", false));
        chkUsageStats.setChecked(preferences.getBoolean("usageStatsChecked", false));
	}

	public void populateRegions() {
		final SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(this);
		// DAY_OF_YEAR runs from 1 to 366, so the stored default of 0 never matches and the first
		// run always fetches.
		final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int prefDay = preferences.getInt("regionDayOfYear", 0);

		// Regions are fetched from the server at most once per day
		if (today != prefDay) {
			final ProgressDialog dlg = showProgressDialog("Regions", "Caching...");

			GetGeneralListEnvelope regionEnv = new GetGeneralListEnvelope();
			SOAP11ListRequest<Region> regionRequest = _requestFactory.buildListRequest(getString(R.string.wsdl_url), regionEnv, "", Region.class);

			regionRequest.execute(new SOAP11ListObserver<Region>()
			{
				// Items are taken in bulk in onCompletion, so nothing is done per item.
				@Override
				public void onNewItem(Request<List<Region>, SOAP11Fault> request, Region item)
				{
				}

				@Override
				public void onCompletion(Request<List<Region>, SOAP11Fault> request)
				{
					dlg.dismiss();
					// On failure the spinner gets no adapter and loadUserDetails is not called, so
					// the form stays empty. The day is not stored either, so the next call fetches
					// again.
					if (request.getException() != null) {
						new AlertDialog.Builder(context).setTitle("Error").setMessage(getString(R.string.error_server_down)).setPositiveButton("OK", null).show();
					}
					else {
						ArrayList<Region> list = new ArrayList<Region>();
						list.addAll(request.getResult()); // To sort results
						// Collections.sort relies on Region being Comparable, and its ordering
						// decides the list that is saved. The spinner is then filled from what
						// getRegionsFromDisk returns.
						Collections.sort(list);
						saveRegionsToDisk(list);
						// Today is marked as fetched only after a successful response and save.
						preferences.edit().putInt("regionDayOfYear", today).commit();
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, getRegionsFromDisk());
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						cmbDeliveryRegion.setAdapter(adapter);
						// Asks for no selection before loadUserDetails picks the stored region.
						cmbDeliveryRegion.setSelection(android.widget.AdapterView.INVALID_POSITION);
						loadUserDetails();
					}
				}
				
				@Override
				public void onException(Request<List<Region>, SOAP11Fault> request, SOAPException e)
				{
					// This only logs; the progress dialog and the error alert are handled in
					// onCompletion, which checks getException.
					Log.e(this.getClass().getName(), "getGeneralLists.regions() failed: " + e.getMessage(), e);
				}
			});
		}
		else {
	        // On the same day there is no network call; the spinner is filled straight from the
	        // saved list.
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, getRegionsFromDisk());
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        cmbDeliveryRegion.setAdapter(adapter);
	        cmbDeliveryRegion.setSelection(android.widget.AdapterView.INVALID_POSITION);
	        loadUserDetails();
		}
	}
	
	// TODO make this static util method
	private boolean hasText(EditText editText, String errorText) {
		// The text is trimmed before checking, so input of only spaces fails, and that trimmed
		// empty text is written back. Fields that pass keep their untrimmed text.
		String text = editText.getText().toString().trim();
		boolean validated = text.length() > 0;
		if (!validated) {
			editText.setText(text);
			editText.setError(errorText);
		}
		return validated;
	}
	
	private boolean isChecked(CheckBox checkBox, String errorText) {
		boolean validated = checkBox.isChecked();
		if (!validated) {
			// Focus moves to each failing box in turn, so when legal and terms both fail, terms
			// ends up focused.
			checkBox.requestFocus();
			checkBox.setError(errorText);
		}
		return validated;
	}
	
	private boolean validated() {
		// Every check runs even after one fails, so all bad fields get their error at once.
		// hasText already sets the error, so the extra setError calls repeat the same text.
		boolean validated = true;
		if (!hasText(txtFirstName, required)) {
			validated = false;
			txtFirstName.setError(required);
		}
		if (!hasText(txtLastName, required)) {
			validated = false;
			txtLastName.setError(required);
		}
		// The email is matched untrimmed, so leading or trailing spaces fail the pattern.
		if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches()) {
			validated = false;
			txtEmail.setError(required);
		}
		if (!hasText(txtCellphone, required)) {
			txtCellphone.setError(required);
			validated = false;
		}
		// This passes when both password fields are empty, which lets a save go through without a
		// password change.
		if (!txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
			validated = false;
			txtConfirmPassword.setError(required);
		}
		if (!ValidationHelper.getInstance().isValidDate(txtBirthDate.getText().toString())) {
			validated = false;
			txtBirthDate.setError(required);
		}
		// A missing region fails without any error marker on the spinner.
		if (cmbDeliveryRegion.getSelectedItemPosition() == android.widget.AdapterView.INVALID_POSITION) {
			validated = false;			
		}
		// Unit and suburb are optional; street, postal code and, when visible, city are required.
		if (!hasText(txtDeliveryStreet, required)) {
			validated = false;
		}
		if (txtDeliveryCity.getVisibility() == View.VISIBLE) {
			if (!hasText(txtDeliveryCity, required)) {
				validated = false;
			}
		}
		if (!hasText(txtDeliveryCode, required)) {
			validated = false;
		}
		// Both boxes must be ticked; usage stats is optional.
		if (!isChecked(chkLegal, required)) {
			validated = false;
		}
		if (!isChecked(chkTerms, required)) {
			validated = false;
		}
		return validated;
	}
	
    // Creates the birth date picker, starting at the entered date (yyyy-MM-dd) or 1970-01-01
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DATE_DIALOG_ID:
        		String dob = txtBirthDate.getText().toString();
        		int mYear;
        		int mMonth;
        		int mDay;
        		// Text in the yyyy-MM-dd layout is read by fixed positions: year at 0-4, month at
        		// 5-7, day at 8-10. "1985-03-07" gives 1985, 2 (0-based), 7. Empty text, or text in
        		// any other layout, opens the picker at 1 January 1970.
        		if (dob.matches("\\d{4}-\\d{2}-\\d{2}")) {
            		mYear = Integer.valueOf(dob.substring(0, 4));
            		mMonth = Integer.valueOf(dob.substring(5, 7)) - 1;
            		mDay = Integer.valueOf(dob.substring(8, 10));
        		}
        		else {
            		mYear = 1970;
            		mMonth = 0;
            		mDay = 1;
        		}
            	// Built only on the first showDialog for this id; onPrepareDialog resets its date
            	// on each later show.
            	dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            default:
                // Unknown ids produce no dialog.
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every show, so a dialog reused by showDialog opens on the current text
        // instead of the date it was built with.
        switch (id) {
            case DATE_DIALOG_ID:
        		String dob = txtBirthDate.getText().toString();
        		int mYear;
        		int mMonth;
        		int mDay;
        		// Uses the same fixed-position parse and 1970-01-01 fallback as onCreateDialog.
        		if (dob.matches("\\d{4}-\\d{2}-\\d{2}")) {
            		mYear = Integer.valueOf(dob.substring(0, 4));
            		mMonth = Integer.valueOf(dob.substring(5, 7)) - 1;
            		mDay = Integer.valueOf(dob.substring(8, 10));
        		}
        		else {
            		mYear = 1970;
            		mMonth = 0;
            		mDay = 1;
        		}
            	DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;
            	datePickerDialog.updateDate(mYear, mMonth, mDay);
                break;
        }
    }
    
    /**
     * Nothing is sent unless validated passes, and stored preferences change only after the server
     * reports success.
     */
    public void clickSave(View v) {
    	if (validated()) {
			// Values are copied into final locals before the requests start, so the callbacks
			// store exactly what was sent, even if the form changes meanwhile.
			final String firstName = txtFirstName.getText().toString();
			final String lastName = txtLastName.getText().toString();
    		final String email = txtEmail.getText().toString();
    		final String idNumber = txtIdNumber.getText().toString();
    		final String cell = txtCellphone.getText().toString();
    		final String birthday = txtBirthDate.getText().toString();
    		final String deliveryUnit = txtDeliveryUnit.getText().toString();
			final String deliveryStreet = txtDeliveryStreet.getText().toString();
    		final String deliverySuburb = txtDeliverySuburb.getText().toString();
			// This is empty when the city field is hidden, matching validated, which then skips
			// the city.
			final String deliveryCity = getDeliveryCity();
    		final String deliveryCode = txtDeliveryCode.getText().toString();
    		final boolean legalChecked = chkLegal.isChecked();
    		final boolean termsChecked = chkTerms.isChecked();
    		final boolean usageStatsChecked = chkUsageStats.isChecked();
			final ProgressDialog dlg = showProgressDialog("Update Details", "Saving...");
			String password = txtPassword.getText().toString();
			// The password update is sent only when a new password was typed. It runs alongside
			// the details update, whose success closes this screen, so its outcome is told in
			// toasts, which outlast the screen. Only the details update dismisses the progress
			// dialog on success.
			if (password.length() > 0) {
				SOAP11Request<BasicResult> updatePasswordRequest = requestFactory.buildRequest(getString(R.string.wsdl_url), new UpdatePasswordEnvelope(userId, password), "", BasicResult.class);
				
				updatePasswordRequest.execute(new SOAP11Observer<BasicResult>() {
					@Override
					public void onCompletion(Request<BasicResult, SOAP11Fault> request) {
						if (request.getException() != null) {
				    		// A failed password request also dismisses the shared progress dialog,
				    		// while the details request may still be running.
				    		dlg.dismiss();
							Toast.makeText(MyDetailsActivity.this, getString(R.string.error_server_down), Toast.LENGTH_LONG).show();
						}
						else {
							BasicResult result = request.getResult();
							// Any result other than SUCCESS is reported as a failure.
							switch (result.getResult()) {
								case SUCCESS:
									Toast.makeText(MyDetailsActivity.this, "Password successfully updated", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(MyDetailsActivity.this, "Unable to update the password, retry later.", Toast.LENGTH_LONG).show();
							}
						}
					}
			
					@Override
					public void onException(Request<BasicResult, SOAP11Fault> request, SOAPException e) {
						Log.e(this.getClass().getName(), "updatePassword() failed: " + e.getMessage(), e);
					}
			
				});
			}

			// Five empty strings sit between birthday and the delivery unit, and the argument
			// order must follow the envelope constructor.
			UpdateUserEnvelope updateEnv = new UpdateUserEnvelope(userId, regionId, firstName, lastName, email, idNumber, cell, birthday, "", "", "", "", "",
					deliveryUnit, deliveryStreet, deliverySuburb, deliveryCity, deliveryCode);
			SOAP11Request<BasicResult> updateUserRequest = requestFactory.buildRequest(getString(R.string.wsdl_url), updateEnv, "", BasicResult.class);
			updateUserRequest.execute(new SOAP11Observer<BasicResult>() {
				@Override
				public void onCompletion(Request<BasicResult, SOAP11Fault> request) {
		    		// The dialog is dismissed on every completion, whether it succeeded or not.
		    		dlg.dismiss();
					if (request.getException() != null) {
						new AlertDialog.Builder(MyDetailsActivity.this).setTitle("Error").setMessage(getString(R.string.error_server_down)).setPositiveButton("OK", null).show();
					}
					else {
						BasicResult resp = request.getResult();
						boolean isUpdated = resp.isSuccessful();
						if (isUpdated) {
			            	Toast.makeText(MyDetailsActivity.this, "Details successfully updated", Toast.LENGTH_SHORT).show();
							// Each value is committed in its own edit, using the values captured
							// before sending.
							preferences.edit().putInt("regionId", regionId).commit();	
							preferences.edit().putString("email", email).commit();
							preferences.edit().putString("firstName", firstName).commit();
							preferences.edit().putString("idNumber", idNumber).commit();
							preferences.edit().putString("lastName", lastName).commit();
							preferences.edit().putString("birthday", birthday).commit();
							preferences.edit().putString("cellphone", cell).commit();
							preferences.edit().putString("deliveryUnit", deliveryUnit).commit();
						    preferences.edit().putString("deliveryStreet", deliveryStreet).commit();
							preferences.edit().putString("deliverySuburb", deliverySuburb).commit();
							preferences.edit().putString("deliveryCity", deliveryCity).commit();
							preferences.edit().putString("deliveryCode", deliveryCode).commit();
							preferences.edit().putBoolean("legalChecked", legalChecked).commit();
							preferences.edit().putBoolean("termsChecked", termsChecked).commit();
							preferences.edit().putBoolean("usageStatsChecked", usageStatsChecked).commit();
							preferences.edit().putInt("regionId", regionId);
							
							// Check from which activity is called
							if (source.equalsIgnoreCase(SpecialListActivity.class.getName())) {
								Intent returnIntent = new Intent();
						    	returnIntent.putExtra("userID", userId);
						    	setResult(RESULT_OK,returnIntent);
							    finish();
							} else {
								finish();
								startActivity(new Intent(getApplicationContext(), MainActivity.class));
							}
						}
						else {
							// The server answered but did not update, so the form stays open with
							// its values for another try.
							new AlertDialog.Builder(MyDetailsActivity.this).setTitle("Error").setMessage("My details not updated, please try again.").setPositiveButton("OK", null).show();
						}
					}
				}
		
				@Override
				public void onException(Request<BasicResult, SOAP11Fault> request, SOAPException e) {
					Log.e(this.getClass().getName(), "updateUser() failed: " + e.getMessage(), e);
				}
		
			});
    	}
    	else {
    		// The failing fields already carry their error markers from validated.
    		Toast.makeText(context, "You have invalid values in some form fields", Toast.LENGTH_SHORT).show();
    	}
    }
    
	/**
	 * Always makes the city field visible, so validated requires a city and getDeliveryCity
	 * returns the typed text.
	 */
	private void setCityEditVisibility(int regionId) {
		txtDeliveryCity.setVisibility(View.VISIBLE);
	}
	
	private String getDeliveryCity() {
		// A hidden city field yields an empty string, so text it still holds is not sent.
		return (txtDeliveryCity.getVisibility() == View.VISIBLE) ? txtDeliveryCity.getText().toString() : "";		
	}

}
