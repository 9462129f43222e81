package com.garbeno.app.blocksmscall;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import device.PhoneProvider;

/**
 * What every test and the start do first: a fresh process's static state, and the stand-in of
 * the phone's SMS, contacts and call-log providers.
 */
public final class TestApp {

	private TestApp() {
	}

	public static void start() throws Exception {
		// Robolectric keeps static fields from test to test; a new process would not.
		Field singleton = ApplicationData.class.getDeclaredField("applicationData");
		singleton.setAccessible(true);
		singleton.set(null, null);
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
		HomeTabLayoutActivity.BLOCK_ON = true;
		HomeTabLayoutActivity.ENABLE_PASS = false;
		ListSmsManager.lastedSMSOpened = "";
		for (String authority : new String[] { "sms", "com.android.contacts", "call_log" }) {
			Robolectric.setupContentProvider(PhoneProvider.class, authority);
		}
	}
}
