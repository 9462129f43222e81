/*
 * Lets the user choose a daily begin and end time for call blocking. The times load from the
 * "setimeAllCall" preferences, defaulting to 00:00 and 23:59, and the user edits them in a
 * TimePicker dialog that updates only the int fields and labels. Done saves the four ints back to
 * the same preferences and returns them as extras with RESULT_OK, while Cancel returns
 * RESULT_CANCELED without saving. onStart sets HomeTabLayoutActivity.IS_SHOW_PASSWORDS, Done,
 * Cancel and Back clear it, and onPause copies it into BLOCK_ON for the next onStart's lock check.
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

import com.garbeno.app.blocksmscall.AllCallSetting;
import com.garbeno.app.blocksmscall.HomeTabLayoutActivity;
import com.garbeno.app.blocksmscall.LockActivity;
import com.garbeno.app.blocksmscall.R;

public class SetTimeBlockActivity extends Activity{

	TextView timebegin,timeEnd;
	LinearLayout layout_Time_begin,layout_Time_end;
	Button btnDoneSetTime,btnCancelSetTime;
	/**
	 * Pending selection, in 24-hour values 0–23 and 0–59. It is written to preferences only by
	 * Done, so dialog edits are dropped on Cancel or Back.
	 */
	int hourBegin,hourEnd,minuteBegin,minuteEnd;
	HomeTabLayoutActivity h = new HomeTabLayoutActivity();
	AllCallSetting allCall = new AllCallSetting();
	SharedPreferences settingTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.set_time_start_end_layout);
    	
    	btnDoneSetTime = (Button) findViewById(R.id.btnSetTimeDone);
    	btnCancelSetTime = (Button) findViewById(R.id.btnSetTimeCancel);
    	
    	layout_Time_begin = (LinearLayout) findViewById(R.id.layout_time_begin);
    	layout_Time_end = (LinearLayout) findViewById(R.id.layout_time_end);
    	
    	timebegin = (TextView) findViewById(R.id.txtTimeDegin);
    	timeEnd =  (TextView) findViewById(R.id.txtTimeEnd);    	
    	
    	// The Done handler reopens this same file name with the same four keys, so renaming either
    	// here or there would make reads and writes diverge.
    	settingTime = this.getApplicationContext().getSharedPreferences("setimeAllCall", MODE_PRIVATE);  
    	
    	hourBegin = settingTime.getInt("hourBegin", 0);
    	minuteBegin = settingTime.getInt("minuteBegin", 0);
    	// End defaults of 23 and 59 make a first run cover the whole day, 00:00 to 23:59.
    	hourEnd = settingTime.getInt("hourEnd", 23);
    	minuteEnd = settingTime.getInt("minuteEnd", 59);
    	
    	// Each part is zero-padded to two digits, so hour 7 and minute 5 show as "07:05".
    	// Preferences are read again here with the same defaults as the fields, so labels and
    	// fields start equal.
    	timebegin.setText(String.format("%02d",settingTime.getInt("hourBegin", 0))
				.concat(":").concat(String.format("%02d",settingTime.getInt("minuteBegin", 0))));
    	timeEnd.setText(String.format("%02d",settingTime.getInt("hourEnd", 23))
				.concat(":").concat(String.format("%02d",settingTime.getInt("minuteEnd", 59))));
    	
    	layout_Time_begin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 0 edits the begin time; any other value edits the end time.
				showDialogSetTime(0);
			}
		});
    	
    	layout_Time_end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogSetTime(1);
			}
		});
    	
    	btnDoneSetTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the values are stored before the result is sent
				// and the activity finishes.
				settingTime = getApplicationContext().getSharedPreferences("setimeAllCall", MODE_PRIVATE);
				Editor editortime = settingTime.edit();
			
				editortime.putInt("hourBegin", hourBegin);
				editortime.putInt("minuteBegin", minuteBegin);
				editortime.putInt("hourEnd", hourEnd);
				editortime.putInt("minuteEnd", minuteEnd);
				editortime.commit();
				
				// Extras use the same key names as the preferences, so the caller can read either
				// source the same way.
				Intent intent = new Intent();
				intent.putExtra("hourBegin", hourBegin);
				intent.putExtra("minuteBegin", minuteBegin);
				intent.putExtra("hourEnd", hourEnd);
				intent.putExtra("minuteEnd", minuteEnd);
				setResult(RESULT_OK, intent);
				// Cleared before finish so that onPause sets BLOCK_ON false and the next onStart
				// skips the lock screen.
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS=false;
				finish();				
			}
		});
    	
    	btnCancelSetTime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Nothing is written, so any times picked in the dialog are discarded with the
				// activity.
				setResult(RESULT_CANCELED);
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS=false;
				finish();
			}
		});
    }

    /**
     * Opens a titleless dialog seeded from the current fields for the chosen end. Its Done button
     * copies the picker values into the fields and label only; preferences change later, when the
     * activity's Done button is pressed.
     */
    public void showDialogSetTime(final int status){    	
		final Dialog dialog = new Dialog(SetTimeBlockActivity.this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		LayoutInflater factory = LayoutInflater.from(SetTimeBlockActivity.this);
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
		// Blocking descendant focus keeps the picker's inner fields from taking focus.
		timepicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		
		// Display follows the system 12/24-hour setting, but getCurrentHour still yields 0–23, so
		// stored hours have the same range either way.
		boolean format = DateFormat.is24HourFormat(getApplicationContext());
		if(format){
			timepicker.setIs24HourView(true);
		}else{
			timepicker.setIs24HourView(false);
		}
		
		if (status == 0){
    		timepicker.setCurrentHour(hourBegin);
    		timepicker.setCurrentMinute(minuteBegin);
    	}else{
    		timepicker.setCurrentHour(hourEnd);
    		timepicker.setCurrentMinute(minuteEnd);
    	}
		btnDoneTimePicker.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (status ==0){
					hourBegin = timepicker.getCurrentHour();
					minuteBegin= timepicker.getCurrentMinute();
					timebegin.setText(String.format("%02d",hourBegin)
							.concat(":").concat(String.format("%02d",minuteBegin)));
				}else{
					hourEnd = timepicker.getCurrentHour();
					minuteEnd= timepicker.getCurrentMinute();
					timeEnd.setText(String.format("%02d",hourEnd)
							.concat(":").concat(String.format("%02d",minuteEnd)));
				}
				// Fields are already updated, so closing here keeps the choice. Closing the dialog
				// any other way leaves the fields unchanged.
				dialog.cancel();
			}
		});
    }
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Home sets the shared pause flag and starts the launcher with CLEAR_TOP.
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
		// Returning false reports every key as unhandled, so the default handling still runs after
		// these branches.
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
		// Set after the lock check, so any pause before Done, Cancel or Back is treated as leaving
		// with protection required.
		HomeTabLayoutActivity.IS_SHOW_PASSWORDS=true;
	
		super.onStart();
	}
	
	/**
	 * Copies IS_SHOW_PASSWORDS into BLOCK_ON. Done, Cancel and Back clear IS_SHOW_PASSWORDS before
	 * finishing, so leaving that way sets BLOCK_ON false. Any other pause, such as switching to
	 * another app or Home, sets it true, and the next onStart then opens LockActivity when a
	 * password is enabled.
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
