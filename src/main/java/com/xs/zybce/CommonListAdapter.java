/*
 * Turns a list of icon-and-title pairs into menu rows: each CommonData carries a drawable resource
 * id and a text, and getView copies both into a recycled or newly inflated row.
 */
package com.xs.zybce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of an icon and a title, used by the left menu. The row ids differ from the content ids,
 * since the activity finds menu views first.
 */
public class CommonListAdapter extends ArrayAdapter<CommonListAdapter.CommonData> {

	/**
	 * Fields are set only in the constructor; getView reads them directly, which works because
	 * this class is nested in the adapter.
	 */
	public static class CommonData {
		private int drawableRes;
		private String title;

		public CommonData(int drawableRes, String title) {
			this.drawableRes = drawableRes;
			this.title = title;
		}
	}

	public CommonListAdapter(Context context, List<CommonData> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when the list offers no view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_common, parent, false);
		}
		CommonData data = getItem(position);
		((ImageView) convertView.findViewById(R.id.common_icon)).setImageResource(data.drawableRes);
		((TextView) convertView.findViewById(R.id.common_title)).setText(data.title);
		return convertView;
	}
}
