// Part of the stand-in for the app's backend (the real server can't be had): coupons and invoices.
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Each member's coupons (privileges): listing, deleting, and redeeming a recharge card into the
 * member's balance; invoice applications and their history. Field names are those the app's
 * CouponsBean and InvoiceListBean.MemberInvoice read. Tests hand out coupons with give(...).
 */
public final class CouponInvoiceApi implements Module {

	/** A coupon's kind; the app tells kinds apart by name ("充值卡" can be redeemed). */
	public static final class PrivilegeType {
		public final String code;
		public final String description;
		public final String name;

		PrivilegeType(String code, String description, String name) {
			this.code = code;
			this.description = description;
			this.name = name;
		}
	}

	public static final PrivilegeType RECHARGE_CARD = new PrivilegeType("RECHARGE_CARD", "可充值到账户余额", "充值卡");
	public static final PrivilegeType DISCOUNT_CARD = new PrivilegeType("DISCOUNT_CARD", "购买时按折扣计价", "折扣卡");

	/** What a coupon gives: its amount (yuan, or the discount for a discount card) and its text lines (";"-separated). */
	public static final class Privilege {
		public String privilegeContent;
		public double privilegeAmount;
		public double useCondition;
	}

	public static final class Coupon {
		public String id;
		public long createDate;
		public long startDate;
		public long endDate;
		public boolean isUsed;
		public String memberId;
		public String privilegeId;
		public PrivilegeType activityPrivilegeType;
		public Privilege activityPrivilege;
	}

	public static final class Invoice {
		public String id;
		public String memberId;
		public long createDate;
		public double invoiceAmount;
		public String invoiceTitle;
		public String invoiceContent;
		/** "name,phone,address" as the app sends it. */
		public String addrInfo;
		/** 0 applied, 1 posted, 2 received. */
		public int invoiceStatus;
		public double expressCost;
	}

	private final List<Coupon> coupons = new ArrayList<>();
	private final List<Invoice> invoices = new ArrayList<>();
	private int lastId = 5000;

	/** Gives the member a coupon valid from startDate to endDate (millis). */
	public synchronized Coupon give(Member member, PrivilegeType type, double amount, String content, long startDate, long endDate) {
		Coupon c = new Coupon();
		c.id = String.valueOf(++lastId);
		c.createDate = System.currentTimeMillis();
		c.startDate = startDate;
		c.endDate = endDate;
		c.memberId = member.id;
		c.privilegeId = type.code + "-" + c.id;
		c.activityPrivilegeType = type;
		c.activityPrivilege = new Privilege();
		c.activityPrivilege.privilegeAmount = amount;
		c.activityPrivilege.privilegeContent = content;
		coupons.add(c);
		return c;
	}

	/** The member's coupons, oldest first. */
	public synchronized List<Coupon> coupons(Member member) {
		return Store.ofMember(member, coupons, c -> c.memberId, false);
	}

	/** The member's invoice applications, newest first. */
	public synchronized List<Invoice> invoices(Member member) {
		return Store.ofMember(member, invoices, i -> i.memberId, true);
	}

	/**
	 * What the member may still have invoiced: the balance less the invoices already applied for.
	 * /account/findAccountBalance answers it as invoiceAmount.
	 */
	public synchronized double invoiceableAmount(Member member) {
		double invoiced = 0;
		for (Invoice i : invoices(member)) {
			invoiced += i.invoiceAmount;
		}
		return Math.max(0, member.balance - invoiced);
	}

	/** Records an application for the member, or answers null when the amount is not above 0 and within what may be invoiced. */
	public synchronized Invoice apply(Member member, double amount, String title, String content, String addrInfo) {
		if (!(amount > 0) || amount > invoiceableAmount(member)) {
			return null;
		}
		Invoice i = new Invoice();
		i.id = String.valueOf(++lastId);
		i.memberId = member.id;
		i.createDate = System.currentTimeMillis();
		i.invoiceAmount = amount;
		i.invoiceTitle = title;
		i.invoiceContent = content;
		i.addrInfo = addrInfo;
		invoices.add(i);
		return i;
	}

	private Coupon coupon(Member member, String id) {
		for (Coupon c : coupons) {
			if (c.id.equals(id) && c.memberId.equals(member.id)) {
				return c;
			}
		}
		return null;
	}

	@Override
	public void register(Backend backend) {
		backend.memberRoute("/activity/findAllPrivilege", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				return Response.page(coupons(m), r);
			}
		});

		backend.memberRoute("/activity/deletePrivilege", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				synchronized (CouponInvoiceApi.this) {
					Coupon c = coupon(m, r.param("id"));
					if (c == null) {
						return Response.fail("PRIVILEGE_NOT_EXISTS", "no such coupon of this member");
					}
					coupons.remove(c);
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/account/increaseAmountToAccount", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				long now = System.currentTimeMillis();
				synchronized (CouponInvoiceApi.this) {
					Coupon c = coupon(m, r.param("id"));
					if (c == null) {
						return Response.fail("PRIVILEGE_NOT_EXISTS", "no such coupon of this member");
					}
					if (c.activityPrivilegeType != RECHARGE_CARD) {
						return Response.fail("PRIVILEGE_NOT_RECHARGE_CARD", "only a recharge card goes into the balance");
					}
					if (c.isUsed) {
						return Response.fail("PRIVILEGE_USED", "coupon already used");
					}
					if (now < c.startDate || now > c.endDate) {
						return Response.fail("PRIVILEGE_EXPIRED", "coupon not valid today");
					}
					c.isUsed = true;
					m.balance += c.activityPrivilege.privilegeAmount;
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/member/invoice/addInvoice", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				double amount;
				try {
					amount = Double.parseDouble(r.param("invoiceAmount"));
				} catch (RuntimeException e) {
					return Response.fail("INVOICE_AMOUNT_INVALID", "not an amount: " + r.param("invoiceAmount"));
				}
				String title = r.param("invoiceTitle");
				String addrInfo = r.param("addrInfo");
				if (title == null || title.trim().isEmpty() || addrInfo == null || addrInfo.trim().isEmpty()) {
					return Response.fail("PARAMS_INVALID", "title and address are needed");
				}
				if (apply(m, amount, title.trim(), r.param("invoiceContent"), addrInfo) == null) {
					return Response.fail("INVOICE_AMOUNT_INVALID", "amount must be above 0 and within the invoiceable amount");
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/member/invoice/findMemberInvoiceList", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				return Response.page(invoices(m), r);
			}
		});
	}
}
