/*
 * Builds each settings row from a Setting: its icon, its title and a check image. getEnable
 * returns a drawable resource id rather than a flag, so a row is shown as on or off by the image
 * it is given.
 */
package com.garbeno.app.blocksmscall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.app.blocksmscall.R;
import com.garbeno.app.blocksmscall.data.Setting;

import java.util.ArrayList;

/**
 * The settings rows: icon, title and check image.
 */
public class SettingAdapter extends ArrayAdapter<Setting> {

	public SettingAdapter(Context context, int resource, ArrayList<Setting> settings) {
		// Rows use item_setting_layout here and in getView.
		super(context, R.layout.item_setting_layout, settings);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.item_setting_layout, parent, false);
		Setting setting = getItem(position);
		((ImageView) row.findViewById(R.id.icon_setting)).setImageResource(setting.getImg());
		((TextView) row.findViewById(R.id.titleSetting)).setText(setting.getTitleSetting());
		((ImageView) row.findViewById(R.id.cbSetting)).setImageResource(setting.getEnable());
		return row;
	}
}
