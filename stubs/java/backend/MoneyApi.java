// Part of the stand-in for the app's backend (the real server can't be had): balances, recharge, pay password, withdrawal.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The member's money: balance (Member.balance) and what may be withdrawn, the recharge promotion,
 * recharge orders and records, the pay password (Member.payPassword), withdrawal accounts (bank
 * cards and Alipay accounts), bank BINs and withdrawals, each credited recharge and withdrawal also
 * adding its bill (OtherVersionApi). A recharge order is credited only when the
 * payment service reports it paid (payNotify), as Alipay and WeChat notify a merchant's server.
 */
public final class MoneyApi implements Module {
	/** Wrong pay passwords in a row that lock withdrawal, and for how many hours. */
	static final int PASSWORD_TRIES = 5;
	static final int LOCK_HOURS = 3;

	/** Bank BINs the server knows: first six digits of the card, bank name, logo file. */
	private static final String[][] BANK_BINS = {
			{"622202", "中国工商银行", "zhongguogongshang.png"},
			{"622848", "中国农业银行", "zhonguonongye.png"},
			{"621700", "中国建设银行", "zhongguojianshe.png"},
			{"621661", "中国银行", "zhongguoyinhang.png"},
			{"622588", "招商银行", "zhaoshang.png"},
			{"622262", "交通银行", "jiaotong.png"},
			{"622150", "邮政储蓄银行", "youzhengchuxu.png"},
	};

	/** Recharge promotion, field names as RechargeActivityBean.ActivityBean reads them. */
	public static final class Promotion {
		public String id;
		public String actTitle;
		public String actExplain;
		public int actPercent;
		public double giveCondition;
		public long startDate;
		public long endDate;
	}

	/** One recharge record, field names as RechargeBean reads them. */
	public static final class Recharge {
		public String id;
		public String memberId;
		public String tradeNumber;
		public String tradeSubject;
		public String tradeBody;
		public String incomeExpenses = "收入";
		public double actualAmount;
		public double giveAmount;
		public double balanceAmount;
		public String paymentTarget;
		/** "1" WeChat, "2" Alipay. */
		public String paymentType;
		public long createDate;
		public String tradeNo;
	}

	/** One withdrawal account, field names as AccountBankCardBean reads them. */
	public static final class BankCard {
		public String id;
		public String cardNo;
		public String bankLogoUrl;
		public String bankName;
		/** 1 debit card, 2 credit card, 3 Alipay account. */
		public int cardType;
		public String cardholder;
		public String identityCardNo;
		public String phone;
	}

	/** One withdrawal, field names as AccountWctdBean reads them. */
	public static final class Withdrawal {
		public String wcAmount;
		public String wcCost = "0";
		public Double surplusBalance;
		public long startTime;
		public long endTime;
		public String subject;
		/** 0 submitted, 1 approved, 2 paid out, 3 refused, 4 failed. */
		public int auditStatus;
		public long handleTime;
		public long createDate;
		public String failureExplain;
	}

	/** A recharge order waiting for the payment service's notice. */
	private static final class Order {
		String tradeNo;
		Member payer;
		Member target;
		double amount;
		double give;
		String paymentType;
		boolean paid;
	}

	/** One member's money records (newest first). */
	private static final class Account {
		final List<Recharge> recharges = new ArrayList<>();
		final List<BankCard> cards = new ArrayList<>();
		final List<Withdrawal> withdrawals = new ArrayList<>();
		/** Bonus credited by promotions: part of the balance, never withdrawn. */
		double given;
		int wrongPasswords;
		long lockedUntil;
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private Promotion promotion;
	private String lastTradeNo;
	private OtherVersionApi bills;

