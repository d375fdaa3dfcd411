/*
 * Checks the map find-house tab against the test backend's own records: each test reads the rows
 * in server.data, works out what the map should show in its current view, then compares this with
 * the markers the map holds, identifying each marker by the "type" string in its extra bundle.
 * openMap or startMain sets the main and map fields that every helper reads, so a test calls one
 * of them first. waitForMap keeps checks from running while the blocking query dialog is up, and
 * ask posts to the backend directly to get the answers the app gets. Some tests replace a backend
 * action with server.on to drop, hold back or empty its answers.
 */
package com.beldanor.client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.BuildingDetailActivity;
import com.beldanor.appv2.HouseDetailActivity;
import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.widget.CitySelectorActivity;
import com.beldanor.appv2.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map find-house tab (MapFragment) on a phone-sized screen: what the map shows per zoom level
 * and menu, the POI toggle and price bar, a building's popup, relocation and the agency mode.
 */
@Config(qualifiers = "w360dp-h640dp")
public class MapFragmentTest extends MainScreenTest {

    /**
     * Set by openMap or startMain; the marker and bound helpers read map, so they are usable only
     * after it has been set.
     */
    private MainActivity main;
    private BaiduMap map;

    /** Opens the map tab and waits until it shows the living areas around the location fix. */
    private void openMap() throws Exception {
        // startMain already answers the permission dialog and drains the launched activities, so
        // the map tab starts from a clean state.
        main = startMain();
        main.findViewById(R.id.btnMap).performClick();
        waitFor(() -> main.findViewById(R.id.bmapView) != null);
        map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        // Living-area circles are what the opening zoom of 16 draws around the fix, so their
        // appearance marks the first map answer as handled.
        waitForMap(() -> !markers("MARKER_TYPE_CIRCLE").isEmpty());
    }

