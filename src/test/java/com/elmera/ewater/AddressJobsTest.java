/*
 * Drives the app's address screens end to end under Robolectric, seeding addresses through the
 * backend's AddressApi module and checking both what the screens show and what the backend stored.
 * The tests cover the member's address list (paging, adding, editing, deleting, picking and the
 * offline cache), the map picker with its nearby list, paging and text search, the refusals of
 * empty fields, a delete that the backend rejects, and the map's hint when location fails. The
 * location the map sees comes from system properties. Screens reached by a tap are started by hand
 * from the intent the earlier screen produced, and their results are fed back with receiveResult,
 * as the system would do.
 */
package com.elmera.ewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.AddressApi;
import backend.Member;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.elmera.ewater.activity.ACT_EditAddress;
import com.elmera.ewater.activity.ACT_Main;
import com.elmera.ewater.activity.ACT_MyAddress;
import com.elmera.ewater.activity.ACT_NewAddress;
import com.elmera.ewater.activity.ACT_SearchAddress;
import com.elmera.ewater.activity.ACT_SelectAddress;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Addresses and the place on the map. */
public class AddressJobsTest extends AppTestBase {

    /**
     * Every test that needs a member logs in with this phone through member().
     */
    private static final String PHONE = "13900001111";

    /**
     * System properties last for the whole JVM, so the location settings are cleared after every
     * test to keep a point or error set by one test out of the next.
     */
    @After
    public void defaultLocation() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        System.clearProperty("stub.location.error");
    }

    @Test
    public void myAddressesPageCacheAddEditDeleteAndPick() {
        Member m = member();
        // Eleven addresses make the list need two pages. The phone ends in i % 10, so i=10 gives
        // 13800000000 and i=11 repeats 13800000001; sex "1" is shown as 先生 in the first row.
        for (int i = 1; i <= 11; i++) {
            addresses().add(m, "张" + i, "1", "1380000000" + (i % 10), "上海市黄浦区", "人民广场", "上海市黄浦区人民大道" + i + "号", "");
        }
        ACT_Main main = launch(ACT_Main.class);
        click(main, R.id.rl_my_address);
        ActivityController<ACT_MyAddress> c = followController(main, ACT_MyAddress.class);
        ACT_MyAddress my = c.get();
        PullToRefreshSwipeMenuListView lv = (PullToRefreshSwipeMenuListView) my.findViewById(R.id.lv_my_address);
        waitUntil(() -> rows(lv) == 10);
        // textsOf gives each visible text on its own line: name, gender label, phone, then detail.
        assertTrue(textsOf(lv).contains("张1\n先生\n13800000001\n上海市黄浦区人民大道1号"));
        // Tapping the footer asks for the next page, which holds the one remaining address.
        lv.getFooterView().performClick();
        waitUntil(() -> rows(lv) == 11);
        // The position counts the list's header row, so position 11 is the eleventh address, 张11.
        assertEquals("张11", ((AddressBean) lv.getItemAtPosition(11)).consigneeName);

        // add: the map's answer as ACT_SelectAddress gives it
        click(my, R.id.tv_add_my_address);
        ACT_NewAddress add = follow(my, ACT_NewAddress.class);
        type(add, R.id.et_consignee_name, "李四");
        // The female icon makes the stored consigneeSex "0", as the joined check below shows.
        click(add, R.id.iv_selected_female);
        type(add, R.id.et_consignee_number, "13912345678");
        // The screen shows the place name, and it stores region plus detail as addrDetail, so
        // "人民大道201号" is saved as "上海市黄浦区人民大道201号".
        pickOnMap(add, R.id.iv_into_map, "上海市黄浦区", "上海博物馆", "人民大道201号");
        assertEquals("上海博物馆", text(add, R.id.tv_selected_address));
        click(add, R.id.tv_save_address);
        // Saving is asynchronous, so the test waits for the screen to close before reading the
        // toast and the store.
        waitUntil(add::isFinishing);
        assertEquals("保存成功!", toast());
        // The new address comes after the eleven seeded ones, at index 11.
        AddressApi.Address added = addresses().addresses(m).get(11);
        assertEquals("李四|0|13912345678|上海市黄浦区|上海博物馆|上海市黄浦区人民大道201号", added.consigneeName + "|"
                + added.consigneeSex + "|" + added.phoneNumber + "|" + added.addrRegion + "|" + added.addrStreet + "|" + added.addrDetail);

        // edit from the row's edit icon
        c.pause().resume();
        // After the pause and resume, the list is back to a first page of 10 of the now 12
        // addresses.
        waitUntil(() -> rows(lv) == 10);
        // shownRow lays the list out so that the row exists as a child view that can be clicked.
        shownRow(lv, 0).findViewById(R.id.iv_edit_consignee_address).performClick();
        ACT_EditAddress edit = follow(my, ACT_EditAddress.class);
        EditText name = (EditText) edit.findViewById(R.id.et_edit_consignee_name);
        assertEquals("张1", name.getText().toString());
        name.setText("王五");
        click(edit, R.id.tv_edit_save_address);
        waitUntil(edit::isFinishing);
        assertEquals("王五", addresses().addresses(m).get(0).consigneeName);

        // delete by swipe, confirmed
        c.pause().resume();
        // Waiting until the reloaded first row shows the edited name makes sure the delete acts on
        // fresh rows.
        waitUntil(() -> "王五".equals(text(shownRow(lv, 0), R.id.tv_consignee_name)));
        // The swipe menu's delete button is found by its text inside the first row.
        find(shownRow(lv, 0), "删除").performClick();
        confirm();
        waitForToast("删除成功!");
        // Twelve addresses minus the deleted one leave 11, and the first data row is now 张2.
        assertEquals(11, addresses().addresses(m).size());
        assertEquals("张2", ((AddressBean) lv.getItemAtPosition(1)).consigneeName);

        // delete from the edit screen, confirmed
        c.pause().resume();
        waitUntil(() -> rows(lv) == 10);
        shownRow(lv, 0).findViewById(R.id.iv_edit_consignee_address).performClick();
        ACT_EditAddress edit2 = follow(my, ACT_EditAddress.class);
        click(edit2, R.id.tv_delete_address);
        confirm();
        waitUntil(edit2::isFinishing);
        // Deleting 张2 from the edit screen leaves 10 addresses, starting at 张3.
        assertEquals(10, addresses().addresses(m).size());
        assertEquals("张3", addresses().addresses(m).get(0).consigneeName);

        // pick: opened with flag 1, a tap returns the address
        Intent pickIntent = new Intent(RuntimeEnvironment.getApplication(), ACT_MyAddress.class).putExtra("flag", 1);
        // A fresh screen opened with flag 1 acts as a picker, so tapping a row returns the address
        // and does not open it for editing.
        ACT_MyAddress pick = launch(ACT_MyAddress.class, pickIntent);
        ListView pl = (ListView) pick.findViewById(R.id.lv_my_address);
        waitUntil(() -> rows(pl) == 10);
        // Data row 1 is the second address, 张4, whose detail is checked below.
        tapRow(pl, 1);
        assertTrue(pick.isFinishing());
        // The picker answers with result code 1 and the bean under "addressBean".
        assertEquals(1, shadowOf(pick).getResultCode());
        AddressBean picked = (AddressBean) shadowOf(pick).getResultIntent().getSerializableExtra("addressBean");
        assertEquals(addresses().addresses(m).get(1).id, picked.id);
        assertEquals("上海市黄浦区人民大道4号", picked.addrDetail);

        // offline: the list cached by the last load is shown
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the server stopped and no active network, the screen can only show what its last
        // load cached, which was the picker's first page.
        shadowOf(cm).setActiveNetworkInfo(null);
        ACT_MyAddress offline = launch(ACT_MyAddress.class);
        ListView ol = (ListView) offline.findViewById(R.id.lv_my_address);
        // The cached rows are checked without waiting: they are there as soon as the screen is set
        // up.
        assertEquals(10, rows(ol));
        assertEquals("张3", ((AddressBean) ol.getItemAtPosition(1)).consigneeName);
        waitForToast("网络异常");
    }

    @Test
    public void placeOnTheMapNearbyPagedPickedAndSearched() {
        member();
        // 11 listed places lie within 2 km of this point: a page of 10 and one more
        System.setProperty("stub.location.lat", "31.2243");
        // This point is used by the map screen opened below.
        System.setProperty("stub.location.lng", "121.4889");
        ACT_MyAddress my = launch(ACT_MyAddress.class);
        click(my, R.id.tv_add_my_address);
        ACT_NewAddress add = follow(my, ACT_NewAddress.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        click(add, R.id.iv_into_map);
        // The map screen is launched by hand from the intent that was started, so its result can
        // be handed back to the new-address screen with that same intent.
        Intent mapIntent = shadowOf(add).getNextStartedActivity();
        ACT_SelectAddress map = launch(ACT_SelectAddress.class, mapIntent);
        PullToRefreshSwipeMenuListView lv = (PullToRefreshSwipeMenuListView) map.findViewById(R.id.lv_searched_address);
        waitUntil(() -> rows(lv) == 10);
        assertTrue(textsOf(shownRow(lv, 0)).startsWith("城隍庙\n方浜中路249号"));
        lv.getFooterView().performClick();
        waitUntil(() -> rows(lv) == 11);
        // Data row 10 is the eleventh place, which only shows after the second page has loaded.
        tapRow(lv, 10);
        assertEquals(ACT_SelectAddress.RESULT_CODE_ADDRESS, shadowOf(map).getResultCode());
        shadowOf(add).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("东方明珠广播电视塔", text(add, R.id.tv_selected_address));
        // The detail field gets the full address, not just the street shown in the row.
        assertEquals("上海市浦东新区世纪大道1号", text(add, R.id.et_detail_address));

        // search by text from the map screen
        click(add, R.id.iv_into_map);
        Intent mapIntent2 = shadowOf(add).getNextStartedActivity();
        ACT_SelectAddress map2 = launch(ACT_SelectAddress.class, mapIntent2);
        // after a second page, the map dragged to a round point: that area's list starts at its first page
        PullToRefreshSwipeMenuListView lv2 = (PullToRefreshSwipeMenuListView) map2.findViewById(R.id.lv_searched_address);
        waitUntil(() -> rows(lv2) == 10);
        lv2.getFooterView().performClick();
        waitUntil(() -> rows(lv2) == 11);
        ((MapView) map2.findViewById(R.id.map_select_address)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.23, 121.48)));
        // The move drops the list from 11 rows back to a first page of 10.
        waitUntil(() -> rows(lv2) == 10);
        click(map2, R.id.et_search_address);
        Intent searchIntent = shadowOf(map2).getNextStartedActivity();
        ACT_SearchAddress search = launch(ACT_SearchAddress.class, searchIntent);
        ListView sl = (ListView) search.findViewById(R.id.lv_current_address);
        // Before any keyword is typed, the search screen lists 11 places.
        waitUntil(() -> rows(sl) == 11);
        EditText keyword = (EditText) search.findViewById(R.id.et_want_search_address);
        // Changing the text alone starts a search; a keyword that matches nothing shows a toast
        // and leaves no rows.
        keyword.setText("无此地点");
        waitForToast("未搜索到数据");
        assertEquals(0, rows(sl));
        keyword.setText("博物馆");
        waitUntil(() -> rows(sl) == 1);
        assertTrue(textsOf(shownRow(sl, 0)).startsWith("上海博物馆\n人民大道201号"));
        tapRow(sl, 0);
        assertTrue(search.isFinishing());
        // The result goes back up the chain: the search answer makes the map screen finish, and
        // the map's own result then fills the new-address screen.
        shadowOf(map2).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(map2.isFinishing());
        shadowOf(add).receiveResult(mapIntent2, shadowOf(map2).getResultCode(), shadowOf(map2).getResultIntent());
        assertEquals("上海博物馆", text(add, R.id.tv_selected_address));
        assertEquals("上海市黄浦区人民大道201号", text(add, R.id.et_detail_address));
    }

    @Test
    public void emptyNamePhoneOrAddressIsRefused() {
        Member m = member();
        ACT_NewAddress add = launch(ACT_NewAddress.class);
        // The checks run in a fixed order (name, chosen place, detail, phone presence, phone
        // format), so each save below is refused by the next rule in turn.
        click(add, R.id.tv_save_address);
        assertEquals("联系人不能为空", toast());
        type(add, R.id.et_consignee_name, "李四");
        click(add, R.id.tv_save_address);
        assertEquals("未选择收货地址!", toast());
        pickOnMap(add, R.id.iv_into_map, "上海市黄浦区", "人民广场", "人民大道120号");
        // The place is picked first and then its detail is emptied, to reach the detail check.
        type(add, R.id.et_detail_address, "");
        click(add, R.id.tv_save_address);
        assertEquals("详细地址不能为空", toast());
        type(add, R.id.et_detail_address, "人民大道120号");
        click(add, R.id.tv_save_address);
        assertEquals("收货人联系号码不能为空", toast());
        // Five digits pass the empty check but fail the mobile-number format check.
        type(add, R.id.et_consignee_number, "12345");
        click(add, R.id.tv_save_address);
        assertEquals("请输入正确的手机号码!", toast());

        AddressApi.Address a = addresses().add(m, "张三", "0", "13800001234", "上海市黄浦区", "人民广场", "人民大道120号", "");
        // A Gson round trip turns the backend record into the bean the edit screen expects; this
        // works because the field names match.
        AddressBean bean = new Gson().fromJson(new Gson().toJson(a), AddressBean.class);
        ACT_EditAddress edit = launch(ACT_EditAddress.class,
                new Intent(RuntimeEnvironment.getApplication(), ACT_EditAddress.class).putExtra("consigneeAddressBean", bean));
        // fields[i] and refusals[i] pair up. Each field is emptied alone and restored afterwards,
        // so every save is refused by exactly one rule.
        int[] fields = {R.id.et_edit_consignee_name, R.id.et_edit_detail_address, R.id.et_edit_consignee_number};
        String[] refusals = {"联系人不能为空", "详细地址不能为空", "收货人联系号码不能为空"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) edit.findViewById(fields[i]);
            String before = field.getText().toString();
            field.setText("");
            click(edit, R.id.tv_edit_save_address);
            assertEquals(refusals[i], toast());
            field.setText(before);
        }
        // Letting pending work run means a save that wrongly went through would show up in the
        // checks below.
        settle();
        assertFalse(add.isFinishing() || edit.isFinishing());
        assertEquals(1, addresses().addresses(m).size());
        assertEquals("张三|13800001234|人民大道120号", a.consigneeName + "|" + a.phoneNumber + "|" + a.addrDetail);
    }

    @Test
    public void deletingAnAddressGoneFromTheServerFailsAndKeepsTheRow() {
        Member m = member();
        AddressApi.Address gone = addresses().add(m, "张三", "1", "13800001234", "上海市黄浦区", "人民广场", "人民大道120号", "");
        addresses().add(m, "李四", "0", "13800005678", "上海市黄浦区", "大世界", "西藏南路1号", "");
        ACT_MyAddress my = launch(ACT_MyAddress.class);
        ListView lv = (ListView) my.findViewById(R.id.lv_my_address);
        waitUntil(() -> rows(lv) == 2);
        // The address is removed on the backend after the list has loaded, so the row is still
        // shown while the delete request fails.
        addresses().delete(m, gone.id);
        find(shownRow(lv, 0), "删除").performClick();
        confirm();
        waitForToast("删除失败!");
        assertEquals(2, rows(lv));
        // 李四 was stored with sex "0" and is shown as 女士.
        assertEquals("女士", text(shownRow(lv, 1), R.id.tv_consignee_gender));
    }

    @Test
    public void mapWithoutALocationFixShowsTheNoNetworkHint() {
        // A location error is set instead of a point, so the map screen gets no fix.
        System.setProperty("stub.location.error", "12");
        ACT_SelectAddress map = launch(ACT_SelectAddress.class);
        settle();
        assertEquals("世界上最遥远的距离就是没网，检查设置", text(map, R.id.tv_search_no_data));
        assertTrue(map.findViewById(R.id.iv_check_network).isShown());
        assertFalse(map.findViewById(R.id.lv_searched_address).isShown());
    }

    // ---- helpers

    private static Member member() {
        // loginAs registers the phone if it is new, so the lookup below finds a member.
        loginAs(PHONE);
        return server.store.memberByPhone(PHONE);
    }

    private static AddressApi addresses() {
        return server.module(AddressApi.class);
    }

    /** The shown row of data item i, scrolled into view. */
    private static View shownRow(ListView lv, int i) {
        // Data item i sits after the header rows in the list's positions.
        int position = lv.getHeaderViewsCount() + i;
        lv.setSelection(position);
        // Robolectric does not lay out a list on its own; measuring and laying it out at 480 by
        // 800 makes it create child views around the selected position.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Child views are indexed from the first visible position, so position 3 with first
        // visible 2 is child 1.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void confirm() {
        // Checks that the delete dialog is showing, then confirms with its right-hand button.
        shownDialog("您确定要删除该地址吗？").findViewById(R.id.bt_right).performClick();
    }

    /** Opens the map from an address screen and hands back the place ACT_SelectAddress returns. */
    private static void pickOnMap(Activity screen, int mapButton, String region, String name, String detail) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These extras are the keys the address screens read from the map's result.
        answerPick(screen, mapButton, ACT_SelectAddress.class, ACT_SelectAddress.RESULT_CODE_ADDRESS, new Intent()
                .putExtra("addrRegion", region).putExtra("selected_address", name).putExtra("address_detail", detail));
    }
}
