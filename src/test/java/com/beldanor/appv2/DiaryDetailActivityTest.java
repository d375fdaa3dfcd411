/*
 * Drives DiaryDetailActivity under Robolectric against the backend's seeded data. Each test builds
 * the screen from an Intent carrying a diaryId and waits for the diary and its first comments page
 * to render. It then clicks views and checks the rendered text, the next started Intent, the
 * latest toast and the rows the backend stored. Small helpers read a TextView's text by id,
 * collect one field across a container's children and tell which drawable resource the favourite
 * button shows. MemberUtils' current member is state shared with the screen, so tests that comment
 * or favourite call signIn before open.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.widget.CommonImagePagerActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryDetailActivityTest extends BackendTest {

    /**
     * Logs in with a null callback, so the only sign of success is MemberUtils gaining a current
     * member, which the wait polls for.
     */
    private void signIn(String user, String password) throws Exception {
        MemberUtils.login(user, password, null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
    }

    /** Opens a diary as its list row does, and waits for it and its first comments page. */
    private DiaryDetailActivity open(String diaryId) throws Exception {
        // The diaryId extra is a String, the same key and type that DiaryListTest checks a tapped
        // list row sends.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryId", diaryId);
        final DiaryDetailActivity act = Robolectric.buildActivity(DiaryDetailActivity.class, it).setup().get();
        // Finished when the title is non-empty and the comment container has either rows or the
        // no-more-comments tip. The tip branch covers a diary without comments, whose container
        // stays empty, so a child-count check alone would never hold.
        waitFor(() -> text(act, R.id.txtDiaryTitle).length() > 0
                && (((ViewGroup) act.findViewById(R.id.diaryComment)).getChildCount() > 0
                || "暂无更多评论".equals(text(act, R.id.txtCommentLoadTip))));
        return act;
    }

    /**
     * Throws a NullPointerException if the view has no child with that id, because the null lookup
     * result is dereferenced.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the window's decor view, so any view in the activity's layout is reached through
     * the View-based helper.
     */
    private static String text(DiaryDetailActivity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    /**
     * Reads the same id from every direct child in child order, so the list mirrors the on-screen
     * order of the rows.
     */
    private static List<String> texts(ViewGroup parent, int id) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            found.add(text(parent.getChildAt(i), id));
        }
        return found;
    }

    /**
     * Compares resource ids instead of pixels: Robolectric's shadow reports which drawable
     * resource the heart's image was created from.
     */
    private static int heart(DiaryDetailActivity act) {
        return shadowOf(((ImageView) act.findViewById(R.id.btnFavorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDiaryShowsItsAuthorSectionsAndCommentsAndASectionImageOpensTheViewer() throws Exception {
        final DiaryDetailActivity act = open("1");
        assertEquals("周末看中心天元，CBD的烟火气", text(act, R.id.txtDiaryTitle));
        assertEquals("张三", text(act, R.id.txtAuthor));
        assertEquals(" · 2026-11-22", text(act, R.id.txtDiaryDate));
        // The backend's copy is read after opening; the diaries tab shows 186 views for this same
        // diary, so 187 means the visit was counted once.
        assertEquals(187, server.data.find("diaries", "id", 1).getInt("viewCount"));
        // The author card fills in after the title does, so its nickname view is waited for before
        // it is read.
        waitFor(() -> act.findViewById(R.id.txtNickname) != null);
        assertEquals("张三", text(act, R.id.txtNickname));
        assertEquals("看房中", text(act, R.id.txtSignature));

        LinearLayout sections = (LinearLayout) act.findViewById(R.id.diarySections);
        JSONObject diary = server.data.find("diaries", "id", 1);
        // One child view per JSON section, in the same order, so layout child 1 is section 1 of
        // the data.
        assertEquals(diary.getJSONArray("sections").length(), sections.getChildCount());
        assertEquals(diary.getJSONArray("sections").getJSONObject(1).getString("content"), text(sections.getChildAt(1), R.id.txtSection));
        // Tapping the second section's image opens the pager at position 1 with the whole image
        // list, so imageList item 1 equals that section's image.
        sections.getChildAt(1).findViewById(R.id.imgSectionImage).performClick();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(CommonImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("日记图片", viewer.getStringExtra("title"));
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(diary.getJSONArray("sections").getJSONObject(1).getString("image"),
                ((List<?>) viewer.getSerializableExtra("imageList")).get(1));

        // Comments, newest first.
        ViewGroup comments = (ViewGroup) act.findViewById(R.id.diaryComment);
        // Newest first means the later comment is on top, and each row carries its own author name
        // in the same order.
        assertEquals(Arrays.asList("是的，就是价格有点高。", "我也去看过，楼间距很舒服。"), texts(comments, R.id.txtCommentContent));
        assertEquals(Arrays.asList("张三", "李四"), texts(comments, R.id.txtMemberName));

        // The author card leads to the author's UserActivity.
        act.findViewById(R.id.userInfoCard).performClick();
        Intent author = shadowOf(act).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), author.getComponent().getClassName());
    }

    @Test
    public void commentsComeTenAPageAsTheReaderScrollsDown() throws Exception {
        // Twelve comments on diary 2 at minutes 01 to 12, zero-padded by the format, so comment 12
        // is the newest.
        for (int i = 1; i <= 12; i++) {
            server.data.insert("diaryComments", new JSONObject().put("diaryId", 2).put("memberId", "zhangsan")
                    .put("content", "第" + i + "条").put("createdTime", String.format("2026-12-01 10:%02d:00", i)));
        }
        final DiaryDetailActivity act = open("2");
        final ViewGroup comments = (ViewGroup) act.findViewById(R.id.diaryComment);
        // The first page holds 10 rows, comments 12 down to 3.
        assertEquals(10, comments.getChildCount());
        assertEquals("第12条", text(comments.getChildAt(0), R.id.txtCommentContent));
        View scroll = act.findViewById(R.id.nestedScrollView);
        // Scrolling far past the end asks for the next page; it brings the remaining 2, giving 12
        // rows with comments 2 and 1 at indexes 10 and 11.
        scroll.scrollTo(0, 100000);
        waitFor(() -> comments.getChildCount() == 12);
        assertEquals("第2条", text(comments.getChildAt(10), R.id.txtCommentContent));
        assertEquals("第1条", text(comments.getChildAt(11), R.id.txtCommentContent));
    }

    @Test
    public void aSignedInMemberCommentsOnADiary() throws Exception {
        signIn("zhangsan", "123456");
        final DiaryDetailActivity act = open("3");
        final ViewGroup comments = (ViewGroup) act.findViewById(R.id.diaryComment);
        ((EditText) act.findViewById(R.id.txtSubmitCommentContent)).setText("湖景确实难得");
        act.findViewById(R.id.btnSubmitComment).performClick();
        // Diary 3 starts with one comment, so a second child means the new comment was added, and
        // it is drawn at the top.
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("湖景确实难得", text(comments.getChildAt(0), R.id.txtCommentContent));
        assertEquals("张三", text(comments.getChildAt(0), R.id.txtMemberName));
        // A comment posted moments ago shows the relative-time text for "just now".
        assertEquals("刚刚", text(comments.getChildAt(0), R.id.txtTimeInterval));
        // The input box is emptied after a successful comment.
        assertEquals("", text(act, R.id.txtSubmitCommentContent));
        // The backend's last diaryComments row holds the text, so the comment was stored and not
        // only drawn.
        assertEquals("湖景确实难得", server.data.all("diaryComments").get(server.data.all("diaryComments").size() - 1).getString("content"));
    }

    @Test
    public void anEmptyCommentIsRefusedAndASignedOutReaderIsSentToLogin() throws Exception {
        signIn("zhangsan", "123456");
        DiaryDetailActivity act = open("3");
        // The count before both refused attempts; the last assertion shows neither of them stored
        // a comment.
        int stored = server.data.all("diaryComments").size();
        ((EditText) act.findViewById(R.id.txtSubmitCommentContent)).setText("   ");
        act.findViewById(R.id.btnSubmitComment).performClick();
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());

        // Clearing the current member signs the reader out on the client alone, without a backend
        // call.
        MemberUtils.getInstance().setCurrentMember(null);
        act.findViewById(R.id.btnSubmitComment).performClick();
        assertEquals("请先登录再发表评论", ShadowToast.getTextOfLatestToast());
        // A signed-out comment sends the reader to LoginActivity and finishes this screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // Reopened because the previous screen is finishing; the favourite button then takes the
        // same login path with its own toast.
        act = open("3");
        act.findViewById(R.id.btnFavorite).performClick();
        assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        assertEquals(stored, server.data.all("diaryComments").size());
    }

    @Test
    public void aSignedInMemberTurnsTheFavouriteOffAndOn() throws Exception {
        signIn("zhangsan", "123456");
        final DiaryDetailActivity act = open("4");
        // Diary 4 starts as zhangsan's favourite with a count of 1; the heart's state arrives
        // asynchronously, so it is waited for.
        waitFor(() -> heart(act) == R.drawable.ic_heart);
        assertEquals("1", text(act, R.id.txtFavCount));

        act.findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> heart(act) == R.drawable.ic_heart_dark_hollow);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(act, R.id.txtFavCount));
        // The backend no longer has the favorites row with id 4.
        assertEquals(null, server.data.find("favorites", "id", 4));

        act.findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> heart(act) == R.drawable.ic_heart);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(act, R.id.txtFavCount));
    }

    @Test
    public void aDiaryIsSharedToWeChat() throws Exception {
        DiaryDetailActivity act = open("1");
        act.findViewById(R.id.btnWechatTimeline).performClick();
        // Reads the activity's private api field by reflection and takes the last request sent
        // through it.
        SendMessageToWX.Req req = (SendMessageToWX.Req) ((WXApiStandIn) ReflectionHelpers.getField(act, "api")).lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("周末看中心天元，CBD的烟火气", req.message.title);
        String first = server.data.find("diaries", "id", 1).getJSONArray("sections").getJSONObject(0).getString("content");
        // The description is the first section's first 35 characters plus "..."; Math.min keeps
        // substring in range, so a 20-character section gives all 20 characters and then the dots.
        assertEquals(first.substring(0, Math.min(35, first.length())) + "...", req.message.description);
        // The shared link is built from the server's base URL and the diary's id.
        assertEquals(server.url() + "/beldanor/diary_1.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Sharing finishes the screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void aShareTappedBeforeTheDiaryArrivesDoesNothingAndTheDiaryMayArriveAfterTheReaderLeft() throws Exception {
        // A slow network: the diary's answer is held back until the reader has left.
        final CountDownLatch answer = new CountDownLatch(1);
        // The diaryDetail request gets no answer until the latch counts down.
        holdBack("/appv2.do?diaryDetail", answer);
        final DiaryDetailActivity act;
        try {
            Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryId", "1");
            ActivityController<DiaryDetailActivity> screen = Robolectric.buildActivity(DiaryDetailActivity.class, it).setup();
            act = screen.get();
            // A share tapped before the diary exists sends nothing through api and leaves the
            // screen open.
            act.findViewById(R.id.btnWechatSession).performClick();
            assertNull(((WXApiStandIn) ReflectionHelpers.getField(act, "api")).lastReq);
            assertFalse(act.isFinishing());
            act.findViewById(R.id.btnBack).performClick();
            // Pause, stop and destroy run while the answer is still held, so the reply later
            // reaches a destroyed activity.
            screen.pause().stop().destroy();
        } finally {
            // Released in finally, so the held request is freed even when an assertion above
            // fails.
            answer.countDown();
        }
        // The late reply still fills the title on the destroyed screen.
        waitFor(() -> text(act, R.id.txtDiaryTitle).length() > 0);
    }

    @Test
    public void theAuthorsCardKeepsItsLookWhenTheScreenIsMadeAgain() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryId", "1");
        ActivityController<DiaryDetailActivity> first = Robolectric.buildActivity(DiaryDetailActivity.class, it).setup();
        waitFor(() -> first.get().findViewById(R.id.txtNickname) != null);
        // The text size is recorded once the author card exists in the first instance.
        float size = ((TextView) first.get().findViewById(R.id.txtNickname)).getTextSize();
        // The system makes the screen again from its saved state, as after turning the phone.
        Bundle saved = new Bundle();
        // saveInstanceState between pause and stop fills the Bundle that the second instance is
        // created from.
        first.pause().saveInstanceState(saved).stop().destroy();
        // The second instance is only created from the Bundle and started; its author card must
        // already have the same text size.
        DiaryDetailActivity again = closeAfter(Robolectric.buildActivity(DiaryDetailActivity.class, it)).create(saved).start().get();
        // A delta of 0 demands an exact match of the two float sizes.
        assertEquals(size, ((TextView) again.findViewById(R.id.txtNickname)).getTextSize(), 0);
    }
}
