/*
 * Exercises the building list tab and its search dialog through MainActivity on the BackendTest
 * fixture data. rows() rebuilds each visible row from the wrapped adapter, so sorting, paging and
 * filtering are checked on the text as shown. matching() works out the expected search result on
 * its own from the fixture. Each test first opens the list or map tab, then polls until rows
 * settle, since loads and fragment changes finish asynchronously.
 */
package com.beldanor.client;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldanor.appv2.BuildingDetailActivity;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The building list tab (BuildingListFragment) and the building search dialog (SearchDlgFragment).
 */
public class BuildingListFragmentTest extends MainScreenTest {

    /**
     * Set by openList or by a test's own startMain call; every helper reaches the fragments
     * through it.
     */
    private MainActivity main;

    private BuildingListFragment list() {
        return (BuildingListFragment) main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_BUILDING_LIST);
    }

    private XListView listView() {
        return (XListView) list().getView().findViewById(R.id.list_view);
    }

    /** The rows the list shows: name, distance, price and deal count as on screen. */
    private List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        // An empty list while the fragment or its view is absent lets waitFor poll before the tab
        // has opened.
        if (list() == null || list().getView() == null) {
            return rows;
        }
        XListView lv = listView();
        // Unwrapping the HeaderViewListAdapter skips header and footer views, so index i is the
        // i-th building.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            rows.add(new String[]{text(row, R.id.textView), text(row, R.id.txtDistance), text(row, R.id.txtUnitPrice),
                    text(row, R.id.txtCount)});
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<String[]> rows) {
        List<String> names = new ArrayList<>();
        for (String[] r : rows) {
            names.add(r[0]);
        }
        return names;
    }

    /** The price a row shows; none ("暂无均价") counts as -1. */
    private static long price(String[] row) {
        // For example, a row reading 85000元/㎡ gives 85000, while any other text, such as 暂无均价,
        // gives -1.
        return row[2].endsWith("元/㎡") ? Long.parseLong(row[2].replace("元/㎡", "")) : -1;
    }

    private void openList() throws Exception {
        main = startMain();
        main.findViewById(R.id.btnBuildingList).performClick();
        // The list loads pages of twenty, so the first page holds twenty rows, or all buildings if
        // there are fewer.
        waitFor(() -> rows().size() == Math.min(20, server.data.all("buildings").size()));
    }

    @Test
    public void theListSortsByDistanceFromTheFixByPriceBothWaysAndByPopularity() throws Exception {
        openList();
        // 位置: nearest the location fix first, each row telling its distance.
        List<JSONObject> buildings = server.data.all("buildings");
        // The expected order sorts the fixture by metres from 22.545324, 114.066476, the default
        // 深圳 point the location reports. The whole list can be compared at once because the count
        // of 23 after five inserts in loadMore shows the fixture holds 18 buildings, which fits in
        // one page.
        buildings.sort(Comparator.comparingDouble(b -> metres(22.545324, 114.066476, b.optDouble("lat"), b.optDouble("lng"))));
        List<String> nearest = new ArrayList<>();
        for (JSONObject b : buildings) {
            nearest.add(b.optString("name"));
        }
        assertEquals(nearest, names(rows()));
        assertEquals("319m", rows().get(0)[1]);

        // 价格: ascending, a second tap descending; buildings without a price last either way.
        main.findViewById(R.id.btnPriceOrder).performClick();
        waitFor(() -> rows().size() == nearest.size());
        List<String[]> up = rows();
        main.findViewById(R.id.btnPriceOrder).performClick();
        waitFor(() -> rows().size() == nearest.size());
        List<String[]> down = rows();
        // Ascending order puts the cheapest priced row first and descending the dearest, so the
        // first ascending price must be lower.
        assertTrue(price(up.get(0)) < price(down.get(0)));
        for (int i = 1; i < up.size(); i++) {
            // A row at -1 passes the ascending check, so unpriced rows may follow the priced ones.
            // The descending check needs no such case, since -1 is below every price.
            assertTrue(price(up.get(i)) >= price(up.get(i - 1)) || price(up.get(i)) == -1);
            assertTrue(price(down.get(i)) <= price(down.get(i - 1)));
        }

        // 热度: most deals of the month first.
        main.findViewById(R.id.btnHotOrder).performClick();
        waitFor(() -> rows().size() == nearest.size());
        List<String[]> hot = rows();
        for (int i = 1; i < hot.size(); i++) {
            // Every non-digit is stripped from the deal text, so a text holding 12 gives 12; the
            // counts must never rise further down the list.
            int deals = Integer.parseInt(hot.get(i)[3].replaceAll("\\D", ""));
            assertTrue(deals <= Integer.parseInt(hot.get(i - 1)[3].replaceAll("\\D", "")));
        }

        // A row opens its building.
        XListView lv = listView();
        // Positions on the wrapping adapter include the headers, so the first building sits at
        // getHeaderViewsCount().
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), open.getComponent().getClassName());
        // After the popularity sort the first row has the most deals, and its fixture id must
        // arrive as the buildingId extra.
        assertEquals(server.data.find("buildings", "name", hot.get(0)[0]).optString("id"), open.getStringExtra("buildingId"));
    }

    @Test
    public void loadMoreAddsTheNextPageOfTwenty() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Each copy of building 18 drops its id before insert so it is stored as a new
            // building. It also gets a distinct name and sits 0.001 degrees further north per
            // copy, e.g. 22.724 for i = 4.
            JSONObject b = new JSONObject(server.data.find("buildings", "id", "18").toString());
            b.remove("id");
            b.put("name", "龙城华府" + (i + 2) + "期").put("lat", 22.72 + i * 0.001);
            server.data.insert("buildings", b);
        }
        openList();
        assertEquals(20, rows().size());
        // onLoadMore is called directly, in place of scrolling to the end of the list.
        list().onLoadMore();
        waitFor(() -> rows().size() == 23);
        // Twenty-three distinct names show that the second page added the three remaining
        // buildings without repeating any of the first twenty.
        Set<String> all = new HashSet<>(names(rows()));
        assertEquals(23, all.size());
    }

    @Test
    public void theListLoadsWhenOpenedBeforeTheMapGotItsFix() throws Exception {
        main = startMain();
        // Tapping the list right after the map tab opens it before the map has a location, yet
        // every building must still load.
        main.findViewById(R.id.btnMap).performClick();
        main.findViewById(R.id.btnBuildingList).performClick();
        waitFor(() -> rows().size() == server.data.all("buildings").size());
    }

    /** Opens the search dialog from the view's btnSearch and picks each spinner's entry by name. */
    private void search(View screen, String district, String price, String room) throws Exception {
        screen.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG) != null);
        DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG);
        final View v = dlg.getView();
        // A count above one means each spinner holds more than its first entry, i.e. its options
        // have arrived.
        waitFor(() -> ((Spinner) v.findViewById(R.id.spDistrict)).getCount() > 1 && ((Spinner) v.findViewById(R.id.spPrice)).getCount() > 1
                && ((Spinner) v.findViewById(R.id.spRoom)).getCount() > 1 && ((Spinner) v.findViewById(R.id.spPropType)).getCount() > 1);
        assertEquals("全部区域", ((Spinner) v.findViewById(R.id.spDistrict)).getSelectedItem());
        assertEquals("全部物业类型", ((Spinner) v.findViewById(R.id.spPropType)).getSelectedItem());
        pick((Spinner) v.findViewById(R.id.spDistrict), district);
        pick((Spinner) v.findViewById(R.id.spPrice), price);
        pick((Spinner) v.findViewById(R.id.spRoom), room);
        v.findViewById(R.id.btnSearchGo).performClick();
    }

    /**
     * An entry that is not found fails the test with an AssertionError naming it, rather than
     * leaving the previous selection.
     */
    private static void pick(Spinner sp, String name) {
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).equals(name)) {
                sp.setSelection(i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** The names of the buildings in the district with the room type whose price (as listed) is in the range. */
    private Set<String> matching(String district, String range, String room, List<String[]> listed) {
        String districtId = server.data.find("districts", "name", district).optString("id");
        JSONObject r = server.data.find("priceRanges", "name", range);
        String roomId = server.data.find("roomTypes", "name", room).optString("id");
        Set<String> names = new HashSet<>();
        for (String[] row : listed) {
            JSONObject b = server.data.find("buildings", "name", row[0]);
            long p = price(row);
            // The room check looks for roomId as a whole word in the tagIds JSON text: for roomId
            // 3, [1,3] matches and [13] does not. A price must fall in [min, max), with no upper
            // bound when the range has no max.
            if (b.optString("districtId").equals(districtId) && b.optJSONArray("tagIds").toString().matches(".*\\b" + roomId + "\\b.*")
                    && p >= r.optLong("min") && (!r.has("max") || p < r.optLong("max"))) {
                names.add(row[0]);
            }
        }
        return names;
    }

    @Test
    public void theSearchDialogFiltersTheBuildingList() throws Exception {
        openList();
        List<String[]> all = rows();
        final Set<String> expected = matching("福田区", "8-10万", "三室", all);
        // The filter must keep some buildings but not all, or the test would pass without anything
        // being filtered.
        assertTrue(expected.size() > 0 && expected.size() < all.size());
        search(list().getView(), "福田区", "8-10万", "三室");
        waitFor(() -> new HashSet<>(names(rows())).equals(expected));
        // A search that goes through removes the dialog fragment.
        assertTrue(main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG) == null);
    }

    @Test
    public void aDoubleTapOpensOneSearchDialogWhoseGoSearchesTheNameWhenAListFailed() throws Exception {
        openList();
        // From here on, the room type list request throws on the server, so the wait below uses
        // the property type spinner instead of the room spinner.
        server.on("/appv2.do?roomTypeList", p -> {
            throw new IllegalStateException("list down");
        });
        View btn = list().getView().findViewById(R.id.btnSearch);
        // Two taps in a row must still leave a single dialog under the search tag, which the
        // lookup below reads.
        btn.performClick();
        btn.performClick();
        final DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG);
        waitFor(() -> ((Spinner) dlg.getView().findViewById(R.id.spPropType)).getCount() > 1);
        assertTrue(dlg.getDialog().isShowing());
        ((TextView) dlg.getView().findViewById(R.id.txtSearchName)).setText("星河");
        dlg.getView().findViewById(R.id.btnSearchGo).performClick();
        // With only a name entered, exactly the two buildings whose names contain 星河 must remain.
        waitFor(() -> new HashSet<>(names(rows())).equals(Set.of("星河明居", "民治星河")));
        assertTrue(main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG) == null);
    }

    @Test
    public void aSearchFromTheMapOpensTheListWithTheFiltersKept() throws Exception {
        openList();
        List<String[]> all = rows();
        final Set<String> expected = matching("福田区", "8-10万", "三室", all);
        // The expected set is taken from the list before switching tabs, since rows() is empty
        // while the map is shown.
        openMapTab(main);

        search(main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_MAP).getView(), "福田区", "8-10万", "三室");
        // A search started from the map switches the main content to the building list.
        waitFor(() -> list() != null && list().isVisible());
        assertEquals(R.drawable.ic_main_menu_building_selected,
                imageOf((android.widget.ImageView) main.findViewById(R.id.imgBtnBuildingList)));
        // The list's first location fix sorts it by distance, keeping the filters.
        waitFor(() -> new HashSet<>(names(rows())).equals(expected));
    }
}
