package com.beldanor.appv2;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LivingBuildingListActivityTest extends BackendTest {

    @Test
    public void theLivingAreasDegreeBuildingsAreListedNearestFirstAndATapOpensOne() throws Exception {
        // As the living area's 学位精选 icon opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingBuildingListActivity.class);
        intent.putExtra("livingAreaId", "1");
        intent.putExtra("forLivingArea", "true");
        intent.putExtra("tagIdentifier", "BUILDING_COMMON_TAG_DEGREE_HOUSE");
        intent.putExtra("buildingListTitle", "学位精选");
        LivingBuildingListActivity act = Robolectric.buildActivity(LivingBuildingListActivity.class, intent).setup().get();
        assertEquals("学位精选", ((TextView) act.findViewById(R.id.buildingListTitle)).getText().toString());
        final ListView list = act.findViewById(R.id.list_view);
        // The header and footer rows around the buildings.
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<String> first = BuildingDetailActivityTest.texts(list.getChildAt(1));
        assertEquals("中心天元", first.get(0));
        assertEquals("319m", first.get(1));
        assertTrue(first.get(2).matches("\\d+元/㎡") && first.get(3).matches("成交量\\(\\d+\\)"));
        assertEquals("CBD核心", first.get(4));
        assertEquals("星河明居", BuildingDetailActivityTest.texts(list.getChildAt(2)).get(0));

        shadowOf(list).performItemClick(2);
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("buildingId"));
    }
}
