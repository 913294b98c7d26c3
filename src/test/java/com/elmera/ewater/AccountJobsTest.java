package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import backend.Member;

import com.elmera.ewater.activity.ACT_Login;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountJobsTest extends AppTestBase {

    private static final String PHONE = "13800138000";

    @Before
    public void device() {
        // A device has an Android id; the log-in and registration forms send it as devid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static SpUtil sp() {
        return SpUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code on the screen and returns the one the server issued. */
    private static String requestCode(Activity a, int button, String phone) {
        click(a, button);
        waitUntil(() -> server.store.lastSmsCode(phone) != null);
        return server.store.lastSmsCode(phone);
    }

    private static ACT_Login loginScreenFromMain() {
        ACT_Main main = launch(ACT_Main.class);
        click(main, R.id.iv_user);
        return follow(main, ACT_Login.class);
    }

    @Test
    public void logInBySmsCodeFromTheMainScreen() {
        Member m = server.store.register(PHONE, null);
        m.nickname = "小明";
        ACT_Main oldMain = launch(ACT_Main.class);
        click(oldMain, R.id.iv_user);
        ACT_Login login = follow(oldMain, ACT_Login.class);
        type(login, R.id.et_phone_number, PHONE);
        String code = requestCode(login, R.id.tv_getSMSCode, PHONE);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.tv_phone_not_registed).getVisibility());
        type(login, R.id.et_sms_code, code);
        click(login, R.id.btn_login);
        waitUntil(() -> sp().getBoolean("isLogin", false));
        assertEquals(m, server.store.memberByToken(sp().getToken()));
        assertEquals(PHONE, sp().getString("phone", ""));
        assertEquals("小明", sp().getString("nickname", ""));
        assertEquals(m.id, sp().getUserId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(login.isFinishing());
        assertTrue(oldMain.isFinishing());
        ACT_Main main = follow(login, ACT_Main.class);
        waitUntil(() -> text(main, R.id.tv_user_name).equals("小明"));
        click(main, R.id.iv_user);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
