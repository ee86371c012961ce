/*
 * Stand-in for the publisher's servers (config, sign-in, account binding, billing centre, order queries,
 * notice and version files): one small HTTP server on loopback that keeps in memory what the SDK tells it
 * (users by login type and name, their bound accounts, orders) and answers each request from that state.
 *
 * Paths: /api (BASE_URI), /auth (AUTH_BASE_URI) and /bill (BILL_BASE_URI) take a POST body
 * {"method":..,"params":{..}} and answer {"returnCode":..,"returnMsg":..,"returnObjs":..};
 * /checkorder?orderId= (CHECKORDER_URL) answers an order's state; /notice (NOTICE_URI) and /version
 * (VERSION_URI) serve the stored "announcement" and "versions" documents to any method (the SDK posts "{}").
 * What the SDK only reads is seeded by the caller: setNotice, setVersions, setGameConfig, setProduct, and
 * setPayStatus to move an order on. Run alone: java stubs.PublisherServer [port] (default 18080).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublisherServer {

	/** Key of the signed purchase data in inGooglePurchaseJson, as the SDK's Constant.SIGNED_DATA. */
	public static final String SIGNED_DATA = "signedData";

	/** Order states as the SDK reads them: 5 settled, 6 failed; anything else is still pending. */
	public static final int PAY_PENDING = 1, PAY_SETTLED = 5, PAY_FAILED = 6;

	private final HttpServer server;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();       // "login_type:login_name"
	private final Map<String, JSONObject> usersByPpid = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();      // by our orderId
	private final Map<String, JSONObject> googleOrders = new HashMap<String, JSONObject>(); // by Google's orderId
	private final Map<String, JSONObject> gameConfigs = new HashMap<String, JSONObject>();  // by game id
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();     // by product id
	private JSONObject notice, versions;
	private String currency = "USD";
	private String price = "0.99";
	private int userSeq = 10000, orderSeq = 100000;

	public PublisherServer(int port) throws Exception {
		notice = new JSONObject("{\"announcement\":[]}");
		versions = new JSONObject("{\"versions\":[]}");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setNotice(JSONObject announcement) {
		notice = announcement;
	}

	public synchronized void setVersions(JSONObject versionList) {
		versions = versionList;
	}

	/** A setting GetGameConfigBySName hands to the game, on top of its currency settings. */
	public synchronized void setGameConfig(String gameId, String key, Object value) throws Exception {
		if (!gameConfigs.containsKey(gameId)) {
			gameConfigs.put(gameId, new JSONObject());
		}
		gameConfigs.get(gameId).put(key, value);
	}

	/** A product of the catalogue; products not set are sold at the default price and currency. */
	public synchronized void setProduct(String productId, String productCurrency, String productPrice) throws Exception {
		products.put(productId, new JSONObject().put("currency", productCurrency).put("price", productPrice));
	}

	/** Moves an order on: PAY_PENDING, PAY_SETTLED or PAY_FAILED. Returns false for an unknown order. */
	public synchronized boolean setPayStatus(String orderId, int status) throws Exception {
		JSONObject order = orders.get(orderId);
		if (order != null) {
			order.put("pay_status", status);
		}
		return order != null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new PublisherServer(port).start();
		System.out.println("PublisherServer listening on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String text;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
			if (answer == null) {
				status = 404;
				text = "not found";
			} else {
				text = answer.toString();
			}
		} catch (Exception e) {
			text = "{\"returnCode\":-1,\"returnMsg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized JSONObject answer(String path, String query, String body) throws Exception {
		if (path.equals("/notice")) {
			return notice;
		} else if (path.equals("/version")) {
			return versions;
		} else if (path.equals("/checkorder")) {
			return checkOrder(queryParam(query, "orderId"));
		} else if (!path.matches("/(api|auth|bill)")) {
			return null;
		}
		JSONObject request = new JSONObject(body);
		JSONObject p = request.optJSONObject("params");
		if (p == null) {
			p = new JSONObject();
		}
		String call = path + " " + request.optString("method");
		switch (call) {
		case "/api GetGameConfigBySName": return gameConfig(p.optString("gName"));
		case "/api GetPayProductConfig": return productConfig(p.optString("productId"));
		case "/auth startGameJson": return startGame(p);
		case "/auth findBindingAccount": return findBindings(p.optString("ppid"));
		case "/auth bindingAccount": return bind(p.optString("ppid"), p.optString("type"), p.optString("login_name"));
		case "/bill inGooglePurchaseJson": return commitGooglePurchase(p);
		case "/bill GetPayMain": return payMain(p.optString("payid"));
		default: return reply(-1, "unknown method " + call, null);
		}
	}

	private static JSONObject reply(int code, String msg, Object objs) throws Exception {
		JSONObject ret = new JSONObject().put("returnCode", code).put("returnMsg", msg);
		if (objs != null) {
			ret.put("returnObjs", objs);
		}
		return ret;
	}

	private static String queryParam(String query, String name) throws Exception {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], "UTF-8");
				}
			}
		}
		return "";
	}

	/** The game's settings as {apk_key, apk_value} entries: its currencies, then what was set for it. */
	private JSONObject gameConfig(String gameId) throws Exception {
		JSONObject settings = new JSONObject();
		settings.put("GOOGLE_CURRENCY", currency);
		// APP_CURRENCIES is [default, GoogleIAB], sent as JSON text as a key-value table holds it
		settings.put("APP_CURRENCIES", new JSONArray().put(currency).put(currency).toString());
		JSONObject own = gameConfigs.get(gameId);
		if (own != null) {
			for (Iterator<String> keys = own.keys(); keys.hasNext();) {
				String key = keys.next();
				settings.put(key, own.get(key));
			}
		}
		JSONArray entries = new JSONArray();
		for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
			String key = keys.next();
			entries.put(new JSONObject().put("apk_key", key).put("apk_value", settings.get(key)));
		}
		return reply(0, "success", entries);
	}

	private JSONObject product(String productId) throws Exception {
		JSONObject product = products.get(productId);
		return product != null ? product : new JSONObject().put("currency", currency).put("price", price);
	}

	/** The product's pay channels; channel type 1 is Google Play in-app billing. */
	private JSONObject productConfig(String productId) throws Exception {
		if (productId.isEmpty()) {
			return reply(-1, "productId is required", null);
		}
		JSONObject product = product(productId);
		JSONObject item = new JSONObject().put("product_id", productId).put("pay_channel_type", 1)
				.put("product_currency", product.getString("currency")).put("product_price", product.getString("price"));
		return reply(0, "success", new JSONObject().put("productList", new JSONArray().put(item)));
	}

	/** Signs in by a third-party account when one is given, else by login_type and login_name. */
	private JSONObject startGame(JSONObject p) throws Exception {
		String type = p.optString("login_type"), name = p.optString("login_name");
		if (!p.optString("userloginType").isEmpty() && !p.optString("userId").isEmpty()) {
			type = p.optString("userloginType");
			name = p.optString("userId");
		}
		if (type.isEmpty() || name.isEmpty()) {
			return reply(-1, "login_type and login_name are required", null);
		}
		JSONObject user = users.get(type + ":" + name);
		boolean isNew = user == null;
		if (isNew) {
			user = new JSONObject().put("id", String.valueOf(++userSeq))
					.put("u_ppid", UUID.randomUUID().toString().replace("-", ""))
					.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("accounts", new JSONArray());
			usersByPpid.put(user.getString("u_ppid"), user);
			addAccount(user, type, name);
		}
		if (!p.optString("u_age").isEmpty()) {
			user.put("u_age", p.optString("u_age"));
		}
		long timestamp = System.currentTimeMillis();
		String ppid = user.getString("u_ppid");
		JSONObject ret = new JSONObject().put("createtime", user.getString("createtime")).put("id", user.getString("id"))
				.put("login_name", name).put("u_ppid", ppid).put("login_type", type)
				.put("newUserType", isNew ? 0 : 1) // 0: first sign-in
				.put("timestamp", timestamp).put("token", UUID.randomUUID().toString().replace("-", ""))
				.put("u_age", user.optString("u_age")).put("md5", md5(ppid + type + name + timestamp));
		return reply(0, "success", ret);
	}

	private void addAccount(JSONObject user, String type, String name) throws Exception {
		users.put(type + ":" + name, user);
		user.getJSONArray("accounts").put(new JSONObject().put("login_type", type).put("login_name", name)
				.put("u_ppid", user.getString("u_ppid")));
	}

	private JSONObject findBindings(String ppid) throws Exception {
		JSONObject user = usersByPpid.get(ppid);
		if (user == null) {
			return reply(-1, "unknown ppid", null);
		}
		return reply(0, "success", new JSONObject().put("data", user.getJSONArray("accounts")));
	}

	private JSONObject bind(String ppid, String type, String name) throws Exception {
		JSONObject user = usersByPpid.get(ppid);
		if (user == null || type.isEmpty() || name.isEmpty()) {
			return reply(-1, "unknown ppid or no account to bind", null);
		}
		JSONObject owner = users.get(type + ":" + name);
		if (owner != null && owner != user) {
			return reply(-2, "account is bound to another user", null);
		}
		if (owner == null) {
			addAccount(user, type, name);
		}
		return reply(0, "success", null);
	}

	/** Stores a Google Play purchase as an order, once per Google order id; the stand-in settles it at once. */
	private JSONObject commitGooglePurchase(JSONObject p) throws Exception {
		String googleOrderId = new JSONObject(p.optString(SIGNED_DATA, "{}")).optString("orderId");
		if (googleOrderId.isEmpty()) {
			return reply(-1, "no orderId in the signed data", null);
		}
		JSONObject order = googleOrders.get(googleOrderId);
		if (order != null) {
			return reply(-505, "order already exists", commitAnswer(order));
		}
		JSONObject product = product(p.optString("productId"));
		String orderCurrency = p.optString("currency");
		order = new JSONObject().put("orderId", String.valueOf(++orderSeq)).put("googleOrderId", googleOrderId)
				.put("gName", p.optString("gName")).put("serverCode", p.optString("serverCode"))
				.put("source", p.optString("source")).put("gameRoleId", p.optString("uID"))
				.put("productId", p.optString("productId")).put("cparam", p.optString("cparam"))
				.put("currency", orderCurrency.isEmpty() ? product.getString("currency") : orderCurrency)
				.put("payMoney", product.getString("price")).put("timestamp", System.currentTimeMillis())
				.put("pay_status", PAY_SETTLED);
		orders.put(order.getString("orderId"), order);
		googleOrders.put(googleOrderId, order);
		return reply(0, "success", commitAnswer(order));
	}

	private static JSONObject commitAnswer(JSONObject order) throws Exception {
		return new JSONObject().put("orderId", order.getString("orderId")).put("pay_money", order.getString("payMoney"))
				.put("currency", order.getString("currency")).put("pay_status", order.getInt("pay_status"));
	}

	private JSONObject payMain(String orderId) throws Exception {
		JSONObject order = orders.get(orderId);
		if (order == null) {
			return reply(1003, "order not found", null);
		}
		return reply(0, "success", new JSONObject(order.toString()));
	}

	/** 0 settled (with payMoney), 1003 unknown, 1001 not settled yet (asked again), -1 failed. */
	private JSONObject checkOrder(String orderId) throws Exception {
		JSONObject order = orders.get(orderId);
		if (order == null) {
			return reply(1003, "order not found", null);
		}
		int status = order.getInt("pay_status");
		JSONObject objs = new JSONObject().put("orderId", orderId).put("pay_status", status);
		if (status == PAY_SETTLED) {
			return reply(0, "success", objs.put("payMoney", Double.parseDouble(order.getString("payMoney"))));
		} else if (status == PAY_FAILED) {
			return reply(-1, "order failed", objs);
		}
		return reply(1001, "order not settled yet", objs);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
