// Stand-in for the wallet API (datingwalletlib ApiUrls: account, credit and topic services) and
// the pay gateway's result checks (beautypaylibrary CheckRequester); part of the local backend
// stand-in server. Every answer comes from state built by the requests: balance, buds, earnings,
// withdraw account, trade password, bills and recharge orders per user. Third-party payments
// (Alipay, WeChat) stay unpaid until a pay-result check reports resultStatus 9000 for the order.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State keys (see BackendServer.state()): "wallet.accounts" Map<String, Account> by userId,
 * "wallet.orders" Map<Long, Order>. Tests may seed an account with account(server, userId).
 * Codes the app reads: 200 fine; 30013 balance too low for a withdraw; 30009 above the maximum;
 * 417 wrong or expired SMS code; 40001 unknown order or nothing to pay.
 */
public class WalletEndpoints
{
	public static final double MIN_WITHDRAW = 1;
	public static final double MAX_WITHDRAW = 5000;

	/** One recharge product: id, name, price, discount price, buds it gives. */
	static final Object[][] PRODUCTS = {
		{"1", "60 buds", 6.0, 6.0, 60},
		{"2", "300 buds", 30.0, 28.0, 300},
		{"3", "980 buds", 98.0, 88.0, 980},
	};

	public static class Account
	{
		public String userId;
		public double balance;
		public int buds;
		public double earnings;
		public double earningsTotal;
		public int points;
		public String phone = "";
		public String withdrawAccount;
		public String withdrawUserName;
		public String withdrawType;
		public String tradePassword;
		public String smsCode;
		public final List<JSONObject> traces = new ArrayList<>();
		public final List<JSONObject> budsIncome = new ArrayList<>();
		public final List<JSONObject> budsSpent = new ArrayList<>();
		public final List<JSONObject> earningsIncome = new ArrayList<>();
		public final List<JSONObject> earningsWithdrawn = new ArrayList<>();
		public final List<JSONObject> pointsLog = new ArrayList<>();
	}

	public static class Order
	{
		public long id;
		public String userId;
		public int buds;
		public double balancePart;
		public double thirdAmount;
		public int paymentSystem;
		/** created, paid, abandoned */
		public String state = "created";
	}

	private static final AtomicLong nextId = new AtomicLong(700001);
	private static final Random random = new Random();

	@SuppressWarnings("unchecked")
	static Map<String, Account> accounts(BackendServer server)
	{
		return (Map<String, Account>) server.state().computeIfAbsent("wallet.accounts", k -> new ConcurrentHashMap<String, Account>());
	}

	/** camera (VIP) orders by the order code the app sent: created or paid */
	@SuppressWarnings("unchecked")
	public static Map<String, String> materialOrders(BackendServer server)
	{
		return (Map<String, String>) server.state().computeIfAbsent("wallet.materialOrders", k -> new ConcurrentHashMap<String, String>());
	}

	@SuppressWarnings("unchecked")
	static Map<Long, Order> orders(BackendServer server)
	{
		return (Map<Long, Order>) server.state().computeIfAbsent("wallet.orders", k -> new ConcurrentHashMap<Long, Order>());
	}

	/** The account of a user, made empty on first use. */
	public static Account account(BackendServer server, String userId)
	{
		String id = userId == null ? "" : userId;
		return accounts(server).computeIfAbsent(id, k -> {
			Account a = new Account();
			a.userId = k;
			return a;
		});
	}

