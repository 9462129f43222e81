package com.garbeno.app.blocksmscall;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * The launcher: tabs for the black list, the block history and SMS, and the settings button.
 * Its static flags carry the password lock between the app's screens.
 */
@SuppressWarnings("deprecation")
public class HomeTabLayoutActivity extends TabActivity {

	/** This is the version with ads; the settings row "remove ads" links to the one without. */
	public static boolean IS_SHOW_ADS = true;
	/** Set while a screen is shown; cleared by in-app moves before the screen pauses. */
	public static boolean IS_SHOW_PASSWORDS = false;
	/** The app was left: the next screen to start asks for the password. A new run starts locked. */
	public static boolean BLOCK_ON = true;
	/** A password is on (prefs "password", key "enabled"). */
	public static boolean ENABLE_PASS = false;
	public static boolean pause = false;

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ENABLE_PASS = getSharedPreferences("password", MODE_PRIVATE).getBoolean("enabled", false);

		tabHost = getTabHost();
		addTab("black_list", R.string.home_ac_title_tap_black_list, TabBackListActivity.class);
		addTab("block_history", R.string.home_ac_title_tap_block_history,
				TabBlockHistoryActivity.class);
		addTab("sms", R.string.home_ac_title_tap_sms, TabSmsActivity.class);
		selectTab(getIntent());

		findViewById(R.id.imgSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IS_SHOW_PASSWORDS = false;
				startActivity(new Intent(HomeTabLayoutActivity.this, SettingActivity.class));
			}
		});
	}

	private void addTab(String tag, int labelId, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
				.setContent(new Intent(this, screen)));
	}

	/** The notifications open the SMS tab ("tab3") or the history tab ("name"). */
	private void selectTab(Intent intent) {
		if (intent.getBooleanExtra("tab3", false)) {
			tabHost.setCurrentTab(2);
		} else if (intent.getBooleanExtra("name", false)) {
			tabHost.setCurrentTab(1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void onStart() {
		if (BLOCK_ON & ENABLE_PASS) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent);
		}
		IS_SHOW_PASSWORDS = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		BLOCK_ON = IS_SHOW_PASSWORDS;
		super.onPause();
	}
}
