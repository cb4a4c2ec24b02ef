/*
 * Shows the signed-in user's orders in an expandable list fetched with a SOAP list request.
 * onCreate reads the stored user id, places the group indicators near the right edge and creates
 * the request factory, and only a positive id leads to retrieveOrderList. That method builds a
 * GetOrderListEnvelope, shows a progress dialog and runs the request asynchronously. When it
 * completes, the observer dismisses the dialog and shows one of three things: a server-down alert,
 * the "no result" label, or the orders through OrderDetailListExpandableAdapter.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11ListObserver;
import com.alexgilleran.icesoap.request.Request;
import com.alexgilleran.icesoap.request.SOAP11ListRequest;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;
import com.alexgilleran.icesoap.soapfault.SOAP11Fault;

import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.envelope.GetOrderListEnvelope;
import za.co.quasalix.abuzzwine.extensions.CustomSOAPRequester;
import za.co.quasalix.abuzzwine.soapresponse.OrderDetail;
import za.co.quasalix.abuzzwine.utility.OrderDetailListExpandableAdapter;

public class OrderListActivity extends BaseActivity {

    private ExpandableListView orderList;
    private OrderDetailListExpandableAdapter adapter;
    private RequestFactoryImpl requestFactory;
    private int userId;
    private TextView lblNoResult;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_list);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing key gives 0, which skips the fetch in onCreate and leaves both the list and
        // the hidden label empty.
        userId = prefs.getInt("userID", 0);

        orderList = (ExpandableListView) findViewById(R.id.orderList);
        lblNoResult = (TextView) findViewById(R.id.lblNoResult);

        // The label stays hidden until a completed request finds no orders.
        lblNoResult.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older devices
        // use absolute bounds. For example, on a 1080-pixel-wide screen where getPixelsFromDips
        // gives 150 and 30, the indicator spans x 930 to 1050.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            orderList.setIndicatorBounds(width - getPixelsFromDips(50), width - getPixelsFromDips(10));
        else
            orderList.setIndicatorBoundsRelative(width - getPixelsFromDips(50), width - getPixelsFromDips(10));

        // retrieveOrderList uses this factory, so it must be created before that method is called.
        requestFactory = new RequestFactoryImpl(new CustomSOAPRequester());

        if (userId > 0)
            retrieveOrderList(userId);
    }

    private void retrieveOrderList(final int userId) {

        GetOrderListEnvelope envelope = new GetOrderListEnvelope(userId, 10);
        SOAP11ListRequest<OrderDetail> ordersRequest =
                requestFactory.buildListRequest(getString(R.string.wsdl_url), envelope, "", OrderDetail.class);

        // The dialog is final so the anonymous observer can dismiss it when the request ends.
        final ProgressDialog dlg = showProgressDialog("Order List", "Loading");

        ordersRequest.execute(new SOAP11ListObserver<OrderDetail>() {

            // Items that arrive one at a time are ignored, and the whole list is read in
            // onCompletion instead.
            @Override
            public void onNewItem(Request<List<OrderDetail>, SOAP11Fault> request, OrderDetail item) {
            }

            @Override
            public void onCompletion(Request<List<OrderDetail>, SOAP11Fault> request) {
                // The dialog is dismissed before branching so that it closes on both the error
                // path and the success path.
                dlg.dismiss();

                if (request.getException() != null) {

                    new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage(getString(R.string.error_server_down))
                            .setPositiveButton("OK", null).show();
                } else {
                    List<OrderDetail> ol = request.getResult();

                    // A null list, an empty list, or a first entry with no invoice number all
                    // count as having no orders. A single record without an invoice therefore
                    // shows the label rather than an empty row.
                    if (ol == null || ol.size() == 0 || ol.get(0).getInvoiceNumber() == null) {
                        lblNoResult.setVisibility(View.VISIBLE);
                        orderList.setVisibility(View.GONE);
                    } else {
                        adapter = new OrderDetailListExpandableAdapter(context, ol);
                        orderList.setAdapter(adapter);

                        // The first order group opens expanded.
                        if (ol.size() > 0)
                            orderList.expandGroup(0);

                        lblNoResult.setVisibility(View.GONE);
                        orderList.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onException(Request<List<OrderDetail>, SOAP11Fault> request, SOAPException exception) {

                // A failure is only logged with its stack trace, and the user sees nothing from
                // this callback.
                Log.e(getClass().getName(), "getGeneralLists() failed: " + exception.getMessage(), exception);
            }
        });
    }

}
