// Part of the stand-in for the app's backend (the real server can't be had): the water mall and its orders.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The mall pages (/app/store, /app/type) with the purifiers and their pictures; orders, paid (type 117,
 * /order/addNormalOrder) and free installation (type 119, /order/addAdvanceOrder, from the member's
 * free-installation quota); the order list and cancelling; the payment parameters for Alipay and WeChat,
 * and Alipay's notice that an order was paid (/order/alipayNotify, sent by the Alipay stand-in).
 * An order's delivery address is one of the member's addresses (AddressApi).
 */
public final class ShopApi implements Module {
	public static final int PAID_ORDER = 117;
	public static final int FREE_INSTALL_ORDER = 119;
	/** orderStatus as the app reads it: 0 waiting for payment, 1 waiting for delivery, 8 closed. */
	public static final int UNPAID = 0;
	public static final int PAID = 1;
	public static final int CLOSED = 8;
	/** Colour codes "1".."3" as the app names them. */
	static final List<String> COLOURS = Arrays.asList("香槟金", "太空银", "玫瑰金");
	private static final String PICTURE_HOST = "shop.water-service.example";
	private static final String NOTIFY_URL = "https://mobile.shop.example/shop-mobile/order/alipayNotify";
	private static final String ALIPAY_PARTNER = "2088000000000000";
	private static final String SIGN_KEY = UUID.randomUUID().toString();

	/** A purifier on sale; the JSON the mall page hands the app is a WaterMachineOrderBean made from it. */
	public static final class Product {
		public final String id;
		public final String name;
		/** "1" standard, "2" premium. */
		public final String modal;
		public final int price;
		public final double weight;

		Product(String id, String name, String modal, int price, double weight) {
			this.id = id;
			this.name = name;
			this.modal = modal;
			this.price = price;
			this.weight = weight;
		}

		/** The picture of this purifier in that colour, without a scheme, as the app stores and requests it. */
		public String pictureUrl(String colour) {
			return PICTURE_HOST + picturePath(colour);
		}

		String picturePath(String colour) {
			return "/images/purifier-" + id + "-" + colour + ".png";
		}
	}

	/** One order, named as the app's OrderBean reads it. */
	public static final class Order {
		public String id;
		public String orderCode;
		public String memberId;
		public double amountPrivilege;
		public double amountOrder;
		public double amountRefund;
		public long createDate;
		public int orderStatus;
		public String addrConsignee;
		public String addrPhone;
		public String addrAddr;
		public String addrArea;
		public String addrCode;
		public String delFlag = "0";
		public double totalPrice;
		public int quantityReturned;
		public double amountPay;
		public double freight;
		public int orderType;
		public double weight;
		public List<Item> orderItems = new ArrayList<>();
		/** "02" Alipay or "03" WeChat once paid (server side only). */
		public transient String paymentMethod;
	}

	/** One line of an order, named as the app's OrderItemBean reads it. */
	public static final class Item {
		public String id;
		public String pictureUrl;
		public String orderId;
		public long createDate;
		/** "name colour": the app splits it at the space. */
		public String goodsName;
		public double goodsPrice;
		public String goodsType;
		public double weight;
		public int quantity;
		public String goodsUrl;
		public String goodsId;
		public String goodsSn;
	}

	private final List<Product> products = Arrays.asList(
			new Product("1", "净水器标准版", "1", 2980, 8.5),
			new Product("2", "净水器尊享版", "2", 3980, 9.5));
	private final List<Order> orders = new ArrayList<>();
	/** Free installations each member may still order, by member id. */
	private final Map<String, Integer> installable = new HashMap<>();
	private int lastId = 5000;

	public List<Product> products() {
		return products;
	}

	/** Adds free installations to the member's quota (what a recharge promotion grants). */
	public synchronized void grantFreeInstall(Member m, int count) {
		installable.put(m.id, installableNum(m) + count);
	}

	public synchronized int installableNum(Member m) {
		Integer n = installable.get(m.id);
		return n == null ? 0 : n;
	}

	/** The member's orders, newest first. */
	public synchronized List<Order> orders(Member m) {
		return Store.ofMember(m, orders, o -> o.memberId, true);
	}

