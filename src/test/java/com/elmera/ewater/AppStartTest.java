/*
 * Checks app start-up: the splash hands over to the main screen, each main-screen entry sends a
 * logged-out user to the login screen, and the version check offers an update only when the
 * backend reports a newer version. Time passes on the paused main looper through idleFor,
 * waitUntil or settle.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.elmera.ewater.activity.ACT_Login;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_Splash;
import com.elmera.ewater.service.UpdateApkService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashLeadsToTheMainScreenWithItsEntries() {
        ACT_Splash splash = launch(ACT_Splash.class);
        // Moves the paused main looper 1600 ms forward, which is long enough for the splash to
        // move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(splash.isFinishing());
        ACT_Main main = follow(splash, ACT_Main.class);
        for (int id : new int[] {R.id.iv_scan_for_water, R.id.ll_mall, R.id.ll_recharge,
                R.id.rl_to_my_equipment, R.id.iv_user}) {
            assertTrue(main.findViewById(id).isShown());
        }
    }

    @Test
    public void loggedOutEveryEntryLeadsToLogIn() {
        ACT_Main main = launch(ACT_Main.class);
        settle();
        for (int id : new int[] {R.id.iv_user, R.id.iv_scan_for_water, R.id.rl_to_my_equipment,
                R.id.ll_search_water_machine, R.id.ll_mall, R.id.ll_recharge}) {
            // started takes the started intent off the queue, so each tap in the loop is checked
            // on its own.
            click(main, id);
            started(main, ACT_Login.class);
        }
    }

    @Test
    public void newerVersionOffersTheUpdateAndStartsTheDownload() {
        // The backend now reports version "2"; the feature text is split on ';', so both parts
        // appear in the dialog.
        server.store.setAppVersion("2", "2.0", "更快;更稳", "http://download.example/ewater.apk");
        ACT_Main main = launch(ACT_Main.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本特性", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        String content = textsOf(dialog.getWindow().getDecorView());
        assertTrue(content, content.contains("更快") && content.contains("更稳"));
        Button update = (Button) dialog.findViewById(R.id.bt_right);
        assertEquals("立即更新", update.getText().toString());
        // Tapping update starts UpdateApkService with the download URL under "updateUrl".
        update.performClick();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://download.example/ewater.apk", service.getStringExtra("updateUrl"));
    }

    @Test
    public void sameVersionShowsNoDialog() {
        // With the backend's default version, no dialog should appear even after pending requests
        // have settled.
        launch(ACT_Main.class);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(server);
    }
}
