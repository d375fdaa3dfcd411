/*
 * Tests the 置业报告 pager of the main screen against the stub backend. Each test seeds or changes the
 * backend's district reports and summaries and opens the sub-tab through
 * ReportListFragmentTest.startApp and its button. It reads pages from the views the adapter has
 * cached. adapter.getCount() tracks how many reports and summaries have arrived, so its value
 * shows which page requests were made. The tests cover paging by button and by swipe, the search
 * keyword, opening a report's images or a summary's screen with its diaries, and favouriting with
 * and without a signed-in member.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.widget.CommonImagePagerActivity;
import com.beldanor.client.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report tab's 置业报告: district reports, then district summaries, in a pager. */
public class AreaReportListFragmentTest extends BackendTest {

    /**
     * Opens the 置业报告 sub-tab and goes to its third page, so that the summaries are loaded too
     * (the city has six reports and four summaries).
     */
    private AreaReportListFragment open(MainActivity main) throws Exception {
        // Kept so the wait can tell when the container holds a new fragment rather than the one
        // already shown.
        Fragment before = main.getFragmentManager().findFragmentById(R.id.content);
        main.findViewById(R.id.btnReportAreaReport).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.content) != before);
        AreaReportListFragment frag = (AreaReportListFragment) main.getFragmentManager().findFragmentById(R.id.content);
        // All six reports fit on the first page.
        waitFor(() -> frag.adapter.getCount() == 6);
        ((ViewPager) frag.getView().findViewById(R.id.reportPager)).setCurrentItem(2);
        waitFor(() -> frag.adapter.getCount() == 10);
        ((ViewPager) frag.getView().findViewById(R.id.reportPager)).setCurrentItem(0);
        return frag;
    }

    /**
     * Only positions the pager has already created are cached, and others give null, so tests move
     * the pager before reading a page.
     */
    private static View page(AreaReportListFragment frag, int position) {
        return frag.adapter.pagerItemViewCache.get(position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The resource the favourite button's image came from; ic_heart means kept, ic_heart_hollow
     * means not kept.
     */
    private static int heart(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.btnFavorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesThroughReportsThenSummariesTwentyAtATimeAndSearches() throws Exception {
        // 19 older reports of the city, so that the reports fill a page and a half.
        for (int i = 1; i <= 19; i++) {
            // createdDate falls by one day as i rises, so 梅林旧报告19 is the oldest report and comes
            // last.
            server.data.insert("districtReports", new JSONObject().put("cityId", 1).put("areaId", 3)
                    .put("title", "梅林旧报告" + i).put("mainImage", server.url() + "/img/old.jpg")
                    .put("images", new JSONArray()).put("createdDate", String.format("2025-01-%02d 10:00:00", 20 - i)));
        }
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        main.findViewById(R.id.btnReportAreaReport).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.content) instanceof AreaReportListFragment);
        AreaReportListFragment frag = (AreaReportListFragment) main.getFragmentManager().findFragmentById(R.id.content);
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.reportPager);
        // The first page holds 20 of the 25 reports.
        waitFor(() -> frag.adapter.getCount() == 20 && page(frag, 0) != null);
        assertEquals("福田中心区片区报告", text(page(frag, 0), R.id.txtReportTitle));
        assertEquals("福田中心区", text(page(frag, 0), R.id.txtAreaName));

        // Paging on with 下一页: four pages before the end the next page of reports is asked, the
        // last one, and four pages before the end of the reports, the summaries.
        for (int i = 1; i <= 21; i++) {
            final int to = i;
            frag.getView().findViewById(R.id.btnAreaReportNext).performClick();
            waitFor(() -> pager.getCurrentItem() == to);
            // At 16, four pages before the end of 20, the second page of reports is asked for and
            // adds the last 5.
            if (i == 16) {
                waitFor(() -> frag.adapter.getCount() == 25);
            } else if (i < 21) {
                // Position 21 is skipped here because the summaries it asks for may or may not
                // have arrived yet.
                assertEquals(i < 16 ? 20 : 25, frag.adapter.getCount());
            }
        }
        waitFor(() -> "报告全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // All 25 reports plus the 4 summaries.
        assertEquals(25 + 4, frag.adapter.getCount());
        // Four clicks take the pager from 21 to 25.
        frag.getView().findViewById(R.id.btnAreaReportNext).performClick();
        frag.getView().findViewById(R.id.btnAreaReportNext).performClick();
        frag.getView().findViewById(R.id.btnAreaReportNext).performClick();
        frag.getView().findViewById(R.id.btnAreaReportNext).performClick();
        waitFor(() -> pager.getCurrentItem() == 25);
        // Position 24 is the last report and 25 the first summary.
        assertEquals("梅林旧报告19", text(page(frag, 24), R.id.txtReportTitle));
        assertEquals("福田中心区片区概要", text(page(frag, 25), R.id.txtReportTitle));
        frag.getView().findViewById(R.id.btnAreaReportPrev).performClick();
        waitFor(() -> pager.getCurrentItem() == 24);

        // The report search's keyword filters both lists.
        ShadowToast.reset();
        ReportListFragmentTest.search(main, "福田");
        waitFor(() -> "报告全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // The fragment is read again from the container after the search.
        AreaReportListFragment found = (AreaReportListFragment) main.getFragmentManager().findFragmentById(R.id.content);
        // Only one report and one summary match 福田.
        assertEquals(2, found.adapter.getCount());
        assertEquals("福田中心区片区报告", text(page(found, 0), R.id.txtReportTitle));
        assertEquals("福田中心区片区概要", text(page(found, 1), R.id.txtReportTitle));
    }

    @Test
    public void swipingOnWhileAPageIsAskedForAsksForNoOtherPage() throws Exception {
        // The same 25 reports as above, this time without images.
        for (int i = 1; i <= 19; i++) {
            server.data.insert("districtReports", new JSONObject().put("cityId", 1).put("areaId", 3)
                    .put("title", "梅林旧报告" + i).put("createdDate", String.format("2025-01-%02d 10:00:00", 20 - i)));
        }
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        main.findViewById(R.id.btnReportAreaReport).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.content) instanceof AreaReportListFragment);
        AreaReportListFragment frag = (AreaReportListFragment) main.getFragmentManager().findFragmentById(R.id.content);
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.reportPager);
        // Only the first page of reports has arrived.
        waitFor(() -> frag.adapter.getCount() == 20);
        // Three pages on before the second page of reports answers: that page is the only one asked.
        pager.setCurrentItem(16);
        pager.setCurrentItem(17);
        pager.setCurrentItem(18);
        // A second for the answers, then summaries are still to come.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // One more page of 5, not two.
        assertEquals(25, frag.adapter.getCount());
        // The summaries are not asked for until the pager comes within four pages of the end of
        // 25.
        assertFalse(ShadowToast.showedToast("报告全部加载完毕"));
        // Position 21 is four before the end of 25, so the summaries are asked for.
        pager.setCurrentItem(21);
        waitFor(() -> "报告全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(29, frag.adapter.getCount());
        pager.setCurrentItem(25);
        // Moving to 25 also made the pager create the page at 24, so both are in the cache.
        assertEquals("梅林旧报告19", text(page(frag, 24), R.id.txtReportTitle));
        assertEquals("福田中心区片区概要", text(page(frag, 25), R.id.txtReportTitle));
    }

    @Test
    public void aReportOpensItsImagesAndASummaryItsTextsAndDiaries() throws Exception {
        // 科技园片区概要 has no segmentation text.
        server.data.find("districtSummaries", "id", 2).remove("segmentationDesc");
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        AreaReportListFragment frag = open(main);
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.reportPager);
        // Six reports and four summaries, all loaded by open.
        assertEquals(6 + 4, frag.adapter.getCount());

        page(frag, 0).findViewById(R.id.itemAreaReport).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent images = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonImagePagerActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("福田中心区片区报告", images.getStringExtra("title"));
        // The screen gets the first report's first four stored images, in stored order.
        JSONArray stored = server.data.find("districtReports", "id", 1).getJSONArray("images");
        assertEquals(Arrays.asList(stored.getString(0), stored.getString(1), stored.getString(2), stored.getString(3)),
                images.getSerializableExtra("imageList"));

        // Moving there first makes the pager create the view of position 6.
        pager.setCurrentItem(6);
        page(frag, 6).findViewById(R.id.itemAreaReport).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // Built from the started intent, because Robolectric does not start it.
        AreaSummaryActivity act = Robolectric.buildActivity(AreaSummaryActivity.class, summary).setup().get();
        assertEquals("福田中心区片区概要", text(act.getWindow().getDecorView(), R.id.txtReportTitle));
        // Each text is indented with two full-width spaces.
        assertEquals("　　适合在CBD工作的改善家庭预算800万以上可选三房", text(act.getWindow().getDecorView(), R.id.txtContent1));
        assertEquals("　　以90-120平三房为主，次新房稀缺", text(act.getWindow().getDecorView(), R.id.txtContent2));
        // The summary pager has two pages.
        assertEquals(2, ((ViewPager) act.findViewById(R.id.summaryPager)).getAdapter().getCount());
        // The diaries of the summary's area (福田中心区: 中心天元), newest first.
        LinearLayout diaries = (LinearLayout) act.findViewById(R.id.diaryList);
        // The diaries arrive asynchronously.
        waitFor(() -> diaries.getChildCount() == 2);
        assertEquals("周末看中心天元，CBD的烟火气", text(diaries.getChildAt(0), R.id.textDiaryTitle));
        assertEquals("中心天元", text(diaries.getChildAt(0), R.id.textBuildingName));
        assertEquals("中心天元二次复看记录", text(diaries.getChildAt(1), R.id.textDiaryTitle));
        diaries.getChildAt(1).performClick();
        Intent diary = shadowOf(act).getNextStartedActivity();
        assertEquals(DiaryDetailActivity.class.getName(), diary.getComponent().getClassName());
        // The diary id travels as a string.
        assertEquals("2", diary.getStringExtra("diaryId"));

        pager.setCurrentItem(7);
        page(frag, 7).findViewById(R.id.itemAreaReport).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AreaSummaryActivity bare = Robolectric.buildActivity(AreaSummaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("　　适合互联网从业者学位房需求旺盛", text(bare.getWindow().getDecorView(), R.id.txtContent1));
        // With no segmentation text, only the indent is shown.
        assertEquals("　　", text(bare.getWindow().getDecorView(), R.id.txtContent2));
    }

    @Test
    public void favouritesAReportAndASummaryOnceLoggedIn() throws Exception {
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        AreaReportListFragment frag = open(main);
        // Tapping the heart while signed out toasts and opens the login screen.
        page(frag, 0).findViewById(R.id.btnFavorite).performClick();
        assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // zhangsan keeps 福田中心区片区报告 among his favourites.
        MemberUtils.getInstance().setCurrentMember(
                JsonUtils.jsonToBean(server.data.find("members", "id", "zhangsan").toString(), Member.class));
        // Opened again so the favourites are read for the signed-in member.
        frag = open(main);
        // An effectively final copy for the lambdas, since frag is reassigned above.
        AreaReportListFragment shown = frag;
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.reportPager);
        // The favourite state arrives asynchronously.
        waitFor(() -> heart(page(shown, 0)) == R.drawable.ic_heart);
        assertEquals(R.drawable.ic_heart_hollow, heart(page(frag, 1)));

        // Tapping a filled heart removes the favourite.
        page(frag, 0).findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> heart(page(shown, 0)) == R.drawable.ic_heart_hollow);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // The favourite is removed on the server as well, not only on screen.
        assertFalse(kept("districtReport", 1));

        pager.setCurrentItem(6);
        // Tapping a hollow heart on the first summary adds that summary as a favourite.
        page(frag, 6).findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> heart(page(shown, 6)) == R.drawable.ic_heart);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(kept("districtSummary", 1));
    }

    /** Whether zhangsan keeps the target among his favourites on the server. */
    private boolean kept(String type, long id) {
        // Scans every favourites record for zhangsan's entry of that type and target.
        for (JSONObject f : server.data.all("favorites")) {
            if (f.optString("memberId").equals("zhangsan") && f.optString("type").equals(type) && f.optLong("targetId") == id) {
                return true;
            }
        }
        return false;
    }
}
