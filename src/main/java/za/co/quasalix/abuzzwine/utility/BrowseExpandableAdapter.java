/*
 * Feeds an expandable list with five browse groups: regions, estates, wine types, varieties and a
 * price range. Each group is a BrowseDataHolder taken from the shared list, and the BL_ constants
 * are the group's index in that list. getChildView inflates a layout chosen by group and then
 * binds it. Item rows carry their DataItem as the view tag and show "X" when it is selected. The
 * price row writes typed values straight back into the PriceRange held as the first item of the
 * price group.
 */
package za.co.quasalix.abuzzwine.utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.soapresponse.DataItem;
import za.co.quasalix.abuzzwine.soapresponse.PriceRange;

public class BrowseExpandableAdapter extends BaseExpandableListAdapter
{
    /**
     * These values are used both as switch cases and as indexes into browseData, so the list
     * passed to the constructor must hold its groups in exactly this order.
     */
    public static final int							BL_REGIONS		= 0;
    public static final int							BL_ESTATES		= 1;
    public static final int							BL_TYPES		= 2;
    public static final int							BL_VARIETIES	= 3;
    public static final int							BL_PRICES		= 4;

    private List<BrowseDataHolder>					browseData;

    private Context									context;

    private LayoutInflater							layoutInflator;

    public BrowseExpandableAdapter(Context context, List<BrowseDataHolder> browseList)
    {
        layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.browseData = browseList;
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        Object res = null;
        try
        {
            // An index past the end of either the group list or that group's items is caught
            // below, so any out-of-range position yields null instead of throwing.
            res = browseData.get(groupPosition).getData().get(childPosition);
        }
        catch (IndexOutOfBoundsException e)
        {
            // Just return null
        }
        return res;
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are only the child's position within its group; hasStableIds returns false, so the
        // list does not rely on them staying fixed.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // For all five known groups this is replaced by a newly inflated view, so convertView is
        // kept only for a group index outside 0 to 4.
        View v = convertView;
        switch (groupPosition)
        {
            case BL_REGIONS:
            case BL_ESTATES:
            case BL_TYPES:
            case BL_VARIETIES:
                
            	// Inflate the appropriate view for the group
            	// Checks if browse estate list is being inflated
                if (groupPosition == BL_ESTATES)
                {
                	// ...and if the element to be inflated is the first child
                    if (childPosition == 0)
                    {
                        // ...and inflate the dropdown view so that filtering can be initiated
                        v = layoutInflator.inflate(R.layout.filtered_browse_item, null);
                    }
                    else
	                {
	                    // Only the first estate row uses the filtered layout, so the estate filter
	                    // control appears once, at the top of the estates group.
	                    v = layoutInflator.inflate(R.layout.browse_item, null);
	                }
                }
	            else
	            {
	                v = layoutInflator.inflate(R.layout.browse_item, null);
	            }
                break;
            case BL_PRICES:
                v = layoutInflator.inflate(R.layout.browse_price_range, null);
                break;
            default:
                break;
        }


        // Binding runs as a second pass, so it can depend on the view chosen above while sharing
        // the same id lookups for all four item groups.
        switch (groupPosition)
        {
            case BL_REGIONS:
            case BL_ESTATES:
            case BL_TYPES:
            case BL_VARIETIES:
                Button btnItem = (Button) v.findViewById(R.id.btnBrowseItem);
                TextView txt = (TextView) v.findViewById(R.id.txtBrowseItem);

                // For an empty estates group this returns null, because getChildrenCount still
                // reports one row there.
                DataItem item = (DataItem) getChild(groupPosition, childPosition);

                if (item != null)
                {
                    btnItem.setVisibility(View.VISIBLE);
                    txt.setVisibility(View.VISIBLE);

                    btnItem.setTag(item);

                    String obj = item.getName();

                    txt.setClickable(true);

                    txt.setText(obj);
                    txt.setTag(item);

                    // The button acts as the selection marker: "X" when the item is selected,
                    // blank otherwise.
                    btnItem.setText((item.isSelected() ? "X" : ""));
                }
                else
                {
                    // Hiding the views instead of removing them keeps the row's layout in place,
                    // for example the lone estate filter row when no estates are loaded.
                    btnItem.setVisibility(View.INVISIBLE);
                    txt.setVisibility(View.INVISIBLE);
                }
                break;

            case BL_PRICES:
                final EditText minPrice = (EditText) v.findViewById(R.id.edtMinPrice);
                final EditText maxPrice = (EditText) v.findViewById(R.id.edtMaxPrice);
                // Whatever child position is asked for, the price row always shows the group's
                // first item, which must be a PriceRange or this cast fails.
                PriceRange pr = (PriceRange) getChild(BrowseExpandableAdapter.BL_PRICES, 0);
                // Math.round gives whole numbers for display, so a stored 149.6 shows as "150";
                // the stored float is not changed until the user edits the field.
                minPrice.setText(Integer.toString(Math.round(pr.getMinValue())));
                maxPrice.setText(Integer.toString(Math.round(pr.getMaxValue())));

                // A new watcher is attached each time the row is bound, and getChildView inflates
                // a fresh view every time for this group.
                minPrice.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        String price = s.toString();
                        // Empty text is skipped, so clearing the field keeps the last minimum.
                        // Text that Float.parseFloat cannot read throws NumberFormatException.
                        if (price.length() > 0)
                        {
                            // The range is looked up again on every edit instead of reusing pr, so
                            // the value goes to whatever item sits first in the price group at
                            // that moment.
                            final PriceRange pr = (PriceRange) getChild(BrowseExpandableAdapter.BL_PRICES, 0);
                            pr.setMinValue(Float.parseFloat(s.toString()));
                        }
                    }
                });

                maxPrice.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // The maximum follows the same rule as the minimum: empty text leaves the
                        // stored value unchanged.
                        String price = s.toString();
                        if (price.length() > 0)
                        {
                            final PriceRange pr = (PriceRange) getChild(BrowseExpandableAdapter.BL_PRICES, 0);
                            pr.setMaxValue(Float.parseFloat(s.toString()));
                        }
                    }
                });
                break;
        }

        return v;
    }

    public int getChildrenCount(int groupPosition)
    {
        int noOfChildren = 0;
        switch (groupPosition)
        {
            case BL_REGIONS:
                noOfChildren = browseData.get(BL_REGIONS).getData().size();
                break;

            case BL_ESTATES:
                // An empty estates list still reports one child, so row 0 is inflated from the
                // filtered layout and the filter control can be reached with no estates loaded.
                noOfChildren = browseData.get(BL_ESTATES).getData().size() > 0 ? browseData.get(BL_ESTATES).getData().size() : 1;
                break;

            case BL_TYPES:
                noOfChildren = browseData.get(BL_TYPES).getData().size();
                break;

            case BL_VARIETIES:
                noOfChildren = browseData.get(BL_VARIETIES).getData().size();
                break;

            case BL_PRICES:
                // The price group's count comes from its item list, so the range row appears only
                // once that list holds its PriceRange.
                noOfChildren = browseData.get(BL_PRICES).getData().size();
                break;
        }
        return noOfChildren;
    }

    public Object getGroup(int groupPosition)
    {
        return browseData.get(groupPosition);
    }

    public int getGroupCount()
    {
        return browseData.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Unlike child rows, group headers reuse convertView and inflate a layout only when none
        // is supplied.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.browse_group, null);
        }

        BrowseDataHolder group = (BrowseDataHolder) getGroup(groupPosition);

        TextView groupLabel = (TextView) v.findViewById(R.id.txtBrowseGroup);
        // The header text is the holder's list name, set once when the holder is constructed.
        groupLabel.setText(group.getListName());

        return v;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child row reports itself as selectable, including the hidden placeholder row of an
        // empty estates group.
        return true;
    }

}
