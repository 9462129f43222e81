package com.quaretec.app.blocksmscall.utils.Settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.LocalBroadcastManager;

import com.garbeno.app.blocksmscall.process.ProcessBlockCall;

public class Utils {

	/** Tells every open list of the app to reload. */
	public static void sendLocalTransferSMS(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent(UISettings.ACTION_UPDATE_UI_MESSAGE));
	}

	/** The display name of the contact with this number, or null when there is none. */
	public static String getContactName(Context context, String number) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}

	/** Ends the ringing call. */
	public static void blockCall(Context context) {
		new ProcessBlockCall(context).processEndCall();
	}
}
