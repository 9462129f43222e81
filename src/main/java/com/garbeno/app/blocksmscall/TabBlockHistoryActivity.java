/*
 * Shows the blocked-history contacts read through SQLController in a list tab and keeps that list
 * current. onCreate loads the rows, binds a BlockHisotyAdapter and registers a local receiver for
 * the UI-update action. onResume reloads the rows into the existing adapter, while each broadcast
 * builds a new adapter. The flag field is true between onResume and onPause, so a broadcast
 * cancels block notifications only while the tab is in front. A back press may go through a rate
 * screen before it is passed on to the parent activity.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quaretec.app.blocksmscall.utils.Settings.UISettings;
import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.adapter.BlockHisotyAdapter;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.implement.AppNotification;
import com.garbeno.app.blocksmscall.receiver.ProcessReceiverEvent;

import java.util.ArrayList;
import java.util.List;

public class TabBlockHistoryActivity extends Activity {

	ListView expListView;
	/**
	 * Set to this in onCreate before prepareListData runs, since that method opens SQLController
	 * with it.
	 */
	Context context;

	/**
	 * Each prepareListData call replaces this with a new list rather than refilling it, so an
	 * adapter built earlier keeps the list it was given.
	 */
	List<Contact> listContact = new ArrayList<Contact>();

	InterstitialAd mInterstitialAd;

	/**
	 * Request code used when the rate screen is opened; onActivityResult matches it to finish the
	 * back press that was put off.
	 */
	private final int requestCodeShowRate = 542332;

	BlockHisotyAdapter blockHisotyAdapter;
	
	/**
	 * True only between onResume and onPause; mReceiver checks it before cancelling notifications.
	 */
	boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_layout);

		context = this;
		
		expListView = (ListView) findViewById(R.id.lvExp);

		// Registered here and unregistered in onDestroy, so broadcasts keep reloading the list
		// while the tab is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mReceiver,
				new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));

		// Must run before the adapter is built, because the adapter receives listContact as it
		// stands at this point.
		prepareListData();
		blockHisotyAdapter = new BlockHisotyAdapter(this, listContact);
		expListView.setAdapter(blockHisotyAdapter);

		// When ads are off, mInterstitialAd stays null.
		if (HomeTabLayoutActivity.IS_SHOW_ADS) {

			mInterstitialAd = new InterstitialAd(this);
			// Set the ad unit ID for the interstitial ad
			mInterstitialAd.setAdUnitId(getString(R.string.full_screen_main));

			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			// Closing the interstitial finishes this activity.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					finish();
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		boolean isShowRateDialog = false;

		try {
			// Returns whether the rate screen was shown; if it throws, the result stays false, so
			// the back press still goes through.
			isShowRateDialog = AppSelfLib.showRateActivityOnBack(this, 1,
					requestCodeShowRate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the rate screen was shown, the back press is held until onActivityResult gets
		// requestCodeShowRate.
		if (!isShowRateDialog) {
			getParent().onBackPressed();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeShowRate) {
			// Completes the held back press once the rate screen returns, whatever its result
			// code.
			getParent().onBackPressed();
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		flag = false;
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// If the reload fails, the error is printed and the adapter keeps its old rows.
			prepareListData();
			// The adapter holds the previous list: hand it the new rows.
			blockHisotyAdapter.clear();
			blockHisotyAdapter.addAll(listContact);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when the reload failed, so broadcasts still cancel notifications while the tab
		// is visible.
		flag = true;
		try {
			AppNotification.cancelBlockNotification(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		SQLController db = new SQLController(context);
		// Only swaps the reference; callers must hand the new list to an adapter themselves.
		listContact = db.getAllContactBlockedHistory();
	}

	// ===============================================================================================================
	/**
	 * Reloads the block history when the UI update broadcast arrives.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {			
			// Unlike onResume, this builds a new adapter and sets it on the ListView instead of
			// refilling the current one.
			prepareListData();
			blockHisotyAdapter = new BlockHisotyAdapter(context, listContact);
			expListView.setAdapter(blockHisotyAdapter);

			// While resumed, AppNotification cancels the block notification and
			// NOTIFICATION_BLOCK_SMS_ID is also cancelled directly.
			if (flag) {
				AppNotification.cancelBlockNotification(context);
				NotificationManager notificationManager = (NotificationManager) TabBlockHistoryActivity.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager
						.cancel(ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID);
			}
		}
	};

}