	public synchronized Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	@Override
	public void register(final Backend backend) {
		final Store store = backend.store;
		for (Product p : products) {
			for (int c = 1; c <= COLOURS.size(); c++) {
				store.files.put(p.picturePath(String.valueOf(c)), picture(c));
			}
		}
		store.userCentre.put("installableNum", new java.util.function.Function<Member, Object>() {
			@Override public Object apply(Member m) {
				return installableNum(m);
			}
		});

		// The mall pages of ACT_WaterMall: /app/store (buy) and /app/type?count=N (free installation).
		backend.route("/store", new Route() {
			@Override public Response handle(Request r) {
				return page("商城", "showBuyNow", 0);
			}
		});
		backend.route("/type", new Route() {
			@Override public Response handle(Request r) {
				return page("免费安装", "showTypeNow", Math.max(0, r.intParam("count", 0)));
			}
		});

		backend.memberRoute("/order/addNormalOrder", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				Product p = product(r.param("productId"));
				String colour = r.param("colorCategory");
				int number = r.intParam("wpNumber", 0);
				if (p == null || !validColour(colour) || number < 1) {
					return Response.fail("PARAM_ERROR", "no such product, colour or number");
				}
				if (r.intParam("amountOrder", -1) != p.price * number) {
					return Response.fail("AMOUNT_ERROR", "amount is not price times number");
				}
				AddressApi.Address addr = backend.module(AddressApi.class).address(m, r.param("addrId"));
				if (addr == null) {
					return Response.fail("ADDRESS_NOT_EXIST", "no such address of this member");
				}
				return Response.ok(addOrder(m, PAID_ORDER, p, colour, number, addr).id);
			}
		});

		backend.memberRoute("/order/addAdvanceOrder", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				String colour = r.param("colorCategory");
				Product p = productByPicture(r.param("pictureUrl"), colour);
				int number = r.intParam("wpNumber", 0);
				if (p == null || number < 1) {
					return Response.fail("PARAM_ERROR", "no such product picture, colour or number");
				}
				AddressApi.Address addr = backend.module(AddressApi.class).address(m, r.param("addrId"));
				if (addr == null) {
					return Response.fail("ADDRESS_NOT_EXIST", "no such address of this member");
				}
				synchronized (ShopApi.this) {
					if (installableNum(m) < number) {
						return Response.fail("INSTALLABLE_NUM_NOT_ENOUGH", "free installations left: " + installableNum(m));
					}
					installable.put(m.id, installableNum(m) - number);
					return Response.ok(addOrder(m, FREE_INSTALL_ORDER, p, colour, number, addr).id);
				}
			}
		});

		backend.memberRoute("/order/findOrderList", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				synchronized (ShopApi.this) {
					return Response.page(orders(m), r).put("result_num", installableNum(m));
				}
			}
		});

		backend.memberRoute("/order/cancelOrder", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) {
				synchronized (ShopApi.this) {
					Order o = order(r.param("orderId"));
					if (o == null || !o.memberId.equals(m.id)) {
						return Response.fail("ORDER_NOT_EXIST", "no such order of this member");
					}
					if (o.orderStatus != UNPAID) {
						return Response.fail("ORDER_STATUS_ERROR", "only an unpaid order can be cancelled");
					}
					o.orderStatus = CLOSED;
					return Response.ok(null);
				}
			}
		});

		backend.memberRoute("/account/structureOrderPayParams", new Route.ForMember() {
			@Override public Response handle(Request r, Member m) throws Exception {
				Order o;
				synchronized (ShopApi.this) {
					o = order(r.param("orderId"));
					if (o == null || !o.memberId.equals(m.id)) {
						return Response.fail("ORDER_NOT_EXIST", "no such order of this member");
					}
					if (o.orderStatus != UNPAID) {
						return Response.fail("ORDER_STATUS_ERROR", "the order is not waiting for payment");
					}
				}
				String method = r.param("paymentMethod");
				String subject = r.param("productName") == null ? o.orderItems.get(0).goodsName : r.param("productName");
				if ("02".equals(method)) {
					return Response.ok(alipayOrder(o, subject));
				}
				if ("03".equals(method)) {
					Map<String, Object> wx = new LinkedHashMap<>();
					wx.put("appid", "YOUR_WEIXIN_APP_ID");
					wx.put("partnerid", "1900000000");
					wx.put("prepayid", "wx" + o.orderCode);
					wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
					wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
					wx.put("sign", sign(wx.get("prepayid") + "&" + wx.get("noncestr") + "&" + wx.get("timestamp")));
					return Response.ok(wx);
				}
				return Response.fail("PAYMENT_METHOD_INVALID", "paymentMethod is 02 (Alipay) or 03 (WeChat)");
			}
		});

		// Alipay's server tells the shop that a trade was paid; the answer is the plain word Alipay expects.
		backend.route("/order/alipayNotify", new Route() {
			@Override public Response handle(Request r) {
				String code = r.param("out_trade_no");
				boolean done = false;
				synchronized (ShopApi.this) {
					for (Order o : orders) {
						if (o.orderCode.equals(code) && o.orderStatus == UNPAID
								&& "TRADE_SUCCESS".equals(r.param("trade_status"))
								&& money(o.amountPay).equals(r.param("total_fee"))) {
							o.orderStatus = PAID;
							o.paymentMethod = "02";
							done = true;
						}
					}
				}
				return Response.bytes(200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	private synchronized Order addOrder(Member m, int type, Product p, String colour, int number, AddressApi.Address addr) {
		long now = System.currentTimeMillis();
		Order o = new Order();
		o.id = String.valueOf(++lastId);
		o.orderCode = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now)) + o.id;
		o.memberId = m.id;
		o.createDate = now;
		o.orderType = type;
		o.orderStatus = type == PAID_ORDER ? UNPAID : PAID;
		o.totalPrice = type == PAID_ORDER ? p.price * number : 0;
		o.amountOrder = o.totalPrice;
		o.amountPay = o.totalPrice;
		o.weight = p.weight * number;
		o.addrConsignee = addr.consigneeName;
		o.addrPhone = addr.phoneNumber;
		o.addrAddr = addr.addrDetail;
		o.addrArea = addr.addrRegion;
		o.addrCode = addr.postalCode;
		Item item = new Item();
		item.id = o.id + "01";
		item.orderId = o.id;
		item.createDate = now;
		item.pictureUrl = p.pictureUrl(colour);
		item.goodsName = p.name + " " + COLOURS.get(Integer.parseInt(colour) - 1);
		item.goodsPrice = p.price;
		item.goodsType = p.modal;
		item.weight = p.weight;
		item.quantity = number;
		item.goodsId = p.id;
		item.goodsSn = "WP" + p.id + colour;
		o.orderItems.add(item);
		orders.add(o);
		return o;
	}

	private Product product(String id) {
		for (Product p : products) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private Product productByPicture(String pictureUrl, String colour) {
		if (!validColour(colour)) {
			return null;
		}
		for (Product p : products) {
			if (p.pictureUrl(colour).equals(pictureUrl)) {
				return p;
			}
		}
		return null;
	}

	private static boolean validColour(String colour) {
		return colour != null && colour.matches("[1-3]");
	}

	private static String money(double yuan) {
		return String.format(Locale.US, "%.2f", yuan);
	}

	/** The signed order string that the app hands to Alipay's PayTask (Alipay's mobile pay format). */
	private static String alipayOrder(Order o, String subject) throws Exception {
		String content = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_PARTNER + "\"&out_trade_no=\""
				+ o.orderCode + "\"&subject=\"" + subject + "\"&body=\"" + o.orderItems.get(0).goodsName
				+ "\"&total_fee=\"" + money(o.amountPay) + "\"&notify_url=\"" + NOTIFY_URL
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		return content + "&sign=\"" + sign(content) + "\"&sign_type=\"MD5\"";
	}

	private static String sign(String content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((content + SIGN_KEY).getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A mall page: each purifier in each colour with a number field and a button that hands the product
	 * to the app's bridge ("android"). count > 0 caps the number (free installations left).
	 */
	private Response page(String title, String bridgeMethod, int count) {
		boolean free = bridgeMethod.equals("showTypeNow");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(title).append("</title><script>function go(b){var o=JSON.parse(b.getAttribute('data-order'));"
						+ "o.number=parseInt(document.getElementById('n'+o.id).value,10);o.amount=o.price*o.number;"
						+ "android.").append(bridgeMethod).append("(JSON.stringify(o));}</script></head><body>");
		if (free) {
			html.append("<p>可免费安装").append(count).append("台</p>");
		}
		for (Product p : products) {
			html.append("<div><h3>").append(p.name).append("</h3>");
			if (!free) {
				html.append("<p>￥").append(p.price).append("</p>");
			}
			html.append("<input id=\"n").append(p.id).append("\" type=\"number\" min=\"1\" value=\"1\"")
					.append(free ? " max=\"" + count + "\"" : "").append(">");
			for (int c = 1; c <= COLOURS.size(); c++) {
				Map<String, Object> bean = new LinkedHashMap<>();
				bean.put("id", p.id);
				bean.put("name", p.name);
				bean.put("modal", p.modal);
				bean.put("price", free ? 0 : p.price);
				bean.put("amount", free ? 0 : p.price);
				bean.put("url", p.pictureUrl(String.valueOf(c)));
				bean.put("color", String.valueOf(c));
				bean.put("number", 1);
				String json = Response.GSON.toJson(bean).replace("&", "&amp;").replace("'", "&#39;")
						.replace("<", "&lt;").replace(">", "&gt;");
				html.append("<button data-order='").append(json).append("' onclick=\"go(this)\">")
						.append(COLOURS.get(c - 1)).append(free ? " 选择" : " 立即购买").append("</button>");
			}
			html.append("</div>");
		}
		html.append("</body></html>");
		return Response.bytes(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A picture of a purifier in the colour of that code: a tall rounded body on white. */
	private static byte[] picture(int colour) {
		Color[] fills = {new Color(0xD4B483), new Color(0xC0C0C0), new Color(0xE8A6A0)};
		BufferedImage img = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 150, 150);
		g.setColor(fills[colour - 1]);
		g.fillRoundRect(45, 15, 60, 120, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
