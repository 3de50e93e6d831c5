/*
 * Shows one notification in full: the caller passes it as a JSON string in the "item" extra, which
 * is parsed into mData and spread over the title, content, date and publisher views, while the
 * back button just closes the screen.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailActivity extends BaseActivity {
	private static final String TAG = "NotificationActivity";
	
	private JSONObject mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notification_detail);
		
		ImageButton back_menu = (ImageButton)this.findViewById(R.id.back_menu);
		
		back_menu.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View v) {
            	finish();
            }
        });
		
		// getExtras() is used without a check, so the activity must be started with an "item"
		// extra.
		String itemString = getIntent().getExtras().getString("item");
		
		try {
			// Invalid JSON is reported through XApplication and leaves the layout defaults in
			// place; a missing key only gives an empty text, because optString returns "".
			mData = new JSONObject(itemString);
			
			TextView title = (TextView)this.findViewById(R.id.nofification_title);
			String titleStr = mData.optString("title").trim();
			title.setText(titleStr);
			
			TextView content = (TextView)this.findViewById(R.id.content);
			content.setText(mData.optString("content"));
			
			TextView time = (TextView)this.findViewById(R.id.time);
			time.setText(mData.optString("date").trim());
			
			TextView publish = (TextView)this.findViewById(R.id.publish);
			publish.setText(mData.optString("publish").trim());
			
		} catch (JSONException e) {
			XApplication.getInstance().errorMsg(TAG, e.toString());
		}
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose(int code, String reason) {

	}
	
}
