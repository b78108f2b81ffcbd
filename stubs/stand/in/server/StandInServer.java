// Stand-in for the app's backend server (the company's HTTP API, which cannot be had here); used by the tests and the start command.
package stand.in.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * HTTP stand-in of the app's backend on 127.0.0.1. Routes on the path after the service prefix
 * (/user, /platform, /hq/, /hqn/, /hqs/, /h5/, /bind/), case-insensitively, with "//" collapsed and a
 * trailing "/" dropped. Parameters are read from the query, a form or JSON body, and the headers.
 * Replies are HTTP 200 JSON (ASCII, non-ASCII as \\u escapes); on success error_code/error_msg are left out.
 */
public class StandInServer {

	private static StandInServer running;

	static final List<String> SERVICES = Arrays.asList("user", "platform", "hq", "hqn", "hqs", "h5", "bind");
	static final String[][] AGREEMENTS = { { "1", "股票点买合作协议" }, { "2", "期指点买合作协议" }, { "3", "黄金点买合作协议" },
			{ "4", "白银点买合作协议" }, { "7", "分级基金点买合作协议" }, { "8", "递延服务协议" } };
	static final long PUBLISH_TIME = 1767196800L; // 2026-01-01 00:00 +08:00

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Random random = new Random();
	Market market = new Market();
	Trading trading = new Trading(this);
	private HttpServer http;
	private final int port;

	// accounts and sessions
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<String, User> sessions = new HashMap<String, User>();
	User lastUser;
	private long nextUid = 10001;
	private long nextMsgId = 1, lastMsgTime;
	private String appVersion = "1.0";
	private int appFlag;
	private final Map<String, Integer> failedLogins = new HashMap<String, Integer>();
	// captcha and SMS codes issued, and mobiles whose SMS code was checked (register / reset)
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> smsVerified = new HashSet<String>();
	private final Set<String> expiredSessions = new HashSet<String>();
	private final Set<String> held = new HashSet<String>(); // paths whose replies wait for release()
	final Map<String, String> tradeTime = new LinkedHashMap<String, String>();

	static class User {
		long uid;
		String mobile, password, nick = "", bindMobile, session, devId;
		long created;
		int cpbTblId = 1;
		boolean phoneAuthOk;
		boolean futuresUnqualified; // check_buy_qualification answers "N" (the app then opens the futures simulation)
		boolean holdBuys; // market buys fill on their buy_status poll only, not after 3 s
		double cash = 50000, points = 2000;
		final List<Object[]> logins = new ArrayList<Object[]>(); // {time sec, mac}
		final Map<Integer, Long> signed = new LinkedHashMap<Integer, Long>(); // agreement id -> sign time
		final Map<String, Integer> quotaApply = new HashMap<String, Integer>();
		final List<Map<String, Object>> flows = new ArrayList<Map<String, Object>>();
		final List<Msg> msgs = new ArrayList<Msg>();
	}

	static class Msg {
		long id, time;
		int type;
		boolean read;
		String title, content;
	}

	/** One parsed request. */
	static class Req {
		String method, service = "", path, host;
		final Map<String, String> p = new HashMap<String, String>();
		final List<String> list = new ArrayList<String>();
		final Map<String, String> outHeaders = new LinkedHashMap<String, String>();
		String token;
		User user;

		String s(String k) {
			return p.get(k.toLowerCase());
		}

