// Stand-in for the app's backend server: market data part (quotes, stock/broker data files, captcha image), used by the tests and the start command.
package stand.in.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Deterministic quotes: every code gets a daily close series from its hash, and an intraday path of
 * 241 minutes from yesterday's close to today's close. The minute shown "now" is 1 + (minute of the day
 * mod 240), so prices move every minute at any hour. Prices can be pinned for tests.
 */
class Market {

	static final String STOCK_UPDATE_TIME = "20260101120000";
	static final String BROKER_VERSION = "20260101";
	static final TimeZone CN = TimeZone.getTimeZone("GMT+08:00");

	/** code, code_shsz, name, abbr, base price (0 = from hash). */
	static final String[][] STOCKS = { { "600000", "sh600000", "浦发银行", "PFYH", "10.5" }, { "600036", "sh600036", "招商银行", "ZSYH", "35" },
			{ "600519", "sh600519", "贵州茅台", "GZMT", "1500" }, { "601318", "sh601318", "中国平安", "ZGPA", "48" },
			{ "600028", "sh600028", "中国石化", "ZGSH", "6.2" }, { "601398", "sh601398", "工商银行", "GSYH", "6.8" },
			{ "000001", "sz000001", "平安银行", "PAYH", "11.2" }, { "000002", "sz000002", "万科A", "WKA", "8.5" },
			{ "000651", "sz000651", "格力电器", "GLDQ", "40" }, { "000858", "sz000858", "五粮液", "WLY", "130" },
			{ "300059", "sz300059", "东方财富", "DFCF", "22" }, { "002415", "sz002415", "海康威视", "HKWS", "30" },
			{ "000803", "sz000803", "*ST金宇", "STJY", "3.2" } };
	/** Graded B funds for stf: code, code_shsz, name, abbr, base, full name. */
	static final String[][] FUNDS = { { "150019", "sz150019", "银华锐进", "YHRJ", "1.05", "银华深证100指数分级B" },
			{ "150023", "sz150023", "申万进取", "SWJQ", "0.85", "申万菱信深成指分级B" },
			{ "150153", "sz150153", "创业板B", "CYBB", "1.2", "富国创业板指数分级B" },
			{ "150172", "sz150172", "证券B", "ZQB", "0.95", "申万菱信申万证券行业分级B" } };
	static final String[][] INDICES = { { "999999", "sh000001", "上证指数", "SZZS", "3200" }, { "399001", "sz399001", "深证成指", "SZCZ", "10500" },
			{ "399006", "sz399006", "创业板指", "CYBZ", "2100" } };

	private final Map<String, Double> pinned = new HashMap<String, Double>();
	/** The servertime quotes report ("yyyy-MM-dd HH:mm:ss"), or null for the clock (+08:00). */
	String serverTime;

	/** A reply body sent as is with the JSON content type. */
	static class Raw {
		final byte[] bytes;

		Raw(String ascii) {
			bytes = ascii.getBytes(StandardCharsets.US_ASCII);
		}
	}

	void pin(String code, Double price) {
		if (price == null) {
			pinned.remove(key(code));
		} else {
			pinned.put(key(code), price);
		}
	}

	// ---------------------------------------------------------------- names and prices

	/** Lookup key: "sh600000", "sh.600000", "600000" all give "600000"; futures codes upper-cased. */
	static String key(String code) {
		String c = code == null ? "" : code.trim().toUpperCase();
		if (c.matches("SH\\.?000001")) {
			return "999999"; // the Shanghai composite, not 000001 of Shenzhen
		}
		if (c.matches("(SH|SZ)\\.?\\d{6}")) {
			c = c.replaceFirst("(SH|SZ)\\.?", "");
		}
		return c;
	}

	static String[] find(String code) {
		String k = key(code);
		for (String[][] t : new String[][][] { STOCKS, FUNDS, INDICES }) {
			for (String[] s : t) {
				if (s[0].equals(k)) {
					return s;
				}
			}
		}
		return null;
	}

