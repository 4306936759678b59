package com.lansafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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

import com.ragatheraphy.adapters.TrackListAdapter;
import com.lansafen.sdk.PiluSDK;
import com.lansafen.sdk.Track;

import java.util.List;

/**
 * 
 * List of Track of sub category.
 * 
 * 
 */
public class TrackListActivity extends ActionBarActivity {

	private int mCategoryId, mSubCategoryId;
	private RelativeLayout mMainRelativeLayout;
	private ListView mListView;
	private ActionBar mActionBar;
	private PiluSDK mPiluSDK;
	private List<Track> mTrackList;
	private GetTracksAsyncTask mGetTracksTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackslist);
		mPiluSDK = PiluSDK.getInstance();
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Both default to 0 when absent. They are later sent to getTracks as strings, so 0
			// becomes "0".
			mCategoryId = bundle.getInt("category_id");
			mSubCategoryId = bundle.getInt("subcategory_id");
		}
		setActionBar();
		initControls();
	}

	/**
	 * Initialize UI of activity.
	 */
	private void initControls() {
		mMainRelativeLayout = (RelativeLayout) findViewById(R.id.subCategoryMainLayout);
		mListView = (ListView) findViewById(R.id.list_view);
		setBackgroud(mCategoryId);
		// The task is kept in a field so onDestroy can cancel it.
		mGetTracksTask = new GetTracksAsyncTask(this);
		mGetTracksTask.execute();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Connectivity is rechecked on every tap because the tracks were fetched earlier
				// and the network may have dropped.
				if (isConnectingToInternet()) {
					goToNowPlayingActivity(position);
				} else {
					Toast.makeText(
							TrackListActivity.this,
							"Please connect your device to network and please try again.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Customize action bar.
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setHomeAsUpIndicator(R.drawable.backbutton);
		mActionBar.setTitle("Tracks");
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.header_bg));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Set list adapter for track list.
	 * 
	 * @param trackList
	 *            - list of tracks.
	 */
	private void setListAdapter(final List<Track> trackList) {
		final TrackListAdapter mTrackListAdapter = new TrackListAdapter(this,
				R.layout.list_item_row, trackList);
		mListView.setAdapter(mTrackListAdapter);
	}

	/**
	 * Sets the background image for track list activity.
	 * 
	 * @param categoryId
	 *            - a unique id of selected category.
	 */
	private void setBackgroud(final int categoryId) {
		if (categoryId == 1) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_stress_relaxation);
		} else if (categoryId == 2) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_insomia);
		} else if (categoryId == 3) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_high_blood_pressure);
		} else if (categoryId == 4) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_low_blood_pressure);
		} else if (categoryId == 5) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_diabetes);
		} else if (categoryId == 6) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_increase_concentration);
		} else if (categoryId == 7) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_knee_pain);
		} else if (categoryId == 8) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_arthritis);
		} else if (categoryId == 9) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_acidity);
		} else if (categoryId == 10) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_asthma);
		} else if (categoryId == 11) {
			mMainRelativeLayout
					.setBackgroundResource(R.drawable.bg_subcategory_obesity);
		}
	}

	/**
	 * Starts now playing activity.
	 * 
	 * @param trackPosition
	 *            - position of selected track in list.
	 */
	private void goToNowPlayingActivity(final int trackPosition) {
		final Intent intent = new Intent(getApplicationContext(),
				NowPlayingActivity.class);
		intent.putExtra("category_id", mCategoryId);
		// Only the category id and the list position are passed on. The sub-category id is not.
		intent.putExtra("track_position", trackPosition);
		startActivity(intent);
	}

	/**
	 * Starts setting activity.
	 */
	private void goToSettingsActivity() {
		final Intent intent = new Intent(getApplicationContext(),
				SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks the device is connected to Internet.
	 * 
	 * @return true - if device connected to Internet else false.
	 */
	private boolean isConnectingToInternet() {
		final ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			final NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo anInfo : info)
					if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.pilu_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// There is no return, so after onBackPressed this falls through to default and the
		// superclass also handles home. Placing default before another case does not change which
		// label matches.
		case android.R.id.home:
			onBackPressed();
		default:
			return super.onOptionsItemSelected(item);
		case R.id.action_settings:
			goToSettingsActivity();
			return true;
		}
	}

	/**
	 * Fetches the tracks of the selected sub-category in background and
	 * shows them in the list.
	 * 
	 */
	private class GetTracksAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The activity context is needed to build the progress dialog.
		 */
		private final Context context;
		private final ProgressDialog progressDialog;
		List<Track> trackList;

		GetTracksAsyncTask(Context context) {
			this.context = context;
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setTitle("Downloading...");
			progressDialog.setMessage("Please wait while fetching tracks...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			// The dialog cannot be cancelled by the user, so it stays up until onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
		}

		/** Shows the progress dialog before fetching tracks. */
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Fetches the tracks in background thread. {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// On any exception trackList stays null and false tells onPostExecute to say so.
			try {
				trackList = mPiluSDK.getTracks(String.valueOf(mCategoryId),
						String.valueOf(mSubCategoryId));

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/** Dismisses the progress dialog and shows the fetched tracks. */
		@Override
		protected void onPostExecute(Boolean isFetched) {
			super.onPostExecute(isFetched);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null or empty result leaves the list without an adapter, so nothing is listed; a
			// failed fetch says so.
			if (trackList != null && !trackList.isEmpty()) {
				mTrackList = trackList;
				setListAdapter(mTrackList);
			} else if (!isFetched) {
				Toast.makeText(context,
						"Unable to fetch tracks. Please try again later.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mGetTracksTask != null) {
			// cancel(true) interrupts the background thread. A cancelled AsyncTask skips
			// onPostExecute, so no adapter is set on a destroyed activity, and its dialog is
			// dismissed here.
			mGetTracksTask.cancel(true);
			mGetTracksTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
