/*
 * Follows the Shop tab from a main screen started by LivingAreaFragmentTest.openMain. openShopTab
 * taps the tab and waits for the shop list, and the tests then open a shop, the service page and a
 * keyword search. The expected house names come from the stub server's own houses table through
 * houses, so the assertions follow that data rather than fixed lists. Each screen the tab starts
 * is built by hand from the intent left in the shadow activity.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.utils.Const;
import com.beldanor.client.ShopDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.beldanor.appv2.BuildingDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's Shop tab: the shops, a shop's houses, the service page and the house search. */
public class ShopTabTest extends BackendTest {

    /** Opens the app on the Shop tab and waits for its shops; answers the tab's view. */
    private View openShopTab(final Activity main) throws Exception {
        main.findViewById(R.id.btnShop).performClick();
        // Idling commits the switch to the shop fragment, so it can be found by its tag on the
        // next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View tab = main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SHOP_LIST).getView();
        // Two shops a row, between the list's header and footer.
        waitFor(() -> shopRows(tab).getAdapter().getCount() == 2 + 3);
        // The tab's root view is returned so the tests can reach its search box and tip.
        return tab;
    }

    private static ListView shopRows(View tab) {
        // The shop rows are the first child of the multiXListView container, and that child is
        // cast to a ListView.
        return (ListView) ((ViewGroup) tab.findViewById(R.id.multiXListView)).getChildAt(0);
    }

    private List<String> houses(String field, Object value) {
        List<String> names = new ArrayList<>();
        for (JSONObject h : server.data.all("houses")) {
            // Only active houses count. Field and value are compared as strings, so a numeric 1 in
            // the data matches the int 1 passed in, and a missing field becomes the string null
            // and matches nothing.
            if (h.optString("status").equals("active") && String.valueOf(h.opt(field)).equals(String.valueOf(value))) {
                names.add(h.optString("name"));
            }
        }
        return names;
    }

    @Test
    public void theShopTabListsTheShopsAndAShopOpensWithItsHouses() throws Exception {
        final Activity main = LivingAreaFragmentTest.openMain(this);
        View tab = openShopTab(main);
        ListView rows = shopRows(tab);
        // Position 1 is the first row after the header, and texts gives the names of the two shops
        // in that row.
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals(List.of("爱住家福田CBD店", "爱住家南山科技园店"), texts(first));

        ((ViewGroup) first).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        final ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        assertEquals("爱住家福田CBD店", ((TextView) shop.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.txtShopDesc).getVisibility());
        assertTrue(((TextView) shop.findViewById(R.id.txtShopDescContent)).getText().toString().startsWith("福田中心区旗舰店"));
        // A shop's page hides the district button.
        assertEquals(View.GONE, shop.findViewById(R.id.btnDistrict).getVisibility());
        final List<String> own = houses("shopId", 1);
        // The shop's own active houses fill the list between the header and the footer;
        // containsAll lets them appear in any order.
        waitFor(() -> ((ListView) shop.findViewById(R.id.list_view)).getAdapter().getCount() == 2 + own.size());
        assertTrue(HouseListActivityTest.titles(shop).containsAll(own));
    }

    @Test
    public void theServicePageSavesItsQrAndTheSearchOpensTheMatchingHouses() throws Exception {
        final Activity main = LivingAreaFragmentTest.openMain(this);
        View tab = openShopTab(main);

        // The tip opens the service page.
        tab.findViewById(R.id.textTip).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The phone's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is marked as mounted before the activity is built, so the QR save on a long
        // click has somewhere to write.
        ServiceDetailsActivity service = Robolectric.buildActivity(ServiceDetailsActivity.class, intent).setup().get();
        service.findViewById(R.id.imageMain).performLongClick();
        assertEquals("二维码保存成功！", ShadowToast.getTextOfLatestToast());
        // The saved file must exist and have content; File.length returns 0 for a missing file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ServiceDetailsCord.png").length() > 0);

        // A blank keyword is refused; a building's name finds its houses.
        EditText box = tab.findViewById(R.id.searchText);
        // The box is still empty here, so the search key is refused with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入查询关键字", ShadowToast.getTextOfLatestToast());
        box.setText("中心天元");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The cancel button appears once a search has run.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnSearchCancel).getVisibility());
        // The search starts the house list, which is built from that intent through
        // HouseListActivityTest.open.
        final HouseListActivity found = HouseListActivityTest.open(shadowOf(main).getNextStartedActivity());
        final List<String> expected = houses("buildingId", 1);
        waitFor(() -> ((ListView) found.findViewById(R.id.list_view)).getAdapter().getCount() == 2 + expected.size());
        assertTrue(HouseListActivityTest.titles(found).containsAll(expected));

        tab.findViewById(R.id.btnSearchCancel).performClick();
        // Cancelling clears the keyword and hides the cancel button again.
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.btnSearchCancel).getVisibility());
    }
}
