/*
 * Takes a card payment by posting a form to a payment gateway page inside a WebView and reading
 * each loaded page's title for a result. onCreate copies the order extras, builds a key=value&
 * form from string resources, the production flag, the grand total and the basket id, configures
 * the WebView and posts the form. The WebViewClient keeps every navigation in the view and keeps
 * at most one progress dialog showing during loads. When a finished page's title is RESULT=0 or
 * RESULT=1, it starts PaymentCompleteActivity with the same extras PaymentActivity forwards, but
 * with payment method "CC".
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

import za.co.quasalix.abuzzwine.R;

public class PaymentCCActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private WebView paymentURL;
    private long basketId;
    private String transactionCode, redemptionValues;
    private double grandTotal, deliveryCost, productTotal, duties;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_payment_cc);
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        transactionCode = getIntent().getStringExtra("transactionCode");
        basketId = getIntent().getLongExtra("basketId", -1);
        redemptionValues = getIntent().getStringExtra("redemptionValues");
        grandTotal = getIntent().getDoubleExtra("grandTotal", -1.0);
        deliveryCost = getIntent().getDoubleExtra("deliveryCost", 0);
        productTotal = getIntent().getDoubleExtra("nettAmount", 0);
        duties = getIntent().getDoubleExtra("duties", 0);

        paymentURL = (WebView) findViewById(R.id.paymentURL);

        String postUrl = getString(R.string.payment_gateway_url);
        StringBuilder postData = new StringBuilder();

        postData.append("MerchantID=");
        postData.append(getString(R.string.payment_gateway_merchant_id));
        postData.append("&");
        postData.append("ApplicationID=");
        postData.append(getString(R.string.payment_gateway_application_id));
        postData.append("&");
        // isInProductionMode chooses between Mode=1 when true and Mode=0 otherwise.
        if (isInProductionMode())
            postData.append("Mode=1&");
        else
            postData.append("Mode=0&");
        postData.append("Amount=");
        // The pattern "#.##" with US symbols always uses a point as the decimal separator,
        // whatever the device locale, and allows at most two decimals with no trailing zeros. For
        // example, 150.5 gives "150.5", 150.0 gives "150", and 99.999 rounds to "100".
        postData.append(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(grandTotal));
        postData.append("&");
        postData.append("Currency=ZAR&");
        // Both redirects point to the same resource, so success and failure land on the same page,
        // and the page title is what tells them apart.
        postData.append("RedirectSuccessfulURL=");
        postData.append(getString(R.string.payement_gateway_response_url));
        postData.append("&");
        postData.append("RedirectFailedURL=");
        postData.append(getString(R.string.payement_gateway_response_url));
        postData.append("&");
        // The basket id travels in VARIABLE1 and is -1 if the extra was missing.
        postData.append("VARIABLE1=");
        postData.append(basketId);

        paymentURL.getSettings().setJavaScriptEnabled(true);
        paymentURL.getSettings().setPluginState(WebSettings.PluginState.ON);
        paymentURL.getSettings().setAllowFileAccess(true);
        paymentURL.getSettings().setLoadWithOverviewMode(true);
        paymentURL.getSettings().setUseWideViewPort(true);
        paymentURL.setWebViewClient(new WebViewClient() {
            // Loading every URL here and returning true keeps gateway redirects inside this
            // WebView, where onPageFinished can read their titles.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check prevents stacking a second dialog when a redirect starts a new page
                // before the previous one finished.
                if (progressDialog == null || !progressDialog.isShowing())
                    progressDialog = showProgressDialog("Payment", "Processing...");
            }

            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The gateway reports the outcome through the page title
                String result = view.getTitle();

                // The title is trimmed and compared case-insensitively. Any other title, including
                // null, leaves the user on the page.
                if (result != null && (result.trim().equalsIgnoreCase("RESULT=0") || result.trim().equalsIgnoreCase("RESULT=1"))) {
                    Intent intent = new Intent(getApplicationContext(), PaymentCompleteActivity.class);
                    intent.putExtra("basketId", basketId);
                    intent.putExtra("paymentMethod", "CC");
                    intent.putExtra("redemptionValues", redemptionValues);
                    intent.putExtra("nettAmount", productTotal);
                    intent.putExtra("grandTotal", grandTotal);
                    intent.putExtra("deliveryCost", deliveryCost);
                    intent.putExtra("transactionCode", transactionCode);
                    intent.putExtra("duties", duties);
                    startActivity(intent);
                    // Finishing drops the gateway page so Back cannot return to it.
                    finish();
                }
            }
        });

        // postUrl sends the bytes as an HTTP POST body, so the form fields are not placed in the
        // URL.
        paymentURL.postUrl(postUrl, EncodingUtils.getBytes(postData.toString(), "BASE64"));
    }
}
