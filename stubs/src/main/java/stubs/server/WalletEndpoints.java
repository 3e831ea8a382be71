// Stand-in for the wallet API (datingwalletlib ApiUrls: account, credit and topic services) and
// the pay gateway's result checks (beautypaylibrary CheckRequester); part of the local backend
// stand-in server. Every answer comes from state built by the requests: balance, buds, earnings,
// withdraw account, trade password, bills and recharge orders per user. Third-party payments
// (Alipay, WeChat) stay unpaid until Alipay's result reports resultStatus 9000, or WeChat's pay server has the order paid.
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
 * 417 wrong or expired SMS code; 40001 unknown order or nothing to pay; 30003 no withdraw account yet.
 */
public class WalletEndpoints
{
	public static final double MIN_WITHDRAW = 1;
	public static final double MAX_WITHDRAW = 5000;
	public static final int WITHDRAWS_A_DAY = 3;

	/** One recharge product: id, name, price, discount price, buds it gives. */
	static final double BUDS_PER_YUAN = 10;
	static final String RECOMMEND_PATH = "/pages/wallet/recommend/";
	/** a 1x1 PNG: the placeholder picture of a recommendation */
	static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/** the help topics: key, title, text (the withdraw rules as getWithdrawRule answers them) */
	static final String[][] HELP = {
		{"wallet_help", "钱包说明", "余额可用于充值花蕾，也可提现到绑定的支付宝账户。"},
		{"withdraw_help", "提现说明", "每天可提现" + WITHDRAWS_A_DAY + "次，每次" + (int) MIN_WITHDRAW + "至" + (int) MAX_WITHDRAW + "元，到账时间为7个工作日内。"},
	};

	static final Object[][] PRODUCTS = {
		{"1", "60 buds", 6.0, 6.0, 60},
		{"2", "300 buds", 30.0, 28.0, 300},
		{"3", "980 buds", 98.0, 88.0, 980},
	};

	/** One coupon a code issues: code, name, amount it needs, amount off, days valid, its define id. */
	static final Object[][] COUPONS = {
		{"WELCOME10", "新人礼券", 50, 10, 30, 2},
		{"SPRING5", "春季礼券", 30, 5, 15, 3},
	};

	public static class Account
	{
		public String userId;
		public double balance;
		public int buds;
		public double earnings;
		public double earningsTotal;
		public int points;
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
		/** mall (distribution) earnings not yet withdrawn, and its income and withdraw rows */
		public double mallEarnings;
		public final List<JSONObject> mallIncome = new ArrayList<>();
		public final List<JSONObject> mallWithdrawn = new ArrayList<>();
		/** coupons issued to the user (state available, used or invalid), each with its days valid and issue time */
		public final List<JSONObject> coupons = new ArrayList<>();
	}

