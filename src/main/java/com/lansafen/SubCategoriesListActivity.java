/*
 * Reads a category id from the launching intent, sets the screen's background and title for it,
 * and lists a fixed set of sub-category names chosen per category. Tapping a name maps it, by
 * case-insensitive text match, to a numeric sub-category id. It then opens the track list with
 * both ids, but only when some network is connected; otherwise a toast asks the user to connect.
 * The category id field is shared by the background, list and launch steps. The list field is
 * shared with the click handler so that row positions map back to names. The menu offers settings,
 * and the Up button goes back.
 */
package com.lansafen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ragatheraphy.adapters.SubCategoryListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Handles displaying sub-categories list of the application.
 * 
 * 
 */
public class SubCategoriesListActivity extends ActionBarActivity {

	private RelativeLayout mMainRelativeLayout;
	private ActionBar mActionBar;
	private ListView mListView;
	/**
	 * Stays 0 when the intent has no extras or no category_id key. 0 matches no branch in
	 * setBackground or getSubCategoryList, so the screen keeps its default background, a blank
	 * title and an empty list.
	 */
	private int mCategoryId;
	private List<String> mSubCategoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suncategorylist);
		initControls();
	}

	/**
	 * Initialize UI for sub-categories activity.
	 */
	private void initControls() {
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCategoryId = bundle.getInt("category_id");
		}
		// Must run before setBackground, which sets the title through mActionBar.
		setActionBar();
		mMainRelativeLayout = (RelativeLayout) findViewById(R.id.subCategoryMainLayout);
		mListView = (ListView) findViewById(R.id.list_view);
		setBackground(mCategoryId);
		// getSubCategoryList also assigns mSubCategoryList itself, so both refer to the same list,
		// the one the adapter shows.
		mSubCategoryList = getSubCategoryList(mCategoryId);
		setListAdapter(mSubCategoryList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list given to the adapter, so the tapped row and the
				// name line up.
				final String subcategoryName = mSubCategoryList.get(position);
				// The ids are not positions in the names array. For example, Yaman is the
				// thirteenth name and maps to 15. A name with no branch opens nothing.
				if (subcategoryName
						.equalsIgnoreCase("Bageshree")) {
					goToTracksActivity(1);
				} else if (subcategoryName
						.equalsIgnoreCase("Darbari Kanada")) {
					goToTracksActivity(2);
				} else if (subcategoryName
						.equalsIgnoreCase("Todi")) {
					goToTracksActivity(3);
				} else if (subcategoryName
						.equalsIgnoreCase("Puriya Dhanashree")) {
					goToTracksActivity(4);
				} else if (subcategoryName
						.equalsIgnoreCase("MalKauns")) {
					goToTracksActivity(6);
				} else if (subcategoryName
						.equalsIgnoreCase("Bhimpalasi")) {
					goToTracksActivity(7);
				} else if (subcategoryName
						.equalsIgnoreCase("Madhuvanti")) {
					goToTracksActivity(8);
				} else if (subcategoryName
						.equalsIgnoreCase("Hindol")) {
					goToTracksActivity(9);
				} else if (subcategoryName
						.equalsIgnoreCase("MadhMadh-Sarang")) {
					goToTracksActivity(10);
				} 
				else if (subcategoryName
						.equalsIgnoreCase("Miyan-Malhar")) {
					goToTracksActivity(12);
				} else if (subcategoryName
						.equalsIgnoreCase("Marwa")) {
					goToTracksActivity(13);
				} else if (subcategoryName
						.equalsIgnoreCase("Shree")) {
					goToTracksActivity(14);
				} else if (subcategoryName
						.equalsIgnoreCase("Yaman")) {
					goToTracksActivity(15);
				} else if (subcategoryName
						.equalsIgnoreCase("Abhogi")) {
					goToTracksActivity(17);
				}
			}
		});
	}

	/**
	 * Set up action bar.
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setHomeAsUpIndicator(R.drawable.backbutton);
		// Stays blank unless setBackground sets a category title, which it does only for ids 1 to
		// 11.
		mActionBar.setTitle("");
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Set up list adapter for sub-category.
	 * 
	 * @param subCategoryList
	 *            - list of sub-categories.
	 */
	private void setListAdapter(final List<String> subCategoryList) {
		final SubCategoryListAdapter mSubCategoryListAdapter = new SubCategoryListAdapter(
				this, R.layout.list_item_row, subCategoryList);
		mListView.setAdapter(mSubCategoryListAdapter);
	}

	/**
	 * Sets the background image for sub-categories activity.
	 * 
	 * @param categoryId
	 *            - a unique id of selected category.
	 */
	private void setBackground(final int categoryId) {
		// Ids 1 to 11 each pick one background drawable and one title string. Other ids change
		// neither.
		if (categoryId == 1) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_stress_relaxation);
			mActionBar.setTitle(getString(R.string.STRESS_RELAXATION));
		} else if (categoryId == 2) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_insomia);
			mActionBar.setTitle(getString(R.string.INSOMNIA));
		} else if (categoryId == 3) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_high_blood_pressure);
			mActionBar.setTitle(getString(R.string.HIGH_BLOOD_PRESSURE));
		} else if (categoryId == 4) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_low_blood_pressure);
			mActionBar.setTitle(getString(R.string.LOW_BLOOD_PRESSURE));
		} else if (categoryId == 5) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_diabetes);
			mActionBar.setTitle(getString(R.string.DIABETES));
		} else if (categoryId == 6) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_increase_concentration);
			mActionBar.setTitle(getString(R.string.INCREASE_CONCENTRATION));
		} else if (categoryId == 7) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_knee_pain);
			mActionBar.setTitle(getString(R.string.KNEE_PAIN));
		} else if (categoryId == 8) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_arthritis);
			mActionBar.setTitle(getString(R.string.ARTHRITICS));
		} else if (categoryId == 9) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_acidity);
			mActionBar.setTitle(getString(R.string.ACIDITY_CONTROL));
		} else if (categoryId == 10) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_asthma);
			mActionBar.setTitle(getString(R.string.ASTHAMA_RELIEF));
		} else if (categoryId == 11) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_obesity);
			mActionBar.setTitle(getString(R.string.OBESITY));
		}
	}

	/**
	 * Returns list of sub-categories
	 * 
	 * @param categoryId
	 *            - a unique id of selected category.
	 * @return list - list of sub-categories in category.
	 */
	private List<String> getSubCategoryList(final int categoryId) {
		// A fixed pool of 14 names, and each category picks entries by index. Reordering this
		// array therefore changes every category's list and the names the click handler sees.
		final String[] subCategories = { "Bageshree",
				"Darbari Kanada", "Todi",
				"Puriya Dhanashree",
				"MalKauns", "Bhimpalasi",
				"Madhuvanti", "Hindol",
				"MadhMadh-Sarang",
				"Miyan-Malhar", "Marwa",
				"Shree", "Yaman",
				"Abhogi" };
		// A fresh list is built on each call. Any id without a branch, such as 0, returns it
		// empty.
		mSubCategoryList = new ArrayList<String>();
		// Category 1, for example, takes indices 0, 1, 10, 11, 12 and 13: Bageshree, Darbari
		// Kanada, Marwa, Shree, Yaman and Abhogi.
		if (categoryId == 1) {
			mSubCategoryList.add(subCategories[0]);
			mSubCategoryList.add(subCategories[1]);
			mSubCategoryList.add(subCategories[10]);
			mSubCategoryList.add(subCategories[11]);
			mSubCategoryList.add(subCategories[12]);
			mSubCategoryList.add(subCategories[13]);
		} else if (categoryId == 2) {
			mSubCategoryList.add(subCategories[0]);
			mSubCategoryList.add(subCategories[1]);
			mSubCategoryList.add(subCategories[4]);
			mSubCategoryList.add(subCategories[13]);
		} else if (categoryId == 3 || categoryId == 5) {
			mSubCategoryList.add(subCategories[3]);
			mSubCategoryList.add(subCategories[2]);
		} else if (categoryId == 4) {
			mSubCategoryList.add(subCategories[4]);
		} else if (categoryId == 6) {
			mSubCategoryList.add(subCategories[5]);
		} else if (categoryId == 7) {
			mSubCategoryList.add(subCategories[6]);
		} else if (categoryId == 8) {
			mSubCategoryList.add(subCategories[7]);
			mSubCategoryList.add(subCategories[12]);
		} else if (categoryId == 10) {
			mSubCategoryList.add(subCategories[9]);
		} else if (categoryId == 9 || categoryId == 11) {
			mSubCategoryList.add(subCategories[2]);
			mSubCategoryList.add(subCategories[8]);
		}
		return mSubCategoryList;
	}

	/**
	 * Starts track list activity.
	 * 
	 * @param subCategory
	 *            - a unique id of sub-category.
	 */
	private void goToTracksActivity(final int subCategory) {
		// Connectivity is checked at tap time, so an offline tap keeps the user on this screen
		// with a toast.
		if (isConnectingToInternet()) {
			final Intent intent = new Intent(getApplicationContext(),
					TrackListActivity.class);
			// TrackListActivity reads both extras back under these same keys.
			intent.putExtra("category_id", mCategoryId);
			intent.putExtra("subcategory_id", subCategory);
			startActivity(intent);
		} else {
			Toast.makeText(
					this,
					"Please connect your device to network and please try again.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.pilu_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			goToSettingsActivity();
			return true;
		case android.R.id.home:
			// After onBackPressed, control continues into default and returns the superclass
			// result.
			onBackPressed();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Starts settings activity.
	 */
	private void goToSettingsActivity() {
		final Intent intent = new Intent(getApplicationContext(),
				SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Check connectivity of the device.
	 * 
	 * @return true - if connected to Internet else false.
	 */
	private boolean isConnectingToInternet() {
		final ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			final NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Returns true at the first network whose state is CONNECTED, so any one connected
				// interface counts. A null manager or null array counts as offline.
				for (NetworkInfo anInfo : info)
					if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
			}
		}
		return false;
	}
}
