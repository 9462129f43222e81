/*
 * Shows the blocked-contact list that ApplicationData's SQL store returns, with two buttons that
 * open add screens. A long press deletes a row from both the store and the list. A local broadcast
 * with UISettings.ACTION_UPDATE_UI_MESSAGE reloads the whole list; its receiver is registered in
 * onCreate and unregistered in onDestroy. Results with request code 1 update the in-memory list.
 * Back may first pass through a rate screen, and its result then sends back to the parent activity
 * and finishes this one.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quaretec.app.blocksmscall.utils.Settings.ActCode;
import com.quaretec.app.blocksmscall.utils.Settings.UISettings;
import com.garbeno.app.blocksmscall.adapter.BlackListArrayAdapter;
import com.garbeno.app.blocksmscall.data.Contact;
import com.garbeno.app.blocksmscall.data.ContactPrefs;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class TabBackListActivity extends Activity {

	private BlackListArrayAdapter adapter;
	private ArrayList<Contact> arrContacts;

	private Button btnAddNumber;
	private Button btnAddConten;
	

	/**
	 * Request code given to AppSelfLib for the rate screen and matched in onActivityResult to
	 * finish the tab afterwards.
	 */
	private final int requestCodeShowRate = 542332;

	protected static final Button[] Button = null;
	private AbsoluteLayout absoluteLayout;
	private LinearLayout mainBody;
	private ListView lvcontact;
	private Contact contactselected;
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private View bottom;
	private Contact contact;
	/**
	 * On each broadcast the list is fetched again and a new adapter is built, replacing
	 * arrContacts and adapter together so long-click positions stay in step with what is shown.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		

		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			// Uses the activity's context field set in onCreate, not the receiver's own context
			// parameter.
			arrContacts = ApplicationData.getInstan(TabBackListActivity.this.context).getSqlData().getListContactBlosked();
			adapter = new BlackListArrayAdapter(TabBackListActivity.this.context,
					TabBackListActivity.this.activity, R.layout.custom_blog_layout,
					arrContacts);
			lvcontact.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.black_list_layout);
		
		context = this;
		activity = this;
		mainBody = (LinearLayout)findViewById(R.id.rl_add_bottom_body);
		btnAddNumber = (Button) findViewById(R.id.add_new_number);
		btnAddConten = (Button) findViewById(R.id.add_new_content);
		lvcontact = (ListView)findViewById(R.id.lv_blog);
		
		inflater = getLayoutInflater();
		// Inflated with no parent, then attached with addView, so mainBody supplies the layout
		// params.
		bottom = inflater.inflate(R.layout.child_list_file, null);
		
		mainBody.addView(bottom);
		
		arrContacts = ApplicationData.getInstan(context).getSqlData().getListContactBlosked();
		adapter = new BlackListArrayAdapter(context, activity, R.layout.custom_blog_layout, arrContacts);
		
		lvcontact.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		onClickListener();
	
		// The long-click listener returns false, so the press is not consumed and this context
		// menu can still open; its delete item acts on contactselected set by that listener.
		registerForContextMenu(lvcontact);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));
	
		if(HomeTabLayoutActivity.IS_SHOW_ADS){
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.full_screen_main));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
				TabBackListActivity.this.finish();
				} 
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver stops getting updates once the
		// activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	

	@Override
	public void onBackPressed() {
		// If AppSelfLib reports the rate screen was shown, leaving waits for its result under
		// requestCodeShowRate; an exception counts as not shown.
		boolean isShowRateDialog = false;
		try {
			isShowRateDialog = AppSelfLib.showRateActivityOnBack(this,
					1, requestCodeShowRate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isShowRateDialog) {
			getParent().onBackPressed();
			this.finish();
		}
	}

	/**
	 * result data from sub Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			// Expects a "data" bundle holding a Serializable "contact".
			Bundle data1 = data.getBundleExtra("data");
			
			contact = (Contact) data1.getSerializable("contact");	
			
			// A nonzero id removes every list entry with that id; id 0 appends the returned
			// contact. For example, id 5 drops entries with id 5 and adds nothing.
			if(contact.getId()!= 0){
				int id = contact.getId();
				Iterator<Contact> iterator = arrContacts.iterator();
			    while(iterator.hasNext()){
			       Contact c = iterator.next();
			       if(c.getId()==id){
				    iterator.remove();
			       }
			   
			   // Runs once per element checked, after any removal on that pass.
			   adapter.notifyDataSetChanged();
			    }
		  } else {
			 
			arrContacts.add(contact);
			adapter.notifyDataSetChanged();
		}
		}else if (requestCode == requestCodeShowRate) {
			this.getParent().onBackPressed();
			this.finish();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	
	/**
	 * Sets the listeners for the add-number and add-content buttons
	 * and the long click that deletes a contact from the list.
	 */
	private void onClickListener() {
		btnAddNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
				startAddActicity();
			}
		});
		btnAddConten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
				startAddActicity2();
			}
		});
		lvcontact.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is removed from the store first, then from arrContacts, which the
				// adapter displays, so the view refreshes without a reload.
				contactselected = arrContacts.get(position);
				ApplicationData.getInstan(context).getSqlData().deleteDataContact(contactselected);
				arrContacts.remove(contactselected);
				adapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/**
	 * start Activity Add
	 */
	private void startAddActicity() {
	    // Both add screens use the same request code; onActivityResult handles a result only when
	    // that code equals 1.
	    Intent inviteIntent = new Intent(context, AddContactActivity.class);
	    startActivityForResult(inviteIntent, ActCode.ACT_CODE_RESULTS_ADD_CONTACT);
	}
	
	private void startAddActicity2() {
	    Intent inviteIntent = new Intent(context, AddContentActivity.class);
	    	startActivityForResult(inviteIntent, ActCode.ACT_CODE_RESULTS_ADD_CONTACT);
	}

	public void setArrrContact(Contact contact) {
		// Stores the contact through ContactPrefs using the application context, so it does not
		// depend on this activity's lifetime.
		ContactPrefs contactPrefs = new ContactPrefs(getApplicationContext());
		contactPrefs.setContact(contact);

	}
	
	public void deleteContact() {
		ApplicationData.getInstan(context).getSqlData().deleteDataContact(contactselected);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menulv, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item1:
			deleteContact();
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	};
	
	/**
	 * Created only when IS_SHOW_ADS is set in onCreate; closing the ad finishes this activity.
	 */
	InterstitialAd mInterstitialAd;
}
