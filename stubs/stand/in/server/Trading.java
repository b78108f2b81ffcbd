// Stand-in for the app's backend server: trading part (stock, stf, spif, au, ag orders and the /public/ trading endpoints), used by the tests and the start command.
package stand.in.server;

import static stand.in.server.StandInServer.err;
import static stand.in.server.StandInServer.m;
import static stand.in.server.StandInServer.now;
import static stand.in.server.StandInServer.ok;
import static stand.in.server.StandInServer.r2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stand.in.server.StandInServer.Req;
import stand.in.server.StandInServer.User;

/**
 * One order engine for the five products. An order moves: pre_buy_order (a reservation holding match ids)
 * -> buy_order -> no_response_buys (market, filled on the next buy_status poll or after 3 s) or
 * no_report_buys (trigger price, filled when the price crosses it) -> todo_orders (held) -> sell_order:
 * settlements (market) or no_report_sells (trigger) -> settlements. Stop-loss/take-profit of the scheme
 * settle a held order. Cancelled and refused orders go to fail_orders.
 */
class Trading {

	static final String[] PRODUCTS = { "stock", "stf", "spif", "au", "ag" };
	static final int INVESTER_ID = 9001;
	static final String INVESTER = "投资人甲";

	enum OrderList {
		NO_REPORT_BUY(1, "点买待触发"), NO_RESPONSE(2, "点买委托中"), TODO(3, "持仓中"), NO_REPORT_SELL(18, "点卖待触发"), FAILED(6, "点买失败"),
		CANCELLED(7, "已撤单"), SETTLED(8, "已结算");

		final int state;
		final String title;

		OrderList(int state, String title) {
			this.state = state;
			this.title = title;
		}

		boolean active() {
			return this == NO_REPORT_BUY || this == NO_RESPONSE || this == TODO || this == NO_REPORT_SELL;
		}
	}

	static class Scheme {
		int num, ruleType, zs, zy, subType = 1, operType = 1, amount, fund;
		double earnest, fee, tradeFee, invertFee;
	}

	static class Order {
		int id, matchId, amount, dir = 1, buyWay, sellWay, feeAcct, clearType, deferTimes, deferToday, dissentTimes;
		long uid, createTime, buyTime, sellTime, endTime;
		String product, code, name, stateName, sellType = "";
		double fund, earnest, fee, startPrice, buyPrice, sellPrice, sellTrigger, profit, userProfit, stopLoss, takeProfit;
		boolean buyAbove, sellAbove;
		Scheme scheme;
		OrderList list;
	}

	private final StandInServer s;
	private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	private final Map<Integer, Order> reservations = new LinkedHashMap<Integer, Order>();
	private final Map<Integer, Integer> defers = new LinkedHashMap<Integer, Integer>(); // defer id -> order id
	private final List<Map<String, Object>> dissents = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> fixes = new ArrayList<Map<String, Object>>();
	private int nextId = 1001, nextMatch = 5001, nextDefer = 7001, nextDissent = 301, nextFix = 401;

	Trading(StandInServer s) {
		this.s = s;
	}

	// ---------------------------------------------------------------- product tables

	static boolean shares(String p) {
		return p.equals("stock") || p.equals("stf");
	}

	/** Money per price point and unit of amount. */
	static double mult(String p) {
		return p.equals("spif") || p.equals("au") ? 10 : 1;
	}

	static String productName(Object p) {
		switch (String.valueOf(p)) {
		case "stock":
		case "1":
			return "股票";
		case "spif":
		case "2":
			return "期指";
		case "au":
		case "3":
			return "黄金";
		case "ag":
		case "4":
			return "白银";
		case "stf":
		case "7":
		case "9":
			return "分级基金";
		default:
			return "";
		}
	}

	static int quotaTotal(String p) {
		return p.equals("stock") ? 1000000 : p.equals("stf") ? 500000 : p.equals("spif") ? 10 : 20;
	}

	static String poolCode(String p) {
		if (p.equals("spif")) {
			SimpleDateFormat f = new SimpleDateFormat("yyMM");
			f.setTimeZone(Market.CN);
			return "IF" + f.format(new Date());
		}
		return p.equals("au") ? "AUTD" : "AGTD";
	}

	static int[] funds(String p) {
		return p.equals("stock") ? new int[] { 10000, 20000, 50000, 100000, 200000 } : p.equals("stf") ? new int[] { 10000, 20000, 50000 } : p.equals("spif") ? new int[0] : new int[] { 1, 2, 5, 10 }; // au/ag: lots
	}

