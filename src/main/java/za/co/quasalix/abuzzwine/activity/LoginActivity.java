/*
 * Signs a user in against a SOAP web service and caches the returned profile in default shared
 * preferences, where a positive "userID" marks a signed-in user. On create, such a stored ID skips
 * the form and opens the main screen. Login and password reset each build an envelope and send it
 * to the wsdl_url resource through a request factory backed by CustomSOAPRequester. An async
 * observer then dismisses the progress dialog and handles the reply. The optional "source" extra
 * decides whether a successful login or registration returns the user ID to the caller as an
 * activity result or opens the main screen.
 */
package za.co.quasalix.abuzzwine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11Observer;
import com.alexgilleran.icesoap.request.Request;
import com.alexgilleran.icesoap.request.RequestFactory;
import com.alexgilleran.icesoap.request.SOAP11Request;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;
import com.alexgilleran.icesoap.soapfault.SOAP11Fault;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.GetUserDetailEnvelope;
import za.co.quasalix.abuzzwine.envelope.RequestPasswordResetEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.SoapResultHelper;
import za.co.quasalix.abuzzwine.soapresponse.BasicResult;
import za.co.quasalix.abuzzwine.soapresponse.User;

@SuppressLint("DefaultLocale")
public class LoginActivity extends BaseActivity {

