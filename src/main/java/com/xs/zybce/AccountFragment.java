/*
 * Shows the trading account summary for one market, keeps it current, and opens the money-transfer
 * and account screens. onActivityCreated binds the views and menu buttons and builds the list
 * adapter. onResume registers the fragment on both the trade and quote connections and sends a
 * GetAccount query. Replies arrive in onTextMessage: a GetAccountR reply rebuilds mData and the
 * seven list rows, and RealTimeMarket events refresh the profit row. updateAccountInfo and
 * calculateRisk turn mData plus the application's total profit into the three summary figures;
 * onDestroy removes both registrations.
 */
package com.xs.zybce;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.accessMoney.XMAccountSettings;
import com.xs.zybce.accessMoney.XMAccountsTrans;
import com.xs.zybce.accessMoney.XMInMoneyApply;
import com.xs.zybce.accessMoney.XMOutMoneyApply;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends SherlockFragment implements SocketEventListener {
	private static final String TAG = "AccountFragment";
	
	private TextView mPercent;
	private TextView mJingZhi;
	private TextView mBaoZhengjin;
	
	/**
	 * Holds the child object from the latest GetAccountR reply whose tradeMarketName matched, or
	 * null. It is reset to null at the start of each such reply, so a reply without a match leaves
	 * updateAccountInfo doing nothing.
	 */
	private JSONObject mData;
	
	/**
	 * Rows are added in a fixed order: currency, balance, used margin, frozen margin, dynamic
	 * profit, daily charge, daily close profit. onTextMessage relies on index 4 being the dynamic
	 * profit row.
	 */
	private ArrayList<JSONObject> mList;
	private AccountItemAdapter mAdapter;
	
	private Button xm_account;
	private ImageButton xm_in_money;
	private Button xm_settings;
	private ImageButton xm_out_money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_account, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up in the hosting activity's window, which also holds this fragment's
		// inflated layout once it is attached.
		TextView screenTitle = (TextView)getActivity().findViewById(R.id.main_title);
		screenTitle.setText(R.string.accountInfo);
		
		mPercent = (TextView)getActivity().findViewById(R.id.percent);
		mJingZhi = (TextView)getActivity().findViewById(R.id.jing_zhi);
		mBaoZhengjin = (TextView)getActivity().findViewById(R.id.ke_yong_bao_zheng_jin);
		
		xm_account = (Button)getActivity().findViewById(R.id.xm_account);
		xm_account.setOnClickListener(clickListener);
		
		xm_in_money = (ImageButton)getActivity().findViewById(R.id.xm_in_money);
		xm_in_money.setOnClickListener(clickListener);
		
		xm_settings = (Button)getActivity().findViewById(R.id.xm_settings);
		xm_settings.setOnClickListener(clickListener);
		
		xm_out_money = (ImageButton)getActivity().findViewById(R.id.xm_out_money);
		xm_out_money.setOnClickListener(clickListener);
		
		ImageButton mainMenu = (ImageButton)getActivity().findViewById(R.id.main_menu);
		mainMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is a SlidingActivity; any other host throws ClassCastException
				// on click.
				SlidingActivity act = (SlidingActivity)getActivity();
				act.showLeftMenu();
			}
		});
		
		
		ImageButton settingMenu = (ImageButton)getActivity().findViewById(R.id.setting_menu);
		settingMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingActivity act = (SlidingActivity)getActivity();
				act.showRightMenu();
			}
		});
		
		ListView listView = (ListView)getActivity().findViewById(R.id.listview);
		// The adapter keeps this same list instance, so onTextMessage edits mList in place and
		// then calls notifyDataSetChanged to redraw.
		mList = new ArrayList<JSONObject>();
		mAdapter = new AccountItemAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getTradeConnection();
		try {
			// The request carries action Query inside its data object. The reply comes back as a
			// GetAccountR event in onTextMessage, which only receives events while the fragment is
			// registered (see onResume).
			JSONObject obj = app.getBaseCMD(Event.GetAccount);
			JSONObject data = app.getBaseEventData();
			obj.put("data", data);
			data.put("action", Operation.Query);
			connection.sendData(obj);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registrations made in onResume, so no events reach this fragment after it
		// is destroyed.
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Both connections feed onTextMessage, which reacts to RealTimeMarket and GetAccountR
		// events whichever connection delivers them.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
		
		XApplication app = XApplication.getInstance();
		XConnection connection = app.getTradeConnection();
		try {
			// The dialog shown here is dismissed when the GetAccountR reply is handled.
			app.showProgressDialog(getActivity());
			JSONObject obj = app.getBaseCMD(Event.GetAccount);
			JSONObject data = app.getBaseEventData();
			obj.put("data", data);
			data.put("action", Operation.Query);
			connection.sendData(obj);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Derives the summary figures from mData and the application-wide total profit. Example:
	 * remain 1000, profit 50, used 200, frozen 100 gives BaoZhengjin 1000+50-300 = 750 and JingZhi
	 * 300+750 = 1050.
	 */
	public void updateAccountInfo() {
		if (mData != null) {
			String riskType = mData.optString("riskType");
			
			double dynPF = XApplication.getInstance().getTotalProfit();
			
			double balance = mData.optDouble("amMarginRemain");
			double usedMargin = mData.optDouble("amMarginUsed");
			double freezeMargin = mData.optDouble("amMarginFreezed");
			double baoZhengjin = balance + dynPF - (freezeMargin + usedMargin);
			// Adding the margins back cancels the subtraction above, so JingZhi always equals
			// remain plus dynamic profit.
			double jingZhi = freezeMargin + usedMargin + baoZhengjin;
			
			double percent = calculateRisk(riskType, usedMargin, jingZhi);
			
			mBaoZhengjin.setText(String.format("%.2f", baoZhengjin));
			mJingZhi.setText(String.format("%.2f", jingZhi));
			// percent is a ratio, so it is scaled by 100 for display: 0.1905 is shown as 19.05%.
			mPercent.setText(getString(R.string.risk_rate) + String.format("%.2f%%", percent * 100));
		}
	}
	
	/**
	 * For riskType "2" returns jingzhi/margin; for "1" returns margin/jingzhi; any other type, or
	 * a zero divisor, returns 0. Example with margin 200 and jingzhi 1050: type "1" gives 0.1905,
	 * type "2" gives 5.25. A missing riskType reads as "" and gives 0.
	 */
	double calculateRisk(String riskType, double margin, double jingzhi) {
		double percent = 0;
		
		if (riskType.compareTo("2") == 0) {
			if (margin != 0) {
				percent = jingzhi / margin;
			}
		} else if (riskType.compareTo("1") == 0) {
			if (jingzhi != 0) {
				percent = margin / jingzhi;
			}
		}
		return percent;
	}
	
	/**
	 * Shared by the four account buttons; each button id picks the activity to open.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			String name = "";
			if (mData != null) {
				name = mData.optString("tradeMarketName");
			}
			if (name == null) {
				name = "";
			}
			// The tradeName extra is always set; it is empty before any account reply has matched.
			intent.putExtra("tradeName", name);
			
			switch (v.getId()) {
			case R.id.xm_out_money:
				intent.setClass(getActivity(), XMOutMoneyApply.class);
				break;
				
			case R.id.xm_in_money:
				intent.setClass(getActivity(), XMInMoneyApply.class);
				break;
				
			case R.id.xm_account:
				intent.setClass(getActivity(), XMAccountsTrans.class);
				break;
				
			case R.id.xm_settings:
				intent.setClass(getActivity(), XMAccountSettings.class);
				break;

			default:
				break;
			}
			getActivity().startActivity(intent);
		}
	};

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose(int code, String message) {
	}

	@Override
	public void onTextMessage(JSONObject data) {
		// Events that arrive while the fragment is hidden are dropped. The next onResume sends a
		// fresh query, which restores the figures.
		if (!isVisible()) {
			return;
		}
		try {
			XApplication app = XApplication.getInstance();
			// getString throws JSONException when retCode or event is absent; the catch below logs
			// it and skips the event.
			if (data.getString("retCode").compareTo("0") == 0) {
				String code = data.getString("event");
				if (code.compareTo(Event.RealTimeMarket) == 0) {
					// mData and the seven rows are set together in the GetAccountR branch, so a
					// non-null mData means index 4 exists.
					if (mData != null) {
						app.updateProfitInfo();
						
						JSONObject obj = mList.get(4);
						obj.put("value", String.format("%.2f", app.getTotalProfit()));
						updateAccountInfo();
						mAdapter.notifyDataSetChanged();
					}
				} else if (code.compareTo(Event.GetAccountR) == 0) {
					// Both are cleared first, so a reply with no matching child leaves an empty
					// list and no summary update.
					mList.clear();
					mData = null;
					
					JSONArray arr = data.getJSONObject("data").getJSONArray("children");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						String tradeName = obj.optString("tradeMarketName");
						// Only the first child whose tradeMarketName equals this fixed market
						// name, ignoring case, is used; the break stops the search there.
						if (tradeName.equalsIgnoreCase("中原大宗")) {
							mData = obj;
							
							JSONObject item = new JSONObject();
							item.put("name", getString(R.string.currency));
							// Unlike the other rows, currencyCode is read with getString, so a
							// missing value throws into the catch below.
							item.put("value", obj.getString("currencyCode"));
							mList.add(item);
							
							item = new JSONObject();
							item.put("name", getString(R.string.balance));
							item.put("value", String.format("%.2f", mData.optDouble("amMarginRemain")));
							mList.add(item);
							
							item = new JSONObject();
							item.put("name", getString(R.string.usedMargin));
							item.put("value", String.format("%.2f", mData.optDouble("amMarginUsed")));
							mList.add(item);
							
							item = new JSONObject();
							item.put("name", getString(R.string.freezeMargin));
							item.put("value", String.format("%.2f", mData.optDouble("amMarginFreezed")));
							mList.add(item);
							
							item = new JSONObject();
							item.put("name", getString(R.string.dynProfit));
							item.put("value", String.format("%.2f", app.getTotalProfit()));
							mList.add(item);
							
							item = new JSONObject();
							item.put("name", getString(R.string.amDailyCharge));
							item.put("value", String.format("%.2f", mData.optDouble("amDailyCharge")));
							mList.add(item);
							
							item = new JSONObject();
							item.put("name", getString(R.string.amDailyCloseProfit));
							item.put("value", String.format("%.2f", mData.optDouble("amDailyCloseProfit")));
							mList.add(item);
							
							break;
						}
					}
					
					// Runs whether or not a matching child was found, so the dialog from onResume
					// is always closed once a reply has been parsed.
					app.dismissProgressDialog();
					updateAccountInfo();
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onBinaryMessage(byte[] data) {
	}

	@Override
	public void onRawTextMessage(byte[] data) {
	}
}
