/*
 * Drives a registration screen with two sign-up paths. The first, wired in onCreate, checks the
 * username and password form fields, fills a blank nickname with the username, attaches a
 * compressed avatar when one was picked through ImageUtils, and posts to the memberReg endpoint;
 * on success it stores the returned Member and finishes with RESULT_OK. The second, wired in
 * initView and dispatched by onClick, checks a phone number, asks the server for an SMS code, runs
 * a countdown thread on the code button, and then register() posts phone, code and password before
 * moving on to RegisterInfoActivity. The avatar state (avatorPath, degree) is shared between
 * onActivityResult and the submit handler, and the countdown state (second, tag, isEffect) between
 * the thread and its callers.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.album.common.StringUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * File path of the chosen avatar, taken from the first entry of the selection result and
     * cleared by the cancel button; while it is null the submit handler sends no image.
     */
    private String avatorPath;
    /**
     * Integer paired with avatorPath in the selection result and passed with it to
     * imageScaleCompress; the cancel button resets it to 0.
     */
    private int degree;
    private ImageUtils imageUtils;

    private EditText etUserName;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private Button buttonCode;
    private Button buttonRegister;

    private boolean isChange = false;
    /**
     * Gate for the countdown: the loop runs only while this is true, and the thread sets it back
     * to true when it ends.
     */
    private boolean tag = true;
    /**
     * Countdown in seconds; the thread lowers it once per second, so the code button stays
     * disabled for about 300 seconds, then it is restored to 300.
     */
    private int second = 300;
    /**
     * True only while the countdown loop is running.
     */
    private boolean isEffect = false;
    /**
     * Trimmed phone number, stored by isvalidate and stored again when registration succeeds.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hides the title text so the toolbar shows only its own layout.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        CustomizeHelper.registBackBtn(this, null);

        // One ImageUtils instance serves the avatar picker, onActivityResult and the permission
        // callback, so it must exist before any of them can run.
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_ALWAYS);

        ImageView imageAvator = (ImageView) findViewById(R.id.imageAvator);
        imageAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts photo selection with request code 0; onRequestPermissionsResult reacts
                // only to code 0, while onActivityResult handles any code.
                imageUtils.selectPhoto(RegisterActivity.this, 0, null);
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)findViewById(R.id.txtUserName)).setText("");
                ((EditText)findViewById(R.id.txtTel)).setText("");
                ((EditText)findViewById(R.id.txtNickname)).setText("");
                ((EditText)findViewById(R.id.txtPassword)).setText("");

                // Restores the placeholder avatar so the screen matches the cleared state below.
                ImageView imageView = (ImageView) findViewById(R.id.imageAvator);
                Drawable drawable = ContextCompat.getDrawable(
                        AppContext.getInstance(), R.drawable.ic_no_login_dark);
                imageView.setImageDrawable(drawable);

                // Clearing the path is what keeps the next submit from attaching an image; degree
                // is reset with it so the pair stays consistent.
                avatorPath = null;
                degree = 0;
            }
        });

        Button btnMemberRegSubmit = (Button) findViewById(R.id.btnMemberRegSubmit);
        btnMemberRegSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five fields are read fresh on each click, so edits made after a failed check
                // are picked up.
                String txtUserName = ((EditText) findViewById(R.id.txtUserName))
                        .getText().toString();
                String txtPassword = ((EditText) findViewById(R.id.txtPassword))
                        .getText().toString();
                String txtTel = ((EditText) findViewById(R.id.txtTel))
                        .getText().toString();
                String txtNickname = ((EditText) findViewById(R.id.txtNickname))
                        .getText().toString();
                String txtSignature = ((EditText) findViewById(R.id.txtSignature))
                        .getText().toString();

                //如果填写有错误则提示,并且终止注册
                if (txtUserName == null || txtUserName.trim().equals("")) {
                    LogUtils.toast("请输入用户名");
                    return;
                }

                // Length is measured on the untrimmed text, 3 to 20 inclusive: "ab" is rejected,
                // while " ab" (3 characters with the space) passes.
                if (txtUserName.length() < 3
                        || txtUserName.length() > 20) {
                    LogUtils.toast("用户名长度不正确");
                    return;
                }

                if (txtPassword == null || txtPassword.trim().equals("")) {
                    LogUtils.toast("请输入密码");
                    return;
                }

                // Same rule for the password with 6 to 20 inclusive characters, also untrimmed; a
                // 21-character password is rejected.
                if (txtPassword.length() < 6
                        || txtPassword.length() > 20) {
                    LogUtils.toast("密码长度不正确");
                    return;
                }

                // A blank nickname falls back to the username, so username "abc" with an empty
                // nickname sends nickname "abc".
                if (txtNickname == null || txtNickname.trim().equals("")) {
                    txtNickname = txtUserName;
                }

                //组成请求的参数
                Map<String, String> params = new HashMap<>();
                params.put("type", "member");
                params.put("username", txtUserName);
                params.put("password", txtPassword);

                if (txtNickname != null) {
                    params.put("nickname", txtNickname);
                }

                if (txtTel != null) {
                    params.put("mobile", txtTel);
                }

                if (txtSignature != null) {
                    params.put("signature", txtSignature);
                }

                String base64img;
                // The avatar is only scaled and compressed when one was picked; otherwise the
                // request carries no image key.
                if (avatorPath != null) {
                    base64img = ImageUtils.imageScaleCompress(avatorPath, degree, 128f, 100);
                    params.put("image", base64img);
                }

                // This call passes only a success listener.
                VolleyUtils.connect(
                        Request.Method.POST,
                        Const.HOST + "/appv2.do?memberReg",
                        params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The whole response becomes a Result; on success its obj is cast
                                // to a Map and converted into the Member stored as the current
                                // member.
                                Result result = JsonUtils.jsonToBean(response, Result.class);
                                if (result.isSuccess()) {
                                    LogUtils.toast(result.getMsg());

                                    Member member = JsonUtils.jsonToBean(
                                            (Map) result.getObj(), Member.class);
                                    MemberUtils.getInstance().setCurrentMember(member);

                                    //返回信息
                                    RegisterActivity.this.setResult(RESULT_OK, RegisterActivity.this.getIntent());
                                    // Finishing after setResult hands RESULT_OK and the original
                                    // intent back to the caller.
                                    RegisterActivity.this.finish();
                                } else {
                                    LogUtils.toast("失败：" + result.getMsg());
                                }
                            }
                        }
                );
            }
        });
        initView();
    }

    /**
     * Binds the phone-registration views; it runs at the end of onCreate after setContentView, and
     * both buttons route to this activity's onClick.
     */
    private void initView() {
        etUserName = (EditText) findViewById(R.id.et_register_username_id);
        etCode = (EditText) findViewById(R.id.et_register_code_id);
        etPassword = (EditText) findViewById(R.id.et_register_password_id);
        etPasswordAgain = (EditText) findViewById(R.id.et_register_password_again_id);
        buttonCode = (Button) findViewById(R.id.bt_getcode_id);
        buttonRegister = (Button) findViewById(R.id.bt_register_id);

        buttonCode.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);
    }

    private boolean isvalidate() {
        // Trims the phone field, keeps it in userName, then rejects it if empty and afterwards if
        // its format is invalid, each with its own toast.
        userName = etUserName.getText().toString().trim();
        if (StringUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }else if(!StringUtils.isPhoneNumberValid(userName)){
            Toast.makeText(this, "手机号有误", Toast.LENGTH_SHORT).show();
            return false;
        }else
            return true;
    }
    //改变获取验证码按钮
    private void changeBtnGetCode() {
        // The countdown runs on a background thread, and every button change is posted through
        // runOnUiThread because views may only be changed on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (tag) {
                    isEffect = true;
                    while (second > 0) {
                        // Decrementing before posting means the labels run from 299 down to 0: at
                        // second 1 it drops to 0, shows 0, sleeps, and the loop exits.
                        second--;
                        // Stops the countdown once the activity is finishing; the resets below
                        // still run, but the button update is skipped.
                        if (RegisterActivity.this.isFinishing())
                            break;
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buttonCode.setText("重新发送(" + second + ")");
                                buttonCode.setClickable(false);
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt becomes a RuntimeException, which ends the thread
                            // before the resets below.
                            throw new RuntimeException(e);
                        }
                    }
                    tag = false;
                    isEffect = false;
                }
                // Restoring second and tag lets the next successful code request count down again
                // from 300.
                second = 300;
                tag = true;
                if (!RegisterActivity.this.isFinishing()) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonCode.setText("获取验证码");
                            buttonCode.setClickable(true);
                        }
                    });
                }
            }

        };
        thread.start();
    }
    //请求服务器发送验证码
    public boolean sendValidateCode() {

        // Reads the phone field again instead of userName; it matches what isvalidate checked
        // unless the field changed in between.
        final String mobile = etUserName.getText().toString().trim();
        //组成请求的参数
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", "SMS_MEMBER_REG");
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/appv2.do?sendSMSCode",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // success starts false and msg empty, so if parsing fails the finally
                        // block shows an empty toast and the countdown never starts.
                        boolean success = false;
                        String msg = "";
                        JsonUtils.isValid(response);
                        try {
                            Log.e("--sendCode--",response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Boolean.valueOf accepts only "true" in any case, so a JSON true or
                            // "true" counts as success and any other value counts as failure.
                            success = Boolean.valueOf(jsonObject.getString("success"));
                            msg = jsonObject.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            if(success){
                                changeBtnGetCode();
                            }else{
                                LogUtils.toast(msg);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    /**
                     * 错误
                     */
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.printStack(error);
                        LogUtils.toast("发送验证码出错");
                    }
                },
                10000
        );
        // Always returns true; the request finishes later, so this value says nothing about its
        // outcome.
        return true;
    }

    //注册按钮的点击事件
    public void register() {

        // Checks run in a fixed order (password, repeat, code, match), and only the first failure
        // shows a toast and takes focus; for example, "abc123" against "abc124" reports the
        // mismatch and focuses the repeat field.
        final String mobile = etUserName.getText().toString().trim();
        final String SMSCode= etCode.getText().toString().trim();
        // Both passwords are trimmed before comparison, so " abc" and "abc" count as equal; this
        // path has no length check.
        String password= etPassword.getText().toString().trim();
        String passwordAgain= etPasswordAgain.getText().toString().trim();


        if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            etPassword.requestFocus();
        } else if (StringUtils.isEmpty(passwordAgain)) {
            Toast.makeText(this, "请再次输入密码！", Toast.LENGTH_SHORT).show();
            etPasswordAgain.requestFocus();
        } else if (StringUtils.isEmpty(SMSCode)) {
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            etCode.requestFocus();
        } else if (!password.equals(passwordAgain)) {
            Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
            etPasswordAgain.requestFocus();
        }else{
            // The agreement checkbox is only checked after every field check has passed.
            CheckBox checkBox = (CheckBox) findViewById(R.id.idCheckBox);
            if(!checkBox.isChecked()){
                LogUtils.toast("请同意用户协议及隐私条款！");
                return ;
            }
            //组成请求的参数
            Map<String, String> params = new HashMap<>();
            // Sends the trimmed phone, the SMS code and the trimmed password.
            params.put("mobile", mobile);
            params.put("SMSCode", SMSCode);
            params.put("password", password);
            VolleyUtils.connect(
                    Request.Method.POST,
                    Const.HOST + "/appv2member.do?reg",
                    params,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            boolean success = false;
                            String msg = "";
                            JsonUtils.isValid(response);
                            Log.e("---register--",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                success = Boolean.valueOf(jsonObject.getString("success"));
                                msg = jsonObject.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                if(success){
                                    LogUtils.toast("注册成功!");
                                    Intent intent = new Intent(RegisterActivity.this,RegisterInfoActivity.class);
                                    // Takes userName from the field again so the next screen gets
                                    // the number as it is now.
                                    userName = etUserName.getText().toString().trim();
                                    intent.putExtra("userName", userName);
                                    // The profile step's RESULT_OK goes on to the login screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    LogUtils.toast(msg);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        /**
                         * 错误
                         */
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error here is only logged; unlike the SMS request, it
                            // shows no toast.
                            LogUtils.printStack(error);
                            Log.e("---register--","注册出错！");
                        }
                    },
                    10000
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first entry of the selection map is used, and when the map is empty avatorPath
        // and degree keep their earlier values.
        Map<String, Integer> map = imageUtils.selectPhotoResult(this, requestCode, resultCode, data);
        Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            avatorPath = entry.getKey();
            degree = entry.getValue();
        }

        ImageView imageView = (ImageView) findViewById(R.id.imageAvator);

        // The path is wrapped as a file URI for the image loader, and the load runs even when no
        // new entry arrived.
        imageUtils.load(ImageDownloader.Scheme.FILE.wrap(avatorPath), imageView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0, the one photo selection starts with, is handled.
        switch (requestCode) {
            case 0:
                Map<String, Integer> result = this.imageUtils.selectPhotoPermissionResult(this, grantResults);
                // A null or empty result counts as denied; otherwise the current avatorPath is
                // loaded again, and this result's entries are not copied into it.
                if (result == null || result.size() == 0) {
                    LogUtils.toast("未授权访问照片");
                } else {
                    ImageView imageView = (ImageView) findViewById(R.id.imageAvator);
                    imageUtils.load(ImageDownloader.Scheme.FILE.wrap(avatorPath), imageView);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the two phone-registration buttons bound in initView; the other buttons
        // have their own listeners.
        switch (v.getId()) {
            case R.id.bt_getcode_id:
                //验证手机号是否有效
                if (isvalidate()) {
                    // 获取验证码
                    buttonCode.setText("获取验证码");
                    // Puts the button back in its idle state before the request; the countdown
                    // starts only when sendValidateCode gets a successful reply.
                    buttonCode.setClickable(true);

                    isChange = true;
                    sendValidateCode();
                }
                break;
            case R.id.bt_register_id://注册
                // register() runs its own field checks and shows its own messages, so no check is
                // needed here.
                register();
                break;
            default:
                break;
        }
    }
}