	@Override
	public void register(final Backend backend) {
		bills = backend.module(OtherVersionApi.class);
		final Store store = backend.store;
		store.userCentre.put("activityInfo", m -> {
			Promotion promo = currentPromotion();
			return promo == null ? null : promo.actExplain;
		});

		backend.memberRoute("/account/findAccountBalance", (r, m) -> {
			Map<String, Object> data = new LinkedHashMap<>();
			synchronized (this) {
				data.put("usableAmount", m.balance);
				data.put("uwAmount", withdrawable(m));
				data.put("invoiceAmount", backend.module(CouponInvoiceApi.class).invoiceableAmount(m));
			}
			return Response.ok(data);
		});

		backend.memberRoute("/account/findRechargeActivity", (r, m) -> {
			Promotion promo = currentPromotion();
			return promo == null ? Response.fail("ACTIVITY_NOT_EXISTS", "no recharge promotion now") : Response.ok(promo);
		});

		backend.memberRoute("/account/structurePayParas", (r, m) -> {
			String type = r.param("paymentType");
			double amount = money(r.param("tradeAmount"));
			if (!"02".equals(type) && !"03".equals(type)) {
				return Response.fail("PAYMENT_TYPE_INVALID", "paymentType is 02 (Alipay) or 03 (WeChat)");
			}
			if (amount <= 0) {
				return Response.fail("TRADE_AMOUNT_INVALID", "not an amount: " + r.param("tradeAmount"));
			}
			Member target = m;
			if ("0".equals(r.param("isMyself"))) {
				target = store.memberByPhone(r.param("otherPhone"));
				if (target == null) {
					return Response.fail("USER_NOT_EXIST", "no member has the phone " + r.param("otherPhone"));
				}
			}
			String tradeNo = order(m, target, amount, type.equals("02") ? "2" : "1");
			String fee = String.format(Locale.ROOT, "%.2f", amount);
			if (type.equals("02")) {
				// The signed order string the Alipay app takes.
				return Response.ok("partner=\"2088000000000000\"&out_trade_no=\"" + tradeNo + "\"&subject=\"账户充值\""
						+ "&total_fee=\"" + fee + "\""
						+ "&service=\"mobile.securitypay.pay\"&sign=\"" + sign(tradeNo + fee) + "\"&sign_type=\"RSA\"");
			}
			Map<String, Object> wx = new LinkedHashMap<>();
			wx.put("appid", "YOUR_WECHAT_APP_ID");
			wx.put("partnerid", "1230000000");
			wx.put("prepayid", tradeNo);
			wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("sign", sign(tradeNo + fee));
			return Response.ok(wx);
		});

		backend.memberRoute("/account/findRechargeReord", (r, m) -> {
			synchronized (this) {
				return Response.page(new ArrayList<>(account(m).recharges), r);
			}
		});

		backend.memberRoute("/account/isSetPayPassword", (r, m) -> Response.ok(m.payPassword != null));

		backend.memberRoute("/account/setPayPassword", (r, m) -> {
			String error = store.checkSmsCode(m.phone, r.param("smsCode"));
			if (error != null) {
				return Response.fail(error, "SMS code not accepted");
			}
			String password = r.param("payPassword");
			if (!isPassword(password)) {
				return Response.fail("PAY_PASSWORD_INVALID", "the pay password is six digits");
			}
			synchronized (this) {
				m.payPassword = password;
				account(m).wrongPasswords = 0;
				account(m).lockedUntil = 0;
			}
			return Response.ok(null);
		});

		backend.memberRoute("/account/modifyPayPassword", (r, m) -> {
			synchronized (this) {
				if (m.payPassword == null) {
					return Response.fail("PAY_PASSWORD_NOT_SET", "no pay password is set");
				}
				if (!m.payPassword.equals(r.param("oldPayPassword"))) {
					return Response.fail("PAY_PASSWORD_ERROR", "the old pay password is wrong");
				}
				if (!isPassword(r.param("newPayPassword"))) {
					return Response.fail("PAY_PASSWORD_INVALID", "the pay password is six digits");
				}
				m.payPassword = r.param("newPayPassword");
			}
			return Response.ok(null);
		});

		backend.memberRoute("/cd/findBankBin", (r, m) -> {
			String[] bin = bankBin(r.param("cardNo"));
			if (bin == null) {
				return Response.fail("BANK_BIN_NOT_EXISTS", "no bank has the card prefix " + r.param("cardNo"));
			}
			Map<String, Object> bank = new LinkedHashMap<>();
			bank.put("bankLogo", bin[2]);
			bank.put("bankName", bin[1]);
			bank.put("cardBin", bin[0]);
			bank.put("cardType", "1");
			List<Object> list = new ArrayList<>();
			list.add(bank);
			return Response.ok(list);
		});

		backend.memberRoute("/account/bc/findAllBankCard", (r, m) -> {
			synchronized (this) {
				return Response.ok(new ArrayList<>(account(m).cards));
			}
		});

		backend.memberRoute("/account/bc/addBankCard", (r, m) -> {
			String error = store.checkSmsCode(r.param("phone"), r.param("smsCode"));
			if (error != null) {
				return Response.fail(error, "SMS code not accepted");
			}
			String cardNo = r.param("cardNo") == null ? "" : r.param("cardNo").trim();
			BankCard card = new BankCard();
			card.cardType = (int) money(r.param("cardType"));
			if (card.cardType == 3) {
				if (cardNo.isEmpty()) {
					return Response.fail("BANK_CARD_INVALID", "no Alipay account given");
				}
				card.bankName = "支付宝";
			} else {
				String[] bin = bankBin(cardNo);
				if (!cardNo.matches("\\d{12,19}") || bin == null) {
					return Response.fail("BANK_CARD_INVALID", "not a card number of a known bank: " + cardNo);
				}
				card.bankName = bin[1];
			}
			card.cardNo = cardNo;
			card.bankLogoUrl = "http://files.vendor.example/bank/" + r.param("bankLogo");
			card.cardholder = r.param("cardholder");
			card.identityCardNo = r.param("identityCardNo");
			card.phone = r.param("phone");
			if (!bind(m, card)) {
				return Response.fail("BANK_CARD_EXISTED", "this account is already bound");
			}
			return Response.ok(null);
		});

		backend.memberRoute("/account/bc/deleteBankCard", (r, m) -> {
			synchronized (this) {
				BankCard card = card(m, r.param("bankCardId"));
				if (card == null) {
					return Response.fail("BANK_CARD_NOT_EXISTS", "no such account");
				}
				account(m).cards.remove(card);
			}
			return Response.ok(null);
		});

		backend.memberRoute("/account/wctd/withdrawCash", (r, m) -> {
			synchronized (this) {
				Account acc = account(m);
				if (acc.lockedUntil > System.currentTimeMillis()) {
					return Response.fail("PAY_PASSWORD_LOCKED", "withdrawal is locked").put("locked_time", LOCK_HOURS);
				}
				if (m.payPassword == null) {
					return Response.fail("PAY_PASSWORD_NOT_SET", "no pay password is set");
				}
				if (!m.payPassword.equals(r.param("payPaasword"))) {
					acc.wrongPasswords++;
					if (acc.wrongPasswords >= PASSWORD_TRIES) {
						acc.wrongPasswords = 0;
						acc.lockedUntil = System.currentTimeMillis() + LOCK_HOURS * 3600 * 1000L;
						return Response.fail("PAY_PASSWORD_LOCKED", "withdrawal is locked").put("locked_time", LOCK_HOURS);
					}
					return Response.fail("PAY_PASSWORD_ERROR", "wrong pay password")
							.put("error_number", acc.wrongPasswords).put("locked_time", LOCK_HOURS);
				}
				acc.wrongPasswords = 0;
				String error = store.checkSmsCode(m.phone, r.param("smsCode"));
				if (error != null) {
					return Response.fail(error, "SMS code not accepted");
				}
				BankCard card = card(m, r.param("bankCardId"));
				if (card == null) {
					return Response.fail("BANK_CARD_NOT_EXISTS", "no such withdrawal account");
				}
				double amount = money(r.param("wcAmount"));
				if (amount <= 0) {
					return Response.fail("WITHDRAW_AMOUNT_INVALID", "not an amount: " + r.param("wcAmount"));
				}
				if (amount > withdrawable(m)) {
					return Response.fail("BALANCE_NOT_ENOUGH", "more than may be withdrawn");
				}
				m.balance -= amount;
				Withdrawal w = new Withdrawal();
				w.wcAmount = String.format(Locale.ROOT, "%.2f", amount);
				w.surplusBalance = m.balance;
				w.startTime = w.createDate = System.currentTimeMillis();
				w.subject = "提现到" + card.bankName + "(" + card.cardNo.substring(Math.max(0, card.cardNo.length() - 4)) + ")";
				acc.withdrawals.add(0, w);
				bills.bill(m, OtherVersionApi.WITHDRAW, w.subject, amount, false, detail("wcAmount", w.wcAmount,
						"auditStatus", w.auditStatus), null);
			}
			return Response.ok(null);
		});

		backend.memberRoute("/account/wctd/findWithdrawCashTd", (r, m) -> {
			synchronized (this) {
				return Response.page(new ArrayList<>(account(m).withdrawals), r);
			}
		});
	}

