/*
 * Tests the profile step that follows phone registration. open inserts the just-registered member
 * into the stub server's data and starts the screen with that user name, the way phone
 * registration hands it on. pick waits until a spinner's entries have arrived from the backend and
 * then selects one by its text, which lets the city be chosen after the province. The tests check
 * that a saved profile reaches both the server and the current member, and that a blank nickname
 * is refused.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.beldanor.appv2.utils.MemberUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RegisterInfoActivityTest extends BackendTest {
    private RegisterInfoActivity act;

    /** Opens the profile step as phone registration does, for a member just registered. */
    @Before
    public void open() throws Exception {
        server.data.insert("members", new JSONObject().put("id", "13900000009").put("mobile", "13900000009")
                .put("password", "abc123"));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity.class)
                .putExtra("userName", "13900000009");
        act = Robolectric.buildActivity(RegisterInfoActivity.class, it).setup().get();
    }

    /** Waits for the spinner's list from the backend, then picks the entry of that name. */
    static void pick(BackendTest test, Spinner sp, String name) throws Exception {
        // The lambda both searches and selects: it returns true only after setSelection, so
        // waitFor keeps polling until the entry exists. Matching uses name.equals on the adapter
        // item, so an entry matches only when the item is that very string.
        test.waitFor(() -> {
            for (int i = 0; i < sp.getCount(); i++) {
                if (name.equals(sp.getItemAtPosition(i))) {
                    sp.setSelection(i);
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void savesTheProfileOnTheServer() throws Exception {
        pick(this, (Spinner) act.findViewById(R.id.spProvince), "广东省");
        // The city entries depend on the selected province, so the city is picked second, once its
        // list has loaded.
        pick(this, (Spinner) act.findViewById(R.id.spCity), "深圳市");
        ((EditText) act.findViewById(R.id.txtNickname)).setText("小王");
        ((EditText) act.findViewById(R.id.txtEmail)).setText("wang@example.com");
        // Tapping the female option sets the sex value that the assertion below expects on the
        // server.
        act.findViewById(R.id.txtFemale).performClick();
        act.findViewById(R.id.btnRegisterInfo).performClick();
        waitFor(() -> act.isFinishing());

        JSONObject m = server.data.find("members", "id", "13900000009");
        assertEquals("小王", m.getString("nickName"));
        assertEquals("wang@example.com", m.getString("email"));
        assertEquals("女", m.getString("sex"));
        assertEquals("广东省", m.getString("province"));
        assertEquals("深圳市", m.getString("city"));
        // Saving the profile also updates the signed-in member, not only the server record.
        assertEquals("小王", MemberUtils.getInstance().getCurrentMember().getNickName());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void aNicknameIsRequired() throws Exception {
        ((EditText) act.findViewById(R.id.txtEmail)).setText("wang@example.com");
        act.findViewById(R.id.btnRegisterInfo).performClick();
        // The toast is read at once, so the nickname check happens before any request is sent.
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }
}
