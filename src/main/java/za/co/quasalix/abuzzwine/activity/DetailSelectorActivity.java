/*
 * Shows a menu screen whose two click handlers, wired from the layout, open either the order list
 * or the user's own details screen.
 */
package za.co.quasalix.abuzzwine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import za.co.quasalix.abuzzwine.R;

public class DetailSelectorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_selector);
	}

	public void showOrderList(View v){
		startActivity(new Intent(context, OrderListActivity.class));
	}

	public void showMyDetails(View v) {
		Intent intent = new Intent(context, MyDetailsActivity.class);
		startActivity(intent);
	}
}
