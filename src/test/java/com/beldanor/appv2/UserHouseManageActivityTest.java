/*
 * Robolectric tests of the member's house management: changing the sale state of listed houses,
 * submitting a house for sale through the building selector, and the form's refusal of missing
 * fields. Every screen is opened from a button on the previous one through its recorded Intent,
 * and lists are read back by rebuilding each row from the adapter. The tests check the backend's
 * server.data after each submit, and they check each state change by opening a fresh house list.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.widget.BuildingSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserHouseManageActivityTest extends BackendTest {

    /** Signs zhangsan in and opens 我的房源 from his user page. */
    private UserHouseManageActivity openMyHouses() throws Exception {
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The page is built without an Intent, so it is the signed-in member's own page, where the
        // houses button shows.
        user.findViewById(R.id.btnMyHouse).performClick();
        return Robolectric.buildActivity(UserHouseManageActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
    }

    /** Opens the screen the button starts. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent it = shadowOf(from).getNextStartedActivity();
        // The target class is asserted before the screen is built, so a button opening the wrong
        // screen fails here.
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup().get();
    }

    /** The texts of one view of each item row of the list. */
    private static String rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // Positions between headers and footers only; texts are joined with "|", and an empty
        // string means no rows.
        for (int pos = list.getHeaderViewsCount(); pos < adapter.getCount() - list.getFooterViewsCount(); pos++) {
            View row = adapter.getView(pos, null, list);
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(textId)).getText());
        }
        return sb.toString();
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Opens a list of the member's houses from 房源管理 and waits for its rows. */
    private ListView houses(Activity manage, int button) throws Exception {
        // Each call builds a new house list, so it shows the backend's state at that moment rather
        // than what an earlier list loaded.
        ListView list = (ListView) open(manage, button, HouseListActivity.class).findViewById(R.id.list_view);
        waitFor(() -> !rows(list, R.id.title).isEmpty());
        return list;
    }

    /** Taps a button of the toolbar of the row of the house with this title. */
    private static void tap(ListView list, String title, int button) {
        // Every row whose title matches gets the tap on a freshly bound row, so the button acts on
        // that house. The toolbar must be visible there, or the tap would reach a button no user
        // could see.
        for (int pos = list.getHeaderViewsCount(); pos < list.getAdapter().getCount() - list.getFooterViewsCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.itemToolBar).getVisibility());
                row.findViewById(button).performClick();
            }
        }
    }

    @Test
    public void managesTheStateOfEachOfMyHouses() throws Exception {
        UserHouseManageActivity manage = openMyHouses();
        assertEquals(View.GONE, manage.findViewById(R.id.btnHouseDraft).getVisibility());
        // The on-sale list has two houses, while the offline-management list also holds a third
        // that is already off sale.
        assertEquals("民治星河 北三房 88平|星河明居 西两房 满五唯一", rows(houses(manage, R.id.btnMyhouseList), R.id.title));

        ListView managed = houses(manage, R.id.btnHouseOffline);
        assertEquals("民治星河 北三房 88平|星河明居 西两房 满五唯一|梅林一村 南三房 满五唯一", rows(managed, R.id.title));
        // A house already off sale can't be taken off sale again: the refusal changes nothing.
        tap(managed, "梅林一村 南三房 满五唯一", R.id.btnHouseInactive);
        // The refused request gives no toast to wait for, so the test sleeps briefly and idles the
        // looper before asserting that nothing was shown.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        tap(managed, "星河明居 西两房 满五唯一", R.id.btnHouseInactive);
        waitFor(() -> "房源已下架".equals(ShadowToast.getTextOfLatestToast()));
        // After the second house is taken off sale, the on-sale list keeps only one house; putting
        // it back on sale restores two.
        assertEquals("民治星河 北三房 88平", rows(houses(manage, R.id.btnMyhouseList), R.id.title));

        tap(managed, "星河明居 西两房 满五唯一", R.id.btnHouseReactive);
        waitFor(() -> "房源已重新上架".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("民治星河 北三房 88平|星河明居 西两房 满五唯一", rows(houses(manage, R.id.btnMyhouseList), R.id.title));
    }

    @Test
    public void listsAHouseForSaleThatThenAwaitsReview() throws Exception {
        UserHouseManageActivity manage = openMyHouses();
        UserAddHouseActivity add = open(manage, R.id.btnAddHouse, UserAddHouseActivity.class);

        add.findViewById(R.id.btnSelectBuildingName).performClick();
        Intent selectIntent = shadowOf(add).getNextStartedActivity();
        BuildingSelectorActivity select = Robolectric.buildActivity(BuildingSelectorActivity.class, selectIntent).setup().get();
        ListView buildings = (ListView) select.findViewById(R.id.list_view);
        // The user searches the list once it shows; a search sent before its first page arrives
        // would get that page appended after the match.
        waitFor(() -> !rows(buildings, android.R.id.text1).isEmpty());
        type(select, R.id.txtSearchBuilding, "星河明居");
        select.findViewById(R.id.btnSearchBuilding).performClick();
        waitFor(() -> rows(buildings, android.R.id.text1).equals("星河明居"));
        int pos = buildings.getHeaderViewsCount();
        // Tapping the single match must finish the selector with a result, which is then replayed
        // to the add form so it shows the chosen building.
        buildings.performItemClick(buildings.getAdapter().getView(pos, null, buildings), pos, buildings.getAdapter().getItemId(pos));
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("星河明居", ((TextView) add.findViewById(R.id.txtBuildingName)).getText().toString());

        type(add, R.id.txtArea, "89");
        type(add, R.id.txtRooms, "3室2厅");
        type(add, R.id.txtFloor, "12");
        type(add, R.id.txtPrice, "560");
        type(add, R.id.txtContactName, "张先生");
        type(add, R.id.txtTel, "13800000001");
        add.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stored sale carries the selected building's name and numeric id and starts in the
        // pending state.
        JSONObject sale = server.data.find("houseOwnerSales", "memberId", "zhangsan");
        assertEquals("星河明居", sale.getString("buildingName"));
        assertEquals(2, sale.getInt("buildingId"));
        assertEquals("pending", sale.getString("status"));

        UserCommissionListActivity review = open(manage, R.id.btnHouseForAudit, UserCommissionListActivity.class);
        ListView list = (ListView) review.findViewById(R.id.list_view);
        // The review list shows exactly the one new sale. Its first text joins building and rooms;
        // its second joins area, price, floor and the pending label.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("星河明居  3室2厅", rows(list, android.R.id.text1));
        assertEquals("89平  560万  12层  待审核", rows(list, android.R.id.text2));
    }

    @Test
    public void eachMissingFieldIsAskedForAndNothingIsSent() throws Exception {
        UserHouseManageActivity manage = openMyHouses();
        UserAddHouseActivity add = open(manage, R.id.btnAddHouse, UserAddHouseActivity.class);
        type(add, R.id.txtArea, "89");
        add.findViewById(R.id.btnSubmit).performClick();
        // With no building chosen, the building is asked for first even though area is filled.
        assertEquals("请选择楼盘", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.btnSelectBuildingName).performClick();
        Intent selectIntent = shadowOf(add).getNextStartedActivity();
        // The selector's result is handed back directly, so no selector screen is built here.
        shadowOf(add).receiveResult(selectIntent, Activity.RESULT_OK,
                new Intent().putExtra("buildingId", "2").putExtra("buildingName", "星河明居"));
        // Area is set to a single space, which the form must treat as missing.
        type(add, R.id.txtArea, " ");
        String[] asked = {"请输入面积", "请输入户型", "请输入价格", "请输入联系人", "请输入联系电话"};
        int[] fields = {R.id.txtArea, R.id.txtRooms, R.id.txtPrice, R.id.txtContactName, R.id.txtTel};
        String[] values = {"89", "3室2厅", "560", "张先生", "13800000001"};
        // Each submit must be refused with the prompt for the next missing field in this order.
        // That field is then filled, so the following submit moves on to the next one; no submit
        // follows the last fill.
        for (int i = 0; i < fields.length; i++) {
            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals(asked[i], ShadowToast.getTextOfLatestToast());
            type(add, fields[i], values[i]);
        }
        // None of the refused submits finished the form or stored a sale.
        assertFalse(add.isFinishing());
        assertTrue(server.data.all("houseOwnerSales").isEmpty());
    }
}
