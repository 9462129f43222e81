/*
 * Shows a seven-row settings list: call blocking, SMS blocking, password, then four link rows. The
 * first three rows carry check icons taken from booleans in the "password" shared preferences. A
 * row tap either shows an already loaded interstitial and records the row in closeAds, so the ad's
 * close listener navigates afterwards, or navigates at once. Results from the three settings
 * screens re-read their preference and rebuild the list. onStart sets
 * HomeTabLayoutActivity.IS_SHOW_PASSWORDS, taps and back clear it, and onPause copies it into
 * BLOCK_ON; BLOCK_ON with ENABLE_PASS makes the next onStart open LockActivity.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaretec.app.blocksmscall.utils.Settings.MyTextView;
import com.garbeno.app.blocksmscall.adapter.SettingAdapter;
import com.garbeno.app.blocksmscall.data.Setting;

import java.util.ArrayList;

public class SettingActivity extends Activity {

	private ListView listView;
	private ArrayList<Setting> arrayList;
	/**
	 * Cached preference values that add() turns into check icons; they are read in onCreate and
	 * re-read in onActivityResult for request codes 1 to 3.
	 */
	private boolean allcall, allSMS, Pass;
	private SharedPreferences settingPassword;
	private static final String KEY_ENABLED = "enabled";

	AdView adView;
	private Context context;

	/**
	 * Row codes stored in closeAds so onAdClosed knows which navigation a shown interstitial put
	 * off; 0 means nothing is pending.
	 */
	private int isBlockCall = 1, isBlockSMS = 2, isSetPassWord = 3,
			isMoreApps = 4, isAbout = 5, isGift = 6;
	private int closeAds = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and setFeatureInt must come
		// after it, for the custom title layout to be installed.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);
		MyTextView tvLabel = (MyTextView) findViewById(R.id.txtlabel);
		tvLabel.setText(R.string.setting_ac_title);
		context = this;
		
		ImageView imgGift = (ImageView) findViewById(R.id.gift);
		imgGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the flag before leaving means onPause sets BLOCK_ON false, so coming
				// back does not open LockActivity.
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
				AppSelfLib.openGooglePlayNewApp(context);
				
			}
		});

		listView = (ListView) findViewById(R.id.lv_setting);

		arrayList = new ArrayList<Setting>();
		// These must be read before add(), which builds the rows from them.
		allcall = getReferenceBlockAllCalls();
		allSMS = getReferenceBlockAllSms();
		Pass = getReferencePass();

		add();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the title order in add(): 0 calls, 1 SMS, 2 password, 3 more
				// apps, 4 about, 5 gift, 6 remove ads.
				switch (position) {
				case 0:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					// mInterstitialAd stays null when ads are off, so the tap navigates directly;
					// when an ad is shown, navigation waits for onAdClosed.
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						Intent intent = new Intent();
						intent.setClass(context, AllCallSetting.class);
						// Request code 1 makes onActivityResult re-read allcall and redraw the
						// list.
						startActivityForResult(intent, 1);
					}
					// Set in both branches; only onAdClosed reads it, so without a shown ad the
					// value simply waits to be overwritten or reset.
					closeAds = isBlockCall;
					break;
				case 1:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						Intent intent2 = new Intent();
						intent2.setClass(context, AllSmsSetting.class);
						startActivityForResult(intent2, 2);
					}
					closeAds = isBlockSMS;
					break;
				case 2:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						Intent intent3 = new Intent();
						intent3.setClass(SettingActivity.this,
								SettingPasswordActivity.class);
						startActivityForResult(intent3, 3);
					}
					closeAds = isSetPassWord;
					break;
				case 3:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						try{
						AppSelfLib.openGooglePlayNewApp(SettingActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					closeAds = isMoreApps;
					break;
				case 4:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						Intent intentAbount = new Intent();
						intentAbount.setClass(SettingActivity.this,
								AboutActivity.class);
						startActivityForResult(intentAbount, 4);
					}
					closeAds = isAbout;
					break;
					
				case 5:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else {
						AppSelfLib.openGooglePlayNewApp(context);
					}
					closeAds = isGift;
					break;
				case 6:
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					try {
						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.garbeno.app.blocksmscallnoads")));	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
				}
			}
		});

		// The banner loads via callAds, and the interstitial loads once here and again after every
		// close, so a later tap can show a fresh one.
		if(HomeTabLayoutActivity.IS_SHOW_ADS){
			callAds();
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.full_screen_main));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if(closeAds == isBlockCall){
						Intent intent = new Intent();
						intent.setClass(context, AllCallSetting.class);
						startActivityForResult(intent, 1);
					} else if(closeAds == isBlockSMS){
						Intent intent2 = new Intent();
						intent2.setClass(context, AllSmsSetting.class);
						startActivityForResult(intent2, 2);
					} else if(closeAds == isSetPassWord){
						Intent intent3 = new Intent();
						intent3.setClass(SettingActivity.this,
								SettingPasswordActivity.class);
						startActivityForResult(intent3, 3);
					} else if(closeAds == isMoreApps){
						AppSelfLib.openGooglePlayNewApp(SettingActivity.this);
					} else if(closeAds == isAbout){
						Intent intentAbount = new Intent();
						intentAbount.setClass(SettingActivity.this,
								AboutActivity.class);
						startActivityForResult(intentAbount, 4);
					} else if(closeAds == isGift){
						AppSelfLib.openGooglePlayNewApp(context);
					}
					// Reset so a later ad close, such as the one shown on back, does not repeat
					// the navigation.
					closeAds = 0;
					//Load ads
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
				} 
			});
		}

	}
	
	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);
		// The banner stays GONE until its first successful load, so a failed load leaves no empty
		// slot.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
				}
			});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// The pause flag is set before the home intent starts so other screens can see the app
			// was left this way.
			HomeTabLayoutActivity.pause = true;
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
			onBackPressed();

		}
		return false;
	}

	@Override
	public void onBackPressed() {
		try {
			if(HomeTabLayoutActivity.IS_SHOW_ADS){
				// The ad is shown, but super.onBackPressed still runs right after, so the activity
				// finishes without waiting for the ad to close.
				if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The non-short-circuit & still needs both flags true; BLOCK_ON is true only if the last
		// onPause ran with IS_SHOW_PASSWORDS still set.
		if (HomeTabLayoutActivity.BLOCK_ON & HomeTabLayoutActivity.ENABLE_PASS) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent);
		}
		// Set on every start, so unless a row tap or back clears it, the next onPause turns
		// BLOCK_ON on.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		if (HomeTabLayoutActivity.IS_SHOW_PASSWORDS == true) {
			HomeTabLayoutActivity.BLOCK_ON = true;
		} else {
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 to 3 match the settings screens started from the list; About uses 4 and falls to
		// default, so nothing is refreshed.
		switch (requestCode) {
		case 1:

			allcall = getReferenceBlockAllCalls();
			add();

			break;
		case 2:

			allSMS = getReferenceBlockAllSms();
			add();

			break;
		case 3:

			Pass = getReferencePass();
			add();

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The three getters open the same "password" preference file; a missing key yields false,
	 * giving an unchecked row.
	 */
	private boolean getReferenceBlockAllCalls() {
		settingPassword = getApplicationContext().getSharedPreferences(
				"password", Context.MODE_PRIVATE);

		return settingPassword.getBoolean("allcall_enabled", false);

	}

	private boolean getReferenceBlockAllSms() {
		settingPassword = getApplicationContext().getSharedPreferences(
				"password", Context.MODE_PRIVATE);
		return settingPassword.getBoolean("allsms_enabled", false);
	}

	private boolean getReferencePass() {
		settingPassword = getApplicationContext().getSharedPreferences(
				"password", Context.MODE_PRIVATE);

		return settingPassword.getBoolean(KEY_ENABLED, false);
	}

	private void add() {
		// Clearing first stops repeat calls from duplicating rows.
		arrayList.clear();
		String[] title = new String[] { getString(R.string.app_name_call_locker), getString(R.string.app_name_sms_locker),
				getString(R.string.pass_setting_name),
				getString(R.string.common_more_apps),
				getString(R.string.about),
				getString(R.string.str_gift),
				getString(R.string.str_remove_ads)};

		int[] icon = new int[] { R.drawable.ic_blockcall,
				R.drawable.sms_blocker, R.drawable.ic_pass,
				R.drawable.ic_other_app, R.drawable.ic_about,
				R.drawable.gift, R.drawable.remove_ads};

		// Only indexes 0 to 2 are read; for example allcall true and allSMS false give row 0
		// img_check and row 1 img_uncheck.
		boolean[] enable = new boolean[] { allcall, allSMS, Pass, true, true,};

		for (int i = 0; i < icon.length; i++) {
			int en;
			// only the first three rows carry a check state
			if (i < 3) {
				if (enable[i] == true) {
					en = R.drawable.img_check;
				} else {
					en = R.drawable.img_uncheck;
				}
				
			} else {
				// Rows 3 to 6 get ic_tranferent in the check slot so every row has the same
				// layout.
				en = R.drawable.ic_tranferent;
			}
			Setting itemsetting = new Setting(icon[i], title[i], en);
			arrayList.add(itemsetting);
			// A new adapter is set on each pass; the last pass's adapter holds all seven rows.
			SettingAdapter adapter = new SettingAdapter(context, 0,
					arrayList);

			listView.setAdapter(adapter);
		}

	}
	
	/**
	 * Assigned only when IS_SHOW_ADS was true in onCreate; each use in this class checks for null
	 * or runs inside its own listener.
	 */
	InterstitialAd mInterstitialAd;

}
