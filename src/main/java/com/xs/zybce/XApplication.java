/*
 * Holds one process-wide trading session: login credentials, the key, session id and token
 * returned by the server, and five socket connections that resetConnect builds together. Login is
 * a chain of request and reply events that a temporary listener drives on a connection until a
 * callback reports success or failure. Standing listeners on the trade and quote connections keep
 * a shared list of instruments and a list of open positions up to date. updateProfitInfo turns
 * those two lists into floating profit, and it recomputes only after a quote batch has cleared its
 * flag. The rest builds JSON command envelopes, shows dialogs and toasts, runs an HTTP POST task
 * and fetches historical quotes.
 */
package com.xs.zybce;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.xs.zybce.datas.QueryPayMessageData;
import com.xs.zybce.datas.SigndInfoData;
import com.xs.zybce.datas.WTTimer;
import com.xs.zybce.interfaces.OnServerResponse;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.MODLimitPrice;
import com.xs.zybce.stream.Operation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the Application object has been created.
	 */
	private static XApplication mSelf;
	private static final String TAG = "XApplication";
	public static int entryModule = -1;
	
	public static final String DEALERID = "";//经纪商Id
	public static final String TRADEMODEL = "1";//交易模式
	public static final String IsEncrypt = "0";//请求是否开启加密
	public static final String TRADEMARKETID = "1";//交易市场ID
	public static final String TRADEMARKETNAME = "示例市场";//交易市场名称
	public static final String BROKERDEALERID = "";//经济商ID
	
	private MainFragmentActivity mainFragmentActivity;
	private SlidingActivity slidingActivity;//主页左边菜单页面
	
	public MainFragmentActivity getMainFragmentActivity() {
		return mainFragmentActivity;
	}

	public void setMainFragmentActivity(MainFragmentActivity mainFragmentActivity) {
		this.mainFragmentActivity = mainFragmentActivity;
	}

	public SlidingActivity getSlidingActivity() {
		return slidingActivity;
	}

	public void setSlidingActivity(SlidingActivity slidingActivity) {
		this.slidingActivity = slidingActivity;
	}
	
	public boolean isLoginTrade = false;
	
	
	private int currentACCID; //当前账户id
	/**
	 * 获取当前账户
	 * @return
	 */
	public int getCurrentACCID() {
		return currentACCID;
	}
	
	/**
	 * 设置当前账户id
	 * @param currentACCID
	 */
	public void setCurrentACCID(int currentACCID) {
		this.currentACCID = currentACCID;
	}
	
	/**
	 * Only mAccountID starts as an empty string and the other fields start as null; resetConnect
	 * and logout put back the same starting values.
	 */
	private String mKey, mSID, mUID, mTrUid, mToken, mAccountName, mAccountPwd, mAccountID = "";//mAccountID 当前账户Id
	private ProgressDialog mProgressDialog = null;
	private JSONObject mGetWayData;
	/**
	 * resetConnect replaces all five connection objects, and the getters return whichever objects
	 * are current, so a caller holding an older reference keeps talking to the old connection.
	 */
	private XConnection mWebSocket;
	private XConnection mQuotedProxy;
	private XConnection mTradeProxy;
	private XConnection mHisProxy;
	private XConnection mMsgProxy;
	private boolean mIsShaking;
	private JSONArray mChiCangList;
	/**
	 * Null until the first GetItemsR reply reaches initRealtimeMarket; after that, SymbolInfo and
	 * RealTimeMarket events change its entries in place, and both handlers check for null before
	 * they touch it.
	 */
	private List<JSONObject> mRealtimeMarket;
	private final String defaultToken = "0441122334";
	private final String defaultToken_real = "0441122334";
	private final String market_in = "0441122334";
	private final String market_in_real = "0441122334";

	public static boolean exit = false;
	
	public int ticketType = 0;
	
	
	public static XApplication getInstance() {
		return mSelf;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before resetConnect, because the methods it reaches call getInstance.
		mSelf = this;
		
		resetConnect();
	}

	public void resetConnect() {
		mKey = null;
		mSID = null;
		mUID = null;
		mTrUid = null;
		mAccountID = "";
		mToken = null;
		mAccountName = null;
		mAccountPwd = null;
		
		// The encrypt and decrypt flags are set on the login, trade and message connections; the
		// quote and history connections keep their defaults.
		mWebSocket = new XConnection();
		mWebSocket.setEncrpt(1);
		mWebSocket.setDecrpt(1);
		
		mQuotedProxy = new QuotedConnection();
		mTradeProxy = new XConnection();
		mTradeProxy.setEncrpt(1);
		mTradeProxy.setDecrpt(1);
		
		mHisProxy = new XConnection();
		
		mMsgProxy = new XConnection();
		mMsgProxy.setEncrpt(1);
		mMsgProxy.setDecrpt(1);
		
		// Must run after the new connections exist, so that the standing handlers attach to these
		// objects and not to the ones they replace.
		addEventListen();
	}

	
	/**
	 * 查询签单
	 */
	private ArrayList<SigndInfoData> signInfoDatas = null;
	/**
	 * 查询订单金额
	 */
	private ArrayList<QueryPayMessageData> payMessageDatas = null;
	/**
	 * 获取签单
	 * @return
	 */
	public ArrayList<SigndInfoData> getSignInfoDatas() {
		if (signInfoDatas == null ) {
			signInfoDatas = new ArrayList<SigndInfoData>();
		}
		return signInfoDatas;
	}

	/**
	 * 设置签单
	 * @param signInfoDatas
	 */
	public void setSignInfoDatas(ArrayList<SigndInfoData> signInfoDatas) {
		this.signInfoDatas = signInfoDatas;
	}

	
	
	/**
	 * 获取订单金额
	 * @return
	 */
	public ArrayList<QueryPayMessageData> getPayMessageDatas() {
		if (payMessageDatas == null) {
			payMessageDatas = new ArrayList<QueryPayMessageData>();
		}
		return payMessageDatas;
	}

	/**
	 * 设置订单金额
	 * @param payMessageDatas
	 */
	public void setPayMessageDatas(ArrayList<QueryPayMessageData> payMessageDatas) {
		this.payMessageDatas = payMessageDatas;
	}

	
	private void addEventListen() {
		// Standing handler for the trade connection; it routes each message by its event field,
		// and one catch covers every branch, so an exception ends only the current message.
		mTradeProxy.addSocketEventHandler(new SocketEventListener() {
			
			@Override
			public void onTextMessage(JSONObject payload) {
				try {
					XApplication app = getInstance();
					String eventId = payload.optString("event");
					
					
					// A GetItemsR reply replaces the whole instrument list rather than merging
					// into it.
					if (Event.GetItemsR.compareTo(eventId) == 0) {
	                    JSONArray children = payload.optJSONObject("data").optJSONArray("children");
	                    initRealtimeMarket(children);
						} else if (Event.ChiCangR.compareTo(eventId) == 0) {
							JSONArray children = payload.optJSONObject("data").optJSONArray("children");
							setChiCangList(children);
						} else if (Event.HoldBillChange.compareTo(eventId) == 0) {
							// Uses the get methods, so a reply without data or children throws and
							// the whole batch is dropped. Each update goes through the same steps:
							// add the instrument name, find the position with the same orderCode,
							// then remove it, replace it or append it.
							JSONArray children = payload.getJSONObject("data").getJSONArray("children");
							JSONArray chiCangList = getChiCangList();
							for (int i = 0; i < children.length(); i++) {
								JSONObject update = children.getJSONObject(i);
								// getRealMarketItemInfo returns null for a symbolId that is not in
								// the list, and the resulting exception ends the batch at the
								// catch below.
								update.put("symbolName", app.getRealMarketItemInfo(update.optString("symbolId")).optString("symbolName"));
								boolean isUpdate = false;
								for (int j = 0; j < chiCangList.length(); j++) {
									JSONObject ob = chiCangList.getJSONObject(j);
									if (update.getString("orderCode").compareTo(ob.getString("orderCode")) == 0) {
										// A held quantity of zero means the position is closed.
										// For example, an update with orderCode A and quantityHold
										// 0 removes A, while quantityHold 3 overwrites A where it
										// stands. The break right after either change keeps the
										// loop from reading past the index it just removed.
										if (update.getInt("quantityHold") == 0) {
											chiCangList.remove(j);
										} else {
											chiCangList.put(j, update);
										}
										isUpdate = true;
										break;
									}
								}
								
								// An orderCode that matches no position is a new one and is added
								// at the end.
								if (!isUpdate) {
									chiCangList.put(update);
								}
							}
						} else if (Event.AcChange.compareTo(eventId) == 0) {
							// 不处理
					} else if (Event.CloseBillChange.compareTo(eventId) == 0) {
							// 不处理
					} else if (Event.SymbolInfo.compareTo(eventId) == 0) {
					// Instrument details that arrive before the list exists are ignored.
					if (mRealtimeMarket != null) {
						JSONArray data = payload.getJSONObject("data").getJSONArray("children");
				      updateItemsInfo(data);
					}
					}
				} catch (Exception e) {
					Log.e(TAG, "tradeConn: " + e.toString());
				}
			}
			
			@Override
			public void onRawTextMessage(byte[] payload) {
				
			}
			
			@Override
			public void onOpen() {
				
			}
			
			@Override
			public void onClose(int code, String reason) {
				
			}

			@Override
			public void onBinaryMessage(byte[] payload) {

			}
			
		});
		
		// Standing handler for the quote connection; it applies only RealTimeMarket events, and
		// only once the instrument list exists.
		mQuotedProxy.addSocketEventHandler(new SocketEventListener() {
					  
					  @Override
					  public void onTextMessage(JSONObject response) {
		
					  	try {
						  	if (response.getString("event").compareTo(Event.RealTimeMarket) == 0) {
						  		if (mRealtimeMarket != null) {
									JSONArray data = response.getJSONObject("data").getJSONArray("children");
									updateRealtimeMarket(data);
						  		}
							 } 
					  	} catch (JSONException e) {
					  		errorMsg(TAG, "mWebSocket " + e.toString());
					  	}
					  	
					  }
		
					  @Override
					  public void onRawTextMessage(byte[] payload) {
		
					  }
		
					  @Override
					  public void onOpen() {
		
					  }
		
					  @Override
					  public void onClose(int code, String reason) {
		
					  }

					@Override
					public void onBinaryMessage(byte[] payload) {

					}
		
		});
	}
	

	protected void initRealtimeMarket(JSONArray children) {
		try {
			// Builds a new list each time. An exception partway through leaves the list holding
			// only the items added before it.
			mRealtimeMarket = new ArrayList<JSONObject>();
			for (int i = 0; i < children.length(); i++) {
				JSONObject ob = children.getJSONObject(i);
				// Seeds dailyLow and dailyHight from the lowest and highest prices, because
				// realtime quotes later update those two fields and not priceLowest or
				// priceHighest alone.
				ob.put("dailyLow", ob.getDouble("priceLowest"));
				ob.put("dailyHight", ob.getDouble("priceHighest"));
				mRealtimeMarket.add(ob);
			}
		} catch (Exception e) {
			debugMsg(TAG, e.toString());
		}
	}
	
	/**
	 * Copies the server's full instrument record onto every entry whose symbolCode matches. Each
	 * field is read with a get method, so one missing field stops the remaining updates in the
	 * batch.
	 */
	private void updateItemsInfo(JSONArray data) {
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject ob = data.getJSONObject(i);
		      	String goodsCode = ob.getString("symbolCode");
		      	
		      	for (int j = 0; j < mRealtimeMarket.size(); j++) {
		  			JSONObject realItem = mRealtimeMarket.get(j);
		  			if (goodsCode.compareTo(realItem.getString("symbolCode")) == 0) {
		  				realItem.put("priceCurrent", ob.getDouble("priceCurrent"));
		  				realItem.put("symbolCode", ob.getString("symbolCode"));
		  				realItem.put("pointBid", ob.getInt("pointBid"));
		  				realItem.put("beginTradeTime", ob.getString("beginTradeTime"));
		  				realItem.put("symbolId", ob.getInt("symbolId"));
		  				realItem.put("date", ob.getString("date"));
		  				realItem.put("priceOpen", ob.getDouble("priceOpen"));
		  				realItem.put("quantityStep", ob.getInt("quantityStep"));
		  				realItem.put("moveRate", ob.getDouble("moveRate"));
		  				realItem.put("endTradeTime", ob.getString("endTradeTime"));
		  				realItem.put("maxPointOffset", ob.getInt("maxPointOffset"));
		  				realItem.put("minTradeQuantity", ob.getInt("minTradeQuantity"));
		  				realItem.put("pointLimit", ob.getInt("pointLimit"));
		  				realItem.put("pointStopLose", ob.getInt("pointStopLose"));
		  				realItem.put("pointTakeProfit", ob.getInt("pointTakeProfit"));
		  				realItem.put("bid", ob.getDouble("bid"));
		  				realItem.put("accId", ob.getInt("accId"));
		  				realItem.put("tradeMarketId", ob.getInt("tradeMarketId"));
		  				realItem.put("tradeMarketName", ob.getString("tradeMarketName"));
		  				realItem.put("decimal", ob.getInt("decimal"));
		  				realItem.put("priceClose", ob.getDouble("priceClose"));
		  				realItem.put("unit", ob.getInt("unit"));
		  				realItem.put("priceHighest", ob.getDouble("priceHighest"));
		  				realItem.put("priceLowest", ob.getDouble("priceLowest"));
		  				realItem.put("pointAsk", ob.getInt("pointAsk"));
		  				realItem.put("isTrade", ob.getString("isTrade"));
		  				realItem.put("quantityHoldMax", ob.getInt("quantityHoldMax"));
		  				realItem.put("symbolName", ob.getString("symbolName"));
		  				realItem.put("ask", ob.getDouble("ask"));
		  				realItem.put("maxTradeQuantity", ob.getInt("maxTradeQuantity"));
		  				realItem.put("symbolType", ob.getString("symbolType"));
		  				realItem.put("symbolCurrency", ob.getString("symbolCurrency"));
		  				realItem.put("quantityMax", ob.getInt("quantityMax"));
		  			}
		      	}
				
			}
		} catch (Exception e) {
			Log.e(TAG, "updateItemsInfo: " + e.toString());
		}
	}
	
	public String getCurrentTime() {
		// Builds a new formatter on each call and formats the device's local time, for example
		// 2024-01-02 13:45:00.
		SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curData=new Date(System.currentTimeMillis());
		String date = formatter.format(curData);
		return date;
	}
	
	/**
	 * Merges a batch of quotes into the matching instruments, matched by symbolCode, then
	 * recomputes each quote's ask and bid from its spread points. Symbols that match no instrument
	 * are skipped.
	 */
	public void updateRealtimeMarket(JSONArray children) {
		try {
			for (int i = 0; i < children.length(); i++) {
				String goodsCode = children.getJSONObject(i).getString("symbolCode");
				for (int j = 0; j < mRealtimeMarket.size(); j++) {
					if (goodsCode.compareTo(mRealtimeMarket.get(j).getString("symbolCode")) == 0) {
						JSONObject preData = mRealtimeMarket.get(j);
						JSONObject curData = children.getJSONObject(i);
						
						// This compares the two prices as numbers: "trend" is positive when the
						// price fell, negative when it rose. It must run before priceCurrent is
						// overwritten below.
						preData.put("trend", Double.compare(preData.getDouble("priceCurrent"), curData.getDouble("priceCurrent")));
						
						// These values are stored as the strings the server sent. Later getDouble
						// calls, such as the trend comparison on the next quote, parse them back
						// into numbers.
						preData.put("priceCurrent", curData.getString("priceCurrent"));
						preData.put("priceLowest", curData.getString("priceLowest"));
						preData.put("priceHighest", curData.getString("priceHighest"));
						preData.put("bidVolume", curData.getString("bidVolume"));
						preData.put("askVolume", curData.getString("askVolume"));
						preData.put("dailyLow", curData.getString("dailyLow"));
						preData.put("priceClose", curData.getString("priceClose"));
						preData.put("lastTime", curData.getString("lastTime"));
						preData.put("amount", curData.getString("amount"));
						preData.put("upOrDown", curData.getString("upOrDown"));
						preData.put("dailyHight", curData.getString("dailyHight"));
						preData.put("volume", curData.getString("volume"));
						
						// Worked example: priceCurrent 12.34, decimal 2, pointAsk 3 and pointBid 2
						// give scale 100, tmp1 = (1234 + 3) / 100 = 12.37 and tmp2 = (1234 - 2) /
						// 100 = 12.32, so bid is 12.32 and ask is 12.37.
						double priceCurrent = curData.getDouble("priceCurrent");
						int pointAsk = preData.getInt("pointAsk");
						int pointBid = preData.getInt("pointBid");
						int priceDecimal = preData.optInt("decimal");
						double scale = Math.pow(10.0, priceDecimal);
						
						double tmp1 = (priceCurrent * scale + pointAsk) / scale;
						double tmp2 = (priceCurrent * scale - pointBid) / scale;
						// Taking min and max keeps bid at or below ask even when a point value is
						// negative.
						double bid = Math.min(tmp1, tmp2);
						double ask = Math.max(tmp1, tmp2);
						preData.put("ask", ask);
						preData.put("bid", bid);
						// Only the first instrument with a matching symbolCode is updated.
						break;
					}
				}
			}
			// Clearing the flag lets the next updateProfitInfo call recompute profit from the new
			// prices. An exception skips this step, so the previous profit figures stay in place.
			mIsUpdateProfit = false;
		} catch (Exception e) {
			debugMsg(TAG, e.toString());
		}
	}
	
	/**
	 * The login connection is the mWebSocket field.
	 */
	public XConnection getLoginConnection() {
		return mWebSocket;
	}
	
	public XConnection getQuoteConnection() {
		return mQuotedProxy;
	}
	
	public XConnection getTradeConnection() {
		return mTradeProxy;
	}
	
	public XConnection getHisConnection() {
		return mHisProxy;
	}
	public XConnection getMsgConnection() {
		return mMsgProxy;
	}
	
	
	
	/**
	 * 查询签单信息
	 * @param sid
	 * @param uid
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getSignMessageData(String sid, String uid) throws JSONException {
		// Builds a bare data object with action fixed at "1"; it holds no event or token.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("sid", sid);
		jsonObject.put("action", "1");
		jsonObject.put("uid", uid);
		return jsonObject;
	}
	
	/**
	 * Builds an envelope with the event name, the stored token, the next message order number and
	 * encrypt "0"; getSignBaseEvent builds the same thing.
	 */
	public JSONObject getQuerySignd(String cmd) throws JSONException {
		JSONObject ob = new JSONObject();
		ob.put("event",cmd);
		ob.put("token",getToken());
		ob.put("msgOrder",getEventOrder());
		ob.put("encrypt", "0");
		return ob;
	}
	
	public JSONObject getSignBaseEvent(String cmd) throws JSONException {
		JSONObject ob = new JSONObject();
		ob.put("event",cmd);
		ob.put("token",getToken());
		ob.put("msgOrder",getEventOrder());
		ob.put("encrypt", "0");
		return ob;
	}
	
	
	/**
	 * Same envelope as getQuerySignd but without a token, which is why the key and login requests
	 * use it before any token exists.
	 */
	public JSONObject getBaseCMD(String cmd) throws JSONException {
		JSONObject ob = new JSONObject();
		ob.put("event",cmd);
		ob.put("msgOrder",getEventOrder());
		ob.put("encrypt", "0");
		return ob;
	}
	
	/**
	 * The common data block for queries. condition is left empty here, whereas sendGetItems uses
	 * getCondition.
	 */
	public JSONObject getBaseEventData() throws JSONException {
		JSONObject eventData = new JSONObject();
		eventData.put("sid", getSID());
		eventData.put("uid", getUID());
		eventData.put("trUid", getTrUid());
		eventData.put("condition", "");
		eventData.put("accountID", getAccountID());
		
		return eventData;
	}

	/**
	 * symbolCode is required, and getString throws if it is missing. The other fields use opt, so
	 * a missing one is stored as null, which org.json treats as removing the key. seatsCode falls
	 * back to an empty string.
	 */
	public void fillTradeItemInfo(JSONObject data, JSONObject tradeItem) throws JSONException {
		data.put("symbolId", tradeItem.opt("symbolId"));
		data.put("pointAsk", tradeItem.opt("pointAsk"));
		data.put("pointBid", tradeItem.opt("pointBid"));
		data.put("accId", tradeItem.opt("accId"));
		data.put("seatsCode", tradeItem.optString("seatsCode", ""));
		data.put("symbolCode", tradeItem.getString("symbolCode"));
	}
	
	public boolean mIsUpdateProfit = false;
	private int mEventOrder = 0;
	/**
	 * Post-increment, so the first message gets order 0, the next 1, and so on, shared by all
	 * connections.
	 */
	public int getEventOrder() { return mEventOrder++; }
	 
	public void showProgressDialog(Context context) {
		// Only one dialog is kept: any dialog already showing is dismissed before the new one
		// replaces the reference.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		} 

		mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true);

		WTTimer timer = new WTTimer();

		timer.setTimerTick(mProgressDialog);
		// The user cannot close the dialog; it goes away only through dismissProgressDialog or the
		// next show call.
		mProgressDialog.setCancelable(false);
	}
	
	public void showProgressDialog(Context context, String content) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		} 

		mProgressDialog = ProgressDialog.show(context, null, content, true);

		WTTimer timer = new WTTimer();

		timer.setTimerTick(mProgressDialog);
		mProgressDialog.setCancelable(false);
	}
 
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			// Clearing the reference lets later calls treat the dialog as gone.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	public void storeToken(String token) {
		setToken(token);
		
		// Writes to the same preferences file and key that getToken reads from. commit writes
		// synchronously.
		SharedPreferences pref = getSharedPreferences("JYXT", MODE_PRIVATE);
		pref.edit().putString("token", token).commit();
	}
	
	 
	
	private Toast toast = null;
	 
	public void showToast(String content) {
		// Cancels the previous toast so a quick run of messages shows only the latest one.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void showToast(int id) {
		showToast(getString(id));
	}

	public void setGetWayData(JSONObject data) {
		mGetWayData = data;
	}
	
	/**
	 * Works only after setGetWayData has stored the gateway reply, which happens on LoginGetwayR;
	 * for a missing key, optString returns an empty string.
	 */
	public String getGetWayDataByKey(String key) {
		return mGetWayData.optString(key);
	}
	
	public void setChiCangList(JSONArray data) {
		mChiCangList = data;
	}
	
	private Map<String, Double> sellMap = new HashMap<String, Double>();
	private Map<String, Double> buyMap = new HashMap<String, Double>();
	private double mTotalProfit;
	/**
	 * Computes floating profit for each position against the current instrument prices. It expects
	 * setChiCangList to have been called first.
	 */
	public void updateProfitInfo() {
		try {
			// The flag limits work to one computation per quote batch; updateRealtimeMarket clears
			// it again.
			if (!mIsUpdateProfit) {
				double totalProfit = 0;
				JSONArray chiCang = mChiCangList;
				List<JSONObject> realMarket = getRealtimeMarket();
	
				// Totals go into new maps that replace the fields only at the end, so readers
				// never see a half-built map.
				Map<String, Double> tBuyMap = new HashMap<String, Double>();
				Map<String, Double> tSellMap = new HashMap<String, Double>();
	
				for (int i = 0; i < chiCang.length(); i++) {
					JSONObject ob = chiCang.getJSONObject(i);
					for (int j = 0; j < realMarket.size(); j++) {
						JSONObject item = realMarket.get(j);
						String symbolId = ob.getString("symbolId");
						if (symbolId.compareTo(item.getString("symbolId")) == 0) {
	
							// A buy position is valued at the bid and a sell position at the ask,
							// which is the side it would close against.
							boolean isBuyIn = ob.optString("bsCode").compareTo("b") == 0;
							double markPrice = isBuyIn ? item.optDouble("bid") : item.optDouble("ask");
							int dir = isBuyIn ? 1 : -1;
	
							// Worked example: a buy with bid 12.32, priceHold 12.00, quantityHold
							// 2 and unit 100 gives 0.32 × 1 × 2 × 100 = 64. A sell with ask 12.37
							// and priceHold 12.50 gives -0.13 × -1 × 2 × 100 = 26.
							double proceedsValue = (markPrice - ob.optDouble("priceHold")) * dir
									* ob.optInt("quantityHold") * item.optInt("unit");
	
							ob.put("total_profit_value", proceedsValue);
	
							totalProfit += proceedsValue;
	
							// Sums profit per symbolId separately for buys and for sells, so
							// several positions on one symbol add up.
							if (ob.optString("bsCode").compareTo("b") == 0) {
								if (tBuyMap.containsKey(symbolId)) {
									double val = tBuyMap.get(symbolId) + proceedsValue;
									tBuyMap.put(symbolId, val);
								} else {
									tBuyMap.put(symbolId, proceedsValue);
								}
							} else {
								if (tSellMap.containsKey(symbolId)) {
									double val = tSellMap.get(symbolId) + proceedsValue;
									tSellMap.put(symbolId, val);
								} else {
									tSellMap.put(symbolId, proceedsValue);
								}
							}
						}
					}
				}
	
				// The swap happens only when the whole loop succeeds; a JSONException leaves the
				// old totals and keeps the flag clear.
				buyMap = tBuyMap;
				sellMap = tSellMap;
				mTotalProfit = totalProfit;
				mIsUpdateProfit = true;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public JSONArray getChiCangList() { return mChiCangList; }

	public List<JSONObject> getRealtimeMarket() {
		if (mRealtimeMarket == null) mRealtimeMarket = new ArrayList<JSONObject>();
		return mRealtimeMarket;
	}

	public double getTotalProfit() {
		return mTotalProfit;
	}

	public double getBuyProfitBySymbolId(String symbolId) {
		Double value = buyMap.get(symbolId);
		// A symbol with no positions on that side reads as 0.
		return value == null ? 0 : value;
	}

	public double getSellProfitBySymbolId(String symbolId) {
		Double value = sellMap.get(symbolId);
		return value == null ? 0 : value;
	}

	public void debugMsg(String TAG, String msg) {
		Log.d(TAG, msg);
	}

	public void errorMsg(String TAG, String msg) {
		Log.e(TAG, msg);
	}

	public void startActivity(Context context, Class<?> c) {
		Intent intent = new Intent();
		intent.setClass(context, c);
		context.startActivity(intent);
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	public void setSID(String sid) {
		mSID = sid;
	}

	public String getSID() {
		return mSID;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getToken() {
		// After logout clears mToken, the next call reloads the token saved by storeToken, or an
		// empty string if none was ever saved.
		if (mToken == null) {
			mToken = getSharedPreferences("JYXT", MODE_PRIVATE).getString("token" , "");
		}
		return mToken;
	}

	public void setUID(String uid) {
		mUID = uid;
	}

	public String getUID() {
		return mUID;
	}

	public void setTrUid(String uid) {
		mTrUid = uid;
	}

	public String getTrUid() {
		// Falls back to the login UID when no separate trading uid has been set.
		return mTrUid != null ? mTrUid : mUID;
	}

	public void setAccountID(String accountID) {
		mAccountID = accountID;
	}

	public String getAccountID() {
		return mAccountID;
	}

	public String getCondition() {
		return "userId=" + getUID();
	}

	public void setLoginData(String name, String pwd) {
		mAccountName = name;
		mAccountPwd = pwd;
	}

	public String getLoginName() {
		return mAccountName;
	}

	/**
	 * Resumes the login chain at the first step that is missing: with no key it requests one; with
	 * a key but no session id it sends the gateway login; with both it goes straight to the system
	 * login.
	 */
	public void sendGetKey(XConnection server) {
		XApplication app = XApplication.getInstance();
		if (app.getKey() == null) {
			try {
				JSONObject data = app.getBaseCMD(Event.GetKey);
				data.put("data", new JSONObject());
				server.sendData(data);
			} catch (Exception e) {
				app.debugMsg(TAG, e.toString());
			}
		} else {
			if (app.getSID() == null) {
				app.sendLoginData(server);
			} else {
				app.sendLoginSystem(server);
			}
		}
	}

	/**
	 * Overload whose callback ignores the result, for callers that only need the connection opened
	 * and logged in.
	 */
	public void loginToServer(final XConnection server) {
		loginToServer(server, new OnServerResponse() {

			@Override
			public void onResult(int errorCode, JSONObject data) {

			}

		});
	}

	public void loginToServer(final XConnection server, final OnServerResponse cb) {
		loginToServer(server, cb, true);
	}

	/**
	 * Attaches a temporary listener that runs GetKey, then LoginGetway, then LoginSystem on this
	 * connection. When loginAccount is false it stops after the gateway reply. The listener
	 * removes itself on success, on failure and on close, and cb is called exactly then.
	 */
	public void loginToServer(final XConnection server, final OnServerResponse cb, final boolean loginAccount) {
		// Collects the key and then the token; this object is what cb receives when the system
		// login succeeds.
		final JSONObject data = new JSONObject();
		final XApplication app = this;
		SocketEventListener listener = new SocketEventListener() {

			@Override
			public void onTextMessage(JSONObject payload) {
				try {
					String retCode = payload.getString("retCode");
					String eventId = payload.getString("event");
					// A retCode of "0" means success. Any other code goes to the failure branch. A
					// reply without retCode or event throws, and the error is only logged.
					if (retCode.compareTo("0") == 0) {
						if (eventId.compareTo(Event.LoginGetwayR) == 0) {
							try {
								payload.getJSONObject("data").getString("brokerDealerId");
							} catch (JSONException e) {

							}
							// 缺少 userid 时抛出异常
							payload.getJSONObject("data").getString("userid");
						}

						// Saves the key before sending the gateway login, so a later sendGetKey
						// call skips straight past the key request.
						if (eventId.compareTo(Event.GetKeyR) == 0) {
							String key = payload.getJSONObject("data").getString("key");
							data.put("key", key);
							app.setKey(key);
							app.sendLoginData(server);
						} else if (eventId.compareTo(Event.LoginGetwayR) == 0) {
							JSONObject gatewayData = payload.getJSONObject("data");

							String sid = gatewayData.getString("sid");

							gatewayData.put("sid", sid);
							app.setSID(sid);
							app.setGetWayData(gatewayData);

							// With loginAccount false, the gateway reply ends the chain, and cb
							// receives the gateway data, which includes the session id.
							if (loginAccount) {
								app.sendLoginSystem(server);
							} else {
								// Removes only this temporary listener and leaves the standing
								// handlers in place.
								server.removeSocketEventHandler(this);
								server.setConnectedToServer(true);
								cb.onResult(0, gatewayData);
							}
						} else if (eventId.compareTo(Event.LoginSystemR) == 0) {
							String token = payload.getJSONObject("data").getString("token");
							data.put("token", token);
							app.setToken(token);
							
							server.removeSocketEventHandler(this);
							server.setConnectedToServer(true);
							cb.onResult(0, data);
						}
					} else {
						// For code 13 the key is cleared, so the next login attempt starts again
						// from GetKey.
						if (retCode.compareTo("13") == 0) {
							app.setKey(null);
						}

						app.dismissProgressDialog();
						
						// The generic unknown-error message is not shown as a toast, and the
						// comparison ignores case.
						if(!payload.optString("message").equalsIgnoreCase("未知错误")){
							app.showToast(payload.optString("message"));
						}
						server.removeSocketEventHandler(this);
						server.setConnectedToServer(false);
						cb.onResult(Integer.parseInt(retCode), null);
					}
				} catch (JSONException e) {
					app.errorMsg(TAG, e.toString());
				}
			}

			@Override
			public void onRawTextMessage(byte[] payload) {

			}

			@Override
			public void onOpen() {
					// Quote connections need no login, so opening the connection counts as
					// success.
					if (server instanceof QuotedConnection) {
						server.removeSocketEventHandler(this);
						server.setConnectedToServer(true);
						cb.onResult(0, null);
					} else {
						sendGetKey(server);
					}
			}

			@Override
			public void onClose(int code, String reason) {
				getInstance().dismissProgressDialog();
				server.removeSocketEventHandler(this);
				// -1024 tells the caller that the connection closed before the login chain
				// finished.
				cb.onResult(-1024, null);
			}

			@Override
			public void onBinaryMessage(byte[] payload) {
			}

		};

		server.addSocketEventHandler(listener);

		// On a connection that is already open, onOpen is called directly, because no open event
		// will arrive to start the chain.
		if (server.isConnected())
			listener.onOpen();
		else
			server.connect();
	}

	/**
	 * Sends the stored name and password, and records the name as the UID that later requests
	 * carry.
	 */
	public void sendLoginData(XConnection server) {
		XApplication app = XApplication.getInstance();
		try {
			JSONObject data = app.getBaseCMD(Event.LoginGetway);

			JSONObject eventData = new JSONObject();
			eventData.put("uid", mAccountName);
			eventData.put("pwd", mAccountPwd);
			eventData.put("userType", 1);
			eventData.put("vcode", "");

			data.put("data", eventData);
			app.setUID(mAccountName);
			server.sendData(data);
		} catch (JSONException e) {
			getInstance().errorMsg(TAG, e.toString());
		}
	}

	public void sendLoginSystem(XConnection server) {
		XApplication app = XApplication.getInstance();
		try {
			JSONObject data = app.getBaseCMD(Event.LoginSystem);

			JSONObject eventData = new JSONObject();
			eventData.put("sid", app.getSID());
			eventData.put("uid", app.getUID());
			eventData.put("userId", app.getGetWayDataByKey("userId"));
			eventData.put("pwd", mAccountPwd);
			
			// dealerId is added only when the UID matches neither of the two configured market
			// accounts.
			if (!(app.getMarket_in().equals(app.getUID())) && !(app.getMarket_in_real().equals(app.getUID()))) {
				eventData.put("dealerId", DEALERID);
			}

			data.put("data", eventData);

			server.sendData(data);
		} catch (JSONException e) {
			getInstance().errorMsg(TAG, e.toString());
		}
	}

	/**
	 * Sent on the trade connection; the GetItemsR reply reaches the standing trade handler and
	 * fills the instrument list.
	 */
	public void sendGetItems() {
		XApplication app = XApplication.getInstance();
		try {
			JSONObject data = app.getBaseCMD(Event.GetItems);

			JSONObject eventData = new JSONObject();
			eventData.put("uid", app.getUID());
			eventData.put("trUid", app.getTrUid());
			eventData.put("sid", app.getSID());
			eventData.put("accountID", app.getAccountID());
			eventData.put("action", Operation.Query);
			eventData.put("condition", app.getCondition());
			eventData.put("children", new JSONArray());

			data.put("data", eventData);

			// The reply arrives at the standing trade handler, not at a caller-supplied callback.
			mTradeProxy.sendData(data);
		} catch (JSONException e) {
			getInstance().errorMsg(TAG, e.toString());
		}
	}

	public void sendGetRecentPrice() {
		XApplication app = XApplication.getInstance();
		try {
			JSONObject data = app.getBaseCMD(Event.GetRecentPrice);

			JSONObject eventData = new JSONObject();
			eventData.put("uid", app.getUID());
			eventData.put("trUid", app.getTrUid());
			eventData.put("sid", app.getSID());
			eventData.put("accountID", app.getAccountID());
			eventData.put("action", Operation.Query);
			eventData.put("condition", app.getCondition());
			eventData.put("children", new JSONArray());

			data.put("data", eventData);
			
			mTradeProxy.sendData(data);
		} catch (JSONException e) {
			getInstance().errorMsg(TAG, "sendGetRecentPrice" +e.toString());
		}
	}

	public boolean isShaking() {
		return mIsShaking;
	}

	public void setShaking(boolean isShaking) {
		mIsShaking = isShaking;
	}

	public static interface GetStringDataListener {
		public void onData(String response);
	}

	/**
	 * Sends a POST with no body to the given address on a background thread and passes the
	 * response text to the listener on the UI thread.
	 */
	public static class AsyncRequest extends AsyncTask<Integer, Integer, Object> {
		private GetStringDataListener mListener;
		private String mAddress;

		public AsyncRequest(String add, GetStringDataListener listener) {
			mAddress = add;
			mListener = listener;
		}

		@Override
		protected Object doInBackground(Integer... arg0) {
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(mAddress);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				HttpEntity h = httpResponse.getEntity();
				InputStream input = h.getContent();

				// Decodes bytes as ISO-8859-1, which maps every byte to one character; the second
				// argument is the reader's buffer size in characters.
				BufferedReader bReader = new BufferedReader(new InputStreamReader(input, "iso-8859-1"), 8);

				StringBuilder sBuilder = new StringBuilder();

				String line = null;
				// readLine strips line endings, and each line gets a newline added back, so a
				// non-empty result always ends with a newline.
				while ((line = bReader.readLine()) != null)
					sBuilder.append(line + "\n");

				input.close();

				return sBuilder.toString();

			} catch (UnsupportedEncodingException e) {
				Log.e("UnsupportedEncodingException", e.toString());
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Log.e("ClientProtocolException", e.toString());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("IllegalStateException", e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOException", e.toString());
				e.printStackTrace();
			}

			// Any caught failure gives the listener a null response.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A cancelled task never calls the listener.
			if (!isCancelled()) {
				mListener.onData((String) result);
			}
		}

	}

	private void getHisQuotedAfterConnected(final JSONObject req, final OnServerResponse cb) {
		try {
			JSONObject data = getBaseCMD(Event.HisQuoted);
			data.put("data", req);

			// A one-shot listener registered before the request is sent, so the reply cannot
			// arrive first. It hands the first text message on this connection to cb and then
			// removes itself.
			mHisProxy.addSocketEventHandler(new SocketEventListener() {

				@Override
				public void onTextMessage(JSONObject payload) {
					cb.onResult(0, payload);
					mHisProxy.removeSocketEventHandler(this);
				}

				@Override
				public void onRawTextMessage(byte[] payload) {

				}

				@Override
				public void onOpen() {

				}

				@Override
				public void onClose(int code, String reason) {

				}

				@Override
				public void onBinaryMessage(byte[] payload) {
				}

			});

			mHisProxy.sendData(data);
		} catch (Exception e) {
			debugMsg(TAG, e.toString());
		}
	}

	/**
	 * Connects and logs in to the history connection first when needed. Only errorCode 0 leads to
	 * the request, so a failed login never reaches cb.
	 */
	public void getHisQuoted(final JSONObject req, final OnServerResponse cb) {
		if (!mHisProxy.isConnected()) {
			loginToServer(mHisProxy, new OnServerResponse() {

				@Override
				public void onResult(int errorCode, JSONObject data) {
					if (errorCode == 0) {
						getHisQuotedAfterConnected(req, cb);
					}
				}

			});
		} else {
			getHisQuotedAfterConnected(req, cb);
		}
	}

	/**
	 * Derives stop-loss and take-profit prices from a limit price and the instrument's point
	 * offsets. Worked example: limit 10.00, decimal 2, pointStopLose 50 and pointTakeProfit 80
	 * give stopLose 9.50 and takeProfit 10.80 for a buy, and 10.50 and 9.20 for a sell.
	 */
	public MODLimitPrice getLimitWithSymbol(JSONObject item, double limit, String bsCode) {
		MODLimitPrice mod = new MODLimitPrice();

		double scale = Math.pow(10.0, item.optInt("decimal"));
		int dir = bsCode.compareTo("b") == 0 ? 1 : -1;

		mod.limitPrice = limit;
		mod.stopLose = (mod.limitPrice * scale - dir * item.optInt("pointStopLose")) / scale;
		mod.takeProfit = (mod.limitPrice * scale + dir * item.optInt("pointTakeProfit")) / scale;

		if (dir == 1) {
			mod.slStr = "<";
			mod.tpStr = ">";
		} else {
			mod.slStr = ">";
			mod.tpStr = "<";
		}

		return mod;
	}

	/**
	 * Linear search by symbolId compared as text; it returns the first match, or null when there
	 * is none. It expects the instrument list to exist.
	 */
	public JSONObject getRealMarketItemInfo(String symbolId) {
		JSONObject info = null;
		for (int i = 0; i < mRealtimeMarket.size(); i++) {
			JSONObject item = mRealtimeMarket.get(i);
			String id = item.optString("symbolId");
			if (id.compareTo(symbolId) == 0) {
				info = item;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Disconnects all five connections and clears the session, while the connection objects
	 * themselves are kept.
	 */
	public void logout() {
		getLoginConnection().disconnect();
		getTradeConnection().disconnect();
		getHisConnection().disconnect();
		getQuoteConnection().disconnect();
		getMsgConnection().disconnect();
		// Registers the standing trade and quote handlers on the same connection objects again.
		addEventListen();
		if (mRealtimeMarket != null) mRealtimeMarket.clear();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mKey = null;
		mSID = null;
		mUID = null;
		mTrUid = null;
		mAccountID = "";
		mToken = null;
		mAccountName = null;
		mAccountPwd = null;
		mGetWayData = null;
		mChiCangList = null;
		mTotalProfit = 0;
		sellMap.clear();
		buyMap.clear();
	}

	/**
	 * Reports true as soon as any network interface is in the CONNECTED state, and false when the
	 * connectivity service or its list is unavailable.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

		}
		return false;
	}
	
	/**
	 * Starts as true, meaning no one is logged in; the setter is the only thing that changes it.
	 */
	private boolean mIsLogout = true;

	public boolean isLogout() {
		return mIsLogout;
	}

	public void setLogout(boolean isLogout) {
		mIsLogout = isLogout;
	}
	
	/**
	 * 交易市场
	 * @return
	 */
	public String getMarket_in() {
		return market_in;
	}
	public String getDefaultToken() {
		return defaultToken;
	}
	/**
	 * 实盘
	 * @return
	 */
	public String getMarket_in_real() {
		return market_in_real;
	}
	public String getDefaultToken_real() {
		return defaultToken_real;
	}
}
