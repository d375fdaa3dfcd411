/*
 * Collects profile details for the user name passed in the launching intent and posts them to the
 * server's updateMemberProfile endpoint. onCreate sets up the toolbar and image helper.
 * restoreInfo then wires the sex toggle, the province spinner loaded from the server, the city
 * spinner reloaded for each chosen province, and the avatar picker. Photo selection results arrive
 * in onActivityResult or onRequestPermissionsResult and leave a file path and rotation degree in
 * fields that the submit handler reads later. On a successful reply the returned Member becomes
 * the current member and the screen closes with RESULT_OK.
 */
package com.beldanor.appv2;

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

public class RegisterInfoActivity extends AppCompatActivity {

    private static final String SEX_DEFAULT = "男";
    private String userName;
    /**
     * Set to 男 or 女 by changeSexStyle, and sent as the sex parameter when non-null.
     */
    private String selectSex = null;
    private String nickName;
    private String email;
    private String signature;
    private String sex;
    private List<SpinnerItem> spProvinceList;
    private List<SpinnerItem> spCityList;
    private List<SpinnerItem> spSexList;

    private ImageUtils imageUtils;

    //头像图片路径及旋转角度
    private String avatorPath;
    /**
     * Rotation degree reported with the picked photo; passed with avatorPath to
     * ImageUtils.imageScaleCompress on submit.
     */
    private int degree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_infor);

        //接受传值
        Intent intent = getIntent();
        this.userName = intent.getStringExtra("userName");
        // A missing or blank user name returns right after the layout is set, so the toolbar,
        // listeners and spinners below are never set up and nothing can be submitted.
        if(userName == null || userName.trim().equals("")){
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //去掉默认的标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //注册事件
        CustomizeHelper.registBackBtn(this, null);

        //初始化图片控件工具类
        imageUtils = new ImageUtils(this,false,true,ImageUtils.FADEIN_TYPE_ALWAYS,R.drawable.ic_avator_diary_default2);

        //用户信息
        this.restoreInfo();

        // Submit handler: the fields are read at click time, the nickname and then the email are
        // checked, and only then is the request built.
        Button btnRegisterInfo = (Button) this.findViewById(R.id.btnRegisterInfo);
        btnRegisterInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etNickName = (EditText) findViewById(R.id.txtNickname);
                EditText etEmail = (EditText) findViewById(R.id.txtEmail);
                nickName = ((EditText) findViewById(R.id.txtNickname)).getText().toString();
                email = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
                signature = ((EditText) findViewById(R.id.txtSignature)).getText().toString();

                //校验昵称和邮箱

                if (nickName != null && !"".equals(nickName.trim())) {
                    if (email != null && !"".equals(email.trim())) {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userName", userName);

                        // These checks repeat the validation above, so email and nickName are
                        // always put here; signature is the only optional text field.
                        if (email != null && !email.trim().equals("")) {
                            params.put("email", email);
                        }

                        if (nickName != null && !nickName.trim().equals("")) {
                            params.put("nickName", nickName);
                        }

                        if (signature != null && !signature.trim().equals("")) {
                            params.put("signature", signature);
                        }

                        // 男 或 女
                        if (selectSex != null) {
                            params.put("sex", selectSex);
                        }

                        // Position 0 is treated as no choice and omitted; otherwise the selected
                        // item is cast to String and sent, so the adapter items must be Strings.
                        if (((Spinner) findViewById(R.id.spProvince)).getSelectedItemPosition() != 0) {
                            params.put("province", (String) (((Spinner) findViewById(R.id.spProvince)).getSelectedItem()));
                        }

                        if (((Spinner) findViewById(R.id.spCity)).getSelectedItemPosition() != 0) {
                            params.put("city", (String) (((Spinner) findViewById(R.id.spCity)).getSelectedItem()));
                        }

                        // headImage is always sent, and it stays the empty string when no avatar
                        // was picked.
                        String base64img = "";

                        // 头像 图片的Compress（压缩）
                        if (avatorPath != null && !avatorPath.trim().equals("")) {
                            // Uses the path and rotation degree recorded by the photo-selection
                            // callbacks.
                            base64img = ImageUtils.imageScaleCompress(avatorPath, degree, 128f, 100);

                        }
                        params.put("headImage", base64img);


                        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2member.do?updateMemberProfile", params,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The reply is parsed into Result; on success its obj is
                                        // read as a map of member fields and converted into Member
                                        // below.
                                        Result result = JsonUtils.jsonToBean(response, Result.class);

                                        if (result.isSuccess()) {
                                            //成功
                                            LogUtils.toast(result.getMsg());

                                            Member member = JsonUtils.jsonToBean((Map) result.getObj(), Member.class);
                                            // Stores the parsed Member in the MemberUtils
                                            // singleton before the screen closes.
                                            MemberUtils.getInstance().setCurrentMember(member);

                                            //关闭
                                            setResult(RESULT_OK);

                                            // RESULT_OK is set before finish so the caller sees
                                            // success; on failure the screen stays open and shows
                                            // the server message.
                                            finish();
                                        } else {
                                            //失败
                                            LogUtils.toast("失败：" + result.getMsg());
                                        }

                                    }

                                }

                        );
                    } else {
                        //邮箱不能为空
                        LogUtils.toast("请输入邮箱！");
                        // Focus moves to the blank field so the user can type straight away.
                        etEmail.requestFocus();
                    }
                } else {
                    //昵称不能为空
                    LogUtils.toast("请输入昵称！");
                    etNickName.requestFocus();
                }
            }
        });

    }

    /**
     * 性别切换
     */
    private void initSex() {
        // Selects 男 first so selectSex holds a value before any click; each label's click then
        // reselects through changeSexStyle.
        this.changeSexStyle("男");
        final TextView txtMale = (TextView) this.findViewById(R.id.txtMale);
        final TextView txtFemale = (TextView) this.findViewById(R.id.txtFemale);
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
     * 性别样式切换
     *
     * @param sex
     */
    private void changeSexStyle(String sex) {
        // Any value other than 男 is styled as 女 selected; the chosen label gets the yellow solid
        // background and white text, the other a grey outline and grey text.
        selectSex = sex;

        final TextView txtMale = (TextView) this.findViewById(R.id.txtMale);
        final TextView txtFemale = (TextView) this.findViewById(R.id.txtFemale);

        if (sex.equals("男")) {
            txtMale.setBackgroundResource(R.drawable.corner_straight_all_solid_yellow_bg);
            txtMale.setTextColor(Color.WHITE);

            txtFemale.setBackgroundResource(R.drawable.corner_straight_all_stroke_grey_bg);
            txtFemale.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_gray));
        } else{
            txtMale.setBackgroundResource(R.drawable.corner_straight_all_stroke_grey_bg);
            txtMale.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_gray));

            txtFemale.setBackgroundResource(R.drawable.corner_straight_all_solid_yellow_bg);
            txtFemale.setTextColor(Color.WHITE);
        }
    }

    //选择头像结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // selectPhotoResult returns a map of file path to rotation degree, and only its first
        // entry is kept.
        Map<String, Integer> result=imageUtils.selectPhotoResult(RegisterInfoActivity.this, requestCode, resultCode, data);
        if (result != null) {
            for (Map.Entry<String, Integer> entry : result.entrySet()) {
                avatorPath=entry.getKey();
                degree=entry.getValue();
                break;
            }
        }
        ImageView imageView = (ImageView) findViewById(R.id.imageAvator);
        imageUtils.load(ImageDownloader.Scheme.FILE.wrap(avatorPath), imageView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the code passed to selectPhoto in the avatar click handler.
        if(requestCode== 0) {
            Map<String,Integer> result=imageUtils.selectPhotoPermissionResult(RegisterInfoActivity.this,grantResults);
            // A null or empty result is treated as permission refused and only shows a toast;
            // otherwise the first path and degree are stored and shown as in onActivityResult.
            if(result!=null&&result.size()!=0){
                for(Map.Entry<String,Integer> entry:result.entrySet()){
                    avatorPath=entry.getKey();
                    degree=entry.getValue();
                    break;
                }
                ImageView imageView = (ImageView) findViewById(R.id.imageAvator);
                imageUtils.load(ImageDownloader.Scheme.FILE.wrap(avatorPath), imageView);
            }else{
                LogUtils.toast("未授权访问照片");
            }
        }
    }

    //用户信息恢复
    private void restoreInfo() {

        final TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        final EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
        final EditText txtNickname = (EditText) findViewById(R.id.txtNickname);
        final EditText txtSignature = (EditText) findViewById(R.id.txtSignature);

        //用户名
        txtUserName.setText(userName);

        this.initSex();

        final Spinner spProvince = (Spinner) findViewById(R.id.spProvince);
        // Loads provinces from the server with a prompt entry. The reply list is kept in
        // spProvinceList because the selection listener below maps a row to its province id
        // through it.
        SpinnerUtils.addSpinner(spProvince, spProvinceList, "/appv2.do?provinceList", null, "请选择省份", new SpinnerUtils.ResponseListener() {
            @Override
            public void onSuccess(List<SpinnerItem> responseItemList) {
                spProvinceList = responseItemList;
            }
        });

        final Spinner spCity = (Spinner) findViewById(R.id.spCity);
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The row id is used as an index into spProvinceList, so this needs the province
                // list to have arrived and its order to match the spinner rows.
                String provinceId = spProvinceList.get((int) id).getId().toString();

                //param
                Map<String, String> params = new HashMap<>();
                params.put("provinceId", provinceId);

                // Each province selection refetches the cities for that provinceId; the reply list
                // is then passed back into addSpinner to fill spCity.
                SpinnerUtils.addSpinner(spCity, null, "/appv2.do?cityList", params, "请选择城市", new SpinnerUtils.ResponseListener() {
                    @Override
                    public void onSuccess(List<SpinnerItem> responseItemList) {
                        SpinnerUtils.addSpinner(spCity, responseItemList, null, null, null, null);
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //头像
        ImageView imageAvator = (ImageView) findViewById(R.id.imageAvator);
        imageAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens photo selection with request code 0; both onActivityResult and
                // onRequestPermissionsResult handle what comes back.
                imageUtils.selectPhoto(RegisterInfoActivity.this,0,null);
            }
        });
    }

}
