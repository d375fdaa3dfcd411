/*
 * Robolectric tests of the favourites screen. One serves both paged lists from stubbed backend
 * handlers to check that a failed page is asked again and that reused rows clear their prices. The
 * other keeps a building as a favourite, then walks all five tabs, checking each list's rows and
 * the screen each first row opens. The helpers read rows straight from each list's adapter by
 * position, skipping header and footer rows, and read taps back as the Intent the activity
 * recorded. A one-element busy array shared by a test and its handlers switches the stub between
 * error and data while the screen runs.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldanor.appv2.utils.MemberUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserFavoriteActivityTest extends BackendTest {

    /** The texts of one view of each row of the list inside the tab (the header row counts no item). */
    private static String texts(View tab, int textId) {
        // Every tab holds its own list under the same view id, so the lookup is scoped to the tab
        // view rather than the activity.
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // Positions run from the first item after the headers to the last before the footers, so a
        // loading footer never adds a text; rows are joined with "|", and an empty list gives "".
        for (int pos = list.getHeaderViewsCount(); pos < adapter.getCount() - list.getFooterViewsCount(); pos++) {
            // Passing null as convertView makes the adapter inflate and bind a new row each time,
            // so the texts reflect the adapter's current data.
            View row = adapter.getView(pos, null, list);
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(textId)).getText());
        }
        return sb.toString();
    }

    /** Taps the first row of the list inside the tab; answers the screen it opened. */
    private static Intent tapFirst(Activity act, View tab) {
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // The first item sits right after the header rows, so its position equals the header
        // count.
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        return shadowOf(act).getNextStartedActivity();
    }

    /** The backend's first favourite of a kind, as zhangsan's list gives it. */
    private JSONObject firstOf(String list) throws Exception {
        // The query asks the real backend for page 1 of the test member's list. The \A delimiter
        // makes Scanner return the whole body as one token, and the first array element is taken.
        try (Scanner in = new Scanner(new URL(server.url() + "/appv2.do?" + list + "&memberId=zhangsan&page=1").openStream(), "UTF-8")) {
            return new JSONArray(in.useDelimiter("\\A").next()).getJSONObject(0);
        }
    }

    /** Serves the list: page 1 and 2 one row each, then no more; an error object while busy. */
    private void serve(String list, boolean[] busy, JSONObject page1, JSONObject page2) {
        // The flag is read on every request, so a test can flip busy[0] between taps. Pages 1 and
        // 2 each answer one row, and any other page an empty array, which ends the list.
        server.on("/appv2.do?" + list, p -> busy[0] ? new JSONObject().put("success", false).put("msg", "系统繁忙")
                : "1".equals(p.get("page")) ? new JSONArray().put(page1)
                : "2".equals(p.get("page")) ? new JSONArray().put(page2) : new JSONArray());
    }

    @Test
    public void aPageAnsweredWithAnErrorIsAskedAgainAndEachRowShowsItsOwnPrice() throws Exception {
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        // The page-1 building gets a price and a rising trend. Its page-2 copy is made through
        // toString, so removing the price from the copy leaves the original untouched, and the
        // distinct id 99 keeps the two rows apart.
        JSONObject building = firstOf("favoriteBuildingList").put("averagePrice", 60000).put("housePriceTend", "上升");
        JSONObject plainBuilding = new JSONObject(building.toString()).put("id", 99).put("housePriceTend", "持平");
        plainBuilding.remove("averagePrice");
        JSONObject house = firstOf("favoriteHouseList");
        // The page-2 house is likewise a separate copy, stripped of both prices.
        JSONObject plainHouse = new JSONObject(house.toString()).put("id", 99);
        plainHouse.remove("sumPrice");
        plainHouse.remove("unitPrice");
        boolean[] busy = {false};
        serve("favoriteBuildingList", busy, building, plainBuilding);
        serve("favoriteHouseList", busy, house, plainHouse);

        UserFavoriteActivity act = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
        ListView buildings = (ListView) act.findViewById(R.id.tabBuilding).findViewById(R.id.list_view);
        ListView houses = (ListView) act.findViewById(R.id.tabHouse).findViewById(R.id.list_view);
        for (ListView list : new ListView[]{buildings, houses}) {
            // The three adapter positions are the header, the one page-1 row, and the load-more
            // footer at position 2, whose first child is the footer's text.
            waitFor(() -> list.getAdapter().getCount() == 3);
            TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0);
            // Page 2 fails: the footer stops loading, and the next tap asks for page 2 again.
            busy[0] = true;
            more.performClick();
            waitFor(() -> more.getText().toString().equals("查看更多"));
            busy[0] = false;
            more.performClick();
            waitFor(() -> list.getAdapter().getCount() == 4);
        }

        // A row without prices, drawn into the row of one with them (as scrolling reuses rows), shows none.
        View row = buildings.getAdapter().getView(1, null, buildings);
        assertEquals("60000", ((TextView) row.findViewById(R.id.textPrice)).getText().toString());
        buildings.getAdapter().getView(2, row, buildings);
        assertEquals("", ((TextView) row.findViewById(R.id.textPrice)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.imagePriceArrow)).getDrawable());
        row = houses.getAdapter().getView(1, null, houses);
        // The house rows are checked the same way for both price fields.
        houses.getAdapter().getView(2, row, houses);
        assertEquals("", ((TextView) row.findViewById(R.id.totalPrice)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.buildingPrice)).getText().toString());
    }

    @Test
    public void showsTheFiveKindsOfFavouritesAndOpensThem() throws Exception {
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        // A building kept as a favourite on its own page.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BuildingDetailActivity.class).putExtra("buildingId", "2");
        BuildingDetailActivity building = Robolectric.buildActivity(BuildingDetailActivity.class, it).setup().get();
        waitFor(() -> "星河明居".equals(((TextView) building.findViewById(R.id.buildingName)).getText().toString()));
        // Idling runs the building page's pending main-thread work before the favourite button is
        // tapped; the toast then marks the backend's answer.
        shadowOf(Looper.getMainLooper()).idle();
        building.findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btnFavorite).performClick();
        UserFavoriteActivity act = Robolectric.buildActivity(UserFavoriteActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        TabHost tabs = (TabHost) act.findViewById(R.id.tabHost);
        View buildings = act.findViewById(R.id.tabBuilding);
        View houses = act.findViewById(R.id.tabHouse);
        View diaries = act.findViewById(R.id.tabDiary);
        // The wait ends only when the building list has three rows, so it includes the one just
        // kept, and the house and diary tabs have rows.
        waitFor(() -> texts(buildings, R.id.txtBuildingName).split("\\|").length == 3
                && !texts(houses, R.id.title).isEmpty() && !texts(diaries, R.id.textView).isEmpty());

        assertEquals("星河明居|后海湾畔|中心天元", texts(buildings, R.id.txtBuildingName));
        // The newly kept building is listed first, and its row opens the page of building 2.
        assertEquals("2", tapFirst(act, buildings).getStringExtra("buildingId"));

        tabs.setCurrentTabByTag("tabHouse");
        assertEquals("中心天元 南三房 114平", texts(houses, R.id.title));
        Intent house = tapFirst(act, houses);
        assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
        assertEquals("3", house.getStringExtra("houseId"));

        tabs.setCurrentTabByTag("tabAR");
        // Idling after the switch runs work posted by the tab change before the report list is
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager reports = (ViewPager) act.findViewById(R.id.reportPager);
        waitFor(() -> reports.getAdapter().getCount() == 1);
        // instantiateItem builds the pager's first page directly, giving its view without
        // scrolling.
        View report = (View) reports.getAdapter().instantiateItem(reports, 0);
        assertEquals("福田中心区片区报告", ((TextView) report.findViewById(R.id.txtReportTitle)).getText().toString());
        report.findViewById(R.id.itemAreaReport).performClick();
        // The report item opens its screen only after an asynchronous step, so the test waits for
        // a recorded Intent before reading its title.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals("福田中心区片区报告", shadowOf(act).getNextStartedActivity().getStringExtra("title"));

        tabs.setCurrentTabByTag("tabDynamicReport");
        shadowOf(Looper.getMainLooper()).idle();
        View analysis = act.findViewById(R.id.tabDynamicReport);
        waitFor(() -> !texts(analysis, R.id.title).isEmpty());
        assertEquals("深圳二手房大数据月报(11月)", texts(analysis, R.id.title));
        assertEquals("7", tapFirst(act, analysis).getStringExtra("dynamicReportId"));

        tabs.setCurrentTabByTag("tabDiary");
        assertEquals("科苑学府学位房调研", texts(diaries, R.id.textView));
        Intent diary = tapFirst(act, diaries);
        assertEquals(DiaryDetailActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("4", diary.getStringExtra("diaryId"));
    }
}
