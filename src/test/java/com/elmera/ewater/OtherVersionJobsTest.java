/*
 * Robolectric tests that launch the bill, scan-result, pay-password, withdrawal and order-list
 * screens directly by intent and check them against the test server. Data is seeded through the
 * OtherVersionApi, MoneyApi and ShopApi modules or by posting to endpoints with call(), then a
 * screen is launched, its asynchronous load awaited, and its texts and the server's records
 * asserted. Member fields such as balance and payPassword are set on the server's own record
 * before a screen loads and read back afterwards.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Member;
import backend.MoneyApi;
import backend.OtherVersionApi;
import backend.ShopApi;

import com.elmera.ewater.activity.ACT_Bill;
import com.elmera.ewater.activity.ACT_BillDetail;
import com.elmera.ewater.activity.ACT_BillDetailForWaterUse;
import com.elmera.ewater.activity.ACT_GetCash;
import com.elmera.ewater.activity.ACT_GetCashHistory;
import com.elmera.ewater.activity.ACT_OrderList;
import com.elmera.ewater.activity.ACT_Recharge;
import com.elmera.ewater.activity.ACT_ScanForWater2;
import com.elmera.ewater.activity.ACT_SelectCashAccount;
import com.elmera.ewater.activity.ACT_SetNewPwdOfGetCash;
import com.elmera.ewater.activity.ACT_SetPwdOfGetCash;
import com.elmera.ewater.activity.ACT_SubmitWaterOderSuccessful;
import com.elmera.ewater.widget.ActivityItemView;
import com.elmera.ewater.widget.SMSCodeView;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The screens from the app's other version, started by intent as nothing in the app starts them. */
public class OtherVersionJobsTest extends AppTestBase {

    /**
     * The masked form of this phone, 138****8000, is asserted on the pay-password screen.
     */
    private static final String PHONE = "13800138000";

    /**
     * Logs in and returns the server's record for the phone; tests change and read its fields
     * directly.
     */
    private static Member member() {
        loginAs(PHONE);
        return server.store.memberByPhone(PHONE);
    }

    private static OtherVersionApi bills() {
        return server.module(OtherVersionApi.class);
    }

    /**
     * Pairs arguments as key, value; keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, a repeated key keeps its last value, and LinkedHashMap keeps
     * insertion order.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static Intent intent(Class<?> cls) {
        // An explicit intent for the screen, to which tests add the extras it reads.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Opens the bill in that row of the list and returns the detail screen started. */
    private static <T extends Activity> T openBill(int row, Class<T> detail) {
        ACT_Bill list = launch(ACT_Bill.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_bill);
        // The list loads asynchronously, so the wait needs more than row rows before clicking; the
        // position adds the header count and no row view is passed.
        waitUntil(() -> rows(lv) > row);
        lv.performItemClick(null, lv.getHeaderViewsCount() + row, row);
        return follow(list, detail);
    }

    /** Orders a recharge of the member by Alipay and has the payment service credit it. */
    private static void recharge(Member m, double amount) {
        MoneyApi money = server.module(MoneyApi.class);
        // Payment method "2" is given to the order, and payNotify then credits it as the payment
        // service's callback would.
        money.payNotify(money.order(m, m, amount, "2"));
    }

    @Test
    public void billsComeTwelveAPageNewestFirstAndLoadMoreAppendsTheRest() {
        Member m = member();
        // Thirteen recharges of 101 to 113; with 12 a page and newest first, +113.00 is on page 1
        // and +101.00 is not.
        for (int i = 1; i <= 13; i++) {
            recharge(m, 100 + i);
        }
        ACT_Bill bill = launch(ACT_Bill.class);
        PullToRefreshSwipeMenuListView lv = (PullToRefreshSwipeMenuListView) bill.findViewById(R.id.lv_bill);
        waitUntil(() -> rows(lv) == 12);
        String first = textsOf(lv);
        assertTrue(first, first.contains("支付宝充值") && first.contains("+113.00") && !first.contains("+101.00"));
        lv.getFooterView().performClick();
        waitUntil(() -> rows(lv) == 13);
        // a refresh starts again from page 1 and keeps one copy of each bill
        lv.autoRefresh();
        // A refresh reloads page 1 and replaces the list, so it falls back to 12 rows instead of
        // growing to 25.
        waitUntil(() -> rows(lv) == 12);
    }

