/*
 * Fills each row of a number's history list from one Contact: the body view gets a fixed call
 * label when bolckCall is 1, otherwise the message content, and the time view gets the stored date
 * string. Rows come from the layout given to the constructor, and a row handed back by the list is
 * reused.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Contact;

import java.util.ArrayList;

/**
 * One number's blocked items: the text of each blocked SMS, or a blocked call, and its date.
 */
public class MessagerArrayAdapter extends ArrayAdapter<Contact> {

	private final Activity activity;
	private final int layoutId;

	/**
	 * The activity supplies the inflater and the call label string; layoutId must contain
	 * tv_display_body and tv_display_time.
	 */
	public MessagerArrayAdapter(Context context, Activity activity, int layoutId,
			ArrayList<Contact> items) {
		super(context, layoutId, items);
		this.activity = activity;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView avoids inflating a row per item; both texts are overwritten below,
		// so a reused row keeps nothing from its last item.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(layoutId, parent, false);
		Contact contact = getItem(position);
		((TextView) row.findViewById(R.id.tv_display_body)).setText(contact.getBolckCall() == 1
				? activity.getString(R.string.report_text_call) : contact.getContent());
		((TextView) row.findViewById(R.id.tv_display_time)).setText(contact.getDate());
		return row;
	}
}