	public static void register(final BackendServer server)
	{
		// --- wallet home, balance, phone, recommendations
		on(server, "/services/wallet/show", p -> {
			Account a = account(server, p.getString("userId"));
			JSONObject d = new JSONObject();
			d.put("wBalanceVO", vo(true, a.balance));
			d.put("wVirtualMoneyNumVO", vo(true, a.buds));
			d.put("wEarningsVO", vo(true, a.earnings));
			d.put("wDstbVO", vo(false, 0));
			d.put("wIntegralVO", vo(true, a.points));
			d.put("wcouponNumVO", vo(false, 0));
			return ok(d);
		});
		on(server, "/services/topic/creditRecommendList", p -> ok(new JSONArray()));
		on(server, "/services/wallet/balance", p -> ok(obj("balance", account(server, p.getString("userId")).balance)));
		on(server, "/services/account/transactionPassword/checkBindPhone", p -> ok(obj("phone", account(server, p.getString("userId")).phone)));
		on(server, "/services/socialpay/trade/check/first", p -> ok(obj("flag", false, "discount", 10)));

		// --- withdraw account
		on(server, "/services/wallet/withdrawAccount/find", p -> {
			Account a = account(server, p.getString("userId"));
			if(a.withdrawAccount == null) return ok(null);
			return ok(obj("withdrawAccount", a.withdrawAccount, "withdrawUserName", a.withdrawUserName, "withdrawType", a.withdrawType));
		});
		on(server, "/services/wallet/withdrawAccount/create", p -> {
			Account a = account(server, p.getString("userId"));
			if(empty(p.getString("withdrawAccount")) || empty(p.getString("withdrawUserName"))) return fail(400, "account and name are needed");
			a.withdrawAccount = p.getString("withdrawAccount");
			a.withdrawUserName = p.getString("withdrawUserName");
			a.withdrawType = p.getString("withdrawType");
			return ok(null);
		});
		on(server, "/services/wallet/withdrawAccount/delete", p -> {
			Account a = account(server, p.getString("userId"));
			a.withdrawAccount = null;
			a.withdrawUserName = null;
			return ok(null);
		});
		on(server, "/services/wallet/walletSettings", p -> {
			Account a = account(server, p.getString("userId"));
			return ok(obj("pwdCheck", a.tradePassword != null, "withDrawCheck", a.withdrawAccount != null));
		});

		// --- withdraw from the balance
		on(server, "/services/wallet/getWithdrawRule", p -> {
			JSONArray days = new JSONArray();
			for(int i = 1; i <= 31; i++) days.add(i);
			return ok(obj("maxValue", MAX_WITHDRAW, "minValue", MIN_WITHDRAW, "withdrawDays", days, "remainingTime", 3));
		});
		on(server, "/services/wallet/withdraw", p -> {
			Account a = account(server, p.getString("userId"));
			double count = num(p.getString("count"));
			if(a.withdrawAccount == null) return fail(30012, "no withdraw account");
			if(count > MAX_WITHDRAW) return fail(30009, "above the maximum");
			if(count < MIN_WITHDRAW || count > a.balance) return fail(30013, "balance changed");
			boolean first = true;
			for(JSONObject t : a.traces) if("withdraw".equals(t.getString("traceType"))) first = false;
			a.balance -= count;
			String time = now();
			trace(a, "withdraw", "提现到支付宝", -count);
			return ok(obj("withdrawCount", count, "applyDateTime", time, "withdrawType", a.withdrawType, "withdrawUserName", a.withdrawUserName, "withdrawAccount", a.withdrawAccount, "firstFlag", first));
		});

		// --- bills
		on(server, "/services/wallet/pageTrace", p -> {
			Account a = account(server, p.getString("userId"));
			// the buds earnings bill asks with a subject; the wallet bill without
			List<JSONObject> list = empty(p.getString("subject")) ? a.traces : a.earningsIncome;
			return ok(page(list, p));
		});
		on(server, "/services/wallet/pageTraceOut", p -> ok(page(account(server, p.getString("userId")).earningsWithdrawn, p)));
		on(server, "/services/wallet/traceDetail", p -> {
			String id = p.getString("id");
			for(Account a : accounts(server).values())
			{
				for(JSONObject t : a.traces)
				{
					if(String.valueOf(t.get("id")).equals(id))
					{
						JSONObject d = new JSONObject(t);
						d.put("subject", t.getString("traceType"));
						d.put("tradeNo", "T" + id);
						d.put("bizNo", "B" + id);
						d.put("extend", obj("withdrawType", a.withdrawType, "withdrawAccount", a.withdrawAccount));
						return ok(d);
					}
				}
			}
			return fail(404, "no such trace");
		});

		// --- trade password (SMS code to the bound phone)
		on(server, "/services/account/transactionPassword/sendVerifyCode", p -> {
			Account a = account(server, p.getString("userId"));
			a.smsCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
			return ok(null);
		});
		on(server, "/services/account/transactionPassword/validateVerifyCode", p -> {
			Account a = account(server, p.getString("userId"));
			if(a.smsCode == null || !a.smsCode.equals(p.getString("verifyCode"))) return fail(417, "wrong code");
			return ok(null);
		});
		on(server, "/services/account/transactionPassword/changePassword", p -> {
			Account a = account(server, p.getString("userId"));
			String pwd = p.getString("password");
			if(pwd == null || !pwd.matches("\\d{6}")) return fail(400, "six digits");
			if(a.smsCode == null || !a.smsCode.equals(p.getString("verifyCode"))) return fail(417, "wrong code");
			a.tradePassword = pwd;
			a.smsCode = null;
			return ok(null);
		});

		// --- help and agreements
		on(server, "/services/wallet/agreementList", p -> {
			JSONArray list = new JSONArray();
			list.add(obj("key", "wallet_help", "value", "钱包说明"));
			list.add(obj("key", "withdraw_help", "value", "提现说明"));
			return ok(list);
		});
		on(server, "/services/wallet/helpInfo", p -> ok(obj("entity", "<p>" + (empty(p.getString("code")) ? "" : p.getString("code")) + "</p>")));
		on(server, "/services/socialpay/trade/instructions", p -> ok(obj("entity", "<p>充值说明</p>")));

		// --- buds recharge
		on(server, "/services/socialpay/trade/socialRecharge", p -> {
			Account a = account(server, p.getString("userId"));
			JSONArray list = new JSONArray();
			for(Object[] pr : PRODUCTS)
			{
				list.add(obj("id", pr[0], "name", pr[1], "price", pr[2], "discountPrice", pr[3], "rewardNumber", String.valueOf(pr[4]), "rewardDesc", ""));
			}
			boolean first = true;
			for(Order o : orders(server).values()) if(a.userId.equals(o.userId) && "paid".equals(o.state)) first = false;
			return ok(obj("socialRechargeDefineEntityList", list, "firstFlag", first, "balance", a.balance, "virtualMoneyNumber", a.buds));
		});
		on(server, "/services/socialpay/trade/order", p -> {
			Account a = account(server, p.getString("userId"));
			JSONArray products = p.getJSONArray("productList");
			if(products == null || products.isEmpty()) return fail(40001, "nothing to pay");
			Order o = new Order();
			o.id = nextId.getAndIncrement();
			o.userId = a.userId;
			for(int i = 0; i < products.size(); i++)
			{
				JSONObject pr = products.getJSONObject(i);
				Object[] def = product(pr.getString("productId"));
				if(def == null) return fail(40001, "no such product");
				o.buds += (Integer) def[4] * Math.max(1, pr.getIntValue("number"));
			}
			o.balancePart = p.getDoubleValue("balance");
			o.thirdAmount = p.getDoubleValue("thirdAmount");
			o.paymentSystem = p.getIntValue("paymentSystem");
			if(o.balancePart > a.balance) return fail(30013, "balance changed");
			orders(server).put(o.id, o);
			return ok(obj("id", o.id));
		});
		on(server, "/services/socialpay/trade/deposit", p -> {
			Order o = orders(server).get(p.getLongValue("orderId"));
			if(o == null || !"created".equals(o.state)) return fail(40001, "no such order");
			if(o.thirdAmount <= 0)
			{
				// paid from the wallet balance alone
				pay(server, o);
				return ok(obj("orderId", o.id, "firstFlag", "false", "costRealMoney", 0, "depositTime", now()));
			}
			String signed = "out_trade_no=" + o.id + "&total_amount=" + o.thirdAmount + "&subject=buds";
			JSONObject wx = obj("partnerid", "stand-in", "prepayid", "wx" + o.id, "out_trade_no", String.valueOf(o.id));
			return ok(obj("orderId", o.id, "signedParam", signed, "weichatpaySignedParamObj", wx.toJSONString(), "costRealMoney", o.thirdAmount, "firstFlag", "false", "depositTime", now()));
		});
		on(server, "/services/socialpay/trade/abandonDeposit", p -> {
			Order o = orders(server).get(p.getLongValue("orderId"));
			if(o != null && "created".equals(o.state)) o.state = "abandoned";
			return ok(null);
		});
		on(server, "/services/socialpay/trade/deposit4Petal", p -> ok(null));
		on(server, "/services/socialpay/trade/depositBySystem", p -> ok(null));
		on(server, "/services/wallet/virtualMoney/inCome", p -> ok(page(account(server, p.getString("userId")).budsIncome, p)));
		on(server, "/services/wallet/virtualMoney/outPut", p -> ok(page(account(server, p.getString("userId")).budsSpent, p)));
		// the pay result checks (social and camera routes): only an Alipay 9000 or a WeChat
		// order reported paid by a test counts; anything else leaves the order unpaid
		// camera purchases (VIP): the gateway signs the order for the Alipay cashier
		on(server, "/services/materialpay/trade/pay", p -> {
			String orderId = p.getString("orderId");
			if(empty(orderId) || empty(p.getString("userId"))) return fail(400, "order and user are needed");
			materialOrders(server).putIfAbsent(orderId, "created");
			return ok(obj("paymentSystem", "ALIPAY", "signedParam", "out_trade_no=" + orderId + "&subject=order"));
		});
		on(server, "/services/socialpay/trade/payNotify4Alipay", p -> alipayNotify(server, p));
		on(server, "/services/materialpay/trade/payNotify4Alipay", p -> alipayNotify(server, p));
		on(server, "/services/socialpay/trade/payNotify4Weichatpay", p -> wechatNotify(server, p));
		on(server, "/services/materialpay/trade/payNotify4Weichatpay", p -> wechatNotify(server, p));

		// --- buds earnings
		on(server, "/services/wallet/earnings", p -> {
			Account a = account(server, p.getString("userId"));
			return ok(obj("withrawAmount", a.earnings, "totalIncome", a.earningsTotal, "unWithrawAmountAfterTax", a.earnings));
		});
		on(server, "/services/socialpay/trade/withdraw", p -> {
			Account a = account(server, p.getString("userId"));
			double money = p.getDoubleValue("withdrawMoney");
			if(money <= 0 || money > a.earnings) return fail(30013, "earnings changed");
			a.earnings -= money;
			a.balance += money;
			JSONObject row = obj("desc", "收益提现到零钱", "createTime", System.currentTimeMillis(), "amount", money, "userImage", "");
			a.earningsWithdrawn.add(0, row);
			trace(a, "earnings", "收益转入", money);
			return ok(null);
		});

		// --- mall earnings (distribution): no mall sales here, so the lists are empty
		on(server, "/services/wallet/dstb/in", p -> ok(obj("total", 0, "rows", new JSONArray())));
		on(server, "/services/wallet/dstb/out", p -> ok(obj("total", 0, "rows", new JSONArray())));
		on(server, "/services/dstbpay/trade/withdraw", p -> fail(30013, "no mall earnings"));

		// --- coupons: none are issued here, so the lists are empty and no code converts
		on(server, "/services/coupon/cash/findCouponListInCash", p -> ok(obj("availableList", new JSONArray(), "usedList", new JSONArray(), "invalidList", new JSONArray(), "availableNum", 0)));
		on(server, "/services/coupon/cash/findCouponNumInCash", p -> ok(0));
		on(server, "/services/coupon/cash/deleteCouponListInCash", p -> ok(null));
		on(server, "/services/coupon/receiveCoupon", p -> fail(400, "no such coupon code"));
		on(server, "/services/coupon/agreement", p -> ok("优惠券规则"));

		// --- points
		on(server, "/services/credit/inner/getUserCreditWithRanking", p -> ok(obj("credit", account(server, p.getString("userId")).points)));
		on(server, "/services/credit/inner/getUserCreditLogByDays", p -> {
			Account a = account(server, p.getString("userId"));
			int type = p.getIntValue("type");
			JSONArray out = new JSONArray();
			for(JSONObject l : a.pointsLog)
			{
				int t = l.getIntValue("changeCreditType");
				if(type == 0 || (type == 1 && t == 1) || (type == 2 && t == 2) || (type == 3 && t == 3)) out.add(l);
			}
			return ok(out);
		});
		on(server, "/services/credit/inner/creditRule", p -> ok(obj("content", "积分规则")));
	}

