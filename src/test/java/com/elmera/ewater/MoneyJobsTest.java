/*
 * Works the money screens against the test server. It recharges by Alipay or WeChat, for the
 * member or for a contact, pages the recharge history and its offline cache, and shows balances on
 * the account screen. It also sets, changes and resets the withdrawal pay password, binds and
 * unbinds withdrawal accounts, and withdraws. The outcome of each payment SDK call is steered
 * through the static testAnswerPaid flags of PayTask and WXAPIFactory, and an @After method clears
 * them between tests. Crediting happens in two steps. The app's success toast does not touch the
 * balance; the test then calls payNotify with the last trade number to act as the payment
 * notification that credits the order. Helpers at the end wrap popups, SMS codes, contact picking,
 * and starting screens with window focus.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Member;
import backend.MoneyApi;

import com.alipay.sdk.app.PayTask;
import com.elmera.ewater.activity.ACT_AddAliPayAccount;
import com.elmera.ewater.activity.ACT_AddBankCard;
import com.elmera.ewater.activity.ACT_ChangePwdOfGetCache;
import com.elmera.ewater.activity.ACT_GetCache;
import com.elmera.ewater.activity.ACT_GetCacheHistory;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_MyAccount;
import com.elmera.ewater.activity.ACT_RecargeHistory;
import com.elmera.ewater.activity.ACT_Recharge;
import com.elmera.ewater.activity.ACT_SMSVertify;
import com.elmera.ewater.activity.ACT_SelectCashAccount;
import com.elmera.ewater.activity.ACT_SetNewPwdOfGetCache;
import com.elmera.ewater.activity.ACT_SetPwdOfGetCache;
import com.elmera.ewater.activity.ACT_Web;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.ActivityItemView;
import com.elmera.ewater.widget.SMSCodeView;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge, recharge history, my account, pay password, withdrawal accounts and withdrawal. */
public class MoneyJobsTest extends AppTestBase {

    /**
     * The logged-in member's phone; codeFor requests codes for it unless another phone is given.
     */
    private static final String PHONE = "13800138000";

    @After
    public void unpaid() {
        // Both flags are static, so without this reset a paid answer set in one test would carry
        // over into the next.
        PayTask.testAnswerPaid = false;
        WXAPIFactory.testAnswerPaid = false;
    }

    // ---- recharge

    @Test
    public void rechargeFromTheMainScreenCreditsWhatTheServerRecordedOncePaid() throws Exception {
        loginAs(PHONE);
        // A promotion whose third argument, 10, gives the bonus checked below: 500 × 10% = 50, so
        // 550 is credited.
        money().setActivity("充值有礼", "充值送10%", 10, 0, 7);
        installAlipay();
        ACT_Main main = launch(ACT_Main.class);
        click(main, R.id.ll_recharge);
        ACT_Recharge recharge = follow(main, ACT_Recharge.class);
        // Waits for the promotion to reach the screen before its bonus and tip texts are checked.
        waitUntil(() -> text(recharge, R.id.tv_recharge_500_privilege).equals("赠送50元"));
        assertEquals("￥0.00", text(recharge, R.id.tv_my_account));
        // Only the first eight characters are compared, so the rest of the tip text is left
        // unchecked.
        assertEquals("充值送10%，限", text(recharge, R.id.tv_preferential_tip).substring(0, 8));
        click(recharge, R.id.tv_tip_recharge);
        ACT_Web terms = follow(recharge, ACT_Web.class);
        assertEquals("充值协议", text(terms, R.id.tv_act_user_terms_title));
        assertTrue(loadedPage(terms.findViewById(R.id.user_terms_webview)).contains("<h1>充值协议</h1>"));

        // Picking the 500 tile puts both the paid amount (500) and the credited amount (550) in
        // the button text.
        click(recharge, R.id.ll_recharge_500);
        assertEquals("立即充值（充值500，到账550）", text(recharge, R.id.btn_recharge_now));
        // With testAnswerPaid false the Alipay answer is a cancellation: a toast appears, the
        // screen stays open and the balance stays 0.
        payBy(recharge, R.id.rl_recharge_by_alipay, "500");
        waitForToast("操作已被取消!");
        assertFalse(recharge.isFinishing());
        assertEquals(0, member(PHONE).balance, 0.001);

        PayTask.testAnswerPaid = true;
        // The same order now comes back paid and the screen finishes.
        payBy(recharge, R.id.rl_recharge_by_alipay, "500");
        waitForToast("充值成功!");
        assertTrue(recharge.isFinishing());
        // Alipay tells the server: only the paid order is credited, with the promotion's bonus.
        String paid = money().lastTradeNo();
        // payNotify reports true for the paid trade number, and the balance becomes 0 + 500 + 50 =
        // 550.
        assertTrue(money().payNotify(paid));
        assertEquals(550, member(PHONE).balance, 0.001);
        // a tile picked before the promotion arrives stays picked
        ActivityController<ACT_Recharge> c = Robolectric.buildActivity(ACT_Recharge.class).create();
        click(c.get(), R.id.ll_recharge_500);
        ACT_Recharge again = c.start().resume().visible().get();
        waitUntil(() -> text(again, R.id.tv_my_account).equals("￥550.00")
                && text(again, R.id.tv_recharge_500_privilege).equals("赠送50元"));
        assertEquals("500", again.findViewById(R.id.btn_recharge_now).getTag());
    }

