/*
 * Robolectric tests that drive the shop screens (mall web page, order confirmation, payment, free
 * installation, logistics) and then check the backend's own records through the ShopApi handle.
 * The server and the UI helpers (loginAs, launch, click, follow, waitUntil, call and others) come
 * from AppTestBase. Each test logs in as PHONE, builds its data in the backend either through the
 * screens or by posting straight to SHOP_HOST routes, and then asserts on texts, toasts, started
 * intents and order status. PayTask.testAnswerPaid is static state shared by every test and
 * decides whether a payment succeeds, so it is reset after each test. pageProduct reads the
 * product JSON from the mall page's HTML, and callBridge hands that JSON to the web view's
 * JavaScript interface the way the page's script does.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Member;
import backend.Response;
import backend.ShopApi;

import com.alipay.sdk.app.PayTask;
import com.elmera.ewater.activity.ACT_ConfirmOrder;
import com.elmera.ewater.activity.ACT_ConfirmPay;
import com.elmera.ewater.activity.ACT_FreeInstallEquipment;
import com.elmera.ewater.activity.ACT_LogisticsTracking;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_MyAddress;
import com.elmera.ewater.activity.ACT_OrderSuccessful;
import com.elmera.ewater.activity.ACT_Recharge;
import com.elmera.ewater.activity.ACT_WaterMall;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopJobsTest extends AppTestBase {

    /**
     * The one member every test acts as; member() finds it by this number. Eleven digits starting
     * with 1, so it passes AccountApi's isPhone check.
     */
    private static final String PHONE = "13800000006";
    /**
     * Base for the raw calls that place, cancel or book orders without going through a screen.
     */
    private static final String SHOP_HOST = "https://mobile.watershop.example/water-mobile";

    private ShopApi shop;

    @Before
    public void setUp() {
        // A fresh handle is taken before each test, so no test relies on another's handle.
        shop = server.module(ShopApi.class);
    }

    @After
    public void resetBilling() {
        // Static flag: payingIsRefused and the payment tests set it to true, and without this
        // reset a later test expecting a cancelled payment would see the order paid.
        PayTask.testAnswerPaid = false;
    }

    // ---- jobs

    @Test
    public void mallBridgeOpensConfirmOrderWithTheProduct() throws Exception {
        loginAs(PHONE);
        ACT_Main main = launch(ACT_Main.class);
        // Tapping the mall entry on the main screen opens ACT_WaterMall.
        click(main, R.id.ll_mall);
        ACT_WaterMall mall = follow(main, ACT_WaterMall.class);
        View web = mall.findViewById(R.id.webView_mall);
        String store = shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
        assertEquals("https://shop.water-service.example/app/store", store);
        // a link to another site leaves the view that holds the bridge, for the browser
        android.webkit.WebViewClient client = shadowOf((android.webkit.WebView) web).getWebViewClient();
        // Returning true means the web view does not load the foreign link itself; the screen
        // hands it to an ACTION_VIEW intent instead, which the next line checks.
        assertTrue(client.shouldOverrideUrlLoading((android.webkit.WebView) web, "https://example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(mall).getNextStartedActivity().getAction());
        // The store's own URL returns false, so it stays inside the view that holds the bridge.
        assertFalse(client.shouldOverrideUrlLoading((android.webkit.WebView) web, store));
        // Product id 1 in colour 2, two units; amount becomes price × 2.
        JsonObject silver = pageProduct(store, "1", "2", 2);
        callBridge(mall, "showBuyNow", silver.toString());
        // The mall finishes itself once it has handed the product to the order screen.
        assertTrue(mall.isFinishing());
        ACT_ConfirmOrder order = follow(mall, ACT_ConfirmOrder.class);
        assertEquals("净水器标准版", text(order, R.id.tv_machine_name));
        assertEquals("标准版", text(order, R.id.tv_machine_type));
        assertEquals("太空银", text(order, R.id.tv_machine_color));
        assertEquals("2台", text(order, R.id.tv_machine_number));
        // 5960 is the page's unit price 2980 times the 2 units set by pageProduct.
        assertEquals("￥5960", text(order, R.id.tv_machine_total_price));
        assertEquals(PHONE, text(order, R.id.tv_order_user_phone));

        // the free-installation page, opened with the count the free-installation screen gives
        Intent type = new Intent(RuntimeEnvironment.getApplication(), ACT_WaterMall.class)
                .putExtra("orderType", 119).putExtra("freeInstalCount", 2);
        mall = launch(ACT_WaterMall.class, type);
        String typeUrl = shadowOf((android.webkit.WebView) mall.findViewById(R.id.webView_mall)).getLastLoadedUrl();
        assertEquals("https://shop.water-service.example/app/type?count=2", typeUrl);
        callBridge(mall, "showTypeNow", pageProduct(typeUrl, "2", "3", 1).toString());
        order = follow(mall, ACT_ConfirmOrder.class);
        assertEquals("净水器尊享版", text(order, R.id.tv_machine_name));
        assertEquals("玫瑰金", text(order, R.id.tv_machine_color));
        assertEquals("1台", text(order, R.id.tv_machine_number));
        // On the free-installation path the version line and the total price are hidden rather
        // than filled.
        assertFalse(order.findViewById(R.id.tv_machine_type).isShown());
        assertFalse(order.findViewById(R.id.tv_machine_total_price).isShown());
    }

    @Test
    public void confirmOrderNeedsAnAddressAndPlacesThePaidOrder() throws Exception {
        loginAs(PHONE);
        AddressBean addr = newAddress("王芳", "13900000001", "上海市黄浦区南京东路1号");
        // Order type 117 is the paid-order path; the product comes in under "order_data".
        ACT_ConfirmOrder order = launch(ACT_ConfirmOrder.class, confirmIntent(117, pageProduct(storeUrl(), "1", "1", 1)));
        settle();
        click(order, R.id.rl_confirm_order);
        // Without an address the tap only raises this toast and places nothing.
        assertEquals("请选择收货地址", toast());

        pickAddress(order, addr);
        assertEquals("上海市黄浦区南京东路1号", text(order, R.id.tv_order_user_address));
        click(order, R.id.rl_confirm_order);
        // The order is sent asynchronously, so the test waits for the screen to finish before
        // reading the started intent.
        waitUntil(() -> order.isFinishing());
        Intent pay = started(order, ACT_ConfirmPay.class);
        assertEquals("净水器标准版", pay.getStringExtra("productName"));
        assertEquals("2980", pay.getStringExtra("money"));
        // Cross-checks the stored order: unpaid, type 117, the picked consignee, and the one-unit
        // price as the amount.
        ShopApi.Order placed = shop.order(pay.getStringExtra("orderId"));
        assertEquals(ShopApi.UNPAID, placed.orderStatus);
        assertEquals(117, placed.orderType);
        assertEquals("王芳", placed.addrConsignee);
        assertEquals(2980, placed.amountPay, 0);

        // leaving a paid-order confirmation asks first
        ACT_ConfirmOrder other = launch(ACT_ConfirmOrder.class, confirmIntent(117, pageProduct(storeUrl(), "2", "1", 1)));
        click(other, R.id.iv_act_confirm_order_back);
        // Backing out of a confirmation raises this dialog; the screen stays open until its right
        // button is pressed.
        Dialog ask = shownDialog("确定要取消订单吗?");
        assertFalse(other.isFinishing());
        ask.findViewById(R.id.bt_right).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void payAnOrderUnpaidThenPaidWithAlipay() throws Exception {
        loginAs(PHONE);
        String orderId = placeOrder(newAddress("王芳", "13900000001", "上海市黄浦区南京东路1号"));
        installAlipay();
        ACT_ConfirmPay pay = launch(ACT_ConfirmPay.class, payIntent(orderId));
        assertEquals("￥2980", text(pay, R.id.tv_order_money));
        // testAnswerPaid is still false here, so Alipay answers "not paid", the cancel toast
        // appears and the order stays UNPAID.
        click(pay, R.id.btn_confirm_pay);
        waitForToast("支付被取消!");
        assertEquals(ShopApi.UNPAID, shop.order(orderId).orderStatus);

        // WeChat: the parameters reach WeChat, which answers through the app's wxapi.WXPayEntryActivity
        click(pay, R.id.iv_pay_wx);
        click(pay, R.id.btn_confirm_pay);
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // Only checks that WXPayEntryActivity was started; the order's status is not checked on
        // this path.
        started(pay, WXPayEntryActivity.class);

        click(pay, R.id.iv_pay_zfb);
        // Switching back to Alipay and flipping the flag makes the next attempt succeed and mark
        // the order PAID.
        PayTask.testAnswerPaid = true;
        click(pay, R.id.btn_confirm_pay);
        waitUntil(() -> pay.isFinishing());
        assertEquals(ShopApi.PAID, shop.order(orderId).orderStatus);
        ACT_OrderSuccessful done = follow(pay, ACT_OrderSuccessful.class);
        click(done, R.id.iv_act_order_sucessful_back);
        assertTrue(done.isFinishing());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void freeInstallationListsOrdersWithPicturesAndActsOnThem() throws Exception {
        loginAs(PHONE);
        AddressBean addr = newAddress("王芳", "13900000001", "上海市黄浦区南京东路1号");
        // Two free installations; the advance order below uses one, which leaves the 1 shown in
        // both counters and passed on as freeInstalCount.
        shop.grantFreeInstall(member(), 2);
        // Colour 2 here is the 太空银 row at the bottom of the list.
        assertTrue(call(SHOP_HOST + "/order/addAdvanceOrder", "colorCategory", "2", "addrId", addr.id,
                "wpNumber", "1", "pictureUrl", shop.products().get(0).pictureUrl("2")).contains(Response.SUCCESS));
        String toPay = placeOrder(addr);
        String toCancel = placeOrder(addr);

        ActivityController<ACT_FreeInstallEquipment> c = openFromDrawer(launch(ACT_Main.class), R.id.free_install_container,
                ACT_FreeInstallEquipment.class);
        ACT_FreeInstallEquipment free = c.get();
        View[] rows = rows(free, 3);
        assertEquals("可安装1台", text(free, R.id.free_install_title_equip_num_tv));
        assertEquals("还可添加1台", text(free, R.id.free_install_rest_equip_num_tv));
        // The list shows the newest order first: rows[0] is toCancel (placed last), rows[1] is
        // toPay and rows[2] is the advance order.
        String cancelRow = textsOf(rows[0]);
        assertTrue(cancelRow, cancelRow.contains("等待付款") && cancelRow.contains("联系人: 王芳  13900000001")
                && cancelRow.contains("安装地址: 上海市黄浦区南京东路1号") && cancelRow.contains("颜色分类:香槟金")
                && cancelRow.contains("取消订单") && cancelRow.contains("付款"));
        String freeRow = textsOf(rows[2]);
        assertTrue(freeRow, freeRow.contains("等待发货") && freeRow.contains("配货中") && freeRow.contains("颜色分类:太空银")
                && !freeRow.contains("取消订单"));
        // The picture loads asynchronously, so the rows are looked up again until the image view
        // has a drawable.
        waitUntil(() -> ((ImageView) rows(free, 3)[2].findViewById(R.id.free_install_adapter_machine_image)).getDrawable() != null);

        // The left button of an unpaid row cancels it; the backend marks the order CLOSED and the
        // row then shows the closed status.
        rows[0].findViewById(R.id.free_install_adapter_text_btn_left).performClick();
        waitForToast("已取消该订单");
        assertEquals(ShopApi.CLOSED, shop.order(toCancel).orderStatus);
        waitUntil(() -> textsOf(rows(free, 3)[0]).contains("交易已关闭"));

        // "order another": the mall's free-installation page with the count left
        free.findViewById(R.id.free_install_title_equip_num_tv).performClick();
        Intent mall = started(free, ACT_WaterMall.class);
        assertEquals(119, mall.getIntExtra("orderType", 0));
        assertEquals(1, mall.getIntExtra("freeInstalCount", 0));

        rows(free, 3)[2].findViewById(R.id.free_install_adapter_fast_mail_info).performClick();
        ACT_LogisticsTracking track = follow(free, ACT_LogisticsTracking.class);
        ListView timeline = (ListView) track.findViewById(R.id.act_logistics_tracking_listview);
        // The tracking screen lists eight steps for this order, the first naming the delivery
        // person.
        assertEquals(8, timeline.getAdapter().getCount());
        assertTrue(textsOf(timeline.getAdapter().getView(0, null, timeline)).contains("派件员"));

        // Cycles the list screen through pause and resume, as coming back from another screen
        // does, before its rows are used again.
        c.pause().resume();
        rows(free, 3)[1].findViewById(R.id.free_install_adapter_text_btn_right).performClick();
        ACT_ConfirmPay pay = follow(free, ACT_ConfirmPay.class);
        // The pay screen shows the product name followed by the colour of that order.
        assertEquals("净水器标准版 香槟金", text(pay, R.id.tv_product_name));
        installAlipay();
        PayTask.testAnswerPaid = true;
        click(pay, R.id.btn_confirm_pay);
        waitUntil(() -> pay.isFinishing());
        assertEquals(ShopApi.PAID, shop.order(toPay).orderStatus);
        // After paying, a second pause and resume comes before the row is expected to read
        // "awaiting shipment".
        c.pause().resume();
        waitUntil(() -> textsOf(rows(free, 3)[1]).contains("等待发货"));
    }

    // ---- rules and error paths

    @Test
    public void freeInstallationOrderNeedsAnAddressAndQuota() throws Exception {
        loginAs(PHONE);
        AddressBean addr = newAddress("王芳", "13900000001", "上海市黄浦区南京东路1号");
        // The free-installation page with a count of 1; product id 1 in colour 1, one unit.
        String product = pageProduct(typeUrl(1), "1", "1", 1).toString();
        ACT_ConfirmOrder order = launch(ACT_ConfirmOrder.class,
                new Intent().putExtra("orderType", 119).putExtra("freeInstallEquipData", product));
        click(order, R.id.rl_confirm_order);
        assertEquals("请选择收货地址", toast());

        // the pick is left without an address: the screen says so and sends no order
        click(order, R.id.iv_chose_address);
        // Answers the address pick with RESULT_CANCELED and no data, so no address is set.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("暂无收货地址", text(order, R.id.tv_order_user_address));
        // Clears earlier toasts so the check below reads only the one this tap raises.
        ShadowToast.reset();
        click(order, R.id.rl_confirm_order);
        assertEquals("请选择收货地址", toast());

        pickAddress(order, addr);
        ShadowToast.reset();
        click(order, R.id.rl_confirm_order);
        // The member has no free installations yet, so the backend refuses and no order is stored.
        waitForToast("订购失败..");
        assertTrue(shop.orders(member()).isEmpty());

        shop.grantFreeInstall(member(), 1);
        click(order, R.id.rl_confirm_order);
        waitForToast("订购成功..");
        assertTrue(order.isFinishing());
        // the order was sent behind the loading dialog, which blocks further taps
        assertTrue(textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请稍等.."));
        ShopApi.Order placed = shop.orders(member()).get(0);
        assertEquals(119, placed.orderType);
        // Free-installation orders are stored as PAID straight away, and the one granted
        // installation is used up.
        assertEquals(ShopApi.PAID, placed.orderStatus);
        assertEquals(0, shop.installableNum(member()));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void freeInstallationWithoutOrdersOrQuota() throws Exception {
        loginAs(PHONE);
        ACT_FreeInstallEquipment free = launch(ACT_FreeInstallEquipment.class);
        // With no orders the screen shows a recharge reminder instead of a list, so the test waits
        // for that view.
        waitUntil(() -> free.findViewById(R.id.free_install_no_equ_recharge_remind_tv) != null);
        assertTrue(text(free, R.id.free_install_no_equ_recharge_remind_tv).contains("充值"));
        click(free, R.id.free_install_no_equ_recharge_now_btn);
        started(free, ACT_Recharge.class);

        // orders but no free installations left: no link to the mall, and adding is refused;
        // an order of two items lists a row for each
        List<ShopApi.Item> items = shop.order(placeOrder(newAddress("王芳", "13900000001", "上海市黄浦区南京东路1号"))).orderItems;
        // Adds the first item to the stored order's item list a second time, so its one order has
        // two items and the list shows two rows.
        items.add(items.get(0));
        ACT_FreeInstallEquipment list = launch(ACT_FreeInstallEquipment.class);
        rows(list, 2);
        assertFalse(list.findViewById(R.id.free_install_title_equip_num_tv).isShown());
        assertEquals("还可添加0台", text(list, R.id.free_install_rest_equip_num_tv));
        click(list, R.id.free_install_add_image);
        // With no installations left, tapping add raises this toast and opens nothing.
        assertEquals("您没有赠机名额了", toast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void payingIsRefusedWithoutAlipayOrForAClosedOrder() throws Exception {
        loginAs(PHONE);
        String orderId = placeOrder(newAddress("王芳", "13900000001", "上海市黄浦区南京东路1号"));
        // Alipay is not installed yet, so the flag set below does not matter: the screen refuses
        // before paying.
        ACT_ConfirmPay pay = launch(ACT_ConfirmPay.class, payIntent(orderId));
        PayTask.testAnswerPaid = true;
        click(pay, R.id.btn_confirm_pay);
        waitForToast("您尚未安装支付宝客户端!");
        assertEquals(ShopApi.UNPAID, shop.order(orderId).orderStatus);

        installAlipay();
        // Cancels the order behind the screen's back; paying a CLOSED order then gives the server
        // error and the screen stays open.
        assertTrue(call(SHOP_HOST + "/order/cancelOrder", "orderId", orderId).contains(Response.SUCCESS));
        click(pay, R.id.btn_confirm_pay);
        waitForToast("服务器异常，请稍后重试");
        assertFalse(pay.isFinishing());
        assertEquals(ShopApi.CLOSED, shop.order(orderId).orderStatus);

        // leaving the payment asks first
        click(pay, R.id.iv_act_confirm_pay_back);
        // Backing out of the payment screen asks through this dialog.
        shownDialog("确定要取消支付吗?");
    }

    // ---- helpers

    private static Member member() {
        return server.store.memberByPhone(PHONE);
    }

    /** The free-installation screen's rows once its list holds n of them. */
    private static View[] rows(ACT_FreeInstallEquipment free, int n) {
        // Waits for exactly n children, not at least n, so a list still showing the old rows does
        // not match.
        waitUntil(() -> {
            ListView lv = (ListView) free.findViewById(R.id.free_install_listview);
            return lv != null && lv.getChildCount() == n;
        });
        // Looked up again because the list found inside the wait is local to the lambda.
        ListView lv = (ListView) free.findViewById(R.id.free_install_listview);
        View[] rows = new View[n];
        for (int i = 0; i < n; i++) {
            rows[i] = lv.getChildAt(i);
        }
        return rows;
    }

    /** Calls the bridge that ACT_WaterMall registered on its web view, as the page's script does. */
    private static void callBridge(ACT_WaterMall mall, String method, String json) throws Exception {
        // "android" is the name the page's script calls the bridge by; a missing bridge fails
        // here, not in the reflection.
        Object bridge = shadowOf((android.webkit.WebView) mall.findViewById(R.id.webView_mall)).getJavascriptInterface("android");
        assertNotNull(bridge);
        Method m = bridge.getClass().getMethod(method, String.class);
        // The page can only call methods carrying @JavascriptInterface, so a public method without
        // it would pass getMethod but would not be callable from the page.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        // Needed when the bridge's class is not public, since invoke would otherwise throw
        // IllegalAccessException.
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    private static String storeUrl() {
        return "https://shop.water-service.example/app/store";
    }

    private static String typeUrl(int count) {
        return "https://shop.water-service.example/app/type?count=" + count;
    }

    /** The product a mall page's button hands over, with the number typed as its script reads it. */
    private static JsonObject pageProduct(String pageUrl, String id, String colour, int number) throws Exception {
        // Takes each data-order='…' attribute from the page's HTML and undoes its entities before
        // parsing the JSON.
        Matcher m = Pattern.compile("data-order='([^']*)'").matcher(http("GET", pageUrl, null));
        while (m.find()) {
            // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" and not "<".
            JsonObject o = JsonParser.parseString(m.group(1).replace("&#39;", "'").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&")).getAsJsonObject();
            if (o.get("id").getAsString().equals(id) && o.get("color").getAsString().equals(colour)) {
                o.addProperty("number", number);
                // Sets the amount the way the page's script would, e.g. price 2980 with number 2
                // gives 5960.
                o.addProperty("amount", o.get("price").getAsInt() * number);
                return o;
            }
        }
        // Reached when no product on the page matches both the id and the colour.
        throw new AssertionError("no product " + id + "/" + colour + " on " + pageUrl);
    }

    private static Intent confirmIntent(int type, JsonObject product) {
        return new Intent().putExtra("orderType", type).putExtra("order_data", product.toString());
    }

    private static Intent payIntent(String orderId) {
        // Fixed name and money matching placeOrder's product at one unit; the order id is the only
        // value that varies.
        return new Intent().putExtra("orderId", orderId).putExtra("productName", "净水器标准版").putExtra("money", "2980");
    }

    /** Answers ACT_ConfirmOrder's pick from ACT_MyAddress as that screen does in pick mode. */
    private static void pickAddress(ACT_ConfirmOrder order, AddressBean addr) {
        Intent pick = answerPick(order, R.id.iv_chose_address, ACT_MyAddress.class, 1, new Intent().putExtra("addressBean", addr));
        // The pick must have opened ACT_MyAddress with flag 1, which puts it in pick mode.
        assertEquals(1, pick.getIntExtra("flag", 0));
    }

    /** A paid-order purchase of one standard purifier in champagne gold, placed as ACT_ConfirmOrder does. */
    private String placeOrder(AddressBean addr) throws Exception {
        // Always the first product in colour 1, one unit, with the unit price as the order amount.
        ShopApi.Product p = shop.products().get(0);
        String json = call(SHOP_HOST + "/order/addNormalOrder", "colorCategory", "1", "pictureUrl", p.pictureUrl("1"),
                "addrId", addr.id, "productId", p.id, "wpNumber", "1", "amountOrder", String.valueOf(p.price));
        // The route answers with the new order's id in result_data.
        return JsonParser.parseString(json).getAsJsonObject().get("result_data").getAsString();
    }
}
