/*
 * Tests the about screen against the stub backend. Each test signs zhangsan in and opens the
 * screen with the intent from the user page's about button. The first test leaves the backend's
 * published version newer than the installed one, so the screen shows "found", offers 1.5 in a
 * dialog and opens the introduction. The second test sets every published version to the installed
 * one to get the up-to-date text, then removes them all to get the error toast.
 */
package com.beldanor.appv2;

import android.app.AlertDialog;
import android.widget.TextView;

import com.beldanor.appv2.utils.MemberUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AboutIhomeActivityTest extends BackendTest {

    /** The about page as the signed-in member's user page opens it. */
    private AboutIhomeActivity openFromUserPage() throws Exception {
        // Login answers asynchronously, so the wait below pumps the main looper until the member
        // is set.
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btnAbout).performClick();
        // Built from the intent the user page actually started, so its extras reach the screen.
        return Robolectric.buildActivity(AboutIhomeActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
    }

    private static String text(AboutIhomeActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionOffersTheNewOneAndOpensTheIntroduction() throws Exception {
        AboutIhomeActivity act = openFromUserPage();
        // The version check answers asynchronously, so its result text is awaited before anything
        // is read.
        waitFor(() -> text(act, R.id.textVersionResult).equals("发现新版本"));
        // The installed version name, compared with the 1.5 that the dialog offers.
        assertEquals("1.0", text(act, R.id.textVersionName));

        act.findViewById(R.id.btnNewVersion).performClick();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle());
        assertEquals("新版本 1.5 已发布，是否下载更新？", shadowOf(offer).getMessage());

        act.findViewById(R.id.btnIntroduction).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInstalledVersionIsTheLatestOrTheCheckFails() throws Exception {
        for (JSONObject v : server.data.all("appVersions")) {
            // Every stored version becomes number 1, named "1.0", which is the installed one, so
            // nothing newer is found.
            v.put("versionNo", 1).put("versionName", "1.0");
        }
        AboutIhomeActivity act = openFromUserPage();
        waitFor(() -> text(act, R.id.textVersionResult).equals("已是最新版"));
        act.findViewById(R.id.btnNewVersion).performClick();
        // Up to date, the button opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no version published, the backend answers nothing.
        for (JSONObject v : server.data.all("appVersions")) {
            server.data.remove("appVersions", v);
        }
        // Built without going through the user page; the check runs on its own at setup, and the
        // error toast appears with no click.
        Robolectric.buildActivity(AboutIhomeActivity.class).setup();
        waitFor(() -> "自动检测更新出错".equals(ShadowToast.getTextOfLatestToast()));
    }
}
