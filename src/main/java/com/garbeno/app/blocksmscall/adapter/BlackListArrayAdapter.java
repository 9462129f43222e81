/*
 * Draws block-list Contacts in the given layout and also serves as the list's item-click handler.
 * A Contact whose number is the marker "09XXX" is a content rule: its row shows the rule's words,
 * and a tap opens AddContentActivity with the DATA3 bundle. A tap on any other row opens
 * AddContactActivity with DATA1, the keys that screen reads. The third text joins the labels of
 * the flags set to 1.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.AddContactActivity;
import com.garbeno.app.blocksmscall.AddContentActivity;
import com.garbeno.app.blocksmscall.HomeTabLayoutActivity;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Contact;

import java.util.ArrayList;

/**
 * The black list: a row per number with what it blocks, or per content rule with its words.
 * Tapping a row opens it to change.
 */
public class BlackListArrayAdapter extends ArrayAdapter<Contact> implements
		AdapterView.OnItemClickListener {

	/**
	 * Used to inflate rows, to load label strings and to start the edit screens.
	 */
	private final Activity activity;
	private final int layoutId;

	public BlackListArrayAdapter(Context context, Activity activity, int layoutId,
			ArrayList<Contact> contacts) {
		super(context, layoutId, contacts);
		this.activity = activity;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Taps come through the list, so the rows leave its long press to the black list tab.
		((AdapterView<?>) parent).setOnItemClickListener(this);
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(layoutId, parent, false);
		TextView name = (TextView) row.findViewById(R.id.tv_display_name);
		TextView number = (TextView) row.findViewById(R.id.tv_phone_number);
		TextView blocks = (TextView) row.findViewById(R.id.tb_sms_call);
		Contact contact = getItem(position);
		// Collects the labels of the flags that are set; for a content rule only the notify label
		// can appear.
		StringBuilder what = new StringBuilder();
		if (isContentRule(contact)) {
			name.setText(contact.getContent());
			number.setText(R.string.add_content_sms);
		} else {
			String displayName = contact.getDisplayName();
			// A missing or empty name shows the number instead.
			name.setText(displayName == null || displayName.length() == 0
					? contact.getPhoneNumber() : displayName);
			number.setText(contact.getPhoneNumber());
			append(what, contact.getBolckCall(), R.string.add_check_block_call);
			append(what, contact.isBolckSMS(), R.string.str_warning_sms);
		}
		append(what, contact.isBolckNotify(), R.string.add_check_block_notify);
		blocks.setText(what);
		return row;
	}

	/**
	 * Adds a label only when the flag is exactly 1, with a comma before each label but the first:
	 * call 1, SMS 1 and notify 0 give the call and SMS labels joined by ", ".
	 */
	private void append(StringBuilder what, int flag, int labelId) {
		if (flag == 1) {
			what.append(what.length() == 0 ? "" : ", ").append(activity.getString(labelId));
		}
	}

	private static boolean isContentRule(Contact contact) {
		// The constant comes first, so a null number counts as a number entry, not as a rule.
		return "09XXX".equals(contact.getPhoneNumber());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact contact = getItem(position);
		Bundle bundle = new Bundle();
		Intent intent;
		if (isContentRule(contact)) {
			bundle.putSerializable("CONTENT", contact);
			intent = new Intent(activity, AddContentActivity.class).putExtra("DATA3", bundle);
		} else {
			bundle.putSerializable("contact1", contact);
			intent = new Intent(activity, AddContactActivity.class).putExtra("DATA1", bundle);
		}
		// Cleared before the start so that the pause it causes doesn't arm the lock.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
		activity.startActivity(intent);
	}
}
