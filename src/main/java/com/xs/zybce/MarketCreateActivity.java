/*
 * Shows one instrument's live quote and chart, and sends a market order for it over the trade
 * connection. onCreate parses the instrument JSON from the intent into mData, places the chart
 * fragment, wires the period and chart-kind radio buttons, and registers this activity with the
 * quote and trade connections. Price pushes arrive in onTextMessage, which updates mData and
 * redraws the prices through updateCloseInfo. That method sets the fields the buy and sell buttons
 * read when commitBill builds an order. The order reply also comes through onTextMessage and
 * closes the progress dialog. type and perid hold the chart period and are always set together.
 */
package com.xs.zybce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xs.zybce.charts.SelectGoodsData;
import com.xs.zybce.charts.XChartDataMode;
import com.xs.zybce.charts.XChartDatas;
import com.xs.zybce.charts.XChartFragment;
import com.xs.zybce.charts.XTimeChartFragment;
import com.xs.zybce.common.Utils;
import com.xs.zybce.interfaces.OnChartCallBack;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocketEventListener to receive messages from both connections, and OnChartCallBack,
 * which supplies getSelectButton, getxChartMaps and choiceGoods.
 */
public class MarketCreateActivity extends FragmentActivity implements SocketEventListener, OnChartCallBack {
	private static final String TAG = "MarketCreateActivity";
	
	private FragmentManager fragmentManager;
	private XChartFragment xChartFragment;
	private XTimeChartFragment xTimeChartFragment;
	/**
	 * Holds one XChartDatas per key 0 to 12, created in onCreate and handed out only through
	 * getxChartMaps.
	 */
	private HashMap<Integer, XChartDatas> xChartMaps;
	
	/**
	 * Current instrument as JSON. It stays null if the intent text fails to parse, its price
	 * fields are overwritten by quote pushes, and choiceGoods replaces the whole object.
	 */
	private JSONObject mData = null;
	/**
	 * type and perid both hold an XChartDataMode period constant and are passed together to the
	 * chart fragments and their data modes.
	 */
	private String type = "";
	private String perid = "";

	private LinearLayout updateType;
	private RadioButton x_time_chart;
	private RadioButton one_minute;
	private RadioButton five_minute;
	private RadioButton thirty_minute;
	private RadioButton day_line;
	
	private EditText mTradeCount;
	private EditText mDiffOffset;
	/**
	 * Ask and bid prices read from mData by updateCloseInfo; the buy button sends mBuyinPrice and
	 * the sell button sends mSelloutPrice.
	 */
	private double mBuyinPrice;
	private double mSelloutPrice;

	/**
	 * Handles the period buttons of the top bar. The time-chart button switches charts and returns
	 * before the period is touched. The other buttons set type and perid to their period and
	 * reload the k-line chart. An unmatched id keeps the one-minute default.
	 */
	View.OnClickListener l_update = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks the clicked button and its bottom-bar counterpart first, so getSelectButton
			// already reports the new chart kind.
			selectRadioButton(v.getId());
			
			String _type = XChartDataMode.PeriodOneMin;
			switch(v.getId()) {
			case R.id.x_time_chart:
				loadXTimeChart();
				return;
			case R.id.one_minute:
				_type = XChartDataMode.PeriodOneMin;
				break;
			case R.id.five_minute:
				_type = XChartDataMode.PeriodFiveMin;
				break;
			case R.id.thirty_minute:
				_type = XChartDataMode.PeriodThirtyMin;
				break;
			case R.id.day_line:
				_type = XChartDataMode.PeriodDayLine;
				break;
			}
			
