/*
 * Intercepts incoming SMS broadcasts and decides for each message whether to block it.
 * blockSMSReceiver decodes each PDU and applies the preference rules (unknown sender, or block-all
 * inside its window); when those do not block, it searches the stored block list by number or
 * content. A blocked message aborts the broadcast, is deleted from the inbox, is notified if its
 * entry asks for that, and is saved to history. When this app is the default SMS app on KitKat or
 * later, it writes unblocked messages to the inbox itself.
 */
package com.garbeno.app.blocksmscall.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.ApplicationData;
import com.garbeno.app.blocksmscall.ListSmsManager;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.implement.AppNotification;

import java.util.Locale;

public class SMSReceiver extends BroadcastReceiver {
	private ProcessReceiverEvent processReceiverEvent;
	private AppNotification appNotification;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Kept in a field because blockSMSReceiver and its helpers read the context from here,
			// and the field is set before any of them runs.
			this.context = context;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				final String action = intent.getAction();
				// Only SMS_RECEIVED_ACTION is handled. The helpers are rebuilt for each such
				// broadcast, and any exception is printed and swallowed.
				if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
					appNotification = new AppNotification(context);
					processReceiverEvent= new ProcessReceiverEvent(context);				
					blockSMSReceiver(bundle);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context context;

	/**
	 * Block SMS receiver
	 * 
	 */
	@SuppressLint("NewApi")
	private void blockSMSReceiver(Bundle bundle) {
		// retrieve the SMS message received
		Object[] smsExtra = (Object[]) bundle.get("pdus");
		// With no PDUs nothing is checked, but the local update broadcast at the end is still
		// sent.
		if (smsExtra != null) {
			boolean isNeedBlockNonContacts = false;
			
			/**
			 * check need block non contact
			 */
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);			
			isNeedBlockNonContacts = prefs.getBoolean(context.getString(R.string.pref_cb_block_all_sms_except_contacts), false);
			// True when SMS block-all is on and either no time limit is set or now lies in the
			// window stored in the "setTimeAllSMS" file under keys ending in "SMS", such as
			// hourBeginSMS.
			boolean isBlockAllNow = processReceiverEvent.getReferenceBlockAllSms()
					&& (!processReceiverEvent.getReferenceBlockAllSMSSetTime()
							|| processReceiverEvent.isInBlockTime("setTimeAllSMS", "SMS"));
			
			
			// Process all the sms messages in the block
			for (int i = 0; i < smsExtra.length; i++) {
				SmsMessage sms = SmsMessage
						.createFromPdu((byte[]) smsExtra[i]);

				// Get the details of the smsMessage
				String body = sms.getMessageBody();
				long time = sms.getTimestampMillis();
				String address = sms.getOriginatingAddress();
				String displayName = "";
				boolean isBlock = false;
				Contact contact;
				// Preference rules run first. When block-all is off, a sender who has a contact
				// name still falls through to the stored block list.
				if(isNeedBlockNonContacts || isBlockAllNow){
					displayName = Utils.getContactName(context,
							address);
				
					// A sender with no contact name is blocked, and so is every sender while
					// block-all is on. displayName becomes "" so the later empty check takes the
					// name from the entry.
					if (displayName == null || isBlockAllNow) {
						isBlock = true;
					}
					if (displayName == null) {
						displayName = "";
					}									
					
					if(isBlock){						
						int iShowNotification = 0;
						boolean isShowNotification = prefs.getBoolean(context.getString(R.string.pref_cb_notification_sms), false);
						
						if (isShowNotification) {
							iShowNotification = 1;						
						}						
						
						contact = new Contact(address, displayName, 0, 1, iShowNotification, body);
						
					}else{
						 contact = blockSMSInListBlock(body, address, time);
					}
				}else{
					 contact = blockSMSInListBlock(body, address, time);
				}

				// A non-null entry means block. abortBroadcast stops the ordered broadcast from
				// reaching later receivers, and deleteSMS removes any copy already in the inbox.
				if (contact != null) {
					// hide sms
					abortBroadcast();
					isBlock = true;
					deleteSMS(context, body, address, time);
					// An empty name here means either no contact was found or the preference rules
					// were skipped, so the name from the entry is shown.
					if(displayName==null || displayName.equalsIgnoreCase("")){
						displayName = contact.getDisplayName();
					}
					if (contact.isBolckNotify() == 1) {
						appNotification.blockSMSNotification(address, displayName, body);
					}
					processReceiverEvent.saveBlockedSMS(contact, body, address);
				}					
				

				String myPackageName = context.getPackageName();
				// As the default SMS app on KitKat or later, this app stores incoming messages
				// itself, so the broadcast is aborted and unblocked messages are written to the
				// inbox here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
					if (Telephony.Sms.getDefaultSmsPackage(context).equals(
							myPackageName)) {
						// remove broadcat for version 4.4
						abortBroadcast();
						// add for version KIT KAT to SMS box if not block.
						if (!isBlock) {
							// khong chan
							try {
								// The new-message notification and sound are skipped when the
								// sender matches the conversation last opened in ListSmsManager;
								// the inbox insert happens either way.
								String curentNumber = ListSmsManager.lastedSMSOpened;
								// notifi voi lastest sms contact curentNumber
								if (!curentNumber.equals(address)) {
									displayName = Utils
											.getContactName(context, address);
									appNotification.newSMSNotification(address,
											displayName, body);
									appNotification.playNotification();
								}

								ContentValues values = new ContentValues();
								values.put("address", address);
								values.put("body", body);
								values.put("person", displayName);
								context.getContentResolver().insert(
										Uri.parse("content://sms/inbox"), values);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
		}


		/**
		 * send local broad for update dialog info
		 */
		Utils.sendLocalTransferSMS(context);
	}
	

	/**
	 * Returns the first stored entry that either matches the sender under PhoneNumberUtils.compare
	 * with its SMS flag at 1, or whose content occurs in the body ignoring case, whatever the
	 * sender. For example, content "promo" matches the body "PROMO code". Returns null when
	 * nothing matches.
	 */
	private Contact blockSMSInListBlock(String body, String address, long time) {
		Contact contactt = null;
		for (Contact contact : ApplicationData
				.getInstan(context).getSqlData()
				.getListContactBlosked()) {			
			//check phone number
			boolean isInBlocker = PhoneNumberUtils.compare(address,
					contact.getPhoneNumber());
			String blockContent = contact.getContent();
			boolean isBlockContent = false;
			if(body != null && contact.getContent() !=null){
				isBlockContent = body.toLowerCase(Locale.US).contains(blockContent.toLowerCase(Locale.US));
			}
			
			if ((isInBlocker && contact.isBolckSMS() == 1)
					|| isBlockContent) {
				contactt = contact;
				// hide sms
				abortBroadcast();
				break;
			}
		}
		return contactt;
	}

	/**
	 * A sender matches when PhoneNumberUtils.compare accepts it or the stored address contains
	 * number as a substring; any failure is printed and swallowed.
	 */
	private void deleteSMS(Context context, String message, String number,
			long time) {
		Cursor c = null;
		try {
			// Delete the newest inbox message from this sender with the same body,
			// received at or after the given time

			Uri uriSms = Uri.parse("content://sms/inbox");
			c = context.getContentResolver().query(
					uriSms,
					new String[] { "_id", "thread_id", "address", "person",
							"date", "body" }, null, null, "date DESC");
			int deleted = 0;
			if (c != null && c.moveToFirst()) {
				do {
					long id = c.getLong(0);
					String address = c.getString(2);
					String body = c.getString(5);
					String date = c.getString(4);
					Long timestamp = Long.parseLong(date);

					// hide sms
					boolean isInBlocker = PhoneNumberUtils.compare(address,
							number);

					if ((timestamp >= time) && message.equals(body)
							&& (isInBlocker || address.contains(number))) {
						// deleted counts deletions, so only the newest matching row is removed.
						if (deleted == 0) {
							context.getContentResolver().delete(
									Uri.parse("content://sms/" + id), null,
									null);
							deleted++;

						}
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

}
