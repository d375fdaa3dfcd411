/*
 * Hosts the three-step diary editor as tabbed fragments and gathers their input into one flat
 * string map, which is either posted to the server or stored as a local draft. Photo picks go
 * through ImageUtils. The request code of each pick decides, in displayPhotoPreview, which
 * fragment and row gets the preview and the encoded picture. The encoding is done on a new thread
 * and written straight into that fragment's maps or field. onPageScrolled reads the launching
 * intent to restore a draft and the preselected building, and loadDraft rebuilds all three
 * fragments from a draft's saved map.
 */
package com.beldanor.appv2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.indicatorPager.IndicatorFragmentActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DiaryAddStepsActivity extends IndicatorFragmentActivity {
    /**
     * Indexes into tabList and pager positions; supplyTabs adds the tabs in this same order, so
     * tabList.get(FRAGMENT_TWO) is the step 2 fragment.
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_THREE = 2;

    /**
     * Arguments for onPrevNext.
     */
    public static final int PREV = 0;
    public static final int NEXT = 1;

    public double lat, lng;
    List<TabInfo> tabList;
    public String buildingId = null;
    public String buildingName = null;
    /**
     * A coordinate of 0.0 counts as unset; firstBuildingLocate becomes true only when both
     * building coordinates are nonzero.
     */
    public Double buildingLat = 0.0;
    public Double buildingLng = 0.0;
    public boolean firstBuildingLocate = false;
    /**
     * Id of the draft being edited, if any; it also serves as the done-flag for draft loading in
     * onPageScrolled, and that draft is deleted after a successful save.
     */
    public String recoveryDraftId = null;
    /**
     * Page index the activity believes is showing; onPrevNext changes it and then moves the pager
     * to match.
     */
    private int currentFragment = 0;

    /**
     * Created only on the logged-in path of onCreate.
     */
    public ImageUtils imageUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no logged-in member, the login screen is opened and this activity finishes;
        // imageUtils and the click handlers are never set up.
        if (MemberUtils.getInstance().getCurrentMember() == null) {
            LogUtils.toast("请先登录再写日记");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_ALWAYS);
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            CustomizeHelper.ExitProc proc = new CustomizeHelper.ExitProc() {
                @Override
                public void onExit() {
                    exitDialog();
                }
            };
            // The toolbar back button goes through the same confirm dialog as the system back key.
            CustomizeHelper.registBackBtn(this, proc);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            findViewById(R.id.toolbarSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true sends the diary to the server; false would save it as a draft.
                    submitDiary(true); // 提交到网络
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Both blocks run on every scroll but only work while their field is still null. With no
        // draftId extra, the lookup repeats each time and finds nothing.
        if (recoveryDraftId == null) {
            recoveryDraftId = getIntent().getStringExtra("draftId");
            if (recoveryDraftId != null) {
                // loadDraft writes into the fragments' views, which is why it runs here, where the
                // pager is already showing them.
                loadDraft(recoveryDraftId); // 恢复草稿
            }
        }
        // A restored draft has just set buildingName, so its building wins over the intent extras;
        // the extras are used only when the draft had no building name or there was no draft.
        if (buildingName == null) {
            buildingLat = getIntent().getDoubleExtra("buildingLat", 0.0);
            buildingLng = getIntent().getDoubleExtra("buildingLng", 0.0);
            buildingId = getIntent().getStringExtra("buildingId");
            buildingName = getIntent().getStringExtra("buildingName");
            if (buildingName != null) {
                DiaryAddStep1Fragment frag1 = (DiaryAddStep1Fragment)tabList.get(FRAGMENT_ONE).fragment;
                ((TextView)(frag1.getView().findViewById(R.id.buildingName))).setText(buildingName);
                ((TextView)findViewById(R.id.toolbarSubTitle)).setText(buildingName);
            }
            // Both must be nonzero: for example lat 0.0 with lng 10.0 leaves firstBuildingLocate
            // false.
            if (buildingLat != 0.0 && buildingLng != 0.0) {
                firstBuildingLocate = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    /**
     * OK finishes without saving anything; Cancel just closes the dialog.
     */
    private void exitDialog() {
        LogUtils.dialog(this, "日记没有写完，确认退出吗？", "",
                new LogUtils.DialogDismiss() {
            @Override
            public void onOK() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // The order of these adds must match the FRAGMENT_ constants, because fragments are later
        // fetched by tabList index.
        tabs.add(new TabInfo(FRAGMENT_ONE, "步骤1", DiaryAddStep1Fragment.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, "步骤2", DiaryAddStep2Fragment.class));
        tabs.add(new TabInfo(FRAGMENT_THREE, "步骤3", DiaryAddStep3Fragment.class));
        tabList = tabs;
        // Starts on step 1, matching the returned initial tab.
        currentFragment = 0;
        return FRAGMENT_ONE;
    }

    @Override
    protected int getMainViewResId() {
        return R.layout.activity_diary_add_steps;
    }

    @Override
    protected boolean disableSlide() {
        return true;
    }


    /*
        选取图片
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result maps a picture path to its rotation in degrees; an empty or null map means
        // nothing to show.
        Map<String,Integer> result = imageUtils.selectPhotoResult(this, requestCode, resultCode, data);
        if (result!=null && result.size()!=0) {
            displayPhotoPreview(requestCode, resultCode, result);
        }
    }

    private void displayPhotoPreview(int requestCode, int resultCode, Map<String,Integer> result) {
        final Integer requestKey = requestCode;
        String picturePath = null;
        Integer degree = 0;
        // 取出唯一一个元素
        for (Map.Entry<String,Integer> entry: result.entrySet()) {
            picturePath = entry.getKey();
            degree = entry.getValue();
            break;
        }
        // 为了Thread访问
        final String finalPicPath = picturePath;
        final Integer finalDegree = degree;

        // Request code ranges: below 1000 is an existing step 2 section key, 1000 to 2999 a step 3
        // plan image key, 3000 is the cover, 3001 is the pending new section.
        if (resultCode == RESULT_OK && requestCode < 1000) {
            // Step 2 section: the preview loads from the file at once, while the base64 arrives
            // later, so a submit before the thread ends finds no image for this key and asks the
            // user to pick one.
            final DiaryAddStep2Fragment frag = (DiaryAddStep2Fragment)tabList.get(FRAGMENT_TWO).fragment;
            final ImageView imageView = (ImageView)frag.sectionViewMap.get(
                    requestCode).findViewById(R.id.imgSectionImage);
            imageUtils.load(ImageDownloader.Scheme.FILE.wrap(picturePath), imageView);
            // The path and rotation are kept too, for the step 2 fragment's own use of this
            // section.
            frag.sectionImagePathMap.put(requestKey, picturePath);
            frag.sectionImageDegreeMap.put(requestKey, degree);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imgBase64 = ImageUtils.imageScaleCompress(finalPicPath, finalDegree, 1920f, 200);
                    frag.sectionImageBase64Map.put(requestKey, imgBase64);
                }
            }).start();
        }
        else if (resultCode == RESULT_OK && requestCode >= 1000 && requestCode < 3000) {// 计划图片
            final DiaryAddStep3Fragment frag = (DiaryAddStep3Fragment)tabList.get(FRAGMENT_THREE).fragment;
            // For example, key 1001 comes here because 1000 ≤ 1001 < 3000; this is where a picked
            // row first joins the layout.
            View planImageView = frag.planImageViewMap.get(requestKey);
            imageUtils.load(ImageDownloader.Scheme.FILE.wrap(finalPicPath), (ImageView) planImageView.findViewById(R.id.imgPlanImage));
            frag.planImages.addView(planImageView);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Until this finishes the key has no base64, and the submit loop silently
                    // leaves the image out.
                    frag.planImageBase64Map.put(requestKey, ImageUtils.imageScaleCompress(finalPicPath, finalDegree, 1920f, 200));
                }
            }).start();
        }
        else if (resultCode == RESULT_OK && requestCode == 3000) {// 主图
            final DiaryAddStep1Fragment frag = (DiaryAddStep1Fragment)tabList.get(FRAGMENT_ONE).fragment;
            final ImageView imageView = (ImageView) frag.getView().findViewById(R.id.btnAddMainImage);
            imageUtils.load(ImageDownloader.Scheme.FILE.wrap(finalPicPath), imageView);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // mainImageBase64 stays null until this runs, and a submit before then stops
                    // with the choose-a-cover toast.
                    frag.mainImageBase64 = ImageUtils.imageScaleCompress(finalPicPath, finalDegree, 1920f, 200);
                }
            }).start();
        }
        else if (resultCode == RESULT_OK && requestCode == 3001) {// 新段落的图片
            DiaryAddStep2Fragment frag = (DiaryAddStep2Fragment)tabList.get(FRAGMENT_TWO).fragment;
            // Key 3001 in the step 2 maps holds the pending new section; no base64 is made here,
            // and submitDiary checks this path to warn about unsent content.
            frag.sectionImagePathMap.put(3001, picturePath);
            frag.sectionImageDegreeMap.put(3001, degree);
            // 显示选好后的图片
            ImageView imageView = (ImageView) frag.getView().findViewById(R.id.imgAddSectionImage);
            imageUtils.load(ImageDownloader.Scheme.FILE.wrap(finalPicPath), imageView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the photo-permission request. On a grant, the preview is shown with
        // the request code that ImageUtils kept in currentRequestCode, as if the pick had returned
        // RESULT_OK.
        if (requestCode == 0) {
            Map<String,Integer> result = imageUtils.selectPhotoPermissionResult(this, grantResults);
            if (result!=null && result.size()!=0) {
                displayPhotoPreview(imageUtils.currentRequestCode, RESULT_OK, result);
            } else// 未授权，显示消息
                LogUtils.toast("未授权访问照片");
        }
    }

    /*
        分步骤
     */
    public void onPrevNext(int prevNext) {
        // Allowed moves: step 1 NEXT to 2, step 2 PREV to 1 or NEXT to 3, and step 3 PREV to 2;
        // any other pairing keeps the page. The submit button shows only on steps 2 and 3, for
        // example step 2 PREV hides it.
        if (currentFragment == FRAGMENT_ONE) {
            if (prevNext == NEXT) {
                currentFragment = FRAGMENT_TWO;
                findViewById(R.id.toolbarSubmit).setVisibility(View.VISIBLE);
            }
        }
        else if (currentFragment == FRAGMENT_TWO) {
            if (prevNext == PREV) {
                currentFragment = FRAGMENT_ONE;
                findViewById(R.id.toolbarSubmit).setVisibility(View.GONE);
            }
            else if (prevNext == NEXT) {
                currentFragment = FRAGMENT_THREE;
                findViewById(R.id.toolbarSubmit).setVisibility(View.VISIBLE);
            }
        }
        else if (currentFragment == FRAGMENT_THREE) {
            if (prevNext == PREV) {
                currentFragment = FRAGMENT_TWO;
                findViewById(R.id.toolbarSubmit).setVisibility(View.VISIBLE);
            }
        }

        // Called even when the page did not change, which leaves the pager where it was.
        mPager.setCurrentItem(currentFragment);
    }

    /**
     * Mirrors the title into the step 2 header.
     */
    public void setDiaryTitle(String title) {
        DiaryAddStep2Fragment frag2 = (DiaryAddStep2Fragment)tabList.get(FRAGMENT_TWO).fragment;
        TextView txtDiaryTitle = (TextView)frag2.getView().findViewById(R.id.txtDiaryTitle);
        txtDiaryTitle.setText(title);
    }


    /*
        提交
     */

    public void submitDiary(final boolean serverSubmit) {
        final DiaryAddStep2Fragment frag2 = (DiaryAddStep2Fragment)tabList.get(FRAGMENT_TWO).fragment;
        // A pending new section is one with non-blank text or a picked image under key 3001;
        // either one triggers the confirm dialog before saving.
        Editable ed = ((EditText) frag2.getView().findViewById(R.id.txtAddSectionContent)).getText();
        String imgPath = frag2.sectionImagePathMap.get(3001);
        if (((ed==null || ed.toString().trim().equals("")) && imgPath==null)) {
            // 可以继续
            submitDiary2(serverSubmit);
        } else {
            LogUtils.dialog(this, "您有未发送的段落内容，确认继续保存吗", "准备保存",
                    new LogUtils.DialogDismiss() {
                @Override
                public void onOK() {
                    submitDiary2(serverSubmit);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Checks run in order: title, cover, sections with their text and image, then building. The
     * first failure shows a toast and returns before anything is sent or saved, so server submits
     * and drafts both hold complete data.
     */
    private void submitDiary2(final boolean serverSubmit) {
        final DiaryAddStep1Fragment frag1 = (DiaryAddStep1Fragment)tabList.get(FRAGMENT_ONE).fragment;
        final DiaryAddStep2Fragment frag2 = (DiaryAddStep2Fragment)tabList.get(FRAGMENT_TWO).fragment;
        final DiaryAddStep3Fragment frag3 = (DiaryAddStep3Fragment)tabList.get(FRAGMENT_THREE).fragment;

        // A TreeMap, so the keys are sorted and the draft JSON has a stable key order.
        Map<String, String> param = new TreeMap<>(); // 上传到服务器的所有数据

        // 标题
        String title = ((EditText)frag1.getView().findViewById(R.id.txtDiaryTitle)).getText().toString();
        if (title != null && !title.trim().equals("")) {
            param.put("title", title);
        } else {
            LogUtils.toast("请输入日记标题");
            return;
        }

        // 封面图
        if (frag1.mainImageBase64 == null) {
            LogUtils.toast("请选择日记封面");
            return;
        }
        param.put("mainImage", frag1.mainImageBase64);

        // 段落、段落图
        String sectionCount = String.valueOf(frag2.sectionViewMap.size());
        if (frag2.sectionViewMap.size() > 0) {
            param.put("sectionCount", sectionCount);
        } else {
            LogUtils.toast("请添加至少一个段落");
            return;
        }
        // Sections are renumbered from 0 in the map's iteration order, whatever their keys; for
        // example, keys 5 and 9 become sectionText0/sectionImage0 and sectionText1/sectionImage1.
        int index = 0;
        for(Integer key: frag2.sectionViewMap.keySet()) {
            View view = frag2.sectionViewMap.get(key);
            String sectionText = ((EditText)view.findViewById(R.id.txtSection)).getText().toString();
            if (sectionText!=null && !sectionText.trim().equals("")) {
                param.put("sectionText" + index, sectionText);
            }
            else {
                LogUtils.toast("请输入第" + (index+1) +"段日记内容");
                return;
            }
            String sectionImage = frag2.sectionImageBase64Map.get(key);
            if (sectionImage!=null && !sectionImage.trim().equals("")) {
                param.put("sectionImage" + index, sectionImage);
            }
            else {
                LogUtils.toast("请选择第" + (index+1) +"段日记图片");
                return;
            }
            index++;
        }

        // 后续计划、图片
        String plan = ((EditText)frag3.getView().findViewById(R.id.txtPlan)).getText().toString();
        // The plan text is optional, and a blank one is left out entirely.
        if (plan!=null && !plan.trim().equals("")) {
            param.put("plan", plan);
        }
        // Plan images are optional. A row whose picture was never picked (the picker was
        // cancelled) has nothing in planImageBase64Map and is left out.
        index = 0;
        for (Map.Entry<Integer,View> entry: frag3.planImageViewMap.entrySet()) {
            Integer key = entry.getKey();
            String planImage = frag3.planImageBase64Map.get(key);
            if (planImage != null) {
                param.put("planImage" + index, planImage);
                index++;
            }
        }
        // Counts only the images actually added. For example, rows 1001, 1002 (cancelled) and 1003
        // give planImage0, planImage1 and a count of 2, so the 0 to count-1 loop in
        // recoveryDiaryDraft finds each one.
        param.put("planImageCount", String.valueOf(index));
        // 楼盘
        if (buildingId == null) {
            LogUtils.toast("请在地图上选择楼盘");
            return;
        }
        else {
            param.put("buildingId", buildingId);
            param.put("buildingName", buildingName);
        }
        // 当前用户
        param.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
        // 提交到服务器
        if (serverSubmit) {
            final ProgressDialog progressDialog = LogUtils.progressDialog(this, "正在保存日记", "请稍等...");
            // Posts the whole map, including every base64 image, in one request.
            VolleyUtils.connect(Request.Method.POST, Const.HOST+"/appv2.do?diarySave", param,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // On success the restored draft is deleted and the activity closes.
                            // On a server-reported failure it stays open with the input and the
                            // draft kept, so the user can resubmit.
                            progressDialog.dismiss();
                            // Success depends only on the parsed Result; a server failure keeps
                            // the activity open with its input intact.
                            Result result = JsonUtils.jsonToBean(response, Result.class);
                            if (result.isSuccess()) {
                                if (recoveryDraftId != null) {
                                    getSharedPreferences(
                                            "diaryDraft_" + MemberUtils.getInstance().getCurrentMember().getId(),
                                            Context.MODE_PRIVATE).edit().remove(recoveryDraftId).commit();
                                }
                                LogUtils.toast(result.getMsg());
                                finish();
                            } else {
                                LogUtils.toast("失败：" + result.getMsg());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // A network error only closes the progress dialog and logs; the user
                            // stays on the form and can try again.
                            LogUtils.printStack(error);
                        }
                    });
        }
        else {
            // 保存为草稿
            final ProgressDialog progressDialog = LogUtils.progressDialog(this, "正在保存草稿", "请稍等...");
            // A draft is the same validated map as JSON, images included, under a per-member
            // preferences file.
            String paramJson = JsonUtils.beanToJson(param);
            SharedPreferences.Editor editor = getSharedPreferences(
                    "diaryDraft_" + MemberUtils.getInstance().getCurrentMember().getId(),
                    Context.MODE_PRIVATE).edit();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The draft key is the save time to the second, in fourteen digits.
            String draftId = sdf.format(new Date());
            editor.putString(draftId, paramJson);
            editor.commit();
            progressDialog.dismiss();
            // Both buttons close the editor once the draft is stored.
            LogUtils.dialog(this, "草稿已经保存成功，可以在您的个人主页草稿箱中查看和编辑", "草稿保存成功",
                    new LogUtils.DialogDismiss() {
                @Override
                public void onOK() {
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        // 删除已经恢复的草稿，避免2条相同的草稿 (a server submit deletes it only once the server has
        // saved the diary)
        if (recoveryDraftId != null && !serverSubmit) {
            getSharedPreferences(
                    "diaryDraft_" + MemberUtils.getInstance().getCurrentMember().getId(),
                    Context.MODE_PRIVATE).edit().remove(recoveryDraftId).commit();
        }
    }

    /*
        恢复草稿
     */

    private void loadDraft(String draftId) {
        // Uses the same per-member preferences file name as the save paths.
        String jsonParam = getSharedPreferences(
                "diaryDraft_" + MemberUtils.getInstance().getCurrentMember().getId(),
                Context.MODE_PRIVATE).getString(draftId, null);
        if (jsonParam != null) {
            // Turns the JSON back into a sorted string map with the keys that submitDiary2 wrote.
            Map<String, String> param = JsonUtils.jsonToBean(jsonParam, TreeMap.class);
            recoveryDiaryDraft(param);
        } else {
            LogUtils.toast("这篇日记不存在");
        }
    }

    /**
     * The map comes from a draft, and drafts are written only after full validation, so title,
     * mainImage, sectionCount, planImageCount and the building are present and the parseInt calls
     * get numbers.
     */
    private void recoveryDiaryDraft(Map<String, String> param) {
        String title = param.get("title");
        String mainImageBase64 = param.get("mainImage");
        String sectionCount = param.get("sectionCount");
        String buildingId = param.get("buildingId");
        String buildingName = param.get("buildingName");

        final DiaryAddStep1Fragment frag1 = (DiaryAddStep1Fragment)tabList.get(FRAGMENT_ONE).fragment;
        final DiaryAddStep2Fragment frag2 = (DiaryAddStep2Fragment)tabList.get(FRAGMENT_TWO).fragment;

        ((EditText)frag1.getView().findViewById(R.id.txtDiaryTitle)).setText(title);//第一个fragment显示标题
        ((TextView)frag2.getView().findViewById(R.id.txtDiaryTitle)).setText(title);//第二个fragment显示标题
        // Setting the field directly means a restored draft can be resubmitted without picking the
        // cover again.
        frag1.mainImageBase64 = mainImageBase64;
        ImageView mainImage = (ImageView)frag1.getView().findViewById(R.id.btnAddMainImage);
        Bitmap bm = ImageUtils.base64ToBitmap(mainImageBase64);
        // This scaled bitmap is only the on-screen preview; the stored base64 stays as saved.
        bm = ImageUtils.imageScale(bm, 0, 256f);
        mainImage.setImageBitmap(bm);
        // this. is needed because the locals above shadow these fields; setting buildingName here
        // also makes onPageScrolled skip the intent extras.
        this.buildingId = buildingId;
        this.buildingName = buildingName;
        ((TextView)frag1.getView().findViewById(R.id.buildingName)).setText(buildingName);
        ((TextView)findViewById(R.id.toolbarSubTitle)).setText(buildingName);

        int count = Integer.parseInt(sectionCount);
        for (int i = 0; i < count; i++) {
            String sectionText = param.get("sectionText" + i);
            String sectionImage = param.get("sectionImage" + i);
            // Each saved text and image pair is passed on in index order, 0 to count-1.
            frag2.recoverySection(sectionText, sectionImage);
        }

        final DiaryAddStep3Fragment frag3 = (DiaryAddStep3Fragment)tabList.get(FRAGMENT_THREE).fragment;
        ((EditText)frag3.getView().findViewById(R.id.txtPlan)).setText(param.get("plan"));
        // planImageCount is written on every save, even as 0, so this lookup always finds a value.
        int planImageCount = Integer.parseInt(param.get("planImageCount"));
        for (int i = 0; i < planImageCount; i++) {
            // Each image gets a fresh key from newPlanImage, continuing after any keys already
            // used, so the draft's numbering is not kept.
            frag3.recoveryPlanImage(param.get("planImage" + i));
        }
    }
}
