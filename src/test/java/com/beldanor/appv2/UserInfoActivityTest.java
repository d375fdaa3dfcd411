/*
 * Robolectric tests of the profile screen: editing and saving one's own profile, saving while the
 * city list fails, another member's profile being read-only, and picking an avatar from the files
 * app. The shared open helper signs the test member in and starts the screen with a member object
 * built from the backend record, the same kind of extra the user card sends. Saved values are
 * checked in server.data. The avatar test follows the picked photo from the album result to the
 * image URL the backend stored.
 */
package com.beldanor.appv2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.widget.IHPopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
        // The city spinner is filled after the screen starts, so the edit waits until it shows the
        // member's city; the saved city is checked against that value afterwards.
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
        // Tapping the female option saves the sex as 女, while province and city keep the member's
        // stored values.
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
    public void aProfileIsSavedWhileTheCityListHasNotCome() throws Exception {
        // The city-list handler throws on every request, so the city spinner never gets its list;
        // only the province is awaited before saving.
        server.on("/appv2.do?cityList", p -> { throw new IllegalStateException("city list down"); });
        UserInfoActivity act = open(this, "zhangsan");
        Spinner province = (Spinner) act.findViewById(R.id.spProvince);
        waitFor(() -> "广东省".equals(province.getSelectedItem()));
        ((EditText) act.findViewById(R.id.txtSignature)).setText("换房中");
        act.findViewById(R.id.btnMemberUpdateSubmit).performClick();
        waitFor(act::isFinishing);
        assertEquals("换房中", server.data.find("members", "id", "zhangsan").getString("signature"));
    }

    @Test
    public void anotherMembersProfileIsReadOnly() throws Exception {
        UserInfoActivity act = open(this, "lisi");
        assertEquals("李四", ((TextView) act.findViewById(R.id.txtNickname)).getText().toString());
        // For another member the submit button is invisible and the fields are disabled.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.btnMemberUpdateSubmit).getVisibility());
        assertFalse(act.findViewById(R.id.txtNickname).isEnabled());
        assertFalse(act.findViewById(R.id.spProvince).isEnabled());
    }

    /** The phone's media store, which knows no picture by the id asked. */
    public static class EmptyMediaStore extends DiaryAddStepsActivityTest.MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // An empty cursor with the requested columns means every query finds no row.
            return new MatrixCursor(projection);
        }
    }

    @Test
    public void aSquarePhotoPickedInTheFilesAppBecomesTheAvatarAt128Px() throws Exception {
        // Registering it under the media store authority makes a media-store lookup of the picked
        // picture come back empty.
        Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserInfoActivity act = open(this, "zhangsan");
        act.findViewById(R.id.imageAvator).performClick();
        // The popup is held in the private imageUtils field, so it is reached by reflection to tap
        // its album button.
        IHPopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(act, "imageUtils"), "popup");
        popup.getView().findViewById(R.id.btnOpenAlbum).performClick();
        Intent album = shadowOf(act).getNextStartedActivity();

        // The files app hands back a 512 px square photo kept under DCIM on the phone's storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The document id in this Uri names the same DCIM/a.jpg on primary storage as the file
        // written above.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fa.jpg");
        shadowOf(act).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        act.findViewById(R.id.btnMemberUpdateSubmit).performClick();
        waitFor(act::isFinishing);

        try (InputStream in = new URL(server.data.find("members", "id", "zhangsan").getString("avator")).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            // 512 px in, 128 px stored: the avatar is scaled down by four on each side before
            // upload.
            assertEquals(128, sent.getWidth());
            assertEquals(128, sent.getHeight());
        }
    }
}
