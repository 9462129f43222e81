/*
 * Drives the black list tab, the add-number and add-content screens, the history tab and a
 * number's items screen through their views, and checks each effect against the SQLController
 * database. Rows are built by calling the list adapter's getView directly; taps go through
 * performItemClick and read back the intent that was started. Lists reload on the local broadcast,
 * so each test idles the main looper after a change before reading a list.
 */
package com.garbeno.app.blocksmscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.data.Contact;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The black list tab, its add and change screens, and the block history. */
@RunWith(RobolectricTestRunner.class)
public class BlackListAndHistoryTest {

	private Application app;
	/**
	 * Opened on the same application the screens use, so rows written here are the ones the
	 * screens read.
	 */
	private SQLController db;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		app = RuntimeEnvironment.getApplication();
		db = new SQLController(app);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row with no view to reuse, so its texts reflect the adapter's data at that
	 * moment.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Builds the row first, then clicks with the position as the id, and returns the next intent
	 * the application recorded, or null when the click started nothing.
	 */
	private static Intent tap(ListView list, int position) {
		row(list, position);
		list.performItemClick(null, position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void blackListShowsEntriesDeletesOnLongPressAndReloadsOnTheBroadcast() {
		// An ordinary entry that blocks calls and SMS, followed by a content rule: number 09XXX,
		// notify only, its words in content.
		db.insertInsert(new Contact("5550101", "Spam", 1, 1, 0, null));
		db.insertInsert(new Contact("09XXX", null, 0, 0, 1, "lottery"));
		ActivityController<TabBackListActivity> tabs = Robolectric
				.buildActivity(TabBackListActivity.class).setup();
		TabBackListActivity tab = tabs.get();
		ListView list = (ListView) tab.findViewById(R.id.lv_blog);

		assertEquals("Spam", text(row(list, 0), R.id.tv_display_name));
		assertEquals("5550101", text(row(list, 0), R.id.tv_phone_number));
		assertEquals("Block calls, Block SMS", text(row(list, 0), R.id.tb_sms_call));
		// The content rule's row shows its words in the name view and only "Notify" as its flags.
		assertEquals("lottery", text(row(list, 1), R.id.tv_display_name));
		assertEquals("Notify", text(row(list, 1), R.id.tb_sms_call));

		// A long press deletes at once, with no dialog, from both the list and the database,
		// leaving one entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, db.getListContactBlosked().size());

		// Inserted behind the screen's back; only the broadcast plus the looper idle bring the
		// list to two rows.
		db.insertInsert(new Contact("5550102", "Late", 1, 0));
		Utils.sendLocalTransferSMS(app);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Late", text(row(list, 1), R.id.tv_display_name));

		// A closed tab no longer listens.
		tabs.pause().stop().destroy();
		// The tab was destroyed first, so its receiver is gone and this insert never reaches the
		// list, which stays at two.
		db.insertInsert(new Contact("5550103", "After", 1, 0));
		Utils.sendLocalTransferSMS(app);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void numberIsAddedWithItsChoicesRefusedWhenEmptyAndChangedOrDeletedFromItsRow() {
		TabBackListActivity tab = Robolectric.buildActivity(TabBackListActivity.class).setup().get();
		tab.findViewById(R.id.add_new_number).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, open).setup().get();
		// Saving with no number shows a toast and writes nothing.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getListContactBlosked().size());

		// The number is stored exactly as typed, space included.
		type(add, R.id.edt_display_phone, "555 0101");
		type(add, R.id.eidt_display_name, "Spam");
		// Only SMS and notify are ticked, so the entry saves with bolckCall 0 and the other two
		// flags 1.
		add.findViewById(R.id.ck_block_sms).performClick();
		add.findViewById(R.id.ck_notifile).performClick();
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(add.isFinishing());
		Contact saved = db.getListContactBlosked().get(0);
		assertEquals("555 0101", saved.getPhoneNumber());
		assertEquals(0, saved.getBolckCall());
		assertEquals(1, saved.isBolckSMS());
		assertEquals(1, saved.isBolckNotify());
		// Lets the reload broadcast reach the tab before its list is read.
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) tab.findViewById(R.id.lv_blog);
		// Tapping the row reopens the add screen with that entry, its name and choices already
		// filled in.
		Intent change = tap(list, 0);
		AddContactActivity edit = Robolectric.buildActivity(AddContactActivity.class, change)
				.setup().get();
		assertEquals("Spam", ((EditText) edit.findViewById(R.id.eidt_display_name)).getText().toString());
		assertTrue(((CheckBox) edit.findViewById(R.id.ck_block_sms)).isChecked());
		// Ticking call and saving changes the same entry instead of adding one, so the count stays
		// at 1 with bolckCall 1.
		edit.findViewById(R.id.ck_block_call).performClick();
		edit.findViewById(R.id.btn_add).performClick();
		List<Contact> entries = db.getListContactBlosked();
		assertEquals(1, entries.size());
		assertEquals(1, entries.get(0).getBolckCall());

		// The same intent opens the entry again, this time to delete it; the list empties once the
		// looper runs.
		edit = Robolectric.buildActivity(AddContactActivity.class, change).setup().get();
		edit.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, db.getListContactBlosked().size());
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void contentRuleIsAddedRefusedWhenEmptyAndChangedFromItsRow() {
		TabBackListActivity tab = Robolectric.buildActivity(TabBackListActivity.class).setup().get();
		tab.findViewById(R.id.add_new_content).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		AddContentActivity add = Robolectric.buildActivity(AddContentActivity.class, open).setup().get();
		// An empty content rule is refused with a toast and nothing is written.
		add.findViewById(R.id.btn_add_content).performClick();
		assertEquals("Please enter the content", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getListContactBlosked().size());
		type(add, R.id.edit_display_content_sms, "lottery");
		add.findViewById(R.id.btn_add_content).performClick();
		ShadowLooper.idleMainLooper();

		// A content row opens AddContentActivity, not the number screen.
		Intent change = tap((ListView) tab.findViewById(R.id.lv_blog), 0);
		assertEquals(AddContentActivity.class.getName(), change.getComponent().getClassName());
		AddContentActivity edit = Robolectric.buildActivity(AddContentActivity.class, change)
				.setup().get();
		assertEquals("lottery", ((EditText) edit.findViewById(R.id.edit_display_content_sms))
				.getText().toString());
		// Editing keeps the 09XXX number and replaces only the words.
		type(edit, R.id.edit_display_content_sms, "jackpot");
		edit.findViewById(R.id.btn_add_content).performClick();
		List<Contact> entries = db.getListContactBlosked();
		assertEquals(1, entries.size());
		assertEquals("09XXX", entries.get(0).getPhoneNumber());
		assertEquals("jackpot", entries.get(0).getContent());
	}

	private void history(String number, String date, int call, String body) {
		// A call row (call 1) gets SMS flag 0 and a null body; an SMS row (call 0) gets SMS flag 1
		// with the body as its text.
		Contact row = new Contact(number, null, call, 1 - call, 0, body);
		row.setDate(date);
		db.insertContactHistory(row);
	}

	@Test
	public void historyListsNewestFirstAndOpensTheNumbersItemsToReadCallAnswerOrDelete() {
		// Two items for 5550101 and one for another number; the list is newest first, so row 0 is
		// the call, shown with the fixed label.
		history("5550101", "2026/01/01 10:00:00", 0, "first offer");
		history("5550199", "2026/01/02 10:00:00", 0, "other");
		history("5550101", "2026/01/03 10:00:00", 1, null);
		ActivityController<TabBlockHistoryActivity> tabs = Robolectric
				.buildActivity(TabBlockHistoryActivity.class).setup();
		TabBlockHistoryActivity tab = tabs.get();
		ListView list = (ListView) tab.findViewById(R.id.lvExp);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2026/01/03 10:00:00", text(row(list, 0), R.id.tv_display_time));
		assertEquals("Blocked call", text(row(list, 0), R.id.tv_display_body));

		// Opening row 0 lists both items of that number, newest first, so the SMS sits at index 1;
		// the history row at index 2 then reads as read.
		Intent open = tap(list, 0);
		MessagerActitvity items = Robolectric.buildActivity(MessagerActitvity.class, open).setup().get();
		ListView itemList = (ListView) items.findViewById(R.id.lvmessagerblocker);
		assertEquals(2, itemList.getAdapter().getCount());
		assertEquals("first offer", text(row(itemList, 1), R.id.tv_display_body));
		assertEquals(1, db.getAllContactBlockedHistory().get(2).getIsRead());
		// The title bar has room for its whole label.
		TextView label = (TextView) items.findViewById(R.id.txtlabel);
		assertEquals("5550101", label.getText().toString());
		// The label's laid-out text must fit in the view minus its padding, and the view must end
		// inside its parent, so the number is not clipped.
		assertTrue(label.getLayout().getHeight() <= label.getHeight() - label.getTotalPaddingTop()
				- label.getTotalPaddingBottom());
		assertTrue(label.getBottom() <= ((View) label.getParent()).getHeight());

		// Call dials the number as a tel: URI; send opens the SMS screen with the number under
		// "number".
		items.findViewById(R.id.button_call).performClick();
		assertEquals("tel:5550101", shadowOf(items).getNextStartedActivity().getDataString());
		items.findViewById(R.id.button_send).performClick();
		assertEquals("5550101", shadowOf(items).getNextStartedActivity().getStringExtra("number"));

		// Delete asks first; once confirmed, both of the number's items go, one history row is
		// left and the history tab, reloaded by the broadcast, shows one row.
		items.findViewById(R.id.button_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, itemList.getAdapter().getCount());
		assertEquals(1, db.getAllContactBlockedHistory().size());
		assertEquals(1, list.getAdapter().getCount());

		// A closed tab no longer listens.
		tabs.pause().stop().destroy();
		// The history tab was destroyed, so this row and broadcast leave its list at one row.
		history("5550102", "2026/01/04 10:00:00", 1, null);
		Utils.sendLocalTransferSMS(app);
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());

		// An item with no number still dials and opens the SMS screen.
		Bundle withheld = new Bundle();
		// An item whose number is null, passed as "contactsms" inside the "SMS" bundle: call still
		// starts ACTION_DIAL and send opens ListSmsManager.
		withheld.putSerializable("contactsms", new Contact(null, null, 1, 0));
		items = Robolectric.buildActivity(MessagerActitvity.class,
				new Intent().putExtra("SMS", withheld)).setup().get();
		items.findViewById(R.id.button_call).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(items).getNextStartedActivity().getAction());
		items.findViewById(R.id.button_send).performClick();
		assertEquals(ListSmsManager.class.getName(),
				shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}
}
