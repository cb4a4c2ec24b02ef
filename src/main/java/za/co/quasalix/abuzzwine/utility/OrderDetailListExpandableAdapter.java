/*
 * Feeds an ExpandableListView from a list of orders. Each OrderDetail is one group, and
 * getChildrenCount fixes one child per group, so getChild and getGroup both return the same order.
 * The group and child views reuse a given convertView or inflate their layout, then write text
 * built from the order's fields, with textOf turning a missing value into "-". Ids are plain
 * positions and hasStableIds is false, so the list view cannot count on an id following an order
 * when the list changes.
 */
package za.co.quasalix.abuzzwine.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import za.co.quasalix.abuzzwine.R;
import za.co.quasalix.abuzzwine.soapresponse.OrderDetail;

/**
 * Each order is one group, showing its invoice, date and status, with one child holding its
 * payment and delivery tracking details.
 */
public class OrderDetailListExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The caller's list is kept as given, so group positions index straight into it.
	 */
	private List<OrderDetail> orders;

	public OrderDetailListExpandableAdapter(Context context, List<OrderDetail> orders) {
		this.context = context;
		this.orders = orders;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// The single child is the order itself, whatever childPosition is.
		return orders.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = (convertView != null) ? convertView : inflate(R.layout.order_detail_list_child);
		OrderDetail order = orders.get(groupPosition);

		((TextView) v.findViewById(R.id.txtChildDetail)).setText("Payment method: " + textOf(order.getPaymentMethodName())
				+ "\nTransaction code: " + textOf(order.getTransactionCode())
				+ "\nWaybill: " + textOf(order.getWaybillNo())
				+ "\nTracking: " + textOf(order.getTrackingUrl()));
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	public int getGroupCount() {
		return orders.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("SimpleDateFormat")
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = (convertView != null) ? convertView : inflate(R.layout.order_detail_list_group);
		OrderDetail order = orders.get(groupPosition);
		// Example: an order with invoice "INV2", no validFrom and no status name gives the header
		// "Invoice INV2, -, -".
		String date = (order.getValidFrom() != null) ? new SimpleDateFormat("yyyy-MM-dd").format(order.getValidFrom()) : "-";

		((TextView) v.findViewById(R.id.txtGroupName)).setText("Invoice " + textOf(order.getInvoiceNumber()) + ", " + date
				+ ", " + textOf(order.getStatusName()));
		return v;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private View inflate(int layout) {
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
	}

	// Details the service leaves out, such as the waybill of an order not yet sent, show as "-".
	private static String textOf(String value) {
		return (value == null || value.length() == 0) ? "-" : value;
	}
}
