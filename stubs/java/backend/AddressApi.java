// Part of the stand-in for the app's backend (the real server can't be had): members' shipping addresses.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** /member/addr/findAddrList, addAddr, updateAddr and deleteAddr: each member's own addresses. */
public final class AddressApi implements Module {

	/** One address; the fields are named as the app's AddressBean reads them. */
	public static final class Address {
		public String id;
		public String consigneeName;
		/** "1" male, "0" female. */
		public String consigneeSex;
		public String postalCode;
		public String addrRegion;
		public String addrStreet;
		public String addrDetail;
		public String phoneNumber;
	}

	private final Map<String, List<Address>> byMember = new HashMap<>();
	private int lastId = 5000;

	@Override
	public void register(Backend backend) {
		backend.memberRoute("/member/addr/findAddrList", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				return Response.page(addresses(m), r);
			}
		});

		backend.memberRoute("/member/addr/addAddr", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				if (!complete(r)) {
					return Response.fail("PARAM_ERROR", "consignee name, phone number and address are required");
				}
				Address a = add(m, r.param("consigneeName"), r.param("consigneeSex"), r.param("phoneNumber"),
						r.param("addrRegion"), r.param("addrStreet"), r.param("addrDetail"), r.param("postalCode"));
				return Response.ok(a.id);
			}
		});

		backend.memberRoute("/member/addr/updateAddr", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				if (!complete(r)) {
					return Response.fail("PARAM_ERROR", "consignee name, phone number and address are required");
				}
				synchronized (AddressApi.this) {
					Address a = address(m, r.param("id"));
					if (a == null) {
						return Response.fail("ADDRESS_NOT_EXIST", "no such address of this member");
					}
					fill(a, r.param("consigneeName"), r.param("consigneeSex"), r.param("phoneNumber"),
							r.param("addrRegion"), r.param("addrStreet"), r.param("addrDetail"), r.param("postalCode"));
				}
				return Response.ok(null);
			}
		});

		backend.memberRoute("/member/addr/deleteAddr", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				if (!delete(m, r.param("id"))) {
					return Response.fail("ADDRESS_NOT_EXIST", "no such address of this member");
				}
				return Response.ok(null);
			}
		});
	}

	/** The member's addresses, oldest first (a copy). */
	public synchronized List<Address> addresses(Member m) {
		return new ArrayList<>(list(m));
	}

	/** The member's address with that id, or null. */
	public synchronized Address address(Member m, String id) {
		for (Address a : list(m)) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Address add(Member m, String name, String sex, String phone, String region, String street,
			String detail, String postalCode) {
		Address a = new Address();
		a.id = String.valueOf(++lastId);
		fill(a, name, sex, phone, region, street, detail, postalCode);
		list(m).add(a);
		return a;
	}

	/** Removes the member's address with that id; false when there is none. */
	public synchronized boolean delete(Member m, String id) {
		Address a = address(m, id);
		return a != null && list(m).remove(a);
	}

	private List<Address> list(Member m) {
		return byMember.computeIfAbsent(m.id, id -> new ArrayList<>());
	}

	private static void fill(Address a, String name, String sex, String phone, String region, String street,
			String detail, String postalCode) {
		a.consigneeName = name.trim();
		a.consigneeSex = "0".equals(sex) ? "0" : "1";
		a.phoneNumber = phone.trim();
		a.addrRegion = region;
		a.addrStreet = street;
		a.addrDetail = detail.trim();
		a.postalCode = postalCode == null ? "" : postalCode.trim();
	}

	private static boolean complete(Request r) {
		for (String name : new String[] {"consigneeName", "phoneNumber", "addrDetail"}) {
			String value = r.param(name);
			if (value == null || value.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
