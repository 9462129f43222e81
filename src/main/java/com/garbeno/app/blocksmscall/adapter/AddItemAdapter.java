/*
 * Shows a list of Item_Add values in the item_add_contact layout, one row per item with its name
 * and phone fields.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Item_Add;

import java.util.ArrayList;

/**
 * The numbers of a pick dialog: name and number.
 */
public class AddItemAdapter extends ArrayAdapter<Item_Add> {

	public AddItemAdapter(Context context, int resource, ArrayList<Item_Add> items) {
		super(context, R.layout.item_add_contact, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row the list passes in when there is one, and otherwise inflates a
		// new row.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.item_add_contact, parent, false);
		Item_Add item = getItem(position);
		((TextView) row.findViewById(R.id.item_add_name)).setText(item.name);
		((TextView) row.findViewById(R.id.item_add_num)).setText(item.phone);
		return row;
	}
}