	static List<Scheme> schemes(String p) {
		List<Scheme> list = new ArrayList<Scheme>();
		if (p.equals("stock")) {
			int n = 1;
			for (int rule : new int[] { 101, 102 }) {
				for (int zs : new int[] { -500, -800, -1000 }) {
					Scheme c = new Scheme();
					c.num = n++;
					c.ruleType = rule;
					c.subType = rule == 101 ? 0 : 5; // T+1, and T+1|D that may be deferred up to 5 times
					c.zs = zs;
					c.zy = rule == 101 ? 1500 : 2000;
					c.earnest = -zs;
					c.fee = rule == 101 ? 18 : 30;
					c.tradeFee = 5;
					list.add(c);
				}
			}
		} else if (p.equals("stf")) {
			int n = 101;
			for (int rule : new int[] { 101, 102 }) { // T+1, and T+1|D that may be deferred up to 5 times
				for (int fund : funds(p)) {
					for (int zs : new int[] { -500, -800 }) {
						Scheme c = new Scheme();
						c.num = n++;
						c.ruleType = rule;
						c.subType = rule == 101 ? 0 : 5;
						c.fund = fund;
						// each scheme's amounts are for its own fund
						c.zs = zs * fund / 10000;
						c.zy = (rule == 101 ? 1500 : 2000) * fund / 10000;
						c.earnest = -c.zs;
						c.fee = (rule == 101 ? 18 : 30) * fund / 10000;
						c.tradeFee = 5 * fund / 10000;
						list.add(c);
					}
				}
			}
		} else {
			int n = p.equals("spif") ? 201 : p.equals("au") ? 301 : 401;
			int[] zss = p.equals("spif") ? new int[] { -1000, -2000, -3000 } : p.equals("au") ? new int[] { -300, -500, -800 } : new int[] { -200, -400, -600 };
			for (int oper : new int[] { 1, 2 }) {
				for (int zs : zss) {
					Scheme c = new Scheme();
					c.num = n++;
					c.ruleType = 201;
					c.operType = oper;
					c.zs = zs;
					c.zy = -zs * (p.equals("spif") ? 3 : 2);
					c.earnest = -zs;
					c.fee = p.equals("spif") ? 30 : p.equals("au") ? 20 : 15;
					c.tradeFee = Math.round(c.fee / 3);
					c.amount = 1;
					list.add(c);
				}
			}
		}
		return list;
	}

	static Scheme scheme(String p, int num) {
		for (Scheme c : schemes(p)) {
			if (c.num == num) {
				return c;
			}
		}
		return null;
	}

	/** Service fee of a scheme (per 10000 of the fund for stock, per order otherwise; fund B schemes carry their own); cheaper from 100000 up. */
	static double fee(String p, Scheme c, double fund) {
		return shares(p) && fund >= 100000 ? c.fee - 2 : c.fee;
	}

	static boolean forbidden(String code) {
		return "000803".equals(Market.key(code)) || "150172".equals(Market.key(code));
	}

	// ---------------------------------------------------------------- dispatch

