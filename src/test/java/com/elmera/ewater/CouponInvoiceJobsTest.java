/*
 * Drives the coupon and invoice screens end to end against the inherited test server. Each test
 * logs a member in and seeds coupons or invoices through the CouponInvoiceApi module. It then
 * opens a screen, works its views, and checks both what the screen shows and what the server's
 * store holds afterwards. Loads and requests finish asynchronously, so results are awaited with
 * waitUntil or waitForToast rather than read straight after a click. The give, swipeDelete and
 * confirmLatestDialog helpers wrap the steps that repeat: seeding a coupon, tapping a row's
 * swipe-menu delete item, and confirming the newest dialog.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.CouponInvoiceApi;
import backend.CouponInvoiceApi.Coupon;
import backend.Member;

import com.elmera.ewater.activity.ACT_AddInvoice;
import com.elmera.ewater.activity.ACT_InvoiceHistory;
import com.elmera.ewater.activity.ACT_InvoiceNotice;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_MyAddress;
import com.elmera.ewater.activity.ACT_MyCoupons;
import com.elmera.ewater.activity.ACT_MyInvoice;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CouponInvoiceJobsTest extends AppTestBase {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000. The long factor makes every product
     * with DAY long, so 30 * DAY = 2,592,000,000 does not overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Asked for on each call; tests use it both to seed data and to read back what the app changed
     * on the server.
     */
    private CouponInvoiceApi api() {
        return server.module(CouponInvoiceApi.class);
    }

    /** Taps the "删除" item of the row's swipe menu. */
    private static void swipeDelete(ListView list, int i) {
        // The row's second child is taken as the swipe menu and that menu's first child as the
        // delete item. The label assertion fails fast if the layout order changes, instead of
        // tapping some other item.
        View menuItem = ((ViewGroup) ((ViewGroup) rowView(list, i)).getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((TextView) menuItem).getText().toString());
        click(menuItem);
    }

    private static void confirmLatestDialog() {
        // Asserting that the newest dialog is showing catches a tap that opened no dialog before
        // bt_right is clicked on a stale one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.bt_right));
    }

    private Coupon give(Member m, CouponInvoiceApi.PrivilegeType type, double amount, long from, long to) {
        // Every seeded coupon shares this description; the first test checks that its semicolon
        // appears on screen as a line break. from and to bound the validity window in epoch
        // milliseconds.
        return api().give(m, type, amount, "满100可用;不与其他优惠同享", from, to);
    }

    // ---- coupons

    @Test
    public void couponsListPageByPageRechargeCardGoesIntoBalanceAndSwipeDeletes() {
        // Each test here logs in with its own phone number, so the members and their coupons stay
        // apart.
        loginAs("13900000071");
        Member m = server.store.memberByPhone("13900000071");
        long now = System.currentTimeMillis();
        // The recharge card is given first, valid from a day ago to 30 days ahead, and is expected
        // at row 0 below.
        Coupon card = give(m, CouponInvoiceApi.RECHARGE_CARD, 50, now - DAY, now + 30 * DAY);
        Coupon first = null;
        // Twelve discount cards plus the recharge card make 13 coupons, while the first page shows
        // 12, so the 13th needs a second page. first keeps the earliest discount card, which sits
        // at row 1 and is the one deleted later.
        for (int i = 0; i < 12; i++) {
            Coupon c = give(m, CouponInvoiceApi.DISCOUNT_CARD, 8.5, now - DAY, now + DAY);
            first = first == null ? c : first;
        }
        ACT_MyCoupons screen = openFromDrawer(launch(ACT_Main.class), R.id.rl_my_coupons, ACT_MyCoupons.class).get();
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) screen.findViewById(R.id.my_coupons_listview);
        waitUntil(() -> rows(list) == 12);
        assertTrue(list.isShown());
        String cardRow = textsOf(rowView(list, 0));
        // Checks the yuan format of the amount and that the description's semicolon became a line
        // break.
        assertTrue(cardRow, cardRow.contains("充值卡") && cardRow.contains("￥50.0") && cardRow.contains("有效期: ")
                && cardRow.contains("满100可用\n不与其他优惠同享"));
        assertTrue(textsOf(rowView(list, 1)).contains("8.5折"));

        // pulling up the footer loads the second page
        list.getFooterView().performClick();
        // The 13th coupon arrives with the second page.
        waitUntil(() -> rows(list) == 13);

        // the recharge card goes into the balance once confirmed
        tapRow(list, 0);
        // Tapping the valid, unused recharge card raises a confirmation dialog; confirming it
        // redeems the card.
        confirmLatestDialog();
        waitUntil(() -> ShadowToast.showedToast("充值成功") && textsOf(rowView(list, 0)).contains("已使用"));
        // The server-side member goes from a balance of 0 to 50, and the card is marked used.
        assertEquals(50.0, m.balance, 0.001);
        assertTrue(card.isUsed);

        // swipe-delete removes the coupon on the server and from the list
        swipeDelete(list, 1);
        // Removing row 1 leaves 13 − 1 = 12 rows and 12 coupons on the server, without first. Row
        // 0 still shows the redeemed card as used.
        waitUntil(() -> ShadowToast.showedToast("删除成功") && rows(list) == 12);
        assertEquals(12, api().coupons(m).size());
        assertFalse(api().coupons(m).contains(first));
        assertTrue(textsOf(rowView(list, 0)).contains("已使用"));
    }

    @Test
    public void onlyAValidUnusedRechargeCardOffersRedeeming() {
        loginAs("13900000072");
        Member m = server.store.memberByPhone("13900000072");
        long now = System.currentTimeMillis();
        // An expired recharge card, whose window ended a day ago.
        give(m, CouponInvoiceApi.RECHARGE_CARD, 30, now - 10 * DAY, now - DAY);
        // A recharge card still within its window but already used.
        give(m, CouponInvoiceApi.RECHARGE_CARD, 30, now - DAY, now + DAY).isUsed = true;
        // A valid discount card, which is not a recharge card at all.
        give(m, CouponInvoiceApi.DISCOUNT_CARD, 9, now - DAY, now + DAY);
        ACT_MyCoupons screen = launch(ACT_MyCoupons.class);
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) screen.findViewById(R.id.my_coupons_listview);
        waitUntil(() -> rows(list) == 3);
        assertTrue(textsOf(rowView(list, 0)).contains("已过期"));
        assertTrue(textsOf(rowView(list, 1)).contains("已使用"));
        // Every row is tapped, yet no SimpleDialog may be shown and the balance stays 0, so none
        // of the three cases offers redeeming.
        for (int i = 0; i < 3; i++) {
            tapRow(list, i);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof SimpleDialog);
        }
        assertEquals(0.0, m.balance, 0.001);
    }

    @Test
    public void refusedRedeemAndDeleteLeaveBalanceAndListAsTheyWere() {
        loginAs("13900000073");
        Member m = server.store.memberByPhone("13900000073");
        long now = System.currentTimeMillis();
        Coupon card = give(m, CouponInvoiceApi.RECHARGE_CARD, 20, now - DAY, now + DAY);
        Coupon other = give(m, CouponInvoiceApi.DISCOUNT_CARD, 9, now - DAY, now + DAY);
        ACT_MyCoupons screen = launch(ACT_MyCoupons.class);
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) screen.findViewById(R.id.my_coupons_listview);
        waitUntil(() -> rows(list) == 2);

        card.isUsed = true; // used from another phone after the list was loaded
        // The list still shows the card as unused, so the dialog still opens; the server then
        // refuses because it sees the card as used.
        tapRow(list, 0);
        confirmLatestDialog();
        waitUntil(() -> ShadowToast.showedToast("充值失败"));
        assertEquals(0.0, m.balance, 0.001);

        // the log-in ends on the server (log-out elsewhere): the delete is refused
        server.store.dropToken(SpUtil.getInstance(screen).getToken());
        // With the token dropped on the server, the delete is refused: the row count stays 2 and
        // the server keeps the coupon.
        swipeDelete(list, 1);
        waitUntil(() -> ShadowToast.showedToast("删除失败"));
        assertEquals(2, rows(list));
        assertTrue(api().coupons(m).contains(other));
    }

    // ---- invoices

    @Test
    public void invoiceAppliedWithPickedAddressThenListedInHistoryPageByPage() throws Exception {
        loginAs("13900000081");
        Member m = server.store.memberByPhone("13900000081");
        // A balance of 1500 with ten invoices of 100 already applied leaves 1500 − 10 × 100 = 500
        // invoiceable, which the limit field shows as "500.0".
        m.balance = 1500;
        for (int i = 0; i < 10; i++) {
            api().apply(m, 100, "旧抬头", "服务费", "李四,13700000000,旧地址" + i);
        }
        // The hub's controller is kept so that the hub can be paused and resumed later.
        ActivityController<ACT_MyInvoice> hub = openFromDrawer(launch(ACT_Main.class), R.id.rl_my_invoice, ACT_MyInvoice.class);
        click(hub.get(), R.id.rl_add_invoice);
        ACT_AddInvoice add = follow(hub.get(), ACT_AddInvoice.class);
        waitUntil(() -> text(add, R.id.tv_invoice_money_limit).equals("500.0"));

        // an address picked on the addresses screen fills the postal address
        AddressBean address = new AddressBean();
        address.addrDetail = "人民路88号";
        // The address screen answers with the picked AddressBean under the addressBean extra. The
        // intent that opened that screen must carry flag 1.
        Intent pick = answerPick(add, R.id.iv_into_my_address, ACT_MyAddress.class, 1, new Intent().putExtra("addressBean", address));
        assertEquals(1, pick.getIntExtra("flag", -1));
        // Only addrDetail is set on the bean, and it alone fills the receiver address field.
        assertEquals("人民路88号", text(add, R.id.et_receiver_address));

        // The notice screen is checked both for the URL loaded into its WebView and for the page
        // content that was served.
        click(add, R.id.tv_invoice_notice);
        ACT_InvoiceNotice notice = follow(add, ACT_InvoiceNotice.class);
        assertEquals("http://shop.water-shop.example/app/explain",
                shadowOf((android.webkit.WebView) notice.findViewById(R.id.webView_invoice_notice)).getLastLoadedUrl());
        assertTrue(loadedPage(notice.findViewById(R.id.webView_invoice_notice)).contains("<h1>开票须知</h1>"));

        // Typing 200 updates the total field without any click.
        type(add, R.id.et_invoice_money, "200");
        assertEquals("￥200", text(add, R.id.tv_invoice_total));
        type(add, R.id.et_invoice_name, "水务公司");
        type(add, R.id.et_receiver_name, "张三");
        type(add, R.id.et_receiver_phone, "13800138000");
        click(add, R.id.btn_sumit_invoice);
        waitForToast("开票成功");
        // Lets one second of main-looper work run; after that the add screen is expected to be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(add.isFinishing());
        // Index 0 of the server's list is the new invoice, so the server returns newest first.
        CouponInvoiceApi.Invoice applied = api().invoices(m).get(0);
        assertEquals(200, applied.invoiceAmount, 0.001);
        assertEquals("水务公司", applied.invoiceTitle);
        assertEquals("服务费", applied.invoiceContent);
        // The address info is receiver name, phone and address joined by commas.
        assertEquals("张三,13800138000,人民路88号", applied.addrInfo);
        // 500 − 200 = 300 is still invoiceable.
        assertEquals(300.0, api().invoiceableAmount(m), 0.001);

        // back on the hub, the history lists the newest first, ten a page
        hub.pause().resume();
        click(hub.get(), R.id.rl_invoice_records);
        ACT_InvoiceHistory history = follow(hub.get(), ACT_InvoiceHistory.class);
        ListView list = (ListView) history.findViewById(R.id.invoice_list);
        // Eleven invoices exist and a page holds ten, so the first load shows ten with the newest
        // at row 0.
        waitUntil(() -> rows(list) == 10);
        String newest = textsOf(rowView(list, 0));
        assertTrue(newest, newest.contains("水务公司") && newest.contains("200.0") && newest.contains("审核中")
                && newest.contains("张三") && newest.contains("13800138000") && newest.contains("人民路88号"));
        // a load-more the server refuses (log-out elsewhere) ends its loading; after a new log-in it loads page 2
        View footer = ((PullToRefreshSwipeMenuListView) list).getFooterView();
        // With the token dropped, the next page request fails; the footer hint must return to its
        // idle label instead of staying in its loading state.
        server.store.dropToken(sp().getToken());
        footer.performClick();
        waitForToast("服务器异常，请稍后重试");
        assertEquals("查看更多", text(footer, R.id.xlistview_footer_hint_textview));
        // A fresh token for the same member lets the retry load the 11th invoice, the oldest,
        // which carries address index 0.
        sp().setToken(server.store.newToken(m));
        footer.performClick();
        waitUntil(() -> rows(list) == 11);
        assertTrue(textsOf(rowView(list, 10)).contains("旧地址0"));
    }

    @Test
    public void emptyZeroOrTooLargeAmountsAndBadPhonesAreRefused() {
        loginAs("13900000082");
        Member m = server.store.memberByPhone("13900000082");
        // With no invoices yet, a balance of 100 gives a limit of "100.0".
        m.balance = 100;
        ACT_AddInvoice add = launch(ACT_AddInvoice.class);
        waitUntil(() -> text(add, R.id.tv_invoice_money_limit).equals("100.0"));
        type(add, R.id.et_invoice_name, "水务公司");
        type(add, R.id.et_receiver_name, "张三");
        type(add, R.id.et_receiver_phone, "13800138000");
        type(add, R.id.et_receiver_address, "人民路88号");

        // The refusals come in this order: no amount, zero, over the limit, bad phone.
        click(add, R.id.btn_sumit_invoice);
        assertEquals("请输入开票金额", toast());
        type(add, R.id.et_invoice_money, "0");
        click(add, R.id.btn_sumit_invoice);
        assertEquals("开票金额不能为0", toast());
        // Typing 101 already raises a toast and clears the total; the submit click then raises a
        // different over-limit message.
        type(add, R.id.et_invoice_money, "101");
        assertEquals("开票金额不能大于可开票额度哦", toast());
        assertEquals("", text(add, R.id.tv_invoice_total));
        click(add, R.id.btn_sumit_invoice);
        assertEquals("开票金额不可大于开票额度", toast());
        // An amount far beyond the int range still gets the same two over-limit messages as 101.
        type(add, R.id.et_invoice_money, "10000000000");
        assertEquals("开票金额不能大于可开票额度哦", toast());
        click(add, R.id.btn_sumit_invoice);
        assertEquals("开票金额不可大于开票额度", toast());
        type(add, R.id.et_invoice_money, "100");
        // A five-digit phone is refused with the amount valid again.
        type(add, R.id.et_receiver_phone, "12345");
        click(add, R.id.btn_sumit_invoice);
        assertEquals("输入的手机号码不合法", toast());
        // After pending work runs, the server has no invoice, so none of the refused submissions
        // reached it.
        settle();
        assertTrue(api().invoices(m).isEmpty());

        // the server refuses an amount that is no longer invoiceable when it arrives
        type(add, R.id.et_receiver_phone, "13800138000");
        // The screen loaded a limit of 100, so its own checks pass. The server, however, sees only
        // 50 as invoiceable, refuses the request, and the screen stays open.
        m.balance = 50;
        click(add, R.id.btn_sumit_invoice);
        waitForToast("开票失败");
        assertFalse(add.isFinishing());
        assertTrue(api().invoices(m).isEmpty());
    }
}
