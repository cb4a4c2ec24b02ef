/*
 * Holds one named browse group: the name fixed at construction and an item list that starts empty,
 * which callers fill through the live list that getData returns.
 */
package za.co.quasalix.abuzzwine.utility;

import java.util.ArrayList;
import java.util.List;

import za.co.quasalix.abuzzwine.soapresponse.DataItem;

public class BrowseDataHolder
{
    private List<DataItem>	data;

    private String			listName;

    public BrowseDataHolder(String listName)
    {
        this.listName = listName;
        data = new ArrayList<DataItem>();
    }

    public List<DataItem> getData()
    {
        return data;
    }

    public String getListName()
    {
        return listName;
    }

}