		String s(String k, String def) {
			String v = s(k);
			return v == null || v.isEmpty() ? def : v;
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(s(k, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		long l(String k, long def) {
			return (long) d(k, def);
		}

		int i(String k, int def) {
			return (int) d(k, def);
		}
	}

	/** A reply with an error code; codes the server sends are all above 2. */
	static Map<String, Object> err(int code, String msg) {
		return m("error_code", code, "error_msg", msg);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			map.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return map;
	}

	static Map<String, Object> ok() {
		return m("result", "Y");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String day(long sec) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(Market.CN);
		return f.format(new java.util.Date(sec * 1000));
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private StandInServer(int port) {
		this.port = port;
		reset();
	}

	/** Starts the server on 127.0.0.1:port once per JVM; later calls return the running one. */
	public static synchronized StandInServer start(int port) {
		if (running != null) {
			return running;
		}
		StandInServer s = new StandInServer(port);
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in server cannot listen on 127.0.0.1:" + port, e);
		}
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		running = s;
		return s;
	}

	public synchronized void stop() {
		synchronized (StandInServer.class) {
			if (http != null) {
				http.stop(0);
				http = null;
			}
			if (running == this) {
				running = null;
			}
		}
	}

	public int port() {
		return port;
	}

	public static void main(String[] args) throws InterruptedException {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(p);
		System.out.println("stand-in server listening on http://127.0.0.1:" + p);
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- accessors for tests

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The text of the captcha last drawn for this UUID, or null. */
	public synchronized String captchaCode(String uuid) {
		return captchas.get(uuid == null ? "" : uuid);
	}

	/** Creates (or resets the password of) an account directly; returns its uid. */
	public synchronized long addUser(String mobile, String password, String nickname) {
		User u = findUser(mobile);
		if (u == null) {
			u = newUser(mobile);
		}
		u.password = password;
		u.nick = nickname == null ? "" : nickname;
		return u.uid;
	}

	/** Sets the servertime the quotes report (it picks the gold/silver day or night session); null for the clock. */
	public synchronized void setServerTime(String time) {
		market.serverTime = time;
	}

	/** Sets the cash balance of an account (to drive the balance checks). */
	public synchronized void setCash(String mobile, double cash) {
		findUser(mobile).cash = cash;
	}

	/** Sets whether the account may point-buy index futures (check_buy_qualification). */
	public synchronized void setFuturesQualified(String mobile, boolean qualified) {
		findUser(mobile).futuresUnqualified = !qualified;
	}

	/** Leaves the account's market buys unanswered until their buy_status poll (no fill after 3 s), so a test sees them pending. */
	public synchronized void holdMarketBuys(String mobile) {
		findUser(mobile).holdBuys = true;
	}

	/** Pins the quote of a code (New) to a price, so triggers and stops can be driven; null unpins. */
	public synchronized void setPrice(String code, Double price) {
		market.pin(code, price);
	}

	/** Fixes the day of the quote series ("yyyy-MM-dd"), so prices keep that day's range; null for the clock. */
	public synchronized void setDay(String date) {
		market.day = date == null ? null : LocalDate.parse(date).toEpochDay();
	}

	/** Sets the is_trade_time flag ("Y"/"N") of a product. */
	public synchronized void setTradeTime(String product, boolean open) {
		tradeTime.put(product, open ? "Y" : "N");
	}

	/** Forgets every account, session, code, order, pinned price and trade-time flag (as after start). */
	public synchronized void reset() {
		users.clear();
		sessions.clear();
		lastUser = null;
		nextUid = 10001;
		nextMsgId = 1;
		lastMsgTime = 0;
		failedLogins.clear();
		captchas.clear();
		smsCodes.clear();
		smsVerified.clear();
		expiredSessions.clear();
		for (String p : Trading.PRODUCTS) {
			tradeTime.put(p, "Y");
		}
		market = new Market();
		trading = new Trading(this);
		publishApp("1.0", 0);
	}

	/** Keeps the replies to this path (as "/user/getuserinfo") back until release(). */
	public synchronized void hold(String path) {
		held.add(path);
	}

	/** Lets the held replies go. */
	public synchronized void release() {
		held.clear();
		notifyAll();
	}

	/** Times out the user's session: later requests carrying it get SESSION_TIMEOUT (10001) until a new login. */
	public synchronized void expireSession(String mobile) {
		User u = findUser(mobile);
		if (u != null && u.session != null) {
			sessions.remove(u.session);
			expiredSessions.add(u.session);
			u.session = null;
		}
	}

	/** Sends a reminder message (type 3) to the account of this mobile. */
	public synchronized void addMessage(String mobile, String title) {
		addMsg(findUser(mobile), 3, title, title);
	}

	/** Unbinds the fund account (操盘宝) of this mobile's account; the bind page binds it again. */
	public synchronized void unbindFundAccount(String mobile) {
		findUser(mobile).cpbTblId = 0;
	}

	/** A new version of an agreement: every user has to sign it again. */
	public synchronized void publishAgreement(int id) {
		for (User u : users.values()) {
			u.signed.remove(id);
		}
	}

	/** Publishes an app version: flag 2 an optional update, 1 a forced one, 0 none. */
	public synchronized void publishApp(String version, int flag) {
		appVersion = version;
		appFlag = flag;
	}

	/** How many pre-order reservations (match ids) of this mobile's account are neither bought nor cancelled. */
	public synchronized int reservations(String mobile) {
		return trading.reservations(findUser(mobile));
	}

	/** The bond, fee and stop loss (money) of the newest order of this mobile's account. */
	public synchronized double[] lastOrder(String mobile) {
		return trading.lastOrder(findUser(mobile));
	}

	/** The session id of the user's latest login, or null. */
	public synchronized String sessionOf(String mobile) {
		User u = findUser(mobile);
		return u == null ? null : u.session;
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		Req r = null;
		try {
			r = parse(ex);
			synchronized (this) {
				while (held.contains(r.path)) {
					wait();
				}
				r.user = userOf(r);
				out = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = err(500, "server error: " + e);
		}
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		if (out instanceof byte[]) {
			type = "image/png";
			body = (byte[]) out;
		} else if (out instanceof String) {
			type = "text/html; charset=utf-8";
			body = ((String) out).getBytes(StandardCharsets.UTF_8);
		} else if (out instanceof Market.Raw) {
			body = ((Market.Raw) out).bytes;
		} else {
			if (out == null) {
				status = 404;
				out = err(404, "no such path: " + (r == null ? "" : r.path));
			}
			body = ascii(gson.toJson(out)).getBytes(StandardCharsets.US_ASCII);
		}
		if (r != null) {
			for (Map.Entry<String, String> h : r.outHeaders.entrySet()) {
				ex.getResponseHeaders().add(h.getKey(), h.getValue());
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Writes every non-ASCII character as a \\u escape (valid in JSON strings, safe for chunked decoders). */
	static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c < 128) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null) {
			r.host = "127.0.0.1:" + port;
		}
		String path = dec(ex.getRequestURI().getRawPath().replace("+", "%2B"));
		path = path.replaceAll("/+", "/");
		if (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		path = path.toLowerCase();
		String[] seg = path.split("/", 3);
		if (seg.length > 1 && SERVICES.contains(seg[1])) {
			r.service = seg[1];
			path = seg.length > 2 ? "/" + seg[2] : "";
		}
		r.path = path;
		// headers first, so that query and body override them
		for (String h : new String[] { "UUID", "width", "height", "fontSize", "session_id", "uid", "Accept" }) {
			String v = ex.getRequestHeaders().getFirst(h);
			if (v != null) {
				r.p.put(h.toLowerCase(), v);
			}
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equalsIgnoreCase("session_id")) {
					r.token = kv[1];
				}
			}
		}
		form(ex.getRequestURI().getRawQuery(), r.p);
		String body = read(ex.getRequestBody()).trim();
		if (body.startsWith("{") || body.startsWith("[")) {
			try {
				JsonElement e = JsonParser.parseString(body);
				if (e.isJsonObject()) {
					flatten(e.getAsJsonObject(), r.p);
				} else if (e.isJsonArray()) {
					for (JsonElement a : e.getAsJsonArray()) {
						r.list.add(a.isJsonPrimitive() ? a.getAsString() : a.toString());
					}
					if (!r.list.isEmpty() && !r.p.containsKey("name")) {
						r.p.put("name", r.list.get(0));
					}
				}
			} catch (RuntimeException e) {
				// not JSON after all: leave it
			}
		} else if (!body.isEmpty() && !body.equals("null")) {
			form(body, r.p);
		}
		if (r.p.get("session_id") != null && !r.p.get("session_id").isEmpty()) {
			r.token = r.p.get("session_id");
		}
		return r;
	}

	private static void flatten(JsonObject o, Map<String, String> p) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			String s;
			if (v.isJsonNull()) {
				continue;
			} else if (v.isJsonPrimitive()) {
				s = v.getAsString();
			} else if (v.isJsonArray()) {
				StringBuilder sb = new StringBuilder();
				for (JsonElement a : (JsonArray) v) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(a.isJsonPrimitive() ? a.getAsString() : a.toString());
				}
				s = sb.toString();
			} else {
				s = v.toString();
			}
			p.put(e.getKey().toLowerCase(), s);
		}
	}

