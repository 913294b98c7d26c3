/*
 * Drives the app's purifier screens against an in-process server whose purifier module `wp()`
 * seeds and inspects, checking both what each screen shows and what reached the server. Each test
 * logs in as `PHONE`, seeds purifiers, status reports or use records, then launches or follows
 * activities, clicks views and waits for the asynchronous answers. Activities started for a result
 * are never run by the framework; the helpers read the started intent, launch or answer it by hand
 * and deliver the result back with `receiveResult`. Main-looper idling lets posted work run before
 * assertions. Private fields are read by reflection where the screen keeps its data out of its
 * views.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.Member;
import backend.PurifierApi;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.elmera.ewater.activity.ACT_EquipmentList;
import com.elmera.ewater.activity.ACT_EquipmentRelative;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_ModifyEqupNickName;
import com.elmera.ewater.activity.ACT_MyEquipment;
import com.elmera.ewater.activity.ACT_SearchWaterMachine;
import com.elmera.ewater.activity.ACT_SetNetWork;
import com.elmera.ewater.activity.ACT_WaterStatistics;
import com.elmera.ewater.activity.ACT_WaterUseLog;
import com.elmera.ewater.bean.WpItem;
import com.zf.myzxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/** The purifier jobs: activation, my purifiers, rename, Wi-Fi set-up, statistics, use log, scan and search. */
public class PurifierJobsTest extends AppTestBase {
    /**
     * The member every test logs in as; `twoPurifiers` and `member()` are only used after
     * `loginAs(PHONE)` has run in the same test.
     */
    private static final String PHONE = "13800138000";

    /**
     * Looked up on each call, so tests can change the module's records directly (`longitude`,
     * `bindable`, `bindLimit`) and the next request sees the change.
     */
    private PurifierApi wp() {
        return server.module(PurifierApi.class);
    }

    private static Member member() {
        return server.store.memberByPhone(PHONE);
    }

