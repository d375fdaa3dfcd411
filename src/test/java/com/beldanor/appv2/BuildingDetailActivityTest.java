/*
 * Drives a building's detail page against the stub server. It covers the header, tags, description
 * and basic info, the deal list and its expand link, the charts, paging of listings on scroll, the
 * big-data and basic-info tabs, the favourite toggle for a signed-in member and the login prompt
 * without one. open, texts, bigDataTab, login and favourite are package-level statics, so other
 * tests reach the same page and read its views the same way. Content that comes from the server is
 * awaited with waitFor. After a tab switch the main looper is idled so the fragment transaction
 * runs before the fragment is looked up.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.widget.hellocharts.view.ColumnChartView;
import com.beldanor.appv2.widget.hellocharts.view.LineChartView;

import lecho.lib.hellocharts.model.Line;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuildingDetailActivityTest extends BackendTest {

    /** Opens a building's page as the lists do, with its id as a String extra. */
    static BuildingDetailActivity open(String buildingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildingDetailActivity.class);
        intent.putExtra("buildingId", buildingId);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return; server content still arrives later, which is why callers wait.
        return Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
    }

    /** The texts of the TextViews under a view, in tree order. */
    static List<String> texts(View v) {
        // Depth-first walk: a TextView adds its text and stops, so TextView subclasses such as
        // buttons count too. A ViewGroup recurses into its children in index order, and any other
        // view adds nothing, so a tree without TextViews gives an empty list.
        List<String> list = new ArrayList<>();
        if (v instanceof TextView) {
            list.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return list;
    }

    /** A deal or offer tab of the big-data tab: a child of that tab's fragment. */
    static Fragment bigDataTab(android.app.Activity act, String tag) {
        // Returns null until the big-data fragment is attached; the deal and offer tabs are only
        // reachable through its child manager.
        Fragment big = act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BIG_DATA);
        return big == null ? null : big.getChildFragmentManager().findFragmentByTag(tag);
    }

    private int childCount(BuildingDetailActivity act, int id) {
        // Counts direct children only, so rows nested deeper are not counted.
        return ((ViewGroup) act.findViewById(id)).getChildCount();
    }

    /** Puts `n` more houses on sale in a building. */
    private void listHouses(int buildingId, int n) throws Exception {
        // Each house's name carries its index. The last digit of listDate cycles through 1 to 9
        // via i % 9 + 1, so i = 8 gives 9 and i = 9 would wrap back to 1.
        for (int i = 0; i < n; i++) {
            server.data.insert("houses", new JSONObject().put("buildingId", buildingId).put("name", "加推房源" + i)
                    .put("rooms", 2).put("halls", 1).put("area", 80).put("sumPrice", 600).put("source", "2")
                    .put("status", "active").put("listDate", "2026-01-0" + (i % 9 + 1)));
        }
    }

    @Test
    public void showsTheBuildingItsListingsDealsAndCharts() throws Exception {
        // Eight extra houses on building 1 make the on-sale list long enough for a second page,
        // checked at the end of this test.
        listHouses(1, 8);
        final BuildingDetailActivity act = open("1");
        // The first page fills tableOnSale with 10 children and the collapsed deal list shows 2
        // rows. The big-data fragment is awaited too, so the charts checked below have been bound.
        waitFor(() -> childCount(act, R.id.tableOnSale) == 10 && childCount(act, R.id.dealRecordRowParent) == 2
                && act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BIG_DATA) != null);

        assertEquals("中心天元", ((TextView) act.findViewById(R.id.buildingName)).getText().toString());
        assertEquals(List.of("CBD核心", "品牌开发商"), texts(act.findViewById(R.id.rowParent)));
        assertTrue(((TextView) act.findViewById(R.id.txtDesc)).getText().toString().startsWith("中心天元位于福田区"));
        List<String> basic = texts(act.findViewById(R.id.tableBasicInfo));
        assertEquals("装修状况：", basic.get(0));
        assertEquals("精装修", basic.get(1));
        assertTrue(basic.contains("开发商：") && basic.contains("中海地产"));
        assertTrue(childCount(act, R.id.diaryRowParent) > 0);

        // Latest deals: two, then all of them.
        int deals = 0;
        // Counts building 1's deals straight from the stub data; the expanded list must show
        // exactly that many rows.
        for (JSONObject d : server.data.all("deals")) {
            deals += d.optInt("buildingId") == 1 ? 1 : 0;
        }
        TextView more = act.findViewById(R.id.textMoreRecord);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The click expands the list to every deal and relabels the link.
        more.performClick();
        assertEquals(deals, childCount(act, R.id.dealRecordRowParent));
        assertEquals("收起", more.getText().toString());

        // Charts: one offer line and one deal line; the listings by price range and by rooms.
        List<Line> lines = ((LineChartView) act.findViewById(R.id.offerPriceChart)).getLineChartData().getLines();
        // One offer line and one deal line, the first with six points.
        assertEquals(2, lines.size());
        assertEquals(6, lines.get(0).getValues().size());
        assertEquals(5, ((ColumnChartView) act.findViewById(R.id.roomsQtyChart)).getColumnChartData().getColumns().size());
        assertEquals(6, ((ColumnChartView) act.findViewById(R.id.priceQtyChart)).getColumnChartData().getColumns().size());

        // Scrolling to the bottom loads the next listings.
        final NestedScrollView scroll = act.findViewById(R.id.nestedScrollView);
        // Scrolling by the content's full height reaches the bottom, which makes the page ask for
        // the next listings, bringing the table from 10 to 12.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> childCount(act, R.id.tableOnSale) == 12);
        assertEquals(View.GONE, act.findViewById(R.id.textNoHouse).getVisibility());
    }

    @Test
    public void theBigDataTabShowsTheFiguresAndChartsAndTheBasicInfoTabTheFacts() throws Exception {
        final BuildingDetailActivity act = open("1");
        waitFor(() -> bigDataTab(act, Const.FRAGMENT_TAG_DEAL_BIG_DATA) != null);
        View big = act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BIG_DATA).getView();

        // The average price shows as digits only, with no unit or separator.
        assertTrue(((TextView) big.findViewById(R.id.avgPrice)).getText().toString().matches("\\d+"));
        assertTrue(((TextView) big.findViewById(R.id.dealUpOrDown)).getText().toString().startsWith("销量"));
        assertEquals("3栋", ((TextView) big.findViewById(R.id.mostOfferUnit)).getText().toString());
        assertEquals(View.VISIBLE, big.findViewById(R.id.layoutMainLine).getVisibility());
        // The price chart: one offer line and one deal line, a point a month each.
        List<Line> lines = ((LineChartView) big.findViewById(R.id.chartMainLine)).getLineChartData().getLines();
        assertEquals(2, lines.size());
        assertEquals(6, lines.get(0).getValues().size());
        assertEquals(6, lines.get(1).getValues().size());
        // The cycle chart's first line carries twelve points.
        assertEquals(12, ((LineChartView) big.findViewById(R.id.chartCycleView)).getLineChartData().getLines().get(0).getValues().size());

        // The deal sub-tab: the deals' count and highest, middle and lowest prices.
        View deal = bigDataTab(act, Const.FRAGMENT_TAG_DEAL_BIG_DATA).getView();
        assertTrue(Integer.parseInt(((TextView) deal.findViewById(R.id.dealQty)).getText().toString()) > 0);
        assertTrue(((TextView) deal.findViewById(R.id.maxDealRooms)).getText().toString().matches("\\d室"));

        // The offer sub-tab, then the basic-info tab.
        ((TabHost) big.findViewById(R.id.tabLivingAreaHost)).setCurrentTab(1);
        // Runs the fragment transaction the tab switch posted, so the offer tab exists for the
        // lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View offer = bigDataTab(act, Const.FRAGMENT_TAG_OFFER_BIG_DATA).getView();
        assertEquals("4", ((TextView) offer.findViewById(R.id.offerQty)).getText().toString());
        ((TabHost) act.findViewById(R.id.tabBuildingHost)).setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment basic = act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BASIC_INFO);
        // containsAll only needs these labels and the value among the texts, in any order.
        assertTrue(texts(basic.getView()).containsAll(List.of("容积率：", "6.2", "所属片区：")));
    }

    @Test
    public void withoutTheBuildingsDetailItsDiaryButtonAndBasicInfoTabWait() throws Exception {
        // Every building-detail request throws, while the page's other requests are still served.
        server.on("/appv2.do?buildingDetail", p -> {
            throw new IllegalStateException("detail down");
        });
        final BuildingDetailActivity act = open("1");
        // The rest of the page still loads.
        waitFor(() -> act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BIG_DATA) != null);
        act.findViewById(R.id.btnDiary).performClick();
        // Without the detail, a tap on the diary button starts no activity.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        ((TabHost) act.findViewById(R.id.tabBuildingHost)).setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment basic = act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BASIC_INFO);
        // An empty list means no TextView at all under the tab's view, not merely empty ones.
        assertEquals(List.of(), texts(basic.getView()));
    }

    /** Signs a member in through the app's own login. */
    static void login(BackendTest test, String userName, String password) throws Exception {
        // A one-element array lets the anonymous callback set a flag the waitFor lambda can read,
        // since captured locals must be effectively final.
        final boolean[] done = {false};
        MemberUtils.login(userName, password, new MemberUtils.LoginResult() {
            @Override
            public void onLoginSuccess() {
                done[0] = true;
            }

            @Override
            public void onLoginFailed() {
            }
        });
        test.waitFor(() -> done[0]);
    }

    /** Whether the server keeps the member's favourite. */
    static boolean favourite(StubServer server, String memberId, String type, int targetId) {
        // Linear scan over the stub's favorites table, matching memberId and type as strings and
        // targetId as an int.
        for (JSONObject f : server.data.all("favorites")) {
            if (f.optString("memberId").equals(memberId) && f.optString("type").equals(type) && f.optInt("targetId") == targetId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMemberTakesTheBuildingOutOfFavouritesAndBackIn() throws Exception {
        login(this, "zhangsan", "123456");
        final BuildingDetailActivity act = open("1");
        final ImageView heart = act.findViewById(R.id.btnFavorite);
        // A filled heart means the signed-in member already has building 1 among favourites in the
        // stub data.
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart);

        heart.performClick();
        // The icon swap is awaited because it follows the server's answer to the tap, and the
        // toast and stored favourite are then checked to agree with it.
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_hollow);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(favourite(server, "zhangsan", "building", 1));

        heart.performClick();
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(favourite(server, "zhangsan", "building", 1));
    }

    @Test
    public void withoutAMemberTheHeartAsksForTheLogin() throws Exception {
        final BuildingDetailActivity act = open("1");
        // The name showing means the page has loaded before the heart is tapped.
        waitFor(() -> ((TextView) act.findViewById(R.id.buildingName)).getText().length() > 0);
        act.findViewById(R.id.btnFavorite).performClick();
        assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the login screen, the page finishes itself.
        assertTrue(act.isFinishing());
    }
}