	private static void form(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			String[] a = kv.split("=", 2);
			p.put(dec(a[0]).toLowerCase(), a.length > 1 ? dec(a[1]) : "");
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s; // not well-formed: take it as it came
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}

	String base(Req r) {
		return "http://" + r.host;
	}

	// ---------------------------------------------------------------- users, sessions, codes

	User findUser(String mobile) {
		if (mobile == null) {
			return null;
		}
		for (User u : users.values()) {
			if (mobile.equals(u.mobile) || mobile.equals(u.bindMobile)) {
				return u;
			}
		}
		return null;
	}

	private User newUser(String mobile) {
		User u = new User();
		u.uid = nextUid++;
		u.created = now();
		u.mobile = mobile;
		u.bindMobile = mobile;
		users.put(u.uid, u);
		addMsg(u, 0, "平台公告", "欢迎使用点买交易平台。交易时间内可点买股票、分级基金、期指与黄金白银。");
		addMsg(u, 0, "交易时间调整通知", "节假日期间暂停交易，具体安排以交易所公告为准。");
		addMsg(u, 1, "注册成功", "尊敬的用户，您已成功注册，绑定手机 " + mobile + "。");
		return u;
	}

	void addMsg(User u, int type, String title, String content) {
		Msg g = new Msg();
		g.id = nextMsgId++;
		g.time = Math.max(now(), lastMsgTime + 1); // distinct times: the app pages by to_time
		lastMsgTime = g.time;
		g.type = type;
		g.title = title;
		g.content = content;
		u.msgs.add(g);
	}

	/** Adds an account-flow record: account "jf" (points) or "sp" (cash), signed amount. */
	void flow(User u, String account, double amount, String usefor, long pId) {
		Map<String, Object> f = m("id", (long) u.flows.size() + 1, "create_time", now(), "op_type", amount >= 0 ? "1" : "2",
				"account_type", account, "p_id", String.valueOf(pId), "usefor", usefor, "amount_result",
				String.format("%.2f", account.equals("jf") ? u.points : u.cash), "uid", String.valueOf(u.uid), "merchant_seq_id",
				"M" + (100000 + u.flows.size()), "merchant_oid", "O" + (100000 + u.flows.size()), "t_id", "0", "amount",
				String.format("%.2f", amount), "merchant_id", "1");
		u.flows.add(f);
	}

