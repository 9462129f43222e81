/*
 * Shared helpers for the call and SMS receivers: they read block-all switches from the private
 * "password" preferences file, test whether the current time falls inside a saved window, and
 * record blocked SMS. saveBlockedSMS fills in the entry, lets addthongbao vibrate and send the
 * local update broadcast, then writes the entry to history through SQLController. The getters read
 * preferences on every call, so an instance holds only its context.
 */
package com.garbeno.app.blocksmscall.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.data.Contact;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProcessReceiverEvent {

	private Context context;
	public static int NOTIFICATION_NEW_SMS_ID = 12121;
	public static int NOTIFICATION_BLOCK_SMS_ID = 2390489;
	public static int NOTIFICATION_BLOCK_CALL_ID = 2390489;

	public ProcessReceiverEvent(Context context) {		
		this.context = context;		
	}

	/**
	 * Vibrates for 500 ms only when the entry's notify flag is 1; the local broadcast that
	 * refreshes dialog info is sent either way.
	 */
	public void addthongbao(Contact contact) {		
		if (contact.isBolckNotify() == 1) {
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}
		
		/**
		 * send local broad for update dialog info
		 */
		Utils.sendLocalTransferSMS(context);
	}

	/**
	 * get Reference BlockAllCalls
	 * 
	 */
	public boolean getReferenceBlockAllCalls() {
		// False until "allcall_enabled" has been saved as true in the private "password" file.
		SharedPreferences prefs = context
				.getSharedPreferences("password", Context.MODE_PRIVATE);
		boolean isEnable = prefs
				.getBoolean("allcall_enabled",
						false);
		return isEnable;
	}

	/**
	 * save block SMS
	 * 
	 */
	public void saveBlockedSMS(Contact contact, String body, String address) {
		String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.US).format(new Date());
		contact.setIsRead(0);
		contact.setDate(dateh);
		contact.setBolckSMS(1);
		contact.setBolckCall(0);
		contact.setPhoneNumber(address);
		contact.setContent(body);	
		contact.setContent_phone(address);	
		addthongbao(contact);
		contact.setData(1);
		// add thong tin tin block
		SQLController data = new SQLController(context);
		data.insertContactHistory(contact);
	}

	
	/**
	 * get Reference BlockAll SMSs
	 * 
	 */
	public boolean getReferenceBlockAllSms() {
		SharedPreferences prefs = context
				.getSharedPreferences("password", Context.MODE_PRIVATE);
		boolean isEnable = prefs
				.getBoolean("allsms_enabled",
						false);
		return isEnable;
	}

	/**
	 * Whether now lies in the window saved by a time-window screen under prefsName, with keys
	 * hourBegin, minuteBegin, hourEnd, minuteEnd followed by keySuffix (default 00:00-23:59).
	 * An end before the begin runs over midnight.
	 */
	public boolean isInBlockTime(String prefsName, String keySuffix) {
		// Times are compared as minutes since midnight. Example: a window of 22:30-06:00 gives
		// begin 1350 and end 360, so the wrapping branch applies; at 23:10 the minute is 1390 and
		// matches, at 12:00 it is 720 and does not. The defaults give 0-1439, which covers the
		// whole day.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		int begin = prefs.getInt("hourBegin" + keySuffix, 0) * 60
				+ prefs.getInt("minuteBegin" + keySuffix, 0);
		int end = prefs.getInt("hourEnd" + keySuffix, 23) * 60
				+ prefs.getInt("minuteEnd" + keySuffix, 59);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (begin <= end) {
			return begin <= minute && minute <= end;
		}
		return minute >= begin || minute <= end;
	}

	/**
	 * Tells whether SMS block-all is limited to the window that isInBlockTime reads.
	 */
	public boolean getReferenceBlockAllSMSSetTime() {
		SharedPreferences prefs = context
				.getSharedPreferences("password", Context.MODE_PRIVATE);
		boolean is_SET_TIME_BLOCK = prefs
				.getBoolean("setTimeAllSMS",
						false);
		return is_SET_TIME_BLOCK;
	}

}