	Object handle(Req r, String p) {
		String[] a = p.split("/");
		if (a.length != 3) {
			return null;
		}
		String prod = a[1], op = a[2];
		User u = r.user;
		if (prod.equals("public")) {
			switch (op) {
			case "get_pool_code": {
				String pt = r.s("p_type", "spif");
				String code = poolCode(pt);
				return m("0", m("stock_code", code, "stock_name", Market.name(code)));
			}
			case "trigger_price_range":
				return m("min_percent", "-0.08", "max_percent", "0.08");
			case "hold_time": {
				String pt = r.s("p_type", "stock");
				return m("time", shares(pt) ? "T+1日14:50前可点卖，可递延" : "当日15:00前平仓");
			}
			case "check_buy_qualification":
				return m("result", u != null && u.futuresUnqualified ? "N" : "Y");
			default:
				break;
			}
			if (u == null) {
				return err(10010, "请先登录");
			}
			refresh(u);
			switch (op) {
			case "get_user_quota":
				return quota(u);
			case "user_dissent_orders":
			case "dissent_orders":
				return page(u, dissents, r, r.s("p_type"));
			case "amendments":
				return page(u, fixes, r, r.s("p_type"));
			case "dissent_order":
				return dissent(u, r, r.s("p_type", "stock"));
			case "amendments_pay":
				return pay(u, r);
			default:
				return null;
			}
		}
		if (!Arrays.asList(PRODUCTS).contains(prod)) {
			return null;
		}
		// the catalogue (schemes, fund list, buyable amounts, forbid checks) is open before login
		boolean open = op.matches("schemes_v2|schemas|schemes_v2_detail|fund_list|avail_stocks|check_(dis)?allow_stock");
		if (u == null && !open) {
			return err(10010, "请先登录");
		}
		if (u != null) {
			refresh(u);
		}
		switch (op) {
		case "schemes_v2":
		case "schemas":
			return prod.equals("stf") ? stfSchemes() : schemesV2(prod);
		case "schemes_v2_detail":
			return schemesDetail(prod, r.s("stock_code", r.s("code", "")));
		case "fund_list":
			return fundList();
		case "avail_stocks": {
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			String code = r.s("stock_code", "");
			double price = s.market.price(code);
			for (String f : r.s("funds", "").split(",")) {
				f = f.trim();
				if (f.matches("\\d+(\\.\\d+)?")) {
					int amount = forbidden(code) ? 0 : (int) (Double.parseDouble(f) / price / 100) * 100;
					res.put(f.replaceAll("\\.0+$", ""), m("amount", amount, "percent",
							String.format("%.2f", amount == 0 ? 0 : amount * price / Double.parseDouble(f) * 100)));
				}
			}
			return res;
		}
		case "check_disallow_stock":
			return m("result", forbidden(r.s("stock_code")) ? "N" : "Y");
		case "check_allow_stock": {
			String k = Market.key(r.s("stock_code"));
			for (String[] f : Market.FUNDS) {
				if (f[0].equals(k)) {
					return ok();
				}
			}
			return m("result", "N");
		}
		case "pre_buy_order":
			return preBuy(u, prod, r);
		case "buy_order":
			return buy(u, prod, r);
		case "buy_status":
			return buyStatus(u, prod, r.s("p_id", ""));
		case "cancel_buy_order":
			// releases the reservations of a pre-order; an order already placed from them stays (the app sends this on leaving the commit screen)
			for (int id : ids(r.s("match_ids", ""))) {
				reservations.remove(id);
			}
			return ok();
		case "change_buy_price":
		case "change_sell_price":
			return change(u, r, op.equals("change_buy_price"));
		case "sell_order":
			return sell(u, prod, r);
		case "sell_status":
			return sellStatus(u, r.s("p_id", ""));
		case "get_sell_info": {
			Order o = order(u, r.i("p_id", -1));
			return o == null ? err(30102, "交易单不存在") : m("create_time", o.sellTime > 0 ? o.sellTime : now());
		}
		case "profit": {
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			for (int id : ids(r.s("p_id_arr", r.s("p_id", "")))) {
				Order o = order(u, id);
				if (o == null) {
					res.put(String.valueOf(id), m("cur_price", 0, "y_close", 0, "profit", 0, "buy_deal_price_avg", 0, "sell_deal_price_avg", 0,
							"sell_start_price", 0, "state", -1, "state_name", "--"));
				} else {
					Map<String, Object> rec = rec(o);
					Map<String, Object> x = new LinkedHashMap<String, Object>();
					for (String k : new String[] { "cur_price", "y_close", "profit", "buy_deal_price_avg", "sell_deal_price_avg",
							"sell_start_price", "state", "state_name" }) {
						x.put(k, rec.get(k));
					}
					res.put(String.valueOf(id), x);
				}
			}
			return res;
		}
		case "todo_orders":
			return list(u, prod, r, OrderList.TODO, OrderList.NO_REPORT_SELL);
		case "no_report_buys":
			return list(u, prod, r, OrderList.NO_REPORT_BUY);
		case "no_response_buys":
			return list(u, prod, r, OrderList.NO_RESPONSE);
		case "no_report_sells":
			return list(u, prod, r, OrderList.NO_REPORT_SELL);
		case "fail_orders":
			return list(u, prod, r, OrderList.FAILED, OrderList.CANCELLED);
		case "timeout_orders":
			return list(u, prod, r);
		case "settlements": {
			Map<String, Object> res = list(u, prod, r, OrderList.SETTLED);
			res.put("total", Long.valueOf((String) res.get("total")));
			return res;
		}
		case "details": {
			Order o = order(u, r.i("p_id", -1));
			return o == null || !o.product.equals(prod) ? err(30102, "交易单不存在") : detail(o, u);
		}
		case "pre_defer_order":
		case "defer_order":
		case "defer_status":
			return shares(prod) ? defer(u, op, r) : null;
		case "dissent_order":
			return dissent(u, r, prod);
		case "user_dissent_orders":
			return page(u, dissents, r, prod);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- schemes

	private static Map<String, Object> schemeMap(Scheme c) {
		return m("scheme_num", c.num, "rule_type", c.ruleType, "zs", c.zs, "zy", c.zy, "earnest", c.earnest, "sub_type", c.subType, "oper_type",
				c.operType, "fee", c.fee, "trade_fee", c.tradeFee, "feeshow", c.fee, "invert_fee", c.invertFee, "amount", c.amount, "feinong", 0);
	}

	private Object schemesV2(String p) {
		List<Object> list = new ArrayList<Object>();
		Set<Integer> funds = new LinkedHashSet<Integer>();
		for (int f : funds(p)) {
			funds.add(f);
		}
		for (Scheme c : schemes(p)) {
			list.add(schemeMap(c));
			if (funds(p).length == 0) {
				funds.add((int) c.earnest);
			}
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmm");
		f.setTimeZone(Market.CN);
		return m("fund", new ArrayList<Integer>(funds), "schemes", list, "save_time", f.format(new Date()));
	}

	/** {details:[{index, fund, scheme_num, fee, trade_fee, feeshow, invert_fee}]} (Schemes2Detail's Gson shape); empty for a forbidden code. */
	private Object schemesDetail(String p, String code) {
		List<Object> res = new ArrayList<Object>();
		if (forbidden(code)) {
			return m("details", res);
		}
		int i = 0;
		for (Scheme c : schemes(p)) {
			int[] fs = funds(p).length > 0 ? funds(p) : new int[] { (int) c.earnest };
			for (int f : fs) {
				double fee = fee(p, c, f);
				res.add(m("index", i, "fund", f, "scheme_num", c.num, "fee", fee, "trade_fee", c.tradeFee, "feeshow", fee, "invert_fee",
						c.invertFee));
				i++;
			}
		}
		return m("details", res);
	}

	private Object stfSchemes() {
		Map<String, Object> res = m("start_time", "09:30:00", "stop_time", "14:50:00");
		for (Scheme c : schemes("stf")) {
			res.put(String.valueOf(c.num), m("zs", c.zs, "zy", c.zy, "fee", c.fee, "fee_total", c.fee + c.tradeFee, "earnest", c.earnest,
					"invert_fee", c.invertFee, "trade_fee", c.tradeFee, "rule_type", c.ruleType, "fund", c.fund, "sub_type", c.subType,
					"scheme_num", c.num, "stop_time", "14:50:00"));
		}
		return res;
	}

	private Object fundList() {
		List<Object> funds = new ArrayList<Object>();
		for (String[] f : Market.FUNDS) {
			funds.add(m("stock_code", f[0], "stock_name", f[2], "stock_code_shsz", f[1], "abs", f[3], "stock_full_name", f[5], "stock_names",
					f[2] + "," + f[3], "stock_buy", forbidden(f[0]) ? "1" : "0"));
		}
		return m("group_list", Arrays.asList("分级B"), "childer_list", Arrays.asList(funds));
	}

	// ---------------------------------------------------------------- order flow

	private Object preBuy(User u, String p, Req r) {
		if ("N".equals(s.tradeTime.get(p))) {
			return err(30030, "当前为非交易时间");
		}
		String code = r.s("stock_code", "");
		if (code.isEmpty()) {
			return err(30020, "请选择点买品种");
		}
		String pt = StandInServer.productType(p);
		if (!u.signed.containsKey(Integer.valueOf(pt))) {
			// an agreement the app did not ask the user to sign first (e.g. one published since): the app looks up the unsigned ones
			Map<String, Object> e = err(10002, "请先签署协议");
			e.put("product_type", pt);
			return e;
		}
		Scheme c = scheme(p, r.i("scheme_num", -1));
		if (c == null) {
			return err(30007, "方案已变更，请重新选择");
		}
		if (p.equals("stock") && forbidden(code)) {
			return err(30021, "该股票今日禁止点买");
		}
		if (p.equals("stf") && notStfFund(code)) {
			return err(30021, "该品种不可点买");
		}
		double price = s.market.price(code);
		int amount = r.i("stock_amount", 0), times = shares(p) ? 1 : Math.max(1, r.i("times", 1));
		double fund, earnest, fee;
		if (shares(p)) {
			fund = p.equals("stf") ? c.fund : r.d("stock_fund", 0);
			boolean known = p.equals("stf");
			for (int f : funds(p)) {
				known |= f == fund;
			}
			if (!known) {
				return err(30015, "点买金额已变更，请重新选择");
			}
			if (amount <= 0 || amount % 100 != 0 || amount * price > fund * 1.05) {
				return err(31212, "可买股数已变化，请重新选择");
			}
			// fund B charges what its scheme shows (bond, and fee_total); stock schemes are per 10000
			earnest = p.equals("stf") ? c.earnest : c.earnest * fund / 10000;
			fee = p.equals("stf") ? c.fee + c.tradeFee : fee(p, c, fund) * fund / 10000;
		} else {
			if (!poolCode(p).equalsIgnoreCase(Market.key(code))) {
				return err(30013, "当前合约已变更");
			}
			amount = amount > 0 ? amount : c.amount;
			fund = Math.round(price * amount * mult(p));
			earnest = c.earnest;
			fee = c.fee;
		}
		if (used(u, p) + (shares(p) ? fund : amount * times) > quotaTotal(p)) {
			return err(30016, "点买额度不足");
		}
		int feeAcct = r.i("fee_account_type", 4);
		if (feeAcct == 6 && u.points < fee * times) {
			return err(30023, "积分不足");
		}
		if (u.cash < (earnest + (feeAcct == 6 ? 0 : fee)) * times) {
			return err(30014, "操盘宝余额不足");
		}
		List<Integer> matchIds = new ArrayList<Integer>();
		for (int t = 0; t < times; t++) {
			Order o = new Order();
			o.matchId = nextMatch++;
			o.uid = u.uid;
			o.product = p;
			o.code = code;
			o.name = r.s("stock_name", Market.name(code));
			o.amount = amount;
			o.fund = fund;
			o.earnest = r2(earnest);
			o.fee = r2(fee);
			o.feeAcct = feeAcct;
			o.scheme = c;
			o.dir = shares(p) ? 1 : r.i("buy_type", c.operType) == 2 ? 2 : 1;
			o.startPrice = r.d("price", price);
			o.stopLoss = p.equals("stock") ? c.zs * fund / 10000 : c.zs;
			o.takeProfit = p.equals("stock") ? c.zy * fund / 10000 : c.zy;
			reservations.put(o.matchId, o);
			matchIds.add(o.matchId);
		}
		return m("pos_nickname", INVESTER, "pos_invester_id", INVESTER_ID, "pos_match_ids", matchIds);
	}

	int reservations(User u) {
		int n = 0;
		for (Order o : reservations.values()) {
			n += o.uid == u.uid ? 1 : 0;
		}
		return n;
	}

	private boolean notStfFund(String code) {
		String k = Market.key(code);
		for (String[] f : Market.FUNDS) {
			if (f[0].equals(k)) {
				return false;
			}
		}
		return true;
	}

	private Object buy(User u, String p, Req r) {
		List<Integer> pids = new ArrayList<Integer>();
		int buyWay = p.equals("au") || p.equals("ag") ? 0 : r.i("buy_way", 0);
		double trigger = r.d("price", 0);
		for (int mid : ids(r.s("match_ids", ""))) {
			Order o = reservations.get(mid);
			if (buyWay == 1 && trigger > 0 && o != null && !inRange(o.code, trigger)) {
				return err(30017, "触发价超出允许范围");
			}
		}
		for (int mid : ids(r.s("match_ids", ""))) {
			Order o = reservations.get(mid);
			if (o == null || o.uid != u.uid || !o.product.equals(p)) {
				continue;
			}
			reservations.remove(mid);
			o.id = nextId++;
			o.createTime = now();
			o.buyWay = buyWay;
			orders.put(o.id, o);
			pids.add(o.id);
			double cashNeed = o.earnest + (o.feeAcct == 6 ? 0 : o.fee);
			if (u.cash < cashNeed || (o.feeAcct == 6 && u.points < o.fee)) {
				o.list = OrderList.FAILED;
				o.stateName = "资金不足，点买失败";
				continue;
			}
			u.cash -= cashNeed;
			s.flow(u, "sp", -o.earnest, "冻结履约保证金", o.id);
			if (o.feeAcct == 6) {
				u.points -= o.fee;
				s.flow(u, "jf", -o.fee, "积分抵扣服务费", o.id);
			} else {
				s.flow(u, "sp", -o.fee, "点买服务费", o.id);
			}
			double now = s.market.price(o.code);
			if (buyWay == 1 && trigger > 0) {
				o.list = OrderList.NO_REPORT_BUY;
				o.startPrice = trigger;
				o.buyAbove = trigger > now;
			} else {
				o.list = OrderList.NO_RESPONSE;
				o.startPrice = now;
			}
		}
		if (pids.isEmpty()) {
			return err(30015, "点买单已失效，请重新下单");
		}
		return shares(p) ? m("p_id", pids.get(0)) : m("p_id", pids);
	}

	/** {process, state, detail} of an order's buy. */
	private int[] buyState(Order o) {
		if (o == null || o.list == OrderList.FAILED || o.list == OrderList.CANCELLED) {
			return new int[] { 4, 2, -1 };
		}
		if (o.list == OrderList.NO_RESPONSE) {
			fill(o, s.market.price(o.code));
		}
		return o.list == OrderList.NO_REPORT_BUY ? new int[] { 4, 1, 2 } : new int[] { 4, 1, 4 };
	}

	private Object buyStatus(User u, String p, String pids) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		if (p.equals("au") || p.equals("ag")) {
			Map<String, Object> detail = new LinkedHashMap<String, Object>();
			int ok = 0, fail = 0;
			for (int id : ids(pids)) {
				int[] st = buyState(order(u, id));
				detail.put(String.valueOf(id), st[1]);
				ok += st[1] == 1 ? 1 : 0;
				fail += st[1] == 2 ? 1 : 0;
			}
			return m("process", 4, "state", ok > 0 || fail == 0 ? 1 : 2, "detail", detail);
		}
		for (int id : ids(pids)) {
			int[] st = buyState(order(u, id));
			res.put(String.valueOf(id), m("process", st[0], "state", st[1], "detail", st[2]));
		}
		return res;
	}

	private Object change(User u, Req r, boolean isBuy) {
		Order o = order(u, r.i("p_id", r.i("pid", -1)));
		int type = r.i("type", 1);
		double price = r.d("price", 0), now = o == null ? 0 : s.market.price(o.code);
		boolean atMarket = !(type == 1 || type == 3) || price <= 0;
		if (o != null && !atMarket && !(isBuy ? inRange(o.code, price) : inLimits(o.code, price))) {
			return err(30017, "触发价超出允许范围");
		}
		if (isBuy) {
			if (o == null || o.list != OrderList.NO_REPORT_BUY) {
				return err(30103, "该交易单不可修改");
			}
			if (atMarket) {
				fill(o, now);
			} else {
				o.startPrice = price;
				o.buyAbove = price > now;
			}
			return ok();
		}
		if (o == null || (o.list != OrderList.TODO && o.list != OrderList.NO_REPORT_SELL)) {
			return err(30103, "该交易单不可修改");
		}
		return placeSell(o, atMarket, price, now);
	}

	private Object sell(User u, String p, Req r) {
		Order o = order(u, r.i("p_id", -1));
		if (o == null || o.list != OrderList.TODO) {
			return err(30101, "该交易单当前不可点卖");
		}
		int way = r.i("sell_way", 0);
		double price = r.d("price", 0), now = s.market.price(o.code);
		boolean market = way != 1 || price <= 0; // 0 market (the app sends the last price), 1 trigger price
		if (!market && !inLimits(o.code, price)) {
			return err(30017, "触发价超出允许范围");
		}
		o.sellWay = way;
		return placeSell(o, market, price, now);
	}

	/** A market sell settles at once; a trigger sell waits among the unreported sells. */
	private Object placeSell(Order o, boolean market, double price, double now) {
		if (market) {
			settle(o, now, 0, "市价点卖");
		} else {
			o.sellTrigger = price;
			o.sellAbove = price > now;
			o.list = OrderList.NO_REPORT_SELL;
			o.sellTime = now();
		}
		return ok();
	}

	private Object sellStatus(User u, String pids) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		for (int id : ids(pids)) {
			Order o = order(u, id);
			int[] st = o == null ? new int[] { 4, 2, -1 } : o.list == OrderList.SETTLED ? new int[] { 4, 1, 4 } : o.list == OrderList.NO_REPORT_SELL
					? new int[] { 4, 1, 2 } : new int[] { 4, 2, -1 };
			long t = o == null || o.sellTime == 0 ? now() : o.sellTime;
			res.put(String.valueOf(id), m("process", st[0], "state", st[1], "detail", st[2], "create_time", t, "wait_time", 0, "predict_time", 30)); // predict_time: seconds until the result
		}
		return res;
	}

	private Object defer(User u, String op, Req r) {
		if (op.equals("defer_status")) {
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			for (int id : ids(r.s("id_arr", r.s("id", "")))) {
				res.put(String.valueOf(id), m("state", defers.containsKey(id) ? 1 : 2));
			}
			return res;
		}
		Order o = order(u, r.i("p_id", -1));
		double fee = o == null ? 0 : r2(o.fund * 0.0018);
		int times = o == null ? 0 : o.deferTimes; // deferrals made so far (the app shows this one as times + 1)
		if (op.equals("pre_defer_order")) {
			int reason = o == null || o.list != OrderList.TODO ? 3 : o.deferTimes >= 5 ? 2 : livProfit(o) < o.stopLoss * 0.75 ? 4 : u.cash < fee ? 5 : 0;
			return m("result", reason == 0 ? "Y" : "N", "fee", fee, "deferTimes", times, "errReason", reason);
		}
		if (!u.signed.containsKey(8)) {
			return err(30002, "请先签署递延服务协议");
		}
		if (o == null || o.list != OrderList.TODO) {
			return err(30104, "该交易单不可递延");
		}
		if (u.cash < fee) {
			return err(30014, "操盘宝余额不足");
		}
		u.cash -= fee;
		s.flow(u, "sp", -fee, "递延费", o.id);
		o.deferTimes++;
		o.deferToday = 1;
		o.endTime += 86400;
		int id = nextDefer++;
		defers.put(id, o.id);
		return m("result", "Y", "id", id);
	}

	private void fill(Order o, double price) {
		o.buyPrice = price;
		o.buyTime = now();
		o.endTime = o.buyTime + (shares(o.product) ? 86400 : 6 * 3600);
		o.list = OrderList.TODO;
	}

	private void cancel(Order o) {
		User u = s.users.get(o.uid);
		o.list = OrderList.CANCELLED;
		u.cash += o.earnest + (o.feeAcct == 6 ? 0 : o.fee);
		s.flow(u, "sp", o.earnest, "撤单退还保证金", o.id);
		if (o.feeAcct == 6) {
			u.points += o.fee;
			s.flow(u, "jf", o.fee, "撤单退还积分", o.id);
		} else {
			s.flow(u, "sp", o.fee, "撤单退还服务费", o.id);
		}
	}

	private void settle(Order o, double price, int clearType, String sellType) {
		User u = s.users.get(o.uid);
		o.sellPrice = price;
		o.sellTime = now();
		o.clearType = clearType;
		o.sellType = sellType;
		o.profit = r2((price - o.buyPrice) * o.amount * mult(o.product) * (o.dir == 2 ? -1 : 1));
		o.userProfit = o.profit > 0 ? r2(o.profit * 0.9) : Math.max(o.profit, -o.earnest);
		o.list = OrderList.SETTLED;
		u.cash += o.earnest + o.userProfit;
		s.flow(u, "sp", o.earnest, "退还履约保证金", o.id);
		s.flow(u, "sp", o.userProfit, "交易盈亏结算", o.id);
		s.addMsg(u, 1, "交易单已结算", productName(o.product) + "交易单" + pno(o) + "（" + o.name + "）已结算，盈亏 " + String.format("%.2f", o.userProfit) + " 元。");
	}

	/** Fills market buys after 3 s, triggers, stop-loss/take-profit, trigger sells. */
	private void refresh(User u) {
		for (Order o : orders.values()) {
			if (o.uid != u.uid || !o.list.active()) {
				continue;
			}
			double p = s.market.price(o.code);
			if (o.list == OrderList.NO_RESPONSE && !u.holdBuys && now() - o.createTime >= 3) {
				fill(o, p);
			} else if (o.list == OrderList.NO_REPORT_BUY && (o.buyAbove ? p >= o.startPrice : p <= o.startPrice)) {
				fill(o, p);
			}
			if (o.list == OrderList.TODO || o.list == OrderList.NO_REPORT_SELL) {
				double pr = livProfit(o);
				if (pr <= o.stopLoss) {
					settle(o, p, 1, "止损平仓");
				} else if (pr >= o.takeProfit) {
					settle(o, p, 2, "止盈平仓");
				} else if (o.list == OrderList.NO_REPORT_SELL && (o.sellAbove ? p >= o.sellTrigger : p <= o.sellTrigger)) {
					settle(o, p, 3, "触发价点卖");
				}
			}
		}
	}

	private double livProfit(Order o) {
		if (o.list == OrderList.SETTLED) {
			return o.profit;
		}
		if (o.list != OrderList.TODO && o.list != OrderList.NO_REPORT_SELL) {
			return 0;
		}
		return r2((s.market.price(o.code) - o.buyPrice) * o.amount * mult(o.product) * (o.dir == 2 ? -1 : 1));
	}

	// ---------------------------------------------------------------- records and lists

	private Order order(User u, int id) {
		Order o = orders.get(id);
		return o != null && o.uid == u.uid ? o : null;
	}

	static List<Integer> ids(String s) {
		List<Integer> list = new ArrayList<Integer>();
		for (String x : s.replaceAll("[\\[\\]\"]", "").split("[,;\\s]+")) {
			if (x.matches("-?\\d+(\\.0+)?")) {
				list.add((int) Double.parseDouble(x));
			}
		}
		return list;
	}

	static String pno(Order o) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(Market.CN);
		String pre = o.product.equals("stock") ? "SK" : o.product.equals("stf") ? "SF" : o.product.equals("spif") ? "IF" : o.product.toUpperCase();
		return pre + f.format(new Date(o.createTime * 1000)) + o.id;
	}