    @Test
    public void aRechargeAndAWithdrawalEachAddTheirBillNewestFirst() throws Exception {
        Member m = member();
        m.payPassword = "123456";
        MoneyApi.BankCard card = bindCard(m);
        // A 20% bonus offer on recharges; as asserted below, a 100 recharge is credited 120, and
        // withdrawing 50 leaves 120 - 50 = 70.
        server.module(MoneyApi.class).setActivity("充值有礼", "充值送20%", 20, 100, 1);
        recharge(m, 100);
        // The SMS code is requested first so lastSmsCode has the code the withdrawal endpoint
        // checks.
        call("https://mobile.service.example/app-mobile/sms/getSmsCodeByDefault", "smsTemplate", "1");
        call("https://mobile.service.example/app-mobile/account/wctd/withdrawCash", "bankCardId", card.cardNo,
                "wcAmount", "50", "payPaasword", "123456", "smsCode", server.store.lastSmsCode(PHONE));
        assertEquals(70, m.balance, 0.001);

        // Bills are newest first, so row 0 is the withdrawal and row 1 the recharge; each detail
        // screen gets its bill type through the dataCode extra.
        ACT_BillDetail withdrawal = openBill(0, ACT_BillDetail.class);
        assertEquals(OtherVersionApi.WITHDRAW, withdrawal.getIntent().getStringExtra("dataCode"));
        waitUntil(() -> text(withdrawal, R.id.titleTV).equals("-50.00"));
        assertEquals("已提交", text(withdrawal, R.id.tv_status));
        // The bill name is built from the bank card's last four digits, 7890 from the bound card
        // number.
        assertTrue(textsOf(withdrawal.findViewById(R.id.ll_detail_content)).contains("账单名称\n提现到中国工商银行(7890)"));
        ACT_BillDetail recharge = openBill(1, ACT_BillDetail.class);
        assertEquals(OtherVersionApi.RECHARGE, recharge.getIntent().getStringExtra("dataCode"));
        waitUntil(() -> text(recharge, R.id.titleTV).equals("+120.00"));
        String rows = textsOf(recharge.findViewById(R.id.ll_detail_content));
        assertTrue(rows, rows.contains("账单名称\n支付宝充值") && rows.contains("充值金额\n100.0")
                && rows.contains("赠送金额\n20.0") && rows.contains("支付宝支付"));
    }

    @Test
    public void aWaterBillOpensTheWaterUseDetailWithEachItem() {
        Member m = member();
        // A water bill of 3 with paymentStatus "1" and two items, expected to show as -3.0, 已支付
        // and each item's volume in 毫升.
        bills().record(m, OtherVersionApi.WATER, "扫码取水", 3, false, map("paymentStatus", "1"),
                Arrays.asList(map("goodsName", "纯净水", "goodsNumber", 500), map("goodsName", "矿泉水", "goodsNumber", 300)));
        ACT_BillDetailForWaterUse detail = openBill(0, ACT_BillDetailForWaterUse.class);
        waitUntil(() -> text(detail, R.id.titleTV).equals("-3.0"));
        assertEquals("已支付", text(detail, R.id.tv_status));
        ListView items = (ListView) detail.findViewById(R.id.lv_waterUseBill);
        waitUntil(() -> textsOf(items).contains("矿泉水\n300毫升"));
        assertTrue(textsOf(items).contains("账单名称\n扫码取水\n纯净水\n500毫升"));
    }

