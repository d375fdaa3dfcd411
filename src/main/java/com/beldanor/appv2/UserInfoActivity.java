/*
 * Shows the profile of the member passed in the launching intent and, when that member equals the
 * logged-in one, lets the user edit it and submit the changes to the server. onCreate reads the
 * member and calls restoreInfo once. restoreInfo fills the text fields, the sex toggles and the
 * province and city spinners (loaded over the network), and wires the avatar click. The fields
 * selectSex, avatorPath and degree are set by taps and photo results, then read by the submit
 * handler, which posts only non-blank values. A successful update stores the returned member as
 * the current one and finishes with RESULT_OK; a password change goes through
 * ChangePasswordActivity and writes the new password back into its field.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.model.SpinnerItem;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.SpinnerUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends AppCompatActivity {
    /**
     * Read from the launching intent in onCreate; restoreInfo and the submit handler dereference
     * it without a null check, so the intent must carry a "member" extra.
     */
    Member member;
    /**
     * Request codes shared by onActivityResult and onRequestPermissionsResult: PHOTO_CODE is
     * handed to imageUtils.selectPhoto, so both the photo result and its permission result come
     * back with it.
     */
    final int PHOTO_CODE = 0;
    final int PASSWORD_CODE = 1;

    /**
     * Key of the first entry in a photo result map; a non-blank value makes the submit handler
     * attach a compressed image.
     */
    private String avatorPath;
    /**
     * Value paired with avatorPath in the same photo result entry, passed along to
     * imageScaleCompress on submit.
     */
    private int degree;
    private ImageUtils imageUtils;

    /**
     * Null at the first addSpinner call, then replaced by each province response; onItemSelected
     * indexes into it, so it must be set before a selection arrives.
     */
    private List<SpinnerItem> spProvinceList;
    /**
     * Stays null until the first city response, which is how that response knows it is the first
     * load.
     */
    private List<SpinnerItem> spCityList;
    private List<SpinnerItem> spSexList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Keeps the keyboard hidden on entry, since the screen opens on filled, mostly read-only
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        CustomizeHelper.registBackBtn(this, null);
        // Must exist before restoreInfo runs, because restoreInfo loads the saved avatar through
        // it.
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_ALWAYS, R.drawable.ic_avator_diary_default2);

        Intent it = getIntent();
        this.member = (Member) it.getSerializableExtra("member");

        restoreInfo();

        Button btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = ((EditText) findViewById(R.id.txtTel)).getText().toString();
                String password = ((EditText) findViewById(R.id.txtPassword)).getText().toString();
                // Both the phone and the current password must be non-empty; otherwise the tap
                // does nothing.
                if (mobile.length() > 0 && password.length() > 0) {
                    Intent it = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);
                    it.putExtra("mobile", mobile);
                    it.putExtra("password", password);
                    // The new password comes back through onActivityResult under PASSWORD_CODE.
                    UserInfoActivity.this.startActivityForResult(it, PASSWORD_CODE);
                }
            }
        });

        Button btnMemberUpdateSubmit = (Button) findViewById(R.id.btnMemberUpdateSubmit);
        btnMemberUpdateSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
                String mobile = ((EditText) findViewById(R.id.txtTel)).getText().toString();
                String nickname = ((EditText) findViewById(R.id.txtNickname)).getText().toString();
                String signature = ((EditText) findViewById(R.id.txtSignature)).getText().toString();

                // The member id is always sent as "username". Other fields go only when non-blank
                // after trimming, yet the untrimmed text is what is sent: an email of "  " is
                // skipped, while " a@b " is sent with its spaces.
                Map<String, String> params = new HashMap();
                params.put("username", member.getId());
                if (email != null && !email.trim().equals(""))
                    params.put("email", email);
                if (mobile != null && !mobile.trim().equals(""))
                    params.put("mobile", mobile);
                if (nickname != null && !nickname.trim().equals(""))
                    params.put("nickname", nickname);
                if (signature != null && !signature.trim().equals(""))
                    params.put("signature", signature);
                // Stays null, and "sex" is left out, while the member has no saved sex and no
                // toggle has been tapped.
                if (selectSex != null)
                    params.put("sex", selectSex);
                // Position 0 is the prompt; a list still loading has none selected (-1) and no item.
                if (((Spinner) findViewById(R.id.spProvince)).getSelectedItemPosition() > 0)
                    params.put("province", (String) ((Spinner) findViewById(R.id.spProvince)).getSelectedItem());
                if (((Spinner) findViewById(R.id.spCity)).getSelectedItemPosition() > 0)
                    params.put("city", (String) ((Spinner) findViewById(R.id.spCity)).getSelectedItem());

                // Only a photo picked on this screen is uploaded; the avatar loaded from the
                // member's saved URL is never resent.
                if (avatorPath != null && !avatorPath.trim().equals("")) {
                    String base64img = ImageUtils.imageScaleCompress(avatorPath, degree, 128f, 100);
                    params.put("image", base64img);
                }
                VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?memberUpdate", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On success the returned object, parsed as a Map, becomes the new current
                        // member, and RESULT_OK lets the caller rebuild its card; on failure the
                        // screen stays open with a toast.
                        Result result = JsonUtils.jsonToBean(response, Result.class);
                        if (result.isSuccess()) {
                            LogUtils.toast(result.getMsg());
                            Member member = JsonUtils.jsonToBean((Map) result.getObj(), Member.class);
                            MemberUtils.getInstance().setCurrentMember(member);
                            setResult(Activity.RESULT_OK);
                            UserInfoActivity.this.finish();

                        } else
                            LogUtils.toast("失败：" + result.getMsg());
                    }
                });
            }
        });
    }

    /**
     * Set only through changeSexStyle, either from the saved value in initSex or from a toggle
     * tap.
     */
    private String selectSex = null;

    /**
     * Highlights the saved sex first, then wires both toggles so a tap updates selectSex and the
     * styling together.
     */
    private void initSex() {
        if (member.getSex() != null)
            changeSexStyle(member.getSex());

        final TextView txtMale = (TextView) findViewById(R.id.txtMale);
        final TextView txtFemale = (TextView) findViewById(R.id.txtFemale);

        txtMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSexStyle("男");
            }
        });

        txtFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSexStyle("女");
            }
        });
    }

    /**
     * Any value other than "男" highlights the female toggle. The value must be non-null because
     * equals is called on it, which initSex checks before its call.
     */
    private void changeSexStyle(String sex) {
        selectSex = sex;
        final TextView txtMale = (TextView) findViewById(R.id.txtMale);
        final TextView txtFemale = (TextView) findViewById(R.id.txtFemale);
        if (sex.equals("男")) {
            txtMale.setBackgroundResource(R.drawable.corner_straight_all_solid_yellow_bg);
            txtMale.setTextColor(Color.WHITE);
            txtFemale.setBackgroundResource(R.drawable.corner_straight_all_stroke_grey_bg);
            txtFemale.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_gray));
        } else {
            txtMale.setBackgroundResource(R.drawable.corner_straight_all_stroke_grey_bg);
            txtMale.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_gray));
            txtFemale.setBackgroundResource(R.drawable.corner_straight_all_solid_yellow_bg);
            txtFemale.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_CODE:
                // Only the first map entry is used. If the map is empty, avatorPath and degree
                // keep their earlier values and that same path is loaded again.
                Map<String, Integer> result = imageUtils.selectPhotoResult(this, requestCode, resultCode, data);
                Iterator<Map.Entry<String, Integer>> iterator = result.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    avatorPath = entry.getKey();
                    degree = entry.getValue();
                }
                ImageView imageView = (ImageView) findViewById(R.id.imageAvator);
                imageUtils.load(ImageDownloader.Scheme.FILE.wrap(avatorPath), imageView);
                break;
            // The password field changes only when the returned intent carries a "password" extra;
            // a cancelled change leaves it as it was.
            case PASSWORD_CODE:
                if (data != null) {
                    String newPassword = data.getStringExtra("password");
                    if (newPassword != null) {
                        EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
                        txtPassword.setText(newPassword);
                    }
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PHOTO_CODE:
                // A null or empty map is taken as refused access: a toast is shown and the path,
                // degree and avatar stay unchanged. Otherwise it follows the same steps as the
                // photo case in onActivityResult.
                Map<String, Integer> result = imageUtils.selectPhotoPermissionResult(this, grantResults);
                if (result == null || result.size() == 0) {
                    LogUtils.toast("未授权访问照片");
                    return;
                }
                Iterator<Map.Entry<String, Integer>> iterator = result.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    avatorPath = entry.getKey();
                    degree = entry.getValue();
                }
                ImageView imageView = (ImageView) findViewById(R.id.imageAvator);
                imageUtils.load(ImageDownloader.Scheme.FILE.wrap(avatorPath), imageView);
                break;
        }
    }

    /**
     * Called once from onCreate after member and imageUtils are set. Network callbacks in it may
     * run later and select spinner items after the other fields are filled.
     */
    private void restoreInfo() {
        final EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
        final EditText txtTel = (EditText) findViewById(R.id.txtTel);
        final EditText txtPassword = (EditText) findViewById(R.id.txtPassword);
        final EditText txtNickname = (EditText) findViewById(R.id.txtNickname);
        final EditText txtSignature = (EditText) findViewById(R.id.txtSignature);

        initSex();

        final Spinner spProvince = (Spinner) findViewById(R.id.spProvince);
        // spProvinceList is still null here, so the list comes from the server request; the
        // response is stored back into the field before any lookup.
        SpinnerUtils.addSpinner(spProvince, spProvinceList, "/appv2.do?provinceList", null, "请选择省份", new SpinnerUtils.ResponseListener() {
            @Override
            public void onSuccess(List<SpinnerItem> responseItemList) {
                spProvinceList = responseItemList;
                if (member.getProvince() != null && !member.getProvince().trim().equals("")) {
                    int i = 0;
                    // Finds the member's province by exact name and selects its index, stopping at
                    // the first match.
                    for (SpinnerItem spItem : spProvinceList) {
                        if (spItem.getName().equals(member.getProvince())) {
                            spProvince.setSelection(i);
                            break;
                        }
                        i++;
                    }
//                        when the province is not in the list, show the member's province as the first item
                    if (spProvince.getSelectedItemPosition() == 0) {
                       // Example: a saved province missing from the list leaves position 0, so
                       // item 0 is renamed to it and the spinner is rebuilt from that list with no
                       // request. Submit still skips position 0, so that province is not sent
                       // again.
                       spProvinceList.get(0).setName(member.getProvince());
                        SpinnerUtils.addSpinner(spProvince, spProvinceList, null, null, null, null);
                    }
                }
            }
        });

        final Spinner spCity = (Spinner) findViewById(R.id.spCity);
        // Fires on every province selection, including the one made programmatically above, and
        // reloads the city list for it; the row id is used as the index into spProvinceList.
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String provinceId = spProvinceList.get((int) id).getId().toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("provinceId", provinceId);
                // A null list forces a fresh request for each province, so cities never carry over
                // from the previous selection.
                SpinnerUtils.addSpinner(spCity, null, "/appv2.do?cityList", params, "请选择城市", new SpinnerUtils.ResponseListener() {
                    @Override
                    public void onSuccess(List<SpinnerItem> responseItemList) {
                        // True only for the first city response; after the user picks another
                        // province, a missing saved city no longer replaces the prompt.
                        boolean isFirstLoadCity = true;
                        if (spCityList != null)
                            isFirstLoadCity = false;
                        spCityList = responseItemList;
                        if (member.getCity() != null && !member.getCity().trim().equals("")) {
                            int i = 0;
                            for (SpinnerItem spItem : spCityList) {
                                if (spItem.getName().equals(member.getCity())) {
                                    spCity.setSelection(i);
                                    break;
                                }
                                i++;
                            }
//                        on the first load, when the city is not in the list, show the member's city as the first item
                            if (spCity.getSelectedItemPosition() == 0 && isFirstLoadCity) {
                                spCityList.get(0).setName(member.getCity());
                                SpinnerUtils.addSpinner(spCity, spCityList, null, null, null, null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The id is shown first and replaced by the mobile number when one is saved; the field
        // stays disabled either way.
        txtTel.setText(member.getId());
        txtTel.setEnabled(false);
        txtPassword.setText(member.getPassword());
        if (member.getEmail() != null && !member.getEmail().trim().equals(""))
            txtEmail.setText(member.getEmail());
        if (member.getMobile() != null && !member.getMobile().trim().equals(""))
            txtTel.setText(member.getMobile());
        if (member.getNickName() != null && !member.getNickName().trim().equals(""))
            txtNickname.setText(member.getNickName());
        if (member.getSignature() != null && !member.getSignature().trim().equals(""))
            txtSignature.setText(member.getSignature());
        if (member.getAvator() != null && !member.getAvator().trim().equals("")) {
            ImageView imageAvator = (ImageView) findViewById(R.id.imageAvator);
            imageUtils.load(member.getAvator(), imageAvator);
        }

        // Editing is allowed only when the shown member equals the logged-in member. Only then is
        // the avatar made clickable to pick a photo.
        Member currentMember = MemberUtils.getInstance().getCurrentMember();
        final Button btnMemberUpdateSubmit = (Button) findViewById(R.id.btnMemberUpdateSubmit);
        if (currentMember != null && member.equals(currentMember)) {
            ImageView imageAvator = (ImageView) findViewById(R.id.imageAvator);
            imageAvator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageUtils.selectPhoto(UserInfoActivity.this, PHOTO_CODE, null);
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the layout. The "暂无数据" hints show only in
            // fields left empty above.
            btnMemberUpdateSubmit.setVisibility(View.INVISIBLE);
            txtEmail.setEnabled(false);
            txtTel.setEnabled(false);
            txtNickname.setEnabled(false);
            txtSignature.setEnabled(false);
            spProvince.setEnabled(false);
            spCity.setEnabled(false);
            txtEmail.setHint("暂无数据");
            txtTel.setHint("暂无数据");
            txtNickname.setHint("暂无数据");
            txtSignature.setHint("暂无数据");
        }
    }
}
