/*
 * Lets the user write a text message, fill in the recipient by hand or from the contacts, the call
 * log or the SMS log, and send it. Sending stores the message through the sent SMS content URI and
 * hands it to SmsManager as one or several parts. It then closes this screen and opens
 * ListSmsManager for that number. Each recipient picker ends by writing into the address field,
 * which the send button reads. Static flags on HomeTabLayoutActivity link the lifecycle callbacks:
 * IS_SHOW_PASSWORDS is set true in onStart and false on send or back, and onPause turns it into
 * BLOCK_ON, which decides whether onStart opens LockActivity.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaretec.app.blocksmscall.utils.Settings.ActCode;
import com.quaretec.app.blocksmscall.utils.Settings.MyTextView;
import com.garbeno.app.blocksmscall.adapter.AddItemAdapter;
import com.garbeno.app.blocksmscall.adapter.ListMenuArrayAdapter;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.data.Item_Add;

import java.util.ArrayList;
import java.util.Calendar;

public class NewMessagerActivity extends Activity {

	private ImageView btnSendMessage;
	private EditText edittextMessage, edittextAddressMessage;
	private ImageView imgShowContactList;
	private Context context;
	LayoutInflater factory;
	private String SMSText;
	ProgressDialog progress;
	/**
	 * Display name of the contact last picked in onActivityResult, passed on as the person extra;
	 * it stays null until a contact is picked and is not changed by the log pickers.
	 */
	private String name;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView or Android throws;
		// setFeatureInt then puts the title layout in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.new_sms_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_layout2);
		context = this;

		ImageView imgGift = (ImageView) findViewById(R.id.gift);
		imgGift.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AppSelfLib.openGooglePlayNewApp(context);
			}
		});

		MyTextView labelApp = (MyTextView) findViewById(R.id.txtlabel);
		labelApp.setText(R.string.app_name);

		edittextMessage = (EditText) findViewById(R.id.edittextMessage);
		edittextAddressMessage = (EditText) findViewById(R.id.edittextAddressMessage);

		imgShowContactList = (ImageView) findViewById(R.id.img_show_contact_list_sms);
		btnSendMessage = (ImageView) findViewById(R.id.btnSendMessage);

		edittextAddressMessage.setFocusable(true);
		/****** Set Listener **********/
		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String strNumber = edittextAddressMessage.getText().toString();
				// An empty address or body stops the send with a toast and leaves the screen open;
				// text of only spaces passes both checks.
				if (strNumber == null || strNumber.equals("")) {
					Toast.makeText(NewMessagerActivity.this,
							R.string.insert_bunber, Toast.LENGTH_SHORT).show();
					return;
				}

				String strMessage = edittextMessage.getText().toString();
				if ((strMessage == null) || strMessage.equals("")) {
					Toast.makeText(
							NewMessagerActivity.this,
							context.getString(R.string.insert_failed),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Clearing this before leaving makes onPause set BLOCK_ON false, so leaving by
				// sending does not ask for the lock screen on return.
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;

				try {
					long time = Calendar.getInstance().getTimeInMillis();

					SMSText = edittextMessage.getText().toString();

					// The row is written to the sent box before the radio send; if the insert or
					// the send throws, the catch shows send_failed and the screen stays open with
					// its text.
					ContentValues values = new ContentValues();
					values.put("address", strNumber);
					values.put("body", SMSText);
					values.put("type", 6);
					values.put("date_sent", time);
					getContentResolver().insert(Uri.parse("content://sms/sent/"), values);

					// A body that fits one part goes out as one message; a longer one goes in the
					// parts of divideMessage (160 GSM characters a part, or 70 of other letters).
					if (SmsManager.getDefault().divideMessage(SMSText).size() == 1) {
						sendSMS(strNumber, SMSText, time, false);
					} else {
						sendSMS(strNumber, SMSText, time, true);
					}

					// The new screen gets the number, the body and the name field, which is null
					// when the recipient was typed in.
					finish();

					Intent intent = new Intent(NewMessagerActivity.this,
							ListSmsManager.class);
					intent.putExtra("number", strNumber);
					intent.putExtra("body", SMSText);
					intent.putExtra("person", name);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(NewMessagerActivity.this,
							R.string.send_failed, Toast.LENGTH_SHORT).show();
					Log.e("ERROR", e.toString());
				}
			}
		});

		imgShowContactList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});

		// Ads
		if (HomeTabLayoutActivity.IS_SHOW_ADS) {
			callAds();
		}
	}

	/**
	 * The ad view stays GONE, taking no room, until onAdLoaded makes it visible, so a load that
	 * never completes shows nothing.
	 */
	private void callAds() {
		// Ad
		adView = (AdView) this.findViewById(R.id.adView);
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

	/** Lets the user choose where to pick a recipient from. */
	public void dialog() {
		// Labels and icons are parallel arrays, and their order fixes the switch cases below: 0
		// contacts, 1 call log, 2 SMS log.
		String[] items = {
				getString(R.string.add_contact_ac_from_contact),
				getString(R.string.add_contact_ac_from_call_log),
				getString(R.string.add_contact_ac_from_sms_log) };

		Integer imgid[] = { R.drawable.contacts, R.drawable.call_log,
				R.drawable.message };

		ListAdapter adapter = new ListMenuArrayAdapter(this, items, imgid);
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_contact_ac_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI);
							// This request code marks the contacts pick, handled in onActivityResult.
							startActivityForResult(intent,
									ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST);
							dialog.cancel();
							break;
						case 1:
							fromCallsLog();
							dialog.cancel();
							break;
						case 2:
							fromSmsLog();
							dialog.cancel();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * Shows the numbers from the calls log; the chosen one becomes the
	 * recipient address.
	 */
	public void fromCallsLog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.add_contact_from_log, null);

		TextView txt = (TextView) textEntryView
				.findViewById(R.id.txtTitleAddfrom);
		txt.setText(getText(R.string.add_contact_ac_add_from_call_dialog_title));

		dialog.setContentView(textEntryView);
		dialog.show();
		final ListView listViewAddLog = (ListView) textEntryView
				.findViewById(R.id.lv_contact_from_log);
		final ArrayList<Item_Add> arrayList = new ArrayList<Item_Add>();

		String strOrder = "date DESC";

		// The call log is read on the UI thread while the dialog is already showing, newest call
		// first; managedQuery leaves the cursor to the activity to manage.
		Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null, null,
				null, strOrder);
		final int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		final int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		while (managedCursor.moveToNext()) {
			boolean add = true;
			String itemName = managedCursor.getString(name);
			String itemNumber = managedCursor.getString(number);
			Item_Add item = new Item_Add(itemName, itemNumber);
			// Linear scan that keeps only the first row per number; since rows come newest first,
			// calls from one number at 10:00 and 09:00 leave just the 10:00 entry and its cached
			// name. Rows with a null number never match, so each of them is added.
			for (int i = 0; i < arrayList.size(); i++) {
				String strnum1 = arrayList.get(i).getNumber();
				if (strnum1 != null && strnum1.equals(itemNumber)) {
					add = false;
					break;
				}
			}
			if (add)
				arrayList.add(item);
		}

		AddItemAdapter adapter = new AddItemAdapter(this, 0, arrayList);

		listViewAddLog.setAdapter(adapter);
		listViewAddLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Item_Add item_add = (Item_Add) listViewAddLog
						.getItemAtPosition(position);
				// Only the number goes into the field; the cached name is not kept.
				edittextAddressMessage.setText(item_add.getNumber());

				dialog.cancel();
			}
		});
	}

	/**
	 * Shows the addresses from the SMS log; the chosen one becomes the
	 * recipient address.
	 */
	public void fromSmsLog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		factory = LayoutInflater.from(this);
		// The progress dialog stays up while the worker thread below reads the SMS log, and is
		// dismissed only when the picker is shown.
		progress = ProgressDialog.show(this, "Please wait",
				"Loading contact from SMS log", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Inflating, querying and filling the list all run on this worker thread; only
				// dialog.show and progress.dismiss are posted to the UI thread, so the dialog is
				// not on screen while its content is built.
				View textEntryView = factory.inflate(R.layout.add_contact_from_log, null);
				dialog.setContentView(textEntryView);
				TextView txt = (TextView) textEntryView
						.findViewById(R.id.txtTitleAddfrom);
				txt.setText(getText(R.string.add_contact_ac_add_from_sms_dialog_title));

				final ListView listViewAddLog = (ListView) textEntryView
						.findViewById(R.id.lv_contact_from_log);
				final ArrayList<Item_Add> arrayList = new ArrayList<Item_Add>();

				Uri message = Uri.parse("content://sms/");
				// The selection closes the provider's WHERE clause early to group by address
				Cursor c = getContentResolver()
						.query(message,
								new String[] { "DISTINCT address", "body",
										"date", "type" },
								"address IS NOT NULL) GROUP BY (address",
								null, "date DESC");
				if (c.moveToFirst()) {
					do {
						try {
							String strNumSms = c.getString(c
									.getColumnIndexOrThrow("address"));
							// One contacts lookup runs per distinct address; no match gives null.
							String steNameSms = getContactName(
									getApplicationContext(),
									c.getString(c.getColumnIndexOrThrow("address")));
							// A null name makes the equals call throw, and the catch puts the
							// number in place of the name.
							try {
								if (steNameSms.equals(null))
									steNameSms = strNumSms;
							} catch (Exception e) {
								steNameSms = strNumSms;
							}
							Item_Add item_add = new Item_Add(steNameSms,
									strNumSms);
							arrayList.add(item_add);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (c.moveToNext());
				}
				c.close();
				AddItemAdapter adapter = new AddItemAdapter(
						NewMessagerActivity.this, 0, arrayList);

				listViewAddLog.setAdapter(adapter);
				listViewAddLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Item_Add item_add = (Item_Add) listViewAddLog
								.getItemAtPosition(arg2);
						edittextAddressMessage.setText(item_add.getNumber());
						dialog.dismiss();
					}
				});
				NewMessagerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.show();
						progress.dismiss();
					}
				});
			}
		}).start();
	}

	/**
	 * Looks the number up through the PhoneLookup filter URI and returns the display name of the
	 * first row; it returns null when the query gives no cursor or no row.
	 */
	public String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactName;
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		ContentResolver cr = getContentResolver();
		String strNumber = "";

		// Any request code other than the two picks only reacts to resultCode 4. It then reads
		// DATA1 from the intent that started this activity, not from data.
		if (reqCode != ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CONTACTLIST
				&& reqCode != ActCode.ACT_CODE_RESULTS_PIC_CONTACT_CALL_LOG) {
			if (resultCode == 4) {
				Bundle b = getIntent().getBundleExtra("DATA1");
				Contact contact1 = (Contact) b.getSerializable("contact1");
				edittextAddressMessage.setText(contact1.getPhoneNumber());
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Either pick code with RESULT_OK comes here: the returned contact URI gives the name
			// and _ID, and every phone row for that _ID is joined with ", ", so numbers 111 and
			// 222 become "111, 222". A contact with no phone rows sets the field to the empty
			// string.
			Uri contactData = data.getData();
			Cursor cursor = getContentResolver().query(contactData, null,
					null, null, null);
			if (cursor.moveToFirst()) {
				// Stored in the field so the send button can pass it to ListSmsManager.
				name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String idResults = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor cPhone = cr
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { idResults }, null);
				while (cPhone.moveToNext()) {
					String phoneNumber = cPhone
							.getString(cPhone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (strNumber.length() > 0) {
						strNumber += ", " + phoneNumber;
					} else
						strNumber = phoneNumber;
				}
				cPhone.close();
			}
			cursor.close();
			edittextAddressMessage.setText(strNumber);
		}

		super.onActivityResult(reqCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// IS_SHOW_PASSWORDS is still true here unless send or back cleared it, so any other way of
		// leaving sets BLOCK_ON for the next onStart.
		if (HomeTabLayoutActivity.IS_SHOW_PASSWORDS) {
			HomeTabLayoutActivity.BLOCK_ON = true;
		} else {
			HomeTabLayoutActivity.BLOCK_ON = false;
		}

		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		// The lock screen is started only when BLOCK_ON from the last pause and ENABLE_PASS are
		// both true; the single & evaluates both flags.
		if (HomeTabLayoutActivity.BLOCK_ON & HomeTabLayoutActivity.ENABLE_PASS) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent);
		}
		// Set after the check, so the next pause asks for the lock again unless send or back
		// clears it first.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = true;
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the shared pause flag and opens the home screen with an explicit intent.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		// Clearing the flag before finish keeps onPause from setting BLOCK_ON for this exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
	}

	/**
	 * Sends through the default SmsManager with broadcast intents for the SMS_SENT and
	 * SMS_DELIVERED actions; split picks the multipart call, and the caller sets it from the part
	 * count of divideMessage.
	 */
	private void sendSMS(String phoneNo, String message, long date, boolean split) {
		String SENT = "SMS_SENT", DELIVERED = "SMS_DELIVERED";

		Intent sentMsgIntent = new Intent(SENT);
		// The sent report carries the send time and body as the senddate and sentbody extras, the
		// same time stored as date_sent in the sent-box row.
		sentMsgIntent.putExtra("senddate", date);
		sentMsgIntent.putExtra("sentbody", message);

		// The request code is the millisecond send time cast to int, so only its low 32 bits
		// count; the sent intent is FLAG_ONE_SHOT, while the delivery intent uses no flags.
		PendingIntent sentMsgPI = PendingIntent.getBroadcast(this, (int) date, sentMsgIntent,
				PendingIntent.FLAG_ONE_SHOT);
		PendingIntent deliveredMsgPI = PendingIntent.getBroadcast(this, (int) date, new Intent(
				DELIVERED), 0);

		SmsManager mSmsManager = SmsManager.getDefault();

		if (split) {
			Log.d("SMSTest", "Sending '" + message + "' in multiple parts.");

			// Break the message body into parts.
			ArrayList<String> parts = mSmsManager.divideMessage(message);

			Log.d("SMSTest", "" + parts.size() + " parts:");
			for (String p : parts) {
				Log.d("SMSTest", p);
			}

			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
			// sendMultipartTextMessage takes one sent and one delivery intent per part, so the
			// same two PendingIntent objects are listed once for each part.
			for (int i = 0; i < parts.size(); i++) {
				sentIntents.add(sentMsgPI);
				deliveryIntents.add(deliveredMsgPI);
			}

			mSmsManager.sendMultipartTextMessage(phoneNo, null, parts, sentIntents,
					deliveryIntents);
		} else {
			Log.d("SMSTest", "Sending single message: " + message);

			mSmsManager.sendTextMessage(phoneNo, null, message, sentMsgPI, deliveredMsgPI);
		}
	}
}
