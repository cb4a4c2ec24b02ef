/*
 * Launcher screen that only inflates the main layout; every other behaviour comes from
 * BaseActivity.
 */
package za.co.quasalix.abuzzwine.activity;

import android.os.Bundle;

import za.co.quasalix.abuzzwine.R;

/**
 * The launcher: the header and the main buttons, all handled in BaseActivity.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