    @Test
    public void aBillTheServerDoesNotKnowShowsNoData() {
        Member m = member();
        // Id "1" names no bill on the server, so the title reads 无数据 and the content panel is
        // hidden.
        Intent i = intent(ACT_BillDetail.class).putExtra("accountTdId", "1").putExtra("dataCode", "0002")
                .putExtra("billTitle", "提现");
        ACT_BillDetail detail = launch(ACT_BillDetail.class, i);
        waitUntil(() -> text(detail, R.id.titleTV).equals("无数据"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_content).getVisibility());
        // a water purchase whose item list is empty
        String id = bills().record(m, OtherVersionApi.WATER, "扫码取水", 3, false, null, new ArrayList<>()).id;
        ACT_BillDetail water = launch(ACT_BillDetail.class, intent(ACT_BillDetail.class).putExtra("accountTdId", id)
                .putExtra("dataCode", OtherVersionApi.WATER));
        waitUntil(() -> text(water, R.id.titleTV).equals("无数据"));
    }

    @Test
    public void noBalanceLeadsToRechargeAndABusyMachineOnlyCloses() {
        // Without a flag_scan extra the screen shows the no-balance message, and its button leads
        // to recharging and closes the screen.
        ACT_ScanForWater2 poor = launch(ACT_ScanForWater2.class);
        assertEquals(poor.getString(R.string.dialog_scan_water), text(poor, R.id.tv_swaster_2_message));
        assertEquals("去充值", text(poor, R.id.bt_scanner_2_action));
        click(poor, R.id.bt_scanner_2_action);
        started(poor, ACT_Recharge.class);
        assertTrue(poor.isFinishing());

        ACT_ScanForWater2 busy = launch(ACT_ScanForWater2.class,
                intent(ACT_ScanForWater2.class).putExtra("flag_scan", "DEVICE_IS_BUSY"));
        assertEquals("水机正在使用中，请稍后再试。", text(busy, R.id.tv_swaster_2_message));
        click(busy, R.id.bt_scanner_2_action);
        assertNull(shadowOf(busy).getNextStartedActivity());
        assertTrue(busy.isFinishing());
    }

    @Test
    public void theOrderConfirmationClosesFromEitherControl() {
        // A new confirmation screen is launched for each control, since the first click finishes
        // it.
        for (int id : new int[] {R.id.bt_sowp_confirm, R.id.iv_pip_close}) {
            ACT_SubmitWaterOderSuccessful popup = launch(ACT_SubmitWaterOderSuccessful.class);
            click(popup, id);
            assertTrue(popup.isFinishing());
        }
    }

    @Test
    public void thePayPasswordEntriesMustMatchAndHaveSixDigits() {
        member();
        ACT_SetPwdOfGetCash withSms = launch(ACT_SetPwdOfGetCash.class);
        // The SMS view shows the phone masked: first 3 and last 4 digits kept.
        assertEquals("138****8000", ((SMSCodeView) withSms.findViewById(R.id.scv_reset_pwd_sms)).getPhoneNumEt().getText().toString());
        EditText pwd = (EditText) ((ActivityItemView) withSms.findViewById(R.id.aiv_reset_pwd_pwd)).getInputView();
        EditText again = (EditText) ((ActivityItemView) withSms.findViewById(R.id.aiv_reset_pwd_nextpwd)).getInputView();
        EditText code = ((SMSCodeView) withSms.findViewById(R.id.scv_reset_pwd_sms)).getVertifyCodeEt();
        pwd.setText("123456");
        again.setText("654321");
        code.setText("111111");
        click(withSms, R.id.rl_reset_pwd_next);
        assertEquals("两次密码输入不一致", toast());
        // Both entries are set to five digits so they match and only the length rule is hit.
        again.setText("12345");
        pwd.setText("12345");
        click(withSms, R.id.rl_reset_pwd_next);
        assertEquals("密码小于六位，请输入六位纯数字密码", toast());

        ACT_SetNewPwdOfGetCash newPwd = launch(ACT_SetNewPwdOfGetCash.class,
                intent(ACT_SetNewPwdOfGetCash.class).putExtra("vertifyCode", "111111"));
        type(newPwd, R.id.aiv_reset_pwd_new_pwd, "123456");
        type(newPwd, R.id.aiv_reset_pwd_new_nextpwd, "123457");
        click(newPwd, R.id.rl_reset_pwd_new_submit);
        assertEquals("两次输入不一致", toast());
        assertFalse(newPwd.isFinishing());
        // Neither screen stored a password, since each refused its input before saving.
        assertNull(server.store.memberByPhone(PHONE).payPassword);
    }

