/*
 * Feeds a ListView with one summary row per NewSms, in list order, showing the sender, date, body
 * and an optional count badge. When an item has no person name, getView looks one up from its
 * phone number through Utils.getContactName. If the lookup gives nothing it falls back to the
 * number itself, and it stores the result back on the item with setPerson. Each call inflates a
 * new row, and the list is held by reference and replaced through setListSMS.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quaretec.app.blocksmscall.utils.Settings.Utils;
import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.NewSms;

import java.util.ArrayList;

/**
 * SMS Tab adapter
 * 
 */
public class TabSmsAdapter extends BaseAdapter {

    private ArrayList<NewSms> listSMS;

    private Activity mcontext;

    /**
     * The TabSms Adapter constructor
     * 
     * @param context Activity
     * @param arr ArrayList<NewSms>
     */
    public TabSmsAdapter(Activity context, ArrayList<NewSms> arr) {
        mcontext = context;
        listSMS = arr;
    }

    @Override
    public int getCount() {
        return listSMS.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mcontext.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.row_item_tabsms, parent, false);

        TextView body = (TextView) rowView.findViewById(R.id.smsTabBody);
        TextView smsDate = (TextView) rowView.findViewById(R.id.smsTabDate);
        TextView addres = (TextView) rowView.findViewById(R.id.smsTabAddress);
        Button btnIndexReade = (Button) rowView.findViewById(R.id.btnIndexRead);

        // The position is used directly as the list index, so it must lie within the current
        // list's size.
        NewSms sms = listSMS.get(position);
        // An empty string counts as no name, the same as null.
        if (sms.getPerson() != null && !sms.getPerson().equals("")) {
            if (sms.getPerson() != null && !sms.getPerson().equals("")) {
                addres.setText(sms.getPerson());
            } else {
                String person = sms.getNumberphone().toString();
                addres.setText(person);
            }
        } else {
            String person = "";
            try {
                // An IllegalArgumentException from the lookup is only logged and leaves person
                // empty, which the next check turns into the raw number.
                person = Utils.getContactName(mcontext, sms.getNumberphone().toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }// get name by phone number
            if (person == null || person.equals("")) {
                person = sms.getNumberphone().toString();
            }
            // The resolved name is written back onto the item, so a later call for the same object
            // takes the first branch if getPerson returns what was set.
            sms.setPerson(person);
            addres.setText(person);
        }

        smsDate.setText(sms.getDate());
        body.setText(sms.getBody());

        int total = sms.getIndex();
        // The badge appears only for a positive index, labelled with that number, so index 3 shows
        // a button reading 3; for zero or below it keeps the visibility from the row layout.
        if (total > 0) {
            btnIndexReade.setVisibility(View.VISIBLE);
            btnIndexReade.setText(Integer.toString(sms.getIndex()));
        }
        return rowView;
    }

    public ArrayList<NewSms> getListSMS() {
        return listSMS;
    }

    public void setListSMS(ArrayList<NewSms> listSMS) {
        this.listSMS = listSMS;
    }

}
