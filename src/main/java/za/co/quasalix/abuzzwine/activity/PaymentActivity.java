/*
 * Shows the order's nett, VAT, shipping and grand totals for a bank-transfer (EFT) payment.
 * onCreate copies the basket id, transaction code, redemption values and amounts from the
 * launching intent into fields. clickConfirm then hands them to PaymentCompleteActivity with
 * payment method "EFT".
 */
package za.co.quasalix.abuzzwine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.utility.DisplayFormatter;

public class PaymentActivity extends BaseActivity {

    private String transactionCode, redemptionValues;
    private long basketId;
    private double grandTotal, deliveryCost, productTotal, duties;
    private TextView _txtNett, _txtVat, _txtShipping, _txtTotal, _txtBankInfo, _txtConfirmation;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.payment);
        transactionCode = getIntent().getStringExtra("transactionCode");
        // -1 marks a missing basket id.
        basketId = getIntent().getLongExtra("basketId", -1);
        redemptionValues = getIntent().getStringExtra("redemptionValues");
        // The grand total defaults to -1.0 while the other amounts default to 0, so only a missing
        // total is distinguishable from zero.
        grandTotal = getIntent().getDoubleExtra("grandTotal", -1.0);
        deliveryCost = getIntent().getDoubleExtra("deliveryCost", 0);
        productTotal = getIntent().getDoubleExtra("nettAmount", 0);
        duties = getIntent().getDoubleExtra("duties", 0);

        _txtNett = (TextView) findViewById(R.id.txtNettTotal);
        _txtVat = (TextView) findViewById(R.id.txtVat);
        _txtShipping = (TextView) findViewById(R.id.txtShipCost);
        _txtTotal = (TextView) findViewById(R.id.txtGrandTotal);
        _txtBankInfo = (TextView) findViewById(R.id.txtBankInfo);
        _txtConfirmation = (TextView) findViewById(R.id.txtConfirmation);

        // The displayed values are read from the extras again with -1 defaults, so a missing
        // "deliveryCost" displays the formatted -1 while the forwarded field holds 0.
        _txtVat.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(getIntent().getDoubleExtra("vat", -1)));
        _txtShipping.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(getIntent().getDoubleExtra("deliveryCost", -1)));
        _txtTotal.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(getIntent().getDoubleExtra("grandTotal", -1)));
        _txtNett.setText(DisplayFormatter.formatPriceTwoDecimalPlaces(getIntent().getDoubleExtra("nettAmount", -1)));
    }

    /**
     * As a public method taking a View, this works as a layout click handler. It forwards the same
     * extra keys that PaymentCCActivity sends, differing only in paymentMethod.
     */
    public void clickConfirm(View view) {
        Intent intent = new Intent(getApplicationContext(), PaymentCompleteActivity.class);
        intent.putExtra( "basketId", basketId);
        intent.putExtra("paymentMethod", "EFT");
        intent.putExtra("redemptionValues", redemptionValues);
        intent.putExtra("nettAmount", productTotal);
        intent.putExtra("grandTotal", grandTotal);
        intent.putExtra("deliveryCost", deliveryCost);
        intent.putExtra("transactionCode", transactionCode);
        intent.putExtra("duties", duties);

        startActivity(intent);
        // Finishing removes the payment screen, so Back from the completion screen does not return
        // to it.
        finish();
    }
}
