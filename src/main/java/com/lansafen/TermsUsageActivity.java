package com.lansafen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/**
 * 
 * Handles displaying Terms & Usage and About Page of the application.
 * 
 * 
 */
public class TermsUsageActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_usage);
		// -1 when the extra is absent. It matches no case, so the bar keeps its default title and
		// the WebView stays blank.
		final int activityIdentifier = getIntent().getIntExtra(
				"identifier", -1);
		setActionBar(activityIdentifier);
		initControls(activityIdentifier);
	}

	/**
	 * Set-up action bar of terms & usage activity.
	 * 
	 * @param activityIdentifier
	 *            - 1 for terms of usage, 2 for about us.
	 */
	private void setActionBar(final int activityIdentifier) {
		final ActionBar mActionBar = getSupportActionBar();
		switch (activityIdentifier) {
		case 1:
			mActionBar.setTitle("Terms of Usage");
			break;
		case 2:
			mActionBar.setTitle("About Us");
			break;
		default:
			break;
		}
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg));
		mActionBar.setDisplayShowHomeEnabled(false);
		// Up navigation is off on this screen, unlike the list screens.
		mActionBar.setDisplayHomeAsUpEnabled(false);
		
	}

	/**
	 * Initializes the UI for terms & usage activity.
	 * 
	 * @param activityIdentifier
	 *            - 1 for terms of usage, 2 for about us.
	 */
	private void initControls(final int activityIdentifier) {
		final WebView webView = (WebView) findViewById(R.id.webView);
		switch (activityIdentifier) {
		case 1:
			webView.loadUrl("file:///android_asset/index.html");
			// Built-in zoom is enabled only for the terms page.
			webView.getSettings().setBuiltInZoomControls(true);
			break;
		case 2:
			webView.loadUrl("file:///android_asset/about_us.html");
			break;
		default:
			break;
		}
	}
}
