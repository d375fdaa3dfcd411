/*
 * Exercises both forms on the registration screen: one by user name with a password and nickname,
 * and one by mobile number with an SMS code. open starts the login screen, taps its register
 * button and builds the registration screen from the intent that tap started. The login activity
 * and that intent are kept in fields so a test can feed the result back to the login screen. Each
 * test then checks the stub server's members table, the toast, and where the screen goes next.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.beldanor.appv2.utils.MemberUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends BackendTest {
    /**
     * Set by open, so the registration result can be delivered back to this login screen.
     */
    private LoginActivity login;
    /**
     * The intent the login screen started; receiveResult ties the returned result to it.
     */
    private Intent registerIntent;

    /** Opens the registration screen from the login screen's register button. */
    private RegisterActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        registerIntent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void registersByUserNameAndSignsIn() throws Exception {
        RegisterActivity act = open();
        type(act, R.id.txtUserName, "wangwu");
        type(act, R.id.txtPassword, "abc123");
        type(act, R.id.txtNickname, "王五");
        act.findViewById(R.id.btnMemberRegSubmit).performClick();
        // This form ends by finishing the screen, so waiting for that covers the whole server
        // round trip.
        waitFor(() -> act.isFinishing());

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The stored member's id is the user name that was typed.
        JSONObject stored = server.data.find("members", "id", "wangwu");
        assertEquals("abc123", stored.getString("password"));
        assertEquals("王五", stored.getString("nickName"));
        // Registering also signs the new member in.
        assertEquals("wangwu", MemberUtils.getInstance().getCurrentMember().getId());
        // The login screen closes with the result too.
        shadowOf(login).receiveResult(registerIntent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        // Once it gets the registration screen's result code and intent, the login screen finishes
        // too, with RESULT_OK.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aTooShortUserNameIsRefused() throws Exception {
        RegisterActivity act = open();
        type(act, R.id.txtUserName, "ab");
        type(act, R.id.txtPassword, "abc123");
        act.findViewById(R.id.btnMemberRegSubmit).performClick();
        // The toast is read without waiting, so the length check happens on the device before any
        // request; no member named ab may exist afterwards.
        assertEquals("用户名长度不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.data.find("members", "id", "ab"));
    }

    @Test
    public void registersByPhoneWithTheSmsCodeAndOpensTheProfile() throws Exception {
        RegisterActivity act = open();
        type(act, R.id.et_register_username_id, "13900000009");
        act.findViewById(R.id.bt_getcode_id).performClick();
        // The code is read back from the stub's smsCodes table because there is no phone to
        // receive it; the row appearing shows the request reached the server.
        waitFor(() -> server.data.find("smsCodes", "mobile", "13900000009") != null);
        type(act, R.id.et_register_code_id, server.data.find("smsCodes", "mobile", "13900000009").getString("code"));
        type(act, R.id.et_register_password_id, "abc123");
        type(act, R.id.et_register_password_again_id, "abc123");
        ((CheckBox) act.findViewById(R.id.idCheckBox)).setChecked(true);
        act.findViewById(R.id.bt_register_id).performClick();
        // Success on this form is signalled by this exact toast text, which is why the test waits
        // for it.
        waitFor(() -> "注册成功!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("abc123", server.data.find("members", "id", "13900000009").getString("password"));
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000009", next.getStringExtra("userName"));
        // The profile step's result goes on to the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The registration screen closes itself, and the profile step carries the forwarded result
        // on to the login screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void mismatchedPasswordsAreRefused() throws Exception {
        RegisterActivity act = open();
        type(act, R.id.et_register_username_id, "13900000009");
        type(act, R.id.et_register_code_id, "123456");
        type(act, R.id.et_register_password_id, "abc123");
        type(act, R.id.et_register_password_again_id, "abc124");
        ((CheckBox) act.findViewById(R.id.idCheckBox)).setChecked(true);
        act.findViewById(R.id.bt_register_id).performClick();
        // The mismatch is caught on the device before any request, so the code typed was never
        // checked and no member exists for that number.
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        assertNull(server.data.find("members", "id", "13900000009"));
    }
}
