/*
 * Shows one phone number's SMS conversation and lets the user send, delete and copy messages or
 * call the number. The number comes from the launching intent's data or extras. onCreate then
 * starts an AsyncTask whose background step queries the SMS provider into listSms and whose
 * post-execute step hands that list to the adapter through reloadListView. Sending and the local
 * ACTION_UPDATE_UI_MESSAGE broadcast, which is fired on every resume, lead back to that same
 * reload path. Static flags shared with HomeTabLayoutActivity decide, across onPause, onStart and
 * the back key, whether LockActivity is shown when the screen comes to the front.
 */
package com.garbeno.app.blocksmscall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.gsm.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaretec.app.blocksmscall.utils.Settings.StringUtils;
import com.quaretec.app.blocksmscall.utils.Settings.UISettings;
import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.adapter.ListMenuArrayAdapter;
import com.garbeno.app.blocksmscall.adapter.SmsAdapter;
import com.garbeno.app.blocksmscall.data.NewSms;
import com.garbeno.app.blocksmscall.implement.AppNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ListSmsManager extends Activity {
    private Context context;
    private TextView txtNumber;
    private TextView txtPerson;
    private ListView listSMS;
    private ImageView btnSend;
    private EditText editTextSendBodySMS;
    /**
     * Rows shown by the adapter. loadingSMS replaces the whole reference from a background thread
     * instead of editing the list, and reloadListView then passes the new reference to the
     * adapter.
     */
    private ArrayList<NewSms> listSms = new ArrayList<NewSms>();
    private String strPerson;
    /**
     * Number of the open conversation. It stays null when the intent carried none; sending is then
     * refused and the back key skips marking messages read.
     */
    private String strNumber;
    private SmsAdapter adapter;
    private ImageView btnDelAllSMS;
    private AdView adView;

    /**
     * Body of the last message sent, copied from the input field once Send passes its checks.
     */
    private String SMSText = "";
    /**
     * True between onResume and onPause.
     */
    boolean isOnResume = false;

    boolean flagListActivity = false;
    private ImageView btnCall;
    AppNotification appNotification;
    ProgressDialog progress;


    /**
     * Action of the broadcast fired by the sent PendingIntent built in sendSMS; receiverSendSMS is
     * registered for it in onCreate.
     */
    static String SENT_FILTER = "SMS_SENT";
    /**
     * Action of the delivery-report PendingIntent built in sendSMS.
     */
    static String DELIVERED_FILTER = "SMS_DELIVERED";

    /**
     * Number of the conversation in the foreground: set in onResume and reset to an empty string
     * in onPause. Being static, it can be read by other classes without a reference to this
     * activity.
     */
    public static String lastedSMSOpened = "";

    /**
     * receive action from broadcast to update to list view
     */
    private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requeries on a background thread without a progress dialog. The intent's contents
            // are ignored; strNumber decides which messages load.
            new SmsAsyncTaskNoProgress().execute(strNumber);
        }
    };
    /**
     * Redraws from the current listSms without querying the provider again. It is unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver uiReceiverTabSMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                reloadListView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set in onPause; while it is true, SmsAsyncTask neither shows nor dismisses its progress
     * dialog.
     */
    private boolean isPaused = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the default title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_sms_manager);


        appNotification = new AppNotification(this);

        /**
         * context variable
         */
        this.context = this;

        txtNumber = (TextView) findViewById(R.id.txtNumberSms);
        txtPerson = (TextView) findViewById(R.id.txtPeronSms);
        listSMS = (ListView) findViewById(R.id.lvBodySMS);
        btnSend = (ImageView) findViewById(R.id.btnSendMessage);
        editTextSendBodySMS = (EditText) findViewById(R.id.editTextSendBodySMS);
        btnCall = (ImageView) findViewById(R.id.img_call);


        /**
         * Get Bundle information passed
         */
        Bundle bundle = this.getIntent().getExtras();
        Intent localIntent = getIntent();

        String action = localIntent.getAction();
        // For SENDTO or VIEW intents the number is the data URI's scheme-specific part, e.g.
        // smsto:12345 gives 12345. Any other action reads the "number" extra. Either way strNumber
        // may stay null.
        if (Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            Uri intentData = localIntent.getData();
            if (intentData != null) {
                strNumber = intentData.getSchemeSpecificPart();
            }

        } else {
            if (bundle != null) {
                strNumber = bundle.getString("number");
            }
        }
        // A contacts match wins over the "person" extra, which is read only when the lookup
        // returns null.
        strPerson = Utils.getContactName(this, strNumber);
        if (strPerson == null && bundle != null) {
            strPerson = bundle.getString("person");
        }
        if (strPerson == null) {
            // Both header fields get a leading space, or a lone space when the value is missing.
            txtPerson.setText(" ");
        } else {
            txtPerson.setText(" " + strPerson);
        }

        if (strNumber == null) {
            txtNumber.setText(" ");
        } else {
            txtNumber.setText(" " + strNumber);
        }

        // The adapter starts on the still-empty listSms; rows appear only after the first load
        // task finishes.
        adapter = new SmsAdapter(this, listSms);
        listSMS.setAdapter(adapter);

        // uiReceiver listens on the local broadcast manager and receiverSendSMS on the system-wide
        // one. onDestroy unregisters each from the same place it was registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(uiReceiver,
                new IntentFilter(UISettings.ACTION_UPDATE_UI_MESSAGE));
        registerReceiver(receiverSendSMS, new IntentFilter(SENT_FILTER));


        initOnclcik();


        /**
         * Show Ads
         */
        if (HomeTabLayoutActivity.IS_SHOW_ADS) {
            callAds();
        }

        /**
         * Load SMS
         */
        new SmsAsyncTask().execute(strNumber);

        appNotification.openChatNotification();
    }

    /**
     * Broadcast that the message UI should be updated
     */
    private void sendLocalTransferNotification() {
        // Received by this activity's own uiReceiver, so each onResume triggers a fresh load of
        // the conversation.
        Intent intent = new Intent(UISettings.ACTION_UPDATE_UI_MESSAGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * call ads
     */
    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        // The ad stays hidden until onAdLoaded fires, so a failed load leaves no empty ad area.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Delete 1 SMS
     */
    private long deleteMessage(int _id) {
        long result = 0;
        try {
            // Deletes the provider row with this _id and returns the number of rows removed. The
            // result stays 0 if the call throws.
            result = getContentResolver().delete(Uri.parse("content://sms/" + _id), null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The transfer broadcast goes out whether or not a row was removed.
        Utils.sendLocalTransferSMS(context);
        return result;
    }

    /**
     * Delete all SMS of a person
     */
    private long deleteALL(String strNumber) {
        long result = 0;
        Uri uriSms = Uri.parse("content://sms/");
        // Walks every SMS row, not only this number's, and compares addresses after trimming both
        // sides. A match deletes the whole conversation keyed by the row's column 1 value.
        Cursor c = getContentResolver().query(uriSms, null, null, null, null);
        while (c.moveToNext()) {
            System.out.println("Inside if loop");
            try {
                String address = c.getString(2);
                strNumber = strNumber.trim();
                if (address.trim().equals(strNumber)) {
                    String pid = c.getString(1);
                    String uri = "content://sms/conversations/" + pid;
                    // result keeps only the count from the last delete, so several matches do not
                    // add up.
                    result = getContentResolver().delete(Uri.parse(uri), null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utils.sendLocalTransferSMS(context);
        return result;
    }

    /**
     * Get SMS of a person and put to List SMS
     */
    private void loadingSMS(String strNumber) {
        // The rows are built in a list of their own, which replaces listSms once filled; the
        // adapter keeps the old one until reloadListView hands it the new one.
        ArrayList<NewSms> listSms = new ArrayList<NewSms>();
        Uri uRI = Uri.parse("content://sms/");
        ContentResolver cr = getContentResolver();
        // LIKE with % on both sides matches any address that contains number2. For example, 12345
        // also matches +4412345, so differently formatted copies of a number load together.
        String where = "address LIKE ?";
        String number2 = StringUtils.getBestPhoneNumber(strNumber);
        String arg[] = new String[]{"%" + number2 + "%"};
        Cursor cusor = cr.query(uRI, null, where, arg, null);
        if (cusor.moveToFirst()) {
            do {
                // _id and date come back as strings and are parsed. A non-numeric value throws and
                // ends the background load.
                int _id = Integer.parseInt(cusor.getString(cusor.getColumnIndexOrThrow("_id")));
                String number = cusor.getString(cusor.getColumnIndexOrThrow("address"));

                String body = cusor.getString(cusor.getColumnIndexOrThrow("body"));
                int isRead = cusor.getInt(cusor.getColumnIndexOrThrow("read"));
                Long date = Long.parseLong(cusor.getString(cusor.getColumnIndexOrThrow("date")));
                String type = cusor.getString(cusor.getColumnIndex("type"));
                DateFormat formatter;
                // Formats the millisecond timestamp as hour:minute followed by day/month/year,
                // using US locale digits.
                formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US);
                String finalDateString = formatter.format(date);
                NewSms sms = new NewSms(_id, number, body, "", finalDateString, 0, type, isRead);
                listSms.add(sms);

            } while (cusor.moveToNext());
        }
        // The cursor is closed before the finished list is published in one assignment, so the UI
        // thread never sees a half-filled list.
        cusor.close();
        this.listSms = listSms;
    }

    private void initOnclcik() {
        btnSend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                try {
                    // Both checks return before the input field is cleared, so the typed text
                    // stays for correction.
                    if (strNumber == null || strNumber.equals("")) {
                        Toast.makeText(ListSmsManager.this, R.string.insert_bunber, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String strMessage = editTextSendBodySMS.getText().toString();
                    if (strMessage == null || strMessage.equals("")) {
                        Toast.makeText(ListSmsManager.this, context.getString(R.string.insert_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    SMSText = editTextSendBodySMS.getText().toString();

                    /**
                     * Save SMS to Provider to manage
                     */
                    long time = Calendar.getInstance().getTimeInMillis();
                    /**
                     * Save sms sent
                     */
                    ContentValues values = new ContentValues();
                    // The message is written to the sent box before the radio sends it. It uses
                    // the same millisecond time that is later passed to sendSMS, so the row can
                    // show in the list at once.
                    values.put("address", strNumber);
                    values.put("body", SMSText);
                    /**
                     * Mark the message as queued
                     */
                    values.put("type", 6);
                    values.put("date_sent", time);
                    getContentResolver().insert(Uri.parse("content://sms/sent/"), values);

                    // Reloads without a progress dialog so the new row shows while sending
                    // proceeds.
                    new SmsAsyncTaskNoProgress().execute(strNumber);


                    // A message that does not fit one part (160 GSM characters, or 70 of other
                    // letters) is sent as a multi-part SMS
                    if (SmsManager.getDefault().divideMessage(SMSText).size() == 1) {
                        // The part count only chooses the send call; when split is true, sendSMS
                        // divides the text again itself.
                        sendSMS(strNumber, SMSText, time, false);
                    } else {
                        sendSMS(strNumber, SMSText, time, true);
                    }
                } catch (Exception e) {
                    // Any failure above, including one from the provider insert, is logged and
                    // shown as a toast, and the field is still cleared below.
                    Log.e("ERROR", e.toString());
                    Toast.makeText(ListSmsManager.this, R.string.send_failed, Toast.LENGTH_SHORT).show();

                }
                editTextSendBodySMS.setText("");
            }
        });

        // button delete all SMS
        btnDelAllSMS = (ImageView) findViewById(R.id.imgRecyclebin);
        // Hidden at setup. If it is shown, a long press asks for confirmation before deleting
        // every conversation with strNumber.
        btnDelAllSMS.setVisibility(View.GONE);
        btnDelAllSMS.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(ListSmsManager.this);
                b.setTitle(R.string.delete);
                b.setMessage(R.string.str_delete_all_confirm);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            long _id = deleteALL(strNumber);

                            if (_id > 0) {
                                Utils.sendLocalTransferSMS(context);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ListSmsManager.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
                return true;
            }
        });

        listSMS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long arg3) {
                // position is the tapped row's index in the ListView. Returning false leaves the
                // long press unconsumed.
                showDialogMenu(position);
                return false;
            }
        });

        // img_call
        btnCall.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent call = new Intent(Intent.ACTION_CALL);
                    call.setData(Uri.parse("tel:" + strNumber));
                    context.startActivity(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Show menu while long click
     */
    private void showDialogMenu(final int position) {
        // Item order matters: index 0 is delete and index 1 is copy, matching the checks in the
        // click handler.
        String[] items = new String[]{context.getString(R.string.delete), context.getString(android.R.string.copy)};
        Integer[] icons = new Integer[]{R.drawable.delete_icon_white_48, R.drawable.copy_48_white};

        ListMenuArrayAdapter adapter = new ListMenuArrayAdapter(context, items, icons);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(
                R.string.menu_choose_action_title))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Maps the view position to a listSms index counted from the end. For
                        // example, with 5 messages row 0 becomes index 4 and row 4 becomes index
                        // 0.
                        int pos = listSms.size() - position - 1;
                        if (item == 0)
                            showDialogDelete(pos);
                        else if (item == 1)
                            copyToClipboard(pos);
                    }
                }).show();

    }

    private void showDialogDelete(final int position) {
        // handle listview remove
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.str_delete_confirm);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(position);
            }
        });
        dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Delete 1 SMS from position is clicked
     */
    private void deleteItem(int position) {
        // Negative positions are ignored. An index past the end of the list throws inside the try
        // and shows the delete-failed toast.
        if (position >= 0) {
            try {
                NewSms sms = listSms.get(position);
                // The row is not removed from listSms here; only the provider row is deleted.
                long _id = deleteMessage(sms.get_id());

                if (_id > 0) {
                    Utils.sendLocalTransferSMS(context);
                }

                Utils.sendLocalTransferSMS(context);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copy body message to clipboard
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(int position) {
        String body = listSms.get(position).getBody();
        // Below API 11 only the text-only clipboard exists. From API 11 on, the ClipData form is
        // used, with an empty label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(body);
        } else {

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", body);
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    protected void onPause() {
        // Cleared so other code no longer treats this conversation as open.
        lastedSMSOpened = "";
        isPaused = true;
        try {
            if (progress != null)
                progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * Decide whether the password screen is shown on return
         */
        if (HomeTabLayoutActivity.IS_SHOW_PASSWORDS) {
            // BLOCK_ON copies IS_SHOW_PASSWORDS. The back key sets that flag false before
            // finishing, so leaving by back does not arm the lock. onStart sets the flag true, so
            // a pause not preceded by the back key normally arms it.
            HomeTabLayoutActivity.BLOCK_ON = true;
        } else {
            HomeTabLayoutActivity.BLOCK_ON = false;
        }
        if (adView != null)
            adView.pause();
        super.onPause();
        isOnResume = false;
    }

    @Override
    protected void onStart() {
        /**
         * Open Password Input Dialog
         */
        if (HomeTabLayoutActivity.BLOCK_ON & HomeTabLayoutActivity.ENABLE_PASS) {
            // When the lock is armed and a password is enabled, LockActivity is started on top
            // before this screen shows. The non-short-circuit & simply evaluates both boolean
            // flags.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LockActivity.class);
            startActivity(intent);

        }
        // Reset to true on each start, so a later pause arms the lock unless the back key clears
        // the flag first.
        HomeTabLayoutActivity.IS_SHOW_PASSWORDS = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Marks this number as open and sends the local update, which reloads the list on every
        // return to the screen.
        lastedSMSOpened = strNumber;
        super.onResume();
        if (adView != null)
            adView.resume();
        isOnResume = true;
        sendLocalTransferNotification();
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiverTabSMS);
        unregisterReceiver(receiverSendSMS);
        if (adView != null)
            adView.destroy();
        super.onDestroy();


    }

    /**
     * get Person name from phone number
     */
    public String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes the number so characters such as + or spaces keep the filter path
        // valid. The first matching contact's display name is returned, or null when the cursor is
        // null or empty.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{"display_name"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex("display_name"));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

    /**
     * NOTE: it cannot intercept HOME key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            HomeTabLayoutActivity.pause = true;

            Intent mainIntent = new Intent();
            mainIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back marks as read every inbox row whose address equals strNumber exactly, unlike
            // the LIKE match used when loading, and then finishes.
            HomeTabLayoutActivity.IS_SHOW_PASSWORDS = false;
            ContentValues values = new ContentValues();
            values.put("read", true);
            if (strNumber != null) {
                getContentResolver().update(Uri.parse("content://sms/inbox"), values, "address=?", new String[]{strNumber});
                Utils.sendLocalTransferSMS(context);
            }
            finish();
        }
        // Returns false for every key, so no key event is reported as handled here.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * send SMS
     */
    private void sendSMS(String phoneNo, String message, long date, boolean split) {
        // date is used three ways: as the senddate extra, beside the body in sentbody, and, cast
        // to int, as the PendingIntent request code. The cast keeps the low 32 bits of the
        // milliseconds.
        Intent intentSent = new Intent(SENT_FILTER);
        intentSent.putExtra("senddate", date);
        intentSent.putExtra("sentbody", message);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, (int) date, intentSent, PendingIntent.FLAG_ONE_SHOT);

        // The delivered intent shares the request code but has a different action, so it is a
        // separate PendingIntent. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, (int) date, new Intent(DELIVERED_FILTER), PendingIntent.FLAG_ONE_SHOT);

        SmsManager sms = SmsManager.getDefault();
        if (split) {
            Log.d("SMSTest", "Sending '" + message + "' in multiple parts.");
            ArrayList<String> parts = sms.divideMessage(message);
            Log.d("SMSTest", parts.size() + " parts:");
            for (String part : parts) {
                Log.d("SMSTest", part);
            }

            // The multipart call takes one sent intent and one delivered intent per part, so the
            // same pair is repeated. For example, three parts give two lists of three identical
            // entries.
            ArrayList<PendingIntent> sentList = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliveredList = new ArrayList<PendingIntent>();
            for (int i = 0; i < parts.size(); ++i) {
                sentList.add(sentPI);
                deliveredList.add(deliveredPI);
            }
            sms.sendMultipartTextMessage(phoneNo, null, parts, sentList, deliveredList);
        } else {

            Log.d("SMSTest", "Sending single message: " + message);
            sms.sendTextMessage(phoneNo, null, message, sentPI, deliveredPI);

        }
    }

    /**
     * Receives the SENT_FILTER broadcast from sendSMS; getResultCode carries the outcome the
     * system set for the send.
     */
    BroadcastReceiver receiverSendSMS = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int result = getResultCode();
            switch (result) {
                case Activity.RESULT_OK:
                    break;

                default:

                    break;
            }
        }
    };

    /**
     * Refresh the list view with the loaded data, keeping the scroll position
     */
    private void reloadListView() {
        synchronized (this) {
            // Records the last visible row and an offset before the adapter gets new data, so the
            // list can be placed again afterwards.
            final int index = listSMS.getLastVisiblePosition();
            View v = listSMS.getChildAt(
                    listSMS.getCount() - 1);
            // getChildAt counts only views on screen. When the list holds more rows than views on
            // screen it returns null, and the offset then falls back to getCount() - 1.
            final int top = (v == null) ? listSMS.getCount() - 1 : v.getBottom();

            // The callers are onPostExecute and receivers, which all run on the UI thread, so
            // runOnUiThread runs the block at once. The lock covers only the reading of positions.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.setListSms(listSms);
                    adapter.notifyDataSetChanged();
                    listSMS.setSelectionFromTop(index, top);
                }
            });
        }
    }

    /**
     * Loads with a cancelable progress dialog; onCreate uses it for the first load.
     */
    private class SmsAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (!isPaused)
                    progress = ProgressDialog.show(ListSmsManager.this, null, "Loading SMS", true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is strNumber and may be null when no number was found; loadingSMS receives
            // it as it is.
            String number = params[0];
            loadingSMS(number);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (!isPaused && progress != null)
                    progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            reloadListView();
            super.onPostExecute(result);
        }

    }

    /**
     * Runs the same load as SmsAsyncTask without any dialog. uiReceiver uses it, and Send uses it
     * after writing to the sent box, so these refreshes do not block the screen.
     */
    private class SmsAsyncTaskNoProgress extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            String number = params[0];
            loadingSMS(number);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            reloadListView();
            super.onPostExecute(result);
        }

    }

}
