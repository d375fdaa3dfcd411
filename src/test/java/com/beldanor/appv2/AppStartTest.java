/*
 * Checks the application's auto-login at start. Each test stores the credentials and the autoLogin
 * flag in the member preferences and runs the application's onCreate again. It then waits until
 * the stub backend's answer either signs zhangsan in or toasts the failure.
 */
package com.beldanor.appv2;

import android.content.Context;

import com.beldanor.appv2.utils.MemberUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AppStartTest extends BackendTest {

    private AppContext startWith(String userName, String password) {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // commit writes the values synchronously, so onCreate reads them.
        app.getSharedPreferences("beldanor_member", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", true).putString("userName", userName).putString("password", password).commit();
        // Called by hand because the application was already created before the preferences were
        // written.
        app.onCreate();
        return app;
    }

    @Test
    public void autoLoginSignsTheStoredMemberIn() throws Exception {
        startWith("zhangsan", "123456");
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        assertEquals("张三", MemberUtils.getInstance().getCurrentMember().getNickName());
    }

    @Test
    public void autoLoginWithAWrongPasswordToastsAndSignsNobodyIn() throws Exception {
        startWith("zhangsan", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户【zhangsan】自动登录失败，用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        // A failed auto-login leaves nobody signed in.
        assertNull(MemberUtils.getInstance().getCurrentMember());
    }
}
