/*
 * Checks the daily market report dialog against the backend's own answers to the two report
 * endpoints it calls: per-window stats and per-window rankings. Each test first posts to those
 * endpoints itself to get expected values, then opens the dialog from the app start, the member
 * page or a living-area page and compares the shown texts. The dialog has three pager pages
 * (deals, offers, rankings) and window buttons that switch all pages at once. Rankings come from a
 * separate request, so their rows appear later than the stats. Closing the dialog must lead on to
 * the update check even if the rankings answer only after the close.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.client.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily market report: deals, offers and rankings on three pages, for 30, 90 or 180 days. */
public class DailyReportDlgFragmentTest extends BackendTest {

    /**
     * Reads a text view inside the dialog, not the activity, since the report's views live in the
     * dialog's own window.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Converts yuan to units of ten thousand with two decimals, the way prices are shown; for
     * example 123456 gives "12.35". Locale.ROOT keeps the decimal point a dot whatever the default
     * locale is.
     */
    private static String wan(long yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan / 10000.0);
    }

    /** The dialog an activity shows under the tag its callers give it, once its stats are shown. */
    private Dialog shown(Activity host) throws Exception {
        // The fragment is added asynchronously after the host starts, so the test polls for its
        // tag before asking it for its dialog.
        waitFor(() -> host.getFragmentManager().findFragmentByTag("dailyReportDlg") != null);
        Dialog d = ((DialogFragment) host.getFragmentManager().findFragmentByTag("dailyReportDlg")).getDialog();
        // The deal count stays empty until the stats request answers, so a filled count means the
        // first page is ready.
        waitFor(() -> !text(d, R.id.dealQty).isEmpty());
        return d;
    }

    /** Deals of the city's buildings in the last days of the market (the latest deal's date). */
    private int cityDeals(int days) {
        Set<String> ids = new HashSet<>();
        for (JSONObject b : server.data.all("buildings")) {
            if (b.optInt("cityId") == 1) {
                ids.add(b.optString("id"));
            }
        }
        // Starts empty because any date string sorts after "", so the first deal always replaces
        // it; ISO date strings sort in date order, so the loop keeps the latest date. With no
        // deals at all the parse below would fail.
        String today = "";
        for (JSONObject deal : server.data.all("deals")) {
            today = deal.optString("dealDate").compareTo(today) > 0 ? deal.optString("dealDate") : today;
        }
        // The window includes the latest day, so it starts days - 1 days earlier; a 30-day window
        // therefore starts 29 days before the latest deal date.
        String from = LocalDate.parse(today).minusDays(days - 1).toString();
        int n = 0;
        for (JSONObject deal : server.data.all("deals")) {
            // Counts only deals of city 1's buildings on or after the window's first day.
            if (ids.contains(deal.optString("buildingId")) && deal.optString("dealDate").compareTo(from) >= 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void appStartShowsDealsOffersAndRankingsPerPeriodThenChecksForUpdates() throws Exception {
        // The same endpoints the dialog calls; their answers give the expected texts, and the
        // first two checks tie them back to the raw deals.
        JSONArray stats = (JSONArray) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferStat", "cityId", "1");
        JSONObject ranking = (JSONObject) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferRanking", "cityId", "1");
        // Index 0 of the stats array is the 30-day window and index 1 the 90-day window.
        assertEquals(cityDeals(30), stats.getJSONObject(0).getInt("dealQty"));
        assertEquals(cityDeals(90), stats.getJSONObject(1).getInt("dealQty"));
        JSONObject days30 = stats.getJSONObject(0);
        JSONObject days90 = stats.getJSONObject(1);

        MainActivity main = ReportListFragmentTest.startApp(this).get();
        Dialog d = shown(main);
        assertEquals(days30.getString("date"), text(d, R.id.lastUpdateTime));
        assertEquals(days30.getString("dealQty"), text(d, R.id.dealQty));
        // Unlike prices, the deal amount is shown as a whole number of ten-thousands, rounded half
        // up; for example 1234567 yuan shows as "123".
        assertEquals(String.valueOf(Math.round(days30.getLong("dealAmount") / 10000.0)), text(d, R.id.dealAmount));
        assertEquals(wan(days30.getLong("dealAvgPrice")), text(d, R.id.dealAvgPrice));
        // Building names are shown wrapped in parentheses.
        assertEquals("(" + days30.getString("maxDealBuildingName") + ")", text(d, R.id.maxDealBuildingName));
        assertEquals(wan(days30.getLong("minDealPrice")), text(d, R.id.minDealPrice));

        // Swiped on: the offers of the same window, then its rankings.
        ViewPager pager = (ViewPager) d.findViewById(R.id.dailyReportPager);
        // Page 0 holds deals, page 1 offers and page 2 rankings, all for the selected window.
        pager.setCurrentItem(1);
        assertEquals(days30.getString("offerQty"), text(d, R.id.offerQty));
        assertEquals(wan(days30.getLong("offerAvgPrice")), text(d, R.id.offerAvgPrice));
        pager.setCurrentItem(2);
        // The rankings' late answer fills the closed dialog's last page; the app goes on with its update offer.
        LinearLayout dealHot = (LinearLayout) d.findViewById(R.id.rankDealHot);
        // Until the rankings answer, each block shows placeholder rows, the first one blank.
        final String hot30 = ranking.getJSONObject("stat30").getJSONArray("dealHotList").getJSONObject(0).getString("buildingName");
        // The rankings come from their own request, so the test polls until the first row of the
        // deal-hot block shows the 30-day list's top building.
        waitFor(() -> dealHot.getChildCount() > 0
                && hot30.equals(((TextView) dealHot.getChildAt(0).findViewById(R.id.textBuildingName)).getText().toString()));

        // 近90天: the second window's deals, offers and rankings.
        pager.setCurrentItem(0);
        // The 90-day button switches every page to the second window; the chosen button's text
        // turns white.
        d.findViewById(R.id.btnTwo).performClick();
        assertEquals(Color.WHITE, ((TextView) d.findViewById(R.id.btnTwo)).getCurrentTextColor());
        assertEquals(days90.getString("dealQty"), text(d, R.id.dealQty));
        assertEquals("(" + days90.getString("midDealBuildingName") + ")", text(d, R.id.midDealBuildingName));
        assertEquals(wan(days90.getLong("midDealPrice")), text(d, R.id.midDealPrice));
        pager.setCurrentItem(1);
        assertEquals(days90.getString("offerQty"), text(d, R.id.offerQty));
        assertEquals("(" + days90.getString("maxOfferBuildingName") + ")", text(d, R.id.maxOfferBuildingName));
        pager.setCurrentItem(2);
        // In the ranking answer, the second window's lists sit under the key "stat60".
        JSONObject hot = ranking.getJSONObject("stat60").getJSONArray("dealHotList").getJSONObject(0);
        LinearLayout hot90 = (LinearLayout) d.findViewById(R.id.rankDealHot);
        assertEquals(hot.getString("buildingName"), ((TextView) hot90.getChildAt(0).findViewById(R.id.textBuildingName)).getText().toString());
        // A tap on a ranked row opens the building's detail screen, passing that row's building
        // id.
        hot90.getChildAt(0).performClick();
        Intent building = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), building.getComponent().getClassName());
        assertEquals(hot.getString("buildingId"), building.getStringExtra("buildingId"));

        // 关闭: the dialog goes and the update check offers the backend's newer version.
        d.findViewById(R.id.btnClose).performClick();
        // The update check starts only after the close, so the test polls until its alert exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(d.isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(update).getTitle().toString());
        // The message must name the version string the backend reports.
        assertTrue(shadowOf(update).getMessage().toString().contains("1.5"));
    }

    @Test
    public void closedBeforeTheRankingsAnswerTheAppGoesOn() throws Exception {
        JSONObject ranking = (JSONObject) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferRanking", "cityId", "1");
        // The rankings answer only once the dialog is closed.
        CountDownLatch closed = new CountDownLatch(1);
        // Replaces the ranking handler: it blocks for up to 10 seconds until the latch is
        // released, then returns the answer fetched above, or null on timeout.
        server.on("/appv2.do?queryDealOfferRanking", p -> closed.await(10, TimeUnit.SECONDS) ? ranking : null);
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        Dialog d = shown(main);
        ((ViewPager) d.findViewById(R.id.dailyReportPager)).setCurrentItem(2);
        d.findViewById(R.id.btnClose).performClick();
        // Releases the ranking answer only after the close tap, so it arrives after the dialog is
        // gone.
        closed.countDown();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The rankings' late answer fills the closed dialog's last page; the app goes on with its update offer.
        LinearLayout dealHot = (LinearLayout) d.findViewById(R.id.rankDealHot);
        String hot30 = ranking.getJSONObject("stat30").getJSONArray("dealHotList").getJSONObject(0).getString("buildingName");
        // The late answer must still fill the closed dialog's views without breaking the app.
        waitFor(() -> hot30.equals(((TextView) dealHot.getChildAt(0).findViewById(R.id.textBuildingName)).getText().toString()));
        assertFalse(d.isShowing());
        // The update alert is still showing, so the late answer did not stop the flow after the
        // close.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theUserPageShowsTheCitysReportAndALivingAreaItsOwn() throws Exception {
        JSONObject city = ((JSONArray) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferStat", "cityId", "1")).getJSONObject(0);
        JSONObject area = ((JSONArray) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferStat",
                "cityId", "1", "livingAreaId", "1")).getJSONObject(0);
        // The two counts must differ; otherwise the checks below could not tell which query each
        // screen used.
        assertTrue(city.getInt("dealQty") != area.getInt("dealQty"));

        UserActivity user = Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)).setup().get();
        user.findViewById(R.id.btnDailyReport).performClick();
        // From the member page, the dialog shows the city-wide stats.
        assertEquals(city.getString("dealQty"), text(shown(user), R.id.dealQty));

        LivingAreaDetailActivity living = Robolectric.buildActivity(LivingAreaDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivingAreaDetailActivity.class).putExtra("livingAreaId", "1")).setup().get();
        living.findViewById(R.id.layouBigData).performClick();
        // From a living area's page, the same dialog shows that area's own stats, queried with its
        // livingAreaId.
        assertEquals(area.getString("dealQty"), text(shown(living), R.id.dealQty));
    }
}
