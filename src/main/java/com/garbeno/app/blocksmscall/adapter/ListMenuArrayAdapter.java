/*
 * Uses the platform's select_dialog_item text row and puts the icon from the same index to the
 * left of the text.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The rows of a dialog menu: an icon and a text each.
 */
public class ListMenuArrayAdapter extends ArrayAdapter<String> {

	private final Integer[] icons;

	public ListMenuArrayAdapter(Context context, String[] items, Integer[] icons) {
		super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		// icons must be at least as long as items, or this throws for a position with no icon.
		row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		// The padding is given in pixels, so the gap between icon and text varies with screen
		// density.
		row.setCompoundDrawablePadding(16);
		return row;
	}
}
