/*
 * Opens DynamicReportActivity with the link and id extras that a report row passes. It checks the
 * WebView's loaded URL, the view count the backend stores and the favourite toggle. The toggle is
 * judged both by the toolbar drawable and by the backend's favorites rows. kept scans every
 * favorites row for the member, the dynamicReport type and the target id, so it tells the stored
 * state apart from what the screen draws.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.MemberUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An analysis report's page, opened as its row in the list opens it. */
public class DynamicReportActivityTest extends BackendTest {

    private DynamicReportActivity open(JSONObject report) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DynamicReportActivity.class)
                .putExtra("link", report.getString("link")).putExtra("dynamicReportId", report.get("id").toString());
        return Robolectric.buildActivity(DynamicReportActivity.class, it).setup().get();
    }

    private static int fav(DynamicReportActivity act) {
        return shadowOf(((ImageView) act.findViewById(R.id.toolbarFav)).getDrawable()).getCreatedFromResId();
    }

    private boolean kept(String member, long reportId) {
        for (JSONObject f : server.data.all("favorites")) {
            // optString and optLong return "" and 0 for missing keys, so favorites rows without
            // these fields are skipped instead of throwing.
            if (f.optString("memberId").equals(member) && f.optString("type").equals("dynamicReport") && f.optLong("targetId") == reportId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheReportPageCountsTheViewAndTogglesTheFavourite() throws Exception {
        // Sets zhangsan directly from his members row instead of logging in, so no login request
        // is made.
        MemberUtils.getInstance().setCurrentMember(
                JsonUtils.jsonToBean(server.data.find("members", "id", "zhangsan").toString(), Member.class));
        JSONObject report = server.data.find("dynamicReports", "id", 7);
        int views = report.getInt("viewCount");
        DynamicReportActivity act = open(report);

        WebView web = (WebView) act.findViewById(R.id.webpage);
        assertEquals(report.getString("link"), shadowOf(web).getLastLoadedUrl());
        // Also fetches the link itself, to confirm the served page carries the report's title.
        assertTrue(ReportListFragmentTest.read(new URL(report.getString("link")).openStream()).contains("深圳二手房大数据月报(11月)"));
        // The wait polls the same JSON object the server holds, so a rise of one shows that the
        // screen's view request was counted.
        waitFor(() -> report.getInt("viewCount") == views + 1);
        // zhangsan keeps this report among his favourites.
        waitFor(() -> fav(act) == R.drawable.ic_fav_2);

        act.findViewById(R.id.toolbarFav).performClick();
        waitFor(() -> fav(act) == R.drawable.ic_fav_3);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(!kept("zhangsan", 7));
        act.findViewById(R.id.toolbarFav).performClick();
        waitFor(() -> fav(act) == R.drawable.ic_fav_2);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(kept("zhangsan", 7));

        act.findViewById(R.id.btnBack).performClick();
        // Back loads about:blank into the WebView before finishing the screen.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertTrue(act.isFinishing());
    }

    @Test
    public void favouriteWhileLoggedOutLeadsToTheLogin() throws Exception {
        // No member is set in this test, so the favourite button has nobody to save for.
        DynamicReportActivity act = open(server.data.find("dynamicReports", "id", 3));
        act.findViewById(R.id.toolbarFav).performClick();
        assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