	/**
	 * Records a recharge order of amount yuan that payer pays for target ("1" WeChat, "2" Alipay),
	 * with the bonus of the promotion running now; returns its trade number.
	 */
	public synchronized String order(Member payer, Member target, double amount, String paymentType) {
		Promotion promo = currentPromotion();
		Order o = new Order();
		o.tradeNo = String.format(Locale.ROOT, "R%d%04d", System.currentTimeMillis(), orders.size() + 1);
		o.payer = payer;
		o.target = target;
		o.amount = amount;
		o.give = promo == null ? 0 : amount * promo.actPercent / 100;
		o.paymentType = paymentType;
		orders.put(o.tradeNo, o);
		lastTradeNo = o.tradeNo;
		return o.tradeNo;
	}

	/**
	 * The payment service's notice that an order was paid: credits the amount and the promotion's
	 * bonus recorded with the order to its target member and records the recharge. False for an
	 * unknown or already credited order.
	 */
	public synchronized boolean payNotify(String tradeNo) {
		Order o = orders.get(tradeNo);
		if (o == null || o.paid) {
			return false;
		}
		o.paid = true;
		o.target.balance += o.amount + o.give;
		account(o.target).given += o.give;
		String how = o.paymentType.equals("2") ? "支付宝充值" : "微信充值";
		String body = o.payer == o.target ? how : how + "（" + o.payer.phone + "代充）";
		record(o, o.target, body);
		bills.bill(o.target, OtherVersionApi.RECHARGE, body, o.amount + o.give, true, detail("actualAmount", o.amount,
				"giveAmount", o.give, "paymentType", o.paymentType), null);
		if (o.payer != o.target) {
			record(o, o.payer, how + "（为" + o.target.phone + "充值）");
		}
		return true;
	}

