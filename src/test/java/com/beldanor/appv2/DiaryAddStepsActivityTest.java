/*
 * Drives the three-step diary wizard as a member would: title, cover and building first, then text
 * sections with pictures, then a plan with pictures, and checks what the backend stores. Photos go
 * through the app's popup and a camera intent. The test answers that intent by writing a JPEG to
 * the output address the app asked for, with a small media store provider registered before each
 * test so that address can be resolved. Image encoding runs in the background, so each flow polls
 * the fragments' base64 fields before submitting. Other flows cover the login gate and the order
 * of validation messages, and a draft that is saved, listed, reopened, refused once by the server
 * and then published.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.widget.BuildingSelectorActivity;
import com.beldanor.appv2.widget.IHPopupWindow;
import com.beldanor.appv2.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static com.beldanor.appv2.LivingAreaFragmentTest.rows;
import static com.beldanor.appv2.LivingAreaFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiaryAddStepsActivityTest extends BackendTest {

    /**
     * The phone's media store, as far as the camera request needs it: Android hands the file://
     * output address of an app targeting SDK 23 to the media scanner, whose answer (here the same
     * file) the camera writes to.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every call with the path it was given as a file Uri, so the address the app
            // hands over comes back unchanged and the camera writes to that same file.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the query and change methods below are
            // inert because the camera flow never uses them.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void installTheMediaStore() {
        // Registered under the media store's authority before every test, so any call the camera
        // request makes there reaches the provider above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private void signIn() throws Exception {
        // Login is asynchronous and given no callback, so the helper polls until a current member
        // is set.
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
    }

    private static DiaryAddStep1Fragment step1(DiaryAddStepsActivity act) {
        // The wizard's fragments are reached through the activity's tab list by its index
        // constants; each cast relies on that tab order.
        return (DiaryAddStep1Fragment) act.tabList.get(DiaryAddStepsActivity.FRAGMENT_ONE).fragment;
    }

    private static DiaryAddStep2Fragment step2(DiaryAddStepsActivity act) {
        return (DiaryAddStep2Fragment) act.tabList.get(DiaryAddStepsActivity.FRAGMENT_TWO).fragment;
    }

    private static DiaryAddStep3Fragment step3(DiaryAddStepsActivity act) {
        return (DiaryAddStep3Fragment) act.tabList.get(DiaryAddStepsActivity.FRAGMENT_THREE).fragment;
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * Answers the photo popup the tap opened: "拍照", then the camera app writes a picture of
     * the given colour where it was asked to and returns; with no colour the user backs out of it.
     */
    private static void takePhoto(DiaryAddStepsActivity act, Integer color) throws Exception {
        // The popup sits in a private field of the activity's image helper, so it is read by
        // reflection; it must already be open from the tap that called this helper.
        IHPopupWindow popup = ReflectionHelpers.getField(act.imageUtils, "popup");
        assertTrue(popup.isOpen());
        popup.getView().findViewById(R.id.btnOpenCamera).performClick();
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        if (color == null) {
            // A cancelled camera returns no data and must leave the screen without a new picture.
            shadowOf(act).receiveResult(camera, Activity.RESULT_CANCELED, null);
            return;
        }
        // The app picks where the photo goes; the test writes a 64×48 solid-colour JPEG at quality
        // 90 to that path, as a camera app would.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result carries no data, so the app must read the picture from the output address it
        // chose itself.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Picks the building in the selector that step 1 opened. */
    private void selectBuilding(DiaryAddStepsActivity act, String name) throws Exception {
        // The building button only queues the selector's start; the selector is then built from
        // that intent and its result is passed back to the wizard.
        Intent request = shadowOf(act).getNextStartedActivity();
        assertEquals(BuildingSelectorActivity.class.getName(), request.getComponent().getClassName());
        final BuildingSelectorActivity selector = Robolectric.buildActivity(BuildingSelectorActivity.class, request).setup().get();
        final XListView list = (XListView) selector.findViewById(R.id.list_view);
        // The selector loads its rows from the backend, so the test waits for the wanted name
        // before tapping its row.
        waitFor(() -> rows(list, android.R.id.text1).contains(name));
        tapRow(list, rows(list, android.R.id.text1).indexOf(name));
        shadowOf(act).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static byte[] fetch(String url) throws Exception {
        // Downloads an image address the backend stored; a non-empty body shows the uploaded
        // picture was saved and can be served.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aMemberWritesADiaryInThreeStepsWithPicturesAndAPlan() throws Exception {
        signIn();
        Activity main = LivingAreaFragmentTest.openMain(this);
        // The write-diary button on the main screen starts the wizard, which is built from that
        // queued intent.
        main.findViewById(R.id.imgWriteDiary).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        final DiaryAddStepsActivity act = Robolectric.buildActivity(DiaryAddStepsActivity.class, it).setup().get();

        // Step 1: title, cover, building.
        type(act, R.id.txtDiaryTitle, "皇庭港湾初访");
        act.findViewById(R.id.btnAddMainImage).performClick();
        takePhoto(act, Color.RED);
        act.findViewById(R.id.btnSelectBuilding).performClick();
        selectBuilding(act, "皇庭港湾");
        // The selected building's name appears as the toolbar subtitle.
        assertEquals("皇庭港湾", text(act, R.id.toolbarSubTitle));
        step1(act).getView().findViewById(R.id.btnNext).performClick();
        // The submit button becomes visible once the wizard leaves step 1.
        assertEquals(View.VISIBLE, act.findViewById(R.id.toolbarSubmit).getVisibility());

        // Step 2: two sections, each a text and a picture.
        for (String section : new String[]{"小区门口就是地铁口。", "样板间采光很好。"}) {
            ((EditText) step2(act).getView().findViewById(R.id.txtAddSectionContent)).setText(section);
            step2(act).getView().findViewById(R.id.imgAddSectionImage).performClick();
            takePhoto(act, Color.BLUE);
            // Adding commits the typed text and the chosen picture as one section and clears the
            // input for the next loop turn.
            step2(act).getView().findViewById(R.id.btnAddSection).performClick();
        }
        step2(act).getView().findViewById(R.id.btnNext).performClick();

        // Step 3: the plan and a plan picture.
        type(act, R.id.txtPlan, "下周带家人复看。");
        act.findViewById(R.id.btnAddPlanImage).performClick();
        // The first camera attempt is cancelled and must add nothing, which the count of exactly
        // one plan image confirms.
        takePhoto(act, null);
        act.findViewById(R.id.btnAddPlanImage).performClick();
        takePhoto(act, Color.GREEN);
        assertEquals(1, step3(act).planImages.getChildCount());
        // Pictures are encoded in the background, so submit waits until the cover, both sections
        // and the plan image all have base64 data.
        waitFor(() -> step1(act).mainImageBase64 != null && step2(act).sectionImageBase64Map.size() == 2
                && step3(act).planImageBase64Map.size() == 1);

        // The new diary is expected at the end of the list, at the index equal to the earlier
        // count.
        int before = server.data.all("diaries").size();
        act.findViewById(R.id.toolbarSubmit).performClick();
        waitFor(act::isFinishing);
        assertEquals("日记已发表", ShadowToast.getTextOfLatestToast());
        List<JSONObject> diaries = server.data.all("diaries");
        assertEquals(before + 1, diaries.size());
        JSONObject diary = diaries.get(before);
        assertEquals("皇庭港湾初访", diary.getString("title"));
        assertEquals(3, diary.getInt("buildingId"));
        assertEquals("zhangsan", diary.getString("memberId"));
        JSONArray sections = diary.getJSONArray("sections");
        assertEquals(2, sections.length());
        assertEquals("样板间采光很好。", sections.getJSONObject(1).getString("content"));
        assertEquals("下周带家人复看。", diary.getString("plan"));
        assertEquals(1, diary.getJSONArray("planImages").length());
        assertTrue(fetch(diary.getJSONArray("planImages").getString(0)).length > 0);
        // Both a plan picture and a section picture must be downloadable from the addresses the
        // backend stored.
        assertTrue(fetch(sections.getJSONObject(0).getString("image")).length > 0);
    }

    @Test
    public void theWizardAsksForEachMissingPartAndForALogin() throws Exception {
        // Without a current member, the wizard shows a toast, starts the login screen and finishes
        // itself.
        DiaryAddStepsActivity out = Robolectric.buildActivity(DiaryAddStepsActivity.class).setup().get();
        assertEquals("请先登录再写日记", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertTrue(out.isFinishing());

        signIn();
        final DiaryAddStepsActivity act = Robolectric.buildActivity(DiaryAddStepsActivity.class).setup().get();
        // Moves on to step 2 so the submit button is shown; each submit below then stops at the
        // first missing part, in order: title, cover, a section, an unsent section, each section's
        // picture and the building.
        step1(act).getView().findViewById(R.id.btnNext).performClick();
        View submit = act.findViewById(R.id.toolbarSubmit);
        submit.performClick();
        assertEquals("请输入日记标题", ShadowToast.getTextOfLatestToast());
        type(act, R.id.txtDiaryTitle, "科园雅居");
        submit.performClick();
        assertEquals("请选择日记封面", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.btnAddMainImage).performClick();
        takePhoto(act, Color.RED);
        waitFor(() -> step1(act).mainImageBase64 != null);
        submit.performClick();
        assertEquals("请添加至少一个段落", ShadowToast.getTextOfLatestToast());

        // A section typed but not added is asked about; one without a picture is refused.
        ((EditText) step2(act).getView().findViewById(R.id.txtAddSectionContent)).setText("楼下就是公园。");
        submit.performClick();
        AlertDialog unsent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有未发送的段落内容，确认继续保存吗", shadowOf(unsent).getMessage().toString());
        // The negative button leaves the typed text unsaved, so the test adds it as a section
        // itself.
        unsent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        step2(act).getView().findViewById(R.id.btnAddSection).performClick();
        submit.performClick();
        // The message counts sections from 1, while the fragment's maps are keyed from 0.
        assertEquals("请选择第1段日记图片", ShadowToast.getTextOfLatestToast());
        step2(act).sectionViewMap.get(0).findViewById(R.id.imgSectionImage).performClick();
        takePhoto(act, Color.BLUE);
        waitFor(() -> step2(act).sectionImageBase64Map.get(0) != null);
        submit.performClick();
        assertEquals("请在地图上选择楼盘", ShadowToast.getTextOfLatestToast());
        // Every submit was refused, so nothing was stored and the diaries collection keeps its 8
        // entries.
        assertEquals(8, server.data.all("diaries").size());
    }

    @Test
    public void aDraftIsKeptListedResumedWithItsPlanAndSubmitted() throws Exception {
        signIn();
        // As a building's diary list opens the wizard.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiaryAddStepsActivity.class)
                .putExtra("buildingId", "1").putExtra("buildingName", "中心天元")
                .putExtra("buildingLat", 22.5431).putExtra("buildingLng", 114.0601);
        // The building extras fill in step 1's building up front, so this flow never opens the
        // selector.
        final DiaryAddStepsActivity act = Robolectric.buildActivity(DiaryAddStepsActivity.class, it).setup().get();
        assertEquals("中心天元", text(act, R.id.toolbarSubTitle));
        type(act, R.id.txtDiaryTitle, "中心天元三访");
        act.findViewById(R.id.btnAddMainImage).performClick();
        takePhoto(act, Color.RED);
        step1(act).getView().findViewById(R.id.btnNext).performClick();
        ((EditText) step2(act).getView().findViewById(R.id.txtAddSectionContent)).setText("这次看了顶楼。");
        step2(act).getView().findViewById(R.id.imgAddSectionImage).performClick();
        takePhoto(act, Color.BLUE);
        step2(act).getView().findViewById(R.id.btnAddSection).performClick();
        step2(act).getView().findViewById(R.id.btnNext).performClick();
        type(act, R.id.txtPlan, "等业主报价。");
        act.findViewById(R.id.btnAddPlanImage).performClick();
        takePhoto(act, Color.GREEN);
        waitFor(() -> step1(act).mainImageBase64 != null && step2(act).sectionImageBase64Map.size() == 1
                && step3(act).planImageBase64Map.size() == 1);

        // Back on step 2, "存草稿".
        step3(act).getView().findViewById(R.id.btnPrev).performClick();
        step2(act).getView().findViewById(R.id.btnSaveDraft).performClick();
        AlertDialog saved = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("草稿已经保存成功，可以在您的个人主页草稿箱中查看和编辑", shadowOf(saved).getMessage().toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the wizard finish after the confirmation tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());

        // The member's page lists the draft; a tap reopens it.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btnMyDiaryDraft).performClick();
        DiaryDraftListActivity drafts = Robolectric.buildActivity(DiaryDraftListActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("中心天元三访", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
        // A tap on the draft starts the wizard again; the reopened screen must restore the title,
        // building, the one section, plan text and plan picture.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final DiaryAddStepsActivity resumed = Robolectric.buildActivity(DiaryAddStepsActivity.class,
                shadowOf(drafts).getNextStartedActivity()).setup().get();
        assertEquals("中心天元三访", text(resumed, R.id.txtDiaryTitle));
        assertEquals("中心天元", text(resumed, R.id.toolbarSubTitle));
        assertEquals(1, step2(resumed).sectionViewMap.size());
        assertEquals("等业主报价。", text(resumed, R.id.txtPlan));
        assertEquals(1, step3(resumed).planImages.getChildCount());

        // The server refuses the first submit (the building has been taken off): the draft stays.
        JSONObject building = server.data.find("buildings", "id", 1);
        // Removing the building makes the server refuse the submit; it is put back afterwards with
        // the same data.
        server.data.remove("buildings", building);
        // The resumed wizard opens on step 1, so Next is needed to show the submit button.
        step1(resumed).getView().findViewById(R.id.btnNext).performClick();
        resumed.findViewById(R.id.toolbarSubmit).performClick();
        waitFor(() -> "失败：楼盘不存在".equals(ShadowToast.getTextOfLatestToast()));
        drafts = Robolectric.buildActivity(DiaryDraftListActivity.class).setup().get();
        // A fresh draft list still shows one entry, so a refused submit keeps the draft.
        assertEquals(1, ((ListView) drafts.findViewById(R.id.list_view)).getAdapter().getCount());
        server.data.insert("buildings", building);
        resumed.findViewById(R.id.toolbarSubmit).performClick();
        waitFor(resumed::isFinishing);
        // Index 8 is the first entry after the collection's 8 earlier diaries, so it is the one
        // just published.
        JSONObject diary = server.data.all("diaries").get(8);
        assertEquals("中心天元三访", diary.getString("title"));
        assertEquals(1, diary.getInt("buildingId"));
        assertEquals("等业主报价。", diary.getString("plan"));
        assertEquals(1, diary.getJSONArray("planImages").length());
        drafts = Robolectric.buildActivity(DiaryDraftListActivity.class).setup().get();
        // A successful submit removes the draft from the list.
        assertEquals(0, ((ListView) drafts.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
