/*
 * Shows an FAQ screen by filling the layout's header text and web view from the launching intent's
 * faqHeading and faqURL string extras.
 */
package za.co.quasalix.abuzzwine.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import za.co.quasalix.abuzzwine.R;

/**
 * Shows a web page under a heading, both given by the faqHeading and faqURL extras.
 */
public class FaqActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before either view is looked up, or findViewById finds nothing to
		// fill.
		setContentView(R.layout.activity_faq_view);

		((TextView) findViewById(R.id.faqHeader)).setText(getIntent().getStringExtra("faqHeading"));
		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("faqURL"));
	}
}
