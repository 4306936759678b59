/*
 * Shows the two settings entries in the same list layout and row adapter as the category screen. A
 * tap opens TermsUsageActivity and tells it which page to load through the "identifier" extra.
 */
package com.lansafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ragatheraphy.adapters.SubCategoryListAdapter;

import java.util.Arrays;

/**
 * 
 * Handles displaying the settings of the application: Terms of Usage and About Us.
 * 
 * 
 */
public class SettingsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reusing the category layout is what supplies the list_view id found below and the
		// row_text id that the adapter fills.
		setContentView(R.layout.activity_categorylist);
		final ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle("Settings");
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg));
		mActionBar.setDisplayShowHomeEnabled(false);
		final ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new SubCategoryListAdapter(this,
				R.layout.list_item_row, Arrays.asList("Terms of Usage", "About Us")));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// TermsUsageActivity takes 1 for terms of usage and 2 for about us.
				final Intent intent = new Intent(getApplicationContext(),
						TermsUsageActivity.class);
				intent.putExtra("identifier", position + 1);
				startActivity(intent);
			}
		});
	}
}
