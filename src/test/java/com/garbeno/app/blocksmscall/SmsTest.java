/*
 * Drives the app's SMS screens under Robolectric and checks what they leave behind. Each test
 * seeds rows into the SMS, contacts or call-log providers through insert, then opens the SMS tab,
 * a conversation or the new-message screen. It acts on the views and asserts on rows, toasts,
 * dialogs, started intents, the SmsManager shadow's last sent message and the SMS store read back
 * through column. setUp must run first: it resets static state, makes AsyncTasks run inline,
 * clears the last sent message and registers the isms service, which tearDown removes. A send's
 * state is read from the type column: 6 while queued, 2 once sent, 5 once failed.
 */
package com.garbeno.app.blocksmscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.garbeno.app.blocksmscall.receiver.ProcessReceiverEvent;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SMS jobs, each from the app's own screens: the SMS tab, a conversation, a new message. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	private static final String ANN = "+15550101";
	private static final String BOB = "+15550102";
	private static final String CAL = "+15550103";
	/**
	 * Base time in epoch milliseconds; tests add thousands to it, so a larger offset means a newer
	 * message and decides list order.
	 */
	private static final long T = 1_600_000_000_000L;

	private Context app;

	@Before
	public void setUp() throws Exception {
		// TestApp.start must come before any screen or resolver use, since it clears the app
		// singleton and registers the providers that every insert and query below goes to.
		TestApp.start();
		app = RuntimeEnvironment.getApplication();
		// The screens load their lists in AsyncTasks: run them in place, results on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Robolectric keeps the last sent SMS on the one default SmsManager from test to test.
		smsManager().clearLastSentTextMessageParams();
		smsManager().clearLastSentMultipartTextMessageParams();
		// Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription:
		// one that answers with defaults (subscription 0, no SMS over IMS, so GSM parts).
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	@After
	public void tearDown() {
		// Robolectric's reset keeps added services, and TelephonyManager keeps its handle on this
		// one: the tests that run next get none.
		ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices")
				.remove("isms");
		// Both steps are needed: removing the map entry alone would leave the handle cached in
		// this static field.
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
	}

	/** Inserts one row given as column, value, column, value... */
	private Uri insert(Uri uri, Object... row) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < row.length; i += 2) {
			// Values are stored as text: a long date T becomes "1600000000000" and a read flag 0
			// becomes "0", while null stays null. The arguments must come in pairs, or row[i + 1]
			// runs past the end.
			values.put((String) row[i], row[i + 1] == null ? null : row[i + 1].toString());
		}
		return app.getContentResolver().insert(uri, values);
	}

	private void sms(String box, String address, String body, long date, int read) {
		insert(Uri.parse("content://sms/" + box), "address", address, "body", body, "date", date, "read", read);
	}

	private Uri contact(String name, String number) {
		// Returns the new row's Uri, which a test later hands back as the result of the contact
		// picker.
		return insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", name, "data1", number);
	}

	/** One column of the SMS store over the rows the selection picks, in insertion order. */
	private String column(String column, String selection, String... args) {
		StringBuilder values = new StringBuilder();
		// Sorting by _id gives insertion order. A null selection reads every row.
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { column }, selection, args, "_id")) {
			while (c.moveToNext()) {
				// Values join with commas, so ANN's read flags 1, 0 and 0 give "1,0,0". No
				// matching rows give "".
				values.append(values.length() > 0 ? "," : "").append(c.getString(0));
			}
		}
		return values.toString();
	}

	private TabSmsActivity tab() {
		TabSmsActivity tab = Robolectric.buildActivity(TabSmsActivity.class).setup().get();
		// Setup posts the list results to the main looper; idling delivers them so the list is
		// filled before the test reads it.
		ShadowLooper.idleMainLooper();
		return tab;
	}

	private ListSmsManager chat(Intent intent) {
		ListSmsManager chat = Robolectric.buildActivity(ListSmsManager.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return chat;
	}

	private ListSmsManager chat(String number) {
		// The conversation takes its number from the "number" extra. An intent without it is how
		// the tests reach the no-number case.
		return chat(new Intent(app, ListSmsManager.class).putExtra("number", number));
	}

	private NewMessagerActivity compose() {
		// No idle here: the new-message screen is used before any posted work is needed.
		return Robolectric.buildActivity(NewMessagerActivity.class).setup().get();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading an on-screen child, so it works
		// without layout having run.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A row of the SMS tab: name, body, date, then the unread count or "-" when it is hidden. */
	private static String tabRow(ListView list, int position) {
		View row = row(list, position);
		// The unread count is shown only while its view is visible, so a hidden counter reads as
		// "-" whatever its text holds.
		boolean counted = row.findViewById(R.id.btnIndexRead).getVisibility() == View.VISIBLE;
		return text(row, R.id.smsTabAddress) + " " + text(row, R.id.smsTabBody) + " "
				+ text(row, R.id.smsTabDate) + " " + (counted ? text(row, R.id.btnIndexRead) : "-");
	}

	private static String date(long millis) {
		// Expected dates are built with the same pattern in the US locale, so the comparison does
		// not hang on the test machine's locale.
		return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(millis);
	}

	private static EditText to(NewMessagerActivity compose) {
		return (EditText) compose.findViewById(R.id.edittextAddressMessage);
	}

	/** Types the text into the screen's message field and taps send. */
	private static void send(Activity screen, String text) {
		// The conversation screen has its own body field id; any other screen passed here is taken
		// to use edittextMessage.
		int field = screen instanceof ListSmsManager ? R.id.editTextSendBodySMS : R.id.edittextMessage;
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(R.id.btnSendMessage).performClick();
		// Idling runs what the click posted, such as the list reload and the insert, before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static ShadowSmsManager smsManager() {
		// The shadow of the one default SmsManager, which is why setUp clears what it recorded.
		return shadowOf(SmsManager.getDefault());
	}

	private boolean notified() {
		// True while the new-SMS notification is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ProcessReceiverEvent.NOTIFICATION_NEW_SMS_ID) != null;
	}

	@Test
	public void smsTabListsAddressesNewestFirstAndATapOpensTheConversationAndMarksItRead() {
		contact("Bob", "555-0102");
		sms("inbox", ANN, "a1", T, 1);
		sms("inbox", ANN, "a2", T + 3000, 0);
		sms("inbox", ANN, "a3", T + 5000, 0);
		sms("sent", CAL, "c1", T + 2000, 1);
		sms("inbox", BOB, "b1", T + 4000, 0);

		TabSmsActivity tab = tab();
		ListView list = (ListView) tab.findViewById(R.id.lvSms);
		// Five messages from three addresses give one row per address: ANN (a3 at T+5000), Bob
		// (T+4000), then CAL (T+2000), newest first.
		assertEquals(3, list.getCount());
		// ANN shows its latest body and counts 2 unread, a2 and a3. Bob's row uses the contact
		// name, matched from "555-0102" to +15550102 across formats. CAL's only message is sent
		// and read, so the counter is hidden.
		assertEquals(ANN + " a3 " + date(T + 5000) + " 2", tabRow(list, 0));
		assertEquals("Bob b1 " + date(T + 4000) + " 1", tabRow(list, 1));
		assertEquals(CAL + " c1 " + date(T + 2000) + " -", tabRow(list, 2));

		// Tapping position 1 opens Bob's conversation with his number, latest body and contact
		// name as extras.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(ListSmsManager.class.getName(), open.getComponent().getClassName());
		assertEquals(BOB, open.getStringExtra("number"));
		assertEquals("b1", open.getStringExtra("body"));
		assertEquals("Bob", open.getStringExtra("person"));
		// Marking read runs on the looper: only Bob's rows change, ANN keeps "1,0,0", and Bob's
		// tab row loses its counter.
		ShadowLooper.idleMainLooper();
		assertEquals("1", column("read", "address=?", BOB));
		assertEquals("1,0,0", column("read", "address=?", ANN));
		assertEquals("Bob b1 " + date(T + 4000) + " -", tabRow(list, 1));
	}

	@Test
	public void conversationShowsItsMessagesAndASendIsQueuedThenMarkedSent() throws Exception {
		sms("inbox", ANN, "hello", T, 1);
		sms("inbox", BOB, "not this one", T + 1000, 1);
		tab();
		ListSmsManager chat = chat(ANN);
		ListView list = (ListView) chat.findViewById(R.id.lvBodySMS);
		// Only the conversation's own number is listed; BOB's message is left out.
		assertEquals(1, list.getCount());
		assertEquals("hello", text(row(list, 0), R.id.SmsNumber));
		// A reload builds its rows aside: until it hands them over, the list keeps the old ones.
		List<Runnable> reloads = new ArrayList<>();
		// Reload tasks are now collected instead of run, so the test decides when they run.
		ShadowPausedAsyncTask.overrideExecutor(reloads::add);
		Utils.sendLocalTransferSMS(app);
		ShadowLooper.idleMainLooper();
		// After the looper has idled and the collected reloads have run, the adapter still holds
		// one row: their result waits on the main looper.
		reloads.forEach(Runnable::run);
		assertEquals(1, list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		// Inline execution comes back for the sends that follow.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		send(chat, "On my way");
		ShadowSmsManager.TextSmsParams sent = smsManager().getLastSentTextMessageParams();
		assertEquals(ANN, sent.getDestinationAddress());
		assertEquals("On my way", sent.getText());
		// The message is stored at once as queued (type 6), and the list shows it as the newest
		// row at the bottom.
		assertEquals("6", column("type", "body=?", "On my way"));
		assertEquals(2, list.getCount());
		assertEquals("On my way", text(row(list, 1), R.id.SmsNumber));

		// Firing the sent intent with RESULT_OK is what moves the stored row to sent (type 2).
		sent.getSentIntent().send(Activity.RESULT_OK);
		ShadowLooper.idleMainLooper();
		assertEquals("2", column("type", "body=?", "On my way"));
	}

	@Test
	public void aLongMessageGoesInPartsAndAFailedSendIsMarkedFailed() throws Exception {
		tab();
		ListSmsManager chat = chat(ANN);
		// 170 GSM letters are over the 160 of one plain part, so the screen must use the multipart
		// send.
		String text = new String(new char[170]).replace('\0', 'x');
		send(chat, text);

		ShadowSmsManager.TextMultipartParams sent = smsManager().getLastSentMultipartTextMessageParams();
		assertEquals(text, String.join("", sent.getParts()));
		assertEquals(2, sent.getParts().size());
		// Failing only the first part's intent is enough to mark the whole stored message failed
		// (type 5).
		sent.getSentIntents().get(0).send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		ShadowLooper.idleMainLooper();
		assertEquals("5", column("type", "body=?", text));

		// Letters outside the GSM alphabet fill a part at 70: 100 of them take two, from either screen.
		String cyrillic = new String(new char[100]).replace('\0', 'Ж');
		send(chat, cyrillic);
		sent = smsManager().getLastSentMultipartTextMessageParams();
		assertEquals(cyrillic, String.join("", sent.getParts()));
		assertEquals(2, sent.getParts().size());
		NewMessagerActivity compose = compose();
		to(compose).setText(BOB);
		send(compose, cyrillic);
		// The new-message screen also splits the 100 Cyrillic letters and sends them to the typed
		// number.
		assertEquals(BOB, smsManager().getLastSentMultipartTextMessageParams().getDestinationAddress());
	}

	@Test
	public void sendingWithoutANumberOrATextIsRefusedWithAToast() {
		// An empty body with a known number gives the insert_failed toast.
		send(chat(ANN), "");
		assertEquals(app.getString(R.string.insert_failed), ShadowToast.getTextOfLatestToast());
		// A conversation opened without a number gives the insert_bunber toast even when text is
		// present.
		send(chat(new Intent(app, ListSmsManager.class)), "Hi");
		assertEquals(app.getString(R.string.insert_bunber), ShadowToast.getTextOfLatestToast());
		ActivityController<NewMessagerActivity> composing = Robolectric
				.buildActivity(NewMessagerActivity.class).setup();
		NewMessagerActivity compose = composing.get();
		send(compose, "Hi");
		assertEquals(app.getString(R.string.insert_bunber), ShadowToast.getTextOfLatestToast());
		to(compose).setText(ANN);
		send(compose, "");
		assertEquals(app.getString(R.string.insert_failed), ShadowToast.getTextOfLatestToast());

		// Four refusals make four toasts: nothing was sent, no SMS row was stored, and the compose
		// screen neither finished nor opened a conversation.
		assertEquals(4, ShadowToast.shownToastCount());
		assertNull(smsManager().getLastSentTextMessageParams());
		assertEquals("", column("_id", null));
		assertFalse(compose.isFinishing());
		assertNull(shadowOf(compose).getNextStartedActivity());
		// Leaving after a refused send still arms the lock.
		composing.pause();
		assertTrue(HomeTabLayoutActivity.BLOCK_ON);
	}

	@Test
	public void longPressDeletesAMessageAfterItsConfirmOrCopiesIt() {
		sms("inbox", ANN, "first", T, 1);
		sms("inbox", ANN, "second", T + 1000, 1);
		ListSmsManager chat = chat(ANN);
		ListView list = (ListView) chat.findViewById(R.id.lvBodySMS);
		// Oldest on top, as a chat shows them.
		assertEquals("first", text(row(list, 0), R.id.SmsNumber));

		// A long press on the first row opens a menu: item 0 leads to a delete confirm and item 1
		// copies.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.str_delete_confirm), shadowOf(confirm).getMessage());
		// Nothing is deleted until the positive button is pressed.
		assertEquals("first,second", column("body", null));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("second", column("body", null));
		// After the delete the list reloads to the one row left.
		assertEquals(1, list.getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Copy puts the body on the clipboard and leaves the store as it was.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("second", column("body", null));
	}

	@Test
	public void callButtonCallsTheConversationNumber() {
		ListSmsManager chat = chat(ANN);
		chat.findViewById(R.id.img_call).performClick();
		Intent call = shadowOf(chat).getNextStartedActivity();
		// The call button dials directly with ACTION_CALL and a tel: URI of the conversation's
		// number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + ANN, call.getDataString());
	}

	@Test
	public void newMessageSendsToTheTypedNumberAndOpensItsConversation() {
		NewMessagerActivity compose = compose();
		to(compose).setText(ANN);
		send(compose, "Hi Ann");

		ShadowSmsManager.TextSmsParams sent = smsManager().getLastSentTextMessageParams();
		assertEquals(ANN, sent.getDestinationAddress());
		assertEquals("Hi Ann", sent.getText());
		// A successful send closes the compose screen and starts the conversation for that number.
		assertTrue(compose.isFinishing());
		Intent open = shadowOf(compose).getNextStartedActivity();
		assertEquals(ListSmsManager.class.getName(), open.getComponent().getClassName());
		// Opening the started intent shows the number in the header, the new message in the list,
		// and the message stored as queued.
		ListSmsManager chat = chat(open);
		assertEquals(ANN, text(chat, R.id.txtNumberSms).trim());
		assertEquals("Hi Ann", text(chat, R.id.SmsNumber));
		assertEquals("6", column("type", "body=?", "Hi Ann"));
	}

	@Test
	public void newMessageRecipientIsPickedFromTheCallLogTheSmsLogOrContacts() throws Exception {
		insert(CallLog.Calls.CONTENT_URI, "number", ANN, "name", "Ann", "date", T);
		insert(CallLog.Calls.CONTENT_URI, "number", CAL, "date", T + 1000);
		insert(CallLog.Calls.CONTENT_URI, "number", ANN, "name", "Ann", "date", T + 2000);
		sms("inbox", CAL, "c1", T, 1);
		sms("inbox", BOB, "b1", T + 1000, 1);
		Uri bob = contact("Bob", BOB);
		NewMessagerActivity compose = compose();
		EditText to = to(compose);

		compose.findViewById(R.id.img_show_contact_list_sms).performClick();
		// Menu item 1 lists the call log.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ListView calls = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_contact_from_log);
		// Three calls give two rows, one per number. Ann comes first because her latest call, at
		// T+2000, is newer than CAL's at T+1000.
		assertEquals(2, calls.getCount());
		assertEquals("Ann", text(row(calls, 0), R.id.item_add_name));
		// Picking a row fills the number field with that row's number.
		calls.performItemClick(null, 0, 0);
		assertEquals(ANN, to.getText().toString());

		compose.findViewById(R.id.img_show_contact_list_sms).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The SMS log loads on a thread of its own, then shows its dialog on the main looper.
		Dialog dialog;
		// Polls for up to 500 rounds of 10 ms, idling each time, while the latest dialog is still
		// the progress dialog.
		for (int i = 0; (dialog = ShadowDialog.getLatestDialog()) instanceof ProgressDialog && i < 500; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ListView smsLog = (ListView) dialog.findViewById(R.id.lv_contact_from_log);
		assertEquals(2, smsLog.getCount());
		// The SMS log lists one row per sender, newest first: Bob, at T+1000, by his contact name,
		// then CAL by number, since CAL has no contact.
		assertEquals("Bob", text(row(smsLog, 0), R.id.item_add_name));
		assertEquals(CAL, text(row(smsLog, 1), R.id.item_add_name));
		smsLog.performItemClick(null, 1, 1);
		assertEquals(CAL, to.getText().toString());

		compose.findViewById(R.id.img_show_contact_list_sms).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Menu item 0 opens the system contact picker with ACTION_PICK.
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning Bob's contact row as the picked data fills in his number.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
		assertEquals(BOB, to.getText().toString());
		send(compose, "Hi Bob");
		// The conversation the send opens carries the contact's name as "person".
		assertEquals("Bob", shadowOf(compose).getNextStartedActivity().getStringExtra("person"));
	}

	@Test
	public void smsAndSmstoLinksOpenTheConversationOfTheirNumber() {
		sms("inbox", ANN, "hello", T, 1);
		String[][] links = { { Intent.ACTION_SENDTO, "smsto:" + ANN }, { Intent.ACTION_VIEW, "sms:" + ANN } };
		for (String[] link : links) {
			Intent intent = new Intent(link[0], Uri.parse(link[1]));
			// The manifest must route both schemes to the conversation screen. The first argument,
			// the link itself, names which one failed.
			assertEquals(link[1], ListSmsManager.class.getName(),
					app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
			ListSmsManager chat = chat(intent);
			// The number comes from the link's scheme-specific part, and the conversation loads
			// that number's stored messages.
			assertEquals(link[1], ANN, text(chat, R.id.txtNumberSms).trim());
			assertEquals(link[1], "hello", text(chat, R.id.SmsNumber));
		}
	}

	@Test
	public void unreadNotificationFollowsTheInboxAsConversationsOpen() {
		sms("inbox", ANN, "a1", T, 0);
		sms("inbox", BOB, "b1", T + 1000, 0);
		TabSmsActivity tab = tab();
		ListView list = (ListView) tab.findViewById(R.id.lvSms);

		// Newest first puts Bob at 0 and ANN at 1, so this opens ANN's conversation. Bob's unread
		// message keeps the notification up.
		list.performItemClick(null, 1, 1);
		chat(shadowOf(tab).getNextStartedActivity());
		assertTrue(notified());
		list.performItemClick(null, 0, 0);
		chat(shadowOf(tab).getNextStartedActivity());
		// Once Bob's conversation is also opened, nothing in the inbox is unread and the
		// notification is gone.
		assertFalse(notified());
	}
}
