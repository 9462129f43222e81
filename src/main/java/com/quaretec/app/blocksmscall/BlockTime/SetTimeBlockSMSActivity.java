/*
 * Edits the daily begin and end time for SMS blocking, kept apart from the call schedule in the
 * "setTimeAllSMS" preferences under keys ending in "SMS". onCreate loads the stored times,
 * defaulting to 00:00 and 23:59, into four int fields and two labels. A shared TimePicker dialog
 * changes one pair of fields at a time. Done commits the fields and returns them as extras with
 * RESULT_OK, and Cancel returns RESULT_CANCELED. The activity drives HomeTabLayoutActivity's
 * IS_SHOW_PASSWORDS and BLOCK_ON flags in the same order as the call screen to decide when
 * LockActivity appears.
 */
package com.quaretec.app.blocksmscall.BlockTime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garbeno.app.blocksmscall.AllSmsSetting;
import com.garbeno.app.blocksmscall.HomeTabLayoutActivity;
import com.garbeno.app.blocksmscall.LockActivity;
import com.garbeno.app.blocksmscall.R;

public class SetTimeBlockSMSActivity extends Activity{

	TextView txtTimeBegin,txtTimeEnd;
	LinearLayout layout_setting_time_begin,layout_setting_time_end;
	Button btnDoneSMS,btnCancelSMS;
	/**
	 * Hold the unsaved selection; only the Done handler persists them.
	 */
	int hourBeginSMS,hourEndSMS,minuteBeginSMS,minuteEndSMS;
	SharedPreferences settingTime;
	AllSmsSetting Sms = new AllSmsSetting();
	HomeTabLayoutActivity h = new HomeTabLayoutActivity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.set_time_start_end_sms_layout);
    	
    	// Both the file name and the key names differ from the call screen, so the two schedules
    	// are stored independently.
    	settingTime = this.getApplicationContext().getSharedPreferences("setTimeAllSMS", MODE_PRIVATE);
    	hourBeginSMS = settingTime.getInt("hourBeginSMS", 0);
    	minuteBeginSMS = settingTime.getInt("minuteBeginSMS", 0);
    	// Defaults of 23:59 for the end, with 00:00 for the begin, span the full day when nothing
    	// is saved yet.
    	hourEndSMS = settingTime.getInt("hourEndSMS", 23);
    	minuteEndSMS = settingTime.getInt("minuteEndSMS", 59);
    	
    	txtTimeBegin = (TextView) findViewById(R.id.txtTimeDeginSMS);
    	txtTimeEnd =  (TextView) findViewById(R.id.txtTimeEndSMS); 
    	// Built with %02d on each part, so 0 and 0 become "00:00" and 23 and 59 become "23:59".
    	txtTimeBegin.setText(String.format("%02d",settingTime.getInt("hourBeginSMS", 0))
				.concat(":").concat(String.format("%02d",settingTime.getInt("minuteBeginSMS", 0))));
    	txtTimeEnd.setText(String.format("%02d",settingTime.getInt("hourEndSMS", 23))
				.concat(":").concat(String.format("%02d",settingTime.getInt("minuteEndSMS", 59))));
    	
    
    	btnDoneSMS = (Button) findViewById(R.id.btnSetTimeDoneSMS);
    	btnDoneSMS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preferences are fetched again by the same name. commit writes synchronously
				// before the result is set.
				settingTime = getApplicationContext().getSharedPreferences("setTimeAllSMS", MODE_PRIVATE);
				Editor editortime = settingTime.edit();
				editortime.putInt("hourBeginSMS", hourBeginSMS);
				editortime.putInt("minuteBeginSMS", minuteBeginSMS);
				editortime.putInt("hourEndSMS", hourEndSMS);
				editortime.putInt("minuteEndSMS", minuteEndSMS);
				editortime.commit();
				Intent intent = new Intent();
				// Extras reuse the preference keys, suffix included.
				intent.putExtra("hourBeginSMS", hourBeginSMS);
				intent.putExtra("minuteBeginSMS", minuteBeginSMS);
				intent.putExtra("hourEndSMS", hourEndSMS);
				intent.putExtra("minuteEndSMS", minuteEndSMS);
				setResult(RESULT_OK, intent);
				// With the flag false, onPause records BLOCK_ON as false, so returning to this
				// screen later does not prompt for the password.
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS=false;
				finish();				
			}
		});    	
    	btnCancelSMS = (Button) findViewById(R.id.btnSetTimeCancelSMS);
    	btnCancelSMS.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The fields are not saved, so dialog changes are lost.
				setResult(RESULT_CANCELED);
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS=false;
				finish();
			}
		});    	   	
    	
    	layout_setting_time_begin = (LinearLayout) findViewById(R.id.layout_time_begin_SMS);
    	layout_setting_time_begin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 0 selects the begin time; 1, or any non-zero value, selects the end time.
					showDialogSetTime(0);
				}
		});
    	
    	layout_setting_time_end = (LinearLayout) findViewById(R.id.layout_time_endSMS);
    	layout_setting_time_end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogSetTime(1);
			}
		});
    }
    
    /**
     * Shows the picker preset to the fields for the chosen status. Confirming stores the picker
     * values in the matching fields and label but not in preferences.
     */
    public void showDialogSetTime(final int status){
		final Dialog dialog = new Dialog(SetTimeBlockSMSActivity.this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		LayoutInflater factory = LayoutInflater.from(SetTimeBlockSMSActivity.this);
		View textEntryView = factory.inflate(R.layout.time_pic_layout, null);
		dialog.setContentView(textEntryView);
		dialog.show();
		
		TextView txtTitle = (TextView) textEntryView.findViewById(R.id.txtTimeStatus_title);
		if (status==0){
			txtTitle.setText(getText(R.string.set_time_block_begin));	
		}else{
			txtTitle.setText(getText(R.string.set_time_block_end));
		}
		
		Button btnDoneTimePicker = (Button) textEntryView.findViewById(R.id.btnSetTimePickerDone);		
		final TimePicker timepicker = (TimePicker) textEntryView.findViewById(R.id.timePicker1);
		
		boolean format = DateFormat.is24HourFormat(getApplicationContext());
		timepicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// The system's 12/24-hour preference is passed straight through. The picker still reports
		// hours 0–23.
		timepicker.setIs24HourView(format);
		if (status == 0){
    		timepicker.setCurrentHour(hourBeginSMS);
    		timepicker.setCurrentMinute(minuteBeginSMS);
    	}else{
    		timepicker.setCurrentHour(hourEndSMS);
    		timepicker.setCurrentMinute(minuteEndSMS);
    	}
		btnDoneTimePicker.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (status ==0){
					hourBeginSMS = timepicker.getCurrentHour();
					minuteBeginSMS= timepicker.getCurrentMinute();						
					txtTimeBegin.setText(String.format("%02d",hourBeginSMS)
							.concat(":").concat(String.format("%02d",minuteBeginSMS)));
				}else{
					hourEndSMS = timepicker.getCurrentHour();
					minuteEndSMS= timepicker.getCurrentMinute();
					txtTimeEnd.setText(String.format("%02d",hourEndSMS)
							.concat(":").concat(String.format("%02d",minuteEndSMS)));
				}
				// The dialog's Done is the only path that updates the fields; leaving the dialog
				// by Back keeps the previous time.
				dialog.cancel();
			}
		});
    }
    
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Home marks the shared pause flag and brings up the launcher.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			HomeTabLayoutActivity.pause=true;
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_MAIN).addCategory(
	                Intent.CATEGORY_HOME).addFlags(
	                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		}	
		if (keyCode == KeyEvent.KEYCODE_BACK){						
			HomeTabLayoutActivity.IS_SHOW_PASSWORDS=false;
			finish();
		}		
		// Every key is reported as unhandled, so the platform's default action for it also runs.
		return false;	
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onStart() {
		// Ask for the password again when coming back with protection enabled
		if (HomeTabLayoutActivity.BLOCK_ON&HomeTabLayoutActivity.ENABLE_PASS){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent);
		}
		// Raised after the lock check, so a pause caused by anything other than Done, Cancel or
		// Back makes onPause set BLOCK_ON.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS=true;
		super.onStart();
	}

	/**
	 * BLOCK_ON follows IS_SHOW_PASSWORDS, the same rule as the call screen. Only Done, Cancel and
	 * Back clear IS_SHOW_PASSWORDS before finishing, so only they avoid the password prompt on the
	 * next onStart.
	 */
	@Override
	protected void onPause() {
		if (HomeTabLayoutActivity.IS_SHOW_PASSWORDS){
			HomeTabLayoutActivity.BLOCK_ON=true;	
		}else{
			HomeTabLayoutActivity.BLOCK_ON=false;
		}
		super.onPause();
	}
}
