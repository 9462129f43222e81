package com.garbeno.app.blocksmscall.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.ApplicationData;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.implement.AppNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//control call
public class CallStateListener extends PhoneStateListener {
	/**
	 * Handles call-state callbacks and records blocked incoming calls in the history table.
	 */
	private Context context;
	private ProcessReceiverEvent processReceiverEvent;//receiver called, and process ring
	private String messages = "";
	private AppNotification appNotification;//notification for blocked calls
	

	public CallStateListener(Context context) {
		this.context = context;
	}

	/**
	 * Only CALL_STATE_RINGING is handled. The helpers are rebuilt on each ring, and exceptions are
	 * printed and swallowed so a failure never escapes the telephony callback.
	 */
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING://call come
			try {
				processReceiverEvent = new ProcessReceiverEvent(context);
				appNotification = new AppNotification(context);
				blockCallReceiver(incomingNumber);			    
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;			
		
		default:
			break;
		}
	}

	/**
	 * Blocks when the number is in the stored block list, when "block all except contacts" is
	 * on and the number has no contact name, or when "block all calls" is on and now lies in its
	 * time window.
	 */
	private void blockCallReceiver(String incommingNumber) {
		Contact contactt = null;
		boolean isNeedBlock = false;
		//-----------------------------------------------------//
		/**
		 * check record
		 */
		contactt = ApplicationData
				.getInstan(context)
				.getSqlData()
				.getListShotContactBlosked(context, incommingNumber);
		if (contactt != null) {
			isNeedBlock = true;
		}
		
		/**
		 * not in contact
		 */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean checkBlockOutContact = prefs.getBoolean(context.getString(R.string.pref_cb_block_all_call_except_contacts), false);
		boolean blockAllNow = processReceiverEvent.getReferenceBlockAllCalls()
				&& processReceiverEvent.isInBlockTime("setimeAllCall", "");
		// The contact check runs only when the block list gave no match, so a stored entry keeps
		// its own notify flag.
		if (!isNeedBlock && (checkBlockOutContact || blockAllNow)) {
			String displayName = Utils.getContactName(context, incommingNumber);
			if (displayName == null || blockAllNow) {
				isNeedBlock = true;
			}

			if (isNeedBlock) {
				//showNotification
				int iShowNotification = 0;
				boolean isShowNotification = prefs.getBoolean(context.getString(R.string.pref_cb_notificaton_call), false);
				
				if (isShowNotification) {
					iShowNotification = 1;						
				}
				
				if(displayName==null || displayName.equalsIgnoreCase("")){
					displayName = Utils.getContactName(context, incommingNumber);
				}
				// The notify flag is 1 only when the call-notification preference is on.
				contactt = new Contact(incommingNumber, displayName, 1, iShowNotification);
			}
		}

		// contactt is non-null here, because both paths that set isNeedBlock also assign it.
		// Locale.US keeps the date digits ASCII whatever the device locale.
		if (isNeedBlock) {
			//end call
			Utils.blockCall(context);
			String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
					Locale.US).format(new Date());
			// The current contact lookup replaces the stored name; a number with no contact keeps
			// the name of its entry.
			String desplayName = Utils.getContactName(context, incommingNumber);
			contactt.setIsRead(0);
			contactt.setDate(dateh);
			contactt.setBolckCall(1);
			contactt.setPhoneNumber(incommingNumber);
			if (desplayName != null)
				contactt.setDisplayName(desplayName);
			saveSqlBlockCall(contactt, incommingNumber);
		}
	}

	// notify and store the blocked call in history
	private void saveSqlBlockCall(Contact contact, String incommingNumber) {
		// The notification is shown only when the notify flag is 1. The order is vibrate, insert
		// the history row, then broadcast.
		if (contact.isBolckNotify() == 1) {
			appNotification.callNotificationCall(
					incommingNumber, contact.getDisplayName(), messages);
		}
		String dateh = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
				.format(new Date());
		contact.setIsRead(0);
		contact.setBolckCall(1);
		contact.setBolckSMS(0);
		contact.setDate(dateh);
		contact.setData(1);
		contact.setPhoneNumber(incommingNumber);
		//thong bao
		processReceiverEvent.addthongbao(contact);
		
		SQLController data = new SQLController(context);
		data.insertContactHistory(contact);
		
		/**
		 * send local broad for update dialog info
		 */
		Utils.sendLocalTransferSMS(context);
	}
}
