/*
 * String event codes for the trading protocol, placed in the "event" field of each outgoing JSON
 * message, as AccessMoneyControl does with ACCESSMONEY. Most requests come as a pair: the request
 * code and a constant with an R or RES suffix holding the reply code, usually the request plus one
 * (ChiCang 2003, ChiCangR 2004). Codes from 2001 up cover account, position, goods and payment
 * queries, 3001 up cover market and order actions, and 4001 up are server pushes sent without a
 * request, so they have no reply constant.
 */
package com.xs.zybce.stream;

public class Event {

	/** 交易信道 登录 Key */
	public static final String GetKey = "1001";
	/**
	 * Reply code for GetKey, one above its request; most pairs below follow the same plus-one
	 * rule.
	 */
	public static final String GetKeyR = "1002";
	/** 交易信道登录*/
	public static final String LoginGetway = "1003";
	public static final String LoginGetwayR = "1004";
	/** 登录系统 */
	public static final String LoginSystem = "1005";
	public static final String LoginSystemR = "1006";
	/** 修改密码 */
	public static final String ChangePassword = "1009";
	public static final String ChangePasswordR = "1010";

	/** 获取帐户 */
	public static final String GetAccount = "2001";
	public static final String GetAccountR = "2002";
	/** 持仓 */
	public static final String ChiCang = "2003";
	public static final String ChiCangR = "2004";
	/** 现价 */
	public static final String XianJia = "2005";
	public static final String XianJiaR = "2006";
	/** 单个平仓 */
	public static final String PingCang = "2007";
	public static final String PingCangR = "2008";
	/** 取得 商品 */
	public static final String GetItems = "2009";
	public static final String GetItemsR = "2010";
	/** 取得 商品 */
	public static final String QUERYGOODS = "2009";
	public static final String QUERYGOODSRES = "2010";
	/** 申请递延*/
	public static final String APPLYUNSIGN = "2107";
	public static final String APPLYUNSIGNRES = "2108";
	/** 申请签收*/
	public static final String APPLYSIGN = "2105";
	public static final String APPLYSIGNRESPOND = "2106";
	/** 查询申请信息金额百分比*/
	public static final String QUERYPAYMESSAGE = "2103";
	public static final String QUERYPAYMESSAGERES = "2104";
	/** 查询签约*/
	public static final String QUERYSIGN = "2101";
	public static final String QUERYSIGNRES = "2102";
	/** 取得公告*/
	public static final String GetNotification = "2013";
	public static final String GetNotificationR = "2014";
	/** 取得公告详情*/
	public static final String GetNotificationDetail = "2015";
	public static final String GetNotificationDetailR = "2016";
	/** 登入时Token认证*/
	public static final String TokenCheck = "2019";
	public static final String TokenCheckR = "2020";
	/** 获取商品最新价格*/
	public static final String GetRecentPrice = "2021";
	public static final String GetRecentPriceR = "2022";
	/** 商品历史报价*/
	public static final String HisQuoted = "2023";
	public static final String HisQuotedR = "2024";
	/** 追 加 */
	public static final String TouCun = "2027";
	public static final String TouCunR = "2028";
	/** 追加平仓 */
	public static final String TouCunPingCang = "2039";
	public static final String TouCunPingCangR = "2040";
	/** 入金 */
	public static final String ACCESSMONEY = "2035";
	public static final String ACCESSMONEYRES = "2036";
	
	
	/** 新订单 */
	public static final String WEITRADE = "3209";
	/**
	 * Here the reply code 3208 is one below its request 3209, unlike the plus-one pairs elsewhere.
	 */
	public static final String WEITRADERES = "3208";
	
	/**获取协议*/
	public static final String QUERYGOODSTREATY = "3201";
	public static final String QUERYGOODSTREATYRES = "3202";
	/**获取持仓列表*/
	public static final String QUERYPOSITION = "3203";
	public static final String QUERYPOSITIONRES = "3204";
	/** 建立 市场 */
	public static final String MarketCreate = "3001";
	public static final String MarketCreateR = "3002";
	/** 关闭市场 */
	public static final String MarketClose = "3003";
	public static final String MarketCloseR = "3004";
	/** 建立现价*/
	public static final String XianJiaCreate = "3005";
	public static final String XianJiaCreateR = "3006";
	/** 现价删除*/
	public static final String DeleteXianJia = "3009";
	public static final String DeleteXianJiaR = "3010";
	/** 止盈止损 */
	public static final String StopProfitAndLoss = "3011";
	public static final String StopProfitAndLossR = "3012";
	
	/** Server推送，持仓改变 */
	public static final String HoldBillChange = "4016";
	/** Server推送，系统重置 */
	public static final String SysReset = "4012";
	/** Server即时报价*/
	public static final String RealTimeMarket = "4002";
	/** Server推送，追加改变 */
	public static final String TouCunChange = "4022";
	/** Server推送，限价单改变 */
	public static final String LimitBillChange = "4018";
	/** Server推送，平仓单改变 */
	public static final String CloseBillChange = "4020";
	
	/** Server推送，帐户信息改变(Access Change) */
	public static final String AcChange = "4008";
	
	/** Server推送，成交单变动 */
	public static final String TrComplete = "4006";
	
	/** Server推送，挂单信息变动 */
	public static final String SymbolInfo = "4004";
	
	/** Server推送，使用相同的UID登录 */
	public static final String SameUID = "4010";
	
	/** Server推送，入金回调 */
	public static final String ACCESSMONEYCALLBACK = "4026";
	
	/** Server推送，广播信道支付端口信息 */
	public static final String PUSH_PAYPORT_INFO = "4040";
	
	/** Server推送，广播银联存款链接 */
	public static final String PUSH_BANK_IN_URL = "4042";
}
