/*
 * Drives the home tab host, the password lock, the settings list with its call and SMS screens,
 * and the about screen. State is shared through SharedPreferences (the "password" file, the
 * default preferences and "setimeAllCall") and through static flags on HomeTabLayoutActivity such
 * as BLOCK_ON and ENABLE_PASS, which the assertions read directly. Robolectric records started
 * activities without running them, so each next screen is built by hand from the recorded intent
 * and results are handed back with receiveResult.
 */
package com.garbeno.app.blocksmscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garbeno.app.blocksmscall.receiver.ProcessReceiverEvent;
import com.quaretec.app.blocksmscall.BlockTime.SetTimeBlockActivity;
import com.quaretec.app.blocksmscall.BlockTime.SetTimeBlockSMSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The home screen, the password lock and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {

	private Application app;
	/**
	 * The "password" file holds the password, its enabled flag and the all-call and all-SMS
	 * switches that the screens read.
	 */
	private SharedPreferences password;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		app = RuntimeEnvironment.getApplication();
		password = app.getSharedPreferences("password", 0);
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Takes the next recorded start off the queue, so each call uses up one intent; null when
	 * nothing was started.
	 */
	private static String startedClass(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void appOpensOnTheThreeTabsAndNotificationsSelectTheirTab() {
		// Opened as from the launcher: three tabs in this order, tab 0 selected, and with no
		// password set nothing else is started.
		ActivityController<HomeTabLayoutActivity> home = Robolectric
				.buildActivity(HomeTabLayoutActivity.class, launcher()).setup();
		ShadowTabHost tabs = shadowOf(home.get().getTabHost());
		String[] labels = { "Black list", "History", "SMS" };
		String[] screens = { TabBackListActivity.class.getName(),
				TabBlockHistoryActivity.class.getName(), TabSmsActivity.class.getName() };
		String[] tags = { "black_list", "block_history", "sms" };
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], shadowOf(tabs.getSpecByTag(tags[i])).getIndicatorLabel());
			assertEquals(screens[i], shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		}
		assertEquals(0, home.get().getTabHost().getCurrentTab());
		assertNull(startedClass(home.get()));

		// A new intent with tab3 selects the SMS tab at index 2; a start with "name" selects
		// history at index 1.
		home.newIntent(new Intent().putExtra("tab3", true));
		assertEquals(2, home.get().getTabHost().getCurrentTab());
		HomeTabLayoutActivity fromHistory = Robolectric.buildActivity(HomeTabLayoutActivity.class,
				new Intent().putExtra("name", true)).setup().get();
		assertEquals(1, fromHistory.getTabHost().getCurrentTab());

		home.get().findViewById(R.id.imgSetting).performClick();
		assertEquals(SettingActivity.class.getName(), startedClass(home.get()));
	}

	@Test
	public void lockShowsOnOpeningAndReturningButNotBetweenTheAppsScreens() {
		// With a password saved and enabled, opening from the launcher starts the lock screen.
		password.edit().putString("password", "1234").putBoolean("enabled", true).commit();
		ActivityController<HomeTabLayoutActivity> home = Robolectric
				.buildActivity(HomeTabLayoutActivity.class, launcher()).setup();
		assertEquals(LockActivity.class.getName(), startedClass(home.get()));

		LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		((EditText) lock.findViewById(R.id.ed_inputPassAc)).setText("9999");
		// A wrong password keeps the lock open with a toast; cancel starts the home screen, and
		// BLOCK_ON stays true until the right password finishes the lock.
		lock.findViewById(R.id.btn_ok).performClick();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		lock.findViewById(R.id.btn_CancelAcs).performClick();
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(HomeTabLayoutActivity.BLOCK_ON);
		((EditText) lock.findViewById(R.id.ed_inputPassAc)).setText("1234");
		lock.findViewById(R.id.btn_ok).performClick();
		assertTrue(lock.isFinishing());
		assertFalse(HomeTabLayoutActivity.BLOCK_ON);

		// Into the settings and back: no lock.
		home.get().findViewById(R.id.imgSetting).performClick();
		home.pause().stop();
		// Drains the start of the settings screen, so the later null checks see only starts made
		// afterwards.
		startedClass(home.get());
		ActivityController<SettingActivity> settings = Robolectric
				.buildActivity(SettingActivity.class).setup();
		assertNull(startedClass(settings.get()));
		settings.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		settings.pause().stop().destroy();
		// Returning from a screen of the app resumes home without starting the lock.
		home.restart().start().resume();
		assertNull(startedClass(home.get()));

		// Out of the app and back: locked.
		home.pause().stop().restart().start().resume();
		assertEquals(LockActivity.class.getName(), startedClass(home.get()));
	}

	@Test
	public void passwordIsSetChangedAndTurnedOnAndOff() {
		SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class)
				.setup().get();
		screen.findViewById(R.id.layout_enablePass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no password yet, the dialog hides the old-password row.
		assertFalse(dialog.findViewById(R.id.layout_oldPass).isShown());
		// An empty or mismatched confirmation is refused with a toast and leaves the lock off;
		// only a matching pair turns it on and sets ENABLE_PASS.
		typeAndSave(dialog, "", "1111", "");
		assertEquals("The new password is empty or does not match", ShadowToast.getTextOfLatestToast());
		typeAndSave(dialog, "", "1111", "2222");
		assertEquals("The new password is empty or does not match", ShadowToast.getTextOfLatestToast());
		assertFalse(password.getBoolean("enabled", false));
		typeAndSave(dialog, "", "1111", "1111");
		assertTrue(password.getBoolean("enabled", false));
		assertTrue(HomeTabLayoutActivity.ENABLE_PASS);

		screen.findViewById(R.id.layout_editpass).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Changing the password checks the old one first: 0000 is refused, 1111 stores 2222.
		typeAndSave(dialog, "0000", "2222", "2222");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		typeAndSave(dialog, "1111", "2222", "2222");
		assertEquals("2222", password.getString("password", ""));

		// Each further click toggles the lock, off then on, with ENABLE_PASS following the saved
		// flag.
		screen.findViewById(R.id.layout_enablePass).performClick();
		assertFalse(password.getBoolean("enabled", true));
		assertFalse(HomeTabLayoutActivity.ENABLE_PASS);
		screen.findViewById(R.id.layout_enablePass).performClick();
		assertTrue(HomeTabLayoutActivity.ENABLE_PASS);
	}

	/**
	 * All three fields are set, including the old-password one even while it is hidden.
	 */
	private static void typeAndSave(Dialog dialog, String old, String pass, String confirm) {
		((EditText) dialog.findViewById(R.id.old_pass)).setText(old);
		((EditText) dialog.findViewById(R.id.ed_inputPass)).setText(pass);
		((EditText) dialog.findViewById(R.id.ed_confirmPass)).setText(confirm);
		dialog.findViewById(R.id.btnSavePass).performClick();
	}

	/**
	 * Reads back the drawable resource id the adapter gave the check image, so a row can be
	 * compared with img_check or img_uncheck.
	 */
	private static int checkImage(ListView list, int row) {
		ImageView check = (ImageView) list.getAdapter().getView(row, null, list)
				.findViewById(R.id.cbSetting);
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsShowSevenRowsWithSavedChecksAndOpenTheirScreens() {
		// Only the all-call switch is on, so row 0 shows checked and row 1 unchecked.
		password.edit().putBoolean("allcall_enabled", true).commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.lv_setting);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(R.drawable.img_check, checkImage(list, 0));
		assertEquals(R.drawable.img_uncheck, checkImage(list, 1));

		// Rows with ACTION_VIEW start intents with no component, so their action is compared in
		// place of a class name.
		String[] opens = { AllCallSetting.class.getName(), AllSmsSetting.class.getName(),
				SettingPasswordActivity.class.getName(), Intent.ACTION_VIEW,
				AboutActivity.class.getName(), Intent.ACTION_VIEW, Intent.ACTION_VIEW };
		for (int row = 0; row < 7; row++) {
			list.performItemClick(null, row, row);
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(opens[row], next.getComponent() != null
					? next.getComponent().getClassName() : next.getAction());
		}

		// Any result, even a cancel, makes the list reread the switches, so row 1 turns checked.
		password.edit().putBoolean("allsms_enabled", true).commit();
		shadowOf(settings).receiveResult(new Intent(settings, AllSmsSetting.class),
				Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.img_check, checkImage(list, 1));
	}

	@Test
	public void callSettingsSaveWhatTheReceiversReadAndTheWindowDoneSavesCancelDoesNot() {
		AllCallSetting calls = Robolectric.buildActivity(AllCallSetting.class).setup().get();
		calls.findViewById(R.id.cb_all_call).performClick();
		calls.findViewById(R.id.cb_all_call_except_contacts).performClick();
		calls.findViewById(R.id.ck_notifile).performClick();
		// Each box saves on click, and ProcessReceiverEvent reads the all-call switch back the way
		// the receivers do.
		assertTrue(new ProcessReceiverEvent(app).getReferenceBlockAllCalls());
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(defaults.getBoolean(app.getString(R.string.pref_cb_block_all_call_except_contacts), false));
		assertTrue(defaults.getBoolean(app.getString(R.string.pref_cb_notificaton_call), false));
		TextView shown = (TextView) calls.findViewById(R.id.txtTimeBlockAllCall);
		// With no saved window, the whole day is shown.
		assertEquals("00:00 - 23:59", shown.getText().toString());

		calls.findViewById(R.id.layout_set_time).performClick();
		Intent open = shadowOf(calls).getNextStartedActivityForResult().intent;
		SetTimeBlockActivity window = Robolectric.buildActivity(SetTimeBlockActivity.class, open)
				.setup().get();
		// Picking 22:30 shows it on the window; Done saves it, and the result makes the call
		// screen show 22:30 - 23:59.
		pickTime(window, R.id.layout_time_begin, 22, 30);
		assertEquals("22:30", ((TextView) window.findViewById(R.id.txtTimeDegin)).getText().toString());
		window.findViewById(R.id.btnSetTimeDone).performClick();
		shadowOf(calls).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals("22:30 - 23:59", shown.getText().toString());

		// A second window picks an end of 06:00 but cancels, so hourEnd still reads 23 and
		// hourBegin keeps 22.
		window = Robolectric.buildActivity(SetTimeBlockActivity.class, open).setup().get();
		pickTime(window, R.id.layout_time_end, 6, 0);
		window.findViewById(R.id.btnSetTimeCancel).performClick();
		assertEquals(23, app.getSharedPreferences("setimeAllCall", 0).getInt("hourEnd", 23));
		assertEquals(22, app.getSharedPreferences("setimeAllCall", 0).getInt("hourBegin", 0));
	}

	@Test
	public void smsSettingsSaveWhatTheReceiversReadAndItsOwnWindow() {
		AllSmsSetting sms = Robolectric.buildActivity(AllSmsSetting.class).setup().get();
		sms.findViewById(R.id.cb_all_sms).performClick();
		sms.findViewById(R.id.cb_set_time_All_SMS).performClick();
		sms.findViewById(R.id.cb_all_sms_except_contacts).performClick();
		ProcessReceiverEvent receivers = new ProcessReceiverEvent(app);
		// The receivers' reader sees both the all-SMS switch and its timed mode.
		assertTrue(receivers.getReferenceBlockAllSms());
		assertTrue(receivers.getReferenceBlockAllSMSSetTime());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
				.getBoolean(app.getString(R.string.pref_cb_block_all_sms_except_contacts), false));

		sms.findViewById(R.id.layout_set_time_SMS).performClick();
		Intent open = shadowOf(sms).getNextStartedActivityForResult().intent;
		SetTimeBlockSMSActivity window = Robolectric
				.buildActivity(SetTimeBlockSMSActivity.class, open).setup().get();
		// Only the end is picked, so the range keeps the default start, 00:00 - 07:15, and the
		// call window's file stays empty, showing the SMS window is stored apart.
		pickTime(window, R.id.layout_time_endSMS, 7, 15);
		window.findViewById(R.id.btnSetTimeDoneSMS).performClick();
		shadowOf(sms).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals("00:00 - 07:15",
				((TextView) sms.findViewById(R.id.txtTimeBlockAllSMS)).getText().toString());
		assertEquals(0, app.getSharedPreferences("setimeAllCall", 0).getAll().size());
	}

	/**
	 * Opens the row's time picker dialog, sets hour and minute, and confirms with its Done button.
	 */
	private static void pickTime(Activity window, int rowId, int hour, int minute) {
		window.findViewById(rowId).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker1);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		picker.findViewById(R.id.btnSetTimePickerDone).performClick();
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		// The about screen's texts come from resources; both are compared as shown.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Block SMS and Calls",
				((TextView) about.findViewById(R.id.project_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
