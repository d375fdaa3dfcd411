package com.beldanor.appv2;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.MemberUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UserInfoActivityTest extends BackendTest {

    /** Signs zhangsan in, then opens the profile of a member as his card does (a copy in the extra). */
    static UserInfoActivity open(BackendTest test, String shownId) throws Exception {
        MemberUtils.login("zhangsan", "123456", null);
        test.waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        Member shown = JsonUtils.jsonToBean(test.server.data.find("members", "id", shownId).toString(), Member.class);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("member", shown);
        return Robolectric.buildActivity(UserInfoActivity.class, it).setup().get();
    }

    @Test
    public void editsOnesOwnProfile() throws Exception {
        UserInfoActivity act = open(this, "zhangsan");
        Spinner city = (Spinner) act.findViewById(R.id.spCity);
        waitFor(() -> "深圳市".equals(city.getSelectedItem()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.btnMemberUpdateSubmit).getVisibility());
        ((EditText) act.findViewById(R.id.txtNickname)).setText("张三丰");
        ((EditText) act.findViewById(R.id.txtSignature)).setText("换房中");
        act.findViewById(R.id.txtFemale).performClick();
        act.findViewById(R.id.btnMemberUpdateSubmit).performClick();
        waitFor(() -> act.isFinishing());

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject m = server.data.find("members", "id", "zhangsan");
        assertEquals("张三丰", m.getString("nickName"));
        assertEquals("换房中", m.getString("signature"));
        assertEquals("女", m.getString("sex"));
        assertEquals("广东省", m.getString("province"));
        assertEquals("深圳市", m.getString("city"));
        // Opened again, the profile shows the saved values.
        Intent it = new Intent(act, UserInfoActivity.class).putExtra("member", MemberUtils.getInstance().getCurrentMember());
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, it).setup().get();
        assertEquals("张三丰", ((TextView) again.findViewById(R.id.txtNickname)).getText().toString());
        assertEquals("换房中", ((TextView) again.findViewById(R.id.txtSignature)).getText().toString());
    }

    @Test
    public void anotherMembersProfileIsReadOnly() throws Exception {
        UserInfoActivity act = open(this, "lisi");
        assertEquals("李四", ((TextView) act.findViewById(R.id.txtNickname)).getText().toString());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.btnMemberUpdateSubmit).getVisibility());
        assertFalse(act.findViewById(R.id.txtNickname).isEnabled());
        assertFalse(act.findViewById(R.id.spProvince).isEnabled());
    }
}
