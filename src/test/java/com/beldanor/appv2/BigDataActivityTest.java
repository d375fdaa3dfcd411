/*
 * Checks BigDataActivity against what the stub backend returns. Tests first fetch the expected
 * answers straight from the backend with ReportListFragmentTest.post. They then open the screen
 * through the report tab's 大数据 button and compare its texts, charts and ranking rows. Helpers turn
 * yuan into the screen's 万 figures, and they reduce the six ranking blocks on screen and in a
 * ranking window to strings that can be compared. The period buttons pick the first, second or
 * third window of the stats and the stat30, stat60 or stat90 ranking.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.widget.hellocharts.model.Column;
import com.beldanor.appv2.widget.hellocharts.model.ColumnChartData;
import com.beldanor.appv2.widget.hellocharts.model.LineChartData;
import com.beldanor.appv2.widget.hellocharts.view.ColumnChartView;
import com.beldanor.appv2.widget.hellocharts.view.LineChartView;
import com.beldanor.client.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city's big data, opened from the report tab's 大数据. */
public class BigDataActivityTest extends BackendTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String wan(long yuan) {
        // Two decimals of 万 in Locale.ROOT, so the decimal point is always '.'. For example, 65432
        // yuan gives "6.54".
        return String.format(Locale.ROOT, "%.2f", yuan / 10000.0);
    }

    /** The first row's building name of each of the six ranking blocks. */
    private static String firstRows(BigDataActivity act) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.rankDealHot, R.id.rankDealUp, R.id.rankDealDown, R.id.rankOfferHot, R.id.rankOfferUp, R.id.rankOfferDown}) {
            LinearLayout block = (LinearLayout) act.findViewById(id);
            // An empty block gives "-", while a missing list below gives "", so the two strings
            // agree only once every block has rows.
            s.append(block.getChildCount() == 0 ? "-" : text(block.getChildAt(0), R.id.textBuildingName)).append('|');
        }
        return s.toString();
    }

    private static String firstRows(JSONObject stat) {
        StringBuilder s = new StringBuilder();
        for (String k : new String[]{"dealHotList", "dealUpList", "dealDownList", "offerHotList", "offerUpList", "offerDownList"}) {
            JSONArray list = stat.optJSONArray(k);
            // A missing list adds an empty entry.
            s.append(list == null ? "" : list.optJSONObject(0).optString("buildingName")).append('|');
        }
        return s.toString();
    }

    /** The deal and offer figures the screen shows against one window of the backend's stats. */
    private static void assertFigures(BigDataActivity act, JSONObject stat) throws Exception {
        View v = act.getWindow().getDecorView();
        assertEquals(stat.getString("dealQty"), text(v, R.id.dealQty));
        // The total is rounded to whole 万. For example, 1234567 yuan gives 123.4567 and shows
        // "123".
        assertEquals(String.valueOf(Math.round(stat.getLong("dealAmount") / 10000.0)), text(v, R.id.dealAmount));
        assertEquals(wan(stat.getLong("dealAvgPrice")), text(v, R.id.dealAvgPrice));
        // Building names are shown in parentheses.
        assertEquals("(" + stat.getString("maxDealBuildingName") + ")", text(v, R.id.maxDealBuildingName));
        assertEquals(wan(stat.getLong("maxDealPrice")), text(v, R.id.maxDealPrice));
        assertEquals(wan(stat.getLong("minDealPrice")), text(v, R.id.minDealPrice));
        assertEquals(stat.getString("offerQty"), text(v, R.id.offerQty));
        assertEquals(wan(stat.getLong("offerAvgPrice")), text(v, R.id.offerAvgPrice));
        assertEquals("(" + stat.getString("midOfferBuildingName") + ")", text(v, R.id.midOfferBuildingName));
        assertEquals(wan(stat.getLong("midOfferPrice")), text(v, R.id.midOfferPrice));
    }

    /** Opens the screen as the report tab's 大数据 does. */
    private BigDataActivity open() throws Exception {
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        main.findViewById(R.id.btnBigData).performClick();
        // The intent the tab started; the screen is built from it because Robolectric does not
        // start it.
        Intent it = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BigDataActivity.class, it).setup().get();
    }

    @Test
    public void showsTheCitysFiguresChartsHotBuildingsAndRankingsPerPeriod() throws Exception {
        // Expected answers for city 1, fetched from the same backend before the screen exists.
        JSONArray stats = (JSONArray) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferStat", "cityId", "1");
        JSONObject ranking = (JSONObject) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferRanking", "cityId", "1");
        JSONArray offerPrices = (JSONArray) ReportListFragmentTest.post(this, "/report.do?queryMonthOfferPrice", "cityId", "1");
        JSONArray dealPrices = (JSONArray) ReportListFragmentTest.post(this, "/report.do?queryMonthDealPrice", "cityId", "1");
        JSONArray byPrice = (JSONArray) ReportListFragmentTest.post(this, "/report.do?queryOfferByAmountRange", "cityId", "1");
        JSONArray byRooms = (JSONArray) ReportListFragmentTest.post(this, "/report.do?queryOfferByRooms", "cityId", "1");
        JSONArray hot = (JSONArray) ReportListFragmentTest.post(this, "/report.do?queryTopDealBuilding", "cityId", "1");
        BigDataActivity act = open();

        LinearLayout hotRows = (LinearLayout) act.findViewById(R.id.hotBuildingLayout);
        // The rankings are asked for once the figures have answered; their blocks stay empty till then.
        final String ranked = firstRows(ranking.getJSONObject("stat30"));
        // Waits for every asynchronous load: the figures, the 30-day rankings, both kinds of chart
        // and the hot rows.
        waitFor(() -> !text(act.getWindow().getDecorView(), R.id.dealQty).isEmpty() && firstRows(act).equals(ranked)
                && ((LineChartView) act.findViewById(R.id.offerPriceChart)).getLineChartData() instanceof LineChartData
                && ((ColumnChartView) act.findViewById(R.id.priceQtyChart)).getColumnChartData() instanceof ColumnChartData
                && ((ColumnChartView) act.findViewById(R.id.roomsQtyChart)).getColumnChartData() instanceof ColumnChartData
                && hotRows.getChildCount() > 0);
        // The first window is the one shown at first.
        assertFigures(act, stats.getJSONObject(0));

        // Monthly offer (first line) and deal prices, under the months.
        LineChartData prices = (LineChartData) ((LineChartView) act.findViewById(R.id.offerPriceChart)).getLineChartData();
        assertEquals(2, prices.getLines().size());
        for (int i = 0; i < offerPrices.length(); i++) {
            assertEquals(offerPrices.getJSONObject(i).getString("month"), String.valueOf(prices.getAxisXBottom().getValues().get(i).getLabelAsChars()));
            // Chart values are floats; a delta of 0 demands exact equality.
            assertEquals(offerPrices.getJSONObject(i).getInt("offerAvgPrice"), prices.getLines().get(0).getValues().get(i).getY(), 0);
            assertEquals(dealPrices.getJSONObject(i).getInt("dealAvgPrice"), prices.getLines().get(1).getValues().get(i).getY(), 0);
        }
        // Listings per price range and per rooms.
        for (Object[] chart : new Object[][]{{R.id.priceQtyChart, byPrice}, {R.id.roomsQtyChart, byRooms}}) {
            ColumnChartData data = (ColumnChartData) ((ColumnChartView) act.findViewById((Integer) chart[0])).getColumnChartData();
            JSONArray expected = (JSONArray) chart[1];
            assertEquals(expected.length(), data.getColumns().size());
            for (int i = 0; i < expected.length(); i++) {
                Column c = (Column) data.getColumns().get(i);
                assertEquals(expected.getJSONObject(i).getString("classified"), String.valueOf(data.getAxisXBottom().getValues().get(i).getLabelAsChars()));
                // Each column's first value is the listing count.
                assertEquals(expected.getJSONObject(i).getInt("totalQty"), c.getValues().get(0).getValue(), 0);
            }
        }
        // The hot buildings, each opening its building.
        assertEquals(hot.length(), hotRows.getChildCount());
        assertEquals(hot.getJSONObject(0).getString("buildingName"), text(hotRows.getChildAt(0), R.id.buildingName));
        assertEquals(hot.getJSONObject(0).getString("averagePrice"), text(hotRows.getChildAt(0), R.id.averagePrice));
        hotRows.getChildAt(1).performClick();
        // The second hot row opens its own building, whose id travels as an extra.
        assertEquals(hot.getJSONObject(1).getString("buildingId"), shadowOf(act).getNextStartedActivity().getStringExtra("buildingId"));

        // 近3个月 and 近6个月: the second and third windows, figures and rankings.
        act.findViewById(R.id.btnThreeMonth).performClick();
        assertFigures(act, stats.getJSONObject(1));
        assertEquals(firstRows(ranking.getJSONObject("stat60")), firstRows(act));
        act.findViewById(R.id.btnSixMonth).performClick();
        assertFigures(act, stats.getJSONObject(2));
        assertEquals(firstRows(ranking.getJSONObject("stat90")), firstRows(act));
        LinearLayout dealDown = (LinearLayout) act.findViewById(R.id.rankDealDown);
        // The first row of the falling-deals ranking opens the building detail screen.
        dealDown.getChildAt(0).performClick();
        Intent building = shadowOf(act).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), building.getComponent().getClassName());
        assertEquals(ranking.getJSONObject("stat90").getJSONArray("dealDownList").getJSONObject(0).getString("buildingId"),
                building.getStringExtra("buildingId"));
    }

    @Test
    public void aPeriodTappedBeforeTheFiguresAnswerGivesWayToThe30DaysTheyShow() throws Exception {
        JSONArray stats = (JSONArray) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferStat", "cityId", "1");
        MainActivity main = ReportListFragmentTest.startApp(this).get();
        main.findViewById(R.id.btnBigData).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        // The figures answer only once 近3个月 has been tapped.
        CountDownLatch tapped = new CountDownLatch(1);
        // The handler holds the figures for up to ten seconds until the tap; if the tap never
        // comes, it answers null.
        server.on("/appv2.do?queryDealOfferStat", p -> tapped.await(10, TimeUnit.SECONDS) ? stats : null);
        BigDataActivity act = Robolectric.buildActivity(BigDataActivity.class, it).setup().get();
        // Tapped while the figures are still held back.
        act.findViewById(R.id.btnThreeMonth).performClick();
        tapped.countDown();
        waitFor(() -> !text(act.getWindow().getDecorView(), R.id.dealQty).isEmpty());
        assertFigures(act, stats.getJSONObject(0));
        int primary = ContextCompat.getColor(act, R.color.colorPrimary);
        // The answer shows the first window and highlights 近1个月 again, not the tapped button.
        assertEquals(primary, ((Button) act.findViewById(R.id.btnOneMonth)).getCurrentTextColor());
        assertTrue(primary != ((Button) act.findViewById(R.id.btnThreeMonth)).getCurrentTextColor());
        // Once the figures are in, the same tap takes effect.
        act.findViewById(R.id.btnThreeMonth).performClick();
        assertFigures(act, stats.getJSONObject(1));
        assertEquals(primary, ((Button) act.findViewById(R.id.btnThreeMonth)).getCurrentTextColor());
    }

    @Test
    public void aCityWithoutDealsOrListingsShowsNoDataAndSaysSo() throws Exception {
        // The backend holds no deals or listings for city 2.
        AppContext.getInstance().setCityId("2");
        BigDataActivity act = open();
        LinearLayout dealHot = (LinearLayout) act.findViewById(R.id.rankDealHot);
        // With no rows, the block's second child reads 暂无数据.
        waitFor(() -> "0".equals(text(act.getWindow().getDecorView(), R.id.dealQty)) && dealHot.getChildCount() == 4);
        assertEquals("暂无数据", text(dealHot.getChildAt(1), R.id.textBuildingName));
        assertEquals("0", text(act.getWindow().getDecorView(), R.id.offerQty));
        // A missing figure shows as "0.00", and the missing building name as empty parentheses.
        assertEquals("0.00", text(act.getWindow().getDecorView(), R.id.maxDealPrice));
        assertEquals("()", text(act.getWindow().getDecorView(), R.id.maxDealBuildingName));
        // One toast for each of the three queries that answer nothing usable.
        waitFor(() -> ShadowToast.shownToastCount() >= 3);
        assertTrue(ShadowToast.showedToast("热门小区查询响应无效！"));
        assertTrue(ShadowToast.showedToast("房源价格分布查询响应无效！"));
        assertTrue(ShadowToast.showedToast("房源居室分布查询响应无效！"));
        // No hot rows are added.
        assertEquals(0, ((LinearLayout) act.findViewById(R.id.hotBuildingLayout)).getChildCount());
    }
}
