/*
 * Shows the details of one wine special passed in the starting Intent and lets the user add
 * bottles of it to the basket stored on disk. onCreate reads the name, notes, technical notes,
 * retail quantity and Special from the extras. It disables the basket button when the product is
 * already ordered, stacks the technical notes below their heading, and loads the bottle image
 * inside a small HTML page in a WebView. clickAddToBasket offers multiples of the retail quantity.
 * It then either increases the existing order line for the product or appends a new one, and saves
 * the whole list.
 */
package za.co.quasalix.abuzzwine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.soapresponse.Special;
import za.co.quasalix.abuzzwine.utility.Order;

public class WineInfoActivity extends BaseActivity {

    private TextView _titleWine;
    private TextView _tasteNotes;
    private TextView txtImageView;
    private RelativeLayout _noteLayout;
    private List<String> _notes;
    private TextView titleBottleImage;
    private WebView bottleImageView;
    /**
     * Read from the "lRetailQuantity" extra, defaulting to 6 when absent.
     */
    private long retailQuantity = 0;
    private Special special;
    private Button addToBasket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wine_info);

        _titleWine = (TextView)findViewById( R.id.titleWine );
        _tasteNotes = (TextView)findViewById( R.id.tasteDescription );
        _noteLayout = (RelativeLayout)findViewById(R.id.noteLayout);
        titleBottleImage = (TextView)findViewById(R.id.titleBottleImage);
        bottleImageView = (WebView)findViewById(R.id.bottleImageView);
        // Kept invisible until onPageFinished, so the text placeholder shows while the image
        // loads.
        bottleImageView.setVisibility(View.INVISIBLE);

        txtImageView = (TextView)findViewById(R.id.txtImageView);

        addToBasket = (Button)findViewById(R.id.btnAddToBasket);

        _titleWine.setText(getIntent().getStringExtra("name"));
        _tasteNotes.setText(getIntent().getStringExtra("notes"));
        // populateInfo iterates this list, so the extra must be present.
        _notes = getIntent().getStringArrayListExtra("techNotes");
        retailQuantity = getIntent().getLongExtra("lRetailQuantity", 6);

        special = (Special) getIntent().getSerializableExtra("objSpecial");
        // A product already in the basket cannot be added again from this screen.
        addToBasket.setEnabled(!isProductInOrderList(special.getProductID()));

        populateInfo();

        String imageUrl = getIntent().getStringExtra("imageUrl");

        // Only URLs starting with "http" in any letter case are loaded. Null or other values get
        // the no-image text instead.
        if (imageUrl != null && imageUrl.toLowerCase().startsWith("http")) {
            txtImageView.setText("Loading image");

            // Wraps the URL in a minimal HTML page so the WebView shows the image centred.
            imageUrl = String.format("<body><center><img src=\"%s\"></center></body>",imageUrl);
            bottleImageView.loadData(imageUrl, "text/html", "UTF-8");

            bottleImageView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    txtImageView.setVisibility(View.INVISIBLE);
                    bottleImageView.setVisibility(View.VISIBLE);
                    bottleImageView.setEnabled(false);
                }
            });
        }
        else {
            txtImageView.setText("No image available");
        }
    }

    public void clickBack(View v){
        finish();
    }
    /**
     * Adds one TextView per technical note, each placed below the previous one, then moves
     * titleBottleImage below the last. The ids are i+1, so three notes get ids 1, 2 and 3, and the
     * image title sits below id 3. With no notes it sits directly below titleTechnicalNotes.
     */
    public void populateInfo(){
        int currView = R.id.titleTechnicalNotes;
        for (int i =0; i < _notes.size(); i++){
            TextView txtView = new TextView(this);
            // Notes may carry HTML markup, which fromHtml renders as styled text.
            txtView.setText(Html.fromHtml(_notes.get(i)));
            // An id must be set so the next view's BELOW rule can refer to this one.
            txtView.setId(i+1);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, currView);
            lp.setMargins(15,0,0,0);
            txtView.setLayoutParams(lp);
            currView = i+1;
            _noteLayout.addView(txtView);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, currView);
        titleBottleImage.setLayoutParams(lp);
    }

    /**
     * Asks for a bottle count in a dialog and merges it into the order list saved on disk.
     */
    public void clickAddToBasket(View v){
        final Spinner _spinnerNumBottles = new Spinner(context);
        List<String> numberOptions = new ArrayList<String>();

        // Sixteen options, each a multiple of the Special's retail quantity. With a retail
        // quantity of 6, the choices are 6, 12, and so on up to 96.
        for (int i =  1; i <= 16; i++)
        {
            numberOptions.add(""+(special.getRetailQuantity() * i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, numberOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        _spinnerNumBottles.setAdapter(adapter);

        // Captured for the OK listener, which reads the delivery region from preferences.
        final Context theContext = this.context;

        new AlertDialog.Builder( this )
                .setTitle( "Nr of Bottles" )
                .setView( _spinnerNumBottles)
                .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {
                        if( _spinnerNumBottles.getSelectedItem().toString().equals( "" ))
                            return;

                        try
                        {
                            int count = Integer.parseInt( _spinnerNumBottles.getSelectedItem().toString() );

                            // Each option is a positive multiple, so zero or less only comes from
                            // a non-positive retail quantity, and then nothing is saved.
                            if( count > 0)
                            {
                                ArrayList<Order> _purchaseOrder = loadOrdersFromDisk();
                                // An existing line for the same product id gets the count added
                                // and the list is saved. The return stops a second line being
                                // appended.
                                for (Order ord:_purchaseOrder){
                                    if (ord.getProductID() == special.getProductID()){
                                        ord.increaseQuantity(count);
                                        saveOrdersToDisk(_purchaseOrder);
                                        return;
                                    }
                                }
                                // The region comes from the "deliveryRegionId" preference,
                                // defaulting to 0, and is stored on the new order.
                                int regionId = PreferenceManager.getDefaultSharedPreferences(theContext).getInt("deliveryRegionId", 0);
                                _purchaseOrder.add(new Order(special.getProductID(), special.getName(), special.getMerchantName(), special.getVintage(), count, special.getRetailQuantity(), special.getPrice(),special.getTechNotes(), special.getNotes(), special.getMerchantGroupID(), regionId));
                                saveOrdersToDisk(_purchaseOrder);
                            }
                        }
                        catch( NumberFormatException e )
                        {
                            // Reached when the selected text is not a whole number within int
                            // range.
                            new AlertDialog.Builder(context)
                                    .setTitle("Error")
                                    .setMessage(getString(R.string.error_invalid_number))
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    }
                } )
                .setNegativeButton( "Cancel", null )
                .setCancelable( false )
                .create().show();
    }

}
