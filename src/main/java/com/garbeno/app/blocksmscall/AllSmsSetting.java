/*
 * Binds four check boxes to saved flags, two in the "password" prefs file and two in the default
 * prefs, each written on change by bindCheckBox. The SMS time window is read from the
 * "setTimeAllSMS" prefs with the key suffix "SMS". It is shown when the screen opens and read
 * again when the time screen returns.
 */
package com.garbeno.app.blocksmscall;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quaretec.app.blocksmscall.BlockTime.SetTimeBlockSMSActivity;

/**
 * SMS settings: block all SMS, either always or in a time window, block SMS from numbers not
 * in contacts, notify on a blocked SMS.
 */
public class AllSmsSetting extends ProtectedActivity {

	private TextView txtTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContentView(R.layout.setting_all_sms, R.string.all_sms_setting_name);
		bindCheckBox(R.id.cb_all_sms, getSharedPreferences("password", MODE_PRIVATE),
				"allsms_enabled");
		// This boolean is stored in the "password" prefs file. The same name is also the separate
		// prefs file that holds the window times, read below with the "SMS" suffix.
		bindCheckBox(R.id.cb_set_time_All_SMS, getSharedPreferences("password", MODE_PRIVATE),
				"setTimeAllSMS");
		bindCheckBox(R.id.cb_all_sms_except_contacts,
				PreferenceManager.getDefaultSharedPreferences(this),
				getString(R.string.pref_cb_block_all_sms_except_contacts));
		bindCheckBox(R.id.ck_notifile, PreferenceManager.getDefaultSharedPreferences(this),
				getString(R.string.pref_cb_notification_sms));
		txtTime = (TextView) findViewById(R.id.txtTimeBlockAllSMS);
		txtTime.setText(getTimeWindow("setTimeAllSMS", "SMS"));
		findViewById(R.id.layout_set_time_SMS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startInApp keeps the lock from arming while the time screen is open.
				startInApp(SetTimeBlockSMSActivity.class, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-read on any return so the label matches what the time screen saved, e.g. hourBeginSMS
		// 22 and minuteEndSMS 30 with the other two keys unset give 22:00 - 23:30.
		txtTime.setText(getTimeWindow("setTimeAllSMS", "SMS"));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
