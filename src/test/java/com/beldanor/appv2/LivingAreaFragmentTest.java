/*
 * Drives the main screen's living-area list against the stub backend. openMain launches the app
 * the way the launcher does, accepts the first dialog and grants every permission the activity
 * asks for. The other helpers type a search, read row texts and tap rows, all through the list's
 * adapter. The two tests check that a search narrows the list and that a tap starts the detail
 * screen with the area's id, and that paging survives both a pull-to-refresh and a failed page.
 * The helpers are static and package-visible so other tests can reuse them, and every wait goes
 * through the BackendTest's waitFor.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static com.beldanor.appv2.DynamicReportListFragment2Test.footer;
import static com.beldanor.appv2.DynamicReportListFragment2Test.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LivingAreaFragmentTest extends BackendTest {

    /**
     * Starts the app as the phone does (the launcher activity, the permissions granted), which
     * opens the reports tab on the living areas.
     */
    static Activity openMain(BackendTest test) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test starts whichever activity
        // the manifest marks as the launcher; Class.forName turns the intent's component name into
        // the class Robolectric builds.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // closeAfter hands the controller back, so get() yields the activity after setup has run
        // it through create, start and resume.
        final Activity main = test.closeAfter(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup()).get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the latest alert dialog has just been clicked; idling the main
        // looper runs the work that click posted before the permission request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the activity never asked for a permission this is null, and the next line would throw
        // a NullPointerException.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The results array is new int[n], all zeros, and zero is
        // PackageManager.PERMISSION_GRANTED, so the activity sees every permission granted;
        // grantPermissions above makes later permission checks agree.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Waiting for the living-area button means the main layout is in place before the activity
        // is handed back.
        test.waitFor(() -> main.findViewById(R.id.btnLivingArea) != null);
        return main;
    }

    /** Types a keyword into the main screen's search box and sends it from the keyboard. */
    static void search(Activity main, String keyword) {
        EditText box = (EditText) main.findViewById(R.id.searchText);
        box.setText(keyword);
        // IME_ACTION_SEARCH reaches the box's editor action listener as the keyboard's search key
        // would; idling then runs whatever that listener posted to the main looper.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of one view of each row of a list. */
    static List<String> rows(XListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Positions skip the header views at the front and stop before the footer views, so only
        // data rows are read; with one header and one footer, an adapter count of 11 gives
        // positions 1 to 9. Each row is inflated afresh with a null convertView, so the texts come
        // from the adapter, not from the views on screen.
        for (int pos = list.getHeaderViewsCount(); pos < adapter.getCount() - list.getFooterViewsCount(); pos++) {
            texts.add(((TextView) adapter.getView(pos, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row-th item (from 0) of a list. */
    static void tapRow(XListView list, int row) {
        // Adapter positions include header views, so row 0 is shifted past them; performItemClick
        // then calls the list's item click listener with that position and the adapter's item id,
        // as a real tap would.
        int pos = list.getHeaderViewsCount() + row;
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(pos, null, list), pos, adapter.getItemId(pos));
    }

    /**
     * Looks the fragment up by its tag on every call, so a re-created fragment is still found; it
     * throws a NullPointerException if no fragment has that tag.
     */
    private XListView livingAreas(Activity main) {
        return (XListView) main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_LIVING_AREA)
                .getView().findViewById(R.id.list_view);
    }

    @Test
    public void theReportSearchListsTheMatchingLivingAreasAndARowOpensIt() throws Exception {
        final Activity main = openMain(this);
        // Nine rows is the stub backend's starting set of living areas, which the search must
        // narrow.
        waitFor(() -> rows(livingAreas(main), R.id.textTitleName).size() == 9);

        search(main, "湖");
        // Comparing the whole list with equals also rules out leftover rows from the unfiltered
        // list.
        waitFor(() -> rows(livingAreas(main), R.id.textTitleName).equals(Arrays.asList("香蜜湖生活圈")));
        assertEquals("浏览次数 237", rows(livingAreas(main), R.id.textViewCount).get(0));

        tapRow(livingAreas(main), 0);
        // getNextStartedActivity takes the intent the tap started, and the area id travels in it
        // as a string extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LivingAreaDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("livingAreaId"));
    }

    @Test
    public void aRefreshDropsThePageStillOnItsWayAndAPageTheServerFailsIsAskedForAgain() throws Exception {
        // Eleven areas: the second page holds one.
        server.data.insert("livingAreas", new JSONObject().put("name", "蛇口生活圈").put("lat", 22.49).put("lng", 113.92));
        server.data.insert("livingAreas", new JSONObject().put("name", "大梅沙生活圈").put("lat", 22.59).put("lng", 114.31));
        final Activity main = openMain(this);
        final XListView list = livingAreas(main);
        // The first page brings ten rows, so the eleventh area can only arrive with the second
        // page.
        waitFor(() -> rows(list, R.id.textTitleName).size() == 10);
        List<String> firstPage = rows(list, R.id.textTitleName);
        final List<String> answered = new ArrayList<>();
        // Every LivingAreaList request the queue finishes is recorded, so the waits below count
        // answers rather than rows.
        AppContext.getInstance().getVolleyReqQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith("LivingAreaList")) {
                answered.add(r.getUrl());
            }
        });

        // Pulled down while the second page is on its way: the list holds the first page alone.
        footer(list).performClick();
        // The footer click has already sent the second-page request; the pull of 300 starts a
        // refresh before that request is answered.
        pull(list, 300);
        // The two answers are the late second page and the refresh's first page; with both in, the
        // rows must still be the first page alone.
        waitFor(() -> answered.size() == 2);
        assertEquals(firstPage, rows(list, R.id.textTitleName));

        // The server fails the second page: the footer stops loading, and asks for that page again.
        String key = "/appv2.do?LivingAreaList";
        // realAction keeps the stub's own handler for this route so it can be put back after the
        // failure.
        StubServer.Action real = realAction(key);
        // The replacement answers with success false and a message instead of data, which the app
        // must treat as a failed page.
        server.on(key, p -> new JSONObject().put("success", false).put("msg", "系统繁忙"));
        footer(list).performClick();
        waitFor(() -> answered.size() == 3);
        // The footer showing its idle prompt again means the loading state ended with the failure.
        assertEquals("查看更多", footer(list).getText().toString());
        server.on(key, real);
        footer(list).performClick();
        // The retry asks for the same second page, so its single area shows up at index 10.
        waitFor(() -> rows(list, R.id.textTitleName).size() == 11);
        assertEquals("大梅沙生活圈", rows(list, R.id.textTitleName).get(10));
    }
}
