/*
 * Ends a ringing call when its number matches a stored entry that blocks calls. blockCall reads
 * the stored entries through BlockCallService's shared SQLController. On the first match it ends
 * the call, optionally posts a notification, and writes a timestamp back to that entry.
 * processEndCall mutes the ring stream while it ends the call, then sends a local broadcast so UI
 * listeners can reload. A Ringtone can be attached through the setter and stopped with
 * stopPlaySound.
 */
package com.garbeno.app.blocksmscall.process;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.quaretec.app.blocksmscall.utils.Settings.StringUtils;
import com.quaretec.app.blocksmscall.utils.Settings.UISettings;
import com.garbeno.app.blocksmscall.HomeTabLayoutActivity;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.service.BlockCallService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProcessBlockCall {

	Context context;
	private ITelephony telephonyService;

	AudioManager localAudioManager;
	private Ringtone ringtone;

	private NotificationManager mNotifiManager;
	/**
	 * A fixed notification id, so each new blocked-call notification replaces the previous one
	 * instead of stacking.
	 */
	private static int NOTIFICATION_BLOCK_CALL_ID = 2390489;

	int d;
	int ringerMode;

	public ProcessBlockCall(Context context) {
		this.context = context;
		localAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	// check block call
	public void blockCall(final String incommingNumber) {

		Toast.makeText(context, "Block Call", Toast.LENGTH_SHORT).show();
		Log.d("ProcessBlockCall - Block Call", "begin block");
		// The incoming number is cleaned once and then compared against every stored entry inside
		// the loop.
		String phoneNumberInComDelZero = StringUtils.deleteChar(incommingNumber);

		String dateh = "";
		try {
			// getSqlData creates the shared controller if the service has not done so yet, so this
			// works even before onStartCommand has run.
			for (Contact contact : BlockCallService.getSqlData(context)
					.getListContactBlosked()) {
				String contactPhoneNumber = contact.getPhoneNumber();
				String phoneNumberDelZero = StringUtils
						.deleteChar(contactPhoneNumber);

				// Only an entry that blocks calls matches a caller whose number has digits. Matching
				// runs both ways: the raw incoming number may contain the stored number after
				// deleteChar, or the stored number may contain the incoming one after deleteChar.
				if (contact.getBolckCall() == 1 && phoneNumberInComDelZero.length() > 0
						&& (incommingNumber.contains(phoneNumberDelZero)
						|| contactPhoneNumber.contains(phoneNumberInComDelZero))) {

					Toast.makeText(context, "End Call", Toast.LENGTH_SHORT)
							.show();
					processEndCall();

					Log.d("ProcessBlockCall - Block Call", "End Call");

					// The notification is posted only when the entry's notify flag equals 1. The
					// call is ended whatever the flag's value.
					if (contact.isBolckNotify() == 1) {
						callNotification(incommingNumber,
								contact.getDisplayName());
					}

					// The pattern gives a zero-padded year/month/day date and a 24-hour time with
					// seconds.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

					dateh = df.format(new Date());

					contact.setDate(dateh);

					contact.setData(1);

					// The time and the data flag are saved back through updateContact. The break
					// stops at the first matching entry, so each ringing call updates at most one
					// entry.
					BlockCallService.getSqlData(context).updateContact(contact);
					break;
				}
			}
		} catch (Exception e) {
			// An exception here, including one from the database before a match, is only printed.
			// If it occurs before processEndCall, the call keeps ringing.
			e.printStackTrace();
		}

	}

	// process end call
	public void processEndCall() {
		// mute the ringer while ending the call
		AudioManager amanager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		amanager.setStreamMute(AudioManager.STREAM_RING, true);
		// end call
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The call is ended through TelecomManager once the non-public getITelephony method
			// was reached by reflection. The history broadcast is sent only if endCall returns
			// without throwing.
			Class<?> c = Class.forName(telephony.getClass().getName());
			Method m;
			m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(telephony);
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			Log.d("ProcessBlockCall - processEndCall", "EndCall");
			// send intent to load new history call;
			sendBroadCasdReceiveCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ring stream is unmuted after the try/catch, so the mute is undone even when ending
		// the call throws.
		amanager.setStreamMute(AudioManager.STREAM_RING, false);
	}

	private void callNotification(String incomming, String name) {
		// Get a reference to the NotificationManager:
		mNotifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon_call_blocked,
				context.getString(R.string.add_check_block_call),
				System.currentTimeMillis());
		
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(context, HomeTabLayoutActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing HomeTabLayoutActivity instance to the front
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("name", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The notification body puts the entry's display name on one line and the incoming number
		// on the next.
		String notificationtext = name + " " + "\n" + incomming;
		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name), notificationtext,
				pendingIntent);

		mNotifiManager.notify(NOTIFICATION_BLOCK_CALL_ID, notification);
	}

	/**
	 * The broadcast stays inside the app process. Only receivers registered with
	 * LocalBroadcastManager for ACTION_UPDATE_UI_MESSAGE get it.
	 */
	private void sendBroadCasdReceiveCall(){
		Intent intent = new Intent(UISettings.ACTION_UPDATE_UI_MESSAGE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public Ringtone getRingtone() {
		return ringtone;
	}

	public void setRingtone(Ringtone ringtone) {
		this.ringtone = ringtone;
	}

	/**
	 * The null check lets this be called safely when no ringtone was ever attached through
	 * setRingtone.
	 */
	public void stopPlaySound() {
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}
}
