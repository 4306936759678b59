/*
 * Shows the eleven health categories as a tappable list and opens the sub-category screen for the
 * tapped row. The options menu leads to the settings screen. onCreate inflates the layout before
 * anything else, because initControls finds the list view in it. The row order and the id handed
 * on both come from CATEGORY_TITLES.
 */
package com.lansafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ragatheraphy.adapters.SubCategoryListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Handles displaying the health categories of the application.
 * 
 * 
 */
public class CategoryListActivity extends ActionBarActivity {

	/**
	 * Titles of the categories. A category's id is its position plus one, the id that
	 * SubCategoriesListActivity reads.
	 */
	private static final int[] CATEGORY_TITLES = { R.string.STRESS_RELAXATION,
			R.string.INSOMNIA, R.string.HIGH_BLOOD_PRESSURE,
			R.string.LOW_BLOOD_PRESSURE, R.string.DIABETES,
			R.string.INCREASE_CONCENTRATION, R.string.KNEE_PAIN,
			R.string.ARTHRITICS, R.string.ACIDITY_CONTROL,
			R.string.ASTHAMA_RELIEF, R.string.OBESITY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initControls: without this layout, findViewById returns null and
		// setAdapter throws.
		setContentView(R.layout.activity_categorylist);
		setActionBar();
		initControls();
	}

	/**
	 * Initialize UI for categories activity.
	 */
	private void initControls() {
		// Titles are resolved in array order, so row i shows CATEGORY_TITLES[i]; for example, row
		// 1 is Insomnia.
		final List<String> categoryList = new ArrayList<String>();
		for (int title : CATEGORY_TITLES) {
			categoryList.add(getString(title));
		}
		final ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new SubCategoryListAdapter(this,
				R.layout.list_item_row, categoryList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, a tap on Insomnia at position 1 sends category 2, which BrowseTest
				// checks.
				goToSubCategoriesActivity(position + 1);
			}
		});
	}

	/**
	 * Set up action bar.
	 */
	private void setActionBar() {
		// The activity's theme must supply an action bar, because the result is used below without
		// a null check.
		final ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg));
		mActionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Starts sub-categories activity.
	 * 
	 * @param categoryId
	 *            - a unique id of selected category.
	 */
	private void goToSubCategoriesActivity(final int categoryId) {
		final Intent intent = new Intent(getApplicationContext(),
				SubCategoriesListActivity.class);
		// The receiving screen reads the id under this exact key, as an int extra.
		intent.putExtra("category_id", categoryId);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.pilu_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every other item, the home item included, goes to the superclass, which returns false
		// for items it does not handle.
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(getApplicationContext(),
					SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
