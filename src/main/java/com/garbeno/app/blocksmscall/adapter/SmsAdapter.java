/*
 * Feeds a ListView with chat bubbles built from a list of NewSms, mapping row positions onto the
 * list in reverse so that row 0 shows the last element. Each getView call inflates a fresh row,
 * fills in the body and date, and makes web links tappable. It then picks the bubble background
 * and the sending-status widgets from the message's type code. The list is held by reference and
 * can be swapped through setListSms, and getCount always reads the size of the list currently
 * held.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.NewSms;

import java.util.ArrayList;

/**
 * SMS Chat Message adapter
 * 
 */
public class SmsAdapter extends BaseAdapter {
    private Activity mcontext;
    /**
     * Stored as passed in, not copied; setListSms swaps it without notifying the list view, so
     * refreshing the view is left to the caller.
     */
    private ArrayList<NewSms> listSms;

    /**
     * The SMS Adapter constructor
     * 
     * @param context Activity
     * @param arr ArrayList<NewSms>
     */
    public SmsAdapter(Activity context, ArrayList<NewSms> arr) {
        mcontext = context;
        listSms = arr;
    }

    @Override
    public int getCount() {
        return listSms.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a NewSms; callers that need the message read it through
        // getListSms.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mcontext.getLayoutInflater();
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's default visibilities and from the background set just below.
        View rowView = inflater.inflate(R.layout.row_item_sms, parent, false);
        // apply style
        rowView.setBackgroundResource(R.drawable.chatreceived);
        // The view with id SmsNumber receives the message body and the one with id SmsBody
        // receives the date.
        TextView message = (TextView) rowView.findViewById(R.id.SmsNumber);
        TextView time = (TextView) rowView.findViewById(R.id.SmsBody);

        ProgressBar progress = (ProgressBar) rowView.findViewById(R.id.progressBar1);
        ImageView imgSentFailed = (ImageView) rowView.findViewById(R.id.imgSentFailed);
        TextView tvSendingStatus = (TextView) rowView.findViewById(R.id.sending_status);
        try {
            // newest message is shown last
            int pos = listSms.size() - position - 1;
            // Worked example: with 5 messages, row 0 shows element 4 and row 4 shows element 0; a
            // negative pos leaves the row with empty text and its default background.
            if (pos >= 0) {
                NewSms sms = listSms.get(pos);

                // make web links in the body clickable
                String body = sms.getBody();
                SpannableString s = new SpannableString(body);
                // Only web URLs become spans; the LinkMovementMethod set next is what lets taps on
                // those spans open the link.
                Linkify.addLinks(s, Linkify.WEB_URLS);
                message.setText(s);
                message.setMovementMethod(LinkMovementMethod.getInstance());

                time.setText(sms.getDate());

                // set text color
                message.setTextColor(Color.BLACK);
                time.setTextColor(Color.BLACK);

                String type = sms.getType();
                // Type codes are compared as strings, ignoring case; a null or unrecognised type
                // keeps the chatreceived background set right after inflation, and only type 1
                // gets chatreply.
                if (type != null && type.equalsIgnoreCase("1")) { // Inbox SMS
                    rowView.setBackgroundResource(R.drawable.chatreply);
                } else if (type != null && type.equalsIgnoreCase("2")) { // Outbox SMS
                    rowView.setBackgroundResource(R.drawable.chatreceived);
                } else if (type != null && type.equalsIgnoreCase("6")) { // Pending SMS
                    // Types 6 and 5 reveal status widgets that the other branches leave at their
                    // layout visibility: 6 shows the progress bar with the sending text, 5 the
                    // failed icon with the failure text.
                    progress.setVisibility(View.VISIBLE);
                    tvSendingStatus.setVisibility(View.VISIBLE);
                    rowView.setBackgroundResource(R.drawable.chatreceived);
                    tvSendingStatus.setText(R.string.sms_sending_status);
                } else if (type != null && type.equalsIgnoreCase("5")) { // Failed Pending SMS Request
                    tvSendingStatus.setText(R.string.sms_sending_status_fail);
                    imgSentFailed.setVisibility(View.VISIBLE);
                    tvSendingStatus.setVisibility(View.VISIBLE);
                    rowView.setBackgroundResource(R.drawable.chatreceived);
                }
            }
        } catch (Exception e) {
            // Any exception while filling the row is only logged, and the partly filled row is
            // still returned so the list keeps its row count.
            e.printStackTrace();
        }

        return rowView;
    }

    public ArrayList<NewSms> getListSms() {
        return listSms;
    }

    public void setListSms(ArrayList<NewSms> listSms) {
        this.listSms = listSms;
    }
}
