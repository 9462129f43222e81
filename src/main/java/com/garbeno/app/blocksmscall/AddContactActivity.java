/*
 * Edits one black-list entry. onCreate either loads the Contact passed in the DATA1 bundle into
 * the fields, or keeps an empty Contact and hides the delete button. Saving copies the fields back
 * into that same Contact and then updates or inserts it through the shared SQLController, while
 * delete removes it. Both paths then call Utils.sendLocalTransferSMS and close without arming the
 * password lock.
 */
package com.garbeno.app.blocksmscall;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garbeno.app.blocksmscall.Sqlite.SQLController;
import com.garbeno.app.blocksmscall.data.Contact;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;

/**
 * Adds a number to the black list with what it blocks, or, opened with the bundle "DATA1"
 * holding "contact1", changes or deletes that entry.
 */
public class AddContactActivity extends ProtectedActivity {

	/**
	 * When editing, this is replaced by the entry that was passed in; save() decides between
	 * update and insert by its id.
	 */
	private Contact contact = new Contact();
	private EditText edPhone, edName;
	private CheckBox ckCall, ckSms, ckNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContentView(R.layout.add_number_layout, R.string.add_contact_blacklist_ac_title);
		edPhone = (EditText) findViewById(R.id.edt_display_phone);
		edName = (EditText) findViewById(R.id.eidt_display_name);
		ckCall = (CheckBox) findViewById(R.id.ck_block_call);
		ckSms = (CheckBox) findViewById(R.id.ck_block_sms);
		ckNotify = (CheckBox) findViewById(R.id.ck_notifile);
		View btnDelete = findViewById(R.id.btn_delete);

		Bundle bundle = getIntent().getBundleExtra("DATA1");
		if (bundle != null) {
			contact = (Contact) bundle.getSerializable("contact1");
			edPhone.setText(contact.getPhoneNumber());
			edName.setText(contact.getDisplayName());
			// The flags are stored as ints, and only the value 1 shows as checked.
			ckCall.setChecked(contact.getBolckCall() == 1);
			ckSms.setChecked(contact.isBolckSMS() == 1);
			ckNotify.setChecked(contact.isBolckNotify() == 1);
		} else {
			btnDelete.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSqlData().deleteDataContact(contact);
				Utils.sendLocalTransferSMS(AddContactActivity.this);
				close();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private SQLController getSqlData() {
		return ApplicationData.getInstan(this).getSqlData();
	}

	private void save() {
		String phone = edPhone.getText().toString().trim();
		// Only the trimmed number is required: input of "  " shows a toast and the screen stays
		// open.
		if (phone.length() == 0) {
			Toast.makeText(this, R.string.str_empty_input_number, Toast.LENGTH_SHORT).show();
			return;
		}
		contact.setPhoneNumber(phone);
		contact.setDisplayName(edName.getText().toString().trim());
		contact.setBolckCall(ckCall.isChecked() ? 1 : 0);
		contact.setBolckSMS(ckSms.isChecked() ? 1 : 0);
		contact.setBolckNotify(ckNotify.isChecked() ? 1 : 0);
		// An id of 0 means the entry was never stored. insertInsert writes the new row id back
		// into this Contact, so a later save updates that row.
		if (contact.getId() != 0) {
			getSqlData().updateContact(contact);
		} else {
			getSqlData().insertInsert(contact);
		}
		// Called after every change to the list, just as the delete path does.
		Utils.sendLocalTransferSMS(this);
		close();
	}
}
