/*
 * Shows the stored message history of one contact passed in the launching intent, marks those
 * messages read, and offers dial, reply and delete-all actions. onCreate reads the contact from
 * the "SMS" bundle extra and loads its history through SQLController into arrayListcontact. That
 * same list backs MessagerArrayAdapter, so clearing it after a delete empties the screen. The
 * lifecycle methods share static flags on HomeTabLayoutActivity: onStart opens LockActivity when
 * BLOCK_ON and ENABLE_PASS are both set, then sets IS_SHOW_PASSWORDS, and onPause copies
 * IS_SHOW_PASSWORDS into BLOCK_ON.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaretec.app.blocksmscall.utils.Settings.MyTextView;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.adapter.MessagerArrayAdapter;
import com.garbeno.app.blocksmscall.data.Contact;

import java.util.ArrayList;

public class MessagerActitvity extends Activity {

	private Contact contact;
	private Button btn_call, btn_delete, btn_send_sms;
	private ArrayList<Contact> arrayListcontact;
	private String name = "";
	private String address = "";

	private MessagerArrayAdapter adapter;
	private AdView adView;

	private MyTextView txtLabel;
	private Context context;

	/**
	 * Gives both fields non-null starting values; onCreate replaces both with the intent's contact
	 * and its database history.
	 */
	public MessagerActitvity() {
		contact = new Contact();
		arrayListcontact = new ArrayList<Contact>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.messagerblocker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);
		txtLabel = (MyTextView) findViewById(R.id.txtlabel);
		context = this;
		ImageView imgGift = (ImageView) findViewById(R.id.gift);
		imgGift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSelfLib.openGooglePlayNewApp(context);
			}
		});

		ListView lvmessager = (ListView) findViewById(R.id.lvmessagerblocker);

		btn_call = (Button) findViewById(R.id.button_call);
		btn_send_sms = (Button) findViewById(R.id.button_send);
		btn_delete = (Button) findViewById(R.id.button_delete);
		// The launching intent must carry an "SMS" bundle; without it getBundleExtra returns null
		// and this call throws a NullPointerException.
		contact = (Contact) this.getIntent().getBundleExtra("SMS")
				.getSerializable("contactsms");
		SQLController data = new SQLController(this);
		arrayListcontact = data.getMessagerContactHistory(contact);
		// If the phone number is null, equalsIgnoreCase throws and the catch leaves the label
		// empty instead of crashing.
		try {
			name = contact.getDisplayName();
			address = contact.getPhoneNumber();
			// When the address equals the "09XXX" marker, ignoring case, the label shows
			// content_phone and content rather than the address. The call and send buttons check
			// the same marker and use content_phone as the number.
			if (address.equalsIgnoreCase("09XXX")) {
				txtLabel.setText(contact.getContent_phone() + "\n"
						+ contact.getContent());
			} else if (contact.getDisplayName() != null) {
				txtLabel.setText(contact.getDisplayName() + "\n" + address);
			} else {
				txtLabel.setText(address);
			}
		} catch (Exception e) {
			txtLabel.setText("");
		}
		// mark the contact's messages as read
		data.updateIsReadMessager(contact);
		adapter = new MessagerArrayAdapter(this, this,
				R.layout.custom_mesagerblock, arrayListcontact);
		lvmessager.setAdapter(adapter);

		btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent call = new Intent(Intent.ACTION_DIAL);
				if ("09XXX".equalsIgnoreCase(contact.getPhoneNumber())) {
					call.setData(Uri.parse("tel:" + contact.getContent_phone()));
				} else {
					call.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
				}
				context.startActivity(call);
			}
		});

		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MessagerActitvity.this.context);
				builder.setTitle(R.string.delete);
				builder.setMessage(R.string.str_delete_all_confirm);
				builder.setIcon(android.R.drawable.ic_input_delete);
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The helper reports success only when at least one row was
								// deleted, so with zero rows the list is left as it is.
								boolean isDeleteOK = deleteAllDataSmsInContact(contact);
								if (isDeleteOK) {
									// Removing the list from itself empties it, and because the
									// adapter holds this same list, notifyDataSetChanged redraws
									// an empty view.
									arrayListcontact
											.removeAll(arrayListcontact);
									adapter.notifyDataSetChanged();
									Utils.sendLocalTransferSMS(context);								
								}
							}
						});
				builder.show();
			}
		});

		btn_send_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag before leaving makes onPause set BLOCK_ON to false, so coming
				// back from ListSmsManager does not open the lock screen.
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
				Intent intent = new Intent(MessagerActitvity.this,
						ListSmsManager.class);
				// The body stays empty, so ListSmsManager gets only the number and name.
				String body = "";
				name = contact.getDisplayName();
				address = contact.getPhoneNumber();
				String strNumber = "";
				if ("09XXX".equalsIgnoreCase(address)) {
					strNumber = contact.getContent_phone();
				} else {
					strNumber = contact.getPhoneNumber();
				}
				intent.putExtra("number", strNumber);
				intent.putExtra("body", body);
				intent.putExtra("person", name);
				startActivity(intent);
			}
		});
		if (HomeTabLayoutActivity.IS_SHOW_ADS) {
			callAds();
		}
		Utils.sendLocalTransferSMS(this);
		
	}

	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);
		// Kept GONE until onAdLoaded fires, so a failed load takes no layout space.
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
	public void onPause() {
		if (HomeTabLayoutActivity.IS_SHOW_PASSWORDS) {
			HomeTabLayoutActivity.BLOCK_ON = true;
		} else {
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	
	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();

	}

	@Override
	protected void onStart() {
		// Both flags are read with a non-short-circuit and; the lock opens only when both are
		// true.
		if (HomeTabLayoutActivity.BLOCK_ON & HomeTabLayoutActivity.ENABLE_PASS) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent);
		}
		// Set after the check so that a later onPause sets BLOCK_ON to true unless a button or
		// Back clears this flag first. For example, leaving for another app and returning shows
		// LockActivity when ENABLE_PASS is set.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = true;
		super.onStart();
	}

	private static void sendSMS(Context context, String to, String body) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:" + to));
		sendIntent.putExtra("sms_body", body);
		context.startActivity(sendIntent);
	}

	private boolean deleteSms(Contact contact) {
		boolean isDeleteOK = false;

		SQLController data = new SQLController(getApplicationContext());
		// Success means exactly one row was reported deleted; zero or several rows give false.
		if (data.deleteDataSms(contact) == 1) {
			isDeleteOK = true;
		}
		
		Utils.sendLocalTransferSMS(context);	
		return isDeleteOK;
	}

	// delete all stored messages of the contact
	private boolean deleteAllDataSmsInContact(Contact contact) {
		boolean isDeleteOK = false;
		SQLController data = new SQLController(getApplicationContext());
		if (data.deleteAllDataSmsInContact(contact) >= 1) {
			isDeleteOK = true;
		}
		Utils.sendLocalTransferSMS(context);
		return isDeleteOK;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Home, the shared pause flag is set and the launcher home screen is started with
		// FLAG_ACTIVITY_CLEAR_TOP.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN).addCategory(
					Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Back clears IS_SHOW_PASSWORDS so that onPause sets BLOCK_ON to false, then finishes. The
		// method returns false for every key, so keys are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
			finish();
		}
		return false;
	}
}
