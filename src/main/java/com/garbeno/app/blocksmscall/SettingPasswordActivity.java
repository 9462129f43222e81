/*
 * Drives the lock settings stored in the "password" prefs. The enable row toggles the stored flag,
 * but when no password is stored it opens the edit dialog instead, and saving there stores a
 * password and turns the lock on. setEnabled writes the flag, copies it into
 * HomeTabLayoutActivity.ENABLE_PASS so that the other screens' onStart sees it at once, and
 * redraws through showState, which reads the state back from prefs.
 */
package com.garbeno.app.blocksmscall;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Turns the password lock on and off and sets or changes the password (prefs "password": keys
 * "enabled" and "password"). Turning the lock on needs a password.
 */
public class SettingPasswordActivity extends ProtectedActivity {

	private SharedPreferences prefs;
	private CheckBox cbPass;
	private TextView txtDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContentView(R.layout.setting_pass_layout, R.string.pass_setting_name);
		prefs = getSharedPreferences("password", MODE_PRIVATE);
		cbPass = (CheckBox) findViewById(R.id.cb_pass);
		txtDescription = (TextView) findViewById(R.id.txtPassDescription);
		showState();

		findViewById(R.id.layout_enablePass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the saved flag rather than the check box, so the row toggles the stored
				// state.
				if (prefs.getBoolean("enabled", false)) {
					setEnabled(false);
				} else if (prefs.getString("password", "").length() == 0) {
					showEditDialog();
				} else {
					setEnabled(true);
				}
			}
		});
		findViewById(R.id.layout_editpass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog();
			}
		});
	}

	private void setEnabled(boolean enabled) {
		prefs.edit().putBoolean("enabled", enabled).commit();
		// The lock check in onStart reads this static copy; the prefs value reloads it only when
		// the home screen is created.
		HomeTabLayoutActivity.ENABLE_PASS = enabled;
		showState();
	}

	private void showState() {
		boolean enabled = prefs.getBoolean("enabled", false);
		cbPass.setChecked(enabled);
		txtDescription.setText(enabled ? R.string.pass_setting_description_enabled
				: R.string.pass_setting_description_disabled);
	}

	/**
	 * Asks for the new password twice, and for the old one first when one is set. Saving a
	 * password turns the lock on.
	 */
	private void showEditDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_pass_layout);
		// Captured once when the dialog opens. With no password set it is empty and the
		// old-password row is hidden, so the empty field matches it.
		final String oldPassword = prefs.getString("password", "");
		final EditText edOld = (EditText) dialog.findViewById(R.id.old_pass);
		final EditText edNew = (EditText) dialog.findViewById(R.id.ed_inputPass);
		final EditText edConfirm = (EditText) dialog.findViewById(R.id.ed_confirmPass);
		if (oldPassword.length() == 0) {
			dialog.findViewById(R.id.layout_oldPass).setVisibility(View.GONE);
		}
		dialog.findViewById(R.id.btnSavePass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPassword = edNew.getText().toString();
				// When a password is set, the old one must match exactly: with "1234" stored,
				// typing "123" shows wrong_pass and keeps the dialog open.
				if (!edOld.getText().toString().equals(oldPassword)) {
					Toast.makeText(SettingPasswordActivity.this, R.string.wrong_pass,
							Toast.LENGTH_SHORT).show();
				} else if (newPassword.length() == 0
						|| !newPassword.equals(edConfirm.getText().toString())) {
					// An empty new password, or one the confirm field doesn't repeat, is refused
					// with the same message.
					Toast.makeText(SettingPasswordActivity.this, R.string.str_pass_not_match,
							Toast.LENGTH_SHORT).show();
				} else {
					prefs.edit().putString("password", newPassword).commit();
					// Saving always turns the lock on, including when only the password of an
					// already enabled lock is changed.
					setEnabled(true);
					dialog.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.btnCancelPass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
