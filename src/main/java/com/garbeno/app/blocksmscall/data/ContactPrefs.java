package com.garbeno.app.blocksmscall.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this class is used to store preferences of blocked contact
 */
public class ContactPrefs {
    private static final String PREFS_NAME = "com.quaretec.app.blocksmscall.data.UserPrefs";
    public static final String KEY_PREFIX = "com.quaretec.app.blocksmscall.data.KEY";

    private static SharedPreferences settings = null;
    private static SharedPreferences.Editor editor = null;

    private static final String KEY_DISPLAYNAME = "com.quaretec.app.blocksmscall.data.KEY_DISPLAYNAME";
    private static final String KEY_DISPLAYPHONENUMBER = "com.quaretec.app.blocksmscall.data.KEY_DISPPLAYPHONE";
    private static final String KEY_ISBLOGCALL = "com.quaretec.app.blocksmscall.data.KEY_ISBLOGCALL";
    private static final String KEY_ISBLOGSMS = "com.quaretec.app.blocksmscall.data.KEY_ISBLOGSMS";
    private static final String KEY_NOTIFY = "com.quaretec.app.blocksmscall.data.KEY_NOTIFY";

    /**
     * constructor ContactPrefs
     * 
     * @param ctx Context
     */
    public ContactPrefs(Context ctx) {
        if (settings == null) {
            settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        editor = settings.edit();
    }

    /**
     * build the preference key of a contact field
     * 
     * @param int id
     * @param String fieldKey
     * @return String
     */
    private String getFieldKey(int id, String fieldKey) {
        return KEY_PREFIX + id + "_" + fieldKey;
    }

    /**
     * set data to Preferences
     * 
     * @param Contact object
     */
    public void setContact(Contact contact) {
        if (contact != null) {
            int id = contact.getId();
            editor.putString(getFieldKey(id, KEY_DISPLAYNAME), contact.getDisplayName());
            editor.putString(getFieldKey(id, KEY_DISPLAYPHONENUMBER), contact.getPhoneNumber());
            editor.commit();
        }
    }

    /**
     * remove data from Preferences
     * 
     * @param Contact object
     */
    public void deleteContact(Contact contact) {
        int id = contact.getId();
        editor.remove(getFieldKey(id, KEY_DISPLAYNAME));
        editor.remove(getFieldKey(id, KEY_DISPLAYPHONENUMBER));
        editor.remove(getFieldKey(id, KEY_ISBLOGCALL));
        editor.remove(getFieldKey(id, KEY_ISBLOGSMS));
        editor.remove(getFieldKey(id, KEY_NOTIFY));
        editor.commit();
    }
}
