/*
 * Lists wine club estates for the stored user and region in an expandable list and lets the user
 * ask to join one. onCreate reads the user and region ids from default preferences, then runs
 * three requests in a chain: accounts first, then merchants, then join requests. Each merchant
 * becomes a WineClub, which is linked to a matching account by merchant group id. Join requests
 * then flag the clubs they name. Each step starts only when the previous one completes without an
 * exception, and only the last step sorts the list and refreshes the adapter. clickJoin sends a
 * join request for the tapped club, or routes a user with no id to login first.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11ListObserver;
import com.alexgilleran.icesoap.observer.SOAP11Observer;
import com.alexgilleran.icesoap.observer.SOAPListObserver;
import com.alexgilleran.icesoap.request.Request;
import com.alexgilleran.icesoap.request.RequestFactory;
import com.alexgilleran.icesoap.request.SOAP11ListRequest;
import com.alexgilleran.icesoap.request.SOAP11Request;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;
import com.alexgilleran.icesoap.soapfault.SOAP11Fault;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.GetAccountsEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetJoinRequestsEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetWineClubMerchantsEnvelope;
import za.co.quasalix.abuzzwine.envelope.JoinMerchantGroupEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.soapresponse.Account;
import za.co.quasalix.abuzzwine.soapresponse.BasicResult;
import za.co.quasalix.abuzzwine.soapresponse.Merchant;
import za.co.quasalix.abuzzwine.soapresponse.MerchantGroupId;
import za.co.quasalix.abuzzwine.utility.WineClub;
import za.co.quasalix.abuzzwine.utility.WineClubExpandableAdapter;

public class WineClubActivity extends BaseActivity {
    private ExpandableListView _wineClubList;
    /**
     * The same list instance is handed to _clubAdapter, so items added or sorted here appear once
     * notifyDataSetChanged is called.
     */
    private List<WineClub> _clubs;
    private WineClubExpandableAdapter _clubAdapter;
    private RequestFactory _requestFactory;
    private SharedPreferences _pref;
    /**
     * Filled by retrieveAccountData and read by populateEstates to attach each club's account. The
     * request chain makes sure this list is complete before any merchant arrives.
     */
    private List<Account> accounts;
    /**
     * Zero when no id is stored. clickJoin treats any value not above zero as logged out, and
     * onActivityResult replaces it after a successful login.
     */
    private int userId;
    private int regionId;

    private TextView _txtNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_wine_clubs);

        _txtNotes = (TextView)findViewById(R.id.txtNotes);
        // Lets the notes text scroll inside its own bounds instead of growing the layout.
        _txtNotes.setMovementMethod(new ScrollingMovementMethod());

        _wineClubList = (ExpandableListView)findViewById(R.id.wineClubList);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18, so older devices use
        // setIndicatorBounds. Both place the group indicator between 50 and 10 dips in from the
        // right edge, each converted to pixels by getPixelsFromDips.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            _wineClubList.setIndicatorBounds(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        } else {
            _wineClubList.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        }

        _clubs = new ArrayList<WineClub>();
        _clubAdapter = new WineClubExpandableAdapter(this, _clubs);
        accounts = new ArrayList<Account>();

        _wineClubList.setAdapter(_clubAdapter);

        // Every request in this activity is built from this one factory, so they all go through
        // the same CustomSOAPRequester.
        _requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
        _pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both ids fall back to 0 when the keys were never stored.
        userId = _pref.getInt("userID", 0);
        regionId = _pref.getInt("regionId", 0);

        // Starts the chain. The list stays empty on screen until retrieveJoinRequests notifies the
        // adapter.
        retrieveAccountData(userId);
    }

    /**
     * Second step of the load chain. It relies on accounts already holding every result from
     * retrieveAccountData, and it hands off to retrieveJoinRequests.
     */
    public void populateEstates() {
        GetWineClubMerchantsEnvelope merchantEnv = new GetWineClubMerchantsEnvelope(userId, regionId);
        SOAP11ListRequest<Merchant> merchantRequest = _requestFactory.buildListRequest(getString(R.string.wsdl_url), merchantEnv, "", Merchant.class);
        final ProgressDialog dlg = showProgressDialog("Wine Estates", "Loading...");

        merchantRequest.execute(new SOAP11ListObserver<Merchant>() {
            @Override
            public void onNewItem(Request<List<Merchant>, SOAP11Fault> request, Merchant item) {
                WineClub wineClub = new WineClub(item.getName(), item.getMerchantGroupID(), false, item.getClubRules());
                // When several accounts share the club's group id, the last one in the list is
                // kept. When none match, setAccount is never called.
                for (Account acc:accounts)
                    if (acc.getMerchantGroupId() == wineClub.getMerchantGroupId())
                        wineClub.setAccount(acc);

                // Added without notifying the adapter; the list is refreshed only after the join
                // requests have been applied.
                _clubs.add(wineClub);
            }

            @Override
            public void onCompletion(Request<List<Merchant>, SOAP11Fault> request) {
                dlg.dismiss();

                // The exception check here decides between showing the error dialog and starting
                // the next step, so a failure ends the chain.
                if (request.getException() != null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(getString(R.string.error_server_down))
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // Join requests must run after every merchant is in _clubs, because they can
                    // only flag clubs that are already present.
                    retrieveJoinRequests();
                }
            }

            @Override
            public void onException(Request<List<Merchant>, SOAP11Fault> request, SOAPException e) {
                // Only logs; any dialog is left to the exception check in onCompletion.
                Log.e(getClass().getName(), "getWineClubMerchants() failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * First step of the chain. It collects accounts before any club is built, so populateEstates
     * can link each club to its account.
     */
    private void retrieveAccountData(int userId) {
        GetAccountsEnvelope envelope = new GetAccountsEnvelope(userId);
        SOAP11ListRequest<Account> request = _requestFactory.buildListRequest(getString(R.string.wsdl_url), envelope, "", Account.class);
        final ProgressDialog dlg = showProgressDialog("Account Data", "Retrieving...");
        request.execute(new SOAPListObserver<Account, SOAP11Fault>() {

            @Override
            public void onException(Request<List<Account>, SOAP11Fault> result, SOAPException e) {
                Log.e(getClass().getName(), "getAccounts() failed: " + e.getMessage(), e);
            }

            @Override
            public void onCompletion(Request<List<Account>, SOAP11Fault> result) {
                dlg.dismiss();

                if (result.getException() != null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(getString(R.string.error_server_down))
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // Estates load only after every account has arrived, so the account matching
                    // in onNewItem sees the full list.
                    populateEstates();
                }
            }

            @Override
            public void onNewItem(Request<List<Account>, SOAP11Fault> request, Account account) {
                // Appended in the order the response items are parsed.
                accounts.add(account);
            }
        });
    }

    /**
     * Last step of the chain. It flags clubs the user has already asked to join, then sorts the
     * list and shows it.
     */
    private void retrieveJoinRequests() {
        GetJoinRequestsEnvelope joinRequestEnv = new GetJoinRequestsEnvelope(userId);
        SOAP11ListRequest<MerchantGroupId> merchGroupIdRequest = _requestFactory.buildListRequest(getString(R.string.wsdl_url), joinRequestEnv, "", MerchantGroupId.class);
        final ProgressDialog dlgJoinRequests = showProgressDialog("Join Requests", "Retrieving...");
        merchGroupIdRequest.execute(new SOAP11ListObserver<MerchantGroupId>() {
            @Override
            public void onNewItem(Request<List<MerchantGroupId>, SOAP11Fault> request, MerchantGroupId item) {
                // Every club with the same group id is flagged. A join request whose id matches no
                // club is ignored.
                for (WineClub club : _clubs) {
                    if (club.getMerchantGroupId() == item.getMerchantGroupID()) {
                        club.setJoinRequest(true);
                    }
                }
            }

            @Override
            public void onCompletion(Request<List<MerchantGroupId>, SOAP11Fault> request) {
                dlgJoinRequests.dismiss();

                if (request.getException() != null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(getString(R.string.error_server_down))
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // Sorting relies on WineClub's own Comparable ordering. It is done once here
                    // so the adapter shows the final order.
                    Collections.sort(_clubs);
                    _clubAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onException(Request<List<MerchantGroupId>, SOAP11Fault> request, SOAPException e) {
                Log.e(getClass().getName(), "getJoinRequests() failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Bound to a join button whose tag holds the WineClub it represents. With a positive userId it
     * submits a join request; otherwise it offers the login screen.
     */
    public void clickJoin(View btnJoin) {
        final WineClub wineClubToJoin = (WineClub) btnJoin.getTag();

        if (userId > 0) {
            final ProgressDialog dlg = showProgressDialog("Wine Club", "Submitting join request...");
            JoinMerchantGroupEnvelope joinClubEnv = new JoinMerchantGroupEnvelope(userId, wineClubToJoin.getMerchantGroupId());
            SOAP11Request<BasicResult> joinClubRequest = _requestFactory.buildRequest(getString(R.string.wsdl_url), joinClubEnv, "", BasicResult.class);
            joinClubRequest.execute(new SOAP11Observer<BasicResult>() {
                @Override
                public void onCompletion(Request<BasicResult, SOAP11Fault> request) {
                    dlg.dismiss();

                    if (request.getException() != null) {
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage(getString(R.string.error_server_down))
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        // The server's answer decides the outcome. A completed request can still
                        // report that the join was not accepted.
                        BasicResult resp = request.getResult();
                        boolean isJoined = resp.isSuccessful();
                        if (isJoined) {
                            Toast.makeText(context, "Submitted request to join " + wineClubToJoin.getClubName() + " club.", Toast.LENGTH_SHORT).show();
                            // Flags the club locally so the list shows the pending request without
                            // reloading from the server.
                            wineClubToJoin.setJoinRequest(true);
                            _clubAdapter.notifyDataSetChanged();
                        }
                        else {
                            Toast.makeText(context, "Unable to submit request to join " + wineClubToJoin.getClubName() + " club.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onException(Request<BasicResult, SOAP11Fault> request, SOAPException e) {
                    Log.e(getClass().getName(), "joinClub() failed: " + e.getMessage(), e);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Login")
                    .setMessage("You are not currently logged in, please log in")
                    .setCancelable( false )
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Login
                            Intent intent = new Intent(context, LoginActivity.class);
                            // Passes this activity's class name under "source" to the login
                            // screen.
                            intent.putExtra("source", WineClubActivity.class.getName());
                            // ARC_LOGIN is the request code onActivityResult checks for.
                            startActivityForResult(intent, ARC_LOGIN);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Bound to a view whose tag is a WineClub. The club rules value is parsed as a URI and opened
     * with ACTION_VIEW, so it must hold a link that some app can view.
     */
    public void termsAndConditionsClicked(View view) {
        WineClub club = (WineClub)view.getTag();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(club.getClubRules())));
        return;
    }

    /**
     * Only a RESULT_OK answer to ARC_LOGIN changes userId. It takes the "userID" extra, or 0 if
     * the extra is absent, so that a later clickJoin can go ahead.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if(requestCode == ARC_LOGIN)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                userId = data.getIntExtra("userID", 0);
            }
        }
    }
}