	// ------------------------------------------------------------------------------------------

	interface JsonHandler
	{
		BackendServer.Response handle(JSONObject params) throws Exception;
	}

	/** Form, query and JSON body parameters of a request, as one object. */
	static JSONObject params(BackendServer.Request req)
	{
		JSONObject p = new JSONObject();
		p.putAll(req.params);
		if(req.body != null && req.body.trim().startsWith("{"))
		{
			try
			{
				p.putAll(JSON.parseObject(req.body));
			}
			catch(Exception ignored)
			{
			}
		}
		Object products = p.get("productList");
		if(products instanceof String)
		{
			try
			{
				p.put("productList", JSON.parseArray((String) products));
			}
			catch(Exception ignored)
			{
			}
		}
		return p;
	}

	static void on(BackendServer server, String path, JsonHandler h)
	{
		server.on(path, req -> h.handle(params(req)));
	}

	static BackendServer.Response ok(Object data)
	{
		JSONObject r = new JSONObject();
		r.put("code", 200);
		r.put("success", true);
		r.put("message", "ok");
		r.put("data", data);
		return BackendServer.Response.json(r.toJSONString());
	}

	static BackendServer.Response fail(int code, String message)
	{
		JSONObject r = new JSONObject();
		r.put("code", code);
		r.put("success", false);
		r.put("message", message);
		return BackendServer.Response.json(r.toJSONString());
	}

