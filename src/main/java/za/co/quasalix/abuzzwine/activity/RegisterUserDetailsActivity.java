/*
 * Collects a new user's personal details, password, birth date and delivery address, checks them
 * locally and registers the user through a SOAP create-user call. onCreate wires the fields and
 * listeners, then calls populateRegions. populateRegions either fetches the region list from the
 * server, when the stored day-of-year differs from today's, or reuses the copy on disk, and fills
 * the region spinner with it. Picking a region sets regionId and enables the address fields; the
 * birth date comes from a date picker or from a valid ID number. clickSave runs validated() and
 * sends the captured values; on success it stores them in the default shared preferences, then
 * returns a result to its caller or opens MainActivity.
 */
package za.co.quasalix.abuzzwine.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import za.co.quasalix.abuzzwine.envelope.CreateUserEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetGeneralListEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.SoapResultHelper;
import za.co.quasalix.abuzzwine.helper.ValidationHelper;
import za.co.quasalix.abuzzwine.soapresponse.CreateUserResponse;
import za.co.quasalix.abuzzwine.soapresponse.Region;

public class RegisterUserDetailsActivity extends BaseActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog to build and
	 * refresh the birth-date picker.
	 */
	static final int DATE_DIALOG_ID = 1;
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtEmail;
	private EditText txtBirthDate;
	private EditText txtCellphone;
	private EditText txtIdNumber;
	private EditText txtDeliveryUnit;
	private EditText txtDeliveryStreet;
	private EditText txtDeliverySuburb;
	private EditText txtDeliveryCity;
	private EditText txtDeliveryCode;
	private CheckBox chkLegal;
	private CheckBox chkTerms;
	private CheckBox chkUsageStats;
	private Spinner cmbDeliveryRegion;
	/**
	 * Set from the spinner's chosen region, sent in the create-user envelope and saved as
	 * "regionId" after success; it stays 0 until a region is picked.
	 */
	private int regionId;
	private RequestFactory requestFactory;
	private SharedPreferences preferences;
	
	/**
	 * Error text put on every field that fails validated(), whatever the reason it failed.
	 */
	private String required = "Required";
	
	private TextView lblIncludeDeliveryInsurance,lblUseExpressDelivery;
	private CheckBox chkIncludeDeliveryInsurance,chkUseExpressDelivery;
	
	/**
	 * One listener instance shared by the code, street, suburb and unit fields; the city field has
	 * none.
	 */
	private AddressEditFocus onAddressEditFocus = new AddressEditFocus();
	
	private boolean deliveryCityValidated = true;
	/**
	 * Only read by clickSave, which sends "0" as the card number while this is empty.
	 */
	private String primaryCardNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user_details);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The caller may pass a "source" extra naming its activity class, which clickSave uses to
		// choose between returning a result and opening MainActivity. When the extra is absent,
		// getString gives null, and clickSave checks for that.
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
			source = intent.getExtras().getString("source");
		
		requestFactory = new RequestFactoryImpl(new
				CustomSOAPRequester());
		
		// 45000 ms, a 45-second socket timeout for SOAP calls made through this factory.
		requestFactory.getSOAPRequester().setSocketTimeout(45000);
		
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtPasswordConfirm);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtBirthDate = (EditText) findViewById(R.id.txtBirthDate);
		txtCellphone = (EditText) findViewById(R.id.txtCellphone);
		txtIdNumber = (EditText) findViewById(R.id.txtIdNumber);
		txtDeliveryUnit = (EditText) findViewById(R.id.txtDeliveryUnit);
		txtDeliveryStreet = (EditText) findViewById(R.id.txtDeliveryStreet);
		txtDeliverySuburb = (EditText) findViewById(R.id.txtDeliverySuburb);
		txtDeliveryCity = (EditText) findViewById(R.id.txtDeliveryCity);
		
		txtDeliveryCode = (EditText) findViewById(R.id.txtDeliveryCode);
		chkLegal = (CheckBox) findViewById(R.id.checkboxLegal);
		chkTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
		chkUsageStats = (CheckBox) findViewById(R.id.checkBoxUsageStats);
		cmbDeliveryRegion = (Spinner)findViewById(R.id.cmbDeliveryRegion);
		
		// Starts with no region chosen; populateRegions repeats this after it sets an adapter.
		cmbDeliveryRegion.setSelection(AdapterView.INVALID_POSITION);
		
		lblIncludeDeliveryInsurance = (TextView)findViewById(R.id.lblIncludeDeliveryInsurance);
		// The insurance and express-delivery options are hidden on this screen, and nothing here
		// shows them again.
		lblIncludeDeliveryInsurance.setVisibility(View.GONE);
		chkIncludeDeliveryInsurance = (CheckBox)findViewById(R.id.chkIncludeDeliveryInsurance);
		chkIncludeDeliveryInsurance.setVisibility(View.GONE);
		
		lblUseExpressDelivery = (TextView)findViewById(R.id.lblUseExpressDelivery);
		lblUseExpressDelivery.setVisibility(View.GONE);
		chkUseExpressDelivery = (CheckBox)findViewById(R.id.chkUseExpressDelivery);
		chkUseExpressDelivery.setVisibility(View.GONE);
		
		txtDeliveryCode.setOnFocusChangeListener(onAddressEditFocus);
		txtDeliveryStreet.setOnFocusChangeListener(onAddressEditFocus);
		txtDeliverySuburb.setOnFocusChangeListener(onAddressEditFocus);
		txtDeliveryUnit.setOnFocusChangeListener(onAddressEditFocus);
		
		// The birth date is picked rather than typed: a click opens the date picker.
		txtBirthDate.setClickable(true);
		
		txtBirthDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Only an empty field is prefilled. A valid ID number supplies its date of birth
				// before showDialog runs, so the picker, which reads its start date from the
				// field, opens on that date rather than the 1970 default.
				if (txtBirthDate.getText().toString().length() == 0)
				{
					if (ValidationHelper.getInstance().isValidId(txtIdNumber.getText().toString()))
						txtBirthDate.setText(ValidationHelper.getInstance().getDobFromIdNumber(txtIdNumber.getText().toString()));
				}
				
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		txtIdNumber.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// On leaving the ID field, a valid ID number overwrites the birth date, even one
				// already picked by hand; an invalid ID leaves it alone.
				if (!hasFocus)
				{
					if (ValidationHelper.getInstance().isValidId(txtIdNumber.getText().toString()))
					{
						txtBirthDate.setText(ValidationHelper.getInstance().getDobFromIdNumber(txtIdNumber.getText().toString()));
					}
				}
			}
		});
		
		chkLegal.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// Checking clears the error. Unchecking moves focus to the box and shows the
				// legal-consent error at once, rather than waiting for save.
				if (checked)
					chkLegal.setError(null);
				else
				{
					chkLegal.requestFocus();
					chkLegal.setError(getText(R.string.error_contact_details_legal));
				}
			}
		});
		
		chkTerms.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked)
					chkTerms.setError(null);
				else
				{
					chkTerms.requestFocus();
					chkTerms.setError(getText(R.string.error_contact_details_terms));
				}
			}
		});

		requestFactory = new RequestFactoryImpl(new
				CustomSOAPRequester());

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		cmbDeliveryRegion.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// Only a real row reaches this branch. The address fields are enabled only on this
				// path, and regionId is derived from the selected row's text via
				// getRegionIdByName.
				if (pos >= 0)
				{
					enableDisableAddressFields(true);

					regionId = getRegionIdByName((String)parent.getAdapter().getItem(pos));
					setCityEditVisibility(regionId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		populateRegions();
	}

	private void setCityEditVisibility(int regionId)
	{
		// Shows the city field for any region given, so once this has run validated() requires a
		// city.
		txtDeliveryCity.setVisibility(View.VISIBLE);
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:

	    	String dob = txtBirthDate.getText().toString(); 
	    	int mYear;
	    	int mMonth;
	    	int mDay;
	    	
	    	if (dob.matches("\\d{4}-\\d{2}-\\d{2}"))
	    	{
				// Reads the yyyy-MM-dd text from fixed positions; text in any other layout opens
				// the picker as empty text does. DatePickerDialog months are 0-based, so
				// "1985-07-09" opens at year 1985, month 6, day 9.
				mYear = Integer.valueOf(dob.substring(0, 4)); 
				mMonth = Integer.valueOf(dob.substring(5, 7)) - 1;
				mDay = Integer.valueOf(dob.substring(8, 10));
	    	}
			else
			{
		        // Empty or malformed text opens the picker on 1 January 1970; month 0 is January.
		        mYear = 1970;
		        mMonth = 0;
		        mDay = 1;
			}
			
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	    }
	    return null;
	}

	/**
	 * showDialog calls onCreateDialog only the first time an id is used, but onPrepareDialog on
	 * every show. The date is therefore reparsed here; without this a reopened picker would keep
	 * the date from its first showing instead of the field's current text.
	 */
	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	    case DATE_DIALOG_ID:

	    	String dob = txtBirthDate.getText().toString(); 
	    	int mYear;
	    	int mMonth;
	    	int mDay;
	    	
	    	if (dob.matches("\\d{4}-\\d{2}-\\d{2}"))
	    	{
				mYear = Integer.valueOf(dob.substring(0, 4)); 
				mMonth = Integer.valueOf(dob.substring(5, 7)) - 1;
				mDay = Integer.valueOf(dob.substring(8, 10));
	    	}
			else
			{
		        mYear = 1970;
		        mMonth = 0;
		        mDay = 1;
			}
	    	
	    	((DatePickerDialog) dialog).updateDate(mYear, 
	    			mMonth, mDay);
	    	break;
	    }

	    
	}
	
	/**
	 * Writes the choice back as yyyy-MM-dd, the only layout the two dialog methods parse. Months
	 * arrive 0-based and %02d pads month and day, so year 2001, month 0, day 5 becomes
	 * "2001-01-05".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					txtBirthDate.setText (
							year + "-" +
		                    String.format("%02d",(monthOfYear + 1)) + "-" +
		                    String.format("%02d",dayOfMonth));
				}
			};

	public void populateRegions()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// DAY_OF_YEAR runs from 1 to 366 and the stored default is 0, so a first call with nothing
		// saved always fetches. Afterwards the list is fetched again whenever today's number
		// differs from the one saved at the last successful fetch.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int prefDay = preferences.getInt("regionDayOfYear", 0);
		
		if (today != prefDay) {
			
			// Dismissed in onCompletion whether the request failed or not.
			final ProgressDialog dlg = showProgressDialog("Regions", "Caching...");
			
			GetGeneralListEnvelope regionEnv = new GetGeneralListEnvelope();
			SOAP11ListRequest<Region> regionRequest = requestFactory.buildListRequest(getString(R.string.wsdl_url), regionEnv, "",
					Region.class);
			regionRequest.execute(new SOAP11ListObserver<Region>() {
				@Override
				public void onNewItem(Request<List<Region>, SOAP11Fault> request, Region item) {
				}
	
				@Override
				public void onCompletion(Request<List<Region>, SOAP11Fault> request) {

					dlg.dismiss();
					// On failure the stored day is left unchanged, so the next call fetches again,
					// and the spinner keeps whatever adapter it had.
					if (request.getException() != null)
					{
						new AlertDialog.Builder(context)
						.setTitle("Error")
						.setMessage(getString(R.string.error_server_down))
						.setPositiveButton("OK", null).show();
					}
					else
					{
						// Copies the result into a new list and sorts it by Region's natural
						// ordering before saving it. The spinner is then filled from
						// getRegionsFromDisk, not from this list directly.
						ArrayList<Region> list = new ArrayList<Region>();
						list.addAll(request.getResult());
						
						Collections.sort(list);
						saveRegionsToDisk(list);
						// Recording the day only after saving means a later call on the same day
						// takes the else branch and reads the disk copy.
						preferences.edit().putInt("regionDayOfYear", today).commit();
						
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterUserDetailsActivity.this.context, android.R.layout.simple_spinner_item, getRegionsFromDisk());
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						cmbDeliveryRegion.setAdapter(adapter);
						// validated() and AddressEditFocus treat INVALID_POSITION as "no region
						// chosen".
						cmbDeliveryRegion.setSelection(AdapterView.INVALID_POSITION);
					}
				}
	
				@Override
				public void onException(Request<List<Region>, SOAP11Fault> request, SOAPException e) {	
					// Only logged here.
					Log.e(getClass().getName(), ("getGeneralLists.regions() failed: " + e.getMessage()), e);
				}
			});
		}
		else
		{
			// On the same day the spinner is filled from the saved list with no network call.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, getRegionsFromDisk());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cmbDeliveryRegion.setAdapter(adapter);
			cmbDeliveryRegion.setSelection(AdapterView.INVALID_POSITION);
		}
	}
	
	/**
	 * Shows a toast when an address field gains focus while no region is chosen; it neither blocks
	 * typing nor moves focus.
	 */
	private class AddressEditFocus implements OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if (hasFocus && cmbDeliveryRegion.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
				Toast.makeText(context, "A delivery region is required", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Called only with true, from the spinner listener; the city field is not part of this set.
	 */
	private void enableDisableAddressFields(boolean state)
	{
		txtDeliveryCode.setEnabled(state);
		txtDeliveryStreet.setEnabled(state);
		txtDeliverySuburb.setEnabled(state);
		txtDeliveryUnit.setEnabled(state);
	}
	
	/**
	 * Returns false for empty or whitespace-only text, writing the trimmed (empty) text back to
	 * clear stray spaces and setting the error. Non-empty text is left as typed, untrimmed, and
	 * that raw text is what clickSave sends.
	 */
	private boolean hasText(EditText editText, String errorMessage)
	{
		boolean validated = true;
		
		String text = editText.getText().toString().trim();
		
		if (text.length() == 0)
		{
			editText.setText(text);
			editText.setError(errorMessage);
			validated = false;
		}
		
		return validated;
	}
	
	/**
	 * Unlike hasText, a failure also requests focus, so when several boxes fail, focus ends on the
	 * last one checked.
	 */
	private boolean isChecked(CheckBox checkBox, String errorMessage)
	{
		boolean validated = true;
		
		if (!checkBox.isChecked())
		{
			checkBox.requestFocus();
			checkBox.setError(errorMessage);
			validated = false;
		}
		
		return validated;
	}
	
	@SuppressLint("SimpleDateFormat")
	private boolean validated()
	{
		// Every check runs with no early return, so all failing fields get their error marks in
		// one pass.
		boolean validated = true;
		if (!hasText(txtFirstName, required))
		{
			validated = false;
			txtFirstName.setError(required);
		}
		if (!hasText(txtLastName, required))
		{
			validated = false;
			txtLastName.setError(required);			
		}
		// An email that is present but malformed is also marked "Required".
		if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches())
		{
			validated = false;
			txtEmail.setError(required);			
		}
		if (!hasText(txtCellphone, required))
		{
			txtCellphone.setError(required);
			validated = false;
		}
		// The password must be given, as login takes no empty one, and typed the same twice.
		if (txtPassword.getText().length() == 0 || !txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString()))
		{
			validated = false;
			txtConfirmPassword.setError(required);
		}
		if (!ValidationHelper.getInstance().isValidDate(txtBirthDate.getText().toString()))
		{
			validated = false;
			txtBirthDate.setError(required);			
		}
		// A missing region fails without any field error; the user only sees clickSave's general
		// toast.
		if (cmbDeliveryRegion.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
			validated = false;
		if (!hasText(txtDeliveryStreet, required))
			validated = false;
		// The city is required only while visible, matching getDeliveryCity, which sends "" for a
		// hidden field. Unit, suburb and ID number are optional.
		if (txtDeliveryCity.getVisibility() == View.VISIBLE && !hasText(txtDeliveryCity, required))
			validated = false;
		if (!hasText(txtDeliveryCode, required))
			validated = false;
		// The two consent boxes are checked last, so their requestFocus calls take focus from any
		// field marked earlier.
		if (!isChecked(chkLegal, required))
			validated = false;
		if (!isChecked(chkTerms, required))
			validated = false;
		
		return validated; 
	}
	
	/**
	 * Field initialisers run before onCreate, so this "" is replaced by the intent's extra when
	 * one is passed.
	 */
	private String source = "";
	
	/**
	 * Nothing is sent unless validated() passes; otherwise a single toast covers all the marked
	 * fields.
	 */
	public void clickSave(View v) {
		
		if (validated())
		{
			
			String s;
				
			if(primaryCardNumber.length() == 0){
				s = "0";
			} else {
				s = primaryCardNumber;	
			}

			// Each value is read into a final local before the request, so the callback saves
			// exactly what was submitted even if the fields change while the call runs. This local
			// shadows the field of the same name.
			final String primaryCardNumber = s;
			final String firstName = txtFirstName.getText().toString();
			final String lastName = txtLastName.getText().toString();
			final String email = txtEmail.getText().toString();
			final String idNumber = txtIdNumber.getText().toString();
			final String cell = txtCellphone.getText().toString();
			final String birthday = txtBirthDate.getText().toString();
			final String password = txtPassword.getText().toString();
			final String deliveryUnit = txtDeliveryUnit.getText().toString();
			final String deliveryStreet = txtDeliveryStreet.getText().toString();
			final String deliverySuburb = txtDeliverySuburb.getText().toString();
			
			final String deliveryCity = getDeliveryCity();

			final String deliveryCode = txtDeliveryCode.getText().toString();
			final boolean legalChecked = chkLegal.isChecked();
			final boolean termsChecked = chkTerms.isChecked();
			final boolean usageStatsChecked = chkUsageStats.isChecked();
			
			final RegisterUserDetailsActivity activity = this;
	
			// regionId is the value set by the spinner listener; the five empty strings fill
			// envelope slots left empty by this form.
			CreateUserEnvelope createEnv = new CreateUserEnvelope(regionId, primaryCardNumber, firstName, lastName, email, password, idNumber,
					cell, birthday, "", "", "", "", "", deliveryUnit, deliveryStreet, deliverySuburb, 
					deliveryCity, deliveryCode);
			SOAP11Request<CreateUserResponse> updateRequest = requestFactory.buildRequest(getString(R.string.wsdl_url), createEnv, "",
					CreateUserResponse.class);
			final ProgressDialog dlg = showProgressDialog("Registration", "Registering user");
			updateRequest.execute(new SOAP11Observer<CreateUserResponse>() {
				@Override
				public void onCompletion(Request<CreateUserResponse, SOAP11Fault> request) {
					
					dlg.dismiss();
					if (request.getException() != null)
					{
						new AlertDialog.Builder(activity)
						.setTitle("Error")
						.setMessage(getString(R.string.error_server_down))
						.setPositiveButton("OK", null).show();
					}
					else {
						CreateUserResponse resp = request.getResult();
	
						boolean isUpdated = resp.isSuccessful();
						
						if (isUpdated) {
							
							// Each value is committed in its own edit; the user id is narrowed
							// from long to int before it is stored.
							preferences.edit().putInt("userID", Long.valueOf(resp.getUserId()).intValue()).commit();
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
							
							
							Toast.makeText(activity, "Registration completed successfully.", Toast.LENGTH_SHORT).show();
							
							Log.d(getClass().getName(), "Source: " + source);
							
							// When opened from SpecialListActivity or WineClubActivity (matched by
							// class name, ignoring case), the activity returns RESULT_OK with the
							// new "userID" to its caller. Any other or missing source opens
							// MainActivity instead, and both paths finish this screen.
							if(source != null && (source.equalsIgnoreCase(SpecialListActivity.class.getName()) || source.equalsIgnoreCase(WineClubActivity.class.getName()))) {
								Intent returnIntent = new Intent();
								returnIntent.putExtra("userID", preferences.getInt("userID", 0));
								setResult(RESULT_OK, returnIntent);
								finish();
							} else {
								startActivity(new Intent(getApplicationContext(), MainActivity.class));
								finish();
							}
							
						} else {
							// resp.getResult() has to name a SoapResult constant, since
							// Enum.valueOf throws IllegalArgumentException for any other text.
							// Only INVALID_EMAIL_AND_PASSWORD gets its own message; every other
							// result is shown as raw text.
							switch (SoapResultHelper.SoapResult.valueOf(resp.getResult())) {
							case INVALID_EMAIL_AND_PASSWORD:
								new AlertDialog.Builder(activity)
								.setTitle("Error")
								.setMessage("Failed to register account: Email address exists with a different password")
								.setPositiveButton("OK", null).show();
								break;
							default:
								new AlertDialog.Builder(activity)
									.setTitle("Error")
									.setMessage("Failed to register account: " + resp.getResult())
									.setPositiveButton("OK", null).show();
								break;
							}
						}
					}
				}
				
				@Override
				public void onException(Request<CreateUserResponse, SOAP11Fault> request, SOAPException e) {
					Log.e(this.getClass().getName(), ("createUser() failed: " + e.getMessage()), e);
				}
			});
		}
		else
		{
			Toast.makeText(context, "You have invalid values in some form fields", Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Returns the city text only while the field is visible, otherwise "", so a hidden city is
	 * neither validated nor sent.
	 */
	private String getDeliveryCity()
	{
		if (txtDeliveryCity.getVisibility() == View.VISIBLE)
			return txtDeliveryCity.getText().toString();
		else
			return "";
	}
	
}
