/*
 * Checks that the deal and offer sub-tabs of a living area's page and of a building's page show
 * the figures the stub backend returns. The expected values come from posting the stats and
 * price-level queries through ReportListFragmentTest.post. Each tab's TextViews are read by id and
 * compared with those JSON fields, with money fields scaled through WAN first. On the living
 * area's page the sub-tabs hang off the activity's own fragment manager. On a building's page they
 * are children of the big-data fragment, so that fragment's child manager must run its pending
 * transactions before a sub-tab can be found.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldanor.appv2.utils.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;

/** The deal and offer big-data tabs of a living area's page and of a building's page. */
public class BigDataTabsTest extends BackendTest {

    /**
     * At most two fraction digits, and none when they are zero, so 12.5 prints as "12.5" and 12.0
     * as "12".
     */
    private static final DecimalFormat WAN = new DecimalFormat("#.##");

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scales a long by 0.0001 and formats it with WAN: 1234567 gives 123.4567, printed as
     * "123.46". A missing key reads as 0 through optLong and prints "0".
     */
    private static String wan(JSONObject o, String key) {
        return WAN.format(o.optLong(key) * 0.0001);
    }

    /**
     * Returns null until a fragment with that tag is in the activity's own manager, so it can be
     * polled inside waitFor.
     */
    private static View tab(Activity act, String tag) {
        Fragment f = act.getFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /** A deal or offer tab of a building's big-data tab. */
    private static View buildingTab(Activity act, String tag) {
        // The building's deal and offer tabs live in the big-data fragment's child manager, not
        // the activity's, so they are looked up through that helper.
        Fragment f = BuildingDetailActivityTest.bigDataTab(act, tag);
        return f == null ? null : f.getView();
    }

    @Test
    public void theLivingAreaAndBuildingTabsShowTheFiguresTheirHostsHandThem() throws Exception {
        // The living area's 90-day figures (the stats' second window).
        JSONObject area = ((JSONArray) ReportListFragmentTest.post(this, "/appv2.do?queryDealOfferStat",
                "cityId", "1", "livingAreaId", "1")).getJSONObject(1);
        // Index 1 of the stats array must be the 90-day window; this fails early if the backend
        // reorders its windows.
        assertEquals(90, area.getInt("statDays"));
        LivingAreaDetailActivity living = Robolectric.buildActivity(LivingAreaDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivingAreaDetailActivity.class).putExtra("livingAreaId", "1")).setup().get();
        TabHost tabs = (TabHost) living.findViewById(R.id.tabLivingAreaHost);
        // A tab shows the figures that have arrived when it is opened: the user taps 放盘大数据,
        // then 成交大数据 (Robolectric's TabHost draws no indicators, so the taps select the tabs).
        waitFor(() -> {
            // Switching away and back rebuilds tab 0 with whatever figures have arrived, and
            // executePendingTransactions applies the fragment swap now instead of on a later
            // looper pass; the loop repeats until dealQty matches.
            tabs.setCurrentTab(1);
            tabs.setCurrentTab(0);
            living.getFragmentManager().executePendingTransactions();
            View deal = tab(living, Const.FRAGMENT_TAG_DEAL_BIG_DATA);
            return deal != null && area.getString("dealQty").equals(text(deal, R.id.dealQty));
        });
        View deal = tab(living, Const.FRAGMENT_TAG_DEAL_BIG_DATA);
        assertEquals(area.getString("dealQty"), text(deal, R.id.dealQty));
        assertEquals(wan(area, "dealAmount"), text(deal, R.id.dealAmount));
        assertEquals(wan(area, "dealAvgPrice"), text(deal, R.id.dealAvgPrice));
        assertEquals(wan(area, "maxDealPrice"), text(deal, R.id.maxDealPrice));
        assertEquals(area.getString("maxDealBuildingName"), text(deal, R.id.maxDealBuildingName));
        assertEquals(area.getString("minDealBuildingName"), text(deal, R.id.minDealBuildingName));
        // Selecting tab 1 only queues the offer fragment, so the transaction is run before the
        // lookup below.
        tabs.setCurrentTab(1);
        living.getFragmentManager().executePendingTransactions();
        View offer = tab(living, Const.FRAGMENT_TAG_OFFER_BIG_DATA);
        assertEquals(area.getString("offerQty"), text(offer, R.id.offerQty));
        assertEquals(wan(area, "offerAmount"), text(offer, R.id.offerAmount));
        assertEquals(wan(area, "midOfferPrice"), text(offer, R.id.midOfferPrice));
        assertEquals(area.getString("midOfferBuildingName"), text(offer, R.id.midOfferBuildingName));

        // A building's price levels: rooms and area in place of the building names.
        JSONObject level = (JSONObject) ReportListFragmentTest.post(this, "/report.do?queryBuildingPriceLevel", "buildingId", "1");
        BuildingDetailActivity building = Robolectric.buildActivity(BuildingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuildingDetailActivity.class).putExtra("buildingId", "1")).setup().get();
        // Only the sub-tab's existence is awaited; the assertions below read its figures at once.
        waitFor(() -> buildingTab(building, Const.FRAGMENT_TAG_DEAL_BIG_DATA) != null);
        deal = buildingTab(building, Const.FRAGMENT_TAG_DEAL_BIG_DATA);
        assertEquals(level.getString("dealQty"), text(deal, R.id.dealQty));
        assertEquals(wan(level, "dealAvgPrice"), text(deal, R.id.dealAvgPrice));
        assertEquals(wan(level, "highestDealPrice"), text(deal, R.id.maxDealPrice));
        // Rooms and area are shown with unit suffixes, and the area is cut to an int, so 89.7
        // shows as "89平".
        assertEquals(level.getInt("highestDealPriceUnit") + "室", text(deal, R.id.maxDealRooms));
        assertEquals((int) level.getDouble("lowestDealPriceArea") + "平", text(deal, R.id.minDealArea));
        // On a building's page the building-name rows are hidden and the rooms rows shown in their
        // place.
        assertEquals(View.GONE, deal.findViewById(R.id.maxDealBuildingNameLayout).getVisibility());
        assertEquals(View.VISIBLE, deal.findViewById(R.id.maxDealRoomsLayout).getVisibility());
        // The building's sub-tab host reuses the tabLivingAreaHost id inside the big-data
        // fragment's view.
        TabHost buildingTabs = (TabHost) tab(building, Const.FRAGMENT_TAG_BUILDING_BIG_DATA).findViewById(R.id.tabLivingAreaHost);
        buildingTabs.setCurrentTab(1);
        // The offer tab's transaction is queued on the big-data fragment's child manager, so it is
        // run there and not on the activity's manager.
        building.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_BIG_DATA).getChildFragmentManager().executePendingTransactions();
        offer = buildingTab(building, Const.FRAGMENT_TAG_OFFER_BIG_DATA);
        assertEquals(level.getString("offerQty"), text(offer, R.id.offerQty));
        assertEquals(wan(level, "lowestOfferPrice"), text(offer, R.id.minOfferPrice));
        assertEquals(level.getInt("midOfferPriceUnit") + "室", text(offer, R.id.midOfferRooms));
        assertEquals((int) level.getDouble("highestOfferPriceArea") + "平", text(offer, R.id.maxOfferArea));
    }
}
