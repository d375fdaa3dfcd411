/*
 * Checks the change-password flow end to end, from the member's info screen through the SMS code
 * to a fresh login with the new password. The test opens the change screen from the info screen's
 * start intent, reads the SMS code straight from the backend's data, and submits the form. It then
 * checks the toast, the saved login prefs and the result passed back to the info screen. Last, it
 * clears the current member and lets the login screen sign in from those prefs alone.
 */
package com.beldanor.appv2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanor.appv2.utils.MemberUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordActivityTest extends BackendTest {

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        UserInfoActivity info = UserInfoActivityTest.open(this, "zhangsan");
        info.findViewById(R.id.btnChangePassword).performClick();
        // Tapping the button only queues the start intent; the change screen is built from that
        // same intent so it gets whatever extras the info screen put in it.
        Intent it = shadowOf(info).getNextStartedActivity();
        ChangePasswordActivity act = Robolectric.buildActivity(ChangePasswordActivity.class, it).setup().get();
        act.findViewById(R.id.bt_getcode_id).performClick();
        // Requesting the code is asynchronous, so the test polls until the backend has stored a
        // code for the member's mobile before reading it.
        waitFor(() -> server.data.find("smsCodes", "mobile", "13800000001") != null);
        String code = server.data.find("smsCodes", "mobile", "13800000001").getString("code");
        ((EditText) act.findViewById(R.id.et_register_code_id)).setText(code);
        ((EditText) act.findViewById(R.id.et_register_password_id)).setText("newpass1");
        ((EditText) act.findViewById(R.id.et_register_password_again_id)).setText("newpass1");
        act.findViewById(R.id.bt_register_id).performClick();
        // A successful change finishes the screen, and that is the signal that the server
        // answered.
        waitFor(() -> act.isFinishing());

        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = act.getSharedPreferences("beldanor_member", Context.MODE_PRIVATE);
        assertEquals("13800000001", prefs.getString("userName", null));
        assertEquals("newpass1", prefs.getString("password", null));
        assertTrue(prefs.getBoolean("autoLogin", false));
        // Hands the change screen's result code and intent back to the info screen, which must
        // then show the new password in its own field.
        shadowOf(info).receiveResult(it, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        assertEquals("newpass1", ((TextView) info.findViewById(R.id.txtPassword)).getText().toString());

        // The login screen, filled from the prefs, signs in with the new password.
        MemberUtils.getInstance().setCurrentMember(null);
        // With no current member, the login screen can only be filled from the prefs checked
        // above, so a successful submit proves those prefs hold working credentials.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginSubmit).performClick();
        waitFor(() -> login.isFinishing());
        // The mobile was typed in, but the member's id comes back, showing the server matched the
        // new password to the right account.
        assertEquals("zhangsan", MemberUtils.getInstance().getCurrentMember().getId());
    }
}
