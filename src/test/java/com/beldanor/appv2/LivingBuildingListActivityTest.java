/*
 * Opens the building list for a living area's degree-house tag, the way that area's icon does, and
 * checks the rows against the stub backend's buildings. openDegreeBuildings supplies the extras
 * the activity reads: the area id, the forLivingArea flag, the tag and the title. Each test waits
 * for the adapter count before it reads any rows. The second test adds unpriced buildings to check
 * that recycled row views don't keep an earlier row's price.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LivingBuildingListActivityTest extends BackendTest {

    /** Opens the living area's degree buildings, as its 学位精选 icon does. */
    private LivingBuildingListActivity openDegreeBuildings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingBuildingListActivity.class);
        intent.putExtra("livingAreaId", "1");
        intent.putExtra("forLivingArea", "true");
        intent.putExtra("tagIdentifier", "BUILDING_COMMON_TAG_DEGREE_HOUSE");
        intent.putExtra("buildingListTitle", "学位精选");
        return Robolectric.buildActivity(LivingBuildingListActivity.class, intent).setup().get();
    }

    @Test
    public void theLivingAreasDegreeBuildingsAreListedNearestFirstAndATapOpensOne() throws Exception {
        LivingBuildingListActivity act = openDegreeBuildings();
        assertEquals("学位精选", ((TextView) act.findViewById(R.id.buildingListTitle)).getText().toString());
        final ListView list = act.findViewById(R.id.list_view);
        // The header and footer rows around the buildings.
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        // getChildAt reads the views on screen, so the looper is idled first to let the list lay
        // out its children.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Child 0 is the header row, so child 1 is the first building; texts returns the row's
        // text views in order: name, distance, unit price, deal count, then a tag.
        List<String> first = BuildingDetailActivityTest.texts(list.getChildAt(1));
        assertEquals("中心天元", first.get(0));
        assertEquals("319m", first.get(1));
        // Price and deal count depend on the stub's sales data, so only their format is checked.
        assertTrue(first.get(2).matches("\\d+元/㎡") && first.get(3).matches("成交量\\(\\d+\\)"));
        assertEquals("CBD核心", first.get(4));
        assertEquals("星河明居", BuildingDetailActivityTest.texts(list.getChildAt(2)).get(0));

        // Position 2 is the second building, and its id reaches the detail screen as a string
        // extra.
        shadowOf(list).performItemClick(2);
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("buildingId"));
    }

    @Test
    public void aRowScrolledInForABuildingWithoutAPriceShowsNone() throws Exception {
        // Eight more degree buildings farther off, none sold or offered yet.
        for (int i = 1; i <= 8; i++) {
            // Latitude grows by 0.002 for each building, from 22.562 for the first to 22.576 for
            // the eighth, so their order by distance is fixed.
            server.data.insert("buildings", new JSONObject().put("cityId", 1).put("livingAreaId", 1).put("name", "新盘" + i)
                    .put("lat", 22.56 + i * 0.002).put("lng", 114.08)
                    .put("commonTags", new JSONArray().put("BUILDING_COMMON_TAG_DEGREE_HOUSE")));
        }
        LivingBuildingListActivity act = openDegreeBuildings();
        final ListView list = act.findViewById(R.id.list_view);
        // There are now ten buildings, the two priced ones plus eight new, between the header and
        // the footer.
        waitFor(() -> list.getAdapter().getCount() == 2 + 10);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The user scrolls down to the end: the priced rows that leave the top come back below.
        for (int i = 0; i < 10; i++) {
            // Scrolling a full list height ten times reaches the end whatever the row heights are,
            // and the views of rows scrolled off the top are reused for the rows that come in
            // below.
            list.scrollListBy(list.getHeight());
        }
        // Position 11 is the footer, the last of twelve adapter positions.
        assertEquals(11, list.getLastVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.textView);
            // Rows without the name view, such as the footer, are skipped; for each new building
            // the unit price must be empty, not a value left over from a reused priced row.
            if (name != null && name.getText().toString().startsWith("新盘")) {
                assertEquals("", ((TextView) row.findViewById(R.id.txtUnitPrice)).getText().toString());
            }
        }
    }
}
