package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.AddressApi;
import backend.Member;

import com.elmera.ewater.activity.ACT_EditAddress;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_MyAddress;
import com.elmera.ewater.activity.ACT_NewAddress;
import com.elmera.ewater.activity.ACT_SearchAddress;
import com.elmera.ewater.activity.ACT_SelectAddress;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddressJobsTest extends AppTestBase {

    private static final String PHONE = "13900001111";

    @After
    public void defaultLocation() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
    }

    @Test
    public void myAddressesPageCacheAddEditDeleteAndPick() {
        Member m = member();
        for (int i = 1; i <= 11; i++) {
            addresses().add(m, "张" + i, "1", "1380000000" + (i % 10), "上海市黄浦区", "人民广场", "上海市黄浦区人民大道" + i + "号", "");
        }
        ACT_Main main = launch(ACT_Main.class);
        click(main, R.id.rl_my_address);
        ActivityController<ACT_MyAddress> c = start(main, ACT_MyAddress.class);
        ACT_MyAddress my = c.get();
        PullToRefreshSwipeMenuListView lv = (PullToRefreshSwipeMenuListView) my.findViewById(R.id.lv_my_address);
        waitUntil(() -> rows(lv) == 10);
        assertTrue(textsOf(lv).contains("张1\n先生\n13800000001\n上海市黄浦区人民大道1号"));
        lv.getFooterView().performClick();
        waitUntil(() -> rows(lv) == 11);
        assertEquals("张11", ((AddressBean) lv.getItemAtPosition(11)).consigneeName);

        // add: the map's answer as ACT_SelectAddress gives it
        click(my, R.id.tv_add_my_address);
        ACT_NewAddress add = follow(my, ACT_NewAddress.class);
        ((EditText) add.findViewById(R.id.et_consignee_name)).setText("李四");
        click(add, R.id.iv_selected_female);
        ((EditText) add.findViewById(R.id.et_consignee_number)).setText("13912345678");
        pickOnMap(add, R.id.iv_into_map, "上海市黄浦区", "上海博物馆", "人民大道201号");
        assertEquals("上海博物馆", text(add, R.id.tv_selected_address));
        click(add, R.id.tv_save_address);
        waitUntil(add::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        AddressApi.Address added = addresses().addresses(m).get(11);
        assertEquals("李四|0|13912345678|上海市黄浦区|上海博物馆|上海市黄浦区人民大道201号", added.consigneeName + "|"
                + added.consigneeSex + "|" + added.phoneNumber + "|" + added.addrRegion + "|" + added.addrStreet + "|" + added.addrDetail);

        // edit from the row's edit icon
        c.pause().resume();
        waitUntil(() -> rows(lv) == 10);
        rowView(lv, 0).findViewById(R.id.iv_edit_consignee_address).performClick();
        ACT_EditAddress edit = follow(my, ACT_EditAddress.class);
        EditText name = (EditText) edit.findViewById(R.id.et_edit_consignee_name);
        assertEquals("张1", name.getText().toString());
        name.setText("王五");
        click(edit, R.id.tv_edit_save_address);
        waitUntil(edit::isFinishing);
        assertEquals("王五", addresses().addresses(m).get(0).consigneeName);

        // delete by swipe, confirmed
        c.pause().resume();
        waitUntil(() -> "王五".equals(((TextView) rowView(lv, 0).findViewById(R.id.tv_consignee_name)).getText().toString()));
        menuItem(rowView(lv, 0), "删除").performClick();
        confirm();
        waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, addresses().addresses(m).size());
        assertEquals("张2", ((AddressBean) lv.getItemAtPosition(1)).consigneeName);

        // delete from the edit screen, confirmed
        c.pause().resume();
        waitUntil(() -> rows(lv) == 10);
        rowView(lv, 0).findViewById(R.id.iv_edit_consignee_address).performClick();
        ACT_EditAddress edit2 = follow(my, ACT_EditAddress.class);
        click(edit2, R.id.tv_delete_address);
        confirm();
        waitUntil(edit2::isFinishing);
        assertEquals(10, addresses().addresses(m).size());
        assertEquals("张3", addresses().addresses(m).get(0).consigneeName);

        // pick: opened with flag 1, a tap returns the address
        Intent pickIntent = new Intent(RuntimeEnvironment.getApplication(), ACT_MyAddress.class).putExtra("flag", 1);
        ACT_MyAddress pick = launch(ACT_MyAddress.class, pickIntent);
        ListView pl = (ListView) pick.findViewById(R.id.lv_my_address);
        waitUntil(() -> rows(pl) == 10);
        pl.performItemClick(rowView(pl, 1), 2, 0);
        assertTrue(pick.isFinishing());
        assertEquals(1, shadowOf(pick).getResultCode());
        AddressBean picked = (AddressBean) shadowOf(pick).getResultIntent().getSerializableExtra("addressBean");
        assertEquals(addresses().addresses(m).get(1).id, picked.id);
        assertEquals("上海市黄浦区人民大道4号", picked.addrDetail);

        // offline: the list cached by the last load is shown
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ACT_MyAddress offline = launch(ACT_MyAddress.class);
        ListView ol = (ListView) offline.findViewById(R.id.lv_my_address);
        assertEquals(10, rows(ol));
        assertEquals("张3", ((AddressBean) ol.getItemAtPosition(1)).consigneeName);
        waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    private static Member member() {
        loginAs(PHONE);
        return server.store.memberByPhone(PHONE);
    }

    private static AddressApi addresses() {
        return server.module(AddressApi.class);
    }

    /** Starts, with its controller, the activity that the given one started last. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The shown row of data item i (the list scrolled to the top). */
    private static View rowView(ListView lv, int i) {
        lv.setSelection(0);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    private static View menuItem(View v, String title) {
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(textsOf(d.getWindow().getDecorView()).contains("您确定要删除该地址吗？"));
        d.findViewById(R.id.bt_right).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the map from an address screen and hands back the place ACT_SelectAddress returns. */
    private static void pickOnMap(Activity screen, int mapButton, String region, String name, String detail) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(screen, mapButton);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(ACT_SelectAddress.class.getName(), map.getComponent().getClassName());
        shadowOf(screen).receiveResult(map, ACT_SelectAddress.RESULT_CODE_ADDRESS, new Intent()
                .putExtra("addrRegion", region).putExtra("selected_address", name).putExtra("address_detail", detail));
    }
}
