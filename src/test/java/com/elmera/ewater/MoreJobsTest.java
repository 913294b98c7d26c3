/*
 * Robolectric tests that drive the More section, feedback, version check, referrals and message
 * centre end to end against the in-process test server from AppTestBase. Each test logs a member
 * in, builds the main screen, opens a drawer row, then clicks through the screens each click
 * starts. The helpers chain: logIn stores the user id, mainScreen sets up and settles the main
 * screen, and open captures the intent a click started and builds that screen from it. Server-side
 * effects are read back through the MoreApi module, and failures come from stopping the server,
 * dropping the token or overriding a route.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.Member;
import backend.MoreApi;
import backend.Response;

import com.elmera.ewater.activity.ACT_AboutUs;
import com.elmera.ewater.activity.ACT_FeedBack;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_MessageCenter;
import com.elmera.ewater.activity.ACT_More;
import com.elmera.ewater.activity.ACT_Recommend;
import com.elmera.ewater.activity.ACT_RemindSet;
import com.elmera.ewater.activity.ACT_Web;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.service.UpdateApkService;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.wbapi.WBEntryActivity;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MoreJobsTest extends AppTestBase {

    /**
     * Phone of the default member; the reminder test also logs in a second phone to check per-user
     * settings.
     */
    private static final String PHONE = "13800000001";

    /**
     * The server's MoreApi module, used both to seed data (messages, referral status) and to read
     * back what the app sent (suggestions, read flags).
     */
    private MoreApi more() {
        return server.module(MoreApi.class);
    }

    /** Logs in as the log-in screen does, user id included. */
    private static Member logIn(String phone) {
        loginAs(phone);
        Member m = server.store.memberByPhone(phone);
        // Storing the member's id besides the log-in is what lets per-user settings such as the
        // reminder switches tell members apart; a later logIn with another phone replaces it.
        sp().setUserId(m.id);
        return m;
    }

    private static ActivityController<ACT_Main> mainScreen() {
        // setup() runs create, start and resume, and settle() then lets the startup requests and
        // posted work finish before a test reads the drawer or the unread count.
        ActivityController<ACT_Main> main = Robolectric.buildActivity(ACT_Main.class,
                new Intent(RuntimeEnvironment.getApplication(), ACT_Main.class)).setup();
        settle();
        return main;
    }

    /** Clicks the view in the screen and starts the screen it opened; the clicked screen is resumed again. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int id,
            Class<T> expected) {
        // The target is built from the very intent the click started, so any extras the origin put
        // in reach the new screen.
        click(from.get(), id);
        Intent next = started(from.get(), expected);
        // Pausing and resuming the origin mimics it going behind the new screen and coming back,
        // so its resume work runs; tests reuse one origin controller for several opens in a row.
        from.pause().resume();
        // the system gives a shown screen's window the focus
        return Robolectric.buildActivity(expected, next).setup().windowFocusChanged(true);
    }

    /** The drawer of the main screen opened, then its row. */
    private static <T extends Activity> ActivityController<T> fromDrawer(ActivityController<ACT_Main> main, int row,
            Class<T> expected) {
        // The avatar click opens the drawer before its row is clicked; open then pauses and
        // resumes the main screen, not the drawer.
        click(main.get(), R.id.iv_user);
        return open(main, row, expected);
    }

    @Test
    public void moreRowsOpenTheirScreensAndTheQrCodeHoldsTheDownloadLink() throws Exception {
        logIn(PHONE);
        // Each test reaches the More screen through the main screen's drawer, so the drawer and
        // the More rows are exercised every time.
        ActivityController<ACT_More> more = fromDrawer(mainScreen(), R.id.rl_common_manager, ACT_More.class);
        settle();
        // The QR image is read back from the ImageView's BitmapDrawable; a w by h bitmap fills w*h
        // ARGB ints, row stride w, e.g. 90000 for 300 by 300, which ZXing binarises and decodes.
        Bitmap qr = ((BitmapDrawable) ((ImageView) more.get().findViewById(R.id.more_qr_code_iv)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("http://www.pgyer.com/Afyn", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

        // These opens only check that each row starts the expected screen; the same More
        // controller is resumed between them.
        open(more, R.id.more_remind_set, ACT_RemindSet.class);
        open(more, R.id.more_about_us, ACT_AboutUs.class);
        open(more, R.id.more_feedBack, ACT_FeedBack.class);
        ACT_Web web = open(more, R.id.more_user_items, ACT_Web.class).get();
        assertEquals("用户条款", text(web, R.id.tv_act_user_terms_title));
        // Both the URL handed to the WebView and the page served for it are checked, so the title,
        // the address and the content must all match.
        assertEquals("http://shop.waterapp.example/app/useritem",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.user_terms_webview)).getLastLoadedUrl());
        assertTrue(loadedPage(web.findViewById(R.id.user_terms_webview)).contains("<h1>用户条款</h1>"));
    }

    private static ToggleButton toggle(Activity a, int row) {
        // Every reminder row reuses one item layout, so the switch is found by the row's id first
        // and then the shared remind_set_item_tgb id inside it.
        return (ToggleButton) a.findViewById(row).findViewById(R.id.remind_set_item_tgb);
    }

    @Test
    public void reminderSwitchesAreSavedPerUser() {
        logIn(PHONE);
        ActivityController<ACT_More> more = fromDrawer(mainScreen(), R.id.rl_common_manager, ACT_More.class);
        ACT_RemindSet set = open(more, R.id.more_remind_set, ACT_RemindSet.class).get();
        // A fresh member starts with the message switch off; the click turns it on and the back
        // button finishes the screen.
        assertFalse(toggle(set, R.id.remind_set_rcv_msg).isChecked());
        toggle(set, R.id.remind_set_rcv_msg).performClick();
        click(set, R.id.iv_act_remind_set_back);
        assertTrue(set.isFinishing());

        // Reopening builds a new screen, so the switch being on shows the state was saved, not
        // kept in the view.
        set = open(more, R.id.more_remind_set, ACT_RemindSet.class).get();
        assertTrue(toggle(set, R.id.remind_set_rcv_msg).isChecked());
        assertFalse(toggle(set, R.id.remind_set_sounds_remind).isChecked());
        // another user on this phone has settings of his own
        logIn("13800000002");
        set = open(more, R.id.more_remind_set, ACT_RemindSet.class).get();
        assertFalse(toggle(set, R.id.remind_set_rcv_msg).isChecked());
        toggle(set, R.id.remind_set_sounds_remind).performClick();
        logIn(PHONE);
        set = open(more, R.id.more_remind_set, ACT_RemindSet.class).get();
        assertTrue(toggle(set, R.id.remind_set_rcv_msg).isChecked());
        assertFalse(toggle(set, R.id.remind_set_sounds_remind).isChecked());
    }

    private static EditText suggestionField(Activity a) {
        // The suggestion field is looked up afresh on each screen, since the draft check compares
        // two separate screens.
        return (EditText) a.findViewById(R.id.act_feed_back_suggestion_et);
    }

    @Test
    public void feedbackKeepsTheDraftAndTheServerStoresTheSuggestion() {
        Member me = logIn(PHONE);
        ActivityController<ACT_More> more = fromDrawer(mainScreen(), R.id.rl_common_manager, ACT_More.class);
        // Text typed and then left with the back button is expected to come back on the next open,
        // so the draft survives the screen finishing.
        ACT_FeedBack draft = open(more, R.id.more_feedBack, ACT_FeedBack.class).get();
        suggestionField(draft).setText("出水有点慢");
        click(draft, R.id.iv_act_feed_back_back);
        assertTrue(draft.isFinishing());

        final ACT_FeedBack feedBack = open(more, R.id.more_feedBack, ACT_FeedBack.class).get();
        assertEquals("出水有点慢", suggestionField(feedBack).getText().toString());
        click(feedBack, R.id.act_feed_back_commit);
        // Submitting is asynchronous, so the test waits for the screen to finish before reading
        // the toast and the server.
        waitUntil(() -> feedBack.isFinishing());
        assertEquals("建议已提交", toast());
        // Exactly one suggestion is stored, carrying the typed text and the logged-in member's id.
        assertEquals(1, more().suggestions().size());
        assertEquals("出水有点慢", more().suggestions().get(0).advice);
        assertEquals(me.id, more().suggestions().get(0).memberId);
        // After a successful submit the draft is cleared, so a new feedback screen opens empty.
        assertEquals("", suggestionField(open(more, R.id.more_feedBack, ACT_FeedBack.class).get()).getText().toString());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndKeepsTheDraftWhenTheServerFails() {
        logIn(PHONE);
        ActivityController<ACT_More> more = fromDrawer(mainScreen(), R.id.rl_common_manager, ACT_More.class);
        ACT_FeedBack feedBack = open(more, R.id.more_feedBack, ACT_FeedBack.class).get();
        suggestionField(feedBack).setText("");
        // An empty text is refused with a toast before any request is sent.
        click(feedBack, R.id.act_feed_back_commit);
        assertEquals("您未输入任何内容", toast());
        suggestionField(feedBack).setText("滤芯多久换一次");
        // the log-in has run out on the server
        server.store.dropToken(SpUtil.getInstance(feedBack).getToken());
        click(feedBack, R.id.act_feed_back_commit);
        waitForToast("提交失败");
        // On failure the screen stays open, nothing is stored, and the draft is still there on the
        // next open.
        assertFalse(feedBack.isFinishing());
        assertTrue(more().suggestions().isEmpty());
        click(feedBack, R.id.iv_act_feed_back_back);
        assertEquals("滤芯多久换一次", suggestionField(open(more, R.id.more_feedBack, ACT_FeedBack.class).get()).getText().toString());
    }

    private static Dialog shownDialogSaying(String text) {
        // Returns the latest dialog only when it is showing and some text in its window contains
        // the given text, else null, which lets waitUntil poll it directly.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && textsOf(d.getWindow().getDecorView()).contains(text) ? d : null;
    }

    @Test
    public void aboutUsFindsTheNewerVersionAndTheServiceDownloadsIt() throws Exception {
        logIn(PHONE);
        ActivityController<ACT_Main> main = mainScreen();
        // Version 2 on the server against the app's "V1" label makes the check find an update; the
        // feature list is stored with ';' separators.
        server.store.setAppVersion("2", "2.0", "水质报告;消息中心", "http://files.vendor.example/app/app-release-2.apk");
        server.store.files.put("/app/app-release-2.apk", new byte[22 << 20]); // past 21 MB, percent * size overflows an int
        ActivityController<ACT_More> more = fromDrawer(main, R.id.rl_common_manager, ACT_More.class);
        final ACT_AboutUs about = open(more, R.id.more_about_us, ACT_AboutUs.class).get();
        assertEquals("版本V1", text(about, R.id.act_about_us_version_tv));
        click(about, R.id.act_about_us_check_version);
        waitUntil(() -> shownDialogSaying("新版本特性") != null);
        // The ';'-separated features appear one per line in the dialog, which is why the lookup
        // searches for "水质报告\n消息中心".
        Dialog dialog = shownDialogSaying("水质报告\n消息中心");
        // The right button starts UpdateApkService rather than a screen, so the next started
        // service is checked instead of an activity.
        click(dialog.findViewById(R.id.bt_right));
        Intent intent = shadowOf(about).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), intent.getComponent().getClassName());

        // The captured intent is run through a built service by hand; startCommand(0, 1) passes no
        // flags and start id 1.
        Robolectric.buildService(UpdateApkService.class, intent).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Completion is seen through notification id 23 getting the download-finished title,
        // polled because the download runs off the main thread.
        waitUntil(() -> {
            Notification n = shadowOf(nm).getNotification(23);
            return n != null && "新版本下载完成".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
        // The cached ewater.apk must be byte for byte the served file: 22 << 20 is 23068672 bytes,
        // large enough that percent times size passes the int range.
        assertTrue(Arrays.equals(server.store.files.get("/app/app-release-2.apk"),
                Files.readAllBytes(new File(app.getCacheDir(), "ewater.apk").toPath())));
    }

    @Test
    public void aboutUsTellsTheAppIsNewestAndReportsAnUnreachableServer() {
        logIn(PHONE);
        ActivityController<ACT_More> more = fromDrawer(mainScreen(), R.id.rl_common_manager, ACT_More.class);
        ACT_AboutUs about = open(more, R.id.more_about_us, ACT_AboutUs.class).get();
        click(about, R.id.act_about_us_check_version);
        waitUntil(() -> shownDialogSaying("当前已是最新版本") != null);
        // The single-button dialog is dismissed before the server stops, so the later check on the
        // latest dialog only sees whether a new one was shown.
        click(shownDialogSaying("当前已是最新版本").findViewById(R.id.bt_only_one));
        server.stop();
        click(about, R.id.act_about_us_check_version);
        // With the server stopped the check reports a toast and must not leave a dialog showing.
        waitForToast("网络错误,获取最新版本信息失败");
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recommendListsTheReferralsAndSharesThroughTheStandIns() {
        Member me = logIn(PHONE);
        // Two numbers are referred by this member and one by nobody; status "1" is expected to
        // read 已返现, while the default status reads 未装机.
        more().setReferralStatus(server.store.register("13900000011", me), "1");
        server.store.register("13900000012", me);
        server.store.register("13900000013", null);
        final ACT_Recommend rec = fromDrawer(mainScreen(), R.id.rl_recommend, ACT_Recommend.class).get();
        waitUntil(() -> rec.findViewById(R.id.rl_recommend_history).isShown());
        settle();
        String rows = textsOf(rec.findViewById(R.id.lv_news_recommended));
        // Each row joins the referral line and its status with a newline; the third number has no
        // referrer and must not appear.
        assertTrue(rows, rows.contains("你已成功推荐13900000011用户加入易水香\n已返现"));
        assertTrue(rows, rows.contains("你已成功推荐13900000012用户加入易水香\n未装机"));
        assertFalse(rows, rows.contains("13900000013"));

        // The first share icon reports success by itself, while the iv_weibo icon shows an install
        // prompt and starts WBEntryActivity, which reports success and finishes.
        click(rec, R.id.iv_weixin_circle);
        waitForToast("分享成功！");
        click(rec, R.id.iv_weibo);
        assertEquals("安装新浪微博客户端，分享更便捷哦!", toast());
        WBEntryActivity weibo = follow(rec, WBEntryActivity.class);
        assertEquals("分享成功！", toast());
        assertTrue(weibo.isFinishing());
        // Resetting the toasts leaves a zero count to mean that only the iv_sms click showed none.
        ShadowToast.reset();
        click(rec, R.id.iv_sms);
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void recommendWithoutReferralsShowsItsEmptyPanelAndReportsAnUnreachableServer() {
        logIn(PHONE);
        ActivityController<ACT_Main> main = mainScreen();
        final ACT_Recommend rec = fromDrawer(main, R.id.rl_recommend, ACT_Recommend.class).get();
        // With no referrals the empty panel shows and the history panel stays hidden.
        waitUntil(() -> rec.findViewById(R.id.rl_no_recommend_data).isShown());
        assertFalse(rec.findViewById(R.id.rl_recommend_history).isShown());
        server.stop();
        // The drawer was already opened for the first screen, so the row is clicked again
        // directly; a failed load shows a toast but not the empty panel.
        final ACT_Recommend offline = open(main, R.id.rl_recommend, ACT_Recommend.class).get();
        waitForToast("网络异常");
        assertFalse(offline.findViewById(R.id.rl_no_recommend_data).isShown());
    }

    /** The row the list shows for the message at this position. */
    private static ViewGroup row(ListView lv, int i) {
        // Child index = header count + position - first visible position; e.g. one header,
        // position 0, first visible 0 gives child 1. Only rows on screen have children.
        return (ViewGroup) lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    private static TextView content(ListView lv, int i) {
        return (TextView) row(lv, i).findViewById(R.id.tv_message_content);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Ten moves 10 ms apart each go i/10 of the way, then the up comes at 120 ms; e.g. from y
        // 60 to 400 each step is 34 px. Idling the main looper afterwards runs the posted scroll
        // and fling work.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row left and taps the menu item that shows. */
    private static void swipeDelete(ListView lv, int i) {
        ViewGroup row = row(lv, i);
        // y is the middle of the row in list coordinates; the drag runs from 20 px inside the
        // right edge to x 40.
        int y = row.getTop() + row.getHeight() / 2;
        drag(lv, lv.getWidth() - 20, y, 40, y);
        // A positive scrollX shows the row slid left to reveal its menu, which sits as the row's
        // second child with 删除 as its first item.
        assertTrue(row.getScrollX() > 0);
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        click(delete);
    }

    @Test
    public void messageCentrePagesMarksReadDeletesAndTheDrawerCountFollows() {
        final Member me = logIn(PHONE);
        // Twelve unread messages give a drawer count of 12; messagesOf lists them newest first.
        for (int i = 1; i <= 12; i++) {
            more().addMessage(me, "通知", "消息" + i);
        }
        ActivityController<ACT_Main> main = mainScreen();
        final TextView count = (TextView) main.get().findViewById(R.id.tv_unread_message_count);
        assertEquals("12", count.getText().toString());
        // Opening another screen must leave the static request queue the same object, so screens
        // share one queue.
        Object queue = YiActivity.mQueue;
        ActivityController<ACT_MessageCenter> center = fromDrawer(main, R.id.rl_message_center, ACT_MessageCenter.class);
        assertSame(queue, YiActivity.mQueue);
        final ListView lv = (ListView) center.get().findViewById(R.id.xlistview);
        // The first page holds 10 messages, newest first; the footer click loads the remaining 2.
        waitUntil(() -> rows(lv) == 10);
        assertEquals("消息12", content(lv, 0).getText().toString());
        click(((PullToRefreshSwipeMenuListView) lv).getFooterView());
        waitUntil(() -> rows(lv) == 12);

        // Read messages are drawn in the gray text colour, so a colour change shows the item click
        // marked the top message read, and the server flag agrees.
        final int read = center.get().getResources().getColor(R.color.gray_text_color);
        assertTrue(content(lv, 0).getCurrentTextColor() != read);
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        waitUntil(() -> content(lv, 0).getCurrentTextColor() == read);
        assertTrue(more().messagesOf(me).get(0).isRead);

        more().addMessage(me, "通知", "消息13");
        // A downward drag from the top pulls to refresh, which reloads page 1, so the list drops
        // back to 10 rows with the new message on top.
        drag(lv, 100, 60, 100, 400);
        waitUntil(() -> rows(lv) == 10 && "消息13".equals(content(lv, 0).getText().toString()));
        assertEquals("消息12", content(lv, 1).getText().toString());
        swipeDelete(lv, 0);
        waitForToast("删除成功!");
        assertEquals("消息12", content(lv, 0).getText().toString());
        // 13 messages minus the deleted top one leaves 12 on the server.
        assertEquals(12, more().messagesOf(me).size());
        click(center.get(), R.id.iv_act_message_back);
        main.pause().resume();
        // Unread count after return: 13 messages, one read by the click and one unread deleted,
        // gives 13 - 1 - 1 = 11.
        waitUntil(() -> "11".equals(count.getText().toString()));

        // the unread ones are all on page 1, and a first load of page 2 fails
        for (MoreApi.Message m : more().messagesOf(me).subList(10, 12)) {
            m.isRead = true;
        }
        center = fromDrawer(main, R.id.rl_message_center, ACT_MessageCenter.class);
        final ListView again = (ListView) center.get().findViewById(R.id.xlistview);
        waitUntil(() -> rows(again) == 10);
        // A 503 with an empty body on the list route makes the page-2 load fail; register(server)
        // afterwards puts the module's normal routes back.
        server.route("/member/message/findMemberMessageList", r -> Response.bytes(503, "text/plain", new byte[0]));
        click(((PullToRefreshSwipeMenuListView) again).getFooterView());
        waitForToast("网络异常");
        more().register(server);
        click(((PullToRefreshSwipeMenuListView) again).getFooterView());
        waitUntil(() -> rows(again) == 12);
        // Mark-all-read must reach the loaded rows and the server, after which the drawer count is
        // hidden on resume.
        click(center.get(), R.id.tv_set_all_message_readed);
        waitForToast("全部已读设置成功");
        waitUntil(() -> content(again, 1).getCurrentTextColor() == read);
        for (MoreApi.Message m : more().messagesOf(me)) {
            assertTrue(m.isRead);
        }
        main.pause().resume();
        waitUntil(() -> count.getVisibility() == View.GONE);
    }

    @Test
    public void offlineTheMessageCentreShowsTheListItCachedAndAFailedDeleteKeepsTheRow() {
        Member me = logIn(PHONE);
        more().addMessage(me, "通知", "滤芯将到期");
        ActivityController<ACT_Main> main = mainScreen();
        ACT_MessageCenter center = fromDrawer(main, R.id.rl_message_center, ACT_MessageCenter.class).get();
        final ListView lv = (ListView) center.findViewById(R.id.xlistview);
        waitUntil(() -> rows(lv) == 1);
        // the log-in has run out on the server
        server.store.dropToken(SpUtil.getInstance(center).getToken());
        swipeDelete(lv, 0);
        waitForToast("删除失败!");
        assertEquals(1, rows(lv));
        assertEquals(1, more().messagesOf(me).size());

        ConnectivityManager cm = (ConnectivityManager) center.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the reopened centre shows the list it kept from the earlier load,
        // and its toast uses a custom view, so its text is read from that view.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView cached = (ListView) open(main, R.id.rl_message_center, ACT_MessageCenter.class).get().findViewById(R.id.xlistview);
        settle();
        assertEquals(1, rows(cached));
        assertEquals("滤芯将到期", content(cached, 0).getText().toString());
        assertTrue(textsOf(ShadowToast.getLatestToast().getView()).contains("当前网络不可用，请检查设置！"));
    }
}
