/*
 * Background service that watches the phone's call state and, on ringing, passes the caller's
 * number to ProcessBlockCall.blockCall. onCreate registers the listener, and onDestroy unregisters
 * the same listener instance with LISTEN_NONE. The static SQLController and cached contact list
 * are shared with other classes through getSqlData. They are filled by onStartCommand, or lazily
 * by the first getSqlData call.
 */
package com.garbeno.app.blocksmscall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.process.ProcessBlockCall;

import java.util.ArrayList;

public class BlockCallService extends Service {
	private static SQLController sqlData;
	Context context;

	ProcessBlockCall processBlockCall;


	/**
	 * Cached result of getListContactBlosked. It is reloaded only in onStartCommand, on the first
	 * getSqlData creation, or through the setter. blockCall queries the controller directly and
	 * does not read this list.
	 */
	private static ArrayList<Contact> listContacts = new ArrayList<Contact>();

	/**
	 * The same listener instance must be passed to both listen calls, or the LISTEN_NONE call in
	 * onDestroy would not stop the updates.
	 */
	phoneStateListener phoneListener = new phoneStateListener();
	


	class phoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// no phone activity
			case TelephonyManager.CALL_STATE_IDLE:			
				break;
			// ringing state
			case TelephonyManager.CALL_STATE_RINGING:
				
				// Blocking runs before the Ringing toast, so when a match is found the call is
				// ended while that toast is still being shown.
				processBlockCall.blockCall(incomingNumber);
				
				Toast.makeText(getApplicationContext(), "Ringing",
						Toast.LENGTH_SHORT).show();
				Log.d("Block Call Service", "Ringing");
				break;
			// calling state
			case TelephonyManager.CALL_STATE_OFFHOOK:
				
				
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("Block Call Service", "onBind");
		
		// Returning null means clients cannot bind. The service runs only through start commands.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			
			// Each start command replaces the shared controller with a new one, which every later
			// getSqlData call returns.
			sqlData = new SQLController(getApplicationContext());
			listContacts = sqlData.getListContactBlosked();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after killing it, which keeps the
		// call listener active.
		return START_STICKY;
	}

	
	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {		
		super.onStart(intent, startId);
		Log.d("Block Call Service", "Onstart");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// processBlockCall is created before the listener is registered, so a ringing callback
		// never finds it null.
		processBlockCall = new ProcessBlockCall(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		Log.d("Block Call Service", "OnCreate");
	}
	/**
	 * Creates the controller on the first call only. Later calls return the existing instance, and
	 * the cached list is not refreshed.
	 */
	public static SQLController getSqlData(Context context) {
		if (sqlData == null) {
			sqlData = new SQLController(context);
			listContacts = sqlData.getListContactBlosked();
			
		}
		return sqlData;
	}
	public static void setSqlData(SQLController sqlData) {
		BlockCallService.sqlData = sqlData;
	}
	public static ArrayList<Contact> getListContacts() {
		return listContacts;
	}
	public static void setListContacts(ArrayList<Contact> listContacts) {
		BlockCallService.listContacts = listContacts;
	}
	
	
}