    @Test
    public void rechargeForAContactPaysByWeChatThroughItsEntryActivity() {
        loginAs(PHONE);
        // The friend is registered so that the server accepts a recharge to that number.
        Member friend = server.store.register("13900139000", null);
        // Installs the Contacts provider below under the contacts authority and grants the read
        // permission, so the picker can list its two people.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        ACT_Recharge recharge = launch(ACT_Recharge.class);
        settle();
        // an interrupted permission request answers with empty arrays
        recharge.onRequestPermissionsResult(1, new String[0], new int[0]);
        click(recharge, R.id.tv_recharge_for_other);
        assertEquals("替他人充值", text(recharge, R.id.tv_act_recharge_title));
        type(recharge, R.id.et_recharge_money, "150");
        // Contact 0's number "+86 135-0013-5000" appears with its space removed and its dashes
        // kept, and that form fails the phone check.
        pickContact(recharge, 0);
        assertEquals("+86135-0013-5000", text(recharge, R.id.et_phone_number_other));
        press(recharge, R.id.btn_recharge_now);
        assertEquals("手机号码不合法!", toast());
        // Contact 1's spaced number becomes 13900139000, and that contact's name fills the name
        // label.
        pickContact(recharge, 1);
        assertEquals("13900139000", text(recharge, R.id.et_phone_number_other));
        assertEquals("小王：", text(recharge, R.id.tv_other_name));

        // A WeChat payment goes through WXPayEntryActivity. The test waits for that start and
        // follows it; while unpaid, the answer is a cancellation.
        payBy(recharge, R.id.rl_recharge_by_weixin, "150");
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        follow(recharge, WXPayEntryActivity.class);
        waitForToast("充值被取消!");

        WXAPIFactory.testAnswerPaid = true;
        payBy(recharge, R.id.rl_recharge_by_weixin, "150");
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        WXPayEntryActivity entry = follow(recharge, WXPayEntryActivity.class);
        // With the paid flag set, the entry screen finishes at once.
        assertTrue(entry.isFinishing());
        waitForToast("充值成功!");
        assertTrue(recharge.isFinishing());
        money().payNotify(money().lastTradeNo());
        // The notification credits the friend with 150 and leaves the logged-in member at 0.
        assertEquals(150, friend.balance, 0.001);
        assertEquals(0, member(PHONE).balance, 0.001);
    }

    @Test
    public void badAmountOrPhoneIsRefusedWithTheCodesMessage() {
        loginAs(PHONE);
        ACT_Recharge recharge = launch(ACT_Recharge.class);
        settle();
        type(recharge, R.id.et_recharge_money, "50");
        ShadowToast.reset();
        press(recharge, R.id.btn_recharge_now);
        // 50 is below the minimum of 100.
        assertEquals("充值金额至少为100元哦", toast());
        type(recharge, R.id.et_recharge_money, "");
        press(recharge, R.id.btn_recharge_now);
        // An empty amount gets a message different from a too-small one.
        assertEquals("请输入或者选择充值金额！", toast());

        // Switches to recharging another person; with the 200 tile picked, an empty number and
        // then a seven-digit number are refused.
        click(recharge, R.id.iv_recharge_for_other);
        click(recharge, R.id.ll_recharge_200);
        press(recharge, R.id.btn_recharge_now);
        assertEquals("对方手机号码不能为空哦!", toast());
        type(recharge, R.id.et_phone_number_other, "1234567");
        press(recharge, R.id.btn_recharge_now);
        assertEquals("手机号码不合法!", toast());
        type(recharge, R.id.et_phone_number_other, "13700137000");
        payBy(recharge, R.id.rl_recharge_by_alipay, "200");
        // A well-formed but unregistered number is refused by the server before any order exists,
        // so lastTradeNo stays null.
        waitForToast("您选择的用户未注册");
        assertNull(money().lastTradeNo());
    }