	public static class Order
	{
		public long id;
		public String userId;
		public int buds;
		/** the price of its products, as the product list prices them */
		public double price;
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
			d.put("wDstbVO", vo(true, a.mallEarnings));
			d.put("wIntegralVO", vo(true, a.points));
			d.put("wcouponNumVO", vo(true, coupons(a, "available").size()));
			return ok(d);
		});
		// the wallet's recommendations ("约会服务"): one advert page (type 5) for each recharge product
		on(server, "/services/topic/creditRecommendList", p -> {
			JSONArray list = new JSONArray();
			for(Object[] pr : PRODUCTS) list.add(obj("imgUrl", server.getBaseUrl() + RECOMMEND_PATH + pr[0] + ".png", "type", "5", "url", server.getBaseUrl() + RECOMMEND_PATH + pr[0], "topicId", Integer.parseInt((String) pr[0])));
			return ok(list);
		});
		server.on(RECOMMEND_PATH + "*", req -> {
			Object[] pr = product(req.path.substring(RECOMMEND_PATH.length()).replace(".png", ""));
			if(pr == null) return null;
			if(req.path.endsWith(".png")) return new BackendServer.Response(200, "image/png", PLACEHOLDER_PNG);
			return BackendServer.Response.html("<html><body><h1>" + pr[1] + "</h1><p>¥" + pr[3] + " (¥" + pr[2] + ")</p></body></html>");
		});
		on(server, "/services/wallet/balance", p -> ok(obj("balance", account(server, p.getString("userId")).balance)));
		// the phone the member signed up with
		on(server, "/services/account/transactionPassword/checkBindPhone", p -> {
			AccountEndpoints.User u = SocialEndpoints.byId(server, p.getString("userId"));
			return ok(obj("phone", u == null ? "" : u.phone));
		});
		// the first-recharge offer as the recharge list works it out, at the products' best discount (in tenths)
		on(server, "/services/socialpay/trade/check/first", p -> ok(obj("flag", firstRecharge(server, account(server, p.getString("userId"))), "discount", firstDiscount())));

		// --- withdraw account
		on(server, "/services/wallet/withdrawAccount/find", p -> {
			Account a = account(server, p.getString("userId"));
			if(a.withdrawAccount == null) return fail(30003, "no withdraw account"); // AccountFragment offers to bind one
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
			String today = now().substring(0, 10);
			int left = WITHDRAWS_A_DAY;
			for(JSONObject t : account(server, p.getString("userId")).traces) if("WITHDRAW".equals(t.getString("traceType")) && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t.getLongValue("createTime"))).startsWith(today)) left--;
			return ok(obj("maxValue", MAX_WITHDRAW, "minValue", MIN_WITHDRAW, "withdrawDays", days, "remainingTime", Math.max(0, left)));
		});
		on(server, "/services/wallet/withdraw", p -> {
			Account a = account(server, p.getString("userId"));
			double count = num(p.getString("count"));
			if(a.withdrawAccount == null) return fail(30012, "no withdraw account");
			if(count > MAX_WITHDRAW) return fail(30009, "above the maximum");
			if(count < MIN_WITHDRAW || count > a.balance) return fail(30013, "balance changed");
			boolean first = true;
			for(JSONObject t : a.traces) if("WITHDRAW".equals(t.getString("traceType"))) first = false;
			a.balance -= count;
			String time = now();
			trace(a, "WITHDRAW", "提现到支付宝", count);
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
						d.put("subject", t.getString("subject"));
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
			for(String[] h : HELP) list.add(obj("key", h[0], "value", h[1]));
			return ok(list);
		});
		on(server, "/services/wallet/helpInfo", p -> {
			for(String[] h : HELP) if(h[0].equals(p.getString("code"))) return ok(obj("entity", "<p>" + h[2] + "</p>"));
			return fail(404, "no such help topic");
		});
		on(server, "/services/socialpay/trade/instructions", p -> ok(obj("entity", "<p>充值说明</p>")));

		// --- buds recharge
		on(server, "/services/socialpay/trade/socialRecharge", p -> {
			Account a = account(server, p.getString("userId"));
			JSONArray list = new JSONArray();
			for(Object[] pr : PRODUCTS)
			{
				list.add(obj("id", pr[0], "name", pr[1], "price", pr[2], "discountPrice", pr[3], "rewardNumber", String.valueOf(pr[4]), "rewardDesc", ""));
			}
			return ok(obj("socialRechargeDefineEntityList", list, "firstFlag", firstRecharge(server, a), "balance", a.balance, "virtualMoneyNumber", a.buds));
		});
		on(server, "/services/socialpay/trade/order", p -> {
			Account a = account(server, p.getString("userId"));
			JSONArray products = p.getJSONArray("productList");
			if(products == null || products.isEmpty()) return fail(40001, "nothing to pay");
			Order o = new Order();
			o.id = nextId.getAndIncrement();
			o.userId = a.userId;
			boolean first = firstRecharge(server, a);
			for(int i = 0; i < products.size(); i++)
			{
				JSONObject pr = products.getJSONObject(i);
				Object[] def = product(pr.getString("productId"));
				if(def == null) return fail(40001, "no such product");
				int n = Math.max(1, pr.getIntValue("number"));
				o.buds += (Integer) def[4] * n;
				o.price += (Double) (first ? def[3] : def[2]) * n; // the first recharge at the discount price
			}
			o.balancePart = Math.min(p.getDoubleValue("balance"), o.price);
			o.thirdAmount = Math.round((o.price - o.balancePart) * 100) / 100.0; // the rest, paid through Alipay or WeChat
			o.paymentSystem = p.getIntValue("paymentSystem");
			if(o.balancePart > a.balance) return fail(30013, "balance changed");
			if(o.balancePart + p.getDoubleValue("thirdAmount") < o.price - 0.005) return fail(40001, "not paid in full");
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
			JSONObject wx = obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", "wx" + o.id, "packagestr", "Sign=WXPay", "noncestr", String.valueOf(o.id),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in", "out_trade_no", String.valueOf(o.id));
			return ok(obj("orderId", o.id, "signedParam", signed, "weichatpaySignedParamObj", wx.toJSONString(), "costRealMoney", o.thirdAmount, "firstFlag", "false", "depositTime", now()));
		});
		on(server, "/services/socialpay/trade/abandonDeposit", p -> {
			Order o = orders(server).get(p.getLongValue("orderId"));
			if(o != null && "created".equals(o.state)) o.state = "abandoned";
			return ok(null);
		});
		// petal earnings exchanged for buds: 10 buds a yuan
		on(server, "/services/socialpay/trade/deposit4Petal", p -> {
			Account a = account(server, p.getString("userId"));
			double money = num(p.getString("balance"));
			if(money < 1 || money > a.earnings + 0.005) return fail(30013, "earnings changed");
			a.earnings -= money;
			a.buds += (int) Math.round(money * BUDS_PER_YUAN);
			a.budsIncome.add(0, obj("desc", "收益兑换" + Math.round(money * BUDS_PER_YUAN) + "花蕾", "createTime", System.currentTimeMillis(), "amount", Math.round(money * BUDS_PER_YUAN)));
			a.earningsWithdrawn.add(0, obj("desc", "收益兑换花蕾", "createTime", System.currentTimeMillis(), "amount", money, "userImage", ""));
			return ok(null);
		});
		// buds the system grants a user (number)
		on(server, "/services/socialpay/trade/depositBySystem", p -> {
			Account a = account(server, p.getString("userId"));
			int number = p.getIntValue("number");
			if(number <= 0) return fail(400, "number is needed");
			a.buds += number;
			a.budsIncome.add(0, obj("desc", "系统赠送" + number + "花蕾", "createTime", System.currentTimeMillis(), "amount", number));
			return ok(null);
		});
		on(server, "/services/wallet/virtualMoney/inCome", p -> ok(page(account(server, p.getString("userId")).budsIncome, p)));
		on(server, "/services/wallet/virtualMoney/outPut", p -> ok(page(account(server, p.getString("userId")).budsSpent, p)));
		// the pay result checks (social and camera routes): only an Alipay 9000 or a WeChat
		// order reported paid by a test counts; anything else leaves the order unpaid
		// camera purchases (VIP): the gateway signs the order for the Alipay cashier
		// camera purchases (VIP): the order as create-order kept it ("social.vip.orderInfo"), signed for the pay way chosen there
		on(server, "/services/materialpay/trade/pay", p -> {
			String orderId = p.getString("orderId");
			if(empty(orderId) || empty(p.getString("userId"))) return fail(400, "order and user are needed");
			JSONObject order = SocialEndpoints.<JSONObject>map(server, "social.vip.orderInfo").get(orderId);
			if(order == null || order.getDoubleValue("amount") <= 0 || !p.getString("userId").equals(SocialEndpoints.<String>map(server, "social.vip.orders").get(orderId))) return fail(40001, "no such order");
			materialOrders(server).putIfAbsent(orderId, "created");
			if(order.getIntValue("pay_way") == 2)
				return ok(obj("paymentSystem", "WEICHATPAY", "weichatpaySignedParamObj", obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", "wx" + orderId, "packagestr", "Sign=WXPay",
						"noncestr", orderId, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in", "total_fee", order.getDoubleValue("amount")).toJSONString()));
			return ok(obj("paymentSystem", "ALIPAY", "signedParam", "out_trade_no=" + orderId + "&total_amount=" + order.getDoubleValue("amount") + "&subject=VIP" + order.getIntValue("months")));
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
			trace(a, "SOCIAL_WITHDRAW_BALANCE", "收益转入", money);
			return ok(null);
		});

		// --- mall earnings (distribution): the user's mall income and withdrawals; a withdraw moves them to the balance
		on(server, "/services/wallet/dstb/in", p -> ok(page(account(server, p.getString("userId")).mallIncome, p)));
		on(server, "/services/wallet/dstb/out", p -> ok(page(account(server, p.getString("userId")).mallWithdrawn, p)));
		on(server, "/services/dstbpay/trade/withdraw", p -> {
			Account a = account(server, p.getString("userId"));
			double money = p.getDoubleValue("withdrawMoney") > 0 ? p.getDoubleValue("withdrawMoney") : a.mallEarnings;
			if(money <= 0 || money > a.mallEarnings + 0.005) return fail(30013, "no mall earnings");
			a.mallEarnings -= money;
			a.balance += money;
			a.mallWithdrawn.add(0, obj("desc", "商城收益提现到零钱", "createTime", System.currentTimeMillis(), "amount", money));
			trace(a, "DSTB_WITHDRAW", "商城收益转入", money);
			return ok(obj("withdrawMoney", money)); // the page takes an answer with data as done
		});

		// --- coupons: the ones issued to the user (a first paid recharge issues one), by state
		on(server, "/services/coupon/cash/findCouponListInCash", p -> {
			Account a = account(server, p.getString("userId"));
			return ok(obj("availableList", coupons(a, "available"), "usedList", coupons(a, "used"), "invalidList", coupons(a, "invalid"), "availableNum", coupons(a, "available").size()));
		});
		on(server, "/services/coupon/cash/findCouponNumInCash", p -> ok(coupons(account(server, p.getString("userId")), "available").size()));
		on(server, "/services/coupon/cash/deleteCouponListInCash", p -> {
			Account a = account(server, p.getString("userId"));
			String ids = String.valueOf(p.get("couponInstanceIds")) + "," + p.getString("couponInstanceId");
			a.coupons.removeIf(c -> java.util.Arrays.asList(ids.replaceAll("[\\[\\]\" ]", "").split(",")).contains(c.getString("couponInstanceId")));
			return ok(null);
		});
		// a known coupon code issues its coupon once to each user (149017 unknown code, 149021 already received)
		on(server, "/services/coupon/receiveCoupon", p -> {
			Account a = account(server, p.getString("userId"));
			Object[] def = null;
			for(Object[] c : COUPONS) if(c[0].equals(p.getString("couponCode"))) def = c;
			if(def == null) return fail(149017, "no such coupon code");
			for(JSONObject c : a.coupons) if(def[0].equals(c.getString("couponCode"))) return fail(149021, "already received");
			JSONObject coupon = obj("couponInstanceId", (int) nextId.getAndIncrement(), "couponCode", def[0], "state", "available", "canuse", 1, "couponType", 1, "couponName", def[1],
					"amountLimit", def[2], "denomination", def[3], "leftDay", def[4], "days", def[4], "issued", System.currentTimeMillis(), "datetime", now(), "summary", "满" + def[2] + "元减" + def[3] + "元", "couponDefineId", def[5]);
			a.coupons.add(coupon);
			return ok(obj("couponVO", coupon));
		});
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
		r.put("error", message); // the pay clients read "error"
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

	/** A bill row under the app's own type names (BillRecordAdapter), the amount positive; subject as BillDetailActivity groups it. */
	static void trace(Account a, String type, String desc, double amount)
	{
		String subject = type.contains("WITHDRAW") && !type.startsWith("SOCIAL") && !type.startsWith("DSTB") ? "WITHDRAW" : type.startsWith("SOCIAL_WITHDRAW") ? "EARNINGS" : type.startsWith("DSTB") ? "DSTB_WITHDRAW" : "VIRTUAL_MONEY";
		JSONObject t = obj("id", String.valueOf(nextId.getAndIncrement()), "appChannel", "twenty_one", "desc", desc, "traceType", type, "subject", subject, "status", "SUCCESS", "amount", amount, "createTime", System.currentTimeMillis());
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
		boolean first = firstRecharge(server, a);
		a.balance -= o.balancePart;
		a.buds += o.buds;
		o.state = "paid";
		a.budsIncome.add(0, obj("desc", "充值" + o.buds + "花蕾", "createTime", System.currentTimeMillis(), "amount", o.buds));
		if(o.balancePart > 0) trace(a, "SOCIAL_TRANSFER_BALANCE", "充值花蕾", o.balancePart);
		// points: one for each yuan paid; the first paid recharge also issues a coupon
		int points = (int) o.price;
		a.points += points;
		a.pointsLog.add(0, obj("showCommon", "充值" + o.buds + "花蕾", "changeCreditType", 1, "formatAddTime", now(), "changeCreditValue", String.valueOf(points)));
		if(first)
		{
			a.coupons.add(obj("couponInstanceId", (int) nextId.getAndIncrement(), "state", "available", "canuse", 1, "couponType", 1, "couponName", "首充礼券",
					"amountLimit", 30, "denomination", "5", "leftDay", 30, "days", 30, "issued", System.currentTimeMillis(), "datetime", now(), "summary", "满30元减5元", "couponDefineId", 1));
		}
	}

	/**
	 * A gift of buds: taken from the sender's buds (false if he has too few), given to the receiver
	 * as petal earnings (BUDS_PER_YUAN buds a yuan); the sender earns a point for each 10 buds.
	 */
	static synchronized boolean giveBuds(BackendServer server, String from, String to, int buds, String gift)
	{
		Account a = account(server, from);
		if(buds <= 0 || a.buds < buds) return false;
		a.buds -= buds;
		a.budsSpent.add(0, obj("desc", "赠送" + gift, "createTime", System.currentTimeMillis(), "amount", buds));
		a.points += buds / 10;
		a.pointsLog.add(0, obj("showCommon", "赠送" + gift, "changeCreditType", 1, "formatAddTime", now(), "changeCreditValue", String.valueOf(buds / 10)));
		Account b = account(server, to);
		double money = buds / BUDS_PER_YUAN;
		b.earnings += money;
		b.earningsTotal += money;
		b.earningsIncome.add(0, obj("desc", "收到" + gift, "createTime", System.currentTimeMillis(), "amount", money, "userImage", ""));
		return true;
	}

	/** true until one of the user's recharge orders is paid: the first recharge is at the discount price */
	static boolean firstRecharge(BackendServer server, Account a)
	{
		for(Order o : orders(server).values()) if(a.userId.equals(o.userId) && "paid".equals(o.state)) return false;
		return true;
	}

	/** the best first-recharge price of the products as a discount in tenths (8.98 for 88 of 98 gives 9.0) */
	static double firstDiscount()
	{
		double best = 10;
		for(Object[] pr : PRODUCTS) best = Math.min(best, Math.round((Double) pr[3] / (Double) pr[2] * 100) / 10.0);
		return best;
	}

	/** Days pass for the user's coupons, as on the calendar (the machine's clock, which no test can move on by days): each was issued that many days earlier. */
	public static void daysPass(BackendServer server, String userId, int days)
	{
		for(JSONObject c : account(server, userId).coupons) c.put("issued", c.getLongValue("issued") - days * 86_400_000L);
	}

	/** the user's coupons in the state; leftDay counts down the days valid from the issue, and one whose days have run out is invalid */
	static JSONArray coupons(Account a, String state)
	{
		JSONArray out = new JSONArray();
		for(JSONObject c : a.coupons)
		{
			c.put("leftDay", c.getIntValue("days") - (int) ((System.currentTimeMillis() - c.getLongValue("issued")) / 86_400_000L));
			if(c.getIntValue("leftDay") <= 0 && "available".equals(c.getString("state"))) c.put("state", "invalid");
			if(state.equals(c.getString("state"))) out.add(c);
		}
		return out;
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

	/** the total_amount named in the pay result texts (0 if none) */
	static double amountIn(String... texts)
	{
		Pattern pt = Pattern.compile("total_amount\\W+([\\d.]+)");
		for(String t : texts)
		{
			if(t == null) continue;
			Matcher m = pt.matcher(t);
			if(m.find()) return num(m.group(1));
		}
		return 0;
	}

	static BackendServer.Response alipayNotify(BackendServer server, JSONObject p)
	{
		if(!"9000".equals(p.getString("resultStatus"))) return fail(4000, "not paid");
		String tradeNo = tradeNoIn(p.getString("resultMemo"), p.getString("resultInfo"));
		if(tradeNo == null) return fail(40001, "no such order");
		double paid = amountIn(p.getString("resultMemo"), p.getString("resultInfo"));
		if(materialOrders(server).containsKey(tradeNo))
		{
			JSONObject order = SocialEndpoints.<JSONObject>map(server, "social.vip.orderInfo").get(tradeNo);
			if(order == null || paid < order.getDoubleValue("amount") - 0.005) return fail(4000, "not paid in full");
			if(!"paid".equals(materialOrders(server).put(tradeNo, "paid"))) order.put("paid_at", System.currentTimeMillis() / 1000);
			return ok(null);
		}
		Order o = tradeNo.matches("\\d+") ? orders(server).get(Long.parseLong(tradeNo)) : null;
		if(o == null) return fail(40001, "no such order");
		if(paid < o.thirdAmount - 0.005) return fail(4000, "not paid in full");
		pay(server, o);
		return ok(null);
	}

	/**
	 * WeChat's pay server: the member paid the prepay order ("wx" and the order) in WeChat. Only a
	 * test's own call (as the WeChat app) pays one; until then a WeChat order stays unpaid.
	 */
	public static void wechatPaid(BackendServer server, String prepayId)
	{
		String id = prepayId.substring(2);
		if(materialOrders(server).replace(id, "created", "wechatPaid")) return;
		Order o = id.matches("\\d+") ? orders(server).get(Long.parseLong(id)) : null;
		if(o != null && "created".equals(o.state)) o.state = "wechatPaid";
	}

	/** A WeChat order (buds or VIP) counts as paid only once WeChat's pay server has it paid (state "wechatPaid"). */
	static BackendServer.Response wechatNotify(BackendServer server, JSONObject p)
	{
		String tradeNo = String.valueOf(p.getString("tradeNo"));
		if(materialOrders(server).replace(tradeNo, "wechatPaid", "paid"))
		{
			SocialEndpoints.<JSONObject>map(server, "social.vip.orderInfo").get(tradeNo).put("paid_at", System.currentTimeMillis() / 1000);
			return ok(null);
		}
		Order o = tradeNo.matches("\\d+") ? orders(server).get(Long.parseLong(tradeNo)) : null;
		if(o == null || !"wechatPaid".equals(o.state)) return fail(4000, "not paid");
		o.state = "created";
		pay(server, o);
		return ok(null);
	}
}
