/*
 * List adapter that shows NewSms items in reverse order, newest first, drawing each row as a chat
 * bubble. getView maps the list position to the reverse index and fills two text views. It picks
 * the bubble background from the message type.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.NewSms;

import java.util.ArrayList;

public class SmsAdapter2 extends ArrayAdapter<NewSms>{
	 private Activity mcontext;
	 private ArrayList<NewSms> listSms;
	 int layoutId;
	public SmsAdapter2(Activity context, int resource,
			ArrayList<NewSms> arr) {
		super(context, resource, arr);
		mcontext = context;
		this.layoutId = resource;
		this.listSms = arr;
	}
	
	/**
	 * A new row is inflated on each call and convertView is not reused. Any exception while
	 * filling the row is printed, and the row is still returned with the default chatreceived
	 * background.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		LayoutInflater inflater = mcontext.getLayoutInflater();
	    View rowView = inflater.inflate(layoutId, parent, false);
	  
	    rowView.setBackgroundResource(R.drawable.chatreceived);
	    
	    TextView number = (TextView) rowView.findViewById(R.id.SmsNumber);
	    TextView body = (TextView) rowView.findViewById(R.id.SmsBody);
	    try {
	    	
	    	// newest message first
	    	int pos = listSms.size() - position - 1;
	    	// Guards against a position past the end of the list. For example, with 3 items,
	    	// position 0 maps to index 2 and position 3 maps to -1, which is skipped.
	    	if(pos >= 0){
	    		NewSms sms = listSms.get(pos);
	    		// The SmsNumber view shows the message body and the SmsBody view shows the date.
	    		number.setText(sms.getBody());
			    body.setText(sms.getDate());
			    
			     number.setTextColor(Color.BLACK);
			     body.setTextColor(Color.BLACK);
			     String type = sms.getType();
			     // A type of "1", in any letter case, gets the chatreply background. Null or any
			     // other type gets chatreceived.
			     if(type != null && type.equalsIgnoreCase("1")){
			    	 number.setTextColor(Color.BLACK);
				     body.setTextColor(Color.BLACK);
				     rowView.setBackgroundResource(R.drawable.chatreply);
			     }else{
			    	 number.setTextColor(Color.BLACK);
				     body.setTextColor(Color.BLACK);
				     rowView.setBackgroundResource(R.drawable.chatreceived);
			     }
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return rowView;
		}
}
