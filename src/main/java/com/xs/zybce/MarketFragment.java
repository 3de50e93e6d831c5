/*
 * Shows the market quote list inside a host activity and keeps it refreshed from the quote socket.
 * Once the host's views exist, onActivityCreated wires the host's tab buttons, marks the trade
 * tab, adds a hidden row of tinted icons to the title bar, and sets the title and side-menu
 * buttons. It then binds a MarketListAdapter to the list view and registers with the quote
 * connection. Text messages about realtime market or symbol info with a return code of "0" redraw
 * the list, and onDestroy unregisters the listener.
 */
package com.xs.zybce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "MarketFragment";
	private LinearLayout xm_bottom_tabs;
	private Button xm_market ,xm_trade ,xm_change_module ,xm_create_account;
	
	private MarketListAdapter mAdapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout params from the container are applied; the
		// views inside are found later through the host activity.
		return inflater.inflate(R.layout.activity_main_content, null);
	}
	
	/**
	 * Uses the same rule as the main screen: only the matching tab is selected and light blue, and
	 * the rest are white.
	 */
	private void setBottomTextColor(int checkedId) {
    	xm_change_module.setTextColor(checkedId == R.id.xm_change_module ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_change_module.setSelected(checkedId == R.id.xm_change_module);
    	
    	xm_create_account.setTextColor(checkedId == R.id.xm_create_account ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_create_account.setSelected(checkedId == R.id.xm_create_account);
    	
    	xm_trade.setTextColor(checkedId == R.id.xm_trade ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_trade.setSelected(checkedId == R.id.xm_trade);
    	
    	xm_market.setTextColor(checkedId == R.id.xm_market ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_market.setSelected(checkedId == R.id.xm_market);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The tab buttons belong to the host activity's layout, not this fragment's, and outlive
		// this fragment when the host switches pages, so their listeners use the host. If the host
		// has no xm_trade, all of the setup below is skipped, including the socket registration.
		final Activity host = getActivity();
		// Lookups go through the host window, so each returns null when the host layout lacks that
		// id.
		xm_bottom_tabs = (LinearLayout) getActivity().findViewById(R.id.xm_bottom_tabs);
		xm_trade = (Button) getActivity().findViewById(R.id.xm_trade);
		if (xm_trade != null) {
			xm_trade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.isSelected()) return;
				}
			});
			
			xm_market = (Button) getActivity().findViewById(R.id.xm_market);
			xm_market.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// A tap on the market tab while it is already selected does nothing; otherwise
					// a new MainFragmentActivity starts, and its onCreate finishes any earlier
					// registered main screen.
					if (xm_market.isSelected()) return;
					Intent intent = new Intent();
	    			intent.setClass(host, MainFragmentActivity.class);
	    			host.startActivity(intent);
	    			host.overridePendingTransition(R.anim.activity_start, 0);
				}
			});
			

	    	xm_create_account = (Button) getActivity().findViewById(R.id.xm_create_account);
	    	xm_create_account.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            Intent intent = new Intent();
		            String url = "";
		            // Same address choice as the main screen: entryModule 0 opens a fixed address,
		            // and any other value uses the web_reg_real resource.
		            if (XApplication.entryModule == 0) {
		            	url = "http://demo.trading.example/register/default?client=app";
		            } else {
		            	url = host.getString(R.string.web_reg_real);
		            }
		            intent.setAction(Intent.ACTION_VIEW);
		            Uri content_url = Uri.parse(url);
		            intent.setData(content_url);
		            host.startActivity(intent);
				}
			});
	    	
	    	xm_change_module = (Button) getActivity().findViewById(R.id.xm_change_module);
	    	xm_change_module.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ignored while the change-module tab is selected; setBottomTextColor below
					// selects only the trade tab, so the tap goes through here.
					if (xm_change_module.isSelected()) return;
					String curModule = XApplication.entryModule == 0 ? "正式" : "模拟";
		    		new AlertDialog.Builder(host)
						.setTitle("确认")
						.setMessage("确定要切换到 " + curModule + " 服务吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishes this host and the registered main screen, then resets the
							// module and login state, sets the exit flag and logs out before
							// relaunching the launcher activity, in the same order as the main
							// screen's own switch.
							host.finish();
							MainFragmentActivity mainFragmentActivity = XApplication.getInstance().getMainFragmentActivity();
							if (mainFragmentActivity != null) mainFragmentActivity.finish();

							XApplication.entryModule = -1;
							XApplication.getInstance().isLoginTrade = false;
							XApplication.exit = true;
							XApplication.getInstance().logout();
							// Restart the app from its launcher activity
							Intent launchIntent = host.getBaseContext().getPackageManager().getLaunchIntentForPackage(host.getBaseContext().getPackageName());
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							host.startActivity(launchIntent);
						}
		    		})
		    		.setNegativeButton("取消", null)
		    		.create()
		    		.show();
				}
			});
	    	
	    	// Selecting the trade tab unselects the market tab, so a market tap navigates instead
	    	// of returning early.
	    	setBottomTextColor(R.id.xm_trade);
			
			// Hidden row of tinted icons added to the title bar
			ViewGroup titleGroup = (ViewGroup) getActivity().findViewById(R.id.title);
			// A new LinearLayout, horizontal by default, is appended to the title group and holds
			// seven icon views.
			ViewGroup parent = new LinearLayout(getActivity());
			titleGroup.addView(parent);
			
			ImageView tempView = new ImageView(getActivity());
			parent.addView(tempView);
			Drawable icon = getResources().getDrawable(R.drawable.arrows_back);
			// LightingColorFilter multiplies each RGB channel by the white multiplier, which
			// leaves it unchanged, then adds Color.GRAY's 0x88 and clamps at 0xFF. This lightens
			// the icon: a channel of 0x40 becomes 0xC8, and 0x90 becomes 0xFF.
			ColorFilter filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);
			
			tempView = new ImageView(getActivity());
			parent.addView(tempView);
			icon = getResources().getDrawable(R.drawable.watch);
			filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);

			tempView = new ImageView(getActivity());
			parent.addView(tempView);
			icon = getResources().getDrawable(R.drawable.arrows_back_small);
			filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);

			tempView = new ImageView(getActivity());
			parent.addView(tempView);
			icon = getResources().getDrawable(R.drawable.arrows_back);
			filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);

			tempView = new ImageView(getActivity());
			parent.addView(tempView);
			icon = getResources().getDrawable(R.drawable.close_bill);
			filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);

			tempView = new ImageView(getActivity());
			parent.addView(tempView);
			icon = getResources().getDrawable(R.drawable.trash_small);
			filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);

			tempView = new ImageView(getActivity());
			parent.addView(tempView);
			icon = getResources().getDrawable(R.drawable.trash);
			filter = new LightingColorFilter(Color.WHITE, Color.GRAY);
			icon.setColorFilter(filter);
			tempView.setImageDrawable(icon);

			// GONE keeps the row from drawing or taking space in the title bar.
			parent.setVisibility(View.GONE);
			
			TextView mainTitle = (TextView) getActivity().findViewById(R.id.main_title);
			mainTitle.setText(R.string.market);
			
			ImageButton mainMenu = (ImageButton) getActivity().findViewById(R.id.main_menu);
			mainMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These clicks assume the host is a SlidingActivity; the cast happens when the
					// button is tapped, not during setup.
					SlidingActivity act = (SlidingActivity)getActivity();
					act.showLeftMenu();
				}
			});

			ImageButton settingMenu = (ImageButton) getActivity().findViewById(R.id.setting_menu);
			settingMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SlidingActivity act = (SlidingActivity)getActivity();
					act.showRightMenu();
				}
			});
			
			// The empty view shows while the adapter reports zero rows, including when its list is
			// null.
			ListView listView = (ListView) getActivity().findViewById(R.id.main_ListView);
			listView.setEmptyView(getActivity().findViewById(R.id.listview_empty));
			mAdapter = new MarketListAdapter(getActivity(), 0);
			listView.setAdapter(mAdapter);
			// The adapter also handles row clicks, starting MarketCreateActivity for the tapped
			// row.
			listView.setOnItemClickListener(mAdapter);
			
			// Registration comes last, after mAdapter is set, so no message from this connection
			// reaches onTextMessage before there is an adapter to refresh.
			XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal runs even when setup was skipped and nothing was registered.
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}
	
	/**
	 * Binary, raw text, open and close events are ignored; only parsed text messages drive this
	 * screen.
	 */
	@Override
	public void onBinaryMessage(byte[] data) {
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			// getString throws JSONException when the event or retCode field is missing; the
			// exception is logged and the list stays as it was.
			String eventId = response.getString("event");
			if (eventId.compareTo(Event.RealTimeMarket) == 0 || eventId.compareTo(Event.SymbolInfo) == 0) {
				String retCode = response.getString("retCode");
				if (retCode.compareTo("0") == 0) {
					// Redraws the rows from the adapter's list as it stands now; the rest of the
					// message is not read here.
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String reason) {
	}
}