	private Map<String, Object> rec(Order o) {
		String[] info = Market.find(o.code);
		boolean settled = o.list == OrderList.SETTLED;
		double cur = settled ? o.sellPrice : s.market.price(o.code);
		User u = s.users.get(o.uid);
		return m("id", o.id, "p_id", o.id, "pno", pno(o), "code", o.code, "stock_name", o.name, "long_stock_code", info == null ? o.code : info[1],
				"full_name", info != null && info.length > 5 ? info[5] : o.name, "amount", o.amount, "fund", o.fund, "init_fund", o.fund, "start_price",
				o.startPrice, "start_time", o.createTime, "end_time", o.endTime, "cur_price", cur, "y_close", s.market.yClose(o.code), "profit",
				livProfit(o), "user_profit", settled ? o.userProfit : 0, "buy_deal_price_avg", o.buyPrice, "sell_deal_price_avg", o.sellPrice,
				"sell_start_price", o.sellTrigger, "state", o.list.state, "state_name", o.stateName != null ? o.stateName
						: settled && !o.sellType.isEmpty() ? o.sellType : o.list.title, "sub_type", o.scheme.subType, "rule_type",
				o.scheme.ruleType, "operation_direction", o.dir, "deal_way", o.buyWay, "buy_way", o.buyWay, "sell_way", o.sellWay, "invester_id",
				INVESTER_ID, "invester_name", INVESTER, "stocker_user_name", u == null ? "" : u.nick, "bid_bond", o.earnest, "defered_times",
				o.deferTimes, "defered_today", o.deferToday, "create_time", o.createTime, "settlemnt_flag", settled ? 1 : 0, "settlement_date",
				settled ? o.sellTime : 0);
	}