	/** Binds a withdrawal account to the member; false when the member has that number bound already. */
	public synchronized boolean bind(Member m, BankCard card) {
		for (BankCard c : account(m).cards) {
			if (c.cardNo.equals(card.cardNo)) {
				return false;
			}
		}
		card.id = UUID.randomUUID().toString().replace("-", "");
		account(m).cards.add(card);
		return true;
	}

	/** The trade number of the last recharge order made, or null. */
	public synchronized String lastTradeNo() {
		return lastTradeNo;
	}

	/** Starts a recharge promotion now: a bonus of percent per cent of each recharge. */
	public synchronized void setActivity(String title, String explain, int percent, double giveCondition, long days) {
		Promotion promo = new Promotion();
		promo.id = UUID.randomUUID().toString().replace("-", "");
		promo.actTitle = title;
		promo.actExplain = explain;
		promo.actPercent = percent;
		promo.giveCondition = giveCondition;
		promo.startDate = System.currentTimeMillis();
		promo.endDate = promo.startDate + days * 24 * 3600 * 1000L;
		promotion = promo;
	}

	/** What may be withdrawn: the balance less the promotion bonuses it holds. */
	public synchronized double withdrawable(Member m) {
		return Math.max(0, m.balance - account(m).given);
	}

	private synchronized Promotion currentPromotion() {
		long now = System.currentTimeMillis();
		return promotion != null && promotion.startDate <= now && now < promotion.endDate ? promotion : null;
	}

	private void record(Order o, Member m, String body) {
		Recharge rc = new Recharge();
		rc.id = UUID.randomUUID().toString().replace("-", "");
		rc.memberId = m.id;
		rc.tradeNumber = rc.tradeNo = o.tradeNo;
		rc.tradeSubject = "账户充值";
		rc.tradeBody = body;
		rc.actualAmount = o.amount;
		rc.giveAmount = m == o.target ? o.give : 0;
		rc.balanceAmount = m.balance;
		rc.paymentTarget = o.target.phone;
		rc.paymentType = o.paymentType;
		rc.createDate = System.currentTimeMillis();
		account(m).recharges.add(0, rc);
	}

	/** A bill's detail: the fields of its record, as the detail screen reads them. */
	private static Map<String, Object> detail(Object... keyValues) {
		Map<String, Object> detail = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			detail.put((String) keyValues[i], keyValues[i + 1]);
		}
		return detail;
	}

	private Account account(Member m) {
		return accounts.computeIfAbsent(m.id, id -> new Account());
	}

	/** The member's account by its id (unbinding sends it) or its number (both withdrawal screens send it). */
	private BankCard card(Member m, String idOrNo) {
		for (BankCard c : account(m).cards) {
			if (c.id.equals(idOrNo) || c.cardNo.equals(idOrNo)) {
				return c;
			}
		}
		return null;
	}

	private static String[] bankBin(String cardNo) {
		for (String[] bin : BANK_BINS) {
			if (cardNo != null && cardNo.startsWith(bin[0])) {
				return bin;
			}
		}
		return null;
	}

	private static boolean isPassword(String password) {
		return password != null && password.matches("\\d{6}");
	}

	private static double money(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String sign(String text) {
		return Integer.toHexString(text.hashCode()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
	}
}
