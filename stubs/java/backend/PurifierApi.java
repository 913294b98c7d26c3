// Part of the stand-in for the app's backend (the real server can't be had): purifiers and their water use.
package backend;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The purifiers the server knows by serial number, bound to members with a nickname (one of a
 * member's purifiers is the default), their status records as the machines report them, the
 * commands and Wi-Fi connection requests sent to them, and their water use by day. Routes under
 * /mydm (my devices) and /account/uw (water-use statistics); the user centre's "wpNumber".
 * Tests seed state through addPurifier, bind, reportStatus and recordUse.
 */
public final class PurifierApi implements Module {
	/** The power command of /mydm/wpOperateCommand; its action "1" switches on, "0" off. */
	public static final String COMMAND_POWER = "0003";

	/** One status record, field names as the app's WpStatusForMachine reads them. */
	public static final class Status {
		public String id;
		public int clearwaterTds;
		public int tapwaterTds;
		public int fePpLife;
		public int feC1Life;
		public int feRoLife;
		public int feC2Life;
		/** "1" on, "0" off. */
		public String isSwitchPower;
		/** 0 GPRS, 1 Wi-Fi. */
		public int isWifi;
		public long createDate;
	}

	/** A command sent to a purifier. */
	public static final class Command {
		public final String command;
		public final String action;

		Command(String command, String action) {
			this.command = command;
			this.action = action;
		}
	}

	/** A request that a purifier join a Wi-Fi network. */
	public static final class WifiRequest {
		public final String ssid;
		public final String password;
		public final String mac;

		WifiRequest(String ssid, String password, String mac) {
			this.ssid = ssid;
			this.password = password;
			this.mac = mac;
		}
	}

	/** A purifier known to the server. */
	public static final class Purifier {
		public final String id;
		public final String serialNo;
		/** False for a model that cannot be bound from the app. */
		public boolean bindable = true;
		/** Id of the member it is bound to, or null. */
		public String ownerId;
		public String otherName;
		public boolean isDefault;
		public long bindDate;
		/** Where it stands, in degrees; null until located. */
		public Double longitude;
		public Double latitude;
		public final long createDate = System.currentTimeMillis();
		public final List<Status> statuses = new ArrayList<>();
		public final List<Command> commands = new ArrayList<>();
		public final List<WifiRequest> wifiRequests = new ArrayList<>();
		/** Litres of clear water by day. */
		public final TreeMap<LocalDate, Double> use = new TreeMap<>();

		Purifier(String id, String serialNo) {
			this.id = id;
			this.serialNo = serialNo;
		}
	}

	private final Map<String, Purifier> purifiers = new LinkedHashMap<>();
	private int lastId = 2000;
	private int lastStatusId = 0;
	/** How many purifiers one member may bind. */
	public int bindLimit = 10;

	// ---- state for tests and routes

	/** Makes a purifier known to the server. */
	public synchronized Purifier addPurifier(String serialNo) {
		Purifier p = new Purifier(String.valueOf(++lastId), serialNo);
		purifiers.put(serialNo, p);
		return p;
	}

	public synchronized Purifier purifier(String serialNo) {
		return serialNo == null ? null : purifiers.get(serialNo);
	}

	/** Binds the purifier to the member under that nickname; the member's first one becomes the default. */
	public synchronized Purifier bind(Member m, String serialNo, String otherName) {
		Purifier p = purifier(serialNo);
		p.isDefault = bound(m).isEmpty();
		p.ownerId = m.id;
		p.otherName = otherName;
		p.bindDate = System.currentTimeMillis();
		return p;
	}

	/** The member's purifiers in the order they were bound. */
	public synchronized List<Purifier> bound(Member m) {
		List<Purifier> list = Store.ofMember(m, purifiers.values(), p -> p.ownerId, false);
		list.sort((a, b) -> Long.compare(a.bindDate, b.bindDate));
		return list;
	}

	/** A status record as the machine reports it; power "1" on, "0" off; wifi 0 GPRS, 1 Wi-Fi. */
	public synchronized Status reportStatus(String serialNo, int clearTds, int tapTds, int pp, int c1, int ro, int c2,
			String power, int wifi) {
		Status s = new Status();
		s.id = String.valueOf(++lastStatusId);
		s.clearwaterTds = clearTds;
		s.tapwaterTds = tapTds;
		s.fePpLife = pp;
		s.feC1Life = c1;
		s.feRoLife = ro;
		s.feC2Life = c2;
		s.isSwitchPower = power;
		s.isWifi = wifi;
		s.createDate = System.currentTimeMillis();
		purifier(serialNo).statuses.add(s);
		return s;
	}

	public synchronized Status latestStatus(String serialNo) {
		List<Status> list = purifier(serialNo).statuses;
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** Adds litres of clear water drawn from the purifier on that day. */
	public synchronized void recordUse(String serialNo, LocalDate day, double litres) {
		purifier(serialNo).use.merge(day, litres, Double::sum);
	}

	private synchronized Purifier ownedById(Member m, String id) {
		for (Purifier p : purifiers.values()) {
			if (p.id.equals(id) && m.id.equals(p.ownerId)) {
				return p;
			}
		}
		return null;
	}

	private synchronized Purifier ownedBySerial(Member m, String serialNo) {
		Purifier p = purifier(serialNo);
		return p != null && m.id.equals(p.ownerId) ? p : null;
	}

	// ---- routes

	@Override
	public void register(final Backend backend) {
		backend.store.userCentre.put("wpNumber", m -> bound(m).size());

		backend.memberRoute("/mydm/activateWp", (r, m) -> {
			String name = r.param("wpOtherName");
			synchronized (this) {
				Purifier p = purifier(r.param("serialNo"));
				if (p == null) {
					return Response.fail("WP_UNFOUND", "no purifier with this serial number");
				}
				if (p.ownerId != null) {
					return Response.fail("WP_BOUND", "purifier already bound");
				}
				if (!p.bindable) {
					return Response.fail("WP_NOT_SUPPORT_BIND", "this model cannot be bound");
				}
				if (bound(m).size() >= bindLimit) {
					return Response.fail("WP_BOUND_LIMIT", "too many purifiers bound");
				}
				if (name == null || name.trim().isEmpty()) {
					return Response.fail("PARAM_INVALID", "nickname missing");
				}
				bind(m, p.serialNo, name.trim());
			}
			return Response.ok(null);
		});

		backend.memberRoute("/mydm/findWpNumber", (r, m) -> Response.ok(bound(m).size()));

		backend.memberRoute("/mydm/findWpItems", (r, m) -> {
			List<Map<String, Object>> items = new ArrayList<>();
			synchronized (this) {
				for (Purifier p : bound(m)) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", p.id);
					item.put("wpSerialNo", p.serialNo);
					item.put("wpOtherName", p.otherName);
					item.put("isBind", "true");
					item.put("isDefault", String.valueOf(p.isDefault));
					item.put("wpLongitude", p.longitude);
					item.put("wpLatitude", p.latitude);
					item.put("bindDate", p.bindDate);
					item.put("createDate", p.createDate);
					items.add(item);
				}
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("wpItems", items);
			return Response.ok(data);
		});

		backend.memberRoute("/mydm/findNewestWpStatus", (r, m) -> {
			List<Status> list = new ArrayList<>();
			synchronized (this) {
				Purifier p = ownedBySerial(m, r.param("wpSerialNo"));
				if (p == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				Status s = latestStatus(p.serialNo);
				if (s != null) {
					list.add(s);
				}
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("wpStatusInfoVo", list);
			return Response.ok(data);
		});

		backend.memberRoute("/mydm/wpOperateCommand", (r, m) -> {
			String command = r.param("command");
			String action = r.param("action");
			synchronized (this) {
				Purifier p = ownedBySerial(m, r.param("serialNo"));
				if (p == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				Status last = latestStatus(p.serialNo);
				if (!COMMAND_POWER.equals(command) || !("0".equals(action) || "1".equals(action)) || last == null) {
					return Response.fail("COMMAND_INVALID", "command not understood or machine never reported");
				}
				p.commands.add(new Command(command, action));
				// the machine carries the command out and reports its new state
				reportStatus(p.serialNo, last.clearwaterTds, last.tapwaterTds, last.fePpLife, last.feC1Life,
						last.feRoLife, last.feC2Life, action, last.isWifi);
			}
			return Response.ok(null);
		});

		backend.memberRoute("/mydm/modiWpOtherName", (r, m) -> {
			String name = r.param("wpOtherName");
			synchronized (this) {
				Purifier p = ownedById(m, r.param("wpId"));
				if (p == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				if (name == null || name.trim().isEmpty()) {
					return Response.fail("PARAM_INVALID", "nickname missing");
				}
				p.otherName = name.trim();
				if ("1".equals(r.param("isDefault"))) {
					for (Purifier other : bound(m)) {
						other.isDefault = other == p;
					}
				} else {
					p.isDefault = false;
				}
			}
			return Response.ok(null);
		});

		backend.memberRoute("/mydm/doWiFiConnection", (r, m) -> {
			String ssid = r.param("wifiUsername");
			String password = r.param("wifiPassword");
			synchronized (this) {
				Purifier p = ownedBySerial(m, r.param("serialNumber"));
				if (p == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				if (ssid == null || ssid.isEmpty() || password == null || password.isEmpty()) {
					return Response.fail("PARAM_INVALID", "network name or password missing");
				}
				p.wifiRequests.add(new WifiRequest(ssid, password, r.param("wifiMac")));
			}
			return Response.ok(null);
		});

		backend.memberRoute("/account/uw/findStatistics", (r, m) -> {
			List<Map<String, Object>> list = new ArrayList<>();
			double total = 0;
			synchronized (this) {
				for (Purifier p : bound(m)) {
					double litres = sum(p, null, null);
					total += litres;
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("totalClearwater", litresText(litres));
					item.put("wpOtherName", p.otherName);
					item.put("wpItemId", p.id);
					list.add(item);
				}
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("bindNumber", list.size());
			data.put("totalSts", litresText(total));
			data.put("list", list);
			return Response.ok(data);
		});

		backend.memberRoute("/account/uw/findSingleStatistics", (r, m) -> {
			LocalDate today = LocalDate.now();
			Map<String, Object> data = new LinkedHashMap<>();
			synchronized (this) {
				List<Purifier> machines = machines(m, r.param("wpItemId"));
				if (machines == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				if (machines.size() == 1 && !isAll(r.param("wpItemId"))) {
					data.put("wpItemId", machines.get(0).id);
				}
				data.put("currDayWater", round(sum(machines, today, today)));
				data.put("currMonthWater", round(sum(machines, today.withDayOfMonth(1), today)));
				data.put("totalWater", round(sum(machines, null, null)));
			}
			return Response.ok(data);
		});

		backend.memberRoute("/account/uw/findDaysStatistics", (r, m) -> {
			List<Map<String, Object>> days = new ArrayList<>();
			synchronized (this) {
				List<Purifier> machines = machines(m, r.param("wpItemId"));
				if (machines == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				// the last seven days, today last, days without use as 0
				for (LocalDate day = LocalDate.now().minusDays(6); !day.isAfter(LocalDate.now()); day = day.plusDays(1)) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("dayClearwater", round(sum(machines, day, day)));
					item.put("sumDate", day.toString());
					days.add(item);
				}
			}
			return Response.ok(days);
		});

		backend.memberRoute("/account/uw/findMonthsStatistics", (r, m) -> {
			List<Map<String, Object>> months = new ArrayList<>();
			synchronized (this) {
				List<Purifier> machines = machines(m, r.param("wpItemId"));
				if (machines == null) {
					return Response.fail("WP_UNFOUND", "no such purifier of this member");
				}
				// the last twelve months, this month last
				YearMonth now = YearMonth.now();
				for (YearMonth month = now.minusMonths(11); !month.isAfter(now); month = month.plusMonths(1)) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("monthClearwater", round(sum(machines, month.atDay(1), month.atEndOfMonth())));
					item.put("monthNum", month.toString());
					months.add(item);
				}
			}
			return Response.ok(months);
		});
	}

	private static boolean isAll(String wpItemId) {
		return wpItemId == null || wpItemId.isEmpty();
	}

	/** All the member's purifiers for an empty id, else the one of that id; null when it is not the member's. */
	private List<Purifier> machines(Member m, String wpItemId) {
		if (isAll(wpItemId)) {
			return bound(m);
		}
		Purifier p = ownedById(m, wpItemId);
		if (p == null) {
			return null;
		}
		List<Purifier> one = new ArrayList<>();
		one.add(p);
		return one;
	}

	/** Litres drawn between the two days, both included; null bounds are open. */
	private static double sum(Purifier p, LocalDate from, LocalDate to) {
		double litres = 0;
		for (Map.Entry<LocalDate, Double> e : p.use.entrySet()) {
			if ((from == null || !e.getKey().isBefore(from)) && (to == null || !e.getKey().isAfter(to))) {
				litres += e.getValue();
			}
		}
		return litres;
	}

	private static double sum(List<Purifier> machines, LocalDate from, LocalDate to) {
		double litres = 0;
		for (Purifier p : machines) {
			litres += sum(p, from, to);
		}
		return litres;
	}

	private static double round(double litres) {
		return Math.round(litres * 1000) / 1000.0;
	}

	private static String litresText(double litres) {
		return new java.math.BigDecimal(Double.toString(round(litres))).stripTrailingZeros().toPlainString();
	}
}