    /** The main screen of a logged-in member, once it holds the user-centre figures. */
    private static ACT_Main mainScreen() {
        ACT_Main main = launch(ACT_Main.class);
        // The field is filled only once the user-centre answer has arrived, so later clicks act on
        // a fully loaded screen.
        waitUntil(() -> ReflectionHelpers.getField(main, "centerBean") != null);
        return main;
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The activity started last (for a result or not; Robolectric keeps one list for all activities). */
    private static ShadowActivity.IntentForResult lastForResult(Activity from) {
        // Takes the next entry from that list, so each started activity can be read once; a second
        // call sees the one after it.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    private static Intent lastStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static String classOf(Intent i) {
        // Explicit intents give the target class name and implicit ones give their action, so one
        // string compares against both kinds; `ACTION_PICK_WIFI_NETWORK` comes back for the system
        // Wi-Fi picker. A null intent yields null.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    /** Answers the scan stand-in the activity started last with the text the camera read. */
    private static void scan(Activity from, String text) {
        ShadowActivity.IntentForResult started = lastForResult(from);
        // Fails at once if the screen started something other than the scanner, such as when a
        // nickname check stopped it first.
        assertEquals(CaptureActivity.class.getName(), classOf(started.intent));
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
        // The result handler may post work such as a request or a toast, so the looper is run
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list as its adapter draws it. */
    private static View row(Activity a, int listId, int i) {
        ListView list = (ListView) a.findViewById(listId);
        // A null convert view makes the adapter build a fresh row from its current data, so the
        // row reflects the latest answer rather than what was drawn before.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        // A list with no adapter yet counts as empty, so `waitUntil` can poll before the first
        // answer arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Chooses row i of the purifier list and hands its result back to the screen that asked for it. */
    private static void choose(Activity caller, ShadowActivity.IntentForResult asked, ACT_EquipmentList list, int i) {
        // Waits for more than `i` rows so that position `i` exists before it is clicked.
        waitUntil(() -> rows(list, R.id.act_equipment_list_listview) > i);
        ListView lv = (ListView) list.findViewById(R.id.act_equipment_list_listview);
        // Clicks by position with no row view and an id of 0; the list's item listener must pick
        // its item by position alone.
        lv.performItemClick(null, i, 0);
        assertTrue(list.isFinishing());
        // The list was launched on its own, so its result code and intent are handed to the caller
        // manually, as the framework would on a device.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static View popup(Activity a) {
        // The menu lives in a private field; the showing check makes sure later `findViewById`
        // calls search the menu actually on screen.
        PopupWindow pop = ReflectionHelpers.getField(a, "popWindow");
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    /** Two purifiers bound to the member, the first the default. */
    private void twoPurifiers(String a, String nameA, String b, String nameB) {
        wp().addPurifier(a);
        wp().addPurifier(b);
        wp().bind(member(), a, nameA);
        wp().bind(member(), b, nameB);
    }

    /** Types into a field key by key, as a person does, so its filter sees each character. */
    private static void typeKeys(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        // Clearing first makes the field end with exactly `text`; each `append` is a separate
        // edit, so a filter that refuses a character would show up in the result.
        field.setText("");
        for (char ch : text.toCharArray()) {
            field.append(String.valueOf(ch));
        }
    }

    /** Answers the permission request the activity made last with a refusal, as the system would. */
    private static void deny(Activity a, String permission) {
        // Only the last request is answered and only its first permission is checked, so this fits
        // screens that ask for one permission at a time.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        // The refusal is delivered by calling the callback directly, with one result entry
        // matching the single permission.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    // ---- activate a purifier

    @Test
    public void activatingByScanBindsThePurifierAndOpensMyPurifiers() {
        wp().addPurifier("WP1001");
        loginAs(PHONE);
        ACT_Main main = mainScreen();
        click(main, R.id.rl_to_my_equipment);
        ACT_EquipmentRelative relative = follow(main, ACT_EquipmentRelative.class);

        // Without a nickname the scan area only shows a toast; the next assertion checks that no
        // scanner was started.
        click(relative, R.id.device_relative_device_number_input_tv);
        assertEquals("设备昵称未输入!", toast());
        assertNotEquals(CaptureActivity.class.getName(), classOf(lastForResult(relative).intent));

        type(relative, R.id.device_relative_nick_name_input_et, "厨房");
        // Granted before the click so the screen opens the scanner straight away instead of asking
        // for the camera.
        grant(Manifest.permission.CAMERA);
        click(relative, R.id.device_relative_device_number_input_tv);
        // The serial is taken from the `key` parameter of the scanned text; a bare serial is
        // refused in the error-path test.
        scan(relative, "http://qr.example/wp?key=WP1001");
        // Binding goes through the server asynchronously, so the test waits for the screen to
        // close itself on success.
        waitUntil(relative::isFinishing);

        assertEquals("已激活", toast());
        assertEquals(member().id, wp().purifier("WP1001").ownerId);
        assertEquals("厨房", wp().purifier("WP1001").otherName);
        started(relative, ACT_MyEquipment.class);
    }

    // ---- my purifiers

    @Test
    public void myPurifiersShowStatusSwitchPowerChooseAnotherAndOfferActions() {
        loginAs(PHONE);
        twoPurifiers("WP2001", "客厅", "WP2002", "厨房");
        // Arguments as the assertions below read them: serial, pure-water TDS 12, raw-water TDS
        // 180, four percentages shown as bars, switch state "1" (shown as on) and network 1 (shown
        // as `"WIFI"`).
        wp().reportStatus("WP2001", 12, 180, 90, 80, 70, 60, "1", 1);
        wp().reportStatus("WP2002", 20, 210, 50, 40, 30, 20, "0", 0);
        // Set on the server record after binding; the list item carries it back as the string
        // `"120.1551"`.
        wp().purifier("WP2001").longitude = 120.1551;
        ACT_Main main = mainScreen();
        click(main, R.id.rl_to_my_equipment);
        ACT_MyEquipment my = follow(main, ACT_MyEquipment.class);
        waitUntil(() -> text(my, R.id.power_machine_tv).equals("开 机"));
        assertEquals("客厅", text(my, R.id.tv_equipment_name));
        assertEquals("12", text(my, R.id.tv_pure_water_tds));
        assertEquals("180", text(my, R.id.tv_zi_water_tds));
        assertEquals("WIFI", text(my, R.id.tv_network_status));
        assertEquals("水质正常", text(my, R.id.tv_water_quality));
        assertEquals(2, (int) ReflectionHelpers.getField(my, "machineNumber"));
        List<WpItem> items = ReflectionHelpers.getField(my, "machineItems");
        assertEquals("120.1551", items.get(0).wpLongitude);
        float[] bars = ReflectionHelpers.getField(my.findViewById(R.id.id_bar_view), "columnInfo");
        // Each reported percentage reaches the bar view divided by 100: 90 becomes 0.9 and 60
        // becomes 0.6.
        assertEquals("[0.9, 0.8, 0.7, 0.6]", Arrays.toString(bars));

        click(my, R.id.power_machine_tv);
        // With the purifier on, one click sends exactly one command with action "0"; the server
        // then records the new state, and the label follows it.
        waitUntil(() -> wp().purifier("WP2001").commands.size() == 1);
        assertEquals("0", wp().purifier("WP2001").commands.get(0).action);
        waitUntil(() -> text(my, R.id.power_machine_tv).equals("关 机"));
        assertEquals("0", wp().latestStatus("WP2001").isSwitchPower);

        click(my, R.id.tv_equipment_name);
        ShadowActivity.IntentForResult asked = lastForResult(my);
        // Opened with this tag, the list hides its statistics button; the use-log path uses the
        // tag `0xb5`, which shows it.
        assertEquals(179, asked.intent.getIntExtra("equipListTag", -1));
        ACT_EquipmentList list = launch(ACT_EquipmentList.class, asked.intent);
        assertEquals(View.GONE, list.findViewById(R.id.act_equipment_list_use_statistics).getVisibility());
        // Row 1 is WP2002, whose report gives TDS 20, network 0 shown as `"GPRS"`, and switch "0"
        // shown as off.
        choose(my, asked, list, 1);
        waitUntil(() -> text(my, R.id.tv_equipment_name).equals("厨房") && text(my, R.id.tv_pure_water_tds).equals("20"));
        assertEquals("GPRS", text(my, R.id.tv_network_status));
        assertEquals("关 机", text(my, R.id.power_machine_tv));

        click(my, R.id.iv_act_myequipment_chose);
        View pop = popup(my);
        assertEquals("无线设置", text(pop, R.id.btn_item2));
        assertEquals("添加", text(pop, R.id.btn_item1));
        // The first menu item is the add action and leads back to the activation screen.
        pop.findViewById(R.id.btn_item1).performClick();
        started(my, ACT_EquipmentRelative.class);
    }

    // ---- rename

    @Test
    public void renameFromTheListRefusesEmptyOrLongNamesAndShowsTheNewName() {
        loginAs(PHONE);
        twoPurifiers("WP3001", "客厅", "WP3002", "厨房");
        wp().reportStatus("WP3001", 12, 180, 90, 80, 70, 60, "1", 1);
        ACT_MyEquipment my = launch(ACT_MyEquipment.class);
        waitUntil(() -> text(my, R.id.tv_equipment_name).equals("客厅"));
        click(my, R.id.tv_equipment_name);
        // Kept as a controller so the list can later be paused and resumed to make it load again.
        ActivityController<ACT_EquipmentList> c = Robolectric.buildActivity(ACT_EquipmentList.class, lastForResult(my).intent).setup();
        ACT_EquipmentList list = c.get();
        waitUntil(() -> rows(list, R.id.act_equipment_list_listview) == 2);
        // The edit icon of row 1 starts the rename screen for the second purifier without asking
        // for a result.
        row(list, R.id.act_equipment_list_listview, 1).findViewById(R.id.adapter_equip_list_edit_iv).performClick();
        ACT_ModifyEqupNickName rename = launch(ACT_ModifyEqupNickName.class, lastStarted(list));
        EditText name = (EditText) rename.findViewById(R.id.activity_item_view_content_et);
        CheckBox isDefault = (CheckBox) rename.findViewById(R.id.menn_check_box);
        assertEquals("厨房", name.getText().toString());
        // WP3002 is not the default, so the box starts unchecked.
        assertFalse(isDefault.isChecked());

        name.setText("");
        click(rename, R.id.tv_menn_save);
        assertEquals("昵称不能为空", toast());
        // Nine characters are cut to eight with a toast, showing that the name field caps its
        // length at eight as text is set.
        name.setText("厨房里的那台净水器");
        assertEquals("昵称过长", toast());
        assertEquals("厨房里的那台净水", name.getText().toString());

        name.setText("新厨房");
        isDefault.setChecked(true);
        click(rename, R.id.tv_menn_save);
        waitUntil(rename::isFinishing);
        assertEquals("设置成功", toast());
        assertEquals("新厨房", wp().purifier("WP3002").otherName);
        assertTrue(wp().purifier("WP3002").isDefault);
        // Making WP3002 the default clears the flag on the purifier that held it.
        assertFalse(wp().purifier("WP3001").isDefault);

        // Pause and resume make the list fetch again; the row rebuilt by `row` then carries the
        // saved name.
        c.pause().resume();
        waitUntil(() -> text(row(list, R.id.act_equipment_list_listview, 1), R.id.adapter_equip_list_equip_name_tv).equals("新厨房"));
    }

    // ---- Wi-Fi set-up

    @Test
    public void wifiSetUpAsksToTurnWifiOnThenSendsTheChosenNetworkForThePurifier() {
        loginAs(PHONE);
        twoPurifiers("WP4001", "客厅", "WP4002", "厨房");
        // The last argument 0 stands for GPRS here; the switch state "1" lets the label reach its
        // on text before the menu is used.
        wp().reportStatus("WP4001", 12, 180, 90, 80, 70, 60, "1", 0);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the screen opens with a prompt whose right button starts the system
        // Wi-Fi picker for a result.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK]", -45, 2412),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:66", "[WPA2-PSK]", -80, 2437)));
        ACT_MyEquipment my = launch(ACT_MyEquipment.class);
        waitUntil(() -> text(my, R.id.power_machine_tv).equals("开 机"));
        click(my, R.id.iv_act_myequipment_chose);
        popup(my).findViewById(R.id.btn_item2).performClick();
        Intent started = lastStarted(my);
        // The set-up screen receives the serial of the shown purifier, the default WP4001.
        assertEquals("WP4001", started.getStringExtra("serialNo"));
        ACT_SetNetWork set = launch(ACT_SetNetWork.class, started);

        shownDialog("您尚未连接WIFI，现在连接吗?").findViewById(R.id.bt_right).performClick();
        ShadowActivity.IntentForResult pick = lastForResult(set);
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, classOf(pick.intent));
        // Wi-Fi is turned on and a connection to `"Home"` set before the picker's result arrives,
        // so the screen reads that SSID into the name field.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("Home", text(set, R.id.et_input_wifi_name));

        // With location granted, tapping the chooser opens the network list popup instead of a
        // permission request.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        click(set, R.id.iv_chose_wifi_name);
        ListView networks = (ListView) popup(set).findViewById(R.id.lv_chose_equiment);
        assertEquals(2, networks.getAdapter().getCount());
        // Row 1 is `"Office"`, the second scan result as given.
        assertEquals("Office", text(networks.getAdapter().getView(1, null, networks), R.id.tv_wifi_name));
        networks.performItemClick(null, 1, 0);
        assertEquals("Office", text(set, R.id.et_input_wifi_name));

        // The password has symbols and is typed key by key; the request below shows it reached the
        // server unchanged.
        typeKeys(set, R.id.et_input_wifi_password, "p@ss-w0rd!");
        click(set, R.id.btn_connect_water_machine);
        // Waits for any toast starting with the shared "connect" prefix, so a failure message ends
        // the wait and fails the exact check below instead of timing out.
        waitUntil(() -> toast() != null && toast().startsWith("连接"));
        assertEquals("连接成功", toast());
        PurifierApi.WifiRequest sent = wp().purifier("WP4001").wifiRequests.get(0);
        assertEquals("Office", sent.ssid);
        assertEquals("p@ss-w0rd!", sent.password);
        // The screen closes itself within one second of the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(set.isFinishing());
    }

    // ---- water statistics

    @Test
    public void waterStatisticsShowCountTotalAndABarPerMachine() {
        loginAs(PHONE);
        twoPurifiers("WP5001", "客厅", "WP5002", "厨房净水器");
        wp().recordUse("WP5001", LocalDate.now(), 12.5);
        wp().recordUse("WP5002", LocalDate.now().minusDays(3), 30);
        // Launched directly with the use-log tag, the list shows its statistics button.
        Intent fromUseLog = new Intent(RuntimeEnvironment.getApplication(), ACT_EquipmentList.class).putExtra("equipListTag", 0xb5);
        ACT_EquipmentList list = launch(ACT_EquipmentList.class, fromUseLog);
        click(list, R.id.act_equipment_list_use_statistics);
        ACT_WaterStatistics stats = follow(list, ACT_WaterStatistics.class);
        waitUntil(() -> rows(stats, R.id.act_water_statistics_listview) == 2);
        assertEquals("绑定数量：2台", text(stats, R.id.water_statistics_bind_machine_number_tv));
        // The total sums every recorded use of both machines: 12.5 + 30 = 42.5 L; whole numbers
        // print without a fraction, as in `"30L"`.
        assertEquals("总用水量：42.5L", text(stats, R.id.water_statistics_total_use_water_tv));
        View first = row(stats, R.id.act_water_statistics_listview, 0);
        View second = row(stats, R.id.act_water_statistics_listview, 1);
        assertEquals("客厅 12.5L", text(first, R.id.tuwia_machine_name) + " " + text(first, R.id.tuwia_water_use));
        // A name longer than four characters is cut to its first four followed by `".."`: the
        // five-character name becomes four plus dots.
        assertEquals("厨房净水.. 30L", text(second, R.id.tuwia_machine_name) + " " + text(second, R.id.tuwia_water_use));
        // Bar lengths are percentages of the largest use, truncated: 12.5 / 30 × 100 = 41.67 gives
        // 41, and 30 / 30 gives 100.
        assertEquals(41, (int) ReflectionHelpers.getField(first.findViewById(R.id.tuwia_long_strip), "drawNumber"));
        assertEquals(100, (int) ReflectionHelpers.getField(second.findViewById(R.id.tuwia_long_strip), "drawNumber"));
        // a full bar fills its whole strip, 250 px being no multiple of 100
        float[] filled = new float[1];
        View strip = second.findViewById(R.id.tuwia_long_strip);
        strip.layout(0, 0, 250, 16);
        // The canvas records the right edge of the last rectangle drawn, which for the strip is
        // the filled bar.
        strip.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                filled[0] = right;
            }
        });
        assertEquals(250f, filled[0], 0.01f);
    }

    // ---- water-use log

    /** The values the curve shows, once its deferred drawing ran. */
    private static List<Double> curve(Activity log) {
        // The curve draws after a delay; 200 ms of idling lets it run before its data field is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ReflectionHelpers.getField(log.findViewById(R.id.use_log_curve_view), "pointYData");
    }

    @Test
    public void waterUseLogShowsAllMachinesThenOnePickedByDayAndMonth() {
        loginAs(PHONE);
        twoPurifiers("WP6001", "客厅", "WP6002", "厨房");
        LocalDate today = LocalDate.now();
        wp().recordUse("WP6001", today, 2.5);
        wp().recordUse("WP6001", today.minusDays(3), 1.25);
        wp().recordUse("WP6002", today, 1);
        wp().recordUse("WP6002", today.minusDays(40), 5);
        wp().recordUse("WP6002", today.minusDays(400), 50);
        ACT_Main main = mainScreen();
        main.findViewById(R.id.use_log_container).performClick();
        // the window gets focus as on a device, so the curve draws each answer at once
        ACT_WaterUseLog log = followController(main, ACT_WaterUseLog.class).windowFocusChanged(true).get();
        // With all machines shown, the centre figure sums every record of both: 2.5 + 1.25 + 1 + 5
        // + 50 = 59.75, including the one 400 days old.
        waitUntil(() -> text(log, R.id.use_log_center_use_data_tv).equals("59.75") && curve(log).size() == 7);
        boolean sameMonth = today.minusDays(3).getMonth() == today.getMonth();
        assertEquals("用水日志", text(log, R.id.tv_act_use_log_title));
        // Today's use of both machines: 2.5 + 1 = 3.5.
        assertEquals("3.5", text(log, R.id.use_log_left_use_tv));
        // The month figure adds the use three days back only when that day is still in the current
        // month: 3.5 + 1.25 = 4.75, otherwise 3.5.
        assertEquals(sameMonth ? "4.75" : "3.5", text(log, R.id.use_log_right_use_tv));
        // Seven days, oldest first: index 3 is three days back (1.25) and index 6 is today (3.5).
        assertEquals(Arrays.asList(0d, 0d, 0d, 1.25, 0d, 0d, 3.5), curve(log));
        String[] days = ReflectionHelpers.getField(log.findViewById(R.id.use_log_curve_view), "sevenDayXText");
        // The last x label is today as month-day without zero padding.
        assertEquals(today.getMonthValue() + "-" + today.getDayOfMonth(), days[6]);

        click(log, R.id.tv_act_use_log_title);
        ShadowActivity.IntentForResult asked = lastForResult(log);
        assertEquals(0xb5, asked.intent.getIntExtra("equipListTag", -1));
        ACT_EquipmentList list = launch(ACT_EquipmentList.class, asked.intent);
        waitUntil(() -> rows(list, R.id.act_equipment_list_listview) == 2);
        // The use-log tag hides the edit icon on each row.
        assertEquals(View.GONE, row(list, R.id.act_equipment_list_listview, 0).findViewById(R.id.adapter_equip_list_edit_iv).getVisibility());
        choose(log, asked, list, 1);
        // Row 1 is WP6002: its total is 1 + 5 + 50 = 56.0, while today and this month hold only
        // 1.0, since 40 days back is always an earlier month.
        waitUntil(() -> text(log, R.id.use_log_center_use_data_tv).equals("56.0"));
        assertEquals("厨房", text(log, R.id.tv_act_use_log_title));
        assertEquals("1.0", text(log, R.id.use_log_left_use_tv));
        assertEquals("1.0", text(log, R.id.use_log_right_use_tv));
        waitUntil(() -> curve(log).equals(Arrays.asList(0d, 0d, 0d, 0d, 0d, 0d, 1.0)));

        click(log, R.id.use_log_menu_imageview);
        popup(log).findViewById(R.id.btn_item2).performClick();
        // Forty days back lies one or two months before the current month; that gap picks its slot
        // among the twelve.
        int back = (int) YearMonth.from(today.minusDays(40)).until(YearMonth.from(today), ChronoUnit.MONTHS);
        Double[] months = new Double[12];
        Arrays.fill(months, 0d);
        months[11] = 1.0;
        // Twelve months, oldest first, with the current month last; the record 400 days back is at
        // least 13 months old and falls outside the chart.
        months[11 - back] = 5.0;
        waitUntil(() -> curve(log).equals(Arrays.asList(months)));
        String[] labels = ReflectionHelpers.getField(log.findViewById(R.id.use_log_curve_view), "monthXText");
        // Month labels carry the month number only.
        assertEquals(String.valueOf(today.getMonthValue()), labels[11]);
    }

    // ---- scan for water

    @Test
    public void scanForWaterShowsWhatTheScanRead() {
        loginAs(PHONE);
        ACT_Main main = mainScreen();
        grant(Manifest.permission.CAMERA);
        click(main, R.id.iv_scan_for_water);
        scan(main, "http://water.example/machine?no=M01");
        // The main screen shows the scanned text as a toast.
        assertEquals("http://water.example/machine?no=M01", toast());
    }

    // ---- search water machines

    @Test
    public void searchWaterMachinesShowsTheMapAtTheLocationAndGoesBack() {
        // The location used by this test is read from these properties; clearing them in `finally`
        // keeps them from leaking into other tests even when an assertion fails.
        System.setProperty("stub.location.lat", "30.2741");
        System.setProperty("stub.location.lng", "120.1551");
        try {
            loginAs(PHONE);
            ACT_Main main = mainScreen();
            grant(Manifest.permission.ACCESS_FINE_LOCATION);
            click(main, R.id.ll_search_water_machine);
            ACT_SearchWaterMachine search = follow(main, ACT_SearchWaterMachine.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(search.findViewById(R.id.map).isShown());
            AMap map = ((MapView) search.findViewById(R.id.map)).getMap();
            // The camera position is read by reflection and must sit on the configured
            // coordinates.
            CameraPosition at = ReflectionHelpers.getField(map, "cameraPosition");
            assertEquals(30.2741, at.target.latitude, 1e-9);
            assertEquals(120.1551, at.target.longitude, 1e-9);
            click(search, R.id.iv_act_search_back);
            assertTrue(search.isFinishing());
        } finally {
            System.clearProperty("stub.location.lat");
            System.clearProperty("stub.location.lng");
        }
    }

    // ---- error paths

    @Test
    public void activationRefusesBadScansAndPurifiersThatCannotBeBound() {
        loginAs(PHONE);
        wp().addPurifier("WP9001");
        // WP9002 exists but refuses binding, and WP9003 belongs to another member.
        wp().addPurifier("WP9002").bindable = false;
        Member other = server.store.register("13900139000", null);
        wp().addPurifier("WP9003");
        wp().bind(other, "WP9003", "邻居");
        ACT_Main main = mainScreen();
        main.findViewById(R.id.rl_my_equipment).performClick();
        ACT_EquipmentRelative relative = follow(main, ACT_EquipmentRelative.class);
        EditText name = (EditText) relative.findViewById(R.id.device_relative_nick_name_input_et);
        // The name filter drops the character it refuses and keeps the rest, showing a toast.
        name.setText("厨房!");
        assertEquals("设备名称只支持中英文和数字", toast());
        assertEquals("厨房", name.getText().toString());
        grant(Manifest.permission.CAMERA);
        // Each case is a scanned text with the toast it must give: a bare serial with no `key`
        // parameter, an unknown serial, one bound by another member, and one that cannot be bound.
        String[][] cases = {
                {"WP9001", "请扫描净水器序列号，进行绑定"},
                {"key=WP0000", "未查找到该净水机"},
                {"key=WP9003", "该净水机已被绑定过了"},
                {"key=WP9002", "该机型不支持绑定"}};
        for (String[] c : cases) {
            // Resetting toasts makes the wait below stop only on this round's message.
            ShadowToast.reset();
            click(relative, R.id.device_relative_device_number_input_tv);
            scan(relative, c[0]);
            waitUntil(() -> toast() != null);
            assertEquals(c[1], toast());
        }
        // A limit of zero makes the server refuse an otherwise valid purifier; nothing is bound
        // and the screen stays open.
        wp().bindLimit = 0;
        click(relative, R.id.device_relative_device_number_input_tv);
        scan(relative, "key=WP9001");
        waitForToast("绑定的水机数量超过了限制");
        assertFalse(relative.isFinishing());
        assertNull(wp().purifier("WP9001").ownerId);
        assertEquals(other.id, wp().purifier("WP9003").ownerId);
    }

    @Test
    public void powerIsNotSwitchedAgainWithinFiveSecondsAndNothingToChooseWithoutPurifiers() {
        loginAs(PHONE);
        ACT_MyEquipment none = launch(ACT_MyEquipment.class);
        waitUntil(() -> ReflectionHelpers.getField(none, "machineItems") != null);
        // With no purifiers bound, the name area shows a placeholder and the chooser only gives a
        // toast.
        assertEquals("未绑定设备", text(none, R.id.tv_equipment_name));
        click(none, R.id.iv_chose_equipment);
        assertEquals("无设备可选", toast());

        twoPurifiers("WP9101", "客厅", "WP9102", "厨房");
        ACT_MyEquipment unreported = launch(ACT_MyEquipment.class);
        // Before any status report the power label shows its no-state text.
        waitUntil(() -> text(unreported, R.id.power_machine_tv).equals("无开关状态信息"));
        wp().reportStatus("WP9101", 12, 180, 90, 80, 70, 60, "0", 1);
        ACT_MyEquipment my = launch(ACT_MyEquipment.class);
        waitUntil(() -> text(my, R.id.power_machine_tv).equals("关 机"));
        // The purifier reported "0", so the first click sends action "1".
        click(my, R.id.power_machine_tv);
        waitUntil(() -> wp().purifier("WP9101").commands.size() == 1);
        click(my, R.id.power_machine_tv);
        // A second click within five seconds is refused locally; after settling, still only one
        // command reached the server.
        assertEquals("操作太频繁喽，休息一下再试~", toast());
        settle();
        assertEquals(1, wp().purifier("WP9101").commands.size());
        assertEquals("1", wp().purifier("WP9101").commands.get(0).action);

        // Five seconds of idling ends the waiting period; with the server stopped, the next click
        // fails with a network-error toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.stop();
        click(my, R.id.power_machine_tv);
        waitForToast("网络错误");
        // After the failure the label still shows one of the two states and the button accepts
        // clicks again.
        assertTrue(text(my, R.id.power_machine_tv).matches("[开关] 机"));
        assertTrue(my.findViewById(R.id.power_machine_tv).isClickable());
    }

    @Test
    public void wifiSetUpNeedsNameAndPasswordAndTheLocationPermissionForTheList() {
        loginAs(PHONE);
        twoPurifiers("WP9201", "客厅", "WP9202", "厨房");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACT_SetNetWork.class).putExtra("serialNo", "WP9201");
        ACT_SetNetWork set = launch(ACT_SetNetWork.class, intent);
        typeKeys(set, R.id.et_input_wifi_name, "TP-LINK_5G");
        assertEquals("TP-LINK_5G", text(set, R.id.et_input_wifi_name));
        click(set, R.id.btn_connect_water_machine);
        // A name without a password is refused before anything is sent.
        assertEquals("wifi名称或密码为空", toast());

        click(set, R.id.iv_chose_wifi_name);
        // Without the location permission no popup opens; the screen asks for the permission
        // instead.
        assertNull(ReflectionHelpers.getField(set, "popWindow"));
        deny(set, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("请先开启权限，否则无法获取WIFI列表", toast());
        settle();
        // Neither refusal sent a Wi-Fi request to the server.
        assertTrue(wp().purifier("WP9201").wifiRequests.isEmpty());
    }

    @Test
    public void scanAndSearchTellWhyWhenThePermissionIsRefused() {
        loginAs(PHONE);
        ACT_Main main = mainScreen();
        click(main, R.id.iv_scan_for_water);
        deny(main, Manifest.permission.CAMERA);
        assertEquals("相机权限被拒绝了，请先开启权限否则无法扫描!", toast());
        click(main, R.id.ll_search_water_machine);
        deny(main, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("定位权限被拒绝了，请先开启权限否则无法正确定位!", toast());
        Intent last = lastStarted(main);
        // Neither refusal opened the search screen or the scanner; the last started intent may be
        // absent or belong to something else.
        assertTrue(last == null || !classOf(last).endsWith("ACT_SearchWaterMachine") && !classOf(last).endsWith("CaptureActivity"));
    }
}
