/*
 * The stand-in back end's state and rules (see BackEnd): accounts, items and their prices,
 * positions, limit orders, closed orders and money, loaded from data/ and kept in memory. Every
 * call runs under the lock of this object; pushes wait in the outbox until BackEnd sends them.
 */
package backend;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONObject;

class Exchange {

	/** A refused request: its retCode and message. */
	static class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Account {
		final String uid;
		final JSONObject data;
		final List<JSONObject> positions = new ArrayList<JSONObject>();
		final List<JSONObject> orders = new ArrayList<JSONObject>();
		final List<JSONObject> closed = new ArrayList<JSONObject>();
		double remain, used, freezed, dailyCharge, dailyCloseProfit;
		WebSocket trade;

		Account(JSONObject data) {
			this.data = data;
			uid = data.optString("uid");
			remain = data.optDouble("amMarginRemain");
		}
	}

	static class Item {
		final JSONObject data;
		final String code;
		final int decimal;
		final double base;
		/** One bar a minute, oldest first: start time in seconds, open, high, low, close, volume. */
		final List<double[]> bars = new ArrayList<double[]>();
		double price, open, high, low, close;
		long volume, lastTime, day;

		Item(JSONObject data) {
			this.data = data;
			code = data.optString("symbolCode");
			decimal = data.optInt("decimal");
			base = data.optDouble("price");
			price = base;
		}

		double point() {
			return Math.pow(10, -decimal);
		}

		double ask() {
			return round(price + data.optInt("pointAsk") * point(), decimal);
		}

		double bid() {
			return round(price - data.optInt("pointBid") * point(), decimal);
		}
	}

	/** Bar length in seconds of each period code of a 2023 request; the ones under a minute get minutes. */
	private static final int[] PERIODS = { 60, 60, 60, 60, 60, 300, 900, 1800, 3600, 86400, 604800, 2592000, 31536000 };
	private static final String[] SERVER_FIELDS = { "price", "marginRate", "chargeRate" };

	final JSONObject market;
	final JSONArray ports;
	final JSONArray notices;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Account> sessions = new HashMap<String, Account>();
	final List<Item> items = new ArrayList<Item>();
	/** Pushes to send after the reply: the connection and the message. */
	final List<Object[]> outbox = new ArrayList<Object[]>();
	private final Random random = new Random();
	private int serial = 100000;

	Exchange(File dir) throws Exception {
		market = new JSONObject(read(dir, "market.json"));
		ports = new JSONArray(read(dir, "ports.json"));
		notices = new JSONArray(read(dir, "notices.json"));
		JSONArray list = new JSONArray(read(dir, "accounts.json"));
		for (int i = 0; i < list.length(); i++) {
			Account account = new Account(list.getJSONObject(i));
			accounts.put(account.uid, account);
		}
		list = new JSONArray(read(dir, "items.json"));
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < list.length(); i++) {
			Item item = new Item(list.getJSONObject(i));
			// The price series of the last days, one bar a minute, that the history replies come from.
			for (long t = now / 60 * 60 - market.getInt("historyDays") * 86400L; t < now; t += 60) {
				double[] bar = { t, item.price, item.price, item.price, item.price, 10 + random.nextInt(190) };
				for (int step = 0; step < 4; step++) {
					move(item, bar);
				}
				item.bars.add(bar);
			}
			items.add(item);
			newDay(item, now);
		}
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	static double round(double value, int decimal) {
		return new BigDecimal(value).setScale(decimal, RoundingMode.HALF_UP).doubleValue();
	}

