/*
 * Robolectric tests of the user page against the test backend. One reaches the page from the main
 * screen's toolbar and goes through login, profile and logout. One opens another member's page
 * from a diary and follows them, and one checks the messages button. Each screen is built from the
 * Intent the previous screen recorded, and results such as the login's are handed back with
 * receiveResult, so the tests drive the real navigation path. Login state lives in the MemberUtils
 * singleton and the backend data in server.data, which the tests read and change directly.
 */
package com.beldanor.appv2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.client.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends BackendTest {

    /** The user page as the main screen's user button opens it (permissions already granted). */
    private UserActivity openFromMain() {
        // The permissions are granted on the application before the main activity is set up, so
        // the activity sees them from its first lifecycle step.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = closeAfter(Robolectric.buildActivity(MainActivity.class).setup()).get();
        main.findViewById(R.id.toolbarUser).performClick();
        // getNextStartedActivity takes the recorded Intent off the queue; asserting its component
        // first makes a wrong target fail here rather than inside the next setup.
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(UserActivity.class, it).setup().get();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void logsInFromTheUserPageOpensTheProfileAndLogsOut() throws Exception {
        UserActivity user = openFromMain();
        // Before any login the page shows the login-needed fragment and hides the member-only
        // rows. The same checks return after logout, showing the page goes back to its signed-out
        // state.
        assertTrue(user.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_LOGIN_NEED).isVisible());
        assertEquals(View.GONE, user.findViewById(R.id.rowMyThing).getVisibility());
        assertEquals(View.INVISIBLE, user.findViewById(R.id.btnLogout).getVisibility());

        user.findViewById(R.id.btnUserLogin).performClick();
        Intent loginIntent = shadowOf(user).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("123456");
        login.findViewById(R.id.btnLoginSubmit).performClick();
        // The login screen finishes only after the backend answered, so waiting on isFinishing
        // ensures its result code and Intent are set before they are replayed.
        waitFor(() -> login.isFinishing());
        // Robolectric does not route the result back by itself: receiveResult delivers it to the
        // user page, and idling the main looper then runs the UI updates posted from it.
        shadowOf(user).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("张三", text(user, R.id.txtNickname));
        assertEquals("看房中", text(user, R.id.txtSignature));
        assertEquals(View.VISIBLE, user.findViewById(R.id.rowMyThing).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.rowManageFunction).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.btnLogout).getVisibility());

        user.findViewById(R.id.userInfoCard).performClick();
        Intent profile = shadowOf(user).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile gets the member as a Serializable extra, so its id is checked on the Intent
        // before the screen is built from it.
        assertEquals("zhangsan", ((Member) profile.getSerializableExtra("member")).getId());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        // The submit button is visible because the profile shown is the signed-in member's own.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnMemberUpdateSubmit).getVisibility());

        user.findViewById(R.id.btnLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经登出", ShadowToast.getTextOfLatestToast());
        assertNull(MemberUtils.getInstance().getCurrentMember());
        assertTrue(user.getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_LOGIN_NEED).isVisible());
        assertEquals(View.GONE, user.findViewById(R.id.rowMyThing).getVisibility());
    }

    /** Signs zhangsan in through the app's login call. */
    private void signIn() throws Exception {
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
    }

    /**
     * The resource id the button's drawable was created from, so icons are compared by id instead
     * of by pixels.
     */
    private static int iconOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followsADiaryAuthorFromTheirPageAndOpensTheirDiaries() throws Exception {
        // Deleting the test member's existing follow record first makes the follow button start in
        // its not-followed state, whatever the seeded data holds.
        server.data.remove("follows", server.data.find("follows", "memberId", "zhangsan"));
        signIn();
        // 李四's diary, whose author card opens her page.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryId", "2");
        DiaryDetailActivity diary = Robolectric.buildActivity(DiaryDetailActivity.class, it).setup().get();
        // The diary's author card is only there after the diary loaded, hence the wait before
        // clicking it.
        waitFor(() -> diary.findViewById(R.id.userInfoCard) != null);
        diary.findViewById(R.id.userInfoCard).performClick();
        UserActivity page = Robolectric.buildActivity(UserActivity.class, shadowOf(diary).getNextStartedActivity()).setup().get();

        ImageButton follow = (ImageButton) page.findViewById(R.id.toolbarFollow);
        // The follow button becomes visible only once the page knows the follow state, so the icon
        // check waits for it.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_follow, iconOf(follow));
        assertEquals("李四", text(page, R.id.txtNickname));
        assertEquals("TA的日记", text(page, R.id.labelMyDiary));
        // On another member's page the own-only buttons are gone, logout is invisible, and the
        // diary label reads in the third person.
        assertEquals(View.GONE, page.findViewById(R.id.btnFavorite).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnMyHouse).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btnLogout).getVisibility());

        follow.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_followed, iconOf(follow));
        // The follow is checked in the backend data as well as in the icon, so a button that only
        // changed its picture would fail.
        assertEquals("lisi", server.data.find("follows", "memberId", "zhangsan").getString("followId"));

        page.findViewById(R.id.btnMyDiary).performClick();
        Intent diaries = shadowOf(page).getNextStartedActivity();
        assertEquals(DiaryListActivity.class.getName(), diaries.getComponent().getClassName());
        assertEquals("lisi", diaries.getStringExtra("memberId"));
        assertEquals("李四", diaries.getStringExtra("subTitle"));

        // Opened again, her page shows her as followed.
        diary.findViewById(R.id.userInfoCard).performClick();
        // A fresh page built from the same card must read the follow state from the backend, since
        // nothing of the first page is reused.
        UserActivity again = Robolectric.buildActivity(UserActivity.class, shadowOf(diary).getNextStartedActivity()).setup().get();
        ImageButton followAgain = (ImageButton) again.findViewById(R.id.toolbarFollow);
        waitFor(() -> followAgain.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_followed, iconOf(followAgain));
    }

    @Test
    public void theMessagesButtonIsNotThereYet() throws Exception {
        signIn();
        // Built without an Intent, the page shows the signed-in member's own page.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btnMessage).performClick();
        assertEquals("开发中，敬请期待。", ShadowToast.getTextOfLatestToast());
    }
}