    @Test
    public void anAmountOverTheBalanceIsFlaggedAndRefused() {
        member();
        // couldGetCache is the amount the member may withdraw; typing over it shows the error flag
        // at once, and typing within it hides it.
        ACT_GetCash cash = launch(ACT_GetCash.class, intent(ACT_GetCash.class).putExtra("couldGetCache", 200.0));
        EditText amount = (EditText) cash.findViewById(R.id.et_cash);
        View flag = cash.findViewById(R.id.tv_error);
        assertEquals(View.INVISIBLE, flag.getVisibility());
        amount.setText("250");
        assertEquals(View.VISIBLE, flag.getVisibility());
        amount.setText("200");
        assertEquals(View.INVISIBLE, flag.getVisibility());

        // The account is answered by faking the picker's result for request code 0x17 instead of
        // running the picker screen.
        answerPick(cash, R.id.rl_account, ACT_SelectCashAccount.class, 0x17,
                new Intent().putExtra("selectedAccount", "6222020200001234"));
        assertEquals("6222020200001234", text(cash, R.id.tv_accountText));
        type(cash, R.id.item_pwd, "123456");
        ((SMSCodeView) cash.findViewById(R.id.smsCodeView)).getVertifyCodeEt().setText("111111");
        amount.setText("250");
        click(cash, R.id.submitTv);
        // 250 is over the 200 allowed and is refused; 50 is refused for being under the minimum of
        // 100.
        assertEquals("输入金额超出范围", toast());
        amount.setText("50");
        click(cash, R.id.submitTv);
        assertEquals("提取金额至少为100", toast());
    }

    @Test
    public void ordersFirstShowTheLoadingPageThenTheEmptyPage() {
        member();
        ACT_OrderList orders = launch(ACT_OrderList.class);
        // The loading text shows before the request returns; with no orders the empty layout
        // replaces it and has no list view.
        assertTrue(textsOf(orders.getWindow().getDecorView()).contains("订单加载中..."));
        waitUntil(() -> orders.findViewById(R.id.purchase_back) != null);
        assertNull(orders.findViewById(R.id.purchase_list_view));
        assertTrue(textsOf(orders.getWindow().getDecorView()).contains("暂无订单"));
        click(orders, R.id.purchase_back);
        assertTrue(orders.isFinishing());
    }

