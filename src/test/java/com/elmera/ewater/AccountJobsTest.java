/*
 * Robolectric tests that drive the account screens end to end against the server held in the base
 * class. They cover logging in by SMS code, registering with an invitation code, the user terms,
 * the user-centre drawer, editing the profile, changing the phone number, logging out and
 * replacing the avatar. Tests set up members in server.store, act on the screens through the
 * shared helpers, then check both the server's records and the values saved in the app's
 * preferences. Screens that close after a delay are waited out by moving the main looper's clock
 * on by 1100 ms.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import backend.Member;

import com.elmera.ewater.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class AccountJobsTest extends AppTestBase {

    /**
     * The number most tests register or log in with; other members use different numbers so they
     * never collide with it.
     */
    private static final String PHONE = "13800138000";

    /**
     * Runs before every test, so each one starts with the same device id in place.
     */
    @Before
    public void device() {
        // A device has an Android id; the log-in and registration forms send it as devid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Asks for a code on the screen and returns the one the server issued. */
    private static String requestCode(Activity a, int button, String phone) {
        // The button has to be the one the screen wires to send a code for the typed phone.
        return smsCode(a.findViewById(button), phone);
    }

    /**
     * While logged out, tapping the user icon on the main screen starts the log-in screen, which
     * this returns.
     */
    private static ACT_Login loginScreenFromMain() {
        ACT_Main main = launch(ACT_Main.class);
        click(main, R.id.iv_user);
        return follow(main, ACT_Login.class);
    }

    @Test
    public void logInBySmsCodeFromTheMainScreen() {
        // Registering first makes the phone known, so the not-registered hint stays hidden. The
        // nickname and photo set on the server are later expected in the preferences.
        Member m = server.store.register(PHONE, null);
        m.nickname = "小明";
        m.photoUrl = "/header/pic100011.png";
        ACT_Main oldMain = launch(ACT_Main.class);
        click(oldMain, R.id.iv_user);
        ACT_Login login = follow(oldMain, ACT_Login.class);
        type(login, R.id.et_phone_number, PHONE);
        String code = requestCode(login, R.id.tv_getSMSCode, PHONE);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.tv_phone_not_registed).getVisibility());
        type(login, R.id.et_sms_code, code);
        click(login, R.id.btn_login);
        // Log-in completes only after the server answers, so the test waits for the flag before
        // reading the other stored values.
        waitUntil(() -> sp().getBoolean("isLogin", false));
        // The token the app saved must map back to this very member on the server.
        assertEquals(m, server.store.memberByToken(sp().getToken()));
        assertEquals(PHONE, sp().getString("phone", ""));
        assertEquals("小明", sp().getString("nickname", ""));
        assertEquals(m.id, sp().getUserId());
        assertEquals(m.photoUrl, sp().getString("user_icon_url", ""));
        // Advancing the clock 1100 ms lets the delayed close run: both the log-in screen and the
        // old main screen finish, and a fresh main screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(login.isFinishing());
        assertTrue(oldMain.isFinishing());
        ACT_Main main = follow(login, ACT_Main.class);
        waitUntil(() -> text(main, R.id.tv_user_name).equals("小明"));
        click(main, R.id.iv_user);
        // Once logged in, the user icon opens the drawer instead of another screen, so nothing is
        // started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logInRefusesAnEmptyOrWrongCode() {
        // The phone is registered so that the only thing wrong is the code.
        server.store.register(PHONE, null);
        ACT_Login login = loginScreenFromMain();
        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.btn_login);
        // Read without waiting: an empty code is refused on the device before any request is made.
        assertEquals("验证码不能为空哦", toast());
        String code = requestCode(login, R.id.tv_getSMSCode, PHONE);
        // Picks a code sure to differ from the issued one: if the server issued 000000, 111111 is
        // typed, otherwise 000000.
        type(login, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        waitForToast("验证码错误!");
        // A refused code saves no login flag and no token, and the log-in screen stays open.
        assertFalse(sp().getBoolean("isLogin", false));
        assertEquals("", sp().getToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unregisteredPhoneAtLogInLeadsToRegistration() {
        ACT_Login login = loginScreenFromMain();
        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.tv_getSMSCode);
        // This phone was never registered, so asking for a code shows the not-registered hint
        // instead.
        waitUntil(() -> login.findViewById(R.id.tv_phone_not_registed).getVisibility() == View.VISIBLE);
        assertFalse(login.findViewById(R.id.tv_getSMSCode).isEnabled());
        // The send-code button stays disabled and the server issues no code for the unknown phone.
        assertNull(server.store.lastSmsCode(PHONE));
        click(login, R.id.tv_register_now);
        follow(login, ACT_Register.class);
    }

    @Test
    public void registerWithAnInvitationCodeThenTheMainScreenIsLoggedIn() {
        // The inviter's invitation code is typed on the form; the new member's inviterId must then
        // point to this member.
        Member inviter = server.store.register("13900000001", null);
        ACT_Main oldMain = launch(ACT_Main.class);
        click(oldMain, R.id.iv_user);
        ACT_Login login = follow(oldMain, ACT_Login.class);
        click(login, R.id.tv_register_now);
        ACT_Register reg = follow(login, ACT_Register.class);
        type(reg, R.id.et_input_regist_phone, PHONE);
        String code = requestCode(reg, R.id.btn_get_sms_code, PHONE);
        type(reg, R.id.et_regist_sms_code, code);
        type(reg, R.id.et_referee_number, inviter.invitationCode);
        click(reg, R.id.tv_regist);
        waitForToast("注册成功！");
        Member m = server.store.memberByPhone(PHONE);
        assertEquals(inviter.id, m.inviterId);
        assertEquals(m, server.store.memberByToken(sp().getToken()));
        assertTrue(sp().getBoolean("isLogin", false));
        assertEquals(m.id, sp().getUserId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // All three screens close after the delay, and the register screen starts a fresh main
        // screen.
        assertTrue(login.isFinishing() && oldMain.isFinishing() && reg.isFinishing());
        ACT_Main main = follow(reg, ACT_Main.class);
        // The new member has no nickname, so the drawer shows the phone number as the user name.
        waitUntil(() -> text(main, R.id.tv_user_name).equals(PHONE));
    }

    @Test
    public void registrationRefusesAnUnknownInvitationCodeAndARegisteredPhone() {
        server.store.register("13900000001", null);
        ACT_Register reg = launch(ACT_Register.class);
        type(reg, R.id.et_input_regist_phone, "13900000001");
        click(reg, R.id.btn_get_sms_code);
        waitForToast("该号码已经注册过了");
        // A registered phone gets only a toast; no code is issued for it.
        assertNull(server.store.lastSmsCode("13900000001"));
        type(reg, R.id.et_input_regist_phone, PHONE);
        String code = requestCode(reg, R.id.btn_get_sms_code, PHONE);
        type(reg, R.id.et_regist_sms_code, code);
        // A six-letter code passes the check on the device but the server finds no such inviter.
        type(reg, R.id.et_referee_number, "ZZZZZZ");
        click(reg, R.id.tv_regist);
        waitForToast("邀请码无效");
        type(reg, R.id.et_referee_number, "ZZZ");
        click(reg, R.id.tv_regist);
        // Read without waiting, so the three-letter code is refused on the device before any
        // request.
        assertEquals("邀请码不合法", toast());
        // Neither refusal creates a member or logs the user in.
        assertNull(server.store.memberByPhone(PHONE));
        assertFalse(sp().getBoolean("isLogin", false));
    }

    @Test
    public void userTermsOpenFromLogInAndRegistration() {
        ACT_Login login = launch(ACT_Login.class);
        click(login, R.id.tv_tip_login);
        // Terms open in ACT_Web from the log-in screen, with a title and a loaded page.
        ACT_Web web = follow(login, ACT_Web.class);
        assertEquals("用户条款", text(web, R.id.tv_act_user_terms_title));
        assertEquals("http://shop.waterapp.example/app/useritem",
                shadowOf((WebView) web.findViewById(R.id.user_terms_webview)).getLastLoadedUrl());
        ACT_Register reg = launch(ACT_Register.class);
        click(reg, R.id.tv_tip_regist);
        web = follow(reg, ACT_Web.class);
        assertEquals("用户条款", text(web, R.id.tv_act_user_terms_title));
        // The back icon closes the terms screen.
        click(web, R.id.act_user_terms_back_iv);
        assertTrue(web.isFinishing());
    }

    @Test
    public void userCentreShowsTheSummaryAndEachRowOpensItsScreen() {
        loginAs(PHONE);
        Member m = server.store.memberByPhone(PHONE);
        m.nickname = "小明";
        m.balance = 12.5;
        // Each userCentre entry is a function the server answers with for that key: two bound
        // devices, three unread messages and an offer text.
        server.store.userCentre.put("wpNumber", x -> 2);
        server.store.userCentre.put("unreadMessageNum", x -> 3);
        server.store.userCentre.put("activityInfo", x -> "充100送20");
        // The controller is kept so the main screen can be paused and resumed, which makes it show
        // the user centre again.
        ActivityController<ACT_Main> c = Robolectric.buildActivity(ACT_Main.class).setup();
        ACT_Main main = c.get();
        click(main, R.id.iv_user);
        assertNull(shadowOf(main).getNextStartedActivity());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 30; i++) { // frames: the drawer slides in as the screen draws
            // Each pass runs one drawer scroll step and 20 ms of looper time, so 30 passes cover
            // 600 ms of sliding.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        waitUntil(() -> text(main, R.id.tv_user_name).equals("小明"));
        // A balance of 12.5 is shown with two decimals after the currency sign.
        assertEquals("￥12.50", text(main, R.id.tv_user_account));
        assertEquals("已绑定2台", text(main, R.id.tv_equipment_status));
        assertEquals("充100送20", text(main, R.id.tv_equipment_tip));
        assertEquals("3", text(main, R.id.tv_unread_message_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_data).getVisibility());
        // Each row pairs a view to tap in the drawer with the screen that tap must start.
        Object[][] rows = {{R.id.riv_user_icon, ACT_MyInfo.class}, {R.id.tv_user_account, ACT_MyAccount.class},
                {R.id.recharge_banlance_container, ACT_MyAccount.class}, {R.id.rl_my_equipment, ACT_MyEquipment.class},
                {R.id.rl_message_center, ACT_MessageCenter.class}, {R.id.free_install_container, ACT_FreeInstallEquipment.class},
                {R.id.rl_my_address, ACT_MyAddress.class}, {R.id.rl_my_coupons, ACT_MyCoupons.class},
                {R.id.rl_common_manager, ACT_More.class}, {R.id.rl_recommend, ACT_Recommend.class},
                {R.id.rl_my_invoice, ACT_MyInvoice.class}, {R.id.use_log_container, ACT_WaterUseLog.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            started(main, (Class<?>) row[1]);
            // Brings the main screen back to the foreground before the next row is tapped.
            c.pause().resume();
        }
        // With zero bound devices the status reads unbound, and the same row then starts a
        // different screen.
        server.store.userCentre.put("wpNumber", x -> 0);
        c.pause().resume();
        waitUntil(() -> text(main, R.id.tv_equipment_status).equals("未绑定"));
        click(main, R.id.rl_my_equipment);
        started(main, ACT_EquipmentRelative.class);
    }

    @Test
    public void loggedOutUserCentreSaysSoAndLeadsToLogIn() {
        ACT_Main main = launch(ACT_Main.class);
        // Lets pending work finish so the logged-out texts are in place before they are read.
        settle();
        assertEquals("未登陆", text(main, R.id.tv_user_name));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_user_data).getVisibility());
        click(main, R.id.rl_my_address);
        // While logged out, the address row starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Tapping the user name opens the log-in screen and closes the main screen.
        click(main, R.id.tv_user_name);
        follow(main, ACT_Login.class);
        assertTrue(main.isFinishing());
    }

    private static ACT_MyInfo profileFromDrawer(ACT_Main main) {
        // The avatar in the drawer opens the profile, which is returned as the started activity.
        return openFromDrawer(main, R.id.riv_user_icon, ACT_MyInfo.class).get();
    }

    @Test
    public void profileSavesNicknameAndGenderAndShowsThemAgain() {
        loginAs(PHONE);
        // Clearing the stored phone means the number the profile shows cannot come from that
        // preference.
        sp().putString("phone", "");
        ActivityController<ACT_Main> c = Robolectric.buildActivity(ACT_Main.class).setup();
        ACT_MyInfo info = profileFromDrawer(c.get());
        waitUntil(() -> text(info, R.id.tv_phone_number).equals(PHONE));
        type(info, R.id.et_set_user_name, "水友");
        click(info, R.id.tv_save_user_info); // no gender chosen: none is stored
        waitForToast("保存成功!");
        assertEquals("", sp().getString("gender", ""));
        // Clears earlier toasts so the next wait matches the second save, not the first.
        ShadowToast.reset();
        click(info, R.id.tv_gender_female);
        click(info, R.id.tv_save_user_info);
        waitForToast("保存成功!");
        Member m = server.store.memberByPhone(PHONE);
        assertEquals("水友", m.nickname);
        // The female choice is stored on the server as "0".
        assertEquals("0", m.sex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(info.isFinishing());
        c.pause().resume();
        ACT_MyInfo again = profileFromDrawer(c.get());
        assertEquals("水友", text(again, R.id.et_set_user_name));
        // The reopened profile keeps the loaded gender as the save button's tag.
        assertEquals("0", again.findViewById(R.id.tv_save_user_info).getTag());
        click(again, R.id.tv_gender_male);
        type(again, R.id.et_set_user_name, "");
        click(again, R.id.tv_save_user_info);
        // Read without waiting: an empty nickname is refused on the device even with a gender
        // picked.
        assertEquals("昵称不能为空!", toast());
    }

    @Test
    public void changePhoneRefusesARegisteredNumberThenChangesIt() {
        loginAs(PHONE);
        // This second member holds the number the phone change must refuse.
        server.store.register("13900000001", null);
        ActivityController<ACT_MyInfo> c = Robolectric.buildActivity(ACT_MyInfo.class).setup();
        click(c.get(), R.id.btn_modify_phone);
        ACT_ModifyPhoneNumber mod = follow(c.get(), ACT_ModifyPhoneNumber.class);
        type(mod, R.id.et_input_modify_number, "13900000001");
        click(mod, R.id.btn_modify_sms_code);
        waitForToast("该号码已经注册过了");
        assertNull(server.store.lastSmsCode("13900000001"));
        String phone = "13700000002";
        type(mod, R.id.et_input_modify_number, phone);
        String code = requestCode(mod, R.id.btn_modify_sms_code, phone);
        // Same trick as at log-in: a code that surely differs from the one the server issued.
        type(mod, R.id.et_modify_sms_code, code.equals("000000") ? "111111" : "000000");
        click(mod, R.id.btn_confirm_modify);
        waitForToast("短信验证码错误");
        type(mod, R.id.et_modify_sms_code, code);
        click(mod, R.id.btn_confirm_modify);
        waitForToast("修改成功");
        // The member found by the saved token now has the new phone, and the old phone no longer
        // maps to anyone.
        Member m = server.store.memberByToken(sp().getToken());
        assertEquals(phone, m.phone);
        assertNull(server.store.memberByPhone(PHONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(mod.isFinishing());
        c.pause().resume();
        assertEquals(phone, text(c.get(), R.id.tv_phone_number));
        // the new number logs in
        ACT_Login login = launch(ACT_Login.class);
        // The log-in screen is prefilled with the changed number.
        assertEquals(phone, text(login, R.id.et_phone_number));
        type(login, R.id.et_sms_code, requestCode(login, R.id.tv_getSMSCode, phone));
        // The flag is cleared so the wait below sees this log-in set it again.
        sp().putBoolean("isLogin", false);
        click(login, R.id.btn_login);
        waitUntil(() -> sp().getBoolean("isLogin", false));
        assertEquals(m, server.store.memberByToken(sp().getToken()));
    }

    @Test
    public void logOutFromTheProfileLeavesTheMainScreenLoggedOut() {
        loginAs(PHONE);
        ActivityController<ACT_Main> c = Robolectric.buildActivity(ACT_Main.class).setup();
        ACT_MyInfo info = profileFromDrawer(c.get());
        // The main screen is paused and stopped as it would be behind the profile, then restarted
        // afterwards.
        c.pause().stop();
        click(info, R.id.btn_exit);
        // The confirmation dialog's right button confirms the log-out.
        shownDialog("你确定要退出登录？").findViewById(R.id.bt_right).performClick();
        assertFalse(sp().getBoolean("isLogin", false));
        assertEquals("", sp().getToken());
        assertTrue(info.isFinishing());
        follow(info, ACT_Login.class);
        // Restarting the main screen makes it read the logged-out state again.
        c.restart().resume();
        ACT_Main main = c.get();
        assertEquals("未登陆", text(main, R.id.tv_user_name));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_user_data).getVisibility());
        click(main, R.id.iv_user);
        follow(main, ACT_Login.class);
    }

    private static void writePicture(File file, int color) throws Exception {
        // A 200 by 200 picture of one colour, written losslessly as PNG.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the picture's centre is mostly green (a JPEG keeps colours only roughly). */
    private static boolean green(Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Only the centre pixel is checked, with loose thresholds so a lossy copy of pure green
        // still passes.
        return Color.green(p) > 150 && Color.red(p) < 100 && Color.blue(p) < 100;
    }

    private static boolean showsGreen(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // Anything other than a bitmap drawable counts as not green.
        return d instanceof BitmapDrawable && green(((BitmapDrawable) d).getBitmap());
    }

    /**
     * Opens the avatar popup, taps one of its buttons, and checks the popup closes; returns the
     * activity started for a result.
     */
    private static ShadowActivity.IntentForResult chooseInPopup(ACT_MyInfo info, int button) {
        click(info, R.id.iv_setting_user_icon);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        assertFalse(pop.isShowing());
        return shadowOf(info).getNextStartedActivityForResult();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsCroppedUploadedAndShownInTheProfileAndTheDrawer() throws Exception {
        loginAs(PHONE);
        Member m = server.store.memberByPhone(PHONE);
        // The old avatar path is built from the first five characters of the member id, and the
        // new one must share that prefix but differ.
        String old = "/header/pic" + m.id.substring(0, 5) + "1.png";
        m.photoUrl = old;
        // A stored old file lets the test check that the upload removes it.
        server.store.files.put(old, new byte[] {1});
        sp().putString("user_icon_url", old);
        sp().setUserId(m.id);
        // Camera and storage are granted up front, so the profile needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers MediaScanner under the media store authority so scanning the camera output
        // gets an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<ACT_Main> c = Robolectric.buildActivity(ACT_Main.class).setup();
        ACT_MyInfo info = profileFromDrawer(c.get());
        // gallery: the picked picture goes to the crop screen, which is left with cancel
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        writePicture(picked, Color.BLUE);
        ShadowActivity.IntentForResult pick = chooseInPopup(info, R.id.btn_item2);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with the picked file's Uri.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult toClip = shadowOf(info).getNextStartedActivityForResult();
        // The crop screen receives the picked file as a plain path in image_path.
        assertEquals(picked.getPath(), toClip.intent.getStringExtra("image_path"));
        ACT_ClipImage clip = launch(ACT_ClipImage.class, toClip.intent);
        // Cancel closes the crop screen, and no result is passed back to the profile.
        click(clip, R.id.btn_clip_cancel);
        assertTrue(clip.isFinishing());
        // camera: the photo is written where the intent asks, cropped and uploaded
        ShadowActivity.IntentForResult take = chooseInPopup(info, R.id.btn_item1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera: writes a green picture at the output Uri the intent asked for.
        writePicture(new File(out.getPath()), Color.GREEN);
        // The camera answers with no data intent, so the profile has to read the picture from its
        // own output path.
        shadowOf(info).receiveResult(take.intent, Activity.RESULT_OK, null);
        toClip = shadowOf(info).getNextStartedActivityForResult();
        clip = launch(ACT_ClipImage.class, toClip.intent);
        // Lets the crop screen finish loading its picture before confirm is tapped.
        settle();
        click(clip, R.id.btn_clip_confirm);
        // Confirm ends the crop screen with result code 100, which is handed back to the profile
        // with the crop's result intent.
        assertEquals(100, shadowOf(clip).getResultCode());
        shadowOf(info).receiveResult(toClip.intent, 100, shadowOf(clip).getResultIntent());
        assertTrue(showsGreen(info, R.id.rlv_set_user_icon));
        waitForToast("上传图片成功!");
        String url = m.photoUrl;
        assertTrue(url, url.startsWith("/header/pic" + m.id.substring(0, 5)) && !url.equals(old));
        assertEquals(url, sp().getString("user_icon_url", ""));
        byte[] stored = server.store.files.get(url);
        // The uploaded bytes decode to a green picture, proving the cropped photo reached the
        // server.
        assertTrue(green(BitmapFactory.decodeByteArray(stored, 0, stored.length)));
        assertNull(server.store.files.get(old));
        // full-screen preview opens and closes
        click(info, R.id.rlv_set_user_icon);
        assertEquals(View.VISIBLE, info.findViewById(R.id.parent).getVisibility());
        assertTrue(showsGreen(info, R.id.img));
        info.findViewById(R.id.img).performClick();
        // The preview hides once 400 ms have passed after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, info.findViewById(R.id.parent).getVisibility());
        // the drawer loads the new avatar from the server
        c.pause().resume();
        waitUntil(() -> showsGreen(c.get(), R.id.riv_user_icon));
        // the profile opened again and the log-in screen show the avatar that the drawer cached
        assertTrue(showsGreen(profileFromDrawer(c.get()), R.id.rlv_set_user_icon));
        // The log-in screen shows the same avatar as the profile.
        assertTrue(showsGreen(launch(ACT_Login.class), R.id.user_icon));
    }

    /** The device's media store, which Android asks to scan a file:// camera output of an app targeting SDK 23. */
    public static class MediaScanner extends DeviceProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }
}