	private User userOf(Req r) {
		User u = r.token == null ? null : sessions.get(r.token);
		if (u == null && r.s("uid") != null) {
			u = users.get(r.l("uid", -1));
		}
		return u != null ? u : lastUser;
	}

	private String issueSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
		return code;
	}

	private boolean smsOk(String mobile, String code) {
		return mobile != null && code != null && code.equals(smsCodes.get(mobile));
	}

	private boolean captchaOk(Req r) {
		String code = r.s("code");
		if (code == null) {
			return false;
		}
		String uuid = r.s("UUID");
		if (uuid != null) {
			return code.equalsIgnoreCase(captchas.get(uuid));
		}
		for (String c : captchas.values()) {
			if (code.equalsIgnoreCase(c)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	// ---------------------------------------------------------------- routing

	private Object route(Req r) {
		String p = r.path;
		if (p.startsWith("/data/")) {
			return market.dataFile(p.substring(6));
		}
		if (r.service.equals("h5") || r.service.equals("bind") || Html.isPage(p)) {
			return Html.page(this, r);
		}
		if (p.isEmpty() && r.s("opt") != null) {
			p = "/" + r.s("opt").toLowerCase();
		}
		if (p.startsWith("/user/") && p.endsWith("mask")) {
			p = p.substring(0, p.length() - 4);
		}
		if (r.token != null && expiredSessions.contains(r.token) && !p.startsWith("/user/login")
				&& !p.equals("/user/getsecuritycodepic") && !p.equals("/user/verifysecuritycode")) {
			return err(10001, "登录超时，请重新登录");
		}
		Object q = market.quote(r, p);
		if (q != null) {
			return q;
		}
		Object res = account(r, p);
		if (res != null) {
			return res;
		}
		return trading.handle(r, p);
	}

	/** Login, registration, passwords, user info, messages, agreements, quotas, updates. */
	private Object account(Req r, String p) {
		User u = r.user;
		switch (p) {
		case "/user/getsecuritycodepic": {
			String code = String.format("%04d", random.nextInt(10000));
			captchas.put(r.s("UUID", ""), code);
			System.out.println("[stand-in] captcha for UUID " + r.s("UUID", "") + ": " + code);
			return market.captchaPng(code, r.i("width", 120), r.i("height", 48));
		}
		case "/user/verifysecuritycode":
			if (!captchaOk(r)) {
				return err(79006, "图片验证码错误");
			}
			failedLogins.clear();
			return ok();
		case "/user/login": {
			String id = r.s("logInID", r.s("mobile"));
			User lu = findUser(id);
			if (lu == null) {
				return err(10014, "该手机号尚未注册");
			}
			Integer fails = failedLogins.get(lu.mobile);
			if (fails != null && fails >= 3) {
				return err(79002, "请输入图片验证码");
			}
			if (lu.password == null || !lu.password.equals(r.s("password"))) {
				failedLogins.put(lu.mobile, fails == null ? 1 : fails + 1);
				return err(10015, "登录密码错误");
			}
			failedLogins.remove(lu.mobile);
			String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(lu.uid);
			lu.session = token;
			sessions.put(token, lu);
			lastUser = lu;
			lu.logins.add(new Object[] { now(), r.s("mac_addr", "android") });
			r.outHeaders.put("session_id", token);
			r.outHeaders.put("Set-Cookie", "session_id=" + token + "; Path=/");
			return m("uid", lu.uid, "encryptedKey", Long.toHexString(lu.uid * 2654435761L), "session_id", token);
		}
		case "/user/logoff":
			if (r.token != null && sessions.remove(r.token) != null && u != null && r.token.equals(u.session)) {
				u.session = null;
			}
			return ok();
		case "/user/checklogin":
			return m("result", r.token != null && sessions.containsKey(r.token) ? "Y" : "N");
		case "/user/login_repeat":
		{
			// "Y" when this request's session was superseded by a later login of the same account
			User su = r.token == null ? null : sessions.get(r.token);
			return m("result", su != null && su.session != null && !su.session.equals(r.token) ? "Y" : "N");
		}
		case "/user/sendmobilecode": {
			String mobile = r.s("mobile");
			if (!isMobile(mobile)) {
				return err(10011, "请输入正确的手机号");
			}
			issueSms(mobile);
			return ok();
		}
		case "/user/mobilecodecheck":
			if (!smsOk(r.s("mobile"), r.s("code"))) {
				return err(10004, "短信验证码错误");
			}
			smsVerified.add(r.s("mobile"));
			return ok();
		case "/user/mobilecoderegcheck": {
			String mobile = r.s("mobile");
			if (!smsOk(mobile, r.s("code"))) {
				return err(10004, "短信验证码错误");
			}
			User ru = findUser(mobile);
			if (ru != null && ru.password != null) {
				return err(10016, "该手机号已注册，请直接登录");
			}
			smsVerified.add(mobile);
			return ru == null ? m("result", "Y", "nick_name", "", "passwordset", "") : m("result", "Y", "nick_name", ru.nick, "passwordset", "N");
		}
		case "/user/mobileregister":
		case "/user/mobileregisterpawnic":
		case "/user/mobileregisterpaw": {
			String mobile = r.s("mobile");
			if (!smsVerified.contains(mobile)) {
				return err(10005, "请先验证手机号");
			}
			User ru = findUser(mobile);
			if (ru != null && ru.password != null) {
				return err(10016, "该手机号已注册，请直接登录");
			}
			String pwd = r.s("password");
			if (pwd == null || pwd.isEmpty()) {
				return err(10006, "请设置登录密码");
			}
			String nick = r.s("nickname");
			if (nick != null && !nick.isEmpty() && nickTaken(nick, ru)) {
				return err(10007, "该昵称已被使用");
			}
			if (ru == null) {
				ru = newUser(mobile);
			}
			ru.password = pwd;
			if (nick != null) {
				ru.nick = nick;
			}
			smsVerified.remove(mobile);
			return ok();
		}
		case "/user/senduidmobilecode": {
			if (!captchaOk(r)) {
				return err(79006, "图片验证码错误");
			}
			String mobile = r.s("mobile");
			if (findUser(mobile) == null) {
				return err(10014, "该手机号尚未注册");
			}
			issueSms(mobile);
			return ok();
		}
		case "/user/uidmobilecodecheck":
			if (!smsOk(r.s("mobile"), r.s("code"))) {
				return err(10004, "短信验证码错误");
			}
			smsVerified.add(r.s("mobile"));
			return ok();
		case "/user/resetpassword": {
			String mobile = r.s("mobile");
			User ru = findUser(mobile);
			if (ru == null) {
				return err(10014, "该手机号尚未注册");
			}
			if (!smsVerified.contains(mobile)) {
				return err(10005, "请先验证手机号");
			}
			if (r.s("password", "").isEmpty()) {
				return err(10006, "请设置登录密码");
			}
			ru.password = r.s("password");
			smsVerified.remove(mobile);
			failedLogins.remove(ru.mobile);
			return ok();
		}
		default:
			break;
		}
		// everything below needs a user
		if (!p.startsWith("/user/") && !p.startsWith("/mobile/") && !p.startsWith("/message/") && !p.startsWith("/agreement/")
				&& !p.startsWith("/quota/") && !p.startsWith("/myaccount/") && !p.startsWith("/device/") && !p.startsWith("/update/")
				&& !p.startsWith("/addstockupdate/") && !p.startsWith("/newestinfo/") && !p.equals("/public/get_show_products")
				&& !p.equals("/public/is_trade_time") && !p.equals("/public/other_display")) {
			return null;
		}
		switch (p) {
		case "/public/get_show_products": {
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			for (int i = 0; i < Trading.PRODUCTS.length; i++) {
				res.put(String.valueOf(i), m("p_type", Trading.PRODUCTS[i], "visible", "1", "available", "1"));
			}
			return res;
		}
		case "/public/is_trade_time":
			return new LinkedHashMap<String, Object>(tradeTime);
		case "/public/other_display":
			return m("big_confirm_web", "Y");
		case "/update/patchget": {
			String name = r.s("name", "");
			if (name.equals("trader_list")) {
				return m("res_data", m("name", name, "create_time", PUBLISH_TIME, "version", Market.BROKER_VERSION, "url",
						base(r) + "/user/data/broker/index.json", "flag", 0));
			}
			return m("res_data", m("name", name, "create_time", PUBLISH_TIME, "version", appVersion, "url", base(r) + "/h5/download", "flag", appFlag));
		}
		case "/addstockupdate/addstockupdate":
			if (Market.STOCK_UPDATE_TIME.equals(r.s("stocktime"))) {
				return m("result", "N", "this_all", "0", "update_time", Market.STOCK_UPDATE_TIME);
			}
			if (!r.s("stocktime", "").isEmpty()) {
				// an older list: the changes since then, one file per part
				return m("result", "Y", "this_all", "0", "update_time", Market.STOCK_UPDATE_TIME, "path_name",
						m("stock_list", base(r) + "/user/data/stock_list.json"));
			}
			return m("result", "Y", "this_all", "1", "update_time", Market.STOCK_UPDATE_TIME, "path_name",
					m("stock_list", base(r) + "/user/data/stock_list.json"));
		case "/newestinfo/gethotstock": {
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			int limit = r.i("limit", 10), i = 0;
			for (String[] s : Market.STOCKS) {
				if (i < limit && !s[0].equals("000803")) {
					res.put(String.valueOf(i++), m("stock_name", s[2], "stock_code", s[0]));
				}
			}
			return res;
		}
		default:
			break;
		}
		if (u == null) {
			return err(10010, "请先登录");
		}
		switch (p) {
		case "/user/getuserinfo":
			return m("uid", u.uid, "nick_name", u.nick, "pic", "", "bind_mobile", u.bindMobile, "mobile", u.mobile, "user_type", 1,
					"bind_cpb_tblid", u.cpbTblId, "prod_username", u.nick.isEmpty() ? u.mobile : u.nick, "create_time", day(u.created));
		case "/user/setnickname": {
			String nick = r.s("nickname", "").trim();
			if (nick.isEmpty()) {
				return err(10008, "请输入昵称");
			}
			if (nickTaken(nick, u)) {
				return err(10007, "该昵称已被使用");
			}
			u.nick = nick;
			return ok();
		}
		case "/user/checkpassword":
			return u.password != null && u.password.equals(r.s("password")) ? ok() : err(10015, "登录密码错误");
		case "/user/changepassword":
			if (u.password == null || !u.password.equals(r.s("passwordOld"))) {
				return err(10015, "原密码错误");
			}
			if (r.s("passwordNew", "").isEmpty()) {
				return err(10006, "请设置新密码");
			}
			u.password = r.s("passwordNew");
			return ok();
		case "/user/getlastlogininfo": {
			int n = u.logins.size();
			if (n == 0) {
				return m("create_time", 0, "mac_addr", "");
			}
			Object[] l = u.logins.get(n > 1 ? n - 2 : n - 1);
			return m("create_time", l[0], "mac_addr", l[1]);
		}
		case "/user/profits":
			return trading.totalProfits(u);
		case "/user/prodquery":
			return m("available", r2(u.cash), "freeze", r2(trading.frozen(u)), "result", "Y");
		case "/mobile/sendmobilecodeforauth":
			if (!captchaOk(r)) {
				return err(79006, "图片验证码错误");
			}
			issueSms(u.bindMobile);
			return ok();
		case "/mobile/checkmobilecode":
			if (!smsOk(u.bindMobile, r.s("checkcode"))) {
				return err(10004, "短信验证码错误");
			}
			u.phoneAuthOk = true;
			return ok();
		case "/mobile/sendmobilecode": {
			String mobile = r.s("mobile");
			if (!u.phoneAuthOk) {
				return err(10012, "请先验证原手机号");
			}
			if (!isMobile(mobile)) {
				return err(10011, "请输入正确的手机号");
			}
			User other = findUser(mobile);
			if (other != null && other != u) {
				return err(10013, "该手机号已被其他账户使用");
			}
			issueSms(mobile);
			return ok();
		}
		case "/mobile/dosendmobilecode": {
			String mobile = r.s("mobile");
			if (!u.phoneAuthOk) {
				return err(10012, "请先验证原手机号");
			}
			if (!smsOk(mobile, r.s("checkcode"))) {
				return err(10004, "短信验证码错误");
			}
			u.bindMobile = mobile;
			u.phoneAuthOk = false;
			return ok();
		}
		case "/message/getmessagelist": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			List<Msg> all = msgs(u, r);
			int start = r.i("start", 0), limit = r.i("limit", 15);
			for (int i = start; i < all.size() && i < start + limit; i++) {
				Msg g = all.get(i);
				list.add(m("msg_id", g.id, "message_title", g.title, "Msg_content", g.content, "sender_id", 0, "msg_type", g.type,
						"read_status", g.read ? 1 : 0, "create_time", g.time));
			}
			int unread = 0;
			for (Msg g : u.msgs) {
				unread += g.read ? 0 : 1;
			}
			return m("res_data", list, "unread_count", unread);
		}
		case "/message/getmessagelistcnt":
			return m("count", msgs(u, r).size());
		case "/message/getmsgcontent":
			for (Msg g : u.msgs) {
				if (g.id == r.l("msgId", -1)) {
					g.read = true;
					return m("message", "<html><body><h3>" + g.title + "</h3><p>" + g.content + "</p></body></html>");
				}
			}
			return err(10020, "消息不存在");
		case "/message/prereadmassmsg":
			return m("res_data", Collections.singletonList(ok()));
		case "/agreement/getuseragreementlistandsigntime": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<Integer, Long> e : u.signed.entrySet()) {
				list.add(m("id", e.getKey(), "name", agreementName(e.getKey()), "version", "1.0", "publish_time", PUBLISH_TIME,
						"create_time", PUBLISH_TIME, "sign_time", e.getValue()));
			}
			return m("res_data", list);
		}
		case "/agreement/getuserunsignedagreement": {
			String pt = productType(r.s("product_type", r.s("p_type", "")));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String[] a : AGREEMENTS) {
				if ((pt.isEmpty() || pt.equals(a[0])) && !u.signed.containsKey(Integer.valueOf(a[0]))) {
					list.add(m("id", Integer.valueOf(a[0]), "name", a[1], "version", "1.0", "publish_time", PUBLISH_TIME));
				}
			}
			return m("res_data", list);
		}
		case "/agreement/signagreement": {
			String ids = r.s("id", r.s("ids", r.s("agreement_id", r.s("agreement_ids"))));
			if (ids == null || ids.trim().isEmpty()) {
				return err(10030, "请选择要签署的协议");
			}
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			for (String id : ids.split("[,;]")) {
				id = id.trim();
				if (agreementName(id.matches("\\d+") ? Integer.valueOf(id) : -1) == null) {
					res.put(id, m("result", "N", "agreement_id", id, "error_code", 10031, "error_msg", "协议不存在"));
				} else {
					u.signed.put(Integer.valueOf(id), now());
					res.put(id, m("result", "Y", "agreement_id", id));
				}
			}
			return res;
		}
		case "/agreement/getagreementinfo": {
			String name = agreementName(r.i("id", -1));
			if (name == null) {
				return err(10031, "协议不存在");
			}
			return m("result", "Y", "content", "<html><body><h3>" + name + "</h3><p>甲方（平台）与乙方（" + u.nick
					+ "）就点买交易服务达成如下协议……</p></body></html>");
		}
		case "/agreement/articlelist": {
			int pt = r.i("product_type", 1);
			String prod = Trading.productName(pt);
			return m("list", Arrays.asList(m("id", pt * 100 + 1, "name", prod + "点买合作协议"), m("id", pt * 100 + 2, "name", prod + "风险揭示书")));
		}
		case "/agreement/articlecontent": {
			int id = r.i("id", 101);
			String title = Trading.productName(id / 100) + (id % 100 == 2 ? "风险揭示书" : "点买合作协议");
			StringBuilder sb = new StringBuilder("<html><body><h3>" + title + "</h3><table>");
			String[][] rows = { { "投资人", r.s("nickname_t", u.nick) }, { "用户编号", r.s("uid_t", String.valueOf(u.uid)) },
					{ "交易品种", r.s("stockName", "") + " " + r.s("stockCode", "") }, { "点买金额", r.s("fund", "") },
					{ "数量", r.s("amount", "") }, { "持仓类型", r.s("holdType", "") }, { "方向", r.s("buyDirection", "") },
					{ "止盈", r.s("zy", "") }, { "止损", r.s("zs", "") } };
			for (String[] row : rows) {
				sb.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
			}
			return m("content", sb.append("</table></body></html>").toString());
		}
		case "/agreement/getdeferinfo": {
			String pt = r.s("p_type", "stock");
			return m("result", "Y", "p_type", pt, "res_data", "<html><body><h3>递延规则</h3><p>" + Trading.productName(pt)
					+ "交易单到期前可申请递延，每次递延一个交易日，递延费为点买金额的0.18%。</p></body></html>");
		}
		case "/agreement/articlesave":
			return ok();
		case "/quota/quotaget": {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			for (String pt : Trading.PRODUCTS) {
				boolean shares = pt.equals("stock") || pt.equals("stf");
				data.put(pt, m("quota", (double) Trading.quotaTotal(pt), "risk_coefficient", 1.0, "apply_flag",
						u.quotaApply.containsKey(pt) ? 1 : 0, "max_credit_flag", 0, "unit", shares ? 10000 : 1));
			}
			return m("res_data", data);
		}
		case "/quota/increasequota": {
			String pt = r.s("p_type", "stock");
			String idCard = r.s("idCard", "");
			if (r.s("name", "").isEmpty() || !idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
				return err(10040, "请填写正确的姓名和身份证号");
			}
			if (u.quotaApply.containsKey(pt)) {
				return err(10041, "额度申请正在处理中");
			}
			u.quotaApply.put(pt, 1);
			return ok();
		}
		case "/myaccount/getmyaccountamount": {
			String jf = String.format("%.2f", u.points), sp = String.format("%.2f", u.cash);
			return m("amount_jf", jf, "amount_sp", sp, "getamount", m("jf", m("available", jf), "sp", m("available", sp)));
		}
		case "/myaccount/getmyaccountflow": {
			String type = r.s("type", r.s("account_type", ""));
			type = type.equals("6") ? "jf" : type.equals("3") ? "sp" : type; // the app asks by type 6 (points) or 3 (coupons)
			long startId = r.l("startid", 0);
			int limit = r.i("limit", 20), total = 0;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = u.flows.size() - 1; i >= 0; i--) {
				Map<String, Object> f = u.flows.get(i);
				if (!type.isEmpty() && !type.equals(f.get("account_type"))) {
					continue;
				}
				total++;
				if ((startId <= 0 || (Long) f.get("id") < startId) && list.size() < limit) {
					list.add(f);
				}
			}
			return m("total", String.valueOf(total), "count", String.valueOf(list.size()), "res_data", list);
		}
		case "/device/setuserdevice":
			u.devId = r.s("dev_id");
			return ok();
		case "/newestinfo/gethistorybuylist":
			return trading.history(u, r.s("p_type", "stock"), r.i("limit", 10));
		default:
			return null;
		}
	}

	private List<Msg> msgs(User u, Req r) {
		int type = r.i("msg_type", -1), read = r.i("read_status", -1);
		long from = r.l("from_time", -1), to = r.l("to_time", -1);
		List<Msg> list = new ArrayList<Msg>();
		for (int i = u.msgs.size() - 1; i >= 0; i--) {
			Msg g = u.msgs.get(i);
			if ((type < 0 || g.type == type) && (read < 0 || (g.read ? 1 : 0) == read) && (from <= 0 || g.time > from)
					&& (to <= 0 || g.time < to)) {
				list.add(g);
			}
		}
		return list;
	}

	private boolean nickTaken(String nick, User self) {
		for (User o : users.values()) {
			if (o != self && nick.equals(o.nick)) {
				return true;
			}
		}
		return false;
	}

	static String agreementName(int id) {
		for (String[] a : AGREEMENTS) {
			if (a[0].equals(String.valueOf(id))) {
				return a[1];
			}
		}
		return null;
	}

	/** Agreement product type ("1" stock, "2" spif, "3" au, "4" ag, "7" stf, "8" defer) from a code or a name. */
	static String productType(String s) {
		switch (s) {
		case "stock":
			return "1";
		case "spif":
			return "2";
		case "au":
			return "3";
		case "ag":
			return "4";
		case "stf":
			return "7";
		case "defer":
			return "8";
		default:
			return s;
		}
	}

	/** The H5 pages the app opens in its WebView: simple HTML that can call back through jsListener.onFinish. */
	static class Html {
		static final List<String> PAGES = Arrays.asList("/user/deposit", "/user/withdraw", "/user/accountflow",
				"/agreement/showinformation", "/agreement/showagreementinfo", "/prod/bind", "/cpb/gotocpb", "/futures/gethelplist",
				"/callcenter/callservice", "/feedback", "/signup", "/qqtd", "/stock/disallowlist", "/stf/allowlist", "/download");

		static boolean isPage(String p) {
			return PAGES.contains(p);
		}

		static String page(StandInServer s, Req r) {
			User u = r.user;
			String p = r.path, title, body, type = "finish", json = "{}";
			switch (p) {
			case "/prod/bind":
				title = "绑定操盘宝";
				type = "bind";
				if (u != null) {
					u.cpbTblId = 1;
				}
				body = u == null ? "请先登录" : "账户 " + u.mobile + " 已绑定操盘宝";
				break;
			case "/cpb/gotocpb":
			case "/user/deposit":
			case "/user/withdraw":
			case "/user/accountflow": {
				String t = p.equals("/cpb/gotocpb") ? r.s("type", "1") : p.endsWith("deposit") ? "1" : p.endsWith("withdraw") ? "2" : "3";
				title = t.equals("1") ? "充值" : t.equals("2") ? "提现" : "交易流水";
				type = "cpb";
				StringBuilder sb = new StringBuilder();
				double amount = r.d("amount", 0);
				if (u != null && amount > 0 && (t.equals("1") || amount <= u.cash)) {
					// the page takes ?amount= to top up (type 1) or withdraw (type 2) the cash account
					u.cash += t.equals("1") ? amount : t.equals("2") ? -amount : 0;
					if (!t.equals("3")) {
						s.flow(u, "sp", t.equals("1") ? amount : -amount, title, 0);
						sb.append(title).append(" ").append(String.format("%.2f", amount)).append(" 元成功<br>");
					}
				}
				if (u != null) {
					sb.append("操盘宝余额：").append(String.format("%.2f", u.cash)).append(" 元<br>积分：").append(String.format("%.2f", u.points));
					if (t.equals("3")) {
						for (int i = u.flows.size() - 1; i >= 0; i--) {
							Map<String, Object> f = u.flows.get(i);
							sb.append("<br>").append(f.get("usefor")).append(" ").append(f.get("account_type")).append(" ").append(f.get("amount"));
						}
					}
				}
				body = sb.toString();
				break;
			}
			case "/agreement/showinformation": {
				title = r.s("name", "消息详情");
				body = "";
				if (u != null) {
					for (Msg g : u.msgs) {
						if (String.valueOf(g.id).equals(r.s("msgId"))) {
							g.read = true;
							title = g.title;
							body = g.content;
						}
					}
				}
				break;
			}
			case "/agreement/showagreementinfo": {
				String name = agreementName(r.i("agreementId", -1));
				title = name != null ? name : r.s("name", "协议");
				body = title + "（版本 " + r.s("version", "1.0") + "）：甲方（平台）与乙方（用户）就点买交易服务达成如下协议……";
				break;
			}
			case "/feedback":
				title = "意见反馈";
				type = "android//yhfk_backhome";
				body = "<textarea></textarea>";
				break;
			case "/qqtd":
				title = "确权通道";
				type = "android//qqtd_backhome";
				body = "确权服务";
				break;
			case "/signup":
				title = "联合注册";
				body = "联合注册";
				break;
			case "":
				title = "期指模拟盘";
				type = "applySPIFQualification";
				body = "完成模拟交易即可申请期指点买资格";
				break;
			default:
				title = p;
				body = p.endsWith("disallowlist") || p.endsWith("allowlist") ? "今日无调整" : "帮助与客服";
				break;
			}
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><div>"
					+ body + "</div><button id=\"done\" onclick=\"window.jsListener&&jsListener.onFinish('" + type + "','Y','" + json
					+ "')\">确定</button></body></html>";
		}
	}
}