	static String name(String code) {
		String k = key(code);
		String[] s = find(k);
		if (s != null) {
			return s[2];
		}
		if (k.startsWith("IF")) {
			return "股指" + k.substring(2); // no other digits: FutureBuyFragment titles the contract by the digits of its name
		}
		if (k.startsWith("AU")) {
			return "黄金T+D";
		}
		if (k.startsWith("AG")) {
			return "白银T+D";
		}
		return code;
	}

	static double base(String code) {
		String k = key(code);
		String[] s = find(k);
		if (s != null) {
			return Double.parseDouble(s[4]);
		}
		if (k.startsWith("IF")) {
			return 3900;
		}
		if (k.startsWith("AU")) {
			return 480;
		}
		if (k.startsWith("AG")) {
			return 6000;
		}
		return 5 + Math.abs(k.hashCode() % 4500) / 100.0;
	}

	static double tick(String code) {
		String k = key(code);
		return k.startsWith("IF") ? 0.2 : k.startsWith("AG") ? 1 : find(k) != null && Double.parseDouble(find(k)[4]) < 2 ? 0.001 : 0.01;
	}

	static double round(String code, double v) {
		double t = tick(code);
		return Math.round(Math.round(v / t) * t * 1000) / 1000.0;
	}

	private static double h(String code, int salt) {
		return ((key(code) + "#" + salt).hashCode() & 0xffff) / 65536.0 * Math.PI * 2;
	}

	/** The day the series is at (days since 1970-01-01), or null for today at +08:00. */
	Long day;

	long today() {
		return day != null ? day : Math.floorDiv(System.currentTimeMillis() + 8 * 3600000L, 86400000L);
	}

	static boolean weekend(long day) {
		long dow = Math.floorMod(day + 3, 7); // 0 = Monday
		return dow >= 5;
	}

	static long prevDay(long day) {
		do {
			day--;
		} while (weekend(day));
		return day;
	}

	static double close(String code, long day) {
		return base(code) * (1 + 0.06 * Math.sin(day * 0.37 + h(code, 1)) + 0.03 * Math.sin(day * 1.9 + h(code, 2)));
	}

	static double open(String code, long day) {
		return close(code, prevDay(day)) * (1 + 0.004 * Math.sin(day * 2.3 + h(code, 3)));
	}

	/** Price at minute i (0..240) of the day. */
	static double at(String code, long day, int i) {
		double o = open(code, day), c = close(code, day);
		return o + (c - o) * i / 240.0 + o * 0.006 * Math.sin(i * 0.15 + h(code, 4)) * Math.sin(i * Math.PI / 240);
	}

	static long volumeAt(String code, long day, int i) {
		return 100 * (20 + Math.abs(((key(code) + day + "/" + i).hashCode()) % 500));
	}

	/** The current minute index 1..240. */
	static int minuteNow() {
		long ms = System.currentTimeMillis() + 8 * 3600000L;
		int tod = (int) (Math.floorMod(ms, 86400000L) / 60000);
		return 1 + tod % 240;
	}

	static String minuteTime(int i) {
		int t = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + (i - 120);
		return String.format("%02d:%02d:00", t / 60, t % 60);
	}

