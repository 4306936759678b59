/*
 * ArrayAdapter that inflates the given row layout and writes each string into the row's row_text
 * view; both the category list and the settings list use it.
 */
package com.ragatheraphy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lansafen.R;

import java.util.List;

/**
 * Shows each name of a list in a row of the given layout.
 */
public class SubCategoryListAdapter extends ArrayAdapter<String> {

	public SubCategoryListAdapter(final Context context, final int resource,
			final List<String> subCategoryList) {
		super(context, resource, R.id.row_text, subCategoryList);
	}
}
