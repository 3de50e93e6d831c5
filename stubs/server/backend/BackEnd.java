/*
 * Stand-in for the trading back end that the app talks to, which can't be had: the login gateway
 * (res/values server and test_server), the trade, quote, history and message connections that
 * its 1004 reply hands out, and the update check over HTTP (update_server). It keeps its own
 * state in Exchange, loaded from the files in data/, and listens on 127.0.0.1 only.
 *
 * Start it alone with: mvn -B test-compile exec:java
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class BackEnd {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 9000;
	/** The real (server) and the demo (test_server) login gateways share one state. */
	public static final int[] LOGIN_PORTS = { 9001, 9002 };
	/** The key that the app's connections name for their AES framing. */
	private static final String KEY = "YOUR_16_CHAR_KEY";

	private final Exchange exchange;
	private final File dataDir;
	private final List<WebSocketServer> servers = new ArrayList<WebSocketServer>();
	private final List<WebSocket> quotes = new ArrayList<WebSocket>();
	private HttpServer http;
	private Timer timer;

	/** What the back end knows of one connection: its path, a key once 1001 ran, and its account. */
	private static class Session {
		final String role;
		boolean keyed;
		Exchange.Account account;

		Session(String role) {
			this.role = role;
		}

		/** The login, trade and message connections are AES then Base64 both ways. */
		boolean encrypted() {
			return !role.equals("his") && !role.equals("quote");
		}
	}

	public static void main(String[] args) throws Exception {
		new BackEnd(new File(args.length > 0 ? args[0] : "stubs/server/data")).start();
		System.out.println("back end on " + HOST + ": http " + HTTP_PORT + ", login 9001 and 9002");
	}

	public BackEnd(File dataDir) throws Exception {
		this.dataDir = dataDir;
		exchange = new Exchange(dataDir);
	}

	/** Returns once every port is bound. */
	public void start() throws Exception {
		CountDownLatch started = new CountDownLatch(LOGIN_PORTS.length);
		for (int port : LOGIN_PORTS) {
			servers.add(listen(port, started));
		}
		if (!started.await(10, TimeUnit.SECONDS)) {
			stop();
			throw new IllegalStateException("a login port is taken");
		}
		http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
		http.createContext("/update", new HttpHandler() {
			@Override
			public void handle(HttpExchange request) {
				try {
					byte[] body = Files.readAllBytes(new File(dataDir, "update.json").toPath());
					request.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
					request.sendResponseHeaders(200, body.length);
					OutputStream out = request.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		http.start();
		timer = new Timer("prices", true);
		long period = exchange.market.getLong("tickMillis");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (exchange) {
					try {
						for (String line : exchange.tick()) {
							for (WebSocket ws : quotes) {
								ws.send(line);
							}
						}
						flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, period, period);
	}

	public void stop() throws Exception {
		if (timer != null) {
			timer.cancel();
		}
		if (http != null) {
			http.stop(0);
		}
		// The sockets are dropped at once: a closing handshake that the stopping server no longer
		// serves would leave them half open.
		for (WebSocketServer server : servers) {
			for (WebSocket ws : server.getConnections()) {
				ws.closeConnection(CloseFrame.GOING_AWAY, "back end stopped");
			}
			server.stop(1000);
		}
		servers.clear();
	}

	private WebSocketServer listen(final int port, final CountDownLatch started) {
		WebSocketServer server = new WebSocketServer(new InetSocketAddress(HOST, port)) {
			@Override
			public void onStart() {
				started.countDown();
			}

			@Override
			public void onOpen(WebSocket ws, ClientHandshake handshake) {
				String path = ws.getResourceDescriptor();
				ws.setAttachment(new Session(path.length() > 1 ? path.substring(1) : "login"));
				if (path.equals("/quote")) {
					synchronized (exchange) {
						quotes.add(ws);
					}
				}
			}

			@Override
			public void onMessage(WebSocket ws, String text) {
				receive(ws, port, text);
			}

			@Override
			public void onClose(WebSocket ws, int code, String reason, boolean remote) {
				synchronized (exchange) {
					quotes.remove(ws);
				}
			}

			@Override
			public void onError(WebSocket ws, Exception e) {
				System.err.println("port " + port + ": " + e);
			}
		};
		server.setReuseAddr(true);
		server.start();
		return server;
	}

	private void receive(WebSocket ws, int port, String text) {
		Session session = ws.getAttachment();
		synchronized (exchange) {
			String event = "";
			try {
				JSONObject request = new JSONObject(session.encrypted() ? crypt(Cipher.DECRYPT_MODE, text) : text);
				event = request.optString("event");
				JSONObject data = request.optJSONObject("data");
				send(ws, answer(ws, session, port, event, data != null ? data : new JSONObject()));
			} catch (Exchange.Refusal e) {
				send(ws, Exchange.message(reply(event), e.code, e.getMessage(), new JSONObject()));
			} catch (Exception e) {
				e.printStackTrace();
				send(ws, Exchange.message(reply(event), "99", "请求无法处理", new JSONObject()));
			}
			flush();
		}
	}

	private static String reply(String event) {
		try {
			return String.valueOf(Integer.parseInt(event) + 1);
		} catch (NumberFormatException e) {
			return event;
		}
	}

	private JSONObject answer(WebSocket ws, Session session, int port, String event, JSONObject data) throws Exception {
		JSONObject out = new JSONObject();
		if (event.equals("1001")) {
			session.keyed = true;
			out.put("key", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		} else if (event.equals("1003")) {
			if (!session.keyed) {
				throw new Exchange.Refusal("13", "密钥无效，请重新登录");
			}
			Exchange.Account account = exchange.login(data.optString("uid"), data.optString("pwd"));
			String sid = UUID.randomUUID().toString();
			exchange.sessions.put(sid, account);
			String base = "ws://" + HOST + ":" + port + "/";
			out.put("sid", sid);
			out.put("userid", account.uid);
			out.put("userId", account.data.getString("userId"));
			out.put("brokerDealerId", "");
			out.put("tradeproxy", base + "trade");
			out.put("new_quotedproxy", base + "quote");
			out.put("hisQuoted", base + "his");
			out.put("messageProxy", base + "msg");
		} else if (event.equals("1005")) {
			Exchange.Account account = exchange.sessions.get(data.optString("sid"));
			if (account == null) {
				throw new Exchange.Refusal("14", "会话已失效，请重新登录");
			}
			exchange.login(data.optString("uid"), data.optString("pwd"));
			if (!account.uid.equals(data.optString("uid"))) {
				throw new Exchange.Refusal("14", "会话已失效，请重新登录");
			}
			session.account = account;
			if (session.role.equals("trade")) {
				// The account's earlier trade connection is told that it logged in elsewhere.
				if (account.trade != null && account.trade != ws && account.trade.isOpen()) {
					send(account.trade, Exchange.message("4010", "0", "", new JSONObject()));
				}
				account.trade = ws;
			}
			out.put("token", UUID.randomUUID().toString().replace("-", ""));
		} else if (session.account == null) {
			throw new Exchange.Refusal("15", "未登录");
		} else {
			return exchange.answer(session.account, event, data);
		}
		return Exchange.message(reply(event), "0", "", out);
	}

	private void flush() {
		for (Object[] push : exchange.outbox) {
			WebSocket ws = (WebSocket) push[0];
			if (ws.isOpen()) {
				send(ws, (JSONObject) push[1]);
			}
		}
		exchange.outbox.clear();
	}

	private void send(WebSocket ws, JSONObject message) {
		Session session = ws.getAttachment();
		try {
			String text = message.toString();
			ws.send(session.encrypted() ? crypt(Cipher.ENCRYPT_MODE, text) : text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** AES/ECB/PKCS5 with Base64 around it: text to frame when encrypting, frame to text when not. */
	private static String crypt(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
