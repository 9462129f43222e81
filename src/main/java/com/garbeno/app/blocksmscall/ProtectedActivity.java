package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.banana.lib.AppSelfLib;
import com.quaretec.app.blocksmscall.utils.Settings.MyTextView;

import java.util.Locale;

/**
 * A screen under the app's password lock, as the other screens handle it: onStart opens
 * LockActivity when the app was left (BLOCK_ON) and a password is on, then sets
 * IS_SHOW_PASSWORDS; onPause copies it into BLOCK_ON, so only a pause that no in-app move
 * cleared it for counts as leaving the app.
 */
public class ProtectedActivity extends Activity {

	/** Shows the layout under the app's title bar with the given title. */
	protected void setTitledContentView(int layoutResID, int titleId) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResID);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		((MyTextView) findViewById(R.id.txtlabel)).setText(titleId);
		findViewById(R.id.gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSelfLib.openGooglePlayNewApp(ProtectedActivity.this);
			}
		});
	}

	/** Shows a setting in a check box and saves it when the box changes. */
	protected void bindCheckBox(int checkBoxId, final SharedPreferences prefs, final String key) {
		CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		checkBox.setChecked(prefs.getBoolean(key, false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	/** The time window saved by a time-window screen, as "HH:mm - HH:mm". */
	protected String getTimeWindow(String prefsName, String keySuffix) {
		SharedPreferences time = getSharedPreferences(prefsName, MODE_PRIVATE);
		return String.format(Locale.US, "%02d:%02d - %02d:%02d",
				time.getInt("hourBegin" + keySuffix, 0), time.getInt("minuteBegin" + keySuffix, 0),
				time.getInt("hourEnd" + keySuffix, 23), time.getInt("minuteEnd" + keySuffix, 59));
	}

	@Override
	protected void onStart() {
		if (HomeTabLayoutActivity.BLOCK_ON & HomeTabLayoutActivity.ENABLE_PASS) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent);
		}
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		HomeTabLayoutActivity.BLOCK_ON = HomeTabLayoutActivity.IS_SHOW_PASSWORDS;
		super.onPause();
	}

	/** Starts one of the app's screens without arming the lock. */
	protected void startInApp(Class<?> screen, int requestCode) {
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
		startActivityForResult(new Intent(this, screen), requestCode);
	}

	/** Closes the screen without arming the lock. */
	protected void close() {
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
