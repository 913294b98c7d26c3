package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Member;
import backend.MoneyApi;

import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.bean.AddressListBean;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.ActivityItemView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Shared set-up of the app's tests: the stand-in backend and helpers to wait for its answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static Backend server;

    @Before
    public void startBackend() {
        server = Backend.start();
    }

    @After
    public void noCleartextCalls() {
        assertEquals("API calls in plain HTTP", Collections.emptyList(), server.cleartext);
    }

    /** Runs the main looper between short sleeps until the condition holds (at most 10 s). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets pending requests finish: idles the main looper for a while. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followController(from, expected).get();
    }

    /** Like follow, but hands back the controller so the test can pause and resume the screen. */
    protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup();
    }

    /** The intent of the activity that the given one started last, checked to be for the expected class. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    /** The dialog shown last, checked to be showing and to say the text. */
    protected static Dialog shownDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", d != null && d.isShowing());
        String shown = textsOf(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains(text));
        return d;
    }

    /** Opens the main screen's drawer, taps the row and starts the screen the row started. */
    protected static <T extends Activity> ActivityController<T> openFromDrawer(ACT_Main main, int row, Class<T> expected) {
        click(main, R.id.iv_user);
        click(main, row);
        return followController(main, expected);
    }

    /** Taps the view, checks the screen it started for a result and answers as that screen would; its intent. */
    protected static Intent answerPick(Activity a, int button, Class<? extends Activity> expected, int resultCode,
            Intent data) {
        click(a, button);
        Intent asked = started(a, expected);
        shadowOf(a).receiveResult(asked, resultCode, data);
        return asked;
    }

    /** Marks the app as logged in with a token that the backend issued for this phone (registered if new). */
    protected static void loginAs(String phone) {
        backend.Member m = server.store.memberByPhone(phone);
        String token = server.store.newToken(m != null ? m : server.store.register(phone, null));
        SpUtil sp = sp();
        sp.setToken(token);
        sp.putString("phone", phone);
        sp.putBoolean("isLogin", true);
    }

    protected static SpUtil sp() {
        return SpUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps the view that asks for an SMS code and returns the code the server then issued to the phone. */
    protected static String smsCode(View button, String phone) {
        String before = server.store.lastSmsCode(phone);
        click(button);
        // each code issued is a new string, so even the same digits drawn again count as new
        waitUntil(() -> server.store.lastSmsCode(phone) != null && server.store.lastSmsCode(phone) != before);
        return server.store.lastSmsCode(phone);
    }

    /** Binds an ICBC debit card ending in 7890 to the member as a withdrawal account; the card. */
    protected static MoneyApi.BankCard bindCard(Member m) {
        MoneyApi.BankCard card = new MoneyApi.BankCard();
        card.cardNo = "6222021234567890";
        card.bankName = "中国工商银行";
        card.cardType = 1;
        server.module(MoneyApi.class).bind(m, card);
        return card;
    }

    /** A device provider that a test registers: it holds nothing; subclasses answer what their test asks. */
    public static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lets the Alipay stand-in count as installed. */
    protected static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    /** POSTs the logged-in member's token and the pairs to the backend; the answer's text. */
    protected static String call(String url, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder("token=" + sp().getToken());
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return http("POST", url, form.toString());
    }

    /** One request through the proxy settings that point at the backend; null for a 404. */
    protected static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() == 404) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The page that the web view loaded last, fetched from the backend as the web view would. */
    protected static String loadedPage(View webView) throws Exception {
        return http("GET", shadowOf((android.webkit.WebView) webView).getLastLoadedUrl(), null);
    }

    /** Adds an address through the address routes as ACT_NewAddress does; returns it as ACT_MyAddress lists it. */
    protected static AddressBean newAddress(String name, String phone, String detail) throws Exception {
        String host = "https://mobile.app.example/app-mobile";
        call(host + "/member/addr/addAddr", "consigneeName", name, "addrRegion", "上海市黄浦区", "addrStreet", "南京东路",
                "addrDetail", detail, "phoneNumber", phone, "consigneeSex", "0", "postalCode", "200001");
        AddressListBean list = new Gson().fromJson(call(host + "/member/addr/findAddrList", "pageNum", "1"), AddressListBean.class);
        for (AddressBean a : list.result_data) {
            if (name.equals(a.consigneeName) && detail.equals(a.addrDetail)) {
                return a;
            }
        }
        throw new AssertionError("address not added");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    /** The text of a text view, or of an ActivityItemView's input. */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof ActivityItemView ? ((ActivityItemView) v).getContentInput() : ((TextView) v).getText().toString();
    }

    /** Types into a text field, or into an ActivityItemView's input. */
    protected static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof ActivityItemView ? ((ActivityItemView) v).getInputView() : (TextView) v).setText(text);
    }

    /** Rows of the adapter behind a list (header and footer not counted). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of a list as its adapter draws it. */
    protected static View rowView(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps row i of a list, as the list hands the tap to its listener. */
    protected static void tapRow(ListView list, int i) {
        int p = i + list.getHeaderViewsCount();
        list.performItemClick(rowView(list, i), p, list.getItemIdAtPosition(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that shows exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts shown under a view, one a line. */
    protected static String textsOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    sb.append(textsOf(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        click(v);
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
