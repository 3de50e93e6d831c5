package com.xs.zybce;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import xs.json.JSONObject;

/**
 * Rows of XianJiaFragment's pending limit orders.
 */
public class XianJiaAdapter extends ArrayAdapter<JSONObject> implements AdapterView.OnItemClickListener {

	public XianJiaAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}

	public void showDeleteMenu(boolean show) {
	}

	public void onItemDelete(String orderCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
