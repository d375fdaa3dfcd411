/*
 * Checks MainActivity's own behaviour against the BackendTest fixture: which fragment fills
 * mainContent for each tab, icon and text colours, and the report search bar. It also covers the
 * polled notice icon and dialog, the city round trip through CitySelectorActivity and
 * SharedPreferences, the customer service chat and the double-back exit. Screens are read back
 * through views and fragment tags, with polling wherever loading or fragment changes run
 * asynchronously. The exit test installs a SecurityManager so that System.exit raises an exception
 * instead of ending the JVM.
 */
package com.beldanor.client;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.ChatActivity;
import com.beldanor.appv2.DynamicReportActivity;
import com.beldanor.appv2.ReportListFragment;
import com.beldanor.appv2.model.City;
import com.beldanor.appv2.model.LivingAreaDetail;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.widget.CitySelectorActivity;
import com.beldanor.appv2.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own jobs: bottom tabs, report keyword search, activity notices, city choice,
 * customer service and leaving the app.
 */
public class MainActivityTest extends MainScreenTest {

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /**
     * Returns an empty list while the living-area fragment or its view is absent, so waitFor can
     * poll; adapter items that are not LivingAreaDetail are skipped.
     */
    private static List<String> livingAreaNames(MainActivity main) {
        Fragment f = main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_LIVING_AREA);
        List<String> names = new ArrayList<>();
        if (f == null || f.getView() == null) {
            return names;
        }
        ListAdapter adapter = ((XListView) f.getView().findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof LivingAreaDetail) {
                names.add(((LivingAreaDetail) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * isShown needs the label and all its ancestors visible, so labels inside a hidden map
     * fragment count as not shown.
     */
    private static int priceLabelsShown(MainActivity main) {
        int shown = 0;
        for (int id : new int[]{R.id.tv_filter_min, R.id.tv_filter_max}) {
            View label = main.findViewById(id);
            shown += label != null && label.isShown() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void bottomTabsSwitchTheContentTheIconsAndTheReportSearchBar() throws Exception {
        MainActivity main = startMain();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof ReportListFragment);
        assertEquals(R.drawable.ic_main_menu_report_selected, imageOf((ImageView) main.findViewById(R.id.imgBtnAreaReport)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reportSearchBar).getVisibility());
        ((EditText) main.findViewById(R.id.searchText)).setText("福田");

        openMapTab(main);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof MapFragment);
        assertEquals(R.drawable.ic_main_menu_map_selected, imageOf((ImageView) main.findViewById(R.id.imgBtnMap)));
        assertEquals(color(R.color.colorPrimary), ((TextView) main.findViewById(R.id.txtBtnMap)).getCurrentTextColor());
        assertEquals(R.drawable.ic_main_menu_report, imageOf((ImageView) main.findViewById(R.id.imgBtnAreaReport)));
        assertEquals(color(R.color.text_color), ((TextView) main.findViewById(R.id.txtBtnAreaReport)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.reportSearchBar).getVisibility());
        // The map tab shows both price filter labels, while every other tab shows neither.
        assertEquals(2, priceLabelsShown(main));

        main.findViewById(R.id.btnBuildingList).performClick();
        // Tab switches replace the fragment asynchronously, hence the wait before each check.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof BuildingListFragment);
        assertEquals(0, priceLabelsShown(main));
        assertEquals(R.drawable.ic_main_menu_building_selected, imageOf((ImageView) main.findViewById(R.id.imgBtnBuildingList)));
        assertEquals(R.drawable.ic_main_menu_map, imageOf((ImageView) main.findViewById(R.id.imgBtnMap)));

        main.findViewById(R.id.btnShop).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof ShopListFragment);
        assertEquals(R.drawable.ic_main_menu_shop_selected, imageOf((ImageView) main.findViewById(R.id.imgBtnShop)));
        assertEquals(R.drawable.ic_main_menu_building, imageOf((ImageView) main.findViewById(R.id.imgBtnBuildingList)));
        assertEquals(View.GONE, main.findViewById(R.id.reportSearchBar).getVisibility());
        assertEquals(0, priceLabelsShown(main));

        main.findViewById(R.id.btnAreaReport).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof ReportListFragment);
        assertEquals(R.drawable.ic_main_menu_report_selected, imageOf((ImageView) main.findViewById(R.id.imgBtnAreaReport)));
        assertEquals(R.drawable.ic_main_menu_shop, imageOf((ImageView) main.findViewById(R.id.imgBtnShop)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reportSearchBar).getVisibility());
        assertEquals("", ((EditText) main.findViewById(R.id.searchText)).getText().toString());
        assertEquals(0, priceLabelsShown(main));
    }

    @Test
    public void aReportKeywordFiltersTheSubTabUntilCancelledAndABlankOneIsRefused() throws Exception {
        final MainActivity main = startMain();
        final int all = server.data.all("livingAreas").size();
        // The report sub tab's first page holds ten living areas, or all of them if there are
        // fewer.
        waitFor(() -> livingAreaNames(main).size() == Math.min(all, 10));
        EditText searchText = (EditText) main.findViewById(R.id.searchText);
        // A keyword made only of spaces is refused with a toast, and the cancel button stays
        // hidden.
        searchText.setText("  ");
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入查询关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.btnSearchCancel).getVisibility());