			MarketCreateActivity.this.perid = _type;
			MarketCreateActivity.this.type = _type;
			requestDataTop(_type, _type);
		}
    };
	
	/**
	 * Bottom-bar buttons that choose time chart or k-line. They are found in initViews, so they
	 * stay null until onCreate reaches that call.
	 */
	private RadioButton x_time_char;
	private RadioButton x_k_char;
	private LinearLayout login_type;
    
    /**
     * Keeps the top period buttons and the bottom kind buttons in step. The time chart in either
     * bar checks both time buttons, and one minute or k-line checks both one_minute and x_k_char.
     * Five minutes, thirty minutes or day line leave both bottom buttons unchecked, which
     * getSelectButton then reads as k-line.
     */
    private void selectRadioButton(int selectID) {
        day_line.setChecked(selectID == R.id.day_line);
        thirty_minute.setChecked(selectID == R.id.thirty_minute);
        if (selectID == R.id.x_time_char || selectID == R.id.x_time_chart) {
        	x_time_char.setChecked(true);
        	x_time_chart.setChecked(true);
        } else {
        	x_time_char.setChecked(false);
        	x_time_chart.setChecked(false);
        }
        five_minute.setChecked(selectID == R.id.five_minute);
        if (selectID == R.id.one_minute || selectID == R.id.x_k_char) {
            one_minute.setChecked(true);
            x_k_char.setChecked(true);
        } else {
        	one_minute.setChecked(false);
        	x_k_char.setChecked(false);
        }
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_create);

        fragmentManager = getSupportFragmentManager();

        // Thirteen empty data holders under keys 0 through 12.
        xChartMaps = new HashMap<Integer, XChartDatas>();
        xChartMaps.put(0, new XChartDatas());
        xChartMaps.put(1, new XChartDatas());
        xChartMaps.put(2, new XChartDatas());
        xChartMaps.put(3, new XChartDatas());
        xChartMaps.put(4, new XChartDatas());
        xChartMaps.put(5, new XChartDatas());
        xChartMaps.put(6, new XChartDatas());
        xChartMaps.put(7, new XChartDatas());
        xChartMaps.put(8, new XChartDatas());
        xChartMaps.put(9, new XChartDatas());
        xChartMaps.put(10, new XChartDatas());
        xChartMaps.put(11, new XChartDatas());
        xChartMaps.put(12, new XChartDatas());

        // The caller passes the instrument as JSON text under marketItem; a parse failure is only
        // reported, and mData stays null.
        String marketItem = this.getIntent().getExtras().getString("marketItem");
        
        try {
        	mData = new JSONObject(marketItem);
        } catch (JSONException e) {
			XApplication.getInstance().errorMsg(TAG, e.toString());
        }
        
        // Runs the orientation layout once at start, because onConfigurationChanged is otherwise
        // only called on a change. It runs before initViews, so login_type is still null there.
        Configuration config = new Configuration();
        config.orientation = getResources().getConfiguration().orientation;
        onConfigurationChanged(config);
        
        // Both default to one minute before the first chart fragment is built with them.
        perid = XChartDataMode.PeriodOneMin;
        type = XChartDataMode.PeriodOneMin;
        
        updateType = (LinearLayout) findViewById(R.id.update_type);
        x_time_chart = (RadioButton) findViewById(R.id.x_time_chart);
        x_time_chart.setOnClickListener(l_update);
        
        one_minute = (RadioButton) findViewById(R.id.one_minute);
        one_minute.setOnClickListener(l_update);
        five_minute = (RadioButton) findViewById(R.id.five_minute);
        five_minute.setOnClickListener(l_update);
        thirty_minute = (RadioButton) findViewById(R.id.thirty_minute);
        thirty_minute.setOnClickListener(l_update);
        day_line = (RadioButton) findViewById(R.id.day_line);
        day_line.setOnClickListener(l_update);
        
        // A chart restored with the screen is taken on, so that no second one is added.
        Fragment restored = fragmentManager.findFragmentById(R.id.chart);
        if (restored instanceof XTimeChartFragment) {
            xTimeChartFragment = (XTimeChartFragment) restored;
            // Matches loadXTimeChart, which also runs the time chart at five minutes.
            perid = XChartDataMode.PeriodFiveMin;
            type = XChartDataMode.PeriodFiveMin;
        } else if (restored instanceof XChartFragment) {
            xChartFragment = (XChartFragment) restored;
        } else {
            // A fresh start opens on the k-line chart at one minute.
            xChartFragment = new XChartFragment(type, perid);
            xChartFragment.setOnChartCallBack(this);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.chart, xChartFragment);
            fragmentTransaction.commit();
        }

        ImageButton backMenu = (ImageButton)findViewById(R.id.back_menu);
        backMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });

        ImageButton xianJiaCreateMenu = (ImageButton)findViewById(R.id.xian_jian_create_menu);
        xianJiaCreateMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
	        		Intent intent = new Intent();
					intent.setClass(MarketCreateActivity.this, XianJiaCreateActivity.class);
					// The limit-order screen gets the current instrument. Request code 101 lets
					// onActivityResult close this screen when that one finishes with RESULT_OK.
					intent.putExtra("marketItem", mData.toString());
					startActivityForResult(intent, 101);
	            } catch (Exception e) {
	                Log.e(TAG, e.toString());
	            }
			}
        });

        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setTag(mData);
        titleText.setText(getString(R.string.market_create) + "-" + mData.optString("symbolName"));
        titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the instrument picker, passing this activity as both arguments.
				SelectGoodsData dataFragment = new SelectGoodsData();
				dataFragment.showGoodsData(MarketCreateActivity.this, MarketCreateActivity.this);
			}
        });
        
        // Fills the price views and mBuyinPrice and mSelloutPrice. It must follow the parse of
        // mData and set both prices before the buy and sell buttons are used.
        updateCloseInfo();

        View buyinBtn = findViewById(R.id.buyin);
        buyinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buying goes at the ask price and selling at the bid. Each is read at click time,
				// so the latest pushed quote is used.
				commitBill("b", mBuyinPrice);
			}
        });
        View selloutBtn = findViewById(R.id.sellout);
        selloutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitBill("s", mSelloutPrice);
			}
        });

        View.OnClickListener onShowNumuricPicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentNum1Index;
				String mDiffString = mDiffOffset.getText().toString();
				String mCountString = mTradeCount.getText().toString();
				// The unlimited label maps to index 10, the last entry of num2. Empty text maps to
				// index 0. Any other text is parsed as an integer, and the entry showing it is the
				// one before, since both wheels start at "1". The count goes the same way.
				if (mDiffString.compareTo(getString(R.string.unlimit)) == 0) {
					currentNum1Index = 10;
				} else if (mDiffString.length() <= 0) {
					currentNum1Index = 0;
				} else {
					currentNum1Index = Integer.parseInt(mDiffString) - 1;
				}

				// num1 gives the trade count choices, and num2 gives the point offset choices,
				// with the unlimited label as its eleventh entry.
				final String[] num1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
				final String[] num2 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", getString(R.string.unlimit)};

				PopupWindow pw = Utils.makePopupWindow(MarketCreateActivity.this, mCountString.length() <= 0 ? 0 : Integer.parseInt(mCountString) - 1, // 当前选择的数值
						num1,
						currentNum1Index, //初始化选择的下标
						num2,
						new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel, int oldValue, int newValue) {
								// Each wheel writes its chosen entry straight into the text field.
								// The next picker opening and commitBillImpl read the value back
								// from that text.
								mTradeCount.setText(num1[newValue]);
							}
							
						},
						new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel, int oldValue, int newValue) {
								mDiffOffset.setText(num2[newValue]);
							}
							
						});
				// Shows the picker pinned to the bottom of the content view.
				pw.showAtLocation((View) MarketCreateActivity.this.getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.BOTTOM, 0, 0);
			}	        	
	    };

	    TextView tradeCount = (TextView)findViewById(R.id.trade_count);
	    tradeCount.setOnClickListener(onShowNumuricPicker);
	    TextView diffOffset = (TextView)findViewById(R.id.diff_offset);
	    diffOffset.setOnClickListener(onShowNumuricPicker);

	    mTradeCount = (EditText)findViewById(R.id.trade_count_quantity);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // Count and offset start from stored preferences, defaulting to 1 and 5 when none are
	    // saved.
	    mTradeCount.setText(prefs.getString("pref_key_create_count", "1"));
	    mDiffOffset = (EditText)findViewById(R.id.diff_offset_value);
	    mDiffOffset.setText(prefs.getString("pref_key_diff_offset", "5"));

        // Registers with both connections, because quote pushes and order replies both arrive in
        // onTextMessage. onDestroy removes both registrations.
        XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
        
        // initViews must run before intiListeners, which sets listeners on the buttons that
        // initViews finds.
        initViews();
        intiListeners();
        initDatas();
    }
    
    /**
     * Switches to the time chart at a fixed five-minute period. A new or hidden fragment is
     * swapped into the chart container; one that is already showing gets the current instrument
     * data and period instead.
     */
    private void loadXTimeChart() {
    	type = XChartDataMode.PeriodFiveMin;
    	perid = XChartDataMode.PeriodFiveMin;
		if (xTimeChartFragment == null) {
			xTimeChartFragment = new XTimeChartFragment(type, perid);
			xTimeChartFragment.setOnChartCallBack(this);
		}
		if (!xTimeChartFragment.isVisible()) {
			FragmentTransaction fragmentTransaction_t = fragmentManager.beginTransaction();
			fragmentTransaction_t.replace(R.id.chart, xTimeChartFragment);
			fragmentTransaction_t.commit();
		} else {
			xTimeChartFragment.setPricesData(mData);
			// When the fragment has no data mode, the package data is skipped but the prices are
			// still set.
			if (xTimeChartFragment.getxChartDataMode() != null)
				xTimeChartFragment.getxChartDataMode().setPackageData(mData.toString(), type, perid);
		}
    }
    
    private void intiListeners() {
    	// 时时 k线，切换
    	x_time_char.setOnClickListener(l_time);
    	x_k_char.setOnClickListener(l_time);
    }
    
    private void initDatas() {
    	
    }
    
    private void initViews() {
    	login_type = (LinearLayout) findViewById(R.id.login_type);
    	x_time_char = (RadioButton) findViewById(R.id.x_time_char);
    	x_k_char = (RadioButton) findViewById(R.id.x_k_char);
    }
    
    /**
     * Handles the bottom-bar buttons. The time chart goes through loadXTimeChart, and k-line
     * resets both period fields to one minute.
     */
    View.OnClickListener l_time = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectRadioButton(v.getId());
			switch (v.getId()) {
			case R.id.x_time_char:		// 分时
				loadXTimeChart();
				break;
			case R.id.x_k_char:			// k线
				type = XChartDataMode.PeriodOneMin;
				perid = XChartDataMode.PeriodOneMin;
				// A k-line fragment that is not showing is always replaced by a new one built with
				// the one-minute period. Only a visible one is reused and fed the current
				// instrument.
				if (xChartFragment == null || !xChartFragment.isVisible()) {
					xChartFragment = new XChartFragment(type, perid);
					xChartFragment.setOnChartCallBack(MarketCreateActivity.this);
				}
				if (!xChartFragment.isVisible()) {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.chart, xChartFragment);
					fragmentTransaction.commit();
				} else {
					if (xChartFragment.getxChartDataMode() != null)
						xChartFragment.getxChartDataMode().setPackageData(mData.toString(), type, perid);
				}
				break;

			default:
				break;
			}
		}
	};

    /**
     * When the k-line fragment is hidden it is built anew with the new type and period and swapped
     * in. One that shows gets them directly.
     */
    private void requestDataTop(String typeParam, String peridParam) {
		if (xChartFragment == null || !xChartFragment.isVisible()) {
			xChartFragment = new XChartFragment(typeParam, peridParam);
			xChartFragment.setOnChartCallBack(this);
		}

		if (!xChartFragment.isVisible()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.chart, xChartFragment);
			fragmentTransaction.commit();
		} else {
			// 数据直接加载在对象体里面
			if (xChartFragment.getxChartDataMode() != null)
				xChartFragment.getxChartDataMode().requestData(typeParam, peridParam);
		}
    }
    
    /**
     * Loads data for the chart kind the bottom buttons select. The time-chart branch replaces the
     * container on every call, even when that fragment already shows. The other branches replace
     * it only when it is hidden. Each branch then asks the data mode, when one exists, for the
     * given type and period.
     */
    private void requestData(String typeParam, String peridParam) {
    	int current = getSelectButton();
		switch (current) {
			case R.id.x_time_char:		// 分时
				if (xTimeChartFragment == null) {
					xTimeChartFragment = new XTimeChartFragment(typeParam, peridParam);
				}
				FragmentTransaction fragmentTransaction_t = fragmentManager.beginTransaction();
				fragmentTransaction_t.replace(R.id.chart, xTimeChartFragment);
				fragmentTransaction_t.commit();
				
				if (xTimeChartFragment.getxChartDataMode() != null)
					xTimeChartFragment.getxChartDataMode().requestData(typeParam, peridParam);
				break;
			case R.id.x_k_char:			// k线
				if (xChartFragment == null) {
					xChartFragment = new XChartFragment(typeParam, peridParam);
				}
				if (!xChartFragment.isVisible()) {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.chart, xChartFragment);
					fragmentTransaction.commit();
				}
				// 数据直接加载在对象体里面
				if (xChartFragment.getxChartDataMode() != null)
					xChartFragment.getxChartDataMode().requestData(typeParam, peridParam);
				break;
				
			default:
				if (xChartFragment == null) {
					xChartFragment = new XChartFragment(typeParam, peridParam);
				}
				if (!xChartFragment.isVisible()) {
					FragmentTransaction _fragmentTransaction = fragmentManager.beginTransaction();
					_fragmentTransaction.replace(R.id.chart, xChartFragment);
					_fragmentTransaction.commit();
				}
				// 数据直接加载在对象体里面
				if (xChartFragment.getxChartDataMode() != null)
					xChartFragment.getxChartDataMode().requestData(typeParam, peridParam);
				break;
		}
    }
    
    /**
     * Mode 0 checks the time-chart button and mode 1 the k-line button; any other value leaves
     * both unchanged.
     */
    private void showBottomButtons(int mode) {
		switch (mode) {
		case 0:
			x_time_char.setChecked(true);
			x_k_char.setChecked(false);
			break;
		case 1:
			x_time_char.setChecked(false);
			x_k_char.setChecked(true);
			break;
		}
	}

	@Override
	public int getSelectButton() {
		if (x_time_char.isChecked()) {
			return R.id.x_time_char;
		} else {
			return R.id.x_k_char;
		}
	}

	@Override
	public HashMap<Integer, XChartDatas> getxChartMaps() {
		return xChartMaps;
	}

	@Override
	public void choiceGoods(JSONObject jsonObject) {
		mData = jsonObject;
		Intent newIntent = new Intent();
		newIntent.putExtra("marketItem", jsonObject.toString());
		setIntent(newIntent);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(getString(R.string.market_create) + "-" + jsonObject.optString("symbolName"));
		updateCloseInfo();
		
		int current = getSelectButton();
		switch (current) {
			case R.id.x_time_char:		// 分时
				if (xTimeChartFragment.getxChartDataMode() != null) {
					xTimeChartFragment.setPricesData(jsonObject);
					xTimeChartFragment.getxChartDataMode().setPackageData(jsonObject.toString(), type, perid);
				}
				break;
			case R.id.x_k_char:			// k线
				if (xChartFragment.getxChartDataMode() != null)
					xChartFragment.getxChartDataMode().setPackageData(jsonObject.toString(), type, perid);
				break;
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

        XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
        XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code of the limit-order screen; a successful order there ends this
        // screen as well.
        if (requestCode == 101 && resultCode == RESULT_OK)
        	finish();
    }

    /**
     * Refreshes the quote views from mData. Missing fields read as 0 through optInt or NaN through
     * optDouble. The spread is the absolute point difference: pointAsk 30 and pointBid 25 show 5.
     */
    private void updateCloseInfo() {
		int ask_point = mData.optInt("pointAsk");
		int bid_point = mData.optInt("pointBid");
		mBuyinPrice = mData.optDouble("ask");
		mSelloutPrice = mData.optDouble("bid");
		
		TextView spread = (TextView)findViewById(R.id.spread);
		spread.setText("" + Math.abs(ask_point - bid_point));
		
		// Each price is split so its last two characters go to the suffix view, so a formatted
		// "1.23456" shows "1.234" plus "56". Math.max puts a string shorter than two characters
		// whole in the suffix: "5" gives "" and "5".
		String buyinStr = Utils.formatDouble(mBuyinPrice, mData.optInt("decimal"));
		TextView buyin = (TextView)findViewById(R.id.buyin_price);
		buyin.setText(buyinStr.substring(0, Math.max(buyinStr.length()-2, 0)));
		TextView buyinSuffix = (TextView)findViewById(R.id.buyin_price_suffix);
		buyinSuffix.setText(buyinStr.substring(Math.max(buyinStr.length()-2, 0)));
		
		String selloutStr = Utils.formatDouble(mSelloutPrice, mData.optInt("decimal"));
		TextView sellout = (TextView)findViewById(R.id.sellout_price);
		sellout.setText(selloutStr.substring(0, Math.max(selloutStr.length()-2, 0)));
		TextView selloutSuffix = (TextView)findViewById(R.id.sellout_price_suffix);
		selloutSuffix.setText(selloutStr.substring(Math.max(selloutStr.length()-2, 0)));
		
		int trend = mData.optInt("trend");
		View priceBg = findViewById(R.id.market_color);
		// A zero trend shows grey, a negative one red and a positive one green; a missing trend
		// reads as 0.
		priceBg.setBackgroundColor(trend == 0 ? Color.GRAY : trend < 0 ? Color.RED : Color.GREEN);
    }

    /**
     * Asks for confirmation unless the one-step preference is on, which defaults to off. Only the
     * OK button goes on to commitBillImpl.
     */
    private void commitBill(final String bsCode, final double price) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	boolean oneStepCreate = prefs.getBoolean("pref_key_one_step_create", false);
    	if (!oneStepCreate) {
    		new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle(R.string.hint)
    		.setMessage(R.string.market_create_confirm)
    		.setPositiveButton(android.R.string.ok,
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						commitBillImpl(bsCode, price);
    					}
    				})
    		.setNegativeButton(android.R.string.no, null)
    		.show();
    	} else {
    		commitBillImpl(bsCode, price);
    	}
    }

    /**
     * Checks the inputs and then the trade connection, stopping at the first problem with a toast.
     * It then builds and sends one market order. onTextMessage closes the progress dialog opened
     * here when the reply arrives.
     */
    private void commitBillImpl(String bsCode, double price) {
    	XApplication app = XApplication.getInstance();

    	String count = mTradeCount.getText().toString();
		if (count.length() <= 0) {
			app.showToast(getString(R.string.countCantBeNull));
			mTradeCount.requestFocus();
			return;
		}
		
		String diff = mDiffOffset.getText().toString();
		if (diff.length() <= 0) {
			app.showToast(getString(R.string.offsetCantBeNull));
			mDiffOffset.requestFocus();
			return;
		}

		// A connection that is still reconnecting and one that is down get different messages;
		// both stop the order.
		XConnection connection = XApplication.getInstance().getTradeConnection();
		if (connection.isConnecting()) {
			app.showToast(R.string.reconnecting);
			return;
		} else if (!connection.isConnectedToServer()) {
			app.showToast(R.string.network_unavailable);
			return;
		}

		try {
	        JSONObject jsonCMD = app.getBaseCMD(Event.MarketCreate);
        	JSONObject data = app.getBaseEventData();
        	// data and the children array are attached before they are filled. org.json keeps the
        	// objects themselves, so later puts still show up in jsonCMD.
        	jsonCMD.put("data", data);
        	data.put("action", "1");
        	
        	JSONArray datas = new JSONArray();
        	data.put("children", datas);
        	
        	JSONObject newData = new JSONObject();
        	datas.put(newData);
        	// Hands the order entry and mData to the application before the fields below are set.
        	app.fillTradeItemInfo(newData, mData);
        	newData.put("orderQuantity", Integer.parseInt(count));
        	newData.put("bsCode", bsCode);	// "b", "s"
        	newData.put("orderPrice", price);
        	// The unlimited label is sent as offset 0, and any other text is parsed, so "5" sends
        	// 5.
        	if (diff.compareTo(getString(R.string.unlimit)) == 0)
        		diff = "0";
        	newData.put("pointOffset", Integer.parseInt(diff));
        	newData.put("priceStopLose", 0);
        	newData.put("priceTakeProfit", 0);
        	newData.put("memo", "");
        	newData.put("orderType", "1");
        	newData.put("orderCode", "");
        	newData.put("orderCodeRe", "");
        	newData.put("orderSerial", 0);
			newData.put("orderTime", Utils.getOrderTime());
        	newData.put("validDateType", "0");
        	newData.put("validDate", "");
        	
        	newData.put("revQuantity", 0);
        	newData.put("amId", 0);
        	newData.put("cmDealerId", 0);
        	newData.put("sendType", "");
        	newData.put("pwd", "");
			
			// The dialog goes up before sending, so it covers the wait for the reply.
			app.showProgressDialog(this);
			connection.sendData(jsonCMD);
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

	@Override
	public void onTextMessage(JSONObject data) {
		try {
	        String ret = data.getString("retCode");
	        XApplication app = XApplication.getInstance();
	        if (ret.compareTo("0") != 0) {
	        	app.dismissProgressDialog();
	        	app.showToast(data.getString("message"));
	        	return;
	        }
	        
	        String event = data.getString("event");
        	if (event.compareTo(Event.RealTimeMarket) == 0) {
        		// The push supplies only the event name. Prices come from the application's market
        		// list, and only the first entry with this symbolCode is used.
        		List<JSONObject> realtimeMarket = app.getRealtimeMarket();
            	for (int i = 0 ; i < realtimeMarket.size() ; i ++) {
            		JSONObject goods = realtimeMarket.get(i);
            		String symbolCode = goods.getString("symbolCode");
            		if (symbolCode.compareTo(mData.getString("symbolCode")) == 0) {
            			// The trend compares the old and new price as numbers: positive when the
            			// price fell, negative when it rose. updateCloseInfo then colours on that
            			// sign.
            			mData.put("trend", Double.compare(mData.getDouble("priceCurrent"), goods.getDouble("priceCurrent")));
            			// Prices are stored back as strings. optDouble in updateCloseInfo converts
            			// them, and so does getDouble on the next push.
            			mData.put("priceCurrent", goods.optString("priceCurrent"));
            			mData.put("ask", goods.optString("ask"));
            			mData.put("bid", goods.optString("bid"));
            			updateCloseInfo();
            			break;
            		}
            	}

            	return;
        	} else if (event.compareTo(Event.MarketCreateR) == 0) {
        		JSONObject content = data.getJSONObject("data");
        		// bizRet 0 means success, and the dialog's OK then closes this screen; any other
        		// value leaves the screen open.
        		final int bizRet = content.getInt("bizRet");
        		String hint = bizRet == 0 ? getString(R.string.bill_commit_success) : getString(R.string.bill_commit_failed);
        		new AlertDialog.Builder(this)
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setTitle(R.string.hint)
        		.setMessage(hint)
        		.setPositiveButton(android.R.string.ok,
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						if (bizRet == 0)
        							finish();
        					}
        				})
        		.show();
        		// The progress dialog from commitBillImpl is closed once the result dialog is up.
        		app.dismissProgressDialog();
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

	private View title;
	private View splitLine;
	private View infoPanel;
	private View paramsPanel;

	@Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);

		// Views are looked up on every call, because onCreate calls this before its other view
		// fields are set.
		title = findViewById(R.id.title);
		splitLine = findViewById(R.id.split_line);
		infoPanel = findViewById(R.id.info_panel);
        paramsPanel = findViewById(R.id.params_panel);

        if (config.orientation != Configuration.ORIENTATION_UNDEFINED && config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
        	// 竖屏显示
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                title.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                infoPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.item_name).setVisibility(View.GONE);
                if (login_type != null)
                	login_type.setVisibility(View.GONE);
                
                // setStatus gets 0 in portrait and 1 in landscape; the fragment is still null on
                // the first call from onCreate.
                if (xTimeChartFragment != null)
                	xTimeChartFragment.setStatus(0);
            }
        } else {
        	// 横屏显示
            title.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
            findViewById(R.id.item_name).setVisibility(View.VISIBLE);
            TextView nameText = (TextView)findViewById(R.id.item_name);
            // The name comes from mData, which onCreate parses before its first call here. Tapping
            // the name opens the same picker as the title.
            nameText.setText(mData.optString("symbolName"));
            nameText.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				SelectGoodsData dataFragment = new SelectGoodsData();
    				dataFragment.showGoodsData(MarketCreateActivity.this, MarketCreateActivity.this);
    			}
            });
            if (login_type != null)
            	login_type.setVisibility(View.GONE);
            
            if (xTimeChartFragment != null)
            	xTimeChartFragment.setStatus(1);
        }
    }
}