	static JSONObject obj(Object... kv)
	{
		JSONObject o = new JSONObject(true);
		for(int i = 0; i + 1 < kv.length; i += 2) o.put(String.valueOf(kv[i]), kv[i + 1]);
		return o;
	}

	static JSONObject vo(boolean open, double amount)
	{
		return obj("open", open, "amount", amount);
	}

	static boolean empty(String s)
	{
		return s == null || s.isEmpty();
	}

	static double num(String s)
	{
		try
		{
			return Double.parseDouble(s);
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static Object[] product(String id)
	{
		for(Object[] p : PRODUCTS) if(p[0].equals(id)) return p;
		return null;
	}

	static void trace(Account a, String type, String desc, double amount)
	{
		JSONObject t = obj("id", String.valueOf(nextId.getAndIncrement()), "appChannel", "twenty_one", "desc", desc, "traceType", type, "status", "1", "amount", amount, "createTime", System.currentTimeMillis());
		a.traces.add(0, t);
	}

	/** page (from 1) and size of a list, newest first */
	static JSONObject page(List<JSONObject> list, JSONObject p)
	{
		int page = Math.max(1, p.getIntValue("page"));
		int size = p.getIntValue("size") <= 0 ? 20 : p.getIntValue("size");
		JSONArray rows = new JSONArray();
		for(int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) rows.add(list.get(i));
		return obj("total", list.size(), "rows", rows);
	}

	static synchronized void pay(BackendServer server, Order o)
	{
		if(!"created".equals(o.state)) return;
		Account a = account(server, o.userId);
		a.balance -= o.balancePart;
		a.buds += o.buds;
		o.state = "paid";
		a.budsIncome.add(0, obj("desc", "充值" + o.buds + "花蕾", "createTime", System.currentTimeMillis(), "amount", o.buds));
		if(o.balancePart > 0) trace(a, "recharge", "充值花蕾", -o.balancePart);
	}

	/** the out_trade_no named in the pay result texts */
	static String tradeNoIn(String... texts)
	{
		Pattern pt = Pattern.compile("out_trade_no\\W+([\\w-]+)");
		for(String t : texts)
		{
			if(t == null) continue;
			Matcher m = pt.matcher(t);
			if(m.find()) return m.group(1);
		}
		return null;
	}

	static BackendServer.Response alipayNotify(BackendServer server, JSONObject p)
	{
		if(!"9000".equals(p.getString("resultStatus"))) return fail(4000, "not paid");
		String tradeNo = tradeNoIn(p.getString("resultMemo"), p.getString("resultInfo"));
		if(tradeNo == null) return fail(40001, "no such order");
		if(materialOrders(server).containsKey(tradeNo))
		{
			materialOrders(server).put(tradeNo, "paid");
			return ok(null);
		}
		Order o = tradeNo.matches("\\d+") ? orders(server).get(Long.parseLong(tradeNo)) : null;
		if(o == null) return fail(40001, "no such order");
		pay(server, o);
		return ok(null);
	}

	/** A WeChat order counts as paid only once a test marked it (state "wechatPaid"). */
	static BackendServer.Response wechatNotify(BackendServer server, JSONObject p)
	{
		Order o = orders(server).get(p.getLongValue("tradeNo"));
		if(o == null || !"wechatPaid".equals(o.state)) return fail(4000, "not paid");
		o.state = "created";
		pay(server, o);
		return ok(null);
	}
}
