/*
 * Shows the saved order items in an expandable list, lets the user change quantities and cashback
 * redemptions, and gets prices from a SOAP service before handing the totals to payment. onCreate
 * reads the customer and delivery details from the launching Intent, then starts an account
 * request and a basket summary request. Quantity edits reach the server through createBasket. When
 * it returns a nonzero basket id, it records the confirmed item string and id and asks for a fresh
 * summary. Redemption edits set redemptionChanged, which a successful summary clears, and
 * clickCheckout goes on to payment only when neither the items nor the redemptions have
 * unconfirmed changes.
 */
package za.co.quasalix.abuzzwine.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alexgilleran.icesoap.exception.SOAPException;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.CreateBasketEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetAccountsEnvelope;
import za.co.quasalix.abuzzwine.envelope.GetSummaryEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.helper.PreferenceHelper;
import za.co.quasalix.abuzzwine.soapresponse.Account;
import za.co.quasalix.abuzzwine.soapresponse.Basket;
import za.co.quasalix.abuzzwine.soapresponse.Item;
import za.co.quasalix.abuzzwine.soapresponse.SummaryResult;
import za.co.quasalix.abuzzwine.utility.DisplayFormatter;
import za.co.quasalix.abuzzwine.utility.Order;
import za.co.quasalix.abuzzwine.utility.OrderExpandableListAdapter;

