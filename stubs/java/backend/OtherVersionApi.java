// Part of the stand-in for the app's backend (the real server can't be had): the bills of the screens
// from the app's other version (ACT_Bill, ACT_BillDetail, ACT_BillDetailForWaterUse).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /account/td/findBillList (a page of the member's bills, newest first, as BillBean reads them) and
 * /account/td/findBillTd (one bill: result_data.dataObject, and for water purchases
 * result_data.accountWaterItems). A bill is a change of the member's balance: MoneyApi adds the bills
 * of recharges and withdrawals where it moves the balance; record moves it for the other events.
 */
public final class OtherVersionApi implements Module {

	/** dataCode of a water purchase, a withdrawal, a recharge and a referral commission. */
	public static final String WATER = "0001", WITHDRAW = "0002", RECHARGE = "1001", COMMISSION = "1002";

	/** One bill; the non-transient fields are sent in the list as BillBean reads them. */
	public static final class Bill {
		public final String id;
		public final String dataCode;
		public final String tradeDesc;
		/** The amount as text, e.g. "12.50". */
		public final String tradeAmount;
		public final long createDate = System.currentTimeMillis();
		/** "1" income, "0" expense. */
		public final String incomeExpenses;
		transient final String memberId;
		/** Fields of the bill's own record (RechargeBean, AccountWctdBean, AccountWater, ...). */
		transient final Map<String, Object> detail;
		/** A water purchase's items (goodsName, goodsNumber in ml), or null. */
		transient final List<Map<String, Object>> items;

		Bill(String id, Member m, String dataCode, String tradeDesc, double amount, boolean income,
				Map<String, Object> detail, List<Map<String, Object>> items) {
			this.id = id;
			this.memberId = m.id;
			this.dataCode = dataCode;
			this.tradeDesc = tradeDesc;
			this.tradeAmount = String.format(Locale.US, "%.2f", amount);
			this.incomeExpenses = income ? "1" : "0";
			this.detail = detail == null ? new LinkedHashMap<String, Object>() : detail;
			this.items = items;
		}
	}

	private final List<Bill> bills = new ArrayList<>();
	private int lastId = 500000;

	/**
	 * Records a bill of an event that no app job makes (water bought at a machine, a commission paid
	 * out) and moves the balance by the amount (added for income, taken for an expense).
	 */
	public synchronized Bill record(Member m, String dataCode, String tradeDesc, double amount, boolean income,
			Map<String, Object> detail, List<Map<String, Object>> items) {
		m.balance += income ? amount : -amount;
		return bill(m, dataCode, tradeDesc, amount, income, detail, items);
	}

	/**
	 * Adds the bill of a change of the balance that the caller has made (MoneyApi: a recharge
	 * credited, a withdrawal). The detail holds the record's own fields; createDate and tradeAmount
	 * default to the bill's.
	 */
	synchronized Bill bill(Member m, String dataCode, String tradeDesc, double amount, boolean income,
			Map<String, Object> detail, List<Map<String, Object>> items) {
		Bill bill = new Bill(String.valueOf(++lastId), m, dataCode, tradeDesc, amount, income, detail, items);
		bills.add(bill);
		return bill;
	}

	/** The member's bills, newest first. */
	public synchronized List<Bill> bills(Member m) {
		return Store.ofMember(m, bills, b -> b.memberId, true);
	}

	@Override
	public void register(Backend backend) {
		backend.memberRoute("/account/td/findBillList", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				return Response.page(bills(m), r);
			}
		});

		backend.memberRoute("/account/td/findBillTd", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				for (Bill b : bills(m)) {
					if (b.id.equals(r.param("accountTdId"))) {
						Map<String, Object> record = new LinkedHashMap<>();
						record.put("id", b.id);
						record.put("tradeDesc", b.tradeDesc);
						record.put("tradeAmount", b.tradeAmount);
						record.put("incomeExpenses", b.incomeExpenses);
						record.put("createDate", b.createDate);
						record.putAll(b.detail);
						List<Object> dataObject = new ArrayList<>();
						dataObject.add(record);
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("dataObject", dataObject);
						if (b.items != null) {
							data.put("accountWaterItems", b.items);
						}
						return Response.ok(data);
					}
				}
				return Response.fail("DATA_NOT_EXIST", "no bill " + r.param("accountTdId") + " of this member");
			}
		});
	}
}
