/*
 * Lists the latest SMS of each address from the system SMS provider, with a count of unread
 * messages per address, and records whether sent messages went out. A background AsyncTask runs
 * the provider queries: getListSMS fills listSmsTemp off the main thread, then reloadListSMS hands
 * it to the shared static adapter and keeps the scroll position. A local UI-update broadcast
 * starts the same reload, and an SMS_SENT broadcast rewrites the type of the matching sent row.
 * Tapping a row opens that conversation and marks its inbox messages read. A back press may go
 * through a rate screen first.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.banana.lib.AppSelfLib;
import com.quaretec.app.blocksmscall.utils.Settings.UISettings;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.adapter.TabSmsAdapter;
import com.garbeno.app.blocksmscall.data.NewSms;
import com.garbeno.app.blocksmscall.implement.AppNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TabSmsActivity extends Activity {

	public static final int OPEN_TABSMS = 1;
	public static final int SEND_DATA_FROM_TABSMS_ACTIVITY = 2;

	private ListView listView;
	/**
	 * The click listener indexes into this by position, so it must hold the rows in the order the
	 * adapter shows them.
	 */
	private ArrayList<NewSms> listSmsTemp = new ArrayList<NewSms>();

	private Context context;

	/**
	 * Static, so it outlives this activity instance; each onCreate replaces it.
	 */
	public static TabSmsAdapter adapter = null;

	private Button btnNewSms;

	/**
	 * Static lock shared by all instances; it guards only the start of the load task, not the
	 * queries.
	 */
	static Object stateChanged = new Object();

	private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			aSyncUpdateListSms();
		}
	};
	
	private final int requestCodeShowRate = 542332;
	private boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity);

		listView = (ListView) findViewById(R.id.lvSms);
		btnNewSms = (Button) findViewById(R.id.btnNewSms);
		btnNewSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
				Intent sendIntent = new Intent(TabSmsActivity.this,
						NewMessagerActivity.class);
				startActivity(sendIntent);
			}
		});
		context = this;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					// position indexes listSmsTemp, which must match the adapter's row order.
					NewSms sms = listSmsTemp.get(position);
					Intent intent = new Intent(TabSmsActivity.this,
							ListSmsManager.class);
					intent.putExtra("number", sms.getNumberphone());
					intent.putExtra("body", sms.getBody());
					intent.putExtra("person", sms.getPerson());
					startActivity(intent);

					// After the conversation is opened, every inbox message from this address is
					// set to read, and then Utils.sendLocalTransferSMS is called.
					ContentValues values = new ContentValues();
					values.put("read", true);
					getContentResolver().update(Uri.parse("content://sms/inbox"), values,
							"address=?", new String[] { sms.getNumberphone().toString() });

					Utils.sendLocalTransferSMS(context);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});

		adapter = new TabSmsAdapter(this, listSmsTemp);
		listView.setAdapter(adapter);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(uiReceiver,
				new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));
		
		// Only senders holding SEND_SMS can deliver SMS_SENT here; onDestroy unregisters it
		// together with the local receiver.
		registerReceiver(receiverSendSMS, new IntentFilter("SMS_SENT"),
				android.Manifest.permission.SEND_SMS, null);
		// First load; the adapter starts with the empty list and gets the rows when the task ends.
		aSyncUpdateListSms();
	}

	private void aSyncUpdateListSms() {
		synchronized (stateChanged) {
			new SmsAsyncTaskNoProgress().execute();
		}
	}

	/**
	 * Builds one NewSms per address with a formatted date, and for unread rows it counts that
	 * address's unread inbox messages.
	 */
	private void getListSMS() {
		// A fresh list is built each time, so the adapter keeps showing the old one until
		// reloadListSMS hands this one over; listSmsTemp takes it only once it is filled.
		ArrayList<NewSms> listSmsTemp = new ArrayList<NewSms>();
		// Get the latest sms of each address
		Uri inboxURI = Uri.parse("content://sms");
		
		// The selection closes and reopens the parentheses that SQLite's query builder puts around
		// it, which adds GROUP BY address, so each address yields one row; date DESC puts the
		// newest first.
		Cursor c = getContentResolver().query(
				inboxURI,
				new String[] { "DISTINCT address", "_id", "thread_id",
						"person", "body", "date", "type", "read" },
				"address IS NOT NULL) GROUP BY (address", null, "date DESC");

		// The first record is the most recent sms
		if (c.moveToFirst()) {
			do {
				String person = c.getString(c.getColumnIndexOrThrow("person"));
				// A null person and the value 0 both become an empty string.
				if (person == null || person.equalsIgnoreCase("0")) {
					person = "";
				}
				String address = c.getString(c.getColumnIndexOrThrow("address"));
				String body = c.getString(c.getColumnIndexOrThrow("body"));
				// The date column is read as text and parsed as milliseconds; a value that is not
				// a number throws NumberFormatException.
				long date = Long.parseLong(c
						.getString(c.getColumnIndexOrThrow("date")));

				// The pattern is 24-hour hours:minutes then day/month/year, formatted in the
				// device time zone with US-locale digits.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy",
						Locale.US);
				String finalDateString = sdf.format(date);
				// index stays 0 for read rows and becomes the unread count otherwise.
				int index = 0;
				String type = c.getString(c.getColumnIndexOrThrow("type"));
				int isRead = c.getInt(c.getColumnIndexOrThrow("read"));
				int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
				NewSms newSms = new NewSms(_id, address, body, person,
						finalDateString, index, type, isRead);

				// For an unread row, a second query counts unread inbox messages from the same
				// address; three such messages give index 3.
				if (isRead == 0) {
					Uri SMS_INBOX = Uri.parse("content://sms/inbox");
					Cursor unreadCursor = getContentResolver().query(
							SMS_INBOX,
							null,
							"address=? and "
									+ android.provider.Telephony.Sms.READ
									+ " = 0", new String[] { address }, null);
					int unreadMessagesCount = unreadCursor.getCount();
					unreadCursor.close();
					newSms.setIndex(unreadMessagesCount);
				}
				listSmsTemp.add(newSms);
			} while (c.moveToNext());
		}
		c.close();
		this.listSmsTemp = listSmsTemp;
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			AppNotification.cancelSMSNotification(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		boolean isShowRateDialog = false;

		try {
			isShowRateDialog = AppSelfLib.showRateActivityOnBack(this, 1,
					requestCodeShowRate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isShowRateDialog) {
			// The back press goes to the parent activity that hosts the tabs, and then this tab
			// finishes.
			getParent().onBackPressed();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeShowRate) {
			getParent().onBackPressed();
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("STATUS", "onPause");
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiver);
		unregisterReceiver(receiverSendSMS);
		Log.d("STATUS", "onDestroy");
		super.onDestroy();
	}

	private void reloadListSMS() {
		try {
			// Keep the scroll position while refreshing the list
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			adapter.setListSMS(listSmsTemp);
			adapter.notifyDataSetChanged();
			listView.setSelectionFromTop(index, top);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	
	/**
	 * Sets the sent row whose date_sent equals time to type 2 on success or 5 on failure, which
	 * are the Telephony sent and failed message types, and then calls Utils.sendLocalTransferSMS.
	 */
	private void updateType(long time, boolean isSendingOK) {
		ContentValues values = new ContentValues();
		if (isSendingOK) {
			values.put("type", 2);
		} else {
			values.put("type", 5);
		}
		getContentResolver().update(Uri.parse("content://sms/sent/"), values,
				"date_sent=?", new String[] { Long.toString(time) });
		
		Utils.sendLocalTransferSMS(context);
		
	}

	private class SmsAsyncTaskNoProgress extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Only the provider queries run here; the UI update waits for onPostExecute.
			getListSMS();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute already runs on the main thread, where reloadListSMS may touch the
			// ListView.
			TabSmsActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Reloading the list data
					reloadListSMS();
				}
			});

			super.onPostExecute(result);
		}

	}

	private BroadcastReceiver receiverSendSMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only RESULT_OK counts as sent; every other result code marks the message failed.
			int resultCode = getResultCode();
			// senddate is the value updateType matches against date_sent; if the key is missing,
			// getLong returns 0.
			long senddate = intent.getExtras().getLong("senddate");
			boolean isSendingOK = false;
			switch (resultCode) {
			case Activity.RESULT_OK:
				isSendingOK = true;
				break;
			}
			updateType(senddate, isSendingOK);
		}
	};
}
