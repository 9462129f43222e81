/*
 * Draws history Contacts from child_view_history and handles taps on them. Each row shows the name
 * or the number and the date. A row with block_call 1 gets a call icon and a fixed text; any other
 * row gets an SMS icon and its stored content. A tap passes that row's Contact under "contactsms"
 * in the "SMS" bundle to MessagerActitvity.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.HomeTabLayoutActivity;
import com.garbeno.app.blocksmscall.MessagerActitvity;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Contact;

import java.util.List;

/**
 * The block history: a row per blocked call or SMS, unread ones in bold. Tapping a row opens
 * that number's blocked items.
 */
public class BlockHisotyAdapter extends ArrayAdapter<Contact> implements
		AdapterView.OnItemClickListener {

	public BlockHisotyAdapter(Context context, List<Contact> history) {
		super(context, R.layout.child_view_history, history);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		((AdapterView<?>) parent).setOnItemClickListener(this);
		View row = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.child_view_history, parent, false);
		Contact contact = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.tv_display_name);
		String displayName = contact.getDisplayName();
		name.setText(displayName == null || displayName.length() == 0
				? contact.getPhoneNumber() : displayName);
		// is_read 0 means unread and is drawn bold; any other value is drawn normal.
		name.setTypeface(null, contact.getIsRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(R.id.tv_display_time)).setText(contact.getDate());
		// Only a call flag of exactly 1 marks a call; every other row is drawn as an SMS.
		boolean isCall = contact.getBolckCall() == 1;
		((ImageView) row.findViewById(R.id.img_call_sms_cs))
				.setImageResource(isCall ? R.drawable.icon_call_blocked : R.drawable.smsblock_48);
		((TextView) row.findViewById(R.id.tv_display_body)).setText(isCall ? getContext()
				.getString(R.string.report_text_call) : contact.getContent());
		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("contactsms", getItem(position));
		Intent intent = new Intent(getContext(), MessagerActitvity.class);
		intent.putExtra("SMS", bundle);
		// The list reload hands this adapter the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Cleared before the start so that the pause it causes doesn't arm the lock.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
		getContext().startActivity(intent);
	}
}