    @Test
    public void withdrawalToAPickedAccountLowersTheBalanceAndPagesInTheHistory() throws Exception {
        Member m = member();
        m.balance = 1500;
        m.payPassword = "123456";
        MoneyApi.BankCard card = bindCard(m);
        ACT_GetCash cash = launch(ACT_GetCash.class, intent(ACT_GetCash.class).putExtra("couldGetCache", 1500.0));
        click(cash, R.id.rl_account);
        // The picker's intent is kept so its result can be delivered to the cash screen, the way
        // the system would on return.
        Intent pick = shadowOf(cash).peekNextStartedActivity();
        ACT_SelectCashAccount select = follow(cash, ACT_SelectCashAccount.class);
        ListView accounts = (ListView) select.findViewById(R.id.select_cache_account_listview);
        waitUntil(() -> rows(accounts) == 1);
        // Position 1 with id 0 is the first account, past one header row.
        accounts.performItemClick(null, 1, 0);
        shadowOf(cash).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("6222021234567890", text(cash, R.id.tv_accountText));
        type(cash, R.id.et_cash, "300");
        type(cash, R.id.item_pwd, "123456");
        SMSCodeView sms = (SMSCodeView) cash.findViewById(R.id.smsCodeView);
        // smsCode triggers the code request from the view and returns the code the server sent to
        // the phone.
        String code = smsCode(sms.findViewById(R.id.sms_verify_get_identify_code_tv), PHONE);
        sms.getVertifyCodeEt().setText(code);
        click(cash, R.id.submitTv);
        waitForToast("操作成功");
        assertTrue(cash.isFinishing());
        // 1500 - 300 = 1200; the twelve 100 withdrawals that follow reuse the same code and bring
        // the balance to 0.
        assertEquals(1200, m.balance, 0.001);

        for (int i = 0; i < 12; i++) {
            call("https://mobile.service.example/app-mobile/account/wctd/withdrawCash", "bankCardId", card.cardNo,
                    "wcAmount", "100", "payPaasword", "123456", "smsCode", code);
        }
        ACT_GetCashHistory history = launch(ACT_GetCashHistory.class);
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) history.findViewById(R.id.lv_cashhistory);
        // History comes 12 a page, so the footer adds the 13th, oldest entry, the 300 one, and
        // reports the last page.
        waitUntil(() -> rows(list) == 12);
        list.getFooterView().performClick();
        waitUntil(() -> rows(list) == 13);
        assertEquals("已至最后一页", toast());
        String last = textsOf(rowView(list, 12));
        // The regex strips the date line so the row compares without depending on the date.
        assertEquals("提现到中国工商银行(7890)\n￥300.00\n已提交\n", last.replaceAll("\\d+年\\d+月\\d+日\n", ""));
        assertEquals(0, m.balance, 0.001);
    }

    @Test
    public void ordersPageWithStatusAndPictureAndAnUnpaidOneIsCancelled() throws Exception {
        member();
        ShopApi shop = server.module(ShopApi.class);
        String host = "https://mobile.app.example/app-mobile";
        String addrId = newAddress("王芳", "13900000001", "南京东路1号").id;
        // One free install lets the advance order (colour 2) go in without paying; the fifteen
        // normal orders of 2 units each follow.
        shop.grantFreeInstall(server.store.memberByPhone(PHONE), 1);
        ShopApi.Product p = shop.products().get(0);
        call(host + "/order/addAdvanceOrder", "colorCategory", "2", "addrId", addrId, "wpNumber", "1", "pictureUrl", p.pictureUrl("2"));
        for (int i = 0; i < 15; i++) {
            call(host + "/order/addNormalOrder", "colorCategory", "1", "addrId", addrId, "productId", p.id,
                    "wpNumber", "2", "amountOrder", String.valueOf(2 * p.price));
        }
        ACT_OrderList orders = launch(ACT_OrderList.class);
        waitUntil(() -> orders.findViewById(R.id.purchase_list_view) != null
                && rows((ListView) orders.findViewById(R.id.purchase_list_view)) == 15);
        ListView list = (ListView) orders.findViewById(R.id.purchase_list_view);
        View first = rowView(list, 0);
        // The newest order is unpaid and cancellable; its amount 2 × price shows as ￥5960.0.
        assertTrue(textsOf(first), textsOf(first).contains("等待付款\n净水器标准版 香槟金\n1\n共2件\n￥5960.0\n取消订单"));
        waitUntil(() -> ((BitmapDrawable) ((ImageView) rowView(list, 0).findViewById(R.id.iv_order_picture)).getDrawable())
                .getBitmap() != null);
        ((PullToRefreshSwipeMenuListView) list).getFooterView().performClick();
        // The page holds 15 orders, so the footer brings in the 16th, the free-install order,
        // waiting to ship and with no cancel button.
        waitUntil(() -> rows((ListView) orders.findViewById(R.id.purchase_list_view)) == 16);
        ListView all = (ListView) orders.findViewById(R.id.purchase_list_view);
        View free = rowView(all, 15);
        assertTrue(textsOf(free), textsOf(free).contains("等待发货\n净水器标准版 太空银\n1\n共1件") && !textsOf(free).contains("取消订单"));

        String newest = shop.orders(server.store.memberByPhone(PHONE)).get(0).id;
        // The first row view is reused from before paging; cancelling it closes the newest order
        // on the server and the reloaded list shows 交易已关闭.
        first.findViewById(R.id.tv_order_cancel).performClick();
        waitForToast("已取消该订单");
        assertEquals(ShopApi.CLOSED, shop.order(newest).orderStatus);
        waitUntil(() -> textsOf(orders.findViewById(R.id.purchase_list_view)).contains("交易已关闭"));
    }

    @Test
    public void payPasswordIsSetWithTheSmsCodeAndResetOnTheNextScreen() {
        Member m = member();
        m.balance = 600;
        MoneyApi.BankCard card = bindCard(m);
        ACT_SetPwdOfGetCash set = launch(ACT_SetPwdOfGetCash.class,
                intent(ACT_SetPwdOfGetCash.class).putExtra("couldGetCache", 600.0));
        type(set, R.id.aiv_reset_pwd_pwd, "123456");
        type(set, R.id.aiv_reset_pwd_nextpwd, "123456");
        SMSCodeView sms = (SMSCodeView) set.findViewById(R.id.scv_reset_pwd_sms);
        String code = smsCode(sms.findViewById(R.id.sms_verify_get_identify_code_tv), PHONE);
        // The wrong code is picked to differ from the real one: 000001 when the real code is
        // 000000, else 000000.
        sms.getVertifyCodeEt().setText(code.equals("000000") ? "000001" : "000000");
        click(set, R.id.rl_reset_pwd_next);
        waitForToast("验证码错误");
        assertNull(m.payPassword);
        sms.getVertifyCodeEt().setText(code);
        click(set, R.id.rl_reset_pwd_next);
        waitForToast("设置成功");
        assertEquals("123456", m.payPassword);
        assertTrue(set.isFinishing());
        // A successful set finishes the screen and starts the cash screen, where 500 of the 600
        // balance is withdrawn, leaving 100.
        ACT_GetCash cash = follow(set, ACT_GetCash.class);
        answerPick(cash, R.id.rl_account, ACT_SelectCashAccount.class, 0x17,
                new Intent().putExtra("selectedAccount", card.cardNo));
        type(cash, R.id.et_cash, "500");
        type(cash, R.id.item_pwd, "123456");
        SMSCodeView cashSms = (SMSCodeView) cash.findViewById(R.id.smsCodeView);
        cashSms.getVertifyCodeEt().setText(smsCode(cashSms.findViewById(R.id.sms_verify_get_identify_code_tv), PHONE));
        click(cash, R.id.submitTv);
        waitForToast("操作成功");
        assertEquals(100, m.balance, 0.001);

        // Resetting the toasts stops the earlier 设置成功 from satisfying the next wait.
        ShadowToast.reset();
        ACT_SetNewPwdOfGetCash reset = launch(ACT_SetNewPwdOfGetCash.class,
                intent(ACT_SetNewPwdOfGetCash.class).putExtra("vertifyCode", server.store.lastSmsCode(PHONE)));
        type(reset, R.id.aiv_reset_pwd_new_pwd, "888888");
        type(reset, R.id.aiv_reset_pwd_new_nextpwd, "888888");
        click(reset, R.id.rl_reset_pwd_new_submit);
        waitForToast("设置成功");
        assertEquals("888888", m.payPassword);
        assertTrue(reset.isFinishing());
    }
}
