/*
 * Collects contact and delivery details for a basket, then forwards them with the basket data to
 * OrderActivity. The basket items, ID and region arrive as intent extras. The form is filled from
 * the tmp* draft preferences that an earlier successful save wrote; failing that, from the profile
 * preferences when the profile region equals the basket region; otherwise it is blanked. clickSave
 * validates the required fields, writes the draft back to tmp* preferences and starts
 * OrderActivity; if validation fails it shows an alert and leaves the form as it is.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import za.co.quasalix.abuzzwine.R;

public class DeliveryDetailsActivity  extends BaseActivity  {
	private Spinner cmbDeliveryRegion;

	private EditText txtName;
	private EditText txtEmail;
	private EditText txtCellphone;
	private EditText txtNotes;
	private EditText txtDeliveryUnit;
	private EditText txtDeliveryStreet;
	private EditText txtDeliverySuburb;
	private EditText txtDeliveryCity;
	private EditText txtDeliveryCountry;
	private EditText txtDeliveryCode;
	private CheckBox chkIncludeDeliveryInsurance;
	private CheckBox chkUseExpressDelivery;
	private TextView lblDeliveryRegion;
	private TextView lblDeliveryCountry;
			
	private SharedPreferences preferences;
	/**
	 * Region of the basket from the incoming intent, 0 if absent; it decides which draft or
	 * profile address applies and which region name is shown.
	 */
	private int regionId;
	private long basketId; 
	private String basketItems; 
	/**
	 * Error text set on each failed field, including the email field.
	 */
	private String required = "Required";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_details);

		Intent intent = this.getIntent();
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		basketItems = intent.getStringExtra("basketItems");
		basketId = intent.getLongExtra("basketId", 0);			
		regionId = intent.getIntExtra("regionId", 0);
		
		lblDeliveryRegion = (TextView)findViewById(R.id.lblDeliveryRegion);
		cmbDeliveryRegion = (Spinner)findViewById(R.id.cmbDeliveryRegion);
		
		// The region picker is hidden; the basket fixes the region, and its name is put in the
		// country field instead.
		lblDeliveryRegion.setVisibility(View.GONE);
		cmbDeliveryRegion.setVisibility(View.GONE);
		
		txtName = (EditText) findViewById(R.id.txtName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtCellphone = (EditText) findViewById(R.id.txtCellphone);
		txtNotes = (EditText) findViewById(R.id.txtNotes);

		txtDeliveryUnit = (EditText) findViewById(R.id.txtDeliveryUnit);
		txtDeliveryStreet = (EditText) findViewById(R.id.txtDeliveryStreet);
		txtDeliverySuburb = (EditText) findViewById(R.id.txtDeliverySuburb);
		txtDeliveryCity = (EditText) findViewById(R.id.txtDeliveryCity);
		txtDeliveryCode= (EditText) findViewById(R.id.txtDeliveryCode);
		txtDeliveryCountry= (EditText) findViewById(R.id.txtDeliveryCountry);

		lblDeliveryCountry= (TextView) findViewById(R.id.lblDeliveryCountry);		
		chkIncludeDeliveryInsurance = (CheckBox)findViewById(R.id.chkIncludeDeliveryInsurance);		
		chkUseExpressDelivery = (CheckBox)findViewById(R.id.chkUseExpressDelivery);
		
		txtDeliveryCountry.setVisibility(View.VISIBLE);
		lblDeliveryCountry.setVisibility(View.VISIBLE);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must follow the view lookups and the preferences setup, because loadDeliveryDetails uses
		// both.
		setCityEditVisibility(regionId);
		loadDeliveryDetails();
	}

	private void loadDeliveryDetails() {
		
		String tmpCity = preferences.getString("tmpCity", "");
		
		// A non-empty tmpCity marks a saved draft; clickSave stores the city through
		// getDeliveryCity, so a draft saved with an empty city is treated as no draft.
		if (tmpCity.length() > 0) {			
			txtName.setText(preferences.getString("tmpName", ""));
			txtEmail.setText(preferences.getString("tmpEmail", ""));
			txtCellphone.setText(preferences.getString("tmpCellPhone", ""));
			txtNotes.setText(preferences.getString("tmpNotes", ""));

			txtDeliveryCountry.setText(this.getRegionNameById(this.regionId));			
			// Contact fields come from the draft whatever its region, but the address and
			// checkboxes only when the draft was saved for this basket's region; otherwise the
			// address fields keep their layout contents.
			if (preferences.getInt("tmpRegionId", 0) == this.regionId) {
				setCityEditVisibility(regionId);
				
				txtDeliveryUnit.setText(preferences.getString("tmpUnit", ""));
				txtDeliveryStreet.setText(preferences.getString("tmpStreet", ""));
				txtDeliverySuburb.setText(preferences.getString("tmpSuburb", ""));
				txtDeliveryCity.setText(preferences.getString("tmpCity", ""));
				txtDeliveryCode.setText(preferences.getString("tmpCode", ""));
								
				chkIncludeDeliveryInsurance.setChecked(preferences.getBoolean("tmpIncludeDeliveryInsurance", false));
				// Express delivery defaults to checked when the key is missing, whereas insurance
				// defaults to unchecked.
				chkUseExpressDelivery.setChecked(preferences.getBoolean("tmpUseExpressDelivery", true));
			}
		} else {
			txtDeliveryCountry.setText(this.getRegionNameById(this.regionId));

			
			// Without a draft, profile data is used only when the stored profile region equals the
			// basket region; profile region 2 with basket region 7 blanks every field and both
			// checkboxes.
			if (this.regionId == preferences.getInt("regionId", 0)) {
				this.loadUserDetails();
			} else {
				txtName.setText("");
				txtEmail.setText("");
				txtCellphone.setText("");
				txtNotes.setText("");

				txtDeliveryUnit.setText("");
				txtDeliveryStreet.setText("");
				txtDeliverySuburb.setText("");
				txtDeliveryCity.setText("");
				txtDeliveryCode.setText("");
									
				chkIncludeDeliveryInsurance.setChecked(false);
				chkUseExpressDelivery.setChecked(false);
			}
		}
	}

	private void loadUserDetails() {
		// First and last name are joined by a space, so an empty profile gives a name of one
		// space.
		txtName.setText(preferences.getString("firstName", "") + " " + preferences.getString("lastName",  ""));
		txtEmail.setText(preferences.getString("email", ""));
		txtCellphone.setText(preferences.getString("cellphone", ""));
		
		txtDeliveryCountry.setText(this.getRegionNameById(this.regionId));
		// Also reached from clickUseMyDetails, so the region check is repeated here. On a mismatch
		// the contact fields are still replaced, but the address is left alone and a toast
		// explains why.
		if (preferences.getInt("regionId", 0) == this.regionId) {
			setCityEditVisibility(regionId);
			
			txtDeliveryUnit.setText(preferences.getString("deliveryUnit", ""));
			txtDeliveryStreet.setText(preferences.getString("deliveryStreet", ""));
			txtDeliverySuburb.setText(preferences.getString("deliverySuburb", ""));
			txtDeliveryCity.setText(preferences.getString("deliveryCity", ""));
			txtDeliveryCode.setText(preferences.getString("deliveryCode", ""));
								
			// Loading the profile always clears both checkboxes, overriding any draft values shown
			// before.
			chkIncludeDeliveryInsurance.setChecked(false);
			chkUseExpressDelivery.setChecked(false);			
		} else {
			Toast.makeText(context, "User defined region and delivery region don't match", Toast.LENGTH_LONG).show();
		}		
	}

	private void setCityEditVisibility(int regionId) {
		txtDeliveryCity.setVisibility(View.VISIBLE);

	}

	private boolean hasText(EditText editText, String errMsg) {
		boolean valid = true; 
		// Trimming makes whitespace-only input fail; the field is then rewritten with the trimmed,
		// empty text, so stray spaces are cleared before the error shows.
		String inputText = editText.getText().toString().trim();

		if (inputText.length() == 0) {
			editText.setText(inputText);
			editText.setError(errMsg);
			valid = false;
		}

		return valid;
	}

	private boolean validated() {
		boolean valid = true; 

		// Each check runs instead of stopping at the first failure, so every invalid field is
		// marked at once.
		if (!hasText(txtName, required)) {
			valid = false;
			txtName.setError(required);					
		}

		// Email must match Android's EMAIL_ADDRESS pattern, so an empty value fails too.
		if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()
				.toString()).matches()) {
			valid = false;
			txtEmail.setError(required);
		}

		if (!hasText(txtCellphone, required)) {
			txtCellphone.setError(required);
			valid = false;
		}

		
		if (!hasText(txtDeliveryStreet, required)) {
			valid = false;
		}

		// City is required only while visible; a hidden city field is skipped here and saved as
		// empty.
		if ((txtDeliveryCity.getVisibility() == View.VISIBLE) && (!hasText(txtDeliveryCity, required))) {
			valid = false;
		}

		if (!hasText(txtDeliveryCode, required)) {
			valid = false;
		}
		
		return valid;
	}
	
	public void clickUseMyDetails(View view) {
		loadUserDetails();		
	}

	public void clickSave(View view) {
		if (this.validated()) {
			// Each value is committed in its own edit; once tmpCity is written with a non-empty
			// city, loadDeliveryDetails treats the stored values as a draft on the next visit.
			preferences.edit().putInt("tmpRegionId", this.regionId).commit();			
			preferences.edit().putString("tmpName", txtName.getText().toString()).commit();
			preferences.edit().putString("tmpEmail", txtEmail.getText().toString()).commit();
			preferences.edit().putString("tmpCellPhone", txtCellphone.getText().toString()).commit();
			preferences.edit().putString("tmpNotes", txtNotes.getText().toString()).commit();

			preferences.edit().putString("tmpUnit", txtDeliveryUnit.getText().toString()).commit();
			preferences.edit().putString("tmpStreet", txtDeliveryStreet.getText().toString()).commit();
			preferences.edit().putString("tmpSuburb", txtDeliverySuburb.getText().toString()).commit();
			preferences.edit().putString("tmpCity", this.getDeliveryCity()).commit();
			preferences.edit().putString("tmpCode", txtDeliveryCode.getText().toString()).commit();
												
			preferences.edit().putBoolean("tmpIncludeDeliveryInsurance", chkIncludeDeliveryInsurance.isChecked()).commit();
			preferences.edit().putBoolean("tmpUseExpressDelivery", chkUseExpressDelivery.isChecked()).commit();

			// OrderActivity receives the three basket extras unchanged plus the form values; the
			// city travels under the key "town".
			Intent intent = new Intent(context, OrderActivity.class);
			
			
			intent.putExtra("regionId", this.regionId);			
			intent.putExtra("basketId", this.basketId);
			intent.putExtra("basketItems", this.basketItems);
			
			intent.putExtra("name", txtName.getText().toString());
			intent.putExtra("email", txtEmail.getText().toString());
			intent.putExtra("cellPhone", txtCellphone.getText().toString());
			intent.putExtra("notes", txtNotes.getText().toString());
			
			intent.putExtra("unit", txtDeliveryUnit.getText().toString());	
			intent.putExtra("street", txtDeliveryStreet.getText().toString());
			intent.putExtra("suburb", txtDeliverySuburb.getText().toString());
			
			intent.putExtra("town", this.getDeliveryCity());
			
			intent.putExtra("postCode", txtDeliveryCode.getText().toString());
															
			intent.putExtra("includeDeliveryInsurance", chkIncludeDeliveryInsurance.isChecked());
			intent.putExtra("useExpressDelivery", chkUseExpressDelivery.isChecked());

			startActivity(intent);
		} else {
			AlertDialog.Builder msg = new AlertDialog.Builder(context);
			
			msg.setMessage("Some required field values are missing");
			msg.setTitle("Required fields");
			msg.setPositiveButton("OK", null);
			msg.setCancelable(false);
			msg.show();			
		}

	}

	private String getDeliveryCity() {
		// Returns empty while the city field is hidden, so text in a hidden field never reaches
		// the draft or the order.
		return (txtDeliveryCity.getVisibility() == View.VISIBLE)? txtDeliveryCity.getText().toString() : "";
	}

}
