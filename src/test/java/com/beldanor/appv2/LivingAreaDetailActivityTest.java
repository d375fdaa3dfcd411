/*
 * Robolectric tests of the living-area detail screen. open starts LivingAreaDetailActivity with a
 * livingAreaId and waits until the title changes from its placeholder; the tests then check the
 * figures, rankings, diaries, news and houses on sale, and that each entry starts the right screen
 * with the right extras. startedScreen takes the next started intent into a one-slot array, so
 * callers can check its extras as well as its class. The last test uses holdBack to keep the
 * area's answer back until the screen is destroyed.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.beldanor.appv2.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LivingAreaDetailActivityTest extends BackendTest {

    /** Opens a living area as its list row does. */
    private LivingAreaDetailActivity open(String livingAreaId) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LivingAreaDetailActivity.class)
                .putExtra("livingAreaId", livingAreaId);
        final LivingAreaDetailActivity act = Robolectric.buildActivity(LivingAreaDetailActivity.class, it).setup().get();
        // The title keeps the placeholder 生活圈 until the area's answer is applied, so a different
        // title marks the area as loaded.
        waitFor(() -> !text(act, R.id.textTitleName).equals("生活圈"));
        return act;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The texts of the views with the given id inside a container, in order. */
    private static List<String> texts(View parent, int id) {
        List<String> found = new ArrayList<>();
        // A view matches only when both the id and the TextView type fit; the parent is checked
        // before its children, so results follow depth-first layout order.
        if (parent.getId() == id && parent instanceof TextView) {
            found.add(((TextView) parent).getText().toString());
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) parent).getChildAt(i), id));
            }
        }
        return found;
    }

    private static String startedScreen(Activity act, Intent[] started) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // With none started it returns null, and getComponent then throws.
        started[0] = shadowOf(act).getNextStartedActivity();
        return started[0].getComponent().getClassName();
    }

    @Test
    public void theAreaShowsItsFiguresRankingsDiariesAndHousesPageByPage() throws Exception {
        final LivingAreaDetailActivity act = open("1");
        assertEquals("福田CBD生活圈", text(act, R.id.textTitleName));
        assertEquals(592, server.data.find("livingAreas", "id", 1).getInt("viewCount"));
        // equals checks order too: each ranking entry is the building name followed by its count
        // in parentheses.
        waitFor(() -> texts(act.findViewById(R.id.rankDealHot), R.id.textBuildingName)
                .equals(Arrays.asList("星河明居(2套)", "中心天元(1套)")));
        // values is read by reflection, and a non-empty list shows the radar chart has received
        // its data.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(act.findViewById(R.id.houseRadarView), "values")).isEmpty());
        // The deal big data of 90 days, then the offer tab's.
        waitFor(() -> "13".equals(text(act, R.id.dealQty)));
        ((TabHost) act.findViewById(R.id.tabLivingAreaHost)).setCurrentTab(1);
        // offerQty may be missing until the offer tab's content exists, hence the null check
        // before reading it.
        waitFor(() -> act.findViewById(R.id.offerQty) != null && !text(act, R.id.offerQty).isEmpty());

        assertEquals(Arrays.asList("周末看中心天元，CBD的烟火气", "中心天元二次复看记录"),
                texts(act.findViewById(R.id.diaryRowParent), R.id.textView));
        ((ViewGroup) act.findViewById(R.id.diaryRowParent)).getChildAt(1).performClick();
        Intent[] started = new Intent[1];
        assertEquals(DiaryDetailActivity.class.getName(), startedScreen(act, started));
        // The second diary row opens diary 2, and the id is passed as a String.
        assertEquals("2", started[0].getStringExtra("diaryId"));

        // Eleven houses are on sale in the area: ten, then the last one on "more".
        final LinearLayout houses = (LinearLayout) act.findViewById(R.id.tableOnSale);
        // Ten houses show first; the tap on more adds the eleventh.
        waitFor(() -> houses.getChildCount() == 10);
        act.findViewById(R.id.textMoreHouse).performClick();
        waitFor(() -> houses.getChildCount() > 10);
        // 11 distinct titles in 11 rows means the extra page repeated no house.
        assertEquals(11, new HashSet<>(texts(houses, R.id.title)).size());
        assertEquals(11, houses.getChildCount());
        houses.getChildAt(0).findViewById(R.id.houseContent).performClick();
        assertEquals(HouseDetailActivity.class.getName(), startedScreen(act, started));
    }

    @Test
    public void theEntriesOpenTheirScreensForTheArea() throws Exception {
        LivingAreaDetailActivity act = open("1");
        Intent[] started = new Intent[1];

        act.findViewById(R.id.imageBuildDegree).performClick();
        assertEquals(LivingBuildingListActivity.class.getName(), startedScreen(act, started));
        assertEquals("BUILDING_COMMON_TAG_DEGREE_HOUSE", started[0].getStringExtra("tagIdentifier"));
        // Building the started screen from the captured intent checks that it honours
        // tagIdentifier; comparing sets ignores row order.
        final LivingBuildingListActivity list = Robolectric.buildActivity(LivingBuildingListActivity.class, started[0]).setup().get();
        waitFor(() -> new HashSet<>(LivingAreaFragmentTest.rows((XListView) list.findViewById(R.id.list_view), R.id.textView))
                .equals(new HashSet<>(Arrays.asList("中心天元", "星河明居"))));
        assertEquals("学位精选", text(list, R.id.buildingListTitle));

        act.findViewById(R.id.layoutGrapReport).performClick();
        assertEquals(GrapReportActivity.class.getName(), startedScreen(act, started));
        // The report image is expected as a full URL under the test server.
        assertEquals(server.url() + "/img/living1_report.jpg", started[0].getStringExtra("imageText"));

        act.findViewById(R.id.layoutHouseShop).performClick();
        assertEquals(HouseListActivity.class.getName(), startedScreen(act, started));
        assertEquals("1", started[0].getStringExtra("livingAreaId"));
        assertEquals("true", started[0].getStringExtra("forShop"));

        act.findViewById(R.id.imageSubway).performClick();
        assertEquals(BuildingSurroundMapActivity.class.getName(), startedScreen(act, started));
        assertEquals("PP_METRO", started[0].getStringExtra("surroundMapType"));
        // The 1e-9 delta allows for double comparison; 0 is the value used when the extra is
        // absent.
        assertEquals(22.545, started[0].getDoubleExtra("lat", 0), 1e-9);
        assertEquals("福田CBD生活圈", started[0].getStringExtra("buildingName"));
        ((MapView) act.findViewById(R.id.bmapView)).getMap().onMapClickListener.onMapClick(null);
        // A tap on the map opens the same surround-map screen as the subway icon.
        assertEquals(BuildingSurroundMapActivity.class.getName(), startedScreen(act, started));

        act.findViewById(R.id.btnFloatCustomService).performClick();
        assertEquals(ChatActivity.class.getName(), startedScreen(act, started));
        assertEquals("福田CBD生活圈", started[0].getStringExtra("livingTitle"));

        act.findViewById(R.id.layouBigData).performClick();
        // Running pending transactions adds the dialog fragment at once, so it can be found by its
        // tag.
        act.getFragmentManager().executePendingTransactions();
        DailyReportDlgFragment daily = (DailyReportDlgFragment) act.getFragmentManager().findFragmentByTag("dailyReportDlg");
        assertEquals("1", daily.livingAreaId);
    }

    @Test
    public void withoutAPictureReportTheEntrySaysSo() throws Exception {
        // Removing imageText before open means the area arrives without a report.
        server.data.find("livingAreas", "id", 9).remove("imageText");
        LivingAreaDetailActivity act = open("9");
        act.findViewById(R.id.layoutGrapReport).performClick();
        assertEquals("暂无图文报告！", ShadowToast.getTextOfLatestToast());
        // A null next intent proves the entry started nothing.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void theNewsTimelineShowsTheAreasArticlesAndOneOpensThatArticle() throws Exception {
        // The inserted article has listNo 1 for area 3, so it joins the existing article in
        // today's slot and the slot holds two.
        server.data.insert("livingArticles", new JSONObject().put("livingAreaId", 3).put("listNo", 1)
                .put("title", "梅林地铁站新出口开通").put("metaDescription", "梅林站C出口本周开通。"));
        final LivingAreaDetailActivity act = open("3");
        final LinearLayout today = (LinearLayout) act.findViewById(R.id.layoutView1);
        waitFor(() -> today.getChildCount() > 0);
        assertEquals(Arrays.asList("梅林交通出行指南"), texts(today, R.id.textTitle));
        assertEquals(Arrays.asList("梅林学校分布与学位政策"), texts(act.findViewById(R.id.layoutView2), R.id.textTitle));
        // layoutView4 has no article for area 3 and shows only its prompt text.
        assertEquals(Arrays.asList("暂无数据3"), texts(act.findViewById(R.id.layoutView4), R.id.textPrompt));

        // Today's slot has two articles: "加载更多" shows both, "收起" folds them again.
        today.getChildAt(0).findViewById(R.id.layoutLoadMore).performClick();
        // Expanded, the slot lists both articles in order, and the second row's label turns to 收起.
        assertEquals(Arrays.asList("梅林交通出行指南", "梅林地铁站新出口开通"), texts(today, R.id.textTitle));
        assertEquals("收起", texts(today.getChildAt(1), R.id.textLoadMore).get(0));

        // The inserted article opens with its title and description.
        today.getChildAt(1).performClick();
        Intent[] started = new Intent[1];
        assertEquals(LivingArticleDetailActivity.class.getName(), startedScreen(act, started));
        LivingArticleDetailActivity article = Robolectric.buildActivity(LivingArticleDetailActivity.class, started[0]).setup().get();
        assertEquals("梅林地铁站新出口开通", text(article, R.id.textTitle));
        assertEquals("梅林站C出口本周开通。", text(article, R.id.textDescription));
    }

    @Test
    public void theAreaMayArriveAfterTheUserLeft() throws Exception {
        // A slow network: the area's answer is held back until the user has left.
        final CountDownLatch answer = new CountDownLatch(1);
        // Requests to this path wait on the latch, so the area's answer stays held until
        // countDown.
        holdBack("/appv2.do?livingAreaDetail", answer);
        final LivingAreaDetailActivity act;
        try {
            Intent it = new Intent(RuntimeEnvironment.getApplication(), LivingAreaDetailActivity.class)
                    .putExtra("livingAreaId", "1");
            ActivityController<LivingAreaDetailActivity> screen = Robolectric.buildActivity(LivingAreaDetailActivity.class, it).setup();
            act = screen.get();
            act.findViewById(R.id.btnBack).performClick();
            screen.pause().stop().destroy();
        } finally {
            // Releasing the latch in finally frees the held request even if leaving the screen
            // throws.
            answer.countDown();
        }
        // The held answer is still applied to the destroyed activity object, and the test expects
        // that without a crash.
        waitFor(() -> text(act, R.id.textTitleName).equals("福田CBD生活圈"));
    }
}
