/*
 * Runs the app's SMS receiver and call services under Robolectric and checks what gets blocked,
 * recorded and notified. EndCallShadow replaces TelecomManager's endCall to count ended calls.
 * setUp lists a number that blocks SMS, a number that blocks calls and an entry with the content
 * "Lottery". It also registers a low-priority receiver whose passedOn flag shows whether the
 * ordered SMS broadcast got past this app. SMS tests build a PDU, store the message as the phone's
 * SMS app would, broadcast it, and check passedOn, the inbox, the history table and notifications.
 * Call tests set a ringing state on the TelephonyManager shadow.
 */
package com.garbeno.app.blocksmscall.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.TestApp;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.service.BlockCallService;
import com.garbeno.app.blocksmscall.service.IncomingCallService;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephony;

/** The blocking jobs, each from its broadcast or from the call service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingTest.EndCallShadow.class)
public class BlockingTest {

	/** Counts the calls ended through TelecomManager. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		/**
		 * The counter is static because Robolectric makes the shadow instances; setUp sets it back
		 * to 0.
		 */
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	private static final String SMS_NUMBER = "+15550101";
	private static final String CALL_NUMBER = "+15550102";

	private Application app;
	private SQLController db;
	private boolean passedOn;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		app = RuntimeEnvironment.getApplication();
		// Another package is the default SMS app, so receiveSms stores each message itself before
		// broadcasting.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		EndCallShadow.ended = 0;
		db = new SQLController(app);
		db.insertInsert(new Contact(SMS_NUMBER, "Spam", 0, 1, 1, null));
		db.insertInsert(new Contact(CALL_NUMBER, "Caller", 1, 0, 1, null));
		// A later test sends "LOTTERY" in upper case from an unlisted number and it is blocked, so
		// content matching ignores case.
		db.insertInsert(new Contact("09XXX", null, 0, 0, 0, "Lottery"));
		// A receiver after this app's, as the phone's SMS app would be.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority -1 runs after receivers at the default 0, so this one sees the broadcast only
		// if the app's receiver did not abort it.
		filter.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passedOn = true;
			}
		}, filter);
	}

	/** An SMS-DELIVER PDU, sent 2020-01-01 in GSM 7-bit text. */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		out.write(0);
		out.write(0x04);
		// The address length counts digits, not bytes.
		out.write(digits.length());
		// The type byte differs with a leading plus, which has already been stripped from the
		// digits.
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		String semi = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < semi.length(); i += 2) {
			// Digits go in swapped pairs, with F padding an odd count. "15550101" gives 0x51,
			// 0x55, 0x10, 0x10.
			out.write(Integer.parseInt("" + semi.charAt(i + 1) + semi.charAt(i), 16));
		}
		out.write(0);
		out.write(0);
		for (int b : new int[] { 0x02, 0x10, 0x10, 0, 0, 0, 0 }) {
			out.write(b);
		}
		// The length is the number of 7-bit characters, not of bytes written.
		out.write(body.length());
		int bits = 0, acc = 0;
		for (char c : body.toCharArray()) {
			// Each character's 7 bits go above the bits still pending, and whole bytes are
			// flushed. "Hi" (0x48, 0x69) gives 0xC8, then a leftover 0x34 written after the loop.
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
				out.write(acc & 0xff);
			}
		}
		if (bits > 0) {
			out.write(acc);
		}
		return out.toByteArray();
	}

	/** The SMS as the phone's SMS app has stored it, then its ordered broadcast. */
	private void receiveSms(String from, String body) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", body);
		// Stored first, so inboxCount shows whether the receiver removed it.
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		// Reset before each broadcast, so assertions see only this message's fate.
		passedOn = false;
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(from, body) });
		app.sendOrderedBroadcast(intent, null);
		// Ordered broadcasts are delivered on the main looper; idling runs every receiver in
		// priority order.
		ShadowLooper.idleMainLooper();
	}

	private int inboxCount(String from) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
				"address=?", new String[] { from }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private boolean notified(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id) != null;
	}

	private void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("data1", number);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	private void setDefault(int keyId, boolean value) {
		// commit writes synchronously, so the receiver reads the new value at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(keyId), value).commit();
	}

	/** Saves a window from now + beginHours to now + endHours (whole hours, minutes 0 and 59). */
	private void setWindow(String prefs, String suffix, int beginHours, int endHours) {
		// Adding 24 before the modulo keeps negative offsets in range. At hour 0 a begin of -1
		// gives 23. At hour 22, offsets +1 and +2 give 23:00 to 00:59.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		app.getSharedPreferences(prefs, 0).edit()
				.putInt("hourBegin" + suffix, (hour + beginHours + 24) % 24)
				.putInt("minuteBegin" + suffix, 0)
				.putInt("hourEnd" + suffix, (hour + endHours + 24) % 24)
				.putInt("minuteEnd" + suffix, 59).commit();
	}

	private void ring(String number) {
		TelephonyManager telephony = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Idling delivers the new call state to the listeners the services registered.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void smsFromListedNumberIsStoppedRemovedRecordedAndNotified() {
		receiveSms(SMS_NUMBER, "Buy now");

		// The broadcast was aborted, the phone's stored copy removed, and a history row with the
		// sender and body kept.
		assertFalse(passedOn);
		assertEquals(0, inboxCount(SMS_NUMBER));
		List<Contact> history = db.getAllContactBlockedHistory();
		assertEquals(1, history.size());
		assertEquals(SMS_NUMBER, history.get(0).getPhoneNumber());
		assertEquals("Buy now", history.get(0).getContent());
		assertTrue(notified(ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID));
	}

	@Test
	public void smsFromAnybodyElsePasses() {
		receiveSms("+15550199", "See you at noon");

		assertTrue(passedOn);
		assertEquals(1, inboxCount("+15550199"));
		assertEquals(0, db.getAllContactBlockedHistory().size());
	}

	@Test
	public void smsWithListedContentIsBlockedWithoutNotifyWhenTheRuleSaysSo() {
		receiveSms("+15550199", "You won the LOTTERY today");

		assertFalse(passedOn);
		assertEquals(0, inboxCount("+15550199"));
		// The content rule blocks an unlisted sender, records it, and posts no block notification.
		assertEquals("+15550199", db.getAllContactBlockedHistory().get(0).getPhoneNumber());
		assertFalse(notified(ProcessReceiverEvent.NOTIFICATION_BLOCK_SMS_ID));
	}

	@Test
	public void smsNotInContactsIsBlockedOnlyWhenThatSettingIsOn() {
		addContact("Alice", "555-0111");
		setDefault(R.string.pref_cb_block_all_sms_except_contacts, true);

		// Alice's contact "555-0111" matches "+15550111" across formats, so her message passes.
		receiveSms("+15550111", "Hi from Alice");
		assertTrue(passedOn);
		receiveSms("+15550199", "Hi from a stranger");
		assertFalse(passedOn);
		// Only the stranger's message is recorded.
		assertEquals(1, db.getAllContactBlockedHistory().size());
	}

	@Test
	public void blockAllSmsFollowsItsWindowWhenTheWindowApplies() {
		app.getSharedPreferences("password", 0).edit().putBoolean("allsms_enabled", true)
				.putBoolean("setTimeAllSMS", true).commit();
		addContact("Alice", "555-0111");

		// A window starting an hour ahead does not contain now, so even a contact's message
		// passes.
		setWindow("setTimeAllSMS", "SMS", 1, 2);
		receiveSms("+15550111", "outside the window");
		assertTrue(passedOn);

		// A window from an hour ago to an hour ahead contains now, so a contact's message is
		// blocked too.
		setWindow("setTimeAllSMS", "SMS", -1, 1);
		receiveSms("+15550111", "inside the window");
		assertFalse(passedOn);

		app.getSharedPreferences("password", 0).edit().putBoolean("setTimeAllSMS", false).commit();
		setWindow("setTimeAllSMS", "SMS", 1, 2);
		// With the window switch off, blocking holds at any time, whatever the saved window says.
		receiveSms("+15550111", "window off");
		assertFalse(passedOn);
	}

	@Test
	public void asDefaultSmsAppAPassingSmsIsStoredAndNotified() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		// With no notification sound to play, the SMS is still stored.
		receiveAsDefault("+15550198");
		assertEquals(1, inboxCount("+15550198"));

		// Gives the MediaPlayer shadow the default notification sound, so the receiver can play
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
		receiveAsDefault("+15550199");

		// As the default app it ends the broadcast, stores the message itself and posts the
		// new-SMS notification.
		assertFalse(passedOn);
		assertEquals(1, inboxCount("+15550199"));
		assertTrue(notified(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID));
	}

	/** The SMS's broadcast alone: as the default SMS app, this app stores it. */
	private void receiveAsDefault(String from) {
		// Unlike receiveSms, nothing is stored beforehand: any inbox row must come from the app.
		passedOn = false;
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(from, "Hello") });
		app.sendOrderedBroadcast(intent, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void blockCallServiceEndsCallsFromEntriesThatBlockCallsOnly() {
		// The flags are 0 and the start id is 1.
		Robolectric.buildService(BlockCallService.class).create().startCommand(0, 1);

		ring("");
		ring(SMS_NUMBER);
		// An empty number and the SMS-only entry are both left ringing.
		assertEquals(0, EndCallShadow.ended);
		ring("555-0102");
		// "555-0102" matches the listed "+15550102" and is ended.
		assertEquals(1, EndCallShadow.ended);
		assertEquals(1, db.getListContactBlosked().get(1).getData());
	}

	@Test
	public void ringingCallFromListedNumberIsEndedRecordedAndNotified() {
		Robolectric.buildService(IncomingCallService.class).create().startCommand(0, 1);

		ring("555-0102");
		assertEquals(1, EndCallShadow.ended);
		Contact row = db.getAllContactBlockedHistory().get(0);
		// The history row keeps the number as it rang and is flagged as a call.
		assertEquals("555-0102", row.getPhoneNumber());
		assertEquals(1, row.getBolckCall());
		assertTrue(notified(ProcessReceiverEvent.NOTIFICATION_BLOCK_CALL_ID));

		ring("+15550199");
		assertEquals(1, EndCallShadow.ended);
		// An unlisted caller is neither ended nor recorded.
		assertEquals(1, db.getAllContactBlockedHistory().size());
	}

	@Test
	public void callNotInContactsIsEndedOnlyWhenThatSettingIsOn() {
		// Created without a start command; the ring assertions below show it still watches calls.
		Robolectric.buildService(IncomingCallService.class).create();
		addContact("Alice", "555-0111");
		ring("+15550199");
		// With the setting off, a stranger's call is not ended.
		assertEquals(0, EndCallShadow.ended);

		setDefault(R.string.pref_cb_block_all_call_except_contacts, true);
		ring("+15550111");
		assertEquals(0, EndCallShadow.ended);
		ring("+15550199");
		assertEquals(1, EndCallShadow.ended);
		// A stranger's call ended by this setting posts no block notification.
		assertFalse(notified(ProcessReceiverEvent.NOTIFICATION_BLOCK_CALL_ID));
	}

	@Test
	public void blockAllCallsHoldsInsideItsWindowOnly() {
		Robolectric.buildService(IncomingCallService.class).create();
		app.getSharedPreferences("password", 0).edit().putBoolean("allcall_enabled", true).commit();
		addContact("Alice", "555-0111");

		setWindow("setimeAllCall", "", 1, 2);
		ring("+15550111");
		// From +1 to +2 does not contain now.
		assertEquals("outside", 0, EndCallShadow.ended);
		setWindow("setimeAllCall", "", 1, -1);
		ring("+15550111");
		// From +1 to -1 crosses midnight and covers every hour but the current one. At hour 10 it
		// runs 11:00 to 09:59.
		assertEquals("outside, over midnight", 0, EndCallShadow.ended);
		setWindow("setimeAllCall", "", -1, 1);
		ring("+15550111");
		// From -1 to +1 holds now, so even a contact is ended. The count keeps growing across the
		// cases.
		assertEquals("inside", 1, EndCallShadow.ended);
		setWindow("setimeAllCall", "", 0, -1);
		ring("+15550111");
		// From 0 to -1 crosses midnight and starts at the current hour, so the call is ended.
		assertEquals("inside, over midnight", 2, EndCallShadow.ended);
	}

	@Test
	public void phoneStateBootAndUpdateStartTheCallService() {
		for (String action : new String[] { TelephonyManager.ACTION_PHONE_STATE_CHANGED,
				Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_REPLACED }) {
			// Robolectric registers the manifest's filters without their data scheme.
			app.sendBroadcast(new Intent(action));
			ShadowLooper.idleMainLooper();
			Intent started = shadowOf(app).getNextStartedService();
			assertNotNull(action, started);
			// Each of the three broadcasts starts IncomingCallService.
			assertEquals(IncomingCallService.class.getName(), started.getComponent().getClassName());
		}
		// No other service start is left queued.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
