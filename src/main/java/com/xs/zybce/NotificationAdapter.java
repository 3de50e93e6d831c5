/*
 * Adapts a list of notification JSON objects to rows and also acts as the list's click listener,
 * so the caller has to register it both as adapter and with setOnItemClickListener before taps
 * open details.
 */
package com.xs.zybce;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows are the caller's list of 2014 children, shown as title, date and publish. A tap opens
 * NotificationDetailActivity with the row as a JSON string under "item".
 */
public class NotificationAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {

	public NotificationAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_notification, parent, false);
		}
		// Fields are read with optString and trimmed, so a missing field shows as empty text and
		// does not throw.
		JSONObject item = getItem(position);
		((TextView) convertView.findViewById(R.id.notification_title)).setText(item.optString("title").trim());
		((TextView) convertView.findViewById(R.id.notification_date)).setText(item.optString("date").trim());
		((TextView) convertView.findViewById(R.id.notification_publish)).setText(item.optString("publish").trim());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getContext(), NotificationDetailActivity.class);
		// The row travels as its JSON text because an Intent extra cannot hold a JSONObject, and
		// the detail screen has to parse it back.
		intent.putExtra("item", getItem(position).toString());
		getContext().startActivity(intent);
	}
}
