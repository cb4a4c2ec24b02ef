/*
 * Holds one product offer read from a SOAP reply, with IceSoap's XMLField annotations mapping each
 * child element of a product node to a field. The nested adapter shows a list of these offers, and
 * each row has a cart icon. The icon is driven by a list of booleans indexed by position. That
 * list is built from an order list in the constructor by matching product IDs, is rebuilt in place
 * by setOrderList, and is changed by position through selection, setItemState and
 * resetCheckedItems. getView reads this state and wires an info button that opens WineInfoActivity
 * with the offer's details. compareTo orders offers by merchant name, then by price.
 */
package za.co.quasalix.abuzzwine.soapresponse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.activity.WineInfoActivity;
import za.co.quasalix.abuzzwine.utility.DisplayFormatter;
import za.co.quasalix.abuzzwine.utility.Order;

@XMLObject("//product")
public class Special extends DataItem implements Serializable
{

    /**
     * getView puts the whole object into an Intent as a Serializable extra, so deserialization
     * checks against this fixed value.
     */
    private static final long serialVersionUID = 921448619040991570L;

    /**
     * Binds Special items to row_special rows and keeps, by position, whether each item is in the
     * current order list.
     */
    public static class SpecialAdapter extends ArrayAdapter<Special>
    {
        Context ctx;
        private List<Order> orders;
        /**
         * Entry i belongs to getItem(i). It is filled once, in the constructor, with one entry for
         * each item present at that time, and the methods below use position as the only link
         * between items and entries.
         */
        private ArrayList<Boolean> checked = new ArrayList<Boolean>();

        public SpecialAdapter(Context pContext, int pTextViewResourceId,
                List<Special> pObjects, List<Order> orders)
        {
            super(pContext, pTextViewResourceId, pObjects);
            ctx = pContext;
            this.orders = orders;
            // This must run after super so that getCount and getItem see pObjects, and orders must
            // not be null because it is iterated.
            createCheckedStateBasedOnOrderList(orders);
        }

