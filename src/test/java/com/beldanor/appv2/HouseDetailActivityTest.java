/*
 * Robolectric tests of the house detail screen against the test backend. Each test starts
 * HouseDetailActivity with a houseId extra through open, waits for the asynchronous answers to
 * fill its views, and then checks texts, charts, fragments, toasts and the intents the screen
 * starts. Expected values are read from server.data where possible, and side effects such as
 * favourites are checked there too. Some tests stop and start the app's shared Volley queue to
 * decide when answers reach the screen.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.widget.hellocharts.view.LineChartView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.beldanor.appv2.BuildingDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HouseDetailActivityTest extends BackendTest {

    /** Opens a house's page as the lists do, with its id as a String extra. */
    private static HouseDetailActivity open(String houseId) {
        // The intent targets the activity class directly, so no intent resolution is involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class);
        intent.putExtra("houseId", houseId);
        // setup() takes the activity through create, start and resume before returning, so
        // whatever the screen starts while coming up is already under way; callers must still wait
        // for its results.
        return Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
    }

    private static String text(HouseDetailActivity act, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is absent from the current layout.
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the order of the line's points, so comparing with a list checks both values and order;
     * the history line for house 20 gives [1268.0, 1230.0].
     */
    private static List<Float> ys(Line line) {
        List<Float> ys = new ArrayList<>();
        for (PointValue p : line.getValues()) {
            ys.add(p.getY());
        }
        return ys;
    }

    @Test
    public void showsTheHouseItsBuildingItsPriceHistoryAndItsFacts() throws Exception {
        // House 20 was listed before as house 59 (same source number).
        final HouseDetailActivity act = open("20");
        // Awaits all five parts together, so every assertion below runs after the big-data
        // fragment, diaries, deal records, building description and tag rows all have content.
        waitFor(() -> act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_HOUSE_BIG_DATA) != null
                && ((ViewGroup) act.findViewById(R.id.diaryRowParent)).getChildCount() > 0
                && ((ViewGroup) act.findViewById(R.id.dealRecordRowParent)).getChildCount() > 0
                && text(act, R.id.buildDescription).length() > 0 && ((ViewGroup) act.findViewById(R.id.rowParent)).getChildCount() > 0);

        assertEquals("科苑学府 东南三房 满五唯一", text(act, R.id.txtTitle));
        assertEquals("1230万", text(act, R.id.txtSumPrice));
        assertEquals("3室2厅", text(act, R.id.txtRooms));
        assertEquals("114.6平", text(act, R.id.txtAreas));
        // The expected unit price agrees with total over area: 12,300,000 / 114.6 ≈ 107,329.8,
        // shown as 107330.
        assertEquals("107330元/㎡", text(act, R.id.textUnitPrice));
        assertEquals("小区环境优美，管理规范。", text(act, R.id.txtDescription));
        // Two pictures and the main one, with a dot each.
        assertEquals(3, ((ViewPager) act.findViewById(R.id.houseViewPage)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) act.findViewById(R.id.ll_container)).getChildCount());
        // Building values come from the server data instead of literals, so these checks follow
        // the seed data; building 7 is taken as house 20's building.
        JSONObject building = server.data.find("buildings", "id", 7);
        assertEquals(building.optString("shortDescription"), text(act, R.id.buildDescription));
        // Only the first tag is compared, so tags added later in the array do not affect the test.
        assertEquals(texts(act.findViewById(R.id.rowParent)).get(0), building.getJSONArray("appTags").getString(0));
        assertTrue(texts(act.findViewById(R.id.diaryRowParent)).contains("科苑学府学位房调研"));
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.dealRecordRowParent)).getChildCount());

        // The price-history tab: the two listings, their prices charted, the unit prices as references.
        View big = act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_HOUSE_BIG_DATA).getView();
        // texts flattens each history row into date, source and total price, so six strings mean
        // two rows, the earlier listing first.
        assertEquals(List.of("2026-08-08", "网络房源", "1268万", "2026-11-03", "爱住家南山科技园店", "1230万"),
                texts(big.findViewById(R.id.layoutHouseHistory)));
        List<Line> lines = ((LineChartView) big.findViewById(R.id.chartCycleView)).getLineChartData().getLines();
        assertEquals(List.of(1268f, 1230f), ys(lines.get(0)));
        List<Line> refs = ((LineChartView) big.findViewById(R.id.chartThreeCycleView)).getLineChartData().getLines();
        assertEquals("最低参考价\r\n107330元/㎡", String.valueOf(refs.get(1).getValues().get(0).getLabelAsChars()));
        assertEquals("最高参考价\r\n110646元/㎡", String.valueOf(refs.get(1).getValues().get(1).getLabelAsChars()));
        assertEquals("当前单价\r\n107330元/㎡", String.valueOf(refs.get(2).getValues().get(0).getLabelAsChars()));

        // The basic-info tab.
        ((TabHost) act.findViewById(R.id.tabHouseHost)).setCurrentTab(1);
        // Idling the main looper runs the work that switching tabs leaves pending, so the
        // basic-info fragment can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment basic = act.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_HOUSE_BASIC_INFO);
        List<String> facts = texts(basic.getView());
        // containsAll ignores order and any extra facts; on failure, the message prints every text
        // found.
        assertTrue(facts.toString(), facts.containsAll(List.of("满五唯一、近地铁、学位房、随时看房", "107330元/㎡", "东南", "中层/共32层",
                "精装修", "科苑学府", "科技园", "Acme房源")));
    }

    @Test
    public void aMemberTakesTheHouseOutOfFavouritesAndBackIn() throws Exception {
        // The login comes first, so the screen opens with the member's favourites. House 3 starts
        // as a favourite, drawn with the fav2 drawable.
        BuildingDetailActivityTest.login(this, "zhangsan", "123456");
        final HouseDetailActivity act = open("3");
        final ImageView heart = act.findViewById(R.id.imgFav);
        // The first tap waits until the heart shows fav2, so it toggles from a known state.
        waitFor(() -> heart.getDrawable() != null && shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_house_fav2);

        // The first tap removes the favourite. The heart turns to fav1, the toast confirms, and
        // the server no longer lists house 3 for the member.
        act.findViewById(R.id.btnFav).performClick();
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_house_fav1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(BuildingDetailActivityTest.favourite(server, "zhangsan", "house", 3));

        // The second tap adds it back, restoring fav2 and the server record.
        act.findViewById(R.id.btnFav).performClick();
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_house_fav2);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(BuildingDetailActivityTest.favourite(server, "zhangsan", "house", 3));
    }

    @Test
    public void withoutAMemberTheHeartAsksForTheLogin() throws Exception {
        // With no login, the tap is checked at once, without waiting for the house to load.
        HouseDetailActivity act = open("3");
        act.findViewById(R.id.btnFav).performClick();
        assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
        // The screen both starts LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void theHouseIsSharedToWechatAndTheStaffIsCalledOrTheSpecialistsQrSaved() throws Exception {
        final HouseDetailActivity act = open("20");
        // Sharing reads the loaded house, so the title is awaited first.
        waitFor(() -> text(act, R.id.txtTitle).length() > 0);

        // Share to the WeChat timeline.
        act.findViewById(R.id.btnShare).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.toolbarShare).getVisibility());
        act.findViewById(R.id.btnWechatTimeline).performClick();
        // api is a private field, so it is read by reflection. The WXApiStandIn it holds keeps the
        // last request sent in lastReq.
        Field api = HouseDetailActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        SendMessageToWX.Req req = (SendMessageToWX.Req) ((WXApiStandIn) api.get(act)).lastReq;
        assertEquals(1, req.scene);
        assertEquals("科苑学府 东南三房 满五唯一", req.message.title);
        // The description summarises facts shown elsewhere on the page: building, floor, rooms,
        // orientation and decoration.
        assertEquals("2栋中层/共32层，3室2厅，东南朝向，精装。...", req.message.description);
        assertEquals("http://www.house-portal.example/house_20.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // Contact: the staff of the house's shop is dialled; the specialist's page saves its QR.
        act.findViewById(R.id.btnInqueryStaff).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.toorBarQuery).getVisibility());
        // The staff entry can be clicked only once its listener is set, so the test waits for that
        // before tapping.
        waitFor(() -> act.findViewById(R.id.textService2).hasOnClickListeners());
        act.findViewById(R.id.textService2).performClick();
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the shop's number as a tel: URI. It only opens the dialler and
        // places no call.
        assertEquals("tel:0755-86000102", dial.getDataString());
        act.findViewById(R.id.textService3).performClick();
        Intent specialist = shadowOf(act).getNextStartedActivity();
        assertEquals(IhomeSpecialistActivity.class.getName(), specialist.getComponent().getClassName());
        // The phone's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IhomeSpecialistActivity page = Robolectric.buildActivity(IhomeSpecialistActivity.class, specialist).setup().get();
        page.findViewById(R.id.imageQRcode).performLongClick();
        assertEquals("二维码保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IhomeSpecialistQRcode.jpg").length() > 0);
    }

    @Test
    public void aPageWithoutAKnownHouseStaysOpenAndSharesNothing() throws Exception {
        // Started without a house's id, the page opens empty.
        HouseDetailActivity blank = closeAfter(Robolectric.buildActivity(HouseDetailActivity.class)).setup().get();
        assertEquals("", text(blank, R.id.txtTitle));

        // A house no longer listed: the staff phone is refused too, and a share tap sends nothing.
        final HouseDetailActivity act = open("9999");
        // The listener and the not-found toast are both awaited, so the share is tried only after
        // the screen has handled the missing house.
        waitFor(() -> act.findViewById(R.id.textService2).hasOnClickListeners());
        waitFor(() -> "查询不到此房源信息".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.btnShare).performClick();
        act.findViewById(R.id.btnWechatTimeline).performClick();
        // A null lastReq means no share request was sent.
        assertNull(((WXApiStandIn) ReflectionHelpers.getField(act, "api")).lastReq);
        // Unlike the logged-out favourite tap, a missing house leaves the screen open.
        assertFalse(act.isFinishing());
    }

    @Test
    public void thePriceHistoryArrivingLateKeepsTheChosenTabAndWaitsForTheUsersReturn() throws Exception {
        // On a slow network the basic-info tab is chosen before the history arrives, and stays the
        // highlighted one.
        RequestQueue network = AppContext.getInstance().getVolleyReqQueue();
        // Stopping the queue holds requests back, so the tab can be switched before the history
        // answer is delivered; starting the queue lets it through.
        network.stop();
        final HouseDetailActivity act = open("20");
        ((TabHost) act.findViewById(R.id.tabHouseHost)).setCurrentTab(1);
        network.start();
        // A non-empty houseDataList shows the history has arrived; idling then runs the
        // main-thread work it queued.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(act, "houseDataList")).isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int primary = act.getResources().getColor(R.color.colorPrimary);
        // lineView2, under tab 1, keeps the primary colour and lineView1 does not, so the late
        // answer did not move the highlight back to the first tab.
        assertEquals(primary, ((ColorDrawable) act.findViewById(R.id.lineView2).getBackground()).getColor());
        assertFalse(primary == ((ColorDrawable) act.findViewById(R.id.lineView1).getBackground()).getColor());

        // The user leaves the page before the history arrives, then comes back to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("houseId", "20");
        // The second screen is paused, stopped and has its state saved before the queue restarts,
        // so the answer arrives while the screen is stopped; after restart and resume, the history
        // must still show.
        network.stop();
        ActivityController<HouseDetailActivity> left = closeAfter(Robolectric.buildActivity(HouseDetailActivity.class, intent)).setup();
        left.pause().stop().saveInstanceState(new Bundle());
        network.start();
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(left.get(), "houseDataList")).isEmpty());
        left.restart().resume();
        View big = left.get().getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_HOUSE_BIG_DATA).getView();
        assertTrue(texts(big.findViewById(R.id.layoutHouseHistory)).contains("1230万"));
    }
}
