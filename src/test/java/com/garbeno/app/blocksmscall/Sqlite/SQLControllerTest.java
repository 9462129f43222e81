/*
 * Checks SQLController against the app's own database, plus StringUtils' phone number cleaning.
 * Each test restarts static state with TestApp.start and builds a new controller. history() saves
 * an unread history row with a given date and body and returns it, so tests can look up that
 * number's rows again.
 */
package com.garbeno.app.blocksmscall.Sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.garbeno.app.blocksmscall.TestApp;
import com.garbeno.app.blocksmscall.data.Contact;
import com.quaretec.app.blocksmscall.utils.Settings.StringUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the data layer that the blocking and history jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SQLControllerTest {

	private Application app;
	private SQLController db;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		app = RuntimeEnvironment.getApplication();
		db = new SQLController(app);
	}

	private Contact history(String number, String date, String body) {
		Contact row = new Contact(number, null, 0, 1, 0, body);
		row.setDate(date);
		db.insertContactHistory(row);
		return row;
	}

	@Test
	public void listedNumberMatchesAnotherFormatOnlyWhenItBlocksCalls() {
		// Only the first entry has 1 as its third argument, the one the test name ties to blocking
		// calls.
		db.insertInsert(new Contact("+1 555-0101", "Caller", 1, 0));
		db.insertInsert(new Contact("555 0102", "Texter", 0, 1, 0, null));

		// The stored "+1 555-0101" matches the bare digits "15550101". The texting-only entry does
		// not match even the same number in another format.
		assertEquals("Caller", db.getListShotContactBlosked(app, "15550101").getDisplayName());
		assertNull(db.getListShotContactBlosked(app, "+15550102"));
		assertNull(db.getListShotContactBlosked(app, "5550199"));
	}

	@Test
	public void numbersHistoryIsListedMarkedReadAndDeletedAsAWhole() {
		Contact number = history("5550101", "2026/01/01 10:00:00", "first");
		history("5550101", "2026/01/02 10:00:00", "second");
		history("5550199", "2026/01/03 10:00:00", "other");

		// Two of the three rows are this number's, newest date first, and both start unread.
		List<Contact> rows = db.getMessagerContactHistory(number);
		assertEquals(2, rows.size());
		assertEquals("second", rows.get(0).getContent());
		assertEquals(0, rows.get(0).getIsRead());

		db.updateIsReadMessager(number);
		// Index 1 is "first", now read. Rows of other numbers keep their unread flag.
		assertEquals(1, db.getMessagerContactHistory(number).get(1).getIsRead());
		assertEquals(0, db.getAllContactBlockedHistory().get(0).getIsRead());

		// Each delete returns the rows it removed. Deleting the number's rows a second time finds
		// none and returns 0.
		assertEquals(1, db.deleteDataSms(rows.get(0)));
		assertEquals(1, db.deleteAllDataSmsInContact(number));
		assertEquals(0, db.deleteAllDataSmsInContact(number));
		assertEquals("other", db.getAllContactBlockedHistory().get(0).getContent());
	}

	@Test
	public void phoneNumbersKeepTheirDigitsWithoutLeadingZeros() {
		// Non-digits and leading zeros go: "0912 345" becomes "912345" and "+84 90-1234" becomes
		// "84901234".
		assertEquals("912345", StringUtils.deleteChar("0912 345"));
		assertEquals("84901234", StringUtils.deleteChar("+84 90-1234"));
		// Null gives "" instead of failing. "00-555-0100" loses its dashes and both leading zeros.
		assertEquals("", StringUtils.getBestPhoneNumber(null));
		assertEquals("5550100", StringUtils.getBestPhoneNumber("00-555-0100"));
	}
}