    // ---- recharge history

    @Test
    public void rechargeHistoryPagesAndShowsItsCacheOffline() {
        loginAs(PHONE);
        Member m = member(PHONE);
        for (int i = 1; i <= 13; i++) {
            // Thirteen paid orders of 100 to 1300. The list shows newest first and a page holds
            // 12, so row 0 is 1300, and the 13th row, 100, comes with page two.
            money().payNotify(money().order(m, m, 100 * i, "2"));
        }
        ACT_Recharge recharge = launch(ACT_Recharge.class);
        click(recharge, R.id.iv_act_recharge_into);
        ACT_RecargeHistory history = next(recharge, ACT_RecargeHistory.class).get();
        ListView list = (ListView) history.findViewById(R.id.recharge_history_listview);
        waitUntil(() -> rows(list) == 12);
        // The date is stripped with the regex because it varies between runs.
        assertEquals("支付宝充值\n￥1300.0", rowTexts(list, 0).replaceAll("\n\\d+月\\d+日", ""));
        ((PullToRefreshSwipeMenuListView) list).getFooterView().performClick();
        waitUntil(() -> rows(list) == 13);
        // The toast tells that the second page is the last.
        assertEquals("已至最后一页", toast());
        assertTrue(rowTexts(list, 12).contains("￥100.0"));
        // The loaded rows are kept in shared preferences under rechargeHistoryCaches, which the
        // offline screen below shows.
        assertTrue(SpUtil.getInstance(history).getString("rechargeHistoryCaches", "").contains("\"actualAmount\":1300.0"));
        // An unknown token makes the refresh fail with the load-failure toast.
        sp().setToken("expired");
        ShadowToast.reset();
        ((PullToRefreshSwipeMenuListView) list).autoRefresh();
        waitUntil(() -> ShadowToast.showedToast("加载失败"));

        server.stop();
        ShadowToast.reset();
        // With the server stopped, a new history screen shows 12 cached rows at once, and still 12
        // after its own load fails.
        ACT_RecargeHistory offline = start(ACT_RecargeHistory.class).get();
        ListView cached = (ListView) offline.findViewById(R.id.recharge_history_listview);
        assertEquals(12, rows(cached));
        waitForToast("加载失败");
        assertEquals(12, rows(cached));
    }

    // ---- my account

    @Test
    public void myAccountFromTheDrawerShowsBalancesAndWithdrawAsksForAPayPassword() {
        loginAs(PHONE);
        Member m = member(PHONE);
        money().setActivity("充值有礼", "充值送10%", 10, 0, 7);
        // A paid order of 300 under the 10% promotion gives a balance of 330 and 300 that can be
        // withdrawn, as the two fields show.
        money().payNotify(money().order(m, m, 300, "1"));
        ACT_Main main = launch(ACT_Main.class);
        // the drawer tells of the promotion
        waitUntil(() -> text(main, R.id.tv_equipment_tip).equals("充值送10%"));
        click(main, R.id.tv_user_account);
        ActivityController<ACT_MyAccount> c = next(main, ACT_MyAccount.class);
        ACT_MyAccount account = c.get();
        waitUntil(() -> text(account, R.id.my_account_money_text).equals("330.0"));
        assertEquals("300.0", text(account, R.id.my_account_cache_back_amount_text));

        // With no pay password set, the withdraw tap leads to the set-password screen.
        click(account, R.id.my_account_get_cache_tv);
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        follow(account, ACT_SetPwdOfGetCache.class);

        // Once the server-side member has a password and the screen resumes, the same tap leads to
        // the withdraw screen with 300 available.
        m.payPassword = "123456";
        c.pause().resume();
        click(account, R.id.my_account_get_cache_tv);
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        ACT_GetCache getCache = follow(account, ACT_GetCache.class);
        assertEquals("￥300.0", text(getCache, R.id.get_cache_could_get_money_item));
        click(account, R.id.my_account_recharge_tv);
        follow(account, ACT_Recharge.class);
    }