	private SharedPreferences _pref;
	private EditText txtEmail;
	private EditText txtPassword;
	/**
	 * Holds the name of the activity that asked for login. It stays empty when no extras arrive,
	 * but becomes null when extras exist without a "source" key.
	 */
	private String source = "";

 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.login);

		Intent intent = getIntent();
		// getExtras() is null when the intent carries no extras, so it is checked before reading.
		if (intent != null && intent.getExtras() != null) {
			source = intent.getExtras().getString("source");
		}
        
		txtEmail = (EditText)findViewById(R.id.txtEmail);
		txtPassword = (EditText)findViewById(R.id.txtPassword);

		TextView txt = (TextView)findViewById(R.id.txtResetPassword);
		txt.setClickable(true);
		
		_pref = PreferenceManager
				.getDefaultSharedPreferences(LoginActivity.this);
		// A stored userID of 0 is the default for a missing key, so only a positive ID from an
		// earlier successful login skips the form.
		if (_pref.getInt("userID", 0) > 0) {
			// Finishing first removes the login screen from the back stack, so Back from the main
			// screen does not return here.
			finish();
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
	}
 	
	public void clickLogin(View v) {
		String email = txtEmail.getText().toString();
		String password = txtPassword.getText().toString();
		// If either field is empty, nothing is sent and no error is shown.
		if (email.length() > 0 && password.length() > 0) {
			getAccount(email, password);
		}
	}

 	public void clickRegister(View v)
    {
		// Clears every cached key, including userID, so data from an earlier account does not
		// carry into registration.
		_pref.edit().clear().commit();
		// A null source starts registration plainly. Any other value, including the empty default,
		// starts it for a result so onActivityResult can pass the new user ID on.
		if (source == null) {
			startActivity(new Intent(getApplicationContext(), RegisterUserDetailsActivity.class));
		} else {
			Intent intent = new Intent(getApplicationContext(), RegisterUserDetailsActivity.class);
			intent.putExtra("source", source);
			startActivityForResult(intent, ARC_LOGIN);
		}
    }
	
	public void clickResetPassword(View v)
    {
		new AlertDialog.Builder(context)
			.setTitle("Reset password")
			.setMessage("Are you sure you want to reset your password?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String email = txtEmail.getText().toString();
					// The email must match Android's email pattern before any request is built. On
					// a mismatch the field shows an error and nothing is sent.
					if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						txtEmail.setError("Please enter a valid email address");
					} else {
						final ProgressDialog dlg = showProgressDialog(
								"Password Reset", "Requesting...");
						RequestPasswordResetEnvelope envelope = new RequestPasswordResetEnvelope(email);
						RequestFactory requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
						// The SOAP action is passed as an empty string, and the reply is parsed
						// into a BasicResult.
						SOAP11Request<BasicResult> accountRequest = requestFactory.buildRequest( 
								getString(R.string.wsdl_url), 
								envelope,
								"", 
								BasicResult.class);
					    accountRequest.execute(new SOAP11Observer<BasicResult>() {
					        @Override
					        public void onCompletion(Request<BasicResult, SOAP11Fault> request) {
								// The progress dialog is dismissed before any outcome is shown, so
								// each message below replaces it.
								dlg.dismiss();
								// If the request recorded an exception, the generic server-down
								// message is shown and no result is read.
								if (request.getException() != null) {
									new AlertDialog.Builder(context).setTitle(
											"Error")
											.setMessage(
													getString(R.string.error_server_down))
											.setPositiveButton("OK", null).show();
								} else {
									BasicResult result = request.getResult();
									// Only SUCCESS and INVALID_EMAIL_ADDRESS get their own
									// messages; any other result code falls to the generic error.
									switch (result.getResult()) {
									case SUCCESS:
										Toast.makeText(context, "Password reset completed, you should receive an email shortly", Toast.LENGTH_LONG).show();
										break;
									case INVALID_EMAIL_ADDRESS:
										new AlertDialog.Builder(context).setTitle(
												"Error")
												.setMessage("Unable to reset password, the email is not known.")
												.setPositiveButton("OK", null)
												.show();
										break;
									default:
										new AlertDialog.Builder(context).setTitle(
												"Error")
												.setMessage("An un-expected error occurred while performing the action, please retry later")
												.setPositiveButton("OK", null)
												.show();
										break;
									}
								}
					        }
		
					    	@Override
					        public void onException(Request<BasicResult, SOAP11Fault> request, SOAPException e) {
					            // This callback only logs the failure and shows no dialog.
					            Log.e(getClass().getName(), "requestPasswordReset() failed: " + e.getMessage(), e);
					        }
					    });
					}
				}
			})
			.setNegativeButton("No", null)
			.show();
    }

   /**
    * Sends the credentials in a GetUserDetailEnvelope. A valid User is written to preferences and
    * the screen is left; a server error or rejected credentials each get an alert.
    */
   private void getAccount(final String email, final String password) {
		final ProgressDialog dlg = showProgressDialog("Account Validation",
				"Logging in...");
		GetUserDetailEnvelope envelope = new GetUserDetailEnvelope(email, password);
		RequestFactory requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
		SOAP11Request<User> accountRequest = requestFactory.buildRequest( 
				getString(R.string.wsdl_url), 
				envelope,
				"", 
				User.class);
	    accountRequest.execute(new SOAP11Observer<User>() {
	        @Override
	        public void onCompletion(Request<User, SOAP11Fault> request) {
				dlg.dismiss();
				if (request.getException() != null) {
					new AlertDialog.Builder(context).setTitle(
							"Error")
							.setMessage(
									getString(R.string.error_server_down))
							.setPositiveButton("OK", null).show();
				} else {
					User user = request.getResult();
					// A missing user or an ID of 0 or less counts as rejected credentials, which
					// matches the "> 0" test in onCreate.
					if (user == null || user.getUserID() <= 0) {
						new AlertDialog.Builder(context)
							.setTitle("Login failed")
							.setMessage(R.string.error_invalid_email_pass)
							.setPositiveButton("OK", null)
							.show();
					} else {
						// Each commit() writes synchronously, so every key is stored before
						// finish() runs below.
						_pref.edit().putString("email", user.getEmail()).commit();
						// The password is not kept on the device; one stored by an earlier login is dropped.
						_pref.edit().remove("password").commit();
						_pref.edit().putInt("userID", user.getUserID()).commit();
						_pref.edit().putInt("regionId", user.getRegionId()).commit();
						_pref.edit().putString("idNumber", user.getIdNumber()).commit();
						_pref.edit().putString("firstName", user.getFirstName()).commit();
						_pref.edit().putString("lastName", user.getLastName()).commit();
						_pref.edit().putString("name", user.getFirstName() + " " + user.getLastName()).commit();
						_pref.edit().putString("birthday", user.getBirthday()).commit();
						_pref.edit().putString("cellphone", user.getCell()).commit();
						// Address fields are stored upper-cased in the default locale, which the
						// class-level DefaultLocale suppression permits. Each address getter must
						// return non-null here, since toUpperCase is called on it.
						_pref.edit().putString("homeUnit", user.getHomeUnit().toUpperCase()).commit();
						_pref.edit().putString("homeStreet", user.getHomeStreet().toUpperCase()).commit();
						_pref.edit().putString("homeSuburb", user.getHomeSuburb().toUpperCase()).commit();
						_pref.edit().putString("homeCity", user.getHomeCity().toUpperCase()).commit();
						_pref.edit().putString("homeCode", user.getHomeCode().toUpperCase()).commit();
						_pref.edit().putString("deliveryUnit", user.getDeliveryUnit().toUpperCase()).commit();
						_pref.edit().putString("deliveryStreet", user.getDeliveryStreet().toUpperCase()).commit();
						_pref.edit().putString("deliverySuburb", user.getDeliverySuburb().toUpperCase()).commit();
						_pref.edit().putString("deliveryCity", user.getDeliveryCity().toUpperCase()).commit();
						_pref.edit().putString("deliveryCode", user.getDeliveryCode().toUpperCase()).commit();
						// Both agreement flags are set to true on every successful login.
						_pref.edit().putBoolean("legalChecked", true).commit();
						_pref.edit().putBoolean("termsChecked", true).commit();
						// Callers that started login for a result get the user ID back instead of the main screen
						if (source != null && (source.equalsIgnoreCase(SpecialListActivity.class.getName()) || source.equalsIgnoreCase(WineClubActivity.class.getName()))) {
							// The class names are compared ignoring case, so only those two
							// callers receive RESULT_OK with "userID" and stay on their own
							// screen.
							Intent returnIntent = new Intent();
							returnIntent.putExtra("userID", user.getUserID());
					        setResult(RESULT_OK, returnIntent);     
					        finish();
						} else {
							// Any other source, including empty or null, ends at the main screen
							// with this screen finished.
							finish();
							startActivity(new Intent(getApplicationContext(), MainActivity.class));
						}
					}
				}
	        }
	    	@Override
	        public void onException(Request<User, SOAP11Fault> request, SOAPException e) {
	            Log.e(getClass().getName(), "getUserDetail() failed: " + e.getMessage(), e);
	        }
	    });
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        // Only the registration started in clickRegister is handled here. For example, if
        // registration returns userID 42, this screen returns 42 to its own caller and closes.
        if (requestCode == ARC_LOGIN)
        	if (resultCode == RESULT_OK) {
    			Intent returnIntent = new Intent();
    			// A result without "userID" forwards 0.
    			returnIntent.putExtra("userID", data.getIntExtra("userID", 0));
    	        setResult(RESULT_OK, returnIntent);     
    	        finish();
        	}
    }
}
