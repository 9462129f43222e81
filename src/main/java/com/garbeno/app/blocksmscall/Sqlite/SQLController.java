/*
 * Keeps two tables with the same column set, the block list and the blocked history, and maps each
 * row to and from a Contact through toValues and query. Each write opens the writable database for
 * that call, and each read goes through query, which builds a new Contact per row and closes the
 * cursor. The number lookup used for call blocking compares phone numbers loosely with
 * PhoneNumberUtils. History lookups by number need the exact stored string.
 */
package com.garbeno.app.blocksmscall.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;

import com.garbeno.app.blocksmscall.data.Contact;

import java.util.ArrayList;

/**
 * The app's database: the block list (numbers and content rules) and the history of blocked
 * calls and SMS. Both tables hold Contact rows.
 */
public class SQLController extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "blocksmscall.db";
	/**
	 * onUpgrade leaves the tables as they are, so a column added to COLUMNS reaches only databases
	 * created fresh through onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CONTACT = "contact_block";
	private static final String TABLE_HISTORY = "block_history";

	private static final String KEY_ID = "id";
	private static final String KEY_PHONE = "phone_number";
	private static final String KEY_NAME = "display_name";
	private static final String KEY_DATE = "date";
	private static final String KEY_READ = "is_read";
	private static final String KEY_CALL = "block_call";
	private static final String KEY_SMS = "block_sms";
	private static final String KEY_NOTIFY = "block_notify";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_CONTENT_PHONE = "content_phone";
	private static final String KEY_DATA = "data";

	/**
	 * Both tables are created from this one list, so a Contact row fits either table without
	 * separate mapping; the id autoincrements and toValues never writes it.
	 */
	private static final String COLUMNS = KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_PHONE + " TEXT, " + KEY_NAME + " TEXT, " + KEY_DATE + " TEXT, " + KEY_READ
			+ " INTEGER, " + KEY_CALL + " INTEGER, " + KEY_SMS + " INTEGER, " + KEY_NOTIFY
			+ " INTEGER, " + KEY_CONTENT + " TEXT, " + KEY_CONTENT_PHONE + " TEXT, " + KEY_DATA
			+ " INTEGER";

	public SQLController(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACT + " (" + COLUMNS + ")");
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + COLUMNS + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Leaves the id out, so an insert gets a new one and an update keeps the row's id.
	 */
	private ContentValues toValues(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_PHONE, contact.getPhoneNumber());
		values.put(KEY_NAME, contact.getDisplayName());
		values.put(KEY_DATE, contact.getDate());
		values.put(KEY_READ, contact.getIsRead());
		values.put(KEY_CALL, contact.getBolckCall());
		values.put(KEY_SMS, contact.isBolckSMS());
		values.put(KEY_NOTIFY, contact.isBolckNotify());
		values.put(KEY_CONTENT, contact.getContent());
		values.put(KEY_CONTENT_PHONE, contact.getContent_phone());
		values.put(KEY_DATA, contact.getData());
		return values;
	}

	private ArrayList<Contact> query(String table, String selection, String[] args, String order) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		// Null columns select every column, and a null selection returns every row.
		Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, order);
		while (c.moveToNext()) {
			Contact contact = new Contact();
			contact.setId(c.getInt(c.getColumnIndexOrThrow(KEY_ID)));
			contact.setPhoneNumber(c.getString(c.getColumnIndexOrThrow(KEY_PHONE)));
			contact.setDisplayName(c.getString(c.getColumnIndexOrThrow(KEY_NAME)));
			contact.setDate(c.getString(c.getColumnIndexOrThrow(KEY_DATE)));
			contact.setIsRead(c.getInt(c.getColumnIndexOrThrow(KEY_READ)));
			contact.setBolckCall(c.getInt(c.getColumnIndexOrThrow(KEY_CALL)));
			contact.setBolckSMS(c.getInt(c.getColumnIndexOrThrow(KEY_SMS)));
			contact.setBolckNotify(c.getInt(c.getColumnIndexOrThrow(KEY_NOTIFY)));
			contact.setContent(c.getString(c.getColumnIndexOrThrow(KEY_CONTENT)));
			contact.setContent_phone(c.getString(c.getColumnIndexOrThrow(KEY_CONTENT_PHONE)));
			contact.setData(c.getInt(c.getColumnIndexOrThrow(KEY_DATA)));
			list.add(contact);
		}
		c.close();
		return list;
	}

	/**
	 * Turns one value into a single selection argument, e.g. id 7 becomes {"7"}.
	 */
	private static String[] arg(Object value) {
		return new String[] { String.valueOf(value) };
	}

	/** Every block-list entry, numbers and content rules. */
	public ArrayList<Contact> getListContactBlosked() {
		return query(TABLE_CONTACT, null, null, KEY_ID);
	}

	public long insertInsert(Contact contact) {
		long id = getWritableDatabase().insert(TABLE_CONTACT, null, toValues(contact));
		// Writes the new row id back so the caller's Contact can later be updated or deleted;
		// insert returns -1 on failure, and that value is stored here as well.
		contact.setId((int) id);
		return id;
	}

	/**
	 * Rewrites every mapped column of the row with this id and returns the count of rows changed,
	 * which is 0 when the id is not stored.
	 */
	public int updateContact(Contact contact) {
		return getWritableDatabase().update(TABLE_CONTACT, toValues(contact), KEY_ID + "=?",
				arg(contact.getId()));
	}

	/** Saves a content rule's words and notify flag. */
	public int updateContactContent(Contact contact) {
		// Touches only the number, content and notify columns; the call and SMS flags and the
		// other columns keep their stored values.
		ContentValues values = new ContentValues();
		values.put(KEY_PHONE, contact.getPhoneNumber());
		values.put(KEY_CONTENT, contact.getContent());
		values.put(KEY_NOTIFY, contact.isBolckNotify());
		return getWritableDatabase().update(TABLE_CONTACT, values, KEY_ID + "=?",
				arg(contact.getId()));
	}

	public int deleteDataContact(Contact contact) {
		return getWritableDatabase().delete(TABLE_CONTACT, KEY_ID + "=?", arg(contact.getId()));
	}

	/**
	 * The entry whose number is the same phone number as the given one, in any format, and that
	 * blocks calls; null when there is none.
	 */
	public Contact getListShotContactBlosked(Context context, String number) {
		// Only entries with block_call 1 are scanned, in id order, so when two entries hold the
		// same number the one with the lower id wins.
		for (Contact contact : query(TABLE_CONTACT, KEY_CALL + "=1", null, KEY_ID)) {
			// A loose compare, so different formats of the same number can match.
			if (PhoneNumberUtils.compare(context, contact.getPhoneNumber(), number)) {
				return contact;
			}
		}
		return null;
	}

	public long insertContactHistory(Contact contact) {
		// History rows get their own ids, separate from the ids in the block list.
		return getWritableDatabase().insert(TABLE_HISTORY, null, toValues(contact));
	}

	/** The history, newest first. */
	public ArrayList<Contact> getAllContactBlockedHistory() {
		// date is a TEXT column, so rows are ordered as strings, and rows with equal dates put the
		// later insert first.
		return query(TABLE_HISTORY, null, null, KEY_DATE + " DESC, " + KEY_ID + " DESC");
	}

	/** The history rows of the contact's number, newest first. */
	public ArrayList<Contact> getMessagerContactHistory(Contact contact) {
		// An exact string match on the stored number, unlike the loose call lookup.
		return query(TABLE_HISTORY, KEY_PHONE + "=?", arg(contact.getPhoneNumber()),
				KEY_DATE + " DESC, " + KEY_ID + " DESC");
	}

	/**
	 * Marks every history row of that number as read at once.
	 */
	public int updateIsReadMessager(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_READ, 1);
		return getWritableDatabase().update(TABLE_HISTORY, values, KEY_PHONE + "=?",
				arg(contact.getPhoneNumber()));
	}

	public int deleteDataSms(Contact contact) {
		return getWritableDatabase().delete(TABLE_HISTORY, KEY_ID + "=?", arg(contact.getId()));
	}

	public int deleteAllDataSmsInContact(Contact contact) {
		return getWritableDatabase().delete(TABLE_HISTORY, KEY_PHONE + "=?",
				arg(contact.getPhoneNumber()));
	}
}