    // ---- pay password

    @Test
    public void payPasswordIsSetChangedAndReset() {
        loginAs(PHONE);
        Member m = member(PHONE);
        money().payNotify(money().order(m, m, 300, "2"));
        ACT_MyAccount account = launch(ACT_MyAccount.class);
        waitUntil(() -> text(account, R.id.my_account_cache_back_amount_text).equals("300.0"));
        click(account, R.id.my_account_get_cache_tv);
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        ACT_SetPwdOfGetCache set = follow(account, ACT_SetPwdOfGetCache.class);
        SMSCodeView sms = (SMSCodeView) set.findViewById(R.id.set_pwd_for_get_cache_identify_ivew);
        // The SMS view shows the logged-in phone with its middle four digits masked.
        assertEquals("138****8000", sms.getPhoneNumEt().getText().toString());
        type(set, R.id.act_set_pwd_get_cache_set_pwd, "123456");
        type(set, R.id.act_set_pwd_get_cache_confirm_pwd, "123456");
        // codeFor taps get-code and returns the code the server sent, so the SMS check passes.
        sms.getVertifyCodeEt().setText(codeFor(sms));
        ShadowToast.reset();
        press(set, R.id.set_pwd_of_get_cache_confirm_container);
        waitForToast("设置成功");
        assertEquals("123456", m.payPassword);
        // After a successful set, the screen goes on to the withdraw screen.
        ActivityController<ACT_GetCache> c = next(set, ACT_GetCache.class);
        ACT_GetCache getCache = c.get();
        assertEquals("￥300.0", text(getCache, R.id.get_cache_could_get_money_item));

        click(getCache, R.id.get_cache_change_pwd_tv);
        ACT_ChangePwdOfGetCache change = follow(getCache, ACT_ChangePwdOfGetCache.class);
        // A wrong old password is refused and the stored password stays 123456.
        type(change, R.id.cpogc_old_pwd_item, "111111");
        type(change, R.id.cpogc_new_pwd_item, "654321");
        type(change, R.id.cpogc_confirm_new_pwd_item, "654321");
        press(change, R.id.change_pwd_of_get_cache_confirm_container);
        waitForToast("原密码错误");
        assertEquals("123456", m.payPassword);
        type(change, R.id.cpogc_old_pwd_item, "123456");
        ShadowToast.reset();
        press(change, R.id.change_pwd_of_get_cache_confirm_container);
        waitForToast("设置成功");
        assertEquals("654321", m.payPassword);

        c.pause().resume();
        click(getCache, R.id.get_cache_forget_pwd_tv);
        ACT_SMSVertify verify = follow(getCache, ACT_SMSVertify.class);
        SMSCodeView verifySms = (SMSCodeView) verify.findViewById(R.id.act_sms_vertify_identify_ivew);
        // Picks a code that surely differs from the one just sent: 111111 if the real code is
        // 000000, else 000000.
        verifySms.getVertifyCodeEt().setText("000000".equals(codeFor(verifySms)) ? "111111" : "000000");
        press(verify, R.id.act_sms_vertify_confirm_container);
        waitForToast("验证码错误");
        // The code sent by the codeFor call above, since no new request was made.
        verifySms.getVertifyCodeEt().setText(server.store.lastSmsCode(PHONE));
        press(verify, R.id.act_sms_vertify_confirm_container);
        waitForToast("验证成功");
        ACT_SetNewPwdOfGetCache reset = follow(verify, ACT_SetNewPwdOfGetCache.class);
        type(reset, R.id.snpogc_new_pwd_item, "888888");
        type(reset, R.id.snpogc_confirm_new_pwd_item, "888888");
        press(reset, R.id.set_new_pwd_of_get_cache_confirm_container);
        waitForToast("设置成功");
        assertEquals("888888", m.payPassword);
    }