	static String date(long day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(day * 86400000L));
	}

	/** The live price of a code (pinned, else the series at this minute). */
	double price(String code) {
		Double p = pinned.get(key(code));
		return p != null ? p : round(code, at(code, today(), minuteNow()));
	}

	double yClose(String code) {
		return round(code, close(code, prevDay(today())));
	}

	/** Open, high, low, volume and amount of today up to now. */
	private double[] day(String code) {
		long d = today();
		int m = minuteNow();
		double hi = 0, lo = Double.MAX_VALUE, vol = 0, amt = 0;
		for (int i = 0; i <= m; i++) {
			double p = i == m ? price(code) : at(code, d, i);
			hi = Math.max(hi, p);
			lo = Math.min(lo, p);
			long v = volumeAt(code, d, i);
			vol += v;
			amt += v * p;
		}
		return new double[] { round(code, open(code, d)), round(code, hi), round(code, lo), vol, Math.round(amt) };
	}

	// ---------------------------------------------------------------- quote replies

	Object quote(StandInServer.Req r, String p) {
		String code = r.s("name", r.s("code", r.s("stock_code", r.s("codes", r.s("stockcode")))));
		switch (p) {
		case "/gethq":
			return handicap(code == null ? "sh.999999" : code);
		case "/getmins":
			return minutes(code == null ? "sh.999999" : code);
		case "/get_kline":
			return kline(code == null ? "sh.999999" : code, r.i("day_count", 1));
		case "/gethqs": {
			List<Object> list = new ArrayList<Object>();
			for (String c : (code == null || code.trim().isEmpty() ? "sh.999999" : code).split("[;,]")) {
				if (!c.trim().isEmpty()) {
					double[] d = day(c.trim());
					list.add(StandInServer.m("stockcode", c.trim(), "stockname", name(c), "New", price(c), "YClose", yClose(c), "Open", d[0],
							"High", d[1], "Low", d[2], "volume", (long) d[3], "amount", (long) d[4]));
				}
			}
			return StandInServer.m("records", list);
		}
		case "/v1/tpo/price":
		case "/v1/if/price":
			return StandInServer.m("stockcode", code, "New", price(code), "YClose", yClose(code));
		case "/v1/tpo/status":
			return StandInServer.m("stockcode", code, "msg", "", "state", "0");
		case "/v1/if/poolstock": {
			String c = Trading.poolCode("spif");
			return StandInServer.m("stock_code", c, "stock_name", name(c));
		}
		default:
			return null;
		}
	}

	/** The order book; amount is the money traded in hundreds of yuan, as the app reads it. */
	Map<String, Object> handicap(String code) {
		double n = price(code), yc = yClose(code), t = tick(code);
		double[] d = day(code);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(CN);
		Map<String, Object> q = StandInServer.m("stockcode", code, "stockname", name(code), "markettime",
				date(today()) + " " + minuteTime(minuteNow()), "servertime", serverTime != null ? serverTime : f.format(new Date()), "New", n, "YClose", yc, "Open", d[0], "High",
				d[1], "Low", d[2], "amount", (long) (d[4] / 100), "volume", (long) d[3], "price_max", round(code, yc * 1.1), "price_min", round(code, yc * 0.9),
				"PreSettlementPrice", yc);
		for (int i = 1; i <= 5; i++) {
			q.put("Buy" + i, round(code, n - i * t));
			q.put("BuyVol" + i, (int) (volumeAt(code, i, minuteNow()) / 10));
			q.put("Sell" + i, round(code, n + i * t));
			q.put("SellVol" + i, (int) (volumeAt(code, -i, minuteNow()) / 10));
		}
		return q;
	}

	/** The whole day up to now: the app's charts replace their data with each reply, so from_time is not used to cut it. */
	Map<String, Object> minutes(String code) {
		long d = today();
		int m = minuteNow();
		List<double[]> recs = new ArrayList<double[]>();
		for (int i = 0; i <= m; i++) {
			recs.add(new double[] { i == m ? price(code) : round(code, at(code, d, i)), volumeAt(code, d, i) });
		}
		double[] dd = day(code);
		return StandInServer.m("stockcode", code, "stockname", name(code), "Yclose", yClose(code), "Open", dd[0], "High", dd[1], "Low", dd[2],
				"New", price(code), "markettime", date(d) + " " + minuteTime(m), "Count", recs.size(), "records", recs);
	}

	Map<String, Object> kline(String code, int n) {
		n = Math.max(1, Math.min(n, 500));
		List<Long> days = new ArrayList<Long>();
		long d = weekend(today()) ? prevDay(today()) : today();
		for (int i = 0; i < n; i++, d = prevDay(d)) {
			days.add(0, d);
		}
		List<Object> recs = new ArrayList<Object>();
		for (long day : days) {
			double o = round(code, open(code, day)), c = day == today() ? price(code) : round(code, close(code, day));
			double hi = round(code, Math.max(o, c) * (1 + 0.01 * Math.abs(Math.sin(day * 2.1 + h(code, 5)))));
			double lo = round(code, Math.min(o, c) * (1 - 0.01 * Math.abs(Math.sin(day * 1.7 + h(code, 6)))));
			long vol = 100000L * (50 + Math.abs((key(code) + day).hashCode() % 400));
			recs.add(StandInServer.m("date", day * 86400 + 7 * 3600, "Open", o, "High", hi, "Low", lo, "New", c, "YClose",
					round(code, close(code, prevDay(day))), "Volume", vol, "Amount", Math.round(vol * c)));
		}
		return StandInServer.m("stockcode", code, "stockname", name(code), "Count", recs.size(), "records", recs);
	}

	// ---------------------------------------------------------------- data files for the local DBs

	Object dataFile(String name) {
		List<Object> list = new ArrayList<Object>();
		String created = "2026-01-01 12:00:00";
		if (name.equals("stock_list.json")) {
			int id = 1;
			for (String[][] t : new String[][][] { STOCKS, FUNDS }) {
				for (String[] s : t) {
					list.add(StandInServer.m("id", String.valueOf(id++), "code", s[0], "code_shsz", s[1], "name", s[2], "abbr", s[3],
							"create_time", created));
				}
			}
		} else if (name.equals("broker/index.json")) {
			list.add("brokers_1.json");
		} else if (name.equals("broker/brokers_1.json")) {
			String[][] b = { { "1", "国泰君安证券" }, { "2", "华泰证券" }, { "3", "中信证券" } };
			String[][] places = { { "1", "上海", "1", "上海市", "浦东新区营业部" }, { "2", "北京", "2", "北京市", "朝阳区营业部" },
					{ "3", "广东", "3", "深圳市", "福田区营业部" } };
			int dep = 1;
			for (String[] t : b) {
				for (String[] pl : places) {
					list.add(StandInServer.m("trader_id", Integer.valueOf(t[0]), "name", t[1], "department_id", dep++, "department",
							pl[3] + pl[4], "province_id", Integer.valueOf(pl[0]), "province", pl[1], "city_id", Integer.valueOf(pl[2]), "city",
							pl[3], "create_time", created));
				}
			}
		} else {
			return null;
		}
		return new Raw(StandInServer.ascii(new com.google.gson.Gson().toJson(list)));
	}

	// ---------------------------------------------------------------- captcha PNG

	private static final String[] DIGITS = { "01110100011001110101110011000101110", "00100011000010000100001000010001110",
			"01110100010000100010001000100011111", "11111000100010000010000011000101110", "00010001100101010010111110001000010",
			"11111100001111000001000011000101110", "00110010001000011110100011000101110", "11111000010001000100010000100001000",
			"01110100011000101110100011000101110", "01110100011000101111000010001001100" };

	/** A w x h RGB PNG showing the digits of code, with some noise; drawn and encoded by hand. */
	byte[] captchaPng(String code, int w, int h) {
		w = Math.max(40, Math.min(w, 800));
		h = Math.max(16, Math.min(h, 400));
		int[] px = new int[w * h];
		Arrays.fill(px, 0xEEF2F7);
		java.util.Random rnd = new java.util.Random(code.hashCode());
		for (int i = 0; i < w * h / 12; i++) {
			px[rnd.nextInt(w * h)] = 0x9AA5B8;
		}
		int cell = w / code.length(), s = Math.max(1, Math.min((cell - 2) / 5, (h - 4) / 7));
		for (int c = 0; c < code.length(); c++) {
			String g = DIGITS[code.charAt(c) - '0'];
			int x0 = c * cell + (cell - 5 * s) / 2, y0 = (h - 7 * s) / 2 + rnd.nextInt(3) - 1, color = 0x203060 + c * 0x301000;
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 5; col++) {
					if (g.charAt(row * 5 + col) == '1') {
						for (int dy = 0; dy < s; dy++) {
							for (int dx = 0; dx < s; dx++) {
								int x = x0 + col * s + dx, y = y0 + row * s + dy;
								if (x >= 0 && x < w && y >= 0 && y < h) {
									px[y * w + x] = color;
								}
							}
						}
					}
				}
			}
		}
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int v = px[y * w + x];
					raw.write(v >> 16 & 255);
					raw.write(v >> 8 & 255);
					raw.write(v & 255);
				}
			}
			Deflater def = new Deflater();
			def.setInput(raw.toByteArray());
			def.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!def.finished()) {
				z.write(buf, 0, def.deflate(buf));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

}
