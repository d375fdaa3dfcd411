/*
 * Robolectric tests of the house list screen. Each test opens HouseListActivity with the extras
 * its callers pass, works the filter popups and the load-more footer, and compares the titles
 * shown with titles computed from the server's data. The adapter puts a pull-to-refresh header at
 * position 0 and a footer at the last position, so the row helpers skip both, and a count of 22
 * means 20 houses. houses filters active houses with a HouseTest on each house and its building.
 * waitForTitles first waits for the row count, then checks the titles.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.beldanor.appv2.utils.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HouseListActivityTest extends BackendTest {

    static HouseListActivity open(Intent intent) {
        // setClass replaces any component already on the intent, so callers pass bare intents that
        // carry only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), HouseListActivity.class);
        return Robolectric.buildActivity(HouseListActivity.class, intent).setup().get();
    }

    /** The house rows' titles, as the list draws them. */
    static List<String> titles(Activity act) {
        ListView list = act.findViewById(R.id.list_view);
        ListAdapter a = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Runs from 1 up to count - 2, skipping header and footer; with 22 entries it reads
        // positions 1 to 20.
        for (int i = 1; i < a.getCount() - 1; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The row at a list position (0 is the pull-to-refresh header). */
    static View row(ListView list, int position) {
        // No convertView is passed, so a fresh row is built from the adapter's current data even
        // when it is off screen; clicks on it reach only the listeners the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    /** A list in the popup now showing. */
    static ListView popupList(int listId) {
        // Only the most recent popup is searched, so these helpers must run while the wanted popup
        // is the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(listId);
    }

    /** Picks an entry of a list in the popup now showing. */
    static void pick(int listId, int position) {
        shadowOf(popupList(listId)).performItemClick(position);
    }

    /** Taps the button whose text is given, in the popup now showing. */
    static void tapButton(String text) {
        // Clicks the parent of the matching label, the item that holds it; if no text matches,
        // find returns null and this throws NullPointerException.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) find(popup.getContentView(), text).getParent()).performClick();
    }

    private static TextView find(View v, String text) {
        // Matches the whole text exactly and searches depth-first in child order, so the first
        // match wins when labels repeat.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Titles of the active houses whose record and building pass the test. */
    private List<String> houses(HouseTest test) throws Exception {
        List<String> titles = new ArrayList<>();
        // Skips houses whose status is not active, then tests each remaining house together with
        // the building found by its buildingId.
        for (JSONObject h : server.data.all("houses")) {
            if (h.optString("status").equals("active")
                    && test.pass(h, server.data.find("buildings", "id", h.opt("buildingId")))) {
                // The name field is what the list shows as the row title.
                titles.add(h.optString("name"));
            }
        }
        return titles;
    }

    interface HouseTest {
        boolean pass(JSONObject house, JSONObject building);
    }

    /** Waits for the list to hold as many rows as expected (a refresh empties it at once), then checks them. */
    private void waitForTitles(final Activity act, final List<String> expected) throws Exception {
        final ListView list = act.findViewById(R.id.list_view);
        // count - 2 removes header and footer. Once the sizes are equal, containsAll below means
        // the list shows exactly the expected titles, as long as titles are distinct.
        waitFor(() -> list.getAdapter().getCount() - 2 == expected.size());
        List<String> shown = titles(act);
        assertTrue(shown + " " + expected, shown.containsAll(expected));
    }

    @Test
    public void theSearchListPagesAndNarrowsByAreaSourcePriceAndRooms() throws Exception {
        // As the Shop tab's search opens it.
        final HouseListActivity act = open(new Intent().putExtra("CALLER_PARAMS", 3));
        // 22 entries are the header, a first page of 20 and the footer.
        waitFor(() -> ((ListView) act.findViewById(R.id.list_view)).getAdapter().getCount() == 22);
        ListView list = act.findViewById(R.id.list_view);
        ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 42);
        ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
        // A further tap loads the rest, so every active house is expected.
        waitForTitles(act, houses((h, b) -> true));

        // 区域 → 福田区 → 福田中心区
        act.findViewById(R.id.btnDistrict).performClick();
        // mask1 covers the list while the district popup is open, and is GONE again after the last
        // pick.
        assertEquals(View.VISIBLE, act.findViewById(R.id.mask1).getVisibility());
        pick(R.id.list_left, 0);
        pick(R.id.list_middle, 1);
        // The right-hand list fills only after its answer arrives, so the test waits for its 4
        // entries before picking.
        waitFor(() -> popupList(R.id.list_right).getAdapter().getCount() == 4);
        pick(R.id.list_right, 2);
        waitForTitles(act, houses((h, b) -> b.optInt("areaId") == 2));
        assertEquals("福田中心区", ((TextView) act.findViewById(R.id.labelDistrict)).getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.mask1).getVisibility());

        // 来源: 爱home房源; 总价: 1000万以上; 更多: 三室
        act.findViewById(R.id.btnIhomeHouseType).performClick();
        // Each filter adds to the earlier ones, so the expected test grows by one condition at
        // every step.
        pick(R.id.list_view, 1);
        waitForTitles(act, houses((h, b) -> b.optInt("areaId") == 2 && h.optString("source").equals("1")));
        act.findViewById(R.id.btnSumPrice).performClick();
        // sumPrice is held in 万, so 1000万以上 maps to sumPrice >= 1000.
        pick(R.id.list_view, 6);
        assertEquals("1000万以上", ((TextView) act.findViewById(R.id.labelSumPrice)).getText().toString());
        waitForTitles(act, houses((h, b) -> b.optInt("areaId") == 2 && h.optString("source").equals("1")
                && h.optDouble("sumPrice") >= 1000));
        act.findViewById(R.id.btnMore).performClick();
        // tapButton only toggles options in the popup; the list changes when btnSubmit is clicked.
        tapButton("三室");
        tapButton("精装修");
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.btnSubmit).performClick();
        final List<String> left = houses((h, b) -> b.optInt("areaId") == 2 && h.optString("source").equals("1")
                && h.optDouble("sumPrice") >= 1000 && h.optInt("rooms") == 3 && h.optString("decoration").equals("JZ"));
        // Requires at least one match, since an empty expected list would make waitForTitles pass
        // on an empty list.
        assertTrue(left.size() > 0);
        waitForTitles(act, left);

        // A row opens the house's page.
        row(list, 1).findViewById(R.id.houseContent).performClick();
        // The row passes its house id as a String extra, and that id must name the house in the
        // first row.
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject house = server.data.find("houses", "id", detail.getStringExtra("houseId"));
        assertEquals(titles(act).get(0), house.optString("name"));
    }

    @Test
    public void theMetroAndDistanceFiltersKeepTheHousesNearby() throws Exception {
        final HouseListActivity act = open(new Intent().putExtra("CALLER_PARAMS", 3));
        waitFor(() -> ((ListView) act.findViewById(R.id.list_view)).getAdapter().getCount() == 22);
        // 地铁 → 地铁1号线 → 岗厦: the houses within 1 km of the station.
        act.findViewById(R.id.btnDistrict).performClick();
        // The left, middle and right picks choose the metro tab, the line and the station; the
        // expected houses are those whose building lies within 1000 m of the station's
        // coordinates.
        pick(R.id.list_left, 1);
        pick(R.id.list_middle, 1);
        waitFor(() -> popupList(R.id.list_right).getAdapter().getCount() > 3);
        pick(R.id.list_right, 3);
        assertEquals("岗厦", ((TextView) act.findViewById(R.id.labelDistrict)).getText().toString());
        final JSONObject station = server.data.find("railStations", "name", "岗厦");
        waitForTitles(act, houses((h, b) -> DistanceUtil.getDistance(new LatLng(station.optDouble("lat"), station.optDouble("lng")),
                new LatLng(b.optDouble("lat"), b.optDouble("lng"))) <= 1000));

        // 距离 → 1公里内, from the device's fix (the location stand-in's default).
        act.findViewById(R.id.btnDistrict).performClick();
        pick(R.id.list_left, 2);
        pick(R.id.list_middle, 1);
        assertEquals("1公里内", ((TextView) act.findViewById(R.id.labelDistrict)).getText().toString());
        // The expected houses are those whose building lies within 1000 m of this fix, the point
        // the screen is expected to use.
        final LatLng fix = new LatLng(22.545324, 114.066476);
        List<String> near = houses((h, b) -> DistanceUtil.getDistance(fix, new LatLng(b.optDouble("lat"), b.optDouble("lng"))) <= 1000);
        // Between 1 and 19 results keeps the check meaningful and fits the result in one page of
        // 20, so the row count can match without loading more.
        assertTrue(near.size() > 0 && near.size() < 20);
        waitForTitles(act, near);
    }

    @Test
    public void theLivingAreasHouseListShowsItsHousesOnly() throws Exception {
        // As the living area's house-shop entry opens it.
        final HouseListActivity act = open(new Intent().putExtra("livingAreaId", "2")
                .putExtra("livingTitle", "香蜜湖生活圈").putExtra("forShop", "true"));
        // livingAreaId and forShop are String extras, and only that area's houses may show.
        waitForTitles(act, houses((h, b) -> b.optInt("livingAreaId") == 2));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEmptyAnswerEndsTheLoading() throws Exception {
        final HouseListActivity act = open(new Intent().putExtra("CALLER_PARAMS", 3));
        final ListView list = act.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 22);
        // With 22 entries, position 21 is the footer; its first child is the label that is tapped
        // and read.
        final TextView footer = (TextView) ((ViewGroup) row(list, 21)).getChildAt(0);

        // The network drops while page 2 loads: the footer may be tapped again, and brings page 2.
        server.stop();
        footer.performClick();
        // After the failure, the footer label goes back to 查看更多 so it can be tapped again.
        waitFor(() -> footer.getText().toString().equals("查看更多"));
        server = new StubServer(0);
        // The new server's url is written to Const.HOST and Const.SERVER so the screen's next
        // request reaches it.
        Const.HOST = Const.SERVER = server.url();
        footer.performClick();
        waitFor(() -> list.getAdapter().getCount() == 42);
        // 40 distinct titles show that page 2 added new houses and did not repeat page 1.
        assertEquals(40, new HashSet<>(titles(act)).size());

        // 总价: 200万以下 holds no house: the list says so and stops asking for pages.
        act.findViewById(R.id.btnSumPrice).performClick();
        pick(R.id.list_view, 1);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // A hidden footer means the list will ask for no further pages.
        assertEquals(View.GONE, footer.getVisibility());
    }
}
