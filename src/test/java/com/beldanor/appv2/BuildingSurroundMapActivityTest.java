/*
 * Checks the building's surroundings map, opened from the planning button on the building page.
 * Markers are read off the BaiduMap overlay list: index 0 is the building's own marker and the
 * rest are places of the chosen category. They are compared, sorted, with the stub POIs that near
 * finds within 800 m of the building. A reflection reset of IHMapUtils comes first, and a Volley
 * listener counts POI answers so a fast category switch can be checked.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.beldanor.appv2.utils.IHMapUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuildingSurroundMapActivityTest extends BackendTest {

    /**
     * Keeps only markers, in overlay order, so the building's marker added first stays at index 0.
     */
    private static List<Marker> markers(BaiduMap map) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : map.overlays) {
            if (o instanceof Marker) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    /** Names of the places of a type within 800 m of the point. */
    private List<String> near(String type, double lat, double lng) {
        // Sorted so that comparing with the sorted marker titles doesn't depend on the order the
        // server returns.
        List<String> names = new ArrayList<>();
        for (JSONObject p : server.data.all("pois")) {
            if (p.optString("type").equals(type) && DistanceUtil.getDistance(new LatLng(lat, lng),
                    new LatLng(p.optDouble("lat"), p.optDouble("lng"))) <= 800) {
                names.add(p.optString("name"));
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void thePlanningButtonShowsThePlansAroundTheBuildingAndItsMarkerItsName() throws Exception {
        // The marker views are made once per app run: start as a fresh app does.
        Field instance = IHMapUtils.class.getDeclaredField("instance");
        // Setting the private static field to null makes the next use build a new instance; this
        // depends on the field keeping that name.
        instance.setAccessible(true);
        instance.set(null, null);

        final BuildingDetailActivity building = BuildingDetailActivityTest.open("1");
        waitFor(() -> ((TextView) building.findViewById(R.id.buildingName)).getText().length() > 0);
        building.findViewById(R.id.imagePlanning).performClick();
        Intent intent = shadowOf(building).getNextStartedActivity();
        BuildingSurroundMapActivity act = Robolectric.buildActivity(BuildingSurroundMapActivity.class, intent).setup().get();
        final MapView mapView = act.findViewById(R.id.bmapView);
        final BaiduMap map = mapView.getMap();
        final List<String> plans = near("PP_PLANNING", 22.547, 114.069);
        // The expected list must be non-empty, otherwise the marker count below would prove
        // nothing.
        assertTrue(plans.size() > 0);
        // One marker for the building plus one per plan.
        waitFor(() -> markers(map).size() == 1 + plans.size());

        List<String> titles = new ArrayList<>();
        // subList(1, …) skips the building's own marker.
        for (Marker m : markers(map).subList(1, markers(map).size())) {
            titles.add(m.getExtraInfo().getString("title"));
        }
        Collections.sort(titles);
        assertEquals(plans, titles);
        assertTrue(act.findViewById(R.id.btnPlanning).isSelected());

        // A tap on the building's marker shows its name over it.
        map.onMarkerClickListener.onMarkerClick(markers(map).get(0));
        assertTrue(BuildingDetailActivityTest.texts(mapView).contains("中心天元"));

        // Another category: the schools around it.
        act.findViewById(R.id.btnDegree).performClick();
        final List<String> schools = near("PP_DEGREE", 22.547, 114.069);
        waitFor(() -> markers(map).size() == 1 + schools.size());
        assertTrue(schools.size() > 0 && schools.contains(markers(map).get(1).getExtraInfo().getString("title")));

        // A quick switch: the hospitals, left before their answer came, are not drawn with the plans.
        final int[] answers = {0};
        // Counts every finished buildingPoiList request from here on, so the wait below knows both
        // the hospital and the planning answers have come back.
        AppContext.getInstance().getVolleyReqQueue().addRequestFinishedListener(r -> answers[0] += r.getUrl().endsWith("?buildingPoiList") ? 1 : 0);
        act.findViewById(R.id.btnHospital).performClick();
        act.findViewById(R.id.btnPlanning).performClick();
        waitFor(() -> answers[0] == 2);
        assertTrue(near("PP_HOSPITAL", 22.547, 114.069).size() > 0);
        // Hospitals exist near the point, so a count equal to the plans alone shows none of them
        // were drawn.
        assertEquals(1 + plans.size(), markers(map).size());
        assertEquals(plans.get(0), markers(map).get(1).getExtraInfo().getString("title"));
    }
}