    @Test
    public void setPayPasswordRefusesMismatchShortOrWrongCode() {
        loginAs(PHONE);
        ACT_SetPwdOfGetCache set = launch(ACT_SetPwdOfGetCache.class);
        SMSCodeView sms = (SMSCodeView) set.findViewById(R.id.set_pwd_for_get_cache_identify_ivew);
        type(set, R.id.act_set_pwd_get_cache_set_pwd, "123456");
        type(set, R.id.act_set_pwd_get_cache_confirm_pwd, "123457");
        // The two passwords differ, and that is refused before the code is used.
        sms.getVertifyCodeEt().setText("123456");
        press(set, R.id.set_pwd_of_get_cache_confirm_container);
        assertEquals("两次密码输入不一致", toast());
        type(set, R.id.act_set_pwd_get_cache_set_pwd, "12345");
        type(set, R.id.act_set_pwd_get_cache_confirm_pwd, "12345");
        press(set, R.id.set_pwd_of_get_cache_confirm_container);
        // Five digits are refused as too short.
        assertEquals("密码小于六位，请输入六位纯数字密码", toast());
        type(set, R.id.act_set_pwd_get_cache_set_pwd, "123456");
        type(set, R.id.act_set_pwd_get_cache_confirm_pwd, "123456");
        press(set, R.id.set_pwd_of_get_cache_confirm_container);
        // No code was ever requested, so the server reports that none exists.
        waitForToast("验证码不存在");
        View get = sms.findViewById(R.id.sms_verify_get_identify_code_tv);
        click(get);
        assertFalse(get.isClickable()); // no second request while the first is under way
        // Waits for the single request to reach the server before reading its code.
        waitUntil(() -> server.store.lastSmsCode(PHONE) != null);
        String code = server.store.lastSmsCode(PHONE);
        // A code other than the real one is refused; no password is stored and the screen stays
        // open.
        sms.getVertifyCodeEt().setText(code.equals("000000") ? "000001" : "000000");
        press(set, R.id.set_pwd_of_get_cache_confirm_container);
        waitForToast("验证码错误");
        assertNull(member(PHONE).payPassword);
        assertFalse(set.isFinishing());
    }

    // ---- withdrawal accounts

    @Test
    public void withdrawalAccountsAreAddedUnboundAndOneIsPicked() {
        loginAs(PHONE);
        Member m = member(PHONE);
        ACT_GetCache getCache = launch(ACT_GetCache.class);
        click(getCache, R.id.get_cache_money_account_container);
        // The for-result intent is kept so that the selection's result can be handed back to
        // getCache by hand later.
        Intent pick = shadowOf(getCache).peekNextStartedActivityForResult().intent;
        ActivityController<ACT_SelectCashAccount> c = next(getCache, ACT_SelectCashAccount.class);
        ACT_SelectCashAccount select = c.get();
        ListView list = (ListView) select.findViewById(R.id.select_cache_account_listview);
        settle();
        // No withdrawal account is bound yet.
        assertEquals(0, rows(list));

        click(select, R.id.select_cache_account_add_account);
        // The add button opens a popup of two choices; item 1 is the bank card, and its label is
        // checked first.
        popupClick(R.id.btn_item1, "银行卡帐号");
        ACT_AddBankCard card = follow(select, ACT_AddBankCard.class);
        type(card, R.id.add_bank_card_name_item, "王小明");
        type(card, R.id.add_bank_card_id_code_item, "110101199001011234");
        EditText cardNo = (EditText) ((ActivityItemView) card.findViewById(R.id.add_bank_card_bankcard_item)).getInputView();
        // Six digits are typed alone and the bank info is awaited; the append then completes the
        // number 6222021234567890.
        cardNo.setText("622202");
        waitUntil(() -> card.findViewById(R.id.add_bank_card_bank_bank_info_container).getVisibility() == View.VISIBLE);
        assertEquals("中国工商银行", text(card, R.id.add_bank_card_bank_name));
        cardNo.append("1234567890");
        SMSCodeView sms = (SMSCodeView) card.findViewById(R.id.add_bank_card_identify_ivew);
        // The code is requested for a phone other than the member's, and the code sent to that
        // phone is used.
        sms.getPhoneNumEt().setText("13600136000");
        sms.getVertifyCodeEt().setText(codeFor(sms, "13600136000"));
        press(card, R.id.add_bank_card_confirm_container);
        waitForToast("添加成功");
        assertTrue(card.isFinishing());

        c.pause().resume();
        // After each resume, the list is awaited to show one more row.
        waitUntil(() -> rows(list) == 1);
        click(select, R.id.select_cache_account_add_account);
        popupClick(R.id.btn_item2, "支付宝帐号");
        ACT_AddAliPayAccount alipay = follow(select, ACT_AddAliPayAccount.class);
        type(alipay, R.id.add_alipay_account1_item, "wang@example.com");
        type(alipay, R.id.add_alipay_account2_item, "wang@example.com");
        SMSCodeView alipaySms = (SMSCodeView) alipay.findViewById(R.id.add_alipay_identify_ivew);
        alipaySms.getPhoneNumEt().setText(PHONE);
        alipaySms.getVertifyCodeEt().setText(codeFor(alipaySms, PHONE));
        press(alipay, R.id.add_alipay_confirm_container);
        waitForToast("添加成功");

        c.pause().resume();
        waitUntil(() -> rows(list) == 2);
        // The bank row shows the card's last four digits, 7890.
        assertEquals("中国工商银行\n尾号7890的储蓄卡\n解绑", rowTexts(list, 0));
        assertEquals("支付宝\nwang@example.com\n解绑", rowTexts(list, 1));
        find(rowView(list, 1), "解绑").performClick();
        // Unbinding the Alipay row goes through a confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        waitForToast("解绑成功");
        waitUntil(() -> rows(list) == 1);

        // Position 1 selects the bank card, the only row left.
        list.performItemClick(null, 1, 0);
        assertTrue(select.isFinishing());
        // The selection finishes with result code 23. Fed back to the withdraw screen, that result
        // shows the card number and stores it under nowAccount.
        assertEquals(23, shadowOf(select).getResultCode());
        shadowOf(getCache).receiveResult(pick, 23, shadowOf(select).getResultIntent());
        assertEquals("6222021234567890", text(getCache, R.id.get_cache_cache_account_tv));
        assertEquals("6222021234567890", SpUtil.getInstance(getCache).getString("nowAccount", ""));
    }

