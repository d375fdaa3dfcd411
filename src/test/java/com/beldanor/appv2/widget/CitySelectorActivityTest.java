/*
 * Drives the city selector against the BackendTest server. It waits for the located city's text,
 * finds a City row in the adapter and checks the result handed back. It also covers a located city
 * the backend has no data for, and an empty city list reported by toast. The located city comes
 * from the system property beldanor.location.city when a test sets it, and is otherwise 深圳.
 * Clearing the property after each test keeps that default for the next one.
 */
package com.beldanor.appv2.widget;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldanor.appv2.BackendTest;
import com.beldanor.appv2.R;
import com.beldanor.appv2.model.City;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CitySelectorActivityTest extends BackendTest {

    @After
    public void locateAtTheDefaultCity() {
        System.clearProperty("beldanor.location.city");
    }

    /** Starts the selector as MainActivity does: for a result, with no extras. */
    private CitySelectorActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitySelectorActivity.class);
        return Robolectric.buildActivity(CitySelectorActivity.class, intent).setup().get();
    }

    private String autoLoc(Activity act) {
        return ((TextView) act.findViewById(R.id.autoLoc)).getText().toString();
    }

    @Test
    public void theServedCitiesAndTheLocatedOneAreOfferedAndATapReturnsTheCity() throws Exception {
        final CitySelectorActivity act = start();
        // Location resolves after setup, so the test polls until the located city's name appears.
        waitFor(() -> autoLoc(act).equals("深圳"));

        XListView list = (XListView) act.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        int guangzhou = -1;
        // The adapter mixes City entries with other items, so only City rows are compared by name;
        // the last match wins, and -1 remains if none matches.
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            if (adapter.getItem(pos) instanceof City && ((City) adapter.getItem(pos)).getName().equals("广州市")) {
                guangzhou = pos;
            }
        }
        list.performItemClick(adapter.getView(guangzhou, null, list), guangzhou, adapter.getItemId(guangzhou));

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent result = shadowOf(act).getResultIntent();
        assertEquals("2", result.getExtras().getString("cityId"));
        assertEquals("广州市", result.getExtras().getString("cityName"));
        assertEquals(23.135336, result.getExtras().getDouble("lat"), 1e-9);
        assertEquals(113.271431, result.getExtras().getDouble("lng"), 1e-9);
    }

    @Test
    public void aLocatedCityWithoutDataIsNamedAndCannotBeTaken() throws Exception {
        System.setProperty("beldanor.location.city", "拉萨市");
        final CitySelectorActivity act = start();
        // The test waits for the prefix because the full text only appears once the location is
        // known.
        waitFor(() -> autoLoc(act).startsWith("尚未开通"));
        assertEquals("尚未开通拉萨市相关数据", autoLoc(act));

        // Tapping a located city that has no data only shows a toast and leaves the selector open,
        // unlike a tap on a list row.
        act.findViewById(R.id.autoLoc).performClick();
        assertEquals("定位中请稍后", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void anEmptyCityListIsToldToTheUser() throws Exception {
        // Every city is removed from the backend data before start, so the first city request
        // returns an empty list.
        for (JSONObject city : server.data.all("cities")) {
            server.data.remove("cities", city);
        }
        start();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无城市数据", ShadowToast.getTextOfLatestToast());
    }
}
