/*
 * Shows a list of orders in an expandable list where each order is one group with exactly one
 * child row. The group row labels the wine, and the child row shows quantity, net price,
 * redemption and cashback. Redemption controls appear only when the order's merchant group id, as
 * a decimal string, is a key in the available-redemption map. Each quantity and redemption button
 * carries an OrderEventData tag holding the order and the row's text views, so click handlers can
 * change the order and refresh that row.
 */
package za.co.quasalix.abuzzwine.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import za.co.quasalix.abuzzwine.R;

public class OrderExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Order> orders;
	/**
	 * Keys are merchant group ids in decimal string form, because getChildView builds each lookup
	 * key as ""+id; an integer-looking key in any other form would never match.
	 */
	private Map<String, Float> mapAvailableMerchantRedemption; // Map<MerchantGroupID, RedemptionAmount>

	/**
	 * Bundles an order with the views a button click needs to update; getChildView always passes
	 * null for grossValue.
	 */
	public class OrderEventData {
		public Order order;
		public TextView quantity;
		public TextView redemption;
		public TextView grossValue;
		public TextView netValue;

		/**
		 * Parameter order is netValue before grossValue, unlike the field order, so callers pass
		 * the net price view fourth.
		 */
		public OrderEventData(Order order, TextView quantity,
				TextView redemption, TextView netValue, TextView grossValue) {
			this.order = order;
			this.quantity = quantity;
			this.redemption = redemption;
			this.grossValue = grossValue;
			this.netValue = netValue;
		}
	}

	public OrderExpandableListAdapter(Context context, List<Order> orders, Map<String, Float> mapAvailableMerchantRedemption) {
		this.context = context;
		this.orders = orders;
		this.mapAvailableMerchantRedemption = mapAvailableMerchantRedemption;
	}

	/**
	 * Ignores childPosition and returns the group's own order, since every group has exactly one
	 * child.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return orders.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are not stable, so the position serves as the id; with one child per group this is
		// always 0.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row keeps its old visibility and tags, so everything below is set again on
		// every bind, and both branches of the redemption check set visibility explicitly.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_order, null);
		}

		// If the list holds null at this position, the row keeps whatever a recycled view last
		// showed and its tag becomes null.
		Order order = (Order) getChild(groupPosition, childPosition);
		if (order != null) {
			TextView quantity = (TextView) v.findViewById(R.id.txtQuantity);
			TextView redemption = (TextView) v.findViewById(R.id.txtRedeemCashback);
			TextView netPrice = (TextView) v.findViewById(R.id.txtNetPrice);
			TextView lblRedeem = (TextView) v.findViewById(R.id.lblRedeem);
			TextView lblRedeemCurrencySymbol = (TextView) v.findViewById(R.id.lblRedeemCurrencySymbol);
			Button btnIncreaseRedemption = (Button) v.findViewById(R.id.btnIncreaseRedemption);
			Button btnDecreaseRedemption = (Button) v.findViewById(R.id.btnDecreaseRedemption);

			Button btnIncreaseQuantity = (Button) v
					.findViewById(R.id.btnIncreaseQuantity);
			// Tags are rebuilt on each bind because a recycled row may now show a different order
			// than the one its buttons last referred to.
			btnIncreaseQuantity.setTag(new OrderEventData(order, quantity,
					redemption, netPrice, null /* grossValue */));
			
			Button btnDecreaseQuantity = (Button) v
					.findViewById(R.id.btnDecreaseQuantity);
			btnDecreaseQuantity.setTag(new OrderEventData(order, quantity,
					redemption, netPrice, null /* grossValue */));

			// Same view as netPrice above, looked up again by the same id.
			TextView txtNetPrice = (TextView) v.findViewById(R.id.txtNetPrice);
			txtNetPrice.setText(DisplayFormatter
					.formatPriceTwoDecimalPlaces(order.getNetPrice()));
			
			// The key is built by string concatenation, so merchant group id 42 looks up "42"; a
			// missing key hides all redemption controls.
			if (mapAvailableMerchantRedemption.containsKey(""+order.getMerchantGroupID())) {
				float availableRedemption = mapAvailableMerchantRedemption.get(""+order.getMerchantGroupID());
				lblRedeem.setVisibility(View.VISIBLE);
				// The label embeds the amount still available for this merchant group, formatted
				// with the currency symbol.
				lblRedeem.setText("Redeem cash (" + DisplayFormatter.formatPriceWithCurrencySymbol(context, availableRedemption) + ")");
				lblRedeemCurrencySymbol.setVisibility(View.VISIBLE);
				redemption.setVisibility(View.VISIBLE);
				btnIncreaseRedemption.setVisibility(View.VISIBLE);
				btnDecreaseRedemption.setVisibility(View.VISIBLE);
				btnIncreaseRedemption.setTag(new OrderEventData(order, quantity,
						redemption, netPrice, null /* grossValue */));
				btnDecreaseRedemption.setTag(new OrderEventData(order, quantity,
						redemption, netPrice, null /* grossValue */));				
			}
			else {
				// Hidden with GONE rather than INVISIBLE so the row collapses when redemption is
				// not offered.
				btnIncreaseRedemption.setVisibility(View.GONE);
				btnDecreaseRedemption.setVisibility(View.GONE);
				redemption.setVisibility(View.GONE);
				lblRedeemCurrencySymbol.setVisibility(View.GONE);
				lblRedeem.setVisibility(View.GONE);
			}
			

			// Set cashback redemption/earned
			TextView txtRedeemCashback = (TextView) v
					.findViewById(R.id.txtRedeemCashback);
			// The redemption text is filled even when its view is hidden, so it is current if a
			// later bind shows it.
			txtRedeemCashback.setText(DisplayFormatter
					.formatPriceTwoDecimalPlaces(order.getRedemption()));
			TextView txtCashbackEarned = (TextView) v
					.findViewById(R.id.txtCashbackEarned);
			txtCashbackEarned.setText(DisplayFormatter
					.formatPriceTwoDecimalPlaces(order.getCashback()));

			// Set the quantity
			TextView txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
			// Concatenating with "" turns the item count into text.
			txtQuantity.setText("" + order.getItemCount());
		}
		// The row root carries the order, or null when there is none.
		v.setTag(order);
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		// Exactly one detail row per order, matching getChild returning the group's order.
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

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_order_group, null);
		}
		Order wineOrder = (Order) getGroup(groupPosition);

		if (wineOrder != null) {
			// Set wine details
			TextView wineName = (TextView) v.findViewById(R.id.wineName);
			// Builds one line from estate, name and vintage separated by commas, followed by a
			// fixed "ZAR " prefix and the two-decimal unit price.
			wineName.setText(wineOrder.getEstateName() + ", "
					+ wineOrder.getName() + ", " + wineOrder.getVintage()
					+ ", ZAR "
					+ DisplayFormatter.formatPriceTwoDecimalPlaces(wineOrder.getUnitPrice()));
		}
		return v;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; interaction happens through the buttons in the row.
		return false;
	}

}