        public View getView(int pPosition, View pConvertView, ViewGroup parent)
        {
            View v = pConvertView;
            // A recycled row is reused as it is, and row_special is inflated only when none is
            // given, so every bound view has the same child ids.
            if (v == null)
            {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_special, null);
            }
            final Special s = getItem(pPosition);
            if (s != null)
            {
                v.setTag(Integer.toString(s.getID()));
                String txt = s.getMerchantName() + ", " + s.getName();
                // A vintage of "N.A" in any case is left out, so merchant "M", name "W" and
                // vintage "2015" give "M, W, 2015, " plus the formatted price and "/Bottle", while
                // vintage "n.a" gives "M, W, " plus the price.
                if( !s.getVintage().equalsIgnoreCase("N.A") )
                    txt += ", " + s.getVintage();
                txt += ", " + DisplayFormatter.formatPriceWithCurrencySymbol(
                        this.getContext(), s.getPrice())
                    + "/Bottle";
                ( (TextView) v.findViewById(R.id.filterName) ).setText(txt);
                ( (ImageButton) v.findViewById(R.id.filter) )
                    .setImageResource(( checked.get(pPosition) == true ) ? R.drawable.cart_full
                        : R.drawable.cart_empty);

                Button btnInfo = (Button) v.findViewById(R.id.btnInfo);
                // The listener is set again on every bind because rows are recycled; it captures
                // the final s, so a click opens the item this row now shows.
                if( btnInfo != null )
                {
                    btnInfo.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(ctx,
                                    WineInfoActivity.class);
                            // ctx need not be an Activity, and starting an activity from a
                            // non-Activity context requires this flag.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The title uses "ZAR " and a two-decimal price, while the row text
                            // uses formatPriceWithCurrencySymbol, so the two can show the price
                            // differently.
                            intent.putExtra("name", s.getMerchantName() + ", "
                                                    + s.getName()
                                                    + ( "N.A"
                                                        .equalsIgnoreCase(s.vintage) ? ", ZAR "
                                                        : ", " + s.vintage + ", ZAR " )
                                                    + DisplayFormatter
                                                        .formatPriceTwoDecimalPlaces(s.price));
                            intent.putExtra("notes", s.getNotes());
                            intent.putExtra("lRetailQuantity", s.retailQuantity);
                            ArrayList<String> arr = s.getTechNotes();
                            intent.putStringArrayListExtra("techNotes", arr);
                            intent.putExtra("imageUrl", s.getImageLarge());
                            intent.putExtra("objSpecial", s);
                            ctx.startActivity(intent);
                        }
                    });
                }

            }
            return v;
        }

        public boolean selection(int position)
        {
            // This flips the entry and returns the new state: false becomes true and true is
            // returned. A position outside checked throws IndexOutOfBoundsException.
            if( checked.get(position) == true )
                checked.set(position, false);
            else
                checked.set(position, true);
            return checked.get(position);
        }

        public void setItemState(int position, boolean state)
        {
            checked.set(position, state);
        }

        /**
         * Only the icons' state is cleared; the stored orders list keeps its entries.
         */
        public void resetCheckedItems()
        {
            for( int i = 0; i < checked.size(); i++ )
                checked.set(i, false);
        }

        /**
         * The previous list is dropped, and each existing entry of checked is recomputed from the
         * new one.
         */
        public void setOrderList(ArrayList<Order> orders)
        {
            this.orders = orders;
            updateCheckedStateBasedOnOrderList(orders);
        }

        /**
         * Each item is matched by a linear scan of orders, so the cost is items times orders.
         * Because it appends, it must run once, on an empty list; a second call would double the
         * length of checked.
         */
        private void createCheckedStateBasedOnOrderList(List<Order> orders)
        {
            for( int i = 0; i < this.getCount(); i++ )
            {
                boolean present = false;
                int productId = this.getItem(i).getProductID();
                for( Order ord : orders )
                {
                    if( ord.getProductID() == productId )
                    {
                        present = true;
                        break;
                    }
                }
                checked.add(present);
            }
        }

        /**
         * The matching is the same as in createCheckedStateBasedOnOrderList, but entries are
         * overwritten with set, so checked must already hold getCount entries.
         */
        private void updateCheckedStateBasedOnOrderList(List<Order> orders)
        {
            for( int i = 0; i < this.getCount(); i++ )
            {
                boolean present = false;
                int productId = this.getItem(i).getProductID();
                for( Order ord : orders )
                {
                    if( ord.getProductID() == productId )
                    {
                        present = true;
                        break;
                    }
                }
                this.checked.set(i, present);
            }
        }

    }

    @XMLField("specialId")
    private int specialID = 0;
    @XMLField("productId")
    private int productID;
    @XMLField("price")
    float price;
    @XMLField("winemaker")
    private String wineBrand = "";
    @XMLField("RS")
    private String rs = "";
    @XMLField("TA")
    private String ta = "";
    @XMLField("alc")
    private String alc = "";
    @XMLField("blendComposition")
    private String blend = "";
    @XMLField("merchantId")
    private int merchantID;
    @XMLField("merchantName")
    private String merchantName = "";
    @XMLField("notes")
    private String notes = "";
    @XMLField("merchantGroupId")
    private int merchantGroupID;
    @XMLField("varietyId")
    private int varietyID;
    @XMLField("varietyName")
    private String varietyName = "";
    @XMLField("typeId")
    private int typeId;
    @XMLField("typeName")
    private String typeName = "";
    @XMLField("categoryId")
    private int categoryID;
    @XMLField("imageSmall")
    private String imageSmall;
    @XMLField("imageLarge")
    private String imageLarge;
    @XMLField("vintage")
    String vintage = "";
    @XMLField("wineMaker")
    private String wineMaker = "";
    /**
     * This starts at 6 and is sent to WineInfoActivity as "lRetailQuantity".
     */
    @XMLField("retailQuantity")
    int retailQuantity = 6;

    /**
     * getID and getspecialID return the same field.
     */
    public int getID()
    {
        return specialID;
    }

    public String getBrand()
    {
        return wineBrand;
    }

    public float getPrice()
    {
        return price;
    }

    public String getNotes()
    {
        return notes;
    }

    public String getWineMaker()
    {
        return wineMaker;
    }

    public String getBlend()
    {
        return blend;
    }

    public String getAlc()
    {
        return alc;
    }

    public String getVintage()
    {
        return vintage;
    }

    public String getRS()
    {
        return rs;
    }

    public int getProductID()
    {
        return productID;
    }

    public int getMerchantID()
    {
        return merchantID;
    }

    public String getMerchantName()
    {
        return merchantName;
    }

    public int getMerchantGroupID()
    {
        return merchantGroupID;
    }

    public int getRetailQuantity()
    {
        return retailQuantity;
    }

    public int getspecialID()
    {
        return specialID;
    }

    public String getta()
    {
        return ta;
    }

    public int getcategoryID()
    {
        return categoryID;
    }

    public int getVarietyId()
    {
        return varietyID;
    }

    public String getVarietyName()
    {
        return varietyName;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public String getImageSmall()
    {
        return imageSmall;
    }

    public String getImageLarge()
    {
        return imageLarge;
    }

    /**
     * Seven label lines marked up in HTML are built in a fixed order, with the raw field values
     * appended unescaped, so an empty field leaves just the label, as in "<b>Blend:</b> ". getView
     * sends them as "techNotes".
     */
    public ArrayList<String> getTechNotes()
    {
        ArrayList<String> arr = new ArrayList<String>();
        arr.add("<b>Type:</b> " + getTypeName());
        arr.add("<b>Variety:</b> " + getVarietyName());
        arr.add("<b>Winemaker:</b> " + getWineMaker());
        arr.add("<b>Vintage:</b> " + getVintage());
        arr.add("<b>Blend:</b> " + getBlend());
        arr.add("<b>Alcohol (%):</b> " + getAlc());
        arr.add("<b>Sugar (g/l):</b> " + getRS());
        return arr;
    }

    /**
     * Compares merchant names ignoring case, then prices as numbers, so 85.0 comes before 100.0.
     * The other item is cast to Special, so any other DataItem type throws ClassCastException.
     */
    @Override
    public int compareTo(DataItem aRHS)
    {
        int byMerchant = getMerchantName().compareToIgnoreCase(( (Special) aRHS ).getMerchantName());
        return (byMerchant != 0) ? byMerchant : Float.compare(getPrice(), ( (Special) aRHS ).getPrice());
    }

}// end Special class
