/*
 * Stand-in for the phone's SMS, contacts and call-log providers (the device).
 * Robolectric has none of them, so the app's start and its tests register this
 * one class under the authorities "sms", "com.android.contacts" and "call_log".
 * It keeps its rows in a small SQLite database ("phone_stub.db") that all the
 * registered instances share, and answers the URIs the app uses the way the
 * real providers would.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneProvider extends ContentProvider {

	private static final int SMS_ALL = 1;
	private static final int SMS_INBOX = 2;
	private static final int SMS_SENT = 3;
	private static final int SMS_ID = 4;
	private static final int SMS_CONVERSATION = 5;
	private static final int CONTACT_ALL = 10;
	private static final int CONTACT_ID = 11;
	private static final int PHONES = 12;
	private static final int PHONE_FILTER = 13;
	private static final int PHONE_LOOKUP = 14;
	private static final int CALLS = 20;
	private static final int CALL_ID = 21;

	// Newest first. Without aggregates SQLite fills a GROUP BY's other columns from the first row of
	// each group it reads, so "... GROUP BY (address" gives each address's newest message. The LIMIT
	// keeps SQLite from dropping this ORDER BY when the outer query has its own.
	private static final String SMS_ROWS = "(SELECT * FROM sms ORDER BY date DESC, _id DESC LIMIT -1)";
	// Contacts as both the Contacts/PhoneLookup columns and the Phone data columns.
	private static final String CONTACT_ROWS = "(SELECT _id, _id AS contact_id, display_name, number AS data1, number FROM contacts)";

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", null, SMS_ALL);
		MATCHER.addURI("sms", "inbox", SMS_INBOX);
		MATCHER.addURI("sms", "sent", SMS_SENT);
		MATCHER.addURI("sms", "#", SMS_ID);
		MATCHER.addURI("sms", "conversations/#", SMS_CONVERSATION);
		MATCHER.addURI("com.android.contacts", "contacts", CONTACT_ALL);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "data/phones/filter/*", PHONE_FILTER);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI("call_log", "calls", CALLS);
		MATCHER.addURI("call_log", "calls/#", CALL_ID);
	}

	private SQLiteOpenHelper helper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "phone_stub.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
					+ " person TEXT, date INTEGER, date_sent INTEGER, read INTEGER DEFAULT 0, type INTEGER, body TEXT)");
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT)");
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER, type INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
				+ " FROM " + (match < CONTACT_ALL ? SMS_ROWS : match < CALLS ? CONTACT_ROWS : "calls");
		String where = where(restriction(match, uri), selection);
		if (where != null) {
			sql += " WHERE " + where;
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			sql += " ORDER BY " + sortOrder;
		}
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args(match, uri, selectionArgs));
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		int match = match(uri);
		if (!v.containsKey("date")) {
			v.put("date", System.currentTimeMillis());
		}
		Uri result;
		switch (match) {
		case SMS_ALL:
		case SMS_INBOX:
		case SMS_SENT:
			if (match == SMS_INBOX || !v.containsKey("type")) {
				v.put("type", match == SMS_SENT ? 2 : 1);
			}
			if (!v.containsKey("read")) {
				v.put("read", 0);
			}
			if (!v.containsKey("thread_id")) {
				v.put("thread_id", threadId(db, v.getAsString("address")));
			}
			result = ContentUris.withAppendedId(Uri.parse("content://sms"), db.insertOrThrow("sms", null, v));
			break;
		case CONTACT_ALL:
		case PHONES:
			ContentValues contact = new ContentValues();
			contact.put("display_name", v.getAsString("display_name"));
			contact.put("number", v.containsKey("data1") ? v.getAsString("data1") : v.getAsString("number"));
			result = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insertOrThrow("contacts", null, contact));
			break;
		case CALLS:
			result = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insertOrThrow("calls", null, v));
			break;
		default:
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		notifyChange(uri);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().update(table(match), values,
				where(restriction(match, uri), selection), args(match, uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().delete(table(match),
				where(restriction(match, uri), selection), args(match, uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		return match < CONTACT_ALL ? "sms" : match < CALLS ? "contacts" : "calls";
	}

	// The rows a URI stands for, before the caller's selection.
	private String restriction(int match, Uri uri) {
		switch (match) {
		case SMS_INBOX:
			return "type=1";
		case SMS_ID:
		case CONTACT_ID:
		case CALL_ID:
			return "_id=?";
		case SMS_CONVERSATION:
			return "thread_id=?";
		case PHONE_FILTER:
		case PHONE_LOOKUP:
			int count = matchingContacts(uri.getLastPathSegment()).size();
			return "_id IN (" + TextUtils.join(", ", Collections.nCopies(count, "?")) + ")";
		default:
			return null;
		}
	}

	// The caller's selection is only ever wrapped in parentheses, never rewritten.
	private static String where(String restriction, String selection) {
		if (TextUtils.isEmpty(selection)) {
			return restriction;
		}
		return restriction == null ? "(" + selection + ")" : "(" + restriction + ") AND (" + selection + ")";
	}

	// The ids from the URI (for "_id=?", "thread_id=?" and "_id IN (?, ...)") go before the
	// caller's arguments.
	private String[] args(int match, Uri uri, String[] selectionArgs) {
		String[] ids;
		if (match == SMS_ID || match == SMS_CONVERSATION || match == CONTACT_ID || match == CALL_ID) {
			ids = new String[] { uri.getLastPathSegment() };
		} else if (match == PHONE_FILTER || match == PHONE_LOOKUP) {
			ids = matchingContacts(uri.getLastPathSegment()).toArray(new String[0]);
		} else {
			return selectionArgs;
		}
		return selectionArgs == null ? ids : DatabaseUtils.appendSelectionArgs(ids, selectionArgs);
	}

	// Same address, same conversation; otherwise a new one.
	private static long threadId(SQLiteDatabase db, String address) {
		if (address != null) {
			try (Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address=? LIMIT 1", new String[] { address })) {
				if (c.moveToFirst()) {
					return c.getLong(0);
				}
			}
		}
		try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	// Ids of the contacts whose number is the given one, compared as the phone does.
	private List<String> matchingContacts(String number) {
		List<String> ids = new ArrayList<>();
		try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, number FROM contacts", null)) {
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(c.getString(1), number)) {
					ids.add(c.getString(0));
				}
			}
		}
		return ids;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
