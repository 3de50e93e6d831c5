/*
 * Lists notifications fetched over the message connection. Once the host activity exists, the
 * fragment wires the header buttons to the sliding menus, binds an adapter to an empty list, sends
 * one query command and registers itself as a socket listener. Replies reach onTextMessage, which
 * appends each returned child to the shared list and tells the adapter to redraw. The listener is
 * removed again in onDestroy.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "NotificationActivity";
	private static final String MaxRows = "20";
	
	private ArrayList<JSONObject> mList;
	private NotificationAdapter mAdapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_notification, null);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The title and both menu buttons are looked up in the activity's layout, not in this
		// fragment's view, so the host must be a SlidingActivity that has these ids; the click
		// handlers cast to it.
		TextView title = (TextView)getActivity().findViewById(R.id.main_title);
		title.setText(R.string.notification);
				
		ImageButton main_menu = (ImageButton)getActivity().findViewById(R.id.main_menu);
		
		main_menu.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View v) {
            	SlidingActivity act = (SlidingActivity)getActivity();
            	act.showLeftMenu();
            }
        });
		
		ImageButton setting_menu = (ImageButton)getActivity().findViewById(R.id.setting_menu);
		
		setting_menu.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View v) {
            	SlidingActivity act = (SlidingActivity)getActivity();
            	act.showRightMenu();
            }
        });
		
		ListView listView = (ListView) getActivity().findViewById(R.id.listview);

		// mList is shared with the adapter by reference, and onTextMessage adds to this same list.
		// Assigning a new list later would leave the adapter showing the old one.
		mList = new ArrayList<JSONObject>();
		
		mAdapter = new NotificationAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mAdapter);
		
		
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getMsgConnection();
		
        try {
        	// The command is a base GetNotification command with a nested "data" object. eventData
        	// is nested before it is filled, and the later puts still reach the command because it
        	// holds that same object.
        	JSONObject data = app.getBaseCMD(Event.GetNotification);
			data.put("ver", "1.0");
			
			JSONObject eventData = app.getBaseEventData();
			data.put("data", eventData);
			
			eventData.put("action", Operation.Query);
			eventData.put("parames", new JSONArray());
			eventData.put("pageCtrl", new JSONObject());
			eventData.put("children", new JSONArray());
			
			connection.sendData(data);
		
		} catch (JSONException e) {

			Log.e(TAG, e.toString());
		} 

		XApplication.getInstance().getMsgConnection().addSocketEventHandler(this);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		XApplication.getInstance().getMsgConnection().removeSocketEventHandler(this);
	}
	
	@Override
	public void onOpen() {

	}

	@Override
	public void onClose(int code, String reason) {

	}

	@Override
	public void onTextMessage(JSONObject payload) {
		try {
			// Only replies with retCode "0" and event GetNotificationR are used; anything else,
			// failures included, is ignored, and a missing key throws and is only logged.
			if(payload.getString("retCode").compareTo("0") == 0 ) {

				if (payload.getString("event").compareTo(Event.GetNotificationR) == 0) {

					JSONArray array = payload.getJSONObject("data").getJSONArray("children");
					
					// Children are appended, never replaced, so two replies of 5 items each leave
					// 10 rows.
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);

						mList.add(ob);
					}
													
					mAdapter.notifyDataSetChanged();
				}
			} 
		
		} catch (JSONException e) {

			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onRawTextMessage(byte[] payload) {

	}

	@Override
	public void onBinaryMessage(byte[] binary) {

	}
}