    @Test
    public void bankCardOfUnknownBankOrWithWrongCodeIsNotBound() {
        loginAs(PHONE);
        ACT_AddBankCard card = launch(ACT_AddBankCard.class);
        type(card, R.id.add_bank_card_name_item, "王小明");
        type(card, R.id.add_bank_card_id_code_item, "110101199001011234");
        EditText cardNo = (EditText) ((ActivityItemView) card.findViewById(R.id.add_bank_card_bankcard_item)).getInputView();
        // A prefix that matches no bank: binding is refused on the device at once, with no request
        // awaited.
        cardNo.setText("999999");
        settle();
        cardNo.append("1234567890");
        SMSCodeView sms = (SMSCodeView) card.findViewById(R.id.add_bank_card_identify_ivew);
        sms.getPhoneNumEt().setText(PHONE);
        String code = codeFor(sms, PHONE);
        sms.getVertifyCodeEt().setText(code);
        press(card, R.id.add_bank_card_confirm_container);
        assertEquals("银行卡信息有误，无法绑定", toast());

        // The prefix is completed to six digits by a separate append, after which the bank name is
        // awaited.
        cardNo.setText("62284");
        cardNo.append("8");
        waitUntil(() -> text(card, R.id.add_bank_card_bank_name).equals("中国农业银行"));
        cardNo.append("1234567890");
        // With a known bank but a wrong code, the server refuses the binding.
        sms.getVertifyCodeEt().setText(code.equals("000000") ? "000001" : "000000");
        press(card, R.id.add_bank_card_confirm_container);
        waitForToast("添加失败，请重新操作.");
        // a pasted number is looked up, and again when its first digits change
        cardNo.setText("6222021234567890");
        waitUntil(() -> text(card, R.id.add_bank_card_bank_name).equals("中国工商银行"));
        // Replacing the first digit turns 6222021234567890 into 9222021234567890, for which no
        // bank is found.
        cardNo.getText().replace(0, 1, "9");
        waitUntil(() -> text(card, R.id.add_bank_card_bank_name).equals("未查找到卡号对应的银行卡信息"));
        press(card, R.id.add_bank_card_confirm_container);
        assertEquals("银行卡信息有误，无法绑定", toast());
        // None of the attempts bound a card.
        ACT_SelectCashAccount select = launch(ACT_SelectCashAccount.class);
        settle();
        assertEquals(0, rows((ListView) select.findViewById(R.id.select_cache_account_listview)));
    }

    // ---- withdraw

