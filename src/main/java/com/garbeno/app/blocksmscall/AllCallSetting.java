/*
 * Binds three check boxes to saved flags, each written on change by bindCheckBox: one lives in the
 * "password" prefs file and two in the default prefs. The all-call time window is read from the
 * "setimeAllCall" prefs with no key suffix. It is shown when the screen opens and read again when
 * the time screen returns.
 */
package com.garbeno.app.blocksmscall;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quaretec.app.blocksmscall.BlockTime.SetTimeBlockActivity;

/**
 * Call settings: block all calls in a time window, block calls from numbers not in contacts,
 * notify on a blocked call.
 */
public class AllCallSetting extends ProtectedActivity {

	private TextView txtTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContentView(R.layout.setting_all_call_layout, R.string.all_call_setting_name);
		bindCheckBox(R.id.cb_all_call, getSharedPreferences("password", MODE_PRIVATE),
				"allcall_enabled");
		bindCheckBox(R.id.cb_all_call_except_contacts,
				PreferenceManager.getDefaultSharedPreferences(this),
				getString(R.string.pref_cb_block_all_call_except_contacts));
		bindCheckBox(R.id.ck_notifile, PreferenceManager.getDefaultSharedPreferences(this),
				getString(R.string.pref_cb_notificaton_call));
		txtTime = (TextView) findViewById(R.id.txtTimeBlockAllCall);
		txtTime.setText(getTimeWindow("setimeAllCall", ""));
		findViewById(R.id.layout_set_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startInApp keeps the lock from arming while the time screen is open; the request
				// code 1 is never checked on return.
				startInApp(SetTimeBlockActivity.class, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, even a cancel, refreshes the label, so it always shows what is saved; with
		// nothing saved it reads 00:00 - 23:59.
		txtTime.setText(getTimeWindow("setimeAllCall", ""));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
