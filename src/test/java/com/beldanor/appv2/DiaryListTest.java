/*
 * Checks the three ways diary lists are reached: the main screen's diaries tab, and
 * DiaryListActivity opened with a buildingId or a memberId. The tests reuse
 * LivingAreaFragmentTest's helpers to open the main screen, read one text id from each list row
 * and tap a row. They then check the row texts and the Intent a tapped row starts, whose diaryId
 * extra is what DiaryDetailActivity reads.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.beldanor.appv2.LivingAreaFragmentTest.rows;
import static com.beldanor.appv2.LivingAreaFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** All diaries (the reports tab), a building's diaries and a member's diaries. */
public class DiaryListTest extends BackendTest {

    /**
     * Looks the fragment up by its tag and then reaches its list. This only works once the
     * fragment is attached and has a view.
     */
    private XListView allDiaries(Activity main) {
        return (XListView) main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_ALL_DIARY_LIST)
                .getView().findViewById(R.id.list_view);
    }

    @Test
    public void theDiariesTabListsTheCitysDiariesSearchedByTitleAndARowOpensOne() throws Exception {
        final Activity main = LivingAreaFragmentTest.openMain(this);
        main.findViewById(R.id.btnReportDiary).performClick();
        // && stops early, so allDiaries is not called before the fragment's tag is registered.
        waitFor(() -> main.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_ALL_DIARY_LIST) != null
                && rows(allDiaries(main), R.id.textView).size() == 8);
        assertEquals("周末看中心天元，CBD的烟火气", rows(allDiaries(main), R.id.textView).get(0));
        assertEquals("浏览次数 186", rows(allDiaries(main), R.id.textViewCount).get(0));

        // A title search keeps only the two diaries whose titles contain the term, in the same
        // order as before.
        LivingAreaFragmentTest.search(main, "中心天元");
        waitFor(() -> rows(allDiaries(main), R.id.textView)
                .equals(Arrays.asList("周末看中心天元，CBD的烟火气", "中心天元二次复看记录")));
        assertEquals(Arrays.asList("张三", "李四"), rows(allDiaries(main), R.id.txtAuthorName));

        // Row 1 of the filtered list is its second diary, whose diaryId is "2".
        tapRow(allDiaries(main), 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiaryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("diaryId"));
    }

    @Test
    public void aBuildingsAndAMembersDiariesAreListedAndARowOpensOne() throws Exception {
        // As the building's page opens it.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryListActivity.class)
                .putExtra("buildingId", "1").putExtra("subTitle", "中心天元")
                .putExtra("buildingLat", 22.5431).putExtra("buildingLng", 114.0601);
        // Built with the extras the building's page sends; the subTitle extra appears in the
        // toolbar.
        final DiaryListActivity building = Robolectric.buildActivity(DiaryListActivity.class, it).setup().get();
        final XListView list = (XListView) building.findViewById(R.id.list_view);
        waitFor(() -> rows(list, R.id.textView).size() == 2);
        assertEquals("中心天元", ((TextView) building.findViewById(R.id.toolbarSubTitle)).getText().toString());
        assertEquals(Arrays.asList("周末看中心天元，CBD的烟火气", "中心天元二次复看记录"), rows(list, R.id.textView));
        tapRow(list, 1);
        Intent next = shadowOf(building).getNextStartedActivity();
        assertEquals(DiaryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("diaryId"));
        // Writing from here keeps the building.
        building.findViewById(R.id.toolbarWriteDiary).performClick();
        next = shadowOf(building).getNextStartedActivity();
        assertEquals(DiaryAddStepsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("buildingId"));
        assertEquals("中心天元", next.getStringExtra("buildingName"));

        // As a member's page opens it.
        it = new Intent(RuntimeEnvironment.getApplication(), DiaryListActivity.class)
                .putExtra("subTitle", "李四").putExtra("memberId", "lisi");
        // Without a buildingId but with a memberId, the same activity lists that member's four
        // diaries.
        DiaryListActivity member = Robolectric.buildActivity(DiaryListActivity.class, it).setup().get();
        final XListView lisi = (XListView) member.findViewById(R.id.list_view);
        waitFor(() -> rows(lisi, R.id.textView).size() == 4);
        assertEquals(Arrays.asList("中心天元二次复看记录", "科苑学府学位房调研", "国贸名苑：老罗湖的便利", "宝安中心壹号看房小记"),
                rows(lisi, R.id.textView));
    }

    @Test
    public void aBuildingWithoutDiariesSaysThereAreNoMore() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryListActivity.class)
                .putExtra("buildingId", "2").putExtra("subTitle", "星河明居");
        // An empty list is shown only by a toast, so the test waits for any toast and then checks
        // its text.
        Robolectric.buildActivity(DiaryListActivity.class, it).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无更多日记", ShadowToast.getTextOfLatestToast());
    }
}