    @Test
    public void withdrawalLowersTheBalanceAndShowsInTheHistory() {
        // Starts with 330 in balance, of which 300 can be withdrawn.
        Member m = readyToWithdraw();
        ActivityController<ACT_MyAccount> c = start(ACT_MyAccount.class);
        ACT_MyAccount account = c.get();
        settle();
        click(account, R.id.my_account_get_cache_tv);
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        ACT_GetCache getCache = follow(account, ACT_GetCache.class);
        assertEquals("6222021234567890", text(getCache, R.id.get_cache_cache_account_tv));
        EditText amount = (EditText) getCache.findViewById(R.id.get_cache_this_times_get_edit);
        // 350 is above 300, so the over-limit label shows; 200 hides it again.
        amount.setText("350");
        assertEquals(View.VISIBLE, getCache.findViewById(R.id.get_cache_over_line_tv).getVisibility());
        amount.setText("200");
        assertEquals(View.INVISIBLE, getCache.findViewById(R.id.get_cache_over_line_tv).getVisibility());
        type(getCache, R.id.get_cache_pay_pwd_item, "123456");
        SMSCodeView sms = (SMSCodeView) getCache.findViewById(R.id.get_cache_identify_ivew);
        sms.getVertifyCodeEt().setText(codeFor(sms));
        press(getCache, R.id.get_cache_confirm_container);
        waitForToast("操作成功");
        assertTrue(getCache.isFinishing());
        // 330 − 200 = 130 remains, and 300 − 200 = 100 can still be withdrawn.
        assertEquals(130, m.balance, 0.001);

        c.pause().resume();
        waitUntil(() -> text(account, R.id.my_account_money_text).equals("130.0"));
        assertEquals("100.0", text(account, R.id.my_account_cache_back_amount_text));
        click(account, R.id.my_account_get_cache_tv);
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        ACT_GetCache again = follow(account, ACT_GetCache.class);
        click(again, R.id.act_get_cache_get_cache_history);
        ACT_GetCacheHistory history = follow(again, ACT_GetCacheHistory.class);
        ListView list = (ListView) history.findViewById(R.id.get_cache_history_listview);
        waitUntil(() -> rows(list) == 1);
        // The history row shows the amount with two decimals; the date is stripped because it
        // varies.
        assertEquals("提现到中国工商银行(7890)\n￥200.00\n已提交", rowTexts(list, 0).replaceAll("\n\\d+年\\d+月\\d+日", ""));
        // An unknown token makes the refresh fail.
        sp().setToken("expired");
        ((PullToRefreshSwipeMenuListView) list).autoRefresh();
        waitForToast("加载失败");
    }

    @Test
    public void withdrawalRefusesTooMuchTooLittleWrongCodeAndLocksAfterFiveWrongPasswords() {
        Member m = readyToWithdraw();
        // The 300.0 that can be withdrawn is passed straight in the extra, without going through
        // the account screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACT_GetCache.class).putExtra("couldGetCache", 300.0);
        ACT_GetCache getCache = launch(ACT_GetCache.class, intent);
        EditText amount = (EditText) getCache.findViewById(R.id.get_cache_this_times_get_edit);
        SMSCodeView sms = (SMSCodeView) getCache.findViewById(R.id.get_cache_identify_ivew);
        String code = codeFor(sms);
        sms.getVertifyCodeEt().setText(code);
        type(getCache, R.id.get_cache_pay_pwd_item, "123456");
        // 300.5 is above the 300 passed in; a lone "." and 99 are both refused as below the
        // minimum of 100.
        amount.setText("300.5");
        press(getCache, R.id.get_cache_confirm_container);
        assertEquals("输入金额超出范围", toast());
        amount.setText(".");
        press(getCache, R.id.get_cache_confirm_container);
        assertEquals("提取金额至少为100", toast());
        amount.setText("99");
        press(getCache, R.id.get_cache_confirm_container);
        assertEquals("提取金额至少为100", toast());

        amount.setText("100");
        // A valid amount of 100 with a wrong code is refused by the server.
        sms.getVertifyCodeEt().setText(code.equals("000000") ? "000001" : "000000");
        press(getCache, R.id.get_cache_confirm_container);
        waitForToast("验证码错误");
        sms.getVertifyCodeEt().setText(code);
        String[] expected = {"支付密码错误.", "密码已连续错误2次", "密码已连续错误3次",
                "密码已连续错误4次,再次输错，提现功能将被锁定3小时", "支付密码错误超过次数，已被锁定"};
        // Each wrong password yields the next message in turn, and the fifth locks withdrawal.
        for (String toast : expected) {
            type(getCache, R.id.get_cache_pay_pwd_item, "654321");
            press(getCache, R.id.get_cache_confirm_container);
            waitForToast(toast);
            // a wrong password is cleared for typing again
            assertEquals(toast.endsWith("锁定"), !text(getCache, R.id.get_cache_pay_pwd_item).isEmpty());
        }
        // Once locked, even the right password is refused, and the balance stays 330.
        type(getCache, R.id.get_cache_pay_pwd_item, "123456");
        press(getCache, R.id.get_cache_confirm_container);
        waitForToast("支付密码错误超过次数，已被锁定");
        assertEquals(330, m.balance, 0.001);
        assertFalse(getCache.isFinishing());
    }