	static String format(double value, int decimal) {
		return new BigDecimal(value).setScale(decimal, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject message(String event, String retCode, String message, JSONObject data) {
		JSONObject out = new JSONObject();
		try {
			out.put("event", event);
			out.put("retCode", retCode);
			out.put("message", message);
			out.put("data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static JSONObject children(List<JSONObject> rows) throws Exception {
		JSONObject data = new JSONObject();
		data.put("children", new JSONArray(rows));
		return data;
	}

	private void push(Account account, String event, String text, JSONObject row) throws Exception {
		if (account.trade != null) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			rows.add(row);
			outbox.add(new Object[] { account.trade, message(event, "0", text, children(rows)) });
		}
	}

	/** Takes a limit order off the book and frees the money it held. */
	private static void release(Account account, JSONObject order) throws Exception {
		account.orders.remove(order);
		account.freezed -= order.getDouble("frozen");
		account.remain += order.getDouble("frozen");
	}

	/** One step of one to three points, up or down; a step of none goes back toward the base price. */
	private void move(Item item, double[] bar) {
		int step = random.nextInt(7) - 3;
		if (step == 0) {
			step = item.price > item.base ? -1 : 1;
		}
		item.price = round(Math.max(item.price + step * item.point(), item.point()), item.decimal);
		bar[2] = Math.max(bar[2], item.price);
		bar[3] = Math.min(bar[3], item.price);
		bar[4] = item.price;
	}

	/** Opens the day at local midnight: yesterday's close, today's open, high and low so far. */
	private void newDay(Item item, long now) {
		item.day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		item.close = item.open = item.high = item.low = item.price;
		item.volume = 0;
		boolean first = true;
		for (double[] bar : item.bars) {
			if (bar[0] < item.day) {
				item.close = bar[4];
			} else {
				if (first) {
					item.open = item.high = item.low = bar[1];
					first = false;
				}
				item.high = Math.max(item.high, bar[2]);
				item.low = Math.min(item.low, bar[3]);
				item.volume += (long) bar[5];
			}
		}
		item.lastTime = now;
	}

	Account login(String uid, String pwd) throws Refusal {
		Account account = accounts.get(uid);
		if (account == null) {
			throw new Refusal("1", "账号不存在");
		}
		if (!account.data.optString("pwd").equals(pwd)) {
			throw new Refusal("2", "密码错误");
		}
		return account;
	}

	/** Moves every price one step, fills at market the limit orders that it reaches, and returns the quote lines. */
	List<String> tick() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		List<String> lines = new ArrayList<String>();
		for (Item item : items) {
			if (now - item.day >= 86400) {
				newDay(item, now);
			}
			double[] bar = item.bars.get(item.bars.size() - 1);
			if (now - bar[0] >= 60) {
				bar = new double[] { now / 60 * 60, item.price, item.price, item.price, item.price, 0 };
				item.bars.add(bar);
			}
			move(item, bar);
			int volume = 1 + random.nextInt(20);
			bar[5] += volume;
			item.volume += volume;
			item.high = Math.max(item.high, item.price);
			item.low = Math.min(item.low, item.price);
			item.lastTime = now;
			lines.add(item.data.optString("symbolId") + "," + now + "," + market.optString("tradeMarketName") + ","
					+ item.code + "," + format(item.price, item.decimal) + "," + format(item.open, item.decimal) + ","
					+ format(item.high, item.decimal) + "," + format(item.low, item.decimal) + ","
					+ format(item.close, item.decimal) + "," + format(item.high, item.decimal) + ","
					+ format(item.low, item.decimal) + "," + item.volume);
		}
		for (Account account : accounts.values()) {
			for (JSONObject order : new ArrayList<JSONObject>(account.orders)) {
				Item item = item(order.getString("symbolCode"));
				boolean buy = order.getString("bsCode").equals("b");
				double limit = order.getDouble("orderPrice");
				double price = buy ? item.ask() : item.bid();
				if (buy ? price <= limit : price >= limit) {
					release(account, order);
					JSONObject position = open(account, item, order.getString("bsCode"), order.getInt("orderQuantity"), price);
					position.put("priceStopLose", order.getDouble("priceStopLose"));
					position.put("priceTakeProfit", order.getDouble("priceTakeProfit"));
					push(account, "4016", "", position);
				}
			}
		}
		return lines;
	}

	private Item item(String symbolCode) throws Refusal {
		for (Item item : items) {
			if (item.code.equals(symbolCode)) {
				return item;
			}
		}
		throw new Refusal("20", "品种不存在");
	}

	private JSONObject itemJson(Item item) throws Exception {
		JSONObject out = new JSONObject(item.data.toString());
		for (String field : SERVER_FIELDS) {
			out.remove(field);
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		out.put("accId", market.getInt("accId"));
		out.put("tradeMarketId", market.getString("tradeMarketId"));
		out.put("tradeMarketName", market.getString("tradeMarketName"));
		out.put("beginTradeTime", today + " " + market.getString("beginTradeTime"));
		out.put("endTradeTime", today + " " + market.getString("endTradeTime"));
		out.put("priceCurrent", item.price);
		out.put("priceOpen", item.open);
		out.put("priceHighest", item.high);
		out.put("priceLowest", item.low);
		out.put("priceClose", item.close);
		out.put("preClose", item.close);
		out.put("ask", item.ask());
		out.put("bid", item.bid());
		out.put("lastTime", item.lastTime);
		out.put("volume", item.volume);
		return out;
	}

	/** The value each position would make if closed now. */
	private double profit(Item item, JSONObject position) throws Exception {
		boolean buy = position.getString("bsCode").equals("b");
		return ((buy ? item.bid() : item.ask()) - position.getDouble("priceHold")) * (buy ? 1 : -1)
				* position.getInt("quantityHold") * item.data.optInt("unit");
	}

	private JSONObject accountJson(Account account) throws Exception {
		double profitDyn = 0;
		for (JSONObject position : account.positions) {
			profitDyn += profit(item(position.getString("symbolCode")), position);
		}
		JSONObject out = new JSONObject();
		out.put("accId", market.getInt("accId"));
		out.put("tradeMarketId", market.getString("tradeMarketId"));
		out.put("tradeMarketName", market.getString("tradeMarketName"));
		out.put("tradeModel", market.getString("tradeModel"));
		out.put("currencyCode", market.getString("currencyCode"));
		out.put("riskType", account.data.optString("riskType"));
		out.put("amMarginRemain", round(account.remain, 2));
		out.put("amMarginUsed", round(account.used, 2));
		out.put("amMarginFreezed", round(account.freezed, 2));
		out.put("amDailyCharge", round(account.dailyCharge, 2));
		out.put("amDailyCloseProfit", round(account.dailyCloseProfit, 2));
		out.put("amWithdrawable", round(account.remain, 2));
		out.put("profitDyn", round(profitDyn, 2));
		return out;
	}

	private static JSONObject child(JSONObject data) throws Refusal {
		JSONArray children = data.optJSONArray("children");
		JSONObject child = children != null ? children.optJSONObject(0) : null;
		if (child == null) {
			throw new Refusal("21", "请求数据不完整");
		}
		return child;
	}

	/** Refuses an order whose price lies more than pointOffset points from the market; 0 sets no limit. */
	private static boolean offsetTooFar(Item item, JSONObject order, double market) {
		int offset = order.optInt("pointOffset");
		return offset > 0 && Math.abs(order.optDouble("orderPrice") - market) > (offset + 0.5) * item.point();
	}

	/** A new position, order or closed record: its own orderCode, the item and the side. */
	private JSONObject row(Item item, String bsCode) throws Exception {
		JSONObject row = new JSONObject();
		row.put("orderCode", String.valueOf(++serial));
		row.put("symbolId", item.data.optString("symbolId"));
		row.put("symbolCode", item.code);
		row.put("bsCode", bsCode);
		return row;
	}

	/** Opens a position at the price, taking its margin and charge from the money that remains. */
	private JSONObject open(Account account, Item item, String bsCode, int quantity, double price) throws Exception {
		double amount = price * quantity * item.data.optInt("unit");
		double margin = amount * item.data.optDouble("marginRate");
		double charge = round(amount * item.data.optDouble("chargeRate"), 2);
		account.remain -= margin + charge;
		account.used += margin;
		account.dailyCharge += charge;
		JSONObject position = row(item, bsCode);
		position.put("quantityHold", quantity);
		position.put("priceHold", price);
		position.put("priceOpen", price);
		position.put("priceStopLose", 0);
		position.put("priceTakeProfit", 0);
		position.put("accId", market.getInt("accId"));
		position.put("openDate", now());
		position.put("chargeOpen", charge);
		position.put("chargeInterest", 0);
		position.put("margin", margin);
		account.positions.add(position);
		return position;
	}

	private static void checkQuantity(int quantity) throws Refusal {
		if (quantity <= 0) {
			throw new Refusal("22", "数量无效");
		}
	}

	/** Answers a request on a logged-in trade, message or history connection. */
	JSONObject answer(Account account, String event, JSONObject data) throws Exception {
		String reply = String.valueOf(Integer.parseInt(event) + 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (Integer.parseInt(event)) {
		case 1009: {
			JSONObject change = child(data);
			String key = change.optString("pwdType").equals("2") ? "fundPwd" : "pwd";
			if (!account.data.optString(key).equals(change.optString("oldPWD"))) {
				throw new Refusal("3", "原密码错误");
			}
			if (change.optString("newPWD").length() == 0) {
				throw new Refusal("4", "新密码不能为空");
			}
			account.data.put(key, change.optString("newPWD"));
			return message(reply, "0", "密码修改成功", new JSONObject());
		}
		case 2001:
			rows.add(accountJson(account));
			break;
		case 2003:
			rows.addAll(account.positions);
			break;
		case 2005:
			rows.addAll(account.orders);
			break;
		case 2007:
			rows.addAll(account.closed);
			break;
		case 2009:
			for (Item item : items) {
				rows.add(itemJson(item));
			}
			break;
		case 2013:
			return message(reply, "0", "", new JSONObject().put("children", notices));
		case 2023:
			return history(data);
		case 2101:
			for (int i = 0; i < account.data.getJSONArray("banks").length(); i++) {
				JSONObject bank = new JSONObject(account.data.getJSONArray("banks").getJSONObject(i).toString());
				bank.remove("bankPwd");
				bank.put("payPortId", bank.getString("payPortId"));
				rows.add(bank);
			}
			break;
		case 2103:
			return message(reply, "0", "", new JSONObject().put("children", ports));
		case 2105:
		case 2107:
			return sign(account, reply, child(data), event.equals("2105"));
		case 2035:
			return money(account, reply, child(data));
		case 3001:
		case 3003:
		case 3005:
		case 3009:
			return order(account, event, reply, data);
		default:
			throw new Refusal("98", "不支持的请求");
		}
		return message(reply, "0", "", children(rows));
	}

	/** 2023: the newest bars of the item's price series, one row each, oldest first. */
	private JSONObject history(JSONObject data) throws Exception {
		String symbolCode = "";
		int count = 300, period = 4;
		JSONArray params = data.optJSONArray("parames");
		for (int i = 0; params != null && i < params.length(); i++) {
			JSONObject param = params.getJSONObject(i);
			if (param.optString("key").equals("symbolCode")) {
				symbolCode = param.optString("value");
			} else if (param.optString("key").equals("barCount")) {
				count = Math.min(Math.abs(param.optInt("value", -300)), 300);
			} else if (param.optString("key").equals("period")) {
				period = Math.max(0, Math.min(param.optInt("value", 4), PERIODS.length - 1));
			}
		}
		Item item = item(symbolCode);
		long size = PERIODS[period];
		long offset = size >= 86400 ? TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 : 0;
		List<double[]> bars = new ArrayList<double[]>();
		double[] current = null;
		for (double[] bar : item.bars) {
			long start = (long) bar[0] - Math.floorMod((long) bar[0] + offset, size);
			if (current == null || current[0] != start) {
				current = new double[] { start, bar[1], bar[2], bar[3], bar[4], 0 };
				bars.add(current);
			}
			current[2] = Math.max(current[2], bar[2]);
			current[3] = Math.min(current[3], bar[3]);
			current[4] = bar[4];
			current[5] += bar[5];
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (double[] bar : bars.subList(Math.max(0, bars.size() - count), bars.size())) {
			JSONObject row = new JSONObject();
			row.put("row", (long) bar[0] + ",0," + format(bar[1], item.decimal) + "," + format(bar[2], item.decimal) + ","
					+ format(bar[3], item.decimal) + "," + format(bar[4], item.decimal) + "," + (long) bar[5]);
			rows.add(row);
		}
		return message("2024", "0", "", children(rows));
	}

	/** 2105 signs one of the account's bank accounts at its payment port, 2107 ends the signing. */
	private JSONObject sign(Account account, String reply, JSONObject request, boolean sign) throws Exception {
		if (!account.data.optString("fundPwd").equals(request.optString("monyPwd"))) {
			throw new Refusal("5", "资金密码错误");
		}
		JSONArray banks = account.data.getJSONArray("banks");
		for (int i = 0; i < banks.length(); i++) {
			JSONObject bank = banks.getJSONObject(i);
			if (bank.optInt("payPortId") != request.optInt("payPortId")
					|| (sign && !bank.optString("payAccount").equals(request.optString("payAccount")))) {
				continue;
			}
			if (!bank.optString("bankPwd").equals(request.optString("bankPwd"))) {
				throw new Refusal("6", "银行密码错误");
			}
			if (sign && (!bank.optString("payAccountName").equals(request.optString("payAccountName"))
					|| !bank.optString("infoIDCard").equals(request.optString("infoIDCard")))) {
				throw new Refusal("7", "户名或证件号码与银行账户不符");
			}
			if (bank.optString("payAccessType").equals(sign ? "2" : "1")) {
				throw new Refusal("8", sign ? "该账户已签约" : "该账户未签约");
			}
			bank.put("payAccessType", sign ? "2" : "1");
			return message(reply, "0", sign ? "签约成功" : "解约成功", new JSONObject());
		}
		throw new Refusal("9", "银行账户不存在");
	}

	/** 2035: a deposit is booked and then reported by push 4026; a withdrawal is booked at once. */
	private JSONObject money(Account account, String reply, JSONObject request) throws Exception {
		if (!account.data.optString("fundPwd").equals(request.optString("pwd"))) {
			throw new Refusal("5", "资金密码错误");
		}
		double amount = request.optDouble("amChange");
		if (!(amount > 0)) {
			throw new Refusal("10", "金额无效");
		}
		if (request.optString("amType").equals("2")) {
			if (amount > round(account.remain, 2)) {
				throw new Refusal("11", "出金金额超过可出金额");
			}
			account.remain -= amount;
			return message(reply, "0", "出金成功", new JSONObject());
		}
		account.remain += amount;
		JSONObject status = new JSONObject();
		status.put("status", "3");
		status.put("amChange", request.optString("amChange"));
		status.put("rejectMemo", "");
		push(account, "4026", "入金成功", status);
		return message(reply, "0", "入金申请已受理", new JSONObject());
	}

	/** 3001 open, 3003 close at market, 3005 new limit order, 3009 delete limit orders; data.bizRet 0 on success. */
	private JSONObject order(Account account, String event, String reply, JSONObject data) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String refused = null;
		if (event.equals("3009")) {
			JSONArray children = data.optJSONArray("children");
			for (int i = 0; children != null && i < children.length(); i++) {
				String orderCode = children.getJSONObject(i).optString("orderCode");
				for (JSONObject order : account.orders) {
					if (order.getString("orderCode").equals(orderCode)) {
						release(account, order);
						JSONObject row = new JSONObject();
						row.put("orderCode", orderCode);
						rows.add(row);
						break;
					}
				}
			}
			if (rows.isEmpty()) {
				refused = "委托单不存在";
			}
		} else if (event.equals("3003")) {
			JSONObject request = child(data);
			JSONObject position = null;
			for (JSONObject row : account.positions) {
				if (row.getString("orderCode").equals(request.optString("orderCode"))) {
					position = row;
				}
			}
			if (position == null) {
				throw new Refusal("23", "持仓不存在");
			}
			Item item = item(position.getString("symbolCode"));
			boolean buy = position.getString("bsCode").equals("b");
			int hold = position.getInt("quantityHold");
			int quantity = request.optInt("orderQuantity", hold);
			checkQuantity(quantity);
			double price = buy ? item.bid() : item.ask();
			if (quantity > hold) {
				refused = "平仓数量超过持仓数量";
			} else if (offsetTooFar(item, request, price)) {
				refused = "价格已变动，超出允许的点差";
			} else {
				double profit = profit(item, position) * quantity / hold;
				double margin = position.getDouble("margin") * quantity / hold;
				double charge = round(price * quantity * item.data.optInt("unit") * item.data.optDouble("chargeRate"), 2);
				account.used -= margin;
				account.remain += margin + profit - charge;
				account.dailyCharge += charge;
				account.dailyCloseProfit += profit;
				position.put("quantityHold", hold - quantity);
				position.put("margin", position.getDouble("margin") - margin);
				if (hold == quantity) {
					account.positions.remove(position);
				}
				JSONObject record = row(item, buy ? "s" : "b");
				record.put("openDate", position.get("openDate"));
				record.put("closeDate", now());
				record.put("priceOpen", position.get("priceOpen"));
				record.put("priceHold", position.get("priceHold"));
				record.put("priceClose", price);
				record.put("quantityClose", quantity);
				record.put("chargeOpen", position.get("chargeOpen"));
				record.put("chargeClose", charge);
				record.put("profitClose", round(profit, 2));
				account.closed.add(record);
				rows.add(record);
				push(account, "4016", "", position);
				push(account, "4020", "", record);
			}
		} else {
			JSONObject request = child(data);
			Item item = item(request.optString("symbolCode"));
			String bsCode = request.optString("bsCode").equals("s") ? "s" : "b";
			int quantity = request.optInt("orderQuantity");
			checkQuantity(quantity);
			double price = event.equals("3001") ? (bsCode.equals("b") ? item.ask() : item.bid()) : request.optDouble("orderPrice");
			double amount = price * quantity * item.data.optInt("unit");
			double needed = amount * (item.data.optDouble("marginRate") + item.data.optDouble("chargeRate"));
			if (!(price > 0)) {
				refused = "价格无效";
			} else if (needed > account.remain) {
				refused = "可用资金不足";
			} else if (event.equals("3001") && offsetTooFar(item, request, price)) {
				refused = "价格已变动，超出允许的点差";
			} else if (event.equals("3001")) {
				JSONObject position = open(account, item, bsCode, quantity, price);
				rows.add(position);
				push(account, "4016", "", position);
			} else {
				JSONObject order = row(item, bsCode);
				order.put("orderQuantity", quantity);
				order.put("orderPrice", round(price, item.decimal));
				order.put("priceStopLose", request.optDouble("priceStopLose", 0));
				order.put("priceTakeProfit", request.optDouble("priceTakeProfit", 0));
				order.put("validDateType", request.optString("validDateType", "1"));
				order.put("orderTime", now());
				order.put("accId", market.getInt("accId"));
				order.put("frozen", needed);
				account.remain -= needed;
				account.freezed += needed;
				account.orders.add(order);
				rows.add(order);
			}
		}
		JSONObject out = children(rows);
		out.put("bizRet", refused == null ? "0" : "1");
		return message(reply, "0", refused == null ? "" : refused, out);
	}
}