        searchText.setText("湖");
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> expected = new ArrayList<>();
        // The expected result keeps fixture order for the living areas whose names contain 湖.
        for (JSONObject la : server.data.all("livingAreas")) {
            if (la.optString("name").contains("湖")) {
                expected.add(la.optString("name"));
            }
        }
        waitFor(() -> livingAreaNames(main).equals(expected));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSearchCancel).getVisibility());

        main.findViewById(R.id.btnSearchCancel).performClick();
        // Cancelling clears the keyword and brings back the unfiltered first page.
        waitFor(() -> livingAreaNames(main).size() == Math.min(all, 10));
        assertEquals("", searchText.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btnSearchCancel).getVisibility());
    }

    @Test
    public void polledNoticesChangeTheIconAndTheirDialogPagesImagesThatOpenTheReport() throws Exception {
        final MainActivity main = startMain();
        final ImageView icon = (ImageView) main.findViewById(R.id.toolbarNotice);
        // The first poll comes three seconds after the start.
        waitFor(() -> imageOf(icon) == R.drawable.ic_notice_3);

        icon.performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("noticeDlg") != null);
        int notices = 0;
        // Only reports of type NOTICE count; the pager has one page, and the indicator container
        // one child, per notice.
        for (JSONObject r : server.data.all("dynamicReports")) {
            notices += r.optString("type").equals("NOTICE") ? 1 : 0;
        }
        DialogFragment dlg = (DialogFragment) main.getFragmentManager().findFragmentByTag("noticeDlg");
        ViewPager pager = (ViewPager) dlg.getDialog().findViewById(R.id.noticePager);
        assertEquals(notices, pager.getAdapter().getCount());
        assertEquals(notices, ((LinearLayout) dlg.getDialog().findViewById(R.id.ll_container)).getChildCount());

        pager.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicReportActivity.class.getName(), open.getComponent().getClassName());
        // The started report's id must belong to a NOTICE, and that notice's link must be passed
        // along too.
        JSONObject notice = server.data.find("dynamicReports", "id", open.getStringExtra("dynamicReportId"));
        assertEquals("NOTICE", notice.optString("type"));
        assertEquals(notice.optString("link"), open.getStringExtra("link"));
    }

    @Test
    public void withoutNoticesTheIconTellsSoAndATapToasts() throws Exception {
        // Removing every NOTICE before start means the poll finds none, so the icon switches to
        // ic_notice_4.
        for (JSONObject r : server.data.all("dynamicReports")) {
            if (r.optString("type").equals("NOTICE")) {
                server.data.remove("dynamicReports", r);
            }
        }
        final MainActivity main = startMain();
        final ImageView icon = (ImageView) main.findViewById(R.id.toolbarNotice);
        waitFor(() -> imageOf(icon) == R.drawable.ic_notice_4);
        icon.performClick();
        assertEquals("暂无活动通知", ShadowToast.getTextOfLatestToast());
        // No dialog opens when there is nothing to show.
        assertNull(main.getFragmentManager().findFragmentByTag("noticeDlg"));
    }

    @Test
    public void theChosenCityIsShownKeptAndRestoredAtTheNextStart() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.location).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(CitySelectorActivity.class.getName(), ask.getComponent().getClassName());

        // The selector is built from the exact intent main started, as the system would do.
        final CitySelectorActivity selector = Robolectric.buildActivity(CitySelectorActivity.class, ask).setup().get();
        final XListView list = (XListView) selector.findViewById(R.id.list_view);
        // A count above two is taken to mean the city list has arrived.
        waitFor(() -> list.getAdapter().getCount() > 2);
        ListAdapter adapter = list.getAdapter();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            if (adapter.getItem(pos) instanceof City && ((City) adapter.getItem(pos)).getName().equals("广州市")) {
                list.performItemClick(adapter.getView(pos, null, list), pos, adapter.getItemId(pos));
                break;
            }
        }
        assertTrue(selector.isFinishing());
        // receiveResult hands the selector's result code and intent to main, as the system does
        // after a started-for-result activity finishes.
        shadowOf(main).receiveResult(ask, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        assertEquals("广州市", ((TextView) main.findViewById(R.id.txtCityName)).getText().toString());
        AppContext app = AppContext.getInstance();
        assertEquals("2", app.getCityId());
        assertEquals(23.135336, app.getLat(), 1e-9);
        // Mode 0 is Context.MODE_PRIVATE; the longitude is kept as a string and reads back as the
        // text 113.271431.
        SharedPreferences prefs = app.getSharedPreferences("beldanor_city", 0);
        assertEquals("2", prefs.getString("cityId", null));
        assertEquals("广州市", prefs.getString("cityName", null));
        assertEquals("113.271431", prefs.getString("lng", null));

        // The next start: a new process starts the app with its defaults and reads the prefs.
        mainController.pause().stop().destroy();
        app.setCityId("1");
        app.setCityName("深圳");
        app.setLat(22.545324);
        app.setLng(114.066476);
        app.onCreate();
        assertEquals("2", app.getCityId());
        assertEquals(113.271431, app.getLng(), 1e-9);
        main = startMain();
        assertEquals("广州市", ((TextView) main.findViewById(R.id.txtCityName)).getText().toString());
    }

    @Test
    public void theFloatingButtonOpensTheCustomerServiceChat() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btnFloatCustomService).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals(View.GONE, chat.findViewById(R.id.chatSubject).getVisibility());
        ((EditText) chat.findViewById(R.id.chatInput)).setText("有地铁沿线的两房吗");
        chat.findViewById(R.id.btnChatSend).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.chatList);
        assertEquals("我：有地铁沿线的两房吗", messages.getAdapter().getItem(0));
    }

    /** Turns System.exit into an exception, so a test can see the app leave. */
    private static class ExitCatcher extends SecurityManager {
        /**
         * Allowing every permission keeps the rest of the test and Robolectric working under this
         * manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void backOnceToastsAndTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The previous manager is restored in finally, so later tests run and exit normally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitCatcher());
        try {
            // onKeyDown returns true, consuming the first back press, which only shows the warning
            // toast.
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals("再按一次退出安居宝", ShadowToast.getTextOfLatestToast());
            // Too late for a second press: it only warns again.
            Thread.sleep(2100);
            // Resetting the toasts ensures the next check sees a fresh warning and not the first
            // one.
            ShadowToast.reset();
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("再按一次退出安居宝", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());

            // This press comes within two seconds of the previous one and must call System.exit,
            // which lands in the catch block; fail runs only if the call returns.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is finishing once the exit path has run.
        assertTrue(main.isFinishing());
    }
}
