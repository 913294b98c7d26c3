package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.Member;
import backend.MoreApi;

import com.elmera.ewater.activity.ACT_AboutUs;
import com.elmera.ewater.activity.ACT_FeedBack;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_More;
import com.elmera.ewater.activity.ACT_Recommend;
import com.elmera.ewater.activity.ACT_RemindSet;
import com.elmera.ewater.activity.ACT_Web;
import com.elmera.ewater.service.UpdateApkService;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.wbapi.WBEntryActivity;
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

    private static final String PHONE = "13800000001";

    private MoreApi more() {
        return server.module(MoreApi.class);
    }

    /** Logs in as the log-in screen does, user id included. */
    private static Member logIn(String phone) {
        loginAs(phone);
        Member m = server.store.memberByPhone(phone);
        SpUtil.getInstance(RuntimeEnvironment.getApplication()).setUserId(m.id);
        return m;
    }

    private static ActivityController<ACT_Main> mainScreen() {
        ActivityController<ACT_Main> main = Robolectric.buildActivity(ACT_Main.class,
                new Intent(RuntimeEnvironment.getApplication(), ACT_Main.class)).setup();
        settle();
        return main;
    }

    /** Clicks the view in the screen and starts the screen it opened; the clicked screen is resumed again. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int id,
            Class<T> expected) {
        click(from.get(), id);
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        from.pause().resume();
        // the system gives a shown screen's window the focus
        return Robolectric.buildActivity(expected, next).setup().windowFocusChanged(true);
    }

    /** The drawer of the main screen opened, then its row. */
    private static <T extends Activity> ActivityController<T> fromDrawer(ActivityController<ACT_Main> main, int row,
            Class<T> expected) {
        click(main.get(), R.id.iv_user);
        return open(main, row, expected);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void moreRowsOpenTheirScreensAndTheQrCodeHoldsTheDownloadLink() throws Exception {
        logIn(PHONE);
        ActivityController<ACT_More> more = fromDrawer(mainScreen(), R.id.rl_common_manager, ACT_More.class);
        settle();
        Bitmap qr = ((BitmapDrawable) ((ImageView) more.get().findViewById(R.id.more_qr_code_iv)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("http://www.pgyer.com/Afyn", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());

        open(more, R.id.more_remind_set, ACT_RemindSet.class);
        open(more, R.id.more_about_us, ACT_AboutUs.class);
        open(more, R.id.more_feedBack, ACT_FeedBack.class);
        ACT_Web web = open(more, R.id.more_user_items, ACT_Web.class).get();
        assertEquals("用户条款", ((TextView) web.findViewById(R.id.tv_act_user_terms_title)).getText().toString());
        assertEquals("http://shop.waterapp.example/app/useritem",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.user_terms_webview)).getLastLoadedUrl());
    }
}