	private Object detail(Order o, User u) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(Market.CN);
		Map<String, Object> d = rec(o);
		d.put("uid", u.uid);
		d.put("nickname", u.nick);
		d.put("invester_nickname", INVESTER);
		d.put("risk_manager_id", 1);
		d.put("buy_type", o.buyWay == 1 ? "触发价点买" : "市价点买");
		d.put("sell_type", o.list == OrderList.SETTLED ? o.sellType : "");
		d.put("buy_deal_time", o.buyTime > 0 ? f.format(new Date(o.buyTime * 1000)) : "");
		d.put("sell_deal_time", o.list == OrderList.SETTLED ? f.format(new Date(o.sellTime * 1000)) : "");
		d.put("bid_bond_minus", o.list == OrderList.SETTLED && o.userProfit < 0 ? -o.userProfit : 0);
		d.put("credit_repayment", o.fund);
		d.put("settlement_flag", o.list == OrderList.SETTLED ? 1 : 0);
		d.put("settlement_deadline", o.list == OrderList.SETTLED ? o.sellTime + 86400 : 0);
		d.put("settlement_predict_str", o.list == OrderList.SETTLED ? "已结算" : "T+1日结算");
		d.put("dissent_times", o.dissentTimes);
		d.put("deferTimes", o.deferTimes);
		d.put("clear_type", o.clearType);
		return d;
	}

	/** A page of the user's orders of a product in the given lists: id < start_id (when > 0), newest first. */
	private Map<String, Object> list(User u, String p, Req r, OrderList... lists) {
		List<Order> all = new ArrayList<Order>(orders.values());
		List<Object> recs = new ArrayList<Object>();
		int total = 0, start = r.i("start_id", 0), limit = r.i("limit", 20);
		for (int i = all.size() - 1; i >= 0; i--) {
			Order o = all.get(i);
			if (o.uid != u.uid || !o.product.equals(p) || !Arrays.asList(lists).contains(o.list)) {
				continue;
			}
			total++;
			if ((start <= 0 || o.id < start) && recs.size() < (limit <= 0 ? 20 : limit)) {
				recs.add(rec(o));
			}
		}
		return m("records", recs, "total", String.valueOf(total));
	}

	private Object page(User u, List<Map<String, Object>> src, Req r, String p) {
		List<Object> recs = new ArrayList<Object>();
		long start = r.l("start_id", 0);
		int limit = r.i("limit", 15);
		for (int i = src.size() - 1; i >= 0; i--) {
			Map<String, Object> x = src.get(i);
			long id = ((Number) x.get("id")).longValue();
			if (x.get("uid").equals(u.uid) && (p == null || p.isEmpty() || p.equals(x.get("p_type"))) && (start <= 0 || id < start)
					&& recs.size() < limit) {
				recs.add(x);
			}
		}
		return m("records", recs, "total", String.valueOf(recs.size()));
	}

	private Object dissent(User u, Req r, String p) {
		Order o = order(u, r.i("p_id", -1));
		if (o == null) {
			return err(30102, "交易单不存在");
		}
		if (o.list != OrderList.SETTLED) {
			return err(30110, "交易单结算后才可申报异议");
		}
		if (o.dissentTimes > 0) {
			return err(30111, "该交易单已申报过异议");
		}
		String reason = r.s("reason", "").trim();
		if (reason.isEmpty()) {
			return err(30112, "请填写异议原因");
		}
		int point = r.i("point", 7);
		double price = r.d("price", 0), unit = o.amount * mult(o.product) * (o.dir == 2 ? -1 : 1);
		// a claimed price within 1% of the recorded one is accepted as a mis-fill and corrected; anything else is found correct
		double recorded = point == 1 ? o.buyPrice : point == 2 ? o.sellPrice : point == 3 ? o.userProfit : 0;
		boolean accepted = price > 0 && (point == 1 || point == 2) && Math.abs(price - recorded) <= Math.abs(recorded) * 0.01
				|| point == 3 && price != 0 && Math.abs(price - recorded) <= Math.max(1, Math.abs(recorded) * 0.01);
		double delta = !accepted ? 0 : r2(point == 1 ? (recorded - price) * unit : point == 2 ? (price - recorded) * unit : price - recorded);
		o.dissentTimes++;
		String pointName = point == 1 ? "买入均价" : point == 2 ? "卖出均价" : point == 3 ? "回款收益金额" : "其他";
		Map<String, Object> d = m("id", nextDissent++, "uid", u.uid, "p_type", o.product, "p_id", o.id, "pno", pno(o), "point", point, "point_name",
				pointName, "state", 2, "comment", "经核实成交数据无误", "reason", reason, "create_time", now());
		dissents.add(d);
		if (delta != 0) {
			boolean userPays = delta < 0;
			Map<String, Object> fix = m("id", nextFix, "fix_id", nextFix++, "uid", u.uid, "p_type", o.product, "p_id", o.id, "pno", pno(o),
					"delta_profit", delta, "payer_type", userPays ? "用户" : "平台", "payer_nickname", userPays ? u.nick : "平台", "payee_type",
					userPays ? "平台" : "用户", "payee_nickname", userPays ? "平台" : u.nick, "usefor", "结算修正", "pay_time", userPays ? 0 : now(),
					"state", userPays ? 0 : 3, "state_name", userPays ? "待支付" : "已到账", "dissent_id", d.get("id"));
			fixes.add(fix);
			d.put("comment", "已生成结算修正单，修正金额 " + String.format("%.2f", delta) + " 元");
			if (userPays) {
				d.put("state", 1);
			} else {
				d.put("state", 3); // finished and corrected
				u.cash += delta;
				s.flow(u, "sp", delta, "结算修正", o.id);
			}
		}
		return ok();
	}

	private Object pay(User u, Req r) {
		for (Map<String, Object> f : fixes) {
			if (f.get("uid").equals(u.uid) && ((Number) f.get("fix_id")).longValue() == r.l("fix_id", -1)) {
				if (!f.get("state").equals(0)) {
					return err(30113, "该修正单已支付");
				}
				double amount = -((Number) f.get("delta_profit")).doubleValue();
				if (u.cash < amount) {
					return err(30014, "操盘宝余额不足");
				}
				u.cash -= amount;
				s.flow(u, "sp", -amount, "支付结算修正", ((Number) f.get("p_id")).longValue());
				f.put("state", 1);
				f.put("state_name", "已支付");
				f.put("pay_time", now());
				for (Map<String, Object> d : dissents) {
					if (d.get("id").equals(f.get("dissent_id"))) {
						d.put("state", 3);
					}
				}
				return ok();
			}
		}
		return err(30114, "修正单不存在");
	}

	// ---------------------------------------------------------------- summaries for the home screens

	Map<String, Object> totalProfits(User u) {
		double sum = 0;
		long n = 0;
		for (Order o : orders.values()) {
			if (o.uid == u.uid && o.list == OrderList.SETTLED) {
				sum += o.userProfit;
				n++;
			}
		}
		return m("profit", r2(sum), "nums", n);
	}

	double frozen(User u) {
		double sum = 0;
		for (Order o : orders.values()) {
			if (o.uid == u.uid && o.list.active()) {
				sum += o.earnest;
			}
		}
		return sum;
	}

	/** Quota in use: the fund (stock, stf) or the lots (spif, au, ag) of the active orders. */
	private long used(User u, String p) {
		long used = 0;
		for (Order o : orders.values()) {
			if (o.uid == u.uid && o.product.equals(p) && o.list.active()) {
				used += shares(p) ? (long) o.fund : o.amount;
			}
		}
		return used;
	}

	private Object quota(User u) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		for (String p : new String[] { "stock", "stf", "spif", "au", "ag", "aud", "agd", "stc" }) {
			String base = p.equals("aud") ? "au" : p.equals("agd") ? "ag" : p.equals("stc") ? "stock" : p;
			res.put(p, m("total", quotaTotal(base), "used", used(u, base)));
		}
		return res;
	}

	/** Whether a trigger price lies within trigger_price_range (8%) of the previous close, the base the app checks against. */
	private boolean inRange(String code, double price) {
		double base = s.market.yClose(code);
		return Math.abs(price / base - 1) <= 0.08 + 1e-9;
	}

	/** Sell triggers: within the day's limits that the order book publishes (price_min, price_max). */
	private boolean inLimits(String code, double price) {
		double base = s.market.yClose(code);
		return price >= Market.round(code, base * 0.9) - 1e-9 && price <= Market.round(code, base * 1.1) + 1e-9;
	}

	double[] lastOrder(User u) {
		Order last = null;
		for (Order o : orders.values()) {
			last = o.uid == u.uid ? o : last;
		}
		return new double[] { last.earnest, last.fee, last.stopLoss };
	}

	/** Codes the user bought in a product, newest first, keyed "0".."n-1". */
	Object history(User u, String p, int limit) {
		Set<String> codes = new LinkedHashSet<String>();
		List<Order> all = new ArrayList<Order>(orders.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Order o = all.get(i);
			if (o.uid == u.uid && o.product.equals(p)) {
				codes.add(o.code + "\t" + o.name);
			}
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		for (String c : codes) {
			if (res.size() < limit) {
				String[] a = c.split("\t", 2);
				res.put(String.valueOf(res.size()), m("stock_name", a[1], "stock_code", a[0]));
			}
		}
		return res;
	}
}
