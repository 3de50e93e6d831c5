/*
 * Shows the price panel and a chart for one market item that arrives as JSON in the intent extra
 * marketItem. onCreate registers the activity with the quote and trade socket connections, and
 * onDestroy removes it. Realtime market messages rewrite fields of mData and then redraw the panel
 * through updateCloseInfo. Radio buttons swap a time-chart fragment and a K-line fragment in the
 * R.id.chart container, and both are driven by the type and perid fields. Through OnChartCallBack
 * the activity supplies the chart data map and the selected button, and it receives a newly chosen
 * item.
 */
package com.xs.zybce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XMMarketChartActivity extends FragmentActivity implements
		OnChartCallBack,
		SocketEventListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_market_chart);
		// Both handlers are removed again in onDestroy; until then messages from either connection
		// can reach onTextMessage.
		XApplication.getInstance().getQuoteConnection().addSocketEventHandler(this);
		XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
		
		// 获取传递过来的商品数据
		String marketItemString = getIntent().getExtras().getString(marketItemKey);
		// If the extra is not valid JSON, the error is reported and mData stays null. Most later
		// steps read mData, starting with the title in initViews.
		try {
			mData = new JSONObject(marketItemString);
		} catch (JSONException e) {
			XApplication.getInstance().errorMsg(
					XMMarketChartActivity.class.getName(), e.toString());
		}

		if (getIntent() != null) {
			// Keeps the raw extra string as it was passed in; mData holds its parsed form.
			marketValue = getIntent().getStringExtra(marketItemKey);
		}
		fragmentManager = getSupportFragmentManager();
		// fragment-k线图的数据
		xChartMaps = new HashMap<Integer, XChartDatas>();
		// Thirteen empty data holders under keys 0 to 12, which getxChartMaps hands out unchanged.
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
		// init configuration
		Configuration cfg = new Configuration();
		cfg.orientation = getResources().getConfiguration().orientation;
		// Applies the starting orientation once by hand. It runs before initViews, so xm_gkds and
		// login_type are still null and are skipped by the null checks. No time-chart fragment
		// exists yet to receive setStatus.
		onConfigurationChanged(cfg);

		initViews();
		intiListeners();
		// Both fields start at the one-minute period, matching the first K-line fragment built
		// below. Every path in this class sets type and perid to the same value.
		perid = XChartDataMode.PeriodOneMin;
		type = XChartDataMode.PeriodOneMin;
		// 更新按钮布局
		updateType = (LinearLayout) findViewById(R.id.update_type);

		// 实时按钮
		x_time_chart = (RadioButton) findViewById(R.id.x_time_chart);
		// All five period buttons share l_update, which picks the period from the id of the
		// clicked view.
		x_time_chart.setOnClickListener(l_update);

		// 一分钟按钮
		one_minute = (RadioButton) findViewById(R.id.one_minute);
		one_minute.setOnClickListener(l_update);

		// 五分钟按钮
		five_minute = (RadioButton) findViewById(R.id.five_minute);
		five_minute.setOnClickListener(l_update);

		// 三十分钟按钮
		thirty_minute = (RadioButton) findViewById(R.id.thirty_minute);
		thirty_minute.setOnClickListener(l_update);

		// 日线按钮
		day_line = (RadioButton) findViewById(R.id.day_line);
		day_line.setOnClickListener(l_update);

		// The first chart is added; every later switch uses replace on the same container. A
		// chart restored with the screen is taken on instead, so that no second one is added.
		Fragment restored = fragmentManager.findFragmentById(R.id.chart);
		if (restored instanceof XTimeChartFragment) {
			xTimeChartFragment = (XTimeChartFragment) restored;
			// A restored time chart runs with the five-minute values that loadXTimeChart uses, so
			// the fields are set to match.
			perid = XChartDataMode.PeriodFiveMin;
			type = XChartDataMode.PeriodFiveMin;
		} else if (restored instanceof XChartFragment) {
			xChartFragment = (XChartFragment) restored;
		} else {
			// When nothing was restored, a K-line fragment with the one-minute values is added and
			// given this activity as its callback.
			xChartFragment = new XChartFragment(type, perid);
			xChartFragment.setOnChartCallBack(this);
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.chart, xChartFragment);
			fragmentTransaction.commit();
		}

		// Fills the price panel from the item as it was passed in, before any realtime update
		// arrives.
		this.updateCloseInfo();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 返回
		xm_chart_back = (ImageButton) findViewById(R.id.xm_chart_back);
		// 类型
		login_type = (LinearLayout) findViewById(R.id.login_type);

		// 分时
		x_time_char = (RadioButton) findViewById(R.id.x_time_char);
		// k线
		x_k_char = (RadioButton) findViewById(R.id.x_k_char);

		// 显示跌涨和价格控件
		xm_gkds = findViewById(R.id.xm_gkds);
		// 标题
		xm_title = (TextView) findViewById(R.id.xm_title);

		// optString does not throw when symbolName is absent, but mData itself must already be
		// set.
		xm_title.setText(mData.optString("symbolName"));

		// 涨跌参数
		xm_height = (TextView) findViewById(R.id.xm_height);
		xm_low = (TextView) findViewById(R.id.xm_low);
		xm_last = (TextView) findViewById(R.id.xm_last);
		xm_today = (TextView) findViewById(R.id.xm_today);
		xm_sale = (TextView) findViewById(R.id.xm_sale);
		xm_buy = (TextView) findViewById(R.id.xm_buy);
		last_time = (TextView) findViewById(R.id.last_time);
		trend = (TextView) findViewById(R.id.trend);
		xm_zhangfu = (TextView) findViewById(R.id.xm_zhangfu);
		xm_zhenfu = (TextView) findViewById(R.id.xm_zhenfu);
	}

	private RadioButton day_line, thirty_minute, x_time_char, x_k_char,
			five_minute, one_minute, x_time_chart;

	/* 选择其中一个按钮 */
	private void selectRadioButton(int Id) {
		// Checks exactly the button with this id and clears the rest, except that two pairs move
		// together: x_time_char with x_time_chart, and one_minute with x_k_char. For example, a
		// click on five_minute leaves x_time_char unchecked, so getSelectButton then reports
		// R.id.x_k_char.
		day_line.setChecked(Id == R.id.day_line);
		thirty_minute.setChecked(Id == R.id.thirty_minute);
		if (Id == R.id.x_time_char || Id == R.id.x_time_chart) {
			x_time_char.setChecked(true);
			x_time_chart.setChecked(true);
		} else {
			x_time_char.setChecked(false);
			x_time_chart.setChecked(false);
		}
		five_minute.setChecked(R.id.five_minute == Id);
		if (R.id.one_minute == Id || R.id.x_k_char == Id) {
			one_minute.setChecked(true);
			x_k_char.setChecked(true);
		} else {
			one_minute.setChecked(false);
			x_k_char.setChecked(false);
		}
	}

	/* 最高价 */
	private double mDailyHight;
	/* 今开 */
	private double mOpenPrice;
	/* 买入 */
	private double mBuyinPrice;
	/* 最低价 */
	private double mDailyLow;
	/* 昨收 */
	private double mPrePrice;
	/* 卖出 */
	private double mSelloutPrice;
	/* 行情数值 */
	private TextView xm_height, xm_low, xm_last, xm_today, xm_sale, xm_buy,
			last_time;
	/* 涨跌 */
	private TextView xm_zhangfu, trend;
	/* 涨跌幅 */
	private TextView xm_zhenfu;
	/* 品种数据 */
	private final String marketItemKey = "marketItem";
	private String marketValue = "";
	private JSONObject mData = null;
	/* 标题 */
	private TextView xm_title;
	private ImageButton xm_chart_back;
	private LinearLayout updateType, login_type;
	/* 横竖屏切换时显示或隐藏 */
	private View xm_gkds;
	private FragmentManager fragmentManager;
	private XChartFragment xChartFragment;
	private XTimeChartFragment xTimeChartFragment;
	private HashMap<Integer, XChartDatas> xChartMaps;
	/** 分时的类型, k线的类型 */
	private String type = "", perid = "";

	/**
	 * A visible fragment receives the new type and period here. A fragment that is not visible is
	 * built anew with them and put back.
	 */
	private void requestDataTop(String type, String perid) {
		// A K-line fragment that is off screen is rebuilt rather than reused, so it starts from
		// the given type and period. A visible one is kept and is only asked for new data.
		if (xChartFragment == null || !xChartFragment.isVisible()) {
			xChartFragment = new XChartFragment(type, perid);
			xChartFragment.setOnChartCallBack(this);
		}
		// A fragment that came from the branch above is not attached yet and so is not visible,
		// which sends it into the container through replace.
		if (!xChartFragment.isVisible()) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.chart, xChartFragment);
			fragmentTransaction.commit();
		} else {
			if (xChartFragment.getxChartDataMode() != null) {
				// If the fragment has no data mode yet, the request is dropped and nothing
				// changes.
				xChartFragment.getxChartDataMode().requestData(type, perid);
			}
		}
	}

	@Override
	public void choiceGoods(JSONObject jsonObject) {
		// The chosen item replaces mData, and a fresh intent carrying it replaces the activity's
		// intent, so getIntent afterwards returns the new item's JSON.
		mData = jsonObject;
		Intent newIntent = new Intent();
		newIntent.putExtra(marketItemKey, jsonObject.toString());
		setIntent(newIntent);
		xm_title.setText(jsonObject.optString("symbolName"));
		this.updateCloseInfo();
		// Only the chart that the selected button reports gets the new item, with the current type
		// and perid. In either branch, nothing is sent while the fragment has no data mode.
		switch (getSelectButton()) {
		case R.id.x_time_char:
			// fragment-分时图 数据
			if (xTimeChartFragment.getxChartDataMode() != null) {
				xTimeChartFragment.setPricesData(jsonObject);
				xTimeChartFragment.getxChartDataMode().setPackageData(jsonObject.toString(), type,
						perid);
			}
			break;
		case R.id.x_k_char:
			// fragment-k线图 数据
			if (xChartFragment.getxChartDataMode() != null) {
				xChartFragment.getxChartDataMode().setPackageData(jsonObject.toString(), type, perid);
			}

			break;
		}
	}

	/** k线图的各种button */
	private View.OnClickListener l_update = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectRadioButton(v.getId());
			// One minute is the fallback for any id not listed below.
			String type = XChartDataMode.PeriodOneMin;
			switch (v.getId()) {
			case R.id.x_time_chart:// k线实时图
				// The time chart sets its own five-minute values, so this returns before the lines
				// below can overwrite them.
				loadXTimeChart();
				return;
			case R.id.one_minute:// k线分钟图
				type = XChartDataMode.PeriodOneMin;
				break;
			case R.id.five_minute:// k线五分钟图
				type = XChartDataMode.PeriodFiveMin;
				break;
			case R.id.thirty_minute:// k线30分钟图
				type = XChartDataMode.PeriodThirtyMin;
				break;
			case R.id.day_line:// k线日图
				type = XChartDataMode.PeriodDayLine;
				break;
			}
			// The chosen period goes into both fields and then to requestDataTop.
			perid = type;
			XMMarketChartActivity.this.type = type;
			XMMarketChartActivity.this.requestDataTop(
					type, perid);
			return;
		}
	};

	/** 实时图和分时图的切换 */
	private View.OnClickListener l_time = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectRadioButton(v.getId());
			switch (v.getId()) {
			case R.id.x_time_char: // 分时图
				loadXTimeChart();
				break;
			case R.id.x_k_char: // 实时k线图
				// Switching to the K-line always restarts at one minute.
				type = XChartDataMode.PeriodOneMin;
				perid = XChartDataMode.PeriodOneMin;
				if (xChartFragment == null || !xChartFragment.isVisible()) {
					xChartFragment = new XChartFragment(type, perid);
					xChartFragment.setOnChartCallBack(XMMarketChartActivity.this);
				}
				if (!xChartFragment.isVisible()) {
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.chart, xChartFragment);
					fragmentTransaction.commit();
				} else {
					// Unlike requestDataTop, a visible K-line fragment here is handed the whole
					// current item through setPackageData, not only a new period request.
					if (xChartFragment.getxChartDataMode() != null) {
						xChartFragment.getxChartDataMode().setPackageData(
								mData.toString(), type, perid);
					}
				}
				break;
			}
		}
	};

	/* 加载分时图 */
	private void loadXTimeChart() {
		// The time chart always runs with the five-minute values.
		type = XChartDataMode.PeriodFiveMin;
		perid = XChartDataMode.PeriodFiveMin;
		// The time chart is built once and reused afterwards, whereas the K-line fragment is
		// rebuilt each time it is off screen.
		if (xTimeChartFragment == null) {
			xTimeChartFragment = new XTimeChartFragment(type, perid);
			xTimeChartFragment.setOnChartCallBack(this);
		}
		if (!xTimeChartFragment.isVisible()) {
			FragmentTransaction fragmentTransaction_t = fragmentManager
					.beginTransaction();
			fragmentTransaction_t.replace(R.id.chart, xTimeChartFragment);
			fragmentTransaction_t.commit();
		} else {
			// When it is already showing, it gets the current prices and item data again instead
			// of being replaced.
			xTimeChartFragment.setPricesData(mData);
			if (xTimeChartFragment.getxChartDataMode() != null) {
				xTimeChartFragment.getxChartDataMode().setPackageData(mData.toString(),
						type, perid);
			}
		}
	}

	/* 监听器 */
	private void intiListeners() {
		xm_chart_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XMMarketChartActivity.this.finish();
			}
		});

		// 分时/k线切换
		x_time_char.setOnClickListener(l_time);
		x_k_char.setOnClickListener(l_time);
		
		// A tap on the title opens the item picker with this activity passed for both arguments;
		// the landscape name label sets up the same action.
		xm_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SelectGoodsData().showGoodsData(XMMarketChartActivity.this,
						XMMarketChartActivity.this);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Landscape and undefined orientation show the item_name label and hide the price panel
		// xm_gkds, and portrait does the reverse. login_type is hidden in both cases, and any
		// other orientation value changes nothing.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| config.orientation == Configuration.ORIENTATION_UNDEFINED) {
			findViewById(R.id.item_name).setVisibility(View.VISIBLE);
			if (xm_gkds != null) {
				xm_gkds.setVisibility(View.GONE);
			}
			TextView name = (TextView) findViewById(R.id.item_name);
			// item_name shows symbolName, so mData must be set before the first call from
			// onCreate.
			name.setText(mData.optString("symbolName"));
			// A new listener is attached on each landscape change, replacing the one before.
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SelectGoodsData().showGoodsData(
							XMMarketChartActivity.this,
							XMMarketChartActivity.this);
				}
			});
			if (login_type != null) {
				login_type.setVisibility(View.GONE);
			}
			if (xTimeChartFragment != null) {
				// The time chart is given status 1 in landscape and 0 in portrait.
				xTimeChartFragment.setStatus(1);
			}
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.item_name).setVisibility(View.GONE);
			if (xm_gkds != null) {
				xm_gkds.setVisibility(View.VISIBLE);
			}
			if (login_type != null) {
				login_type.setVisibility(View.GONE);
			}
			if (xTimeChartFragment != null) {
				xTimeChartFragment.setStatus(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes both registrations made in onCreate.
		XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
		XApplication.getInstance().getQuoteConnection().removeSocketEventHandler(this);
	}

	@Override
	public HashMap<Integer, XChartDatas> getxChartMaps() {
		return this.xChartMaps;
	}

	@Override
	public int getSelectButton() {
		// Only two results are possible. R.id.x_time_char is returned while that button is
		// checked, and R.id.x_k_char in every other case, including after a period button click.
		if (x_time_char.isChecked()) {
			return R.id.x_time_char;
		}

		return R.id.x_k_char;
	}

	/**
	 * Connection open, close, raw and binary events need no action on this screen.
	 */
	@Override
	public void onOpen() {

	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onTextMessage(JSONObject response) {
		try {
			// A retCode other than "0" is an error for any event: the progress dialog is closed
			// and the server's message is shown.
			String ret = response.getString("retCode");
			XApplication app = XApplication.getInstance();
			if (ret.compareTo("0") != 0) {
				app.dismissProgressDialog();
				app.showToast(response.getString("message"));
			} else {
				String eventId = response.getString("event");
				if (eventId.compareTo(Event.RealTimeMarket) == 0) {
					// Walks the app's realtime list and updates mData from the first entry whose
					// symbolCode matches the shown item, then stops.
					List<JSONObject> data = app.getRealtimeMarket();
					for (int i = 0; i < data.size(); i++) {
						JSONObject curData = data.get(i);
						String goodsCode = curData.getString("symbolCode");
						// On a match, each price is formatted by Utils.formatDouble with the
						// entry's decimal count before it is stored. priceHighest and priceLowest
						// are stored as dailyHight and dailyLow. lastTime is kept as the raw
						// number that updateCloseInfo later multiplies by 1000.
						if (goodsCode.compareTo(mData.getString("symbolCode")) == 0) {
							// The trend is the sign of comparing the old and new priceCurrent
							// values. It must be stored before priceCurrent is overwritten. For
							// example, "1.10" vs "1.20" gives a negative value, which
							// updateCloseInfo shows as ▲ on red.
							mData.put(
									"trend",
									Double.compare(mData.getDouble("priceCurrent"),
											curData.getDouble("priceCurrent")));

							// 现价
							mData.put(
									"priceCurrent",
									Utils.formatDouble(
											curData.optDouble("priceCurrent"),
											curData.optInt("decimal")));
							// 买价
							mData.put("ask", Utils.formatDouble(
									curData.optDouble("ask"),
									curData.optInt("decimal")));
							// 卖价
							mData.put("bid", Utils.formatDouble(
									curData.optDouble("bid"),
									curData.optInt("decimal")));

							// 最高价
							mData.put(
									"dailyHight",
									Utils.formatDouble(
											curData.optDouble("priceHighest"),
											curData.optInt("decimal")));

							// 最低价
							mData.put(
									"dailyLow",
									Utils.formatDouble(
											curData.optDouble("priceLowest"),
											curData.optInt("decimal")));
							// 时间
							mData.put("lastTime",
									curData.optLong("lastTime"));
							// 数字位
							mData.put("decimal",
									curData.optInt("decimal"));
							// Redraws the panel once, after every field of the match is written.
							this.updateCloseInfo();
							break;
						}
					}
				} else if (eventId.compareTo(Event.MarketCreateR) == 0) {
					// bizRet 0 selects the success text; any other value gives the failure text.
					int retCode = response.getJSONObject("data").getInt(
							"bizRet");
					String s = retCode == 0 ? getString(R.string.bill_commit_success) 
							: getString(R.string.bill_commit_failed);
					new AlertDialog.Builder(this)
					  .setIcon(android.R.drawable.ic_dialog_alert)
					  .setTitle(R.string.hint)
					  .setMessage(s)
					  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK closes the screen only after a success; after a failure the user
							// stays here.
							if (retCode == 0) {
								XMMarketChartActivity.this.finish();
							}
						}
					}).show();
					// The progress dialog is dismissed right after the alert is shown, in both
					// outcomes.
					app.dismissProgressDialog();
				}
			}
		} catch (JSONException e) {
			// A missing or mistyped key ends handling. Fields already written to mData keep their
			// new values, and the panel is not redrawn.
			Log.e(XMMarketChartActivity.class.getName(), e.toString());
		}
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}

	/* 更新商品信息 */
	private void updateCloseInfo() {
		// With no item, nothing is drawn. Missing numeric keys read as NaN through optDouble,
		// getPriceValue turns them into the text NaN, and filterNaN at the end swaps that for 0 on
		// four labels.
		if (mData != null) {

			// 高价
			mDailyHight = mData.optDouble("dailyHight");
			// 今开，取昨收价
			mOpenPrice = mData.optDouble("preClose");
			// 昨收
			mPrePrice = mData.optDouble("preClose");
			// 低价
			mDailyLow = mData.optDouble("dailyLow");
			// 买入
			mBuyinPrice = mData.optDouble("ask");
			// 卖出
			mSelloutPrice = mData.optDouble("bid");
			xm_height.setText(getPriceValue(this.mDailyHight));
			xm_low.setText(getPriceValue(this.mDailyLow));
			xm_last.setText(getPriceValue(this.mPrePrice));
			xm_today.setText(getPriceValue(this.mOpenPrice));
			// A missing trend key reads as 0, the no-change case.
			int trend = mData.optInt("trend");
			
			int color_green = Color.rgb(0x33, 0xB7, 0x85);
			int color_red = Color.rgb(0xD7, 0x35, 0x40);
			// A negative trend means a rise (▲, red) and a positive one a fall (▼, green). A zero
			// trend repaints only while both price fields are still empty; otherwise the previous
			// colour stays and only the bid/ask text changes.
			if (trend < 0) {
				this.trend.setText("▲");
				((View) xm_buy.getParent().getParent())
						.setBackgroundColor(color_red);
				// The buy label shows ask and the sell label shows bid, in black with the last two
				// characters enlarged.
				xm_buy.setText(getTextSpannable(this.mBuyinPrice, Color.BLACK));
				xm_sale.setText(getTextSpannable(this.mSelloutPrice,Color.BLACK));
			} else if (trend > 0) {
				((View) xm_buy.getParent().getParent())
						.setBackgroundColor(color_green);
				xm_buy.setText(getTextSpannable(this.mBuyinPrice, Color.BLACK));
				xm_sale.setText(getTextSpannable(this.mSelloutPrice,Color.BLACK));
				this.trend.setText("▼");
			} else if (xm_buy.getText().toString().equals("")
					&& xm_sale.getText().toString().equals("")) {
				this.trend.setText("—");
				((View) xm_buy.getParent().getParent())
						.setBackgroundColor(Color.GRAY);
				xm_buy.setText(getTextSpannable(this.mBuyinPrice, Color.BLACK));
				xm_sale.setText(getTextSpannable(this.mSelloutPrice,Color.BLACK));
			} else {
				xm_buy.setText(getTextSpannable(this.mBuyinPrice, Color.BLACK));
				xm_sale.setText(getTextSpannable(this.mSelloutPrice,Color.BLACK));
			}

			// lastTime is in seconds, hence the factor of 1000; 0 or a missing key shows dashes.
			// The time is formatted in the device's default time zone.
			long lastTime = mData.optLong("lastTime");
			if (lastTime != 0) {
				try {
					Date date = new Date(lastTime * 1000);
					SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
					String formattedDate = format.format(date);
					last_time.setText(formattedDate);
				} catch (Exception e) {
					last_time.setText("--:--:--");
				}
			} else {
				last_time.setText("--:--:--");
			}

			// 涨跌=卖出-昨收
			double zhangfu = mSelloutPrice - mPrePrice;
			// The change is bid minus previous close. For example, a bid of 1.25 and a preClose of
			// 1.20 give about 0.05, which is shown in red. A negative change is green, and zero
			// leaves the old colour.
			xm_zhangfu.setText(getPriceValue(zhangfu));

			if (zhangfu < 0) {
				xm_zhangfu.setTextColor(color_green);
			} else if (zhangfu > 0) {
				xm_zhangfu.setTextColor(color_red);
			}

			// Percent change against the previous close: 0.05 / 1.20 * 100 is about 4.1667, which
			// the cut below shows as 4.16%, truncated rather than rounded. The value is computed
			// before the zero check, but with a zero close only the text 0% is shown.
			double zhenfu = (zhangfu / mPrePrice) * 100;

			if (mPrePrice == 0) {
				xm_zhenfu.setText("0%");
			} else {
				String string = getPriceValue(zhenfu);
				// Cuts the percentage to two decimals. For example, "1.23456" becomes "1.23",
				// while "1.5" (fewer than two decimals) and "-10" (no point) are kept whole.
				if (string.indexOf(".") < 0 || string.length() - string.indexOf(".") < 3) {
					xm_zhenfu.setText(string + "%");
				} else {
					xm_zhenfu.setText(string.substring(0, string.indexOf(".")
							+ 3)
							+ "%");
				}
			}

			// The sign picks the colour. Zero, and NaN from a 0/0 division, both leave the
			// previous colour, since NaN fails both comparisons.
			if (zhenfu < 0) {
				xm_zhenfu.setTextColor(color_green);
			} else if (zhenfu > 0) {
				xm_zhenfu.setTextColor(color_red);
			}
			// Only these four labels are checked. They hold plain text from getPriceValue, so an
			// exact NaN match is enough.
			filterNaN(this.xm_height);
			filterNaN(this.xm_low);
			filterNaN(this.xm_today);
			filterNaN(this.xm_last);
		}
	}

	private void filterNaN(TextView tv) {
		// The whole text is compared, so a label that only contains NaN within other text is left
		// as it is.
		if (tv.getText().toString().equals("NaN")) {
			tv.setText("0");
		}
	}

	/**
	 * 价格文字着色，并放大最后两位
	 * 
	 * @param d 价格
	 * @param color 文字颜色
	 */
	private Spannable getTextSpannable(double d, int color) {
		// Colours the whole price and sets its last two characters to an absolute size of 90
		// pixels. Math.max keeps the start at 0 for texts shorter than two characters. For
		// example, 1.2345 gets 45 enlarged.
		String price = getPriceValue(d);

		Spannable WordtoSpan = new SpannableString(price);
		WordtoSpan.setSpan(new ForegroundColorSpan(color), 0, price.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(90), Math.max(0, price.length() - 2),
				price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return WordtoSpan;
	}

	/* 移除.0 */
	private String getPriceValue(double price) {
		// Uses Java's default double-to-string form and drops a trailing .0, so 12.0 becomes 12,
		// while 12.5 and NaN stay as they are.
		String text = price + "";
		if (text.endsWith(".0")) {
			text = text.substring(0, text.length() - 2);
		}
		return text;
	}
}
