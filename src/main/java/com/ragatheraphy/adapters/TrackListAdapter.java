/*
 * ArrayAdapter for tracks: the superclass inflates or reuses the given row layout, and getView
 * then puts the track's name into its row_text view.
 */
package com.ragatheraphy.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansafen.R;
import com.lansafen.sdk.Track;

import java.util.List;

/**
 * Shows each track's name in a row of the given layout.
 */
public class TrackListAdapter extends ArrayAdapter<Track> {

	public TrackListAdapter(final Context context, final int resource,
			final List<Track> trackList) {
		super(context, resource, R.id.row_text, trackList);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// The superclass fills row_text with Track.toString(), which Track does not override, so
		// the name is written over it afterwards.
		final View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.row_text)).setText(getItem(position)
				.getTrackName());
		return row;
	}
}
