/*
 * Runs the login screen against the stub backend. The login helper fills in the user name and
 * password, taps submit and waits for a toast, which success and failure both show, so each test
 * can read it. A successful login must set the current member, save the auto-login preferences and
 * close with RESULT_OK. A wrong password and a server exception must both leave the screen open
 * with the same failure message.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.beldanor.appv2.utils.MemberUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends BackendTest {

    private LoginActivity login(String userName, String password) throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.txtUserName)).setText(userName);
        ((EditText) act.findViewById(R.id.txtPassword)).setText(password);
        act.findViewById(R.id.btnLoginSubmit).performClick();
        // Success and failure both end with a toast, so this one wait covers every path the tests
        // take.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return act;
    }

    @Test
    public void logsInAndKeepsTheAccountForAutoLogin() throws Exception {
        LoginActivity act = login("zhangsan", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", MemberUtils.getInstance().getCurrentMember().getNickName());
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The file name and keys are the ones the app writes for auto-login, and the password is
        // kept there as it was typed.
        SharedPreferences prefs = act.getSharedPreferences("beldanor_member", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("autoLogin", false));
        assertEquals("zhangsan", prefs.getString("userName", null));
        assertEquals("123456", prefs.getString("password", null));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity act = login("zhangsan", "wrong");
        assertEquals("登录失败，用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no member signed in.
        assertNull(MemberUtils.getInstance().getCurrentMember());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aServerErrorEndsTheLoginAsFailed() throws Exception {
        // Throwing in the handler makes the login request fail, and the app must report that
        // exactly as it reports a wrong password.
        server.on("/appv2.do?login", p -> {
            throw new IllegalStateException("down");
        });
        LoginActivity act = login("zhangsan", "123456");
        assertEquals("登录失败，用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }
}
