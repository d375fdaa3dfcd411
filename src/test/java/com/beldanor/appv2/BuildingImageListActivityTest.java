/*
 * Checks the building's photo list, reached from a tap on the building page's main image. It
 * verifies paging through a footer control, the hand-off of the photo list and the tapped position
 * to CommonImagePagerActivity, and a pull-down refresh. The photos show two to a row, so all
 * counts go through photoRows, which leaves out the list's header and footer.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.widget.CommonImagePagerActivity;
import com.beldanor.appv2.widget.MultiXListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BuildingImageListActivityTest extends BackendTest {

    /** The list inside the two-column photo list. */
    private static ListView rows(BuildingImageListActivity act) {
        // The list is the first child of the buildingImageList view, so row and adapter checks go
        // through it.
        return (ListView) ((ViewGroup) act.findViewById(R.id.buildingImageList)).getChildAt(0);
    }

    /** The rows of photos listed, two photos a row (the list's header and footer left out). */
    private static int photoRows(BuildingImageListActivity act) {
        // The adapter also counts a header and a footer, so 12 items are 10 photo rows.
        return rows(act).getAdapter().getCount() - 2;
    }

    @Test
    public void theBuildingsPhotosLoadAPageAtATimeAndATapOpensTheViewer() throws Exception {
        final BuildingDetailActivity building = BuildingDetailActivityTest.open("1");
        waitFor(() -> ((TextView) building.findViewById(R.id.buildingName)).getText().length() > 0);
        building.findViewById(R.id.buildingMainImg).performClick();
        Intent intent = shadowOf(building).getNextStartedActivity();
        // The intent the building page started is replayed into a real activity, so its extras are
        // exactly those the tap produced.
        final BuildingImageListActivity act = Robolectric.buildActivity(BuildingImageListActivity.class, intent).setup().get();
        assertEquals("中心天元的实景", ((TextView) act.findViewById(R.id.toolbarTitle)).getText().toString());
        // First page: 10 rows, or 20 photos.
        waitFor(() -> photoRows(act) == 10);

        // The footer asks for the next page: the last 3 of 23, and no more after them.
        ListAdapter adapter = rows(act).getAdapter();
        // The footer is the adapter's last item; its first child is the control that loads more.
        View footer = adapter.getView(adapter.getCount() - 1, null, rows(act));
        ((ViewGroup) footer).getChildAt(0).performClick();
        // 23 photos need 12 rows, 11 full and 1 with a single photo. With nothing left, the
        // control is then hidden.
        waitFor(() -> photoRows(act) == 12);
        assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());

        // A tap on the third photo opens the viewer on the big images at that photo.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ViewGroup) ((ViewGroup) rows(act).getChildAt(2)).getChildAt(0)).performClick();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(CommonImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        List<String> images = (List<String>) viewer.getSerializableExtra("imageList");
        assertEquals(23, images.size());
        // The position extra indexes the full list of 23, not just the page shown.
        assertEquals(server.url() + "/img/b1_3.jpg", images.get(viewer.getIntExtra("position", -1)));
        assertEquals("楼盘图片", viewer.getStringExtra("title"));

        // Pulled down, the list starts again at the first page, whose footer asks for more again.
        long t = SystemClock.uptimeMillis();
        // A press at y = 20, ten moves 30 px apart down to y = 320, then a release: a 300 px pull
        // from the top of the list.
        rows(act).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int step = 1; step <= 10; step++) {
            rows(act).dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, 20 + 30 * step, 0));
        }
        rows(act).dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 320, 0));
        // The refresh drops the second page, back to 10 rows.
        waitFor(() -> photoRows(act) == 10);
        footer = rows(act).getAdapter().getView(rows(act).getAdapter().getCount() - 1, null, rows(act));
        assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
    }
}