    /**
     * Waits, as the user must, until no "正在查询服务器" dialog is up (it cannot be cancelled), then
     * until the condition holds.
     */
    private void waitForMap(Callable<Boolean> condition) throws Exception {
        // Idling first runs whatever the last tap posted, so a dialog that the tap is about to
        // show is up before the check below runs and is not missed.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return condition.call();
        });
    }

    private List<Marker> markers(String type) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : map.overlays) {
            // Markers with no extra bundle, or one whose type is a different string, are skipped;
            // the type string must match exactly.
            if (o instanceof Marker && o.getExtraInfo() != null && type.equals(o.getExtraInfo().getString("type"))) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    private Set<String> extras(String type, String key) {
        Set<String> set = new HashSet<>();
        for (Marker m : markers(type)) {
            // Markers that share a value give one entry, and a marker missing the key adds null to
            // the set.
            set.add(m.getExtraInfo().getString(key));
        }
        return set;
    }

    /** The ids of a table's records inside the map's view. */
    private Set<String> onScreen(String table) {
        MapStatus s = map.getMapStatus();
        Set<String> ids = new HashSet<>();
        for (JSONObject r : server.data.all(table)) {
            // The bounds are inclusive on both sides, so a record lying exactly on the view's edge
            // counts as on screen; rows without lat or lng give NaN and never match.
            if (r.optDouble("lat") >= s.bound.southwest.latitude && r.optDouble("lat") <= s.bound.northeast.latitude
                    && r.optDouble("lng") >= s.bound.southwest.longitude && r.optDouble("lng") <= s.bound.northeast.longitude) {
                ids.add(r.optString("id"));
            }
        }
        return ids;
    }

    private Set<String> ids(String table) {
        Set<String> ids = new HashSet<>();
        for (JSONObject r : server.data.all(table)) {
            ids.add(r.optString("id"));
        }
        return ids;
    }

    /** The circle counts expected for records: how many buildings name each in the field. */
    private Set<String> circles(String table, String field, Set<String> ids) {
        Set<String> set = new HashSet<>();
        for (String id : ids) {
            JSONObject r = server.data.find(table, "id", id);
            int n = 0;
            for (JSONObject b : server.data.all("buildings")) {
                // A building counts toward a record when its field holds the record's id as a
                // string, compared exactly.
                n += b.optString(field).equals(id) ? 1 : 0;
            }
            // Example: a living area with id "7" at 22.54, 114.06 that three buildings name gives
            // "22.54,114.06:3", the same form drawnCircles builds from a marker.
            set.add(r.optDouble("lat") + "," + r.optDouble("lng") + ":" + n);
        }
        return set;
    }

    private Set<String> drawnCircles() {
        Set<String> set = new HashSet<>();
        for (Marker m : markers("MARKER_TYPE_CIRCLE")) {
            Bundle e = m.getExtraInfo();
            // Parsing lat and lng and printing them again brings them to Java's double form, so
            // "22.540" in a marker and 22.54 in the data produce the same key; circleNum is
            // compared as text.
            set.add(Double.parseDouble(e.getString("lat")) + "," + Double.parseDouble(e.getString("lng")) + ":" + e.getString("circleNum"));
        }
        return set;
    }

    /** Asks the backend directly, as the app's requests do. */
    private String ask(String action, String... params) throws Exception {
        // The action is put in the query string as the app's requests do, and the params are sent
        // as a form body, which setDoOutput turns into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/appv2.do?" + action).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // params are read as name, value pairs; an odd number of strings throws
            // ArrayIndexOutOfBoundsException at the missing value, and only values are
            // URL-encoded.
            body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the first token the whole stream, so the full answer comes
            // back in one string; an empty answer gives "".
            return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
        }
    }

    private void tap(Marker marker) {
        // The map's click listener is called directly instead of a touch, so the marker need not
        // be where a tap would land.
        map.onMarkerClickListener.onMarkerClick(marker);
    }

    @Test
    public void theMapShowsLivingAreasThenDistrictsAreasAndBuildingsByZoomLevel() throws Exception {
        openMap();
        // The map opens at zoom 16, where it draws living-area circles.
        assertEquals(16f, map.getMapStatus().zoom, 0);
        assertEquals(circles("livingAreas", "livingAreaId", onScreen("livingAreas")), drawnCircles());

        // Out step by step: zoom 15 still shows the living areas, 14 the areas, 13 the districts,
        // each with its building count.
        main.findViewById(R.id.btnZoom0).performClick();
        // At zoom 15 the exact set of living-area circles must match the records in view, as at
        // 16.
        waitForMap(() -> map.getMapStatus().zoom == 15
                && drawnCircles().equals(circles("livingAreas", "livingAreaId", onScreen("livingAreas"))));
        main.findViewById(R.id.btnZoom0).performClick();
        waitForMap(() -> map.getMapStatus().zoom == 14);
        // At zoom 14 and 13 the checks run both ways with different sets: every area in view must
        // have its circle, and every drawn circle must belong to some area; circles for areas just
        // outside the view are allowed.
        assertTrue(drawnCircles().containsAll(circles("areas", "areaId", onScreen("areas"))));
        assertTrue(circles("areas", "areaId", ids("areas")).containsAll(drawnCircles()));
        main.findViewById(R.id.btnZoom0).performClick();
        waitForMap(() -> map.getMapStatus().zoom == 13);
        assertTrue(drawnCircles().containsAll(circles("districts", "districtId", onScreen("districts"))));
        assertTrue(circles("districts", "districtId", ids("districts")).containsAll(drawnCircles()));

        // 自住 needs zoom 17: the buildings in view, each marker naming its building.
        main.findViewById(R.id.btnOwn).performClick();
        waitForMap(() -> map.getMapStatus().zoom == 17);
        // At zoom 17 the building markers must match exactly the buildings inside the view bounds.
        assertEquals(onScreen("buildings"), extras("MARKER_TYPE_BUILDING", "id"));
        // Circles and building markers are not expected together at this level.
        assertTrue(drawnCircles().isEmpty());
    }

    @Test
    public void thePoiToggleAndThePriceBarFilterWhatTheMapShows() throws Exception {
        openMap();
        main.findViewById(R.id.btnOwn).performClick();
        waitForMap(() -> map.getMapStatus().zoom == 17);
        Set<String> places = new HashSet<>();
        MapStatus s = map.getMapStatus();
        for (JSONObject pp : server.data.all("pois")) {
            // PP_HOSPITAL and PP_PLANNING places are left out of the expected set; only the other
            // types in view must appear as POI titles.
            if (!pp.optString("type").equals("PP_HOSPITAL") && !pp.optString("type").equals("PP_PLANNING")
                    && pp.optDouble("lat") >= s.bound.southwest.latitude && pp.optDouble("lat") <= s.bound.northeast.latitude
                    && pp.optDouble("lng") >= s.bound.southwest.longitude && pp.optDouble("lng") <= s.bound.northeast.longitude) {
                places.add(pp.optString("name"));
            }
        }
        // containsAll allows POI markers beyond the expected set, such as ones just outside the
        // view.
        assertTrue(extras("MARKER_TYPE_POI", "title").containsAll(places));

        ImageButton nearly = (ImageButton) main.findViewById(R.id.btnNearly);
        nearly.performClick();
        // The toggle is checked right after the click with no wait, so hiding the markers and
        // switching the icon have to happen within the click itself.
        assertTrue(markers("MARKER_TYPE_POI").isEmpty());
        assertEquals(R.drawable.ic_nearly_hide, imageOf(nearly));
        nearly.performClick();
        assertTrue(extras("MARKER_TYPE_POI", "title").containsAll(places));
        assertEquals(R.drawable.ic_nearly_display, imageOf(nearly));

        // The bar's top is the highest average price in view; dragging its upper handle down
        // lowers the highest price shown.
        long low = Long.MAX_VALUE;
        long high = 0;
        String cheap = null;
        for (String id : extras("MARKER_TYPE_BUILDING", "id")) {
            // Each building's average price is read from the backend's detail answer, not from the
            // marker, so the expected bounds are the ones the app itself gets.
            long price = new JSONObject(ask("buildingDetail", "buildingId", id)).optLong("averagePrice");
            if (price < low) {
                low = price;
                cheap = id;
            }
            high = Math.max(high, price);
        }
        // At least two different prices are needed; otherwise no drag could leave only the
        // cheapest building.
        assertTrue(low < high);
        // The bar is taken to have 100 steps of high / 100 each, rounded down. Example: high 52345
        // gives steps of 523 and a top label of 52300.
        long each = high / 100;
        assertEquals(String.valueOf(each * 100), ((TextView) main.findViewById(R.id.tv_filter_min)).getText().toString());
        // The drag stops at the step nearest the top that still keeps low: with low 30000 and
        // steps of 523, ceil(57.36) is 58, so progress is 42 and the new top of 58 * 523 = 30334
        // is at least 30000.
        int progress = 100 - (int) Math.ceil((double) low / each);
        View bar = main.findViewById(R.id.rangeBarAvgPrice);
        // A quarter of the bar's width is used as the touch x and as the inset of the track at
        // each end, so the track is the bar's height less twice that.
        float r = bar.getWidth() / 4f;
        float track = bar.getHeight() - 2 * r;
        long t = SystemClock.uptimeMillis();
        // The press starts at (r, r), the track's top end, where the upper handle is taken to sit
        // before any drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r, r, 0));
        // The move goes progress percent down the track, and the release at the same point ends
        // the drag there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, r, r + track * progress / 100f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r, r + track * progress / 100f, 0));
        assertEquals(String.valueOf((100 - progress) * each), ((TextView) main.findViewById(R.id.tv_filter_min)).getText().toString());
        final String only = cheap;
        // Only the cheapest building stays once the filter has been applied; ties at the lowest
        // price keep whichever id the loop met first.
        waitFor(() -> extras("MARKER_TYPE_BUILDING", "id").equals(Collections.singleton(only)));
    }

    @Test
    public void aBuildingMarkerOpensItsDescriptionAndHouses() throws Exception {
        openMap();
        main.findViewById(R.id.btnOwn).performClick();
        waitForMap(() -> !markers("MARKER_TYPE_BUILDING").isEmpty());
        Marker marker = markers("MARKER_TYPE_BUILDING").get(0);
        final String id = marker.getExtraInfo().getString("id");
        JSONObject building = server.data.find("buildings", "id", id);
        tap(marker);

        // The popup is read from the latest popup window the application has shown, so the tap
        // must be the last thing that opened one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(building.optString("name"), ((TextView) popup.findViewById(R.id.buildingName)).getText().toString());
        final TextView desc = (TextView) popup.findViewById(R.id.txtDesc);
        // The short description comes from a separate backend answer, so it is waited for, while
        // the name is checked at once.
        waitFor(() -> desc.getText().toString().equals(building.optString("shortDescription")));
        final JSONArray houses = new JSONArray(ask("houseList", "page", "1", "rows", "20", "buildingId", id));
        assertTrue(houses.length() > 0);
        final XListView list = (XListView) popup.findViewById(R.id.popHouseList);
        final ListAdapter adapter = list.getAdapter();
        // The adapter holds header and footer rows around the houses; only the rest are counted
        // against the backend's first page of 20.
        waitFor(() -> adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == houses.length());
        HouseInfo first = (HouseInfo) adapter.getItem(list.getHeaderViewsCount());
        assertEquals(houses.getJSONObject(0).optString("name"), first.getName());

        // A row is built from the adapter instead of read from the list, because the list may not
        // have laid out children for the rows.
        View row = adapter.getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.houseContent).performClick();
        Intent house = shadowOf(main).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
        assertEquals(houses.getJSONObject(0).optString("id"), house.getStringExtra("houseId"));

        popup.findViewById(R.id.btnGotoBuildingDetail).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("buildingId"));
    }

    @Test
    public void aHousePageThatFailedToComeIsAskedForAgain() throws Exception {
        openMap();
        main.findViewById(R.id.btnOwn).performClick();
        waitForMap(() -> !markers("MARKER_TYPE_BUILDING").isEmpty());
        Marker marker = markers("MARKER_TYPE_BUILDING").get(0);
        final JSONArray houses = new JSONArray(ask("houseList", "page", "1", "rows", "20", "buildingId",
                marker.getExtraInfo().getString("id")));
        // The network drops the first answer.
        final List<String> pages = Collections.synchronizedList(new ArrayList<>());
        // The handler records each page asked for; the first request throws, so it gets no answer,
        // and later requests get the saved first page or an empty one.
        server.on("/appv2.do?houseList", p -> {
            pages.add(p.get("page"));
            if (pages.size() == 1) {
                throw new Exception("dropped");
            }
            return p.get("page").equals("1") ? houses : new JSONArray();
        });
        // A one-element array so the listener lambda can change the count; it counts only finished
        // requests whose URL ends with houseList.
        final int[] answered = {0};
        AppContext.getInstance().getVolleyReqQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) r -> answered[0] += r.getUrl().endsWith("houseList") ? 1 : 0);
        tap(marker);
        // Waiting until the failed request has finished means the popup has handled the failure
        // before the footer is tapped.
        waitFor(() -> answered[0] == 1);

        // 查看更多 asks for the first page again.
        final XListView list = (XListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popHouseList);
        final ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor(() -> pages.size() == 2);
        // The retry asks for page 1 again rather than moving on to page 2.
        assertEquals("1", pages.get(1));
        waitFor(() -> adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == houses.length());
    }

    @Test
    public void relocateRecentresTheMapOnTheFixEvenAfterAnotherScreenLocated() throws Exception {
        openMap();
        // The city selector locates too, and is left without a choice.
        main.findViewById(R.id.location).performClick();
        ActivityController<CitySelectorActivity> selector = Robolectric.buildActivity(CitySelectorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final TextView autoLoc = (TextView) selector.get().findViewById(R.id.autoLoc);
        // The selector's own location request has been answered once its auto-location label shows
        // the fix's city.
        waitFor(() -> autoLoc.getText().toString().equals("深圳"));
        selector.get().onBackPressed();
        selector.pause().stop().destroy();

        // The user drags the map away, then taps 定位.
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(22.6, 114.0), 16));
        // A condition that always holds only waits for the query dialog to go and for posted work
        // to run after the drag.
        waitForMap(() -> true);
        main.findViewById(R.id.btnReloc).performClick();
        // 22.545324, 114.066476 is the fix the tests expect; 1e-9 degrees allows only rounding, so
        // the map must be centred on the fix, not on the place it was dragged to.
        waitFor(() -> Math.abs(map.getMapStatus().target.latitude - 22.545324) < 1e-9
                && Math.abs(map.getMapStatus().target.longitude - 114.066476) < 1e-9);
    }

    @Test
    public void theAgencyModeShowsTheShopsInViewAndAShopsSalesStaff() throws Exception {
        openMap();
        main.findViewById(R.id.btnAgency).performClick();
        waitForMap(() -> !markers("MARKER_TYPE_AGENCY").isEmpty());
        // In agency mode the shop markers must match exactly the shops inside the view bounds,
        // with no circles.
        assertEquals(onScreen("agencyShops"), extras("MARKER_TYPE_AGENCY", "id"));
        assertTrue(markers("MARKER_TYPE_CIRCLE").isEmpty());

        Marker marker = markers("MARKER_TYPE_AGENCY").get(0);
        String shopId = marker.getExtraInfo().getString("id");
        JSONObject shop = server.data.find("agencyShops", "id", shopId);
        List<JSONObject> staff = new ArrayList<>();
        for (JSONObject s : server.data.all("agencySales")) {
            if (s.optString("agencyShopId").equals(shopId)) {
                staff.add(s);
            }
        }
        tap(marker);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(shop.optString("name"), ((TextView) popup.findViewById(R.id.txtAgencyName)).getText().toString());
        // The address label is expected to be the fixed prefix followed by the shop's address as
        // stored.
        assertEquals("地址：" + shop.optString("address"), ((TextView) popup.findViewById(R.id.txtAgencyAddr)).getText().toString());
        final TextView count = (TextView) popup.findViewById(R.id.txtAgencyStaffCount);
        // The staff count arrives in a later answer, so the label is waited for; its text must
        // show exactly the number of staff rows whose agencyShopId is this shop.
        waitFor(() -> count.getText().toString().equals("经纪人 共" + staff.size() + "人"));
        ListView staffList = (ListView) popup.findViewById(R.id.staffListView);
        assertEquals(staff.size(), staffList.getAdapter().getCount());
        Set<String> names = new HashSet<>();
        for (JSONObject s : staff) {
            names.add(s.optString("name"));
        }
        View row = staffList.getAdapter().getView(0, null, staffList);
        // Only the first row is built and checked, against the set of this shop's staff names.
        assertTrue(names.contains(((TextView) row.findViewById(R.id.txtAgencyStaffName)).getText().toString()));
    }

    @Test
    public void aPoiToggleBeforeTheFirstMapAnswerWaitsForIt() throws Exception {
        // A slow network: the map's answer (the backend's own, for the area) is held back.
        final CountDownLatch answer = new CountDownLatch(1);
        // The answer is fetched before the handler is set up, so it is the backend's real answer
        // for the area around the fix at zoom 16.
        final String held = ask("mapData", "zoom", "16", "type", "MENU_LIVING", "minLat", "22.4", "maxLat", "22.7",
                "minLng", "113.9", "maxLng", "114.2");
        server.on("/appv2.do?mapData", p -> {
            // The handler blocks on the latch, so the app's first map request gets no answer until
            // the test counts the latch down.
            answer.await();
            return new JSONObject(held);
        });
        try {
            main = startMain();
            main.findViewById(R.id.btnMap).performClick();
            // Waiting for zoom 16 means the map has started its first query, without waiting for
            // the dialog, which stays up while the answer is held.
            waitFor(() -> main.findViewById(R.id.bmapView) != null
                    && ((MapView) main.findViewById(R.id.bmapView)).getMap().getMapStatus().zoom == 16);
            map = ((MapView) main.findViewById(R.id.bmapView)).getMap();

            main.findViewById(R.id.btnNearly).performClick();
            // The toggle must not draw anything on its own while the first answer is still held.
            assertTrue(map.overlays.isEmpty());
        } finally {
            // Releasing the latch in finally lets the held request finish even when an assertion
            // above fails.
            answer.countDown();
        }
        // Once released, the held answer is drawn as usual.
        waitFor(() -> !markers("MARKER_TYPE_CIRCLE").isEmpty());
    }
}
