/*
 * Exercises DynamicReportListFragment2 inside MainActivity. The tests open the report tab, wait
 * for the fragment's itemAdapter to fill, read rows, drive the XListView's footer and
 * pull-to-refresh header, tap a row and search. The list's adapter is a HeaderViewListAdapter:
 * position 0 is the refresh header, the last position is the footer and the reports sit in
 * between. The helpers and the row indexes below rely on that layout. footer and pull are
 * package-visible.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldanor.appv2.widget.XListView;
import com.beldanor.client.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The report tab's 分析报告: the analysis reports of four types, newest first, 20 a page. */
public class DynamicReportListFragment2Test extends BackendTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list's footer row ("查看更多" / "正在加载...") or, with index 0, its header's text. */
    static TextView footer(XListView list) {
        // The last adapter position is the footer; getView builds it with no recycled view, and
        // its first child holds the text.
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return (TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    /** The header's content (its height follows the pull; 0 when closed). */
    private static ViewGroup header(XListView list) {
        // Position 0 is the header wrapper; its first child is the part whose height follows the
        // pull.
        return (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
    }

    /**
     * Fakes a drag: down at y 20, then ten moves 20 ms apart, each adding a tenth of the distance,
     * then up at 220 ms. A distance of 300 moves in 30-pixel steps to y 320.
     */
    static void pull(XListView list, float distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, 20 + distance * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 20 + distance, 0));
    }

    private DynamicReportListFragment2 open(MainActivity main) throws Exception {
        // Remembers the current content fragment, so the wait can tell when the tab click has
        // replaced it.
        Fragment before = main.getFragmentManager().findFragmentById(R.id.content);
        main.findViewById(R.id.btnReportDynamicReport).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.content) != before);
        return (DynamicReportListFragment2) main.getFragmentManager().findFragmentById(R.id.content);
    }

    /** The picture of each shown row, by its report's title. */
    private static java.util.Map<String, ImageView> pictures(XListView list) {
        java.util.Map<String, ImageView> m = new java.util.HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.title) != null) {
                m.put(text(list.getChildAt(i), R.id.title), (ImageView) list.getChildAt(i).findViewById(R.id.reportImage));
            }
        }
        return m;
    }

    @Test
    public void aReportWithoutAPictureShowsTheDefaultOneInARowThatHadAnother() throws Exception {
        // An extra report with no image key, which brings the list to 9.
        server.data.insert("dynamicReports", new JSONObject().put("type", "OTHER_REPORT").put("title", "无图报告").put("description", "无图")
                .put("link", server.url() + "/page/report3.html").put("createdDate", "2026-01-01 11:00:00"));
        DynamicReportListFragment2 frag = open(ReportListFragmentTest.startApp(this).get());
        XListView list = (XListView) frag.getView().findViewById(R.id.list_view);
        waitFor(() -> frag.itemAdapter.getCount() == 9);
        // Scrolled down, once the shown rows' pictures have loaded, till the last report shows.
        while (!pictures(list).containsKey("无图报告")) {
            waitFor(() -> {
                for (ImageView picture : pictures(list).values()) {
                    // A picture counts as loaded only as a BitmapDrawable that no resource created
                    // (id -1), which is a downloaded image. Scrolling waits for that, so recycled
                    // rows carry an earlier real picture into the new row that the final check
                    // inspects.
                    if (!(picture.getDrawable() instanceof BitmapDrawable) || shadowOf(picture.getDrawable()).getCreatedFromResId() != -1) {
                        return false;
                    }
                }
                return list.getChildCount() > 1;
            });
            // 120 pixels per round brings rows in and recycles others a few at a time.
            list.scrollListBy(120);
        }
        // The row without a picture must show item_def, not the bitmap left over from the recycled
        // view.
        assertEquals(R.drawable.item_def, shadowOf(pictures(list).get("无图报告").getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsSearchesRefreshesLoadsMoreAndOpensAReport() throws Exception {
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        DynamicReportListFragment2 frag = open(main);
        XListView list = (XListView) frag.getView().findViewById(R.id.list_view);
        // Eight reports of the four types (the two notices are left out), newest first.
        waitFor(() -> frag.itemAdapter.getCount() == 8 && list.getChildCount() > 1);
        View first = list.getChildAt(1);
        assertEquals("深圳二手房大数据月报(11月)", text(first, R.id.title));
        assertEquals("2026-11-28", text(first, R.id.reportDate));
        assertEquals("浏览(1290)", text(first, R.id.reportViewCount));
        assertEquals("收藏(2)", text(first, R.id.reportFavCount));
        assertEquals("2026年11月福田区楼市概况", text(list.getChildAt(2), R.id.title));

        // Load more: the second page is empty, the list stays and the footer stops loading.
        footer(list).performClick();
        // The loading text shows as soon as the footer is clicked, before the page returns.
        assertEquals("正在加载...", footer(list).getText().toString());
        // An empty second page raises the no-data toast, after which the footer text returns and
        // the count stays at 8.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("查看更多", footer(list).getText().toString());
        assertEquals(8, frag.itemAdapter.getCount());

        // Pulled down, the list loads its first page again and the header closes.
        pull(list, 300);
        // Right after the release the header shows the refreshing text; its height drops to 0 once
        // the refresh is done.
        assertEquals("正在刷新...", ((TextView) header(list).getChildAt(0)).getText().toString());
        waitFor(() -> header(list).getLayoutParams().height == 0);
        assertEquals(8, frag.itemAdapter.getCount());

        // A row opens its report's page.
        waitFor(() -> list.getChildCount() > 2);
        // Adapter position 2 is the second report, after the header, and its id is 3.
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicReportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("dynamicReportId"));
        assertEquals(server.url() + "/page/report3.html", open.getStringExtra("link"));

        // The report search's keyword.
        ReportListFragmentTest.search(main, "大数据");
        // The search puts a new fragment in the content slot instead of filtering this one, so the
        // wait looks for a different instance.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.content) != frag);
        DynamicReportListFragment2 found = (DynamicReportListFragment2) main.getFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> found.itemAdapter.getCount() == 2);
        // getItem(1) is the second of the two matching reports.
        assertEquals("深圳二手房大数据月报(10月)", ((com.beldanor.appv2.model.DynamicReport) found.itemAdapter.getItem(1)).getTitle());
    }
}
