/*
 * Binds a list of JSON objects to account rows, showing each object's name and value fields side
 * by side; the ListView hands back old rows through convertView, and getView reuses them.
 */
package com.xs.zybce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Two columns per row: "name" and "value" of the caller's list. value may be a String or a
 * number, so it is read with optString.
 */
public class AccountItemAdapter extends ArrayAdapter<JSONObject> {

	public AccountItemAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds this layout, so the layout is inflated only when the list
		// has no row to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_account, parent, false);
		}
		JSONObject item = getItem(position);
		((TextView) convertView.findViewById(R.id.account_item_name)).setText(item.optString("name"));
		((TextView) convertView.findViewById(R.id.account_item_value)).setText(item.optString("value"));
		return convertView;
	}
}