public class OrderActivity extends BaseActivity {
    /**
     * Last item string the server accepted, in the "(productID,count)" form built by
     * getBasketItems. It starts as the Intent's "basketItems" extra and is replaced only when
     * createBasket succeeds.
     */
    private String _basketItems;
    private ArrayList<Order> _orders;
    private OrderExpandableListAdapter _orderAdapter;
    private ExpandableListView _orderList;
    /**
     * Sent with every summary request and forwarded to payment; 0 when the Intent carries no
     * "basketId", and replaced by the id returned from a successful createBasket.
     */
    private long _basketID;
    private RequestFactory _requestFactory;
    /**
     * Read from the default shared preferences under "userID", 0 when absent; used for both the
     * account lookup and basket creation.
     */
    private int _userID;
    private TextView txtTaxes;
    private TextView txtShipCost;
    private TextView txtNettTotal;
    private TextView txtRedemptionTotal;
    private TextView txtGrandTotalZar;
    private TextView txtGrandTotalReg;
    private TextView txtGrandTotalCurrencyReg;
    private TextView txtAvgPerBottleCurrencySymbolREG;
    private TextView txtAvgPerBottleREG;
    private Button btnDecreaseGlobalRedemption;
    private Button btnIncreaseGlobalRedemption;
    /**
     * Cashback still available per merchant group, keyed by the group id as a decimal string. It
     * is filled from non-global accounts with a positive balance, shared with the list adapter,
     * and adjusted whenever redemption moves into or out of an order.
     */
    private Map<String, Float> mapAvailMerchantGroupRedemption = new HashMap<>();
    private long globalAccountId = 0;
    /**
     * Stays 0 when no account is flagged as global, and the global redemption pair is then left
     * out of the summary request.
     */
    private long globalAccountMerchantGroupId = 0;
    /**
     * Both this and globalAccountRedemption are overwritten by each successful summary, then moved
     * back and forth locally by the global redemption buttons.
     */
    private double globalAccountCashbackAvailable = 0;
    private double globalAccountRedemption = 0;
    /**
     * Summary grand total plus its redemption total, so the amount before any redemption is taken
     * off; the global buttons display it minus globalAccountRedemption. Example: grand total 400
     * and redemption 100 give 500, and raising the redemption to 150 shows 350.
     */
    private double grandTotal = 0;
    /**
     * Overwritten by increaseGlobalRedemption before it is read, so the initial 50 is never used.
     */
    private double redemptionDelta = 50;
    /**
     * The "(groupId,amount)" string sent with the summary and passed on to payment; it is empty
     * for the first summary after loading and for the first one after a quantity change.
     */
    private String redemptionValues;
    /**
     * When true, the next summary sends an empty redemption string and clears this flag; both
     * quantity buttons set it again.
     */
    private boolean firstCheck = true;
    /**
     * Set by the redemption buttons and cleared by the next successful summary, so checkout waits
     * for changed redemptions to be confirmed.
     */
    private boolean redemptionChanged = false;
    /**
     * Last summary result; written on the callback thread and read inside the Runnable posted to
     * _handler.
     */
    private SummaryResult summary;
    /**
     * Step of 50 used by all four redemption buttons, and the upper limit of one global increase.
     */
    private final float redemptionIncrement = 50;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * there and may touch views.
     */
    private Handler _handler = new Handler();
    /**
     * This and the following order fields are copied from the last successful summary and sent as
     * extras by clickCheckout.
     */
    private double orderGrandTotal;
    private double orderGrandTotalEuro;
    private String orderTransactionCode;
    private double orderVat;
    private double orderDuties;
    private double orderShippingCost;
    private double orderProductTotal;
    /**
     * Kept so the summary callback can dismiss it; set to null afterwards so a second dismiss call
     * does nothing.
     */
    private ProgressDialog _summaryProgressDialog = null;
    private int regionId;
    private String name;
    private String email;
    private String cellPhone;
    private String notes;
    private String unit;
    private String street;
    private String suburb;
    private String town;
    private String postCode;
    private boolean includeDeliveryInsurance;
    private boolean useExpressDelivery;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        _requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());
        _userID = pref.getInt("userID", 0);

        _orders = loadOrdersFromDisk();

        Intent i = getIntent();
        _basketItems = i.getStringExtra("basketItems");
        _basketID = i.getLongExtra("basketId", 0);
        regionId = i.getIntExtra("regionId", 0);
        name = i.getStringExtra("name");
        email = i.getStringExtra("email");
        cellPhone = i.getStringExtra("cellPhone");
        notes = i.getStringExtra("notes");
        unit = i.getStringExtra("unit");
        street = i.getStringExtra("street");
        suburb = i.getStringExtra("suburb");
        town = i.getStringExtra("town");
        postCode = i.getStringExtra("postCode");
        includeDeliveryInsurance = i.getBooleanExtra("includeDeliveryInsurance", false);
        // Express delivery is on by default when the extra is missing, while delivery insurance is
        // off by default.
        useExpressDelivery = i.getBooleanExtra("useExpressDelivery", true);

        _orderList = findViewById(R.id.orderList);
        // The screen width in pixels positions the group indicator from the right edge.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Place the group indicator near the right edge of the list
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Before API 18 only absolute bounds exist; the relative form from API 18 follows the
            // layout direction. Both put the indicator between 50dp and 10dp from the right edge.
            _orderList.setIndicatorBounds(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        } else {
            _orderList.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        }
        // The adapter gets the same order list and redemption map, so changes made here show after
        // notifyDataSetChanged.
        _orderAdapter = new OrderExpandableListAdapter(this, _orders, mapAvailMerchantGroupRedemption);
        _orderList.setAdapter(_orderAdapter);
        int count = _orderAdapter.getGroupCount();
        // Only the first group is expanded, and only if the list has any.
        if (count > 0) _orderList.expandGroup(0);

        txtTaxes = findViewById(R.id.txtVat);
        txtShipCost = findViewById(R.id.txtShipCost);
        txtNettTotal = findViewById(R.id.txtNettTotal);
        txtRedemptionTotal = findViewById(R.id.txtRedemptionTotal);
        txtGrandTotalZar = findViewById(R.id.txtGrandTotalZAR);
        txtGrandTotalReg = findViewById(R.id.txtGrandTotalREG);
        txtGrandTotalCurrencyReg = findViewById(R.id.txtGrandTotalCurrencySymbolREG);
        txtAvgPerBottleCurrencySymbolREG = findViewById(R.id.txtAvgPerBottleCurrencySymbolREG);
        txtAvgPerBottleREG = findViewById(R.id.txtAvgPerBottleREG);
        btnDecreaseGlobalRedemption = findViewById(R.id.btnDecreaseGlobalRedemption);
        btnIncreaseGlobalRedemption = findViewById(R.id.btnIncreaseGlobalRedemption);
        // The global redemption buttons stay hidden until retrieveAccountData finds an account
        // flagged as global.
        btnDecreaseGlobalRedemption.setVisibility(View.INVISIBLE);
        btnIncreaseGlobalRedemption.setVisibility(View.INVISIBLE);
        _orderList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

        // Both requests start without waiting for each other, so their callbacks may arrive in
        // either order.
        retrieveAccountData(_userID);
        executeGetSummary();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed: it saves the orders and finishes with RESULT_OK. Any other key
        // returns false, reporting it as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelBasket();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void clickCheckout(View v) {
        // getBasketItems sorts _orders in place, so the saved string and this one use the same
        // order.
        String currentItems = getBasketItems();
        // _basketItems only changes when createBasket succeeds, so any quantity edit not yet
        // confirmed makes the strings differ and blocks checkout. A redemption change not yet
        // confirmed blocks it too.
        if (currentItems.equalsIgnoreCase(_basketItems) && !redemptionChanged) {
            // Every amount here comes from the last successful summary, which the guard above
            // ensures matches the current items and redemptions.
            Intent intent = new Intent(this, PaymentMethodActivity.class);
            intent.putExtra("redemptionValues", redemptionValues);
            intent.putExtra("grandTotal", orderGrandTotal);
            intent.putExtra("grandTotalEuro", orderGrandTotalEuro);
            intent.putExtra("transactionCode", orderTransactionCode);
            intent.putExtra("basketId", _basketID);
            intent.putExtra("vat", orderVat);
            intent.putExtra("deliveryCost", orderShippingCost);
            intent.putExtra("nettAmount", orderProductTotal);
            intent.putExtra("duties", orderDuties);
            intent.putExtra("regionId", regionId);
            startActivity(intent);
        } else {
            // The dialog only informs; its button does nothing, and the user has to press confirm
            // changes.
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
            builder.setTitle("Current Order")
                    .setMessage("Current order has changed,\nplease confirm changes before checkout")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds one "(productID,count)" pair per order after sorting. Example: orders for product 7
     * with count 3 and product 12 with count 6, in that sorted order, give "(7,3)(12,6)"; an empty
     * list gives "". The sort reorders the list the adapter shows as well.
     */
    private String getBasketItems() {
        String items = "";
        // sort ordering before accurate compare
        Collections.sort(_orders);
        for (int i = 0; i < _orders.size(); i++) {
            Order order = _orders.get(i);
            items += "(" + order.getProductID() + "," + order.getItemCount() + ")";
        }
        return items;
    }

    private void createBasket() {
        // The string is captured before the request, so _basketItems records exactly what was sent
        // even if quantities change while the call is running.
        String items = getBasketItems();
        CreateBasketEnvelope basketEnv = new CreateBasketEnvelope(_userID, items);

        SOAP11Request<Basket> basketRequest = _requestFactory.buildRequest(getString(R.string.wsdl_url), basketEnv, "", Basket.class);

        final ProgressDialog dlg = showProgressDialog("Current Order", "Saving changes");

        basketRequest.execute(new SOAP11Observer<Basket>() {
            public void onCompletion(Request<Basket, SOAP11Fault> request) {
                dlg.dismiss();
                if (request.getException() != null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(getString(R.string.error_server_down))
                            .setPositiveButton("OK", null).show();
                } else {
                    Basket basket = request.getResult();
                    // A basket id of 0 means the server rejected the items. The confirmed string
                    // and id are then left unchanged, so checkout stays blocked.
                    if (basket.getBasketID() != 0) {
                        _basketItems = items;
                        _basketID = basket.getBasketID();
                        // A new summary is needed because prices and totals depend on the new
                        // basket.
                        executeGetSummary();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle("Basket error")
                                .setMessage("The system could not accept your basket items")
                                .setPositiveButton("OK", null).show();
                    }
                }
            }

            public void onException(Request<Basket, SOAP11Fault> request, SOAPException e) {
                Log.e(getClass().getName(), "createBasket() failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * The orders are written to disk before sending, so the edits are kept even if the server call
     * fails.
     */
    public void clickConfirmChanges(View v) {
        saveOrdersToDisk(_orders);
        createBasket();
    }

    /**
     * Saves the current orders and returns RESULT_OK with an empty Intent, whether or not the
     * edits were confirmed.
     */
    public void cancelBasket() {
        Intent returnIntent = new Intent();
        saveOrdersToDisk(_orders);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The progress dialog is shown on the calling thread before the request is built on a new
     * thread by getSummary.
     */
    private void executeGetSummary() {
        _summaryProgressDialog = showProgressDialog("Current Order", "Calculating total");
        new Thread(getSummary).start();
    }

    @SuppressLint("UseSparseArrays")
    private Runnable getSummary = new Runnable() {
        public void run() {
            Map<Integer, Float> redemption = new HashMap<>();

            // sum the redemption per merchant group
            for (Order order : _orders) {
                // Example: two orders in group 3 redeeming 50 and 25 leave 3 mapped to 75.
                if (redemption.containsKey(order.getMerchantGroupID())) {
                    float previousVal = redemption.get(order.getMerchantGroupID());
                    float newVal = previousVal + order.getRedemption();
                    redemption.put(order.getMerchantGroupID(), newVal);
                } else {
                    redemption.put(order.getMerchantGroupID(), order.getRedemption());
                }
            }

            redemptionValues = "";
            // On a first check the redemption string stays empty, so the server prices the basket
            // without redemptions.
            if (firstCheck == false) {
                // Pairs follow HashMap iteration order, and float values print with a decimal
                // point, as in "(3,75.0)".
                for (Iterator<Integer> iter = redemption.keySet().iterator(); iter.hasNext(); ) {
                    Integer key = iter.next();
                    float merchantRedemptionValue = redemption.get(key);
                    redemptionValues += "(" + key + "," + merchantRedemptionValue + ")";
                }
                // Add the summary value for the Global Account
                // if Global Account holder
                if (globalAccountMerchantGroupId != 0) { // There is a Global Account holder
                    redemptionValues += "(" + globalAccountMerchantGroupId + "," + globalAccountRedemption + ")";
                }
            } else {
                firstCheck = false;
            }

            // Every customer and delivery detail read in onCreate is sent again with each summary
            // request.
            GetSummaryEnvelope summaryEnv = new GetSummaryEnvelope(regionId, _basketID, redemptionValues, name, email, cellPhone, notes, unit, street, suburb, town, postCode, includeDeliveryInsurance, useExpressDelivery);
            SOAP11Request<SummaryResult> sr = _requestFactory.buildRequest(getString(R.string.wsdl_url), summaryEnv, "", SummaryResult.class);

            sr.execute(new SOAP11Observer<SummaryResult>() {
                public void onCompletion(Request<SummaryResult, SOAP11Fault> request) {
                    if (request.getException() != null) {
                        dismissSummaryProgressDialog();
                        new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage(getString(R.string.error_server_down))
                                .setPositiveButton("OK", null).show();
                    } else {
                        summary = request.getResult();

                        //Dismiss the summary progress dialog after the summary result has been returned from the webservice call
                        dismissSummaryProgressDialog();

                        // The result is compared case-insensitively; any other value shows the
                        // server's error detail instead of updating totals.
                        if ("SUCCESS".equalsIgnoreCase(summary.getResult())) {
                            // Posted to the main thread because the callback may not run there and
                            // the code below changes views.
                            _handler.post(new Runnable() {
                                public void run() {
                                    List<Item> items = summary.getItems();
                                    // Copies each returned item's cashback onto every order with
                                    // the same product id; orders without a match keep their old
                                    // value.
                                    for (Item item : items) {
                                        for (Order order : _orders) {
                                            if (order.getProductID() == item.getProductID()) {
                                                order.setCashback(item.getCashback());
                                            }
                                        }
                                    }
                                    if (summary.isIncludeTax()) {
                                        setVatVisibility(View.VISIBLE);
                                    } else {
                                        setVatVisibility(View.GONE);
                                    }
                                    // The region currency row is hidden only for the region
                                    // matching PreferenceHelper.regionIdZAF.
                                    if (regionId == PreferenceHelper.regionIdZAF) {
                                        setGrandTotalRegionVisibility(View.GONE);
                                    } else {
                                        setGrandTotalRegionVisibility(View.VISIBLE);
                                    }
                                    txtAvgPerBottleCurrencySymbolREG.setText(summary.getCurrencyCode());
                                    txtGrandTotalCurrencyReg.setText(summary.getCurrencyCode());
                                    txtGrandTotalZar.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getGrandTotal()));
                                    txtGrandTotalReg.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getGrandTotalRegionCurrency()));
                                    // Average per bottle is the region currency total divided by
                                    // the bottle count. Example: 600 over 6 bottles shows 100.00.
                                    txtAvgPerBottleREG.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getGrandTotalRegionCurrency() / summary.getBottleCount()));
                                    // Tax and duties are shown as one figure, while orderVat and
                                    // orderDuties are kept apart for payment.
                                    txtTaxes.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getTax() + summary.getDuties()));
                                    txtShipCost.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getDeliveryCost()));
                                    globalAccountCashbackAvailable = summary.getGlobalCashbackAvailable();
                                    globalAccountRedemption = summary.getGlobalRedemptionValue();
                                    // The redemption is added back so the global buttons can
                                    // subtract their own value from the full total.
                                    grandTotal = summary.getGrandTotal() + summary.getRedemptionTotal();
                                    txtRedemptionTotal.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getGlobalRedemptionValue()));
                                    txtNettTotal.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(summary.getProductTotal()));
                                    _orderAdapter.notifyDataSetChanged();

                                    orderGrandTotal = summary.getGrandTotal();
                                    orderGrandTotalEuro = summary.getGrandTotalEuro();
                                    orderTransactionCode = summary.getTransactionCode();
                                    orderVat = summary.getTax();
                                    orderDuties = summary.getDuties();
                                    orderShippingCost = summary.getDeliveryCost();
                                    orderProductTotal = summary.getProductTotal();
                                    // Cleared only here, so changed redemptions count as confirmed
                                    // only after the server has priced them.
                                    redemptionChanged = false;
                                }
                            });
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle("Summary error")
                                    .setMessage("A basket summary could not be retrieved: " + summary.getErrorDetail())
                                    .setPositiveButton("OK", null)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                }

                public void onException(Request<SummaryResult, SOAP11Fault> request, SOAPException e) {
                    Log.e(getClass().getName(), "getSummary() failed: " + e.getMessage(), e);
                }
            });
        }
    };

    /**
     * Does nothing when no summary dialog is showing.
     */
    private void dismissSummaryProgressDialog() {
        if (_summaryProgressDialog != null) {
            _summaryProgressDialog.dismiss();
            _summaryProgressDialog = null;
        }
    }

    /**
     * Requests the user's accounts. Non-global accounts with a positive balance fill the
     * redemption map, and an account flagged as global provides the global ids and shows the
     * global buttons. If several accounts match, the later ones overwrite the earlier ones.
     */
    private void retrieveAccountData(int userId) {
        GetAccountsEnvelope envelope = new GetAccountsEnvelope(userId);
        SOAP11ListRequest<Account> request = _requestFactory.buildListRequest(getString(R.string.wsdl_url), envelope, "", Account.class);

        final ProgressDialog dlg = showProgressDialog("Account Data", "Retrieving...");

        final Context activity = this;
        request.execute(new SOAPListObserver<Account, SOAP11Fault>() {
            public void onException(Request<List<Account>, SOAP11Fault> result, SOAPException e) {
                Log.e(getClass().getName(), "getAccounts() failed: " + e.getMessage(), e);
            }

            public void onCompletion(Request<List<Account>, SOAP11Fault> result) {
                dlg.dismiss();
                if (result.getException() == null) {
                    List<Account> list = result.getResult();
                    for (Account account : list) {
                        if (account.getBalance() > 0 && account.getIsGlobalAccount() == 0) // Not the Global Account
                            mapAvailMerchantGroupRedemption.put("" + account.getMerchantGroupId(), Float.valueOf("" + account.getBalance()));
                        if (account.getIsGlobalAccount() == 1) { // Is the Global Account
                            globalAccountId = account.getAccountId(); // store the accountId for later
                            globalAccountMerchantGroupId = account.getMerchantGroupId();
                            btnDecreaseGlobalRedemption.setVisibility(View.VISIBLE);
                            btnIncreaseGlobalRedemption.setVisibility(View.VISIBLE);
                        }
                    }
                    // Redraws the list so per-order redemption controls reflect the balances just
                    // loaded.
                    _orderAdapter.notifyDataSetChanged();
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("Error")
                            .setMessage(getString(R.string.error_server_down))
                            .setPositiveButton("OK", null).show();
                }
            }

            public void onNewItem(Request<List<Account>, SOAP11Fault> result, Account newItem) {
                // Not used
            }

        });
    }

    /**
     * Changes only the local quantity; the server sees it after confirm changes. Setting
     * firstCheck means the next summary sends no redemptions. Views without an OrderEventData tag
     * are ignored.
     */
    public void increaseQuantity(View view) {
        firstCheck = true;
        final OrderExpandableListAdapter.OrderEventData oed = (OrderExpandableListAdapter.OrderEventData) view.getTag();

        if (oed != null) {
            oed.order.increaseQuantity();
            _orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the item count equals the shipping count, the next decrease removes the order, so the
     * user must confirm. Any cashback returned by the order goes back to its group's available
     * balance. A removal is saved and sent to the server at once, and an empty list closes the
     * screen. A smaller decrease stays local until confirm changes.
     */
    public void decreaseQuantity(View view) {
        firstCheck = true;
        final OrderExpandableListAdapter.OrderEventData oed = (OrderExpandableListAdapter.OrderEventData) view.getTag();

        if (oed != null) {
            if (oed.order.getItemCount() == oed.order.getShippingCount()) {
                new AlertDialog.Builder(this).setTitle("Confirmation").setMessage("Are you sure you want to remove this item?").setNegativeButton("No", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        float cashbackMod = oed.order.decreaseQuantity();
                        if (cashbackMod > 0) {
                            mapAvailMerchantGroupRedemption.put("" + oed.order.getMerchantGroupID(), mapAvailMerchantGroupRedemption.get("" + oed.order.getMerchantGroupID()) + cashbackMod);
                        }
                        _orders.remove(oed.order);
                        saveOrdersToDisk(_orders);
                        _orderAdapter.notifyDataSetChanged();
                        if (_orders.size() == 0) {
                            Toast.makeText(context, R.string.error_cart_empty, Toast.LENGTH_SHORT).show();
                            cancelBasket();
                        } else {
                            createBasket();
                        }
                    }
                }).create().show();

            } else {
                float cashbackMod = oed.order.decreaseQuantity();
                if (cashbackMod > 0) {
                    mapAvailMerchantGroupRedemption.put("" + oed.order.getMerchantGroupID(), mapAvailMerchantGroupRedemption.get("" + oed.order.getMerchantGroupID()) + cashbackMod);
                }
            }
            _orderAdapter.notifyDataSetChanged();
        }
    }

    public void increaseGlobalRedemption(View view) {
        redemptionChanged = true;
        // get the minimum redemption that we can process
        redemptionDelta = Math.min(redemptionIncrement, grandTotal - globalAccountRedemption);
        // Example: grandTotal 500, redemption 480 and 100 available give a step of 20, leaving 80
        // available and redemption 500. With 30 available and a step of 50, the else branch moves
        // all 30 and leaves 0.
        if ((globalAccountCashbackAvailable - redemptionDelta) > 0) {
            globalAccountCashbackAvailable = globalAccountCashbackAvailable - redemptionDelta;
            globalAccountRedemption = globalAccountRedemption + redemptionDelta;
        } else {
            globalAccountRedemption = globalAccountRedemption + globalAccountCashbackAvailable;
            globalAccountCashbackAvailable = 0;
        }
        txtRedemptionTotal.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(globalAccountRedemption));
        txtGrandTotalZar.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(grandTotal - globalAccountRedemption));
        // The region total cannot be recalculated locally, so it shows " - " until the next
        // summary.
        txtGrandTotalReg.setText(" - ");
    }

    public void decreaseGlobalRedemption(View view) {
        redemptionChanged = true;
        // Example: a redemption of 120 drops to 70 and adds 50 to the available cashback. A
        // redemption of 50 or less is returned in full and becomes 0.
        if ((globalAccountRedemption - redemptionIncrement) > 0) {
            globalAccountCashbackAvailable = globalAccountCashbackAvailable + redemptionIncrement;
            globalAccountRedemption = globalAccountRedemption - redemptionIncrement;
        } else {
            globalAccountCashbackAvailable = globalAccountRedemption + globalAccountCashbackAvailable;
            globalAccountRedemption = 0;
        }
        txtRedemptionTotal.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(globalAccountRedemption));
        txtGrandTotalZar.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(grandTotal - globalAccountRedemption));
        txtGrandTotalReg.setText(" - ");

    }

    /**
     * Acts only for groups in the redemption map, that is groups with a positive non-global
     * balance. The order applies the step against the available cashback and returns what is left,
     * which is stored back for the group.
     */
    public void increaseRedemption(View view) {
        final OrderExpandableListAdapter.OrderEventData oed = (OrderExpandableListAdapter.OrderEventData) view.getTag();
        if (oed != null) {
            if (mapAvailMerchantGroupRedemption.containsKey("" + oed.order.getMerchantGroupID())) {
                float availableCashback = mapAvailMerchantGroupRedemption.get("" + oed.order.getMerchantGroupID());
                availableCashback = oed.order.incrementRedemption(availableCashback, redemptionIncrement);
                redemptionChanged = true;
                mapAvailMerchantGroupRedemption.put("" + oed.order.getMerchantGroupID(), availableCashback);
                _orderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same as increaseRedemption in the other direction: the order returns the group's new
     * available cashback, which replaces the map entry.
     */
    public void decreaseRedemption(View view) {
        final OrderExpandableListAdapter.OrderEventData oed = (OrderExpandableListAdapter.OrderEventData) view.getTag();
        if (oed != null) {
            if (mapAvailMerchantGroupRedemption.containsKey("" + oed.order.getMerchantGroupID())) {
                float availableCashback = mapAvailMerchantGroupRedemption.get("" + oed.order.getMerchantGroupID());
                availableCashback = oed.order.decreaseRedemption(availableCashback, redemptionIncrement);
                redemptionChanged = true;
                mapAvailMerchantGroupRedemption.put("" + oed.order.getMerchantGroupID(), availableCashback);
                _orderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setVatVisibility(int visibilityConstant) {
        TableRow row = findViewById(R.id.rowVAT);
        row.setVisibility(visibilityConstant);
    }

    private void setGrandTotalRegionVisibility(int visibilityConstant) {
        TableRow row = findViewById(R.id.rowGrandTotalRegion);
        row.setVisibility(visibilityConstant);
    }
}
