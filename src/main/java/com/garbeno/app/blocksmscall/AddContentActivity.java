/*
 * Lets the user enter or edit a content entry with a notification checkbox and saves it to the
 * database reached through ApplicationData. onCreate wires the views and loads any Contact passed
 * in the intent; on save, a nonzero id updates the row and a zero id inserts one. Static flags on
 * HomeTabLayoutActivity drive the password lock: onStart opens LockActivity when BLOCK_ON and
 * ENABLE_PASS are both set, then sets IS_SHOW_PASSWORDS. Cancel, save and back clear that flag
 * before finishing, so the following onPause leaves BLOCK_ON false. Every finish first calls
 * Utils.sendLocalTransferSMS.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaretec.app.blocksmscall.utils.Settings.MyTextView;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.data.Contact;

public class AddContentActivity extends Activity {

	private Button btn_add_content;
	private Button btn_cancle_conten;
	private Button btn_clear_content;
	private EditText edit_content;
	private CheckBox ck_notification;
	/**
	 * Replaced by the contact passed in the intent, if any; the id it carries decides insert or
	 * update on save.
	 */
	private Contact contact = new Contact();
	private Context context;
	static final String KEY_PASS = "password";
	static final String KEY_ENABLED = "enabled";
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt only after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_content_sms);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_layout2);
		context = this;
		ImageView imgGift = (ImageView) findViewById(R.id.gift);
		imgGift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSelfLib.openGooglePlayNewApp(context);

			}
		});
		MyTextView label_h = (MyTextView) findViewById(R.id.txtlabel);
		label_h.setText(R.string.add_content_title);
		edit_content = (EditText) findViewById(R.id.edit_display_content_sms);
		btn_add_content = (Button) findViewById(R.id.btn_add_content);
		btn_cancle_conten = (Button) findViewById(R.id.btn_send_cancel_content);
		btn_clear_content = (Button) findViewById(R.id.btn_delete_content);
		ck_notification = (CheckBox) findViewById(R.id.ck_notifile_content);
		onClicklisterner();
		try {
			// The editable Contact arrives as a serializable under "CONTENT" inside the "DATA3"
			// bundle extra; without the bundle the default contact is kept.
			Bundle bundle = getIntent().getBundleExtra("DATA3");
			if (bundle != null) {
				contact = (Contact) bundle.getSerializable("CONTENT");
				if (contact != null) {
					edit_content.setText(contact.getContent());
					// Only the value 1 checks the box; any other value leaves it unchecked.
					if (contact.isBolckNotify() == 1) {
						ck_notification.setChecked(true);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		// When ads are off, adView stays null and the lifecycle methods skip it.
		if(HomeTabLayoutActivity.IS_SHOW_ADS){
			callAds();
		}		
		
	}
// load the banner ad, shown only once it has loaded
private void callAds(){
	adView = (AdView) this.findViewById(R.id.adView);
	// Kept hidden until onAdLoaded, so a banner that never loads takes no space.
	adView.setVisibility(View.GONE);
	adView.setAdListener(new AdListener(){
		@Override
		public void onAdLoaded() {
			
			adView.setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	});
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);	
}
	@Override
	public void onPause() {
		// Leaving by any path that did not clear IS_SHOW_PASSWORDS (such as switching apps) arms
		// BLOCK_ON, so the next onStart asks for the password.
		if(HomeTabLayoutActivity.IS_SHOW_PASSWORDS){
			HomeTabLayoutActivity.BLOCK_ON = true;
		}else{
			HomeTabLayoutActivity.BLOCK_ON = false;
		}
		if(adView != null){
			adView.pause();
		}
		
		super.onPause();
	}
	@Override
	public void  onDestroy() {
		super.onDestroy();
		if(adView != null){
			adView.destroy();
		}
		
		
	}

	@Override
	public void onResume() {
		if(adView != null){
			adView.resume();
		}
	   
		super.onResume();
	}
	@Override
	protected void onStart() {
		if (HomeTabLayoutActivity.BLOCK_ON & HomeTabLayoutActivity.ENABLE_PASS) {
			Intent i = new Intent();
			i.setClass(this.getApplicationContext(), LockActivity.class);
			startActivity(i);
		}
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS = true;
		super.onStart();
	}

	public void onClicklisterner() {
		btn_clear_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_content.setText("");
			}
		});
		btn_cancle_conten.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before finishing so the pause that follows does not arm the lock.
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
				AddContentActivity.this.finish();
			}
		});
		btn_add_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edit_content.getText().toString();
				// "" and a single space are rejected, but other blank input passes: "  " (two
				// spaces) is saved.
				if (content == null) {
					Toast.makeText(context, "Please enter the content", Toast.LENGTH_LONG).show();
				} else if (content.equalsIgnoreCase("")) {
					Toast.makeText(context, "Please enter the content", Toast.LENGTH_LONG).show();
				} else if (content.equalsIgnoreCase(" ")) {
					Toast.makeText(context, "Please enter the content", Toast.LENGTH_LONG).show();
				} else {
					// A nonzero id means the contact is already stored, so its row is updated
					// rather than a new one inserted.
					if (contact.getId() != 0) {
						if (ck_notification.isChecked()) {
							contact.setBolckNotify(1);
						} else {
							contact.setBolckNotify(0);
						}
						// Both branches set the phone number to the same fixed string.
						contact.setPhoneNumber("09XXX");
						contact.setContent(content);
						ApplicationData.getInstan(context).getSqlData().updateContactContent(contact);

					} else {
						if (ck_notification.isChecked()) {
							contact.setBolckNotify(1);
						} else {
							contact.setBolckNotify(0);
						}
						contact.setContent(content);
						contact.setPhoneNumber("09XXX");
						ApplicationData.getInstan(context).getSqlData().insertInsert(contact);
					}
					HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
					AddContentActivity.this.finish();

				}

			}
		});
	}

	@Override
	public void finish() {
		// Runs on every exit through finish, including cancel, save and back.
		Utils.sendLocalTransferSMS(context);
		super.finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// The home key sets the pause flag and starts the home screen with CLEAR_TOP.
			HomeTabLayoutActivity.pause = true;
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
			AddContentActivity.this.finish();
		}
		// Returns false for every key, reporting none as handled.
		return false;
	}

}