    // ---- helpers

    /** A member with 330 yuan (300 withdrawable, 30 promotion bonus), pay password 123456 and a bound card chosen before. */
    private Member readyToWithdraw() {
        loginAs(PHONE);
        Member m = member(PHONE);
        money().setActivity("充值有礼", "充值送10%", 10, 0, 7);
        // A paid 300 with the 10% promotion gives 330, of which 300 can be withdrawn.
        money().payNotify(money().order(m, m, 300, "2"));
        m.payPassword = "123456";
        // The number of the card that bindCard returns is stored as nowAccount, which the withdraw
        // screen shows as the chosen account.
        sp().putString("nowAccount", bindCard(m).cardNo);
        return m;
    }

    /** The device's contacts: two people, the first with a country code and dashes, the second with spaces. */
    public static class Contacts extends DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
                c.addRow(new Object[] {1, "老李"});
                c.addRow(new Object[] {2, "小王"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"data1"});
            c.addRow(new Object[] {selection.endsWith("1") ? "+86 135-0013-5000" : "139 0013 9000"});
            return c;
        }
    }

    private static MoneyApi money() {
        // Asked for on each call; used to set promotions, create and notify orders, and read the
        // last trade number.
        return server.module(MoneyApi.class);
    }

    private static Member member(String phone) {
        return server.store.memberByPhone(phone);
    }

    /** Opens the contacts list and picks the row. */
    private static void pickContact(ACT_Recharge recharge, int row) {
        click(recharge, R.id.tv_address_list);
        PopupWindow contacts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) contacts.getContentView().findViewById(R.id.lv_contacts);
        // The contacts load asynchronously, so the adapter must hold both people before a row is
        // clicked; row serves as both position and id.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, row, row);
    }

    /** Taps the recharge button, checks the amount in the payment sheet and picks a way to pay. */
    private static void payBy(ACT_Recharge recharge, int way, String amount) {
        click(recharge, R.id.btn_recharge_now);
        // The payment sheet popup must show the amount being paid. Toasts are cleared before the
        // way to pay is picked, so waitForToast sees only this payment's toast.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(amount, text(sheet, R.id.tv_recharged_money));
        ShadowToast.reset();
        sheet.findViewById(way).performClick();
    }

    private static void popupClick(int id, String label) {
        View button = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        // The label is checked so that a reordered popup fails the test instead of opening the
        // other screen.
        assertEquals(label, ((TextView) button).getText().toString());
        button.performClick();
    }

    /** Taps "get code" in the SMS view and returns the code the server sent to the phone. */
    private static String codeFor(SMSCodeView sms) {
        return codeFor(sms, PHONE);
    }

    private static String codeFor(SMSCodeView sms, String phone) {
        // The get-code view inside the SMS view is what smsCode taps for the given phone.
        return smsCode(sms.findViewById(R.id.sms_verify_get_identify_code_tv), phone);
    }

    /** Taps a view, forgetting earlier toasts, so that the next toast can be awaited. */
    private static void press(Activity a, int id) {
        // Clearing toasts first means toast() and waitForToast report this click's toast, not an
        // older one.
        ShadowToast.reset();
        click(a, id);
    }

    private static String rowTexts(ListView list, int row) {
        // trim drops the whitespace around the joined texts, so rows compare as exact strings.
        return textsOf(rowView(list, row)).trim();
    }

    /** Starts the screen shown and focused, as the system does with a started screen. */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        // setup takes the screen through create, start, resume and visible; focus is then given,
        // as the system would give it.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().windowFocusChanged(true);
    }

    /** Like follow, but keeps the controller and gives the started screen the focus. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Keeps the controller so the caller can pause and resume the screen later.
        return followController(from, expected).windowFocusChanged(true);
    }
}
