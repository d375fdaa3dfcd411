/*
 * Lets a user whose mobile number and current password arrive as intent extras set a new password
 * after SMS verification. The code button posts a send-code request, and only a successful JSON
 * reply starts a background thread that counts 300 seconds down on the button, posting each label
 * change back through runOnUiThread. The submit button checks the fields locally, then posts
 * mobile, code, new and old password. On success it saves the credentials to the "beldanor_member"
 * preferences with autoLogin on, hands the new password back to the caller and finishes. The
 * fields isEffect, tag and second are shared between the UI thread and the countdown thread.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.album.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etUserName;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private Button buttonCode;
    private Button buttonRegister;

    private boolean isChange = false;
    /**
     * Lets the countdown thread enter its loop; it is set false after the loop and back to true
     * right after, so each run ends with it true again.
     */
    private boolean tag = true;
    /**
     * Seconds left in the countdown; it is decremented on the background thread and reset to 300
     * once the loop ends or breaks.
     */
    private int second = 300;

    private String mobile;
    private String oldPassword;
    /**
     * Marked volatile because the countdown thread clears it while the UI thread reads it in
     * changeBtnGetCode.
     */
    private volatile boolean isEffect = false;

    private String avatorPath;
    private ImageUtils imageUtils;
    private int degree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mobile = getIntent().getStringExtra("mobile");
        oldPassword = getIntent().getStringExtra("password");
        // Both extras are needed to build the update request, so the screen closes at once; the
        // return keeps the toolbar and views from being set up on a finishing activity.
        if (mobile == null || oldPassword == null || oldPassword.trim().equals("")) {
            finish();
            return;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        CustomizeHelper.registBackBtn(this, null);
        initView();
    }

    private void initView() {
        etUserName = (EditText) findViewById(R.id.et_register_username_id);
        etCode = (EditText) findViewById(R.id.et_register_code_id);
        etPassword = (EditText) findViewById(R.id.et_register_password_id);
        etPasswordAgain = (EditText) findViewById(R.id.et_register_password_again_id);
        buttonCode = (Button) findViewById(R.id.bt_getcode_id);
        buttonRegister = (Button) findViewById(R.id.bt_register_id);

        // The number comes from the intent and cannot be edited, so sendValidateCode reads back
        // the same number that register() later submits.
        etUserName.setEnabled(false);
        etUserName.setText(mobile);

        buttonCode.setOnClickListener(this);

        buttonRegister.setOnClickListener(this);
    }

    // 验证码倒计时
    private void changeBtnGetCode() {
        // One countdown at a time: a code sent again while it runs leaves it counting.
        if (isEffect)
            return;
        // Set on the UI thread before the thread starts, so a second success callback arriving
        // before the thread runs is already rejected.
        isEffect = true;
        Thread thread = new Thread() {
            public void run() {
                if (tag) {
                    isEffect = true;
                    // Trace: second starts at 300 and is decremented before each label post, so
                    // the button shows 299 down to 0, one step per second, for about 300 seconds.
                    while (second > 0) {
                        second--;
                        // Stops posting to the UI once the activity is finishing; the reset code
                        // after the loop still runs.
                        if (isFinishing())
                            break;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The Runnable reads second when it runs, not when it was posted,
                                // so the label can show a value the thread has already decremented
                                // again.
                                buttonCode.setText("重新发送(" + second + ")");
                                buttonCode.setClickable(false);
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // 验证码不再有效
                    tag = false;
                    isEffect = false;
                }
                // 重置倒计时，重新发送
                second = 300;
                tag = true;
                if (isFinishing())
                    return;
                runOnUiThread(new Runnable() {
                    public void run() {
                        buttonCode.setText("获取验证码");
                        buttonCode.setClickable(true);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Always returns true at once, because the request is asynchronous; whether the code was sent
     * is known only in the callbacks below.
     */
    public boolean sendValidateCode() {
        // 手机号验证
        String phoneNumber = etUserName.getText().toString().trim();

        Map<String, String> args = new HashMap<String, String>();
        args.put("mobile", phoneNumber);
        args.put("type", "SMS_MEMBER_UPDATE_PWD");
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?sendSMSCode", args, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String msg = "";
                JsonUtils.isValid(response);
                try {
                    Log.e("--sendCode--", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // success is read as a string and parsed with Boolean.valueOf, so only "true",
                    // in any case, counts; a missing key throws JSONException and leaves success
                    // false.
                    success = Boolean.valueOf(jsonObject.getString("success"));
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs even when parsing failed, in which case msg may still
                    // be "" and an empty toast is shown; the countdown starts only when the server
                    // reports success.
                    if (success)
                        changeBtnGetCode();
                    else
                        LogUtils.toast(msg);

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("发送验证码出错");

            }
        }, 10000);


        return true;
    }

    /**
     * Checks the new password, the repeated password, the code and then whether the two passwords
     * match; the first failing check shows a toast and returns without sending a request.
     */
    public void register() {
        String smsCode = etCode.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        String passwordAgain = etPasswordAgain.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(ChangePasswordActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
            etPassword.requestFocus();
            return;
        }

        if (StringUtils.isEmpty(passwordAgain)) {
            Toast.makeText(ChangePasswordActivity.this, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
            etPasswordAgain.requestFocus();
            return;
        }

        if (StringUtils.isEmpty(smsCode)) {
            Toast.makeText(ChangePasswordActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            etPasswordAgain.requestFocus();
            return;
        }

        if (!password.equals(passwordAgain)) {
            Toast.makeText(ChangePasswordActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
            etPasswordAgain.requestFocus();
            return;
        }

        Map<String, String> args = new HashMap<String, String>();
        args.put("mobile", mobile);
        args.put("SMSCode", smsCode);
        args.put("password", password);
        // The old password from the intent is sent along with the SMS code and the new password.
        args.put("oldPassword", oldPassword);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2member.do?updateMemberPassword", args, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                boolean success = false;
                String msg = "";
                JsonUtils.isValid(response);
                Log.e("---register--", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);


                    success = Boolean.valueOf(jsonObject.getString("success"));
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // commit writes the preferences synchronously, so the stored password is
                    // already saved when finish() returns control to the caller.
                    if (success) {
                        LogUtils.toast("修改密码成功!");
                        SharedPreferences settings = ChangePasswordActivity.this.getSharedPreferences(
                                "beldanor_member", MODE_PRIVATE);
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putString("userName", mobile);
                        edit.putString("password", password);
                        edit.putBoolean("autoLogin", true);
                        edit.commit();

                        Intent intent = new Intent();
                        intent.putExtra("password", password);
                        // The caller receives the new password in the "password" extra with result
                        // code RESULT_FIRST_USER.
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                    } else
                        LogUtils.toast(msg);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                Log.e("---register--", "修改密码出错！");

            }
        }, 10000);


    }


    @Override
    public void onClick(View v) {
        // Pressing the code button first restores its idle label and clickability; a countdown
        // started by a successful reply then overwrites them.
        switch (v.getId()) {
            case R.id.bt_getcode_id:
                buttonCode.setText("获取验证码");
                buttonCode.setClickable(true);
                isChange = true;
                sendValidateCode();
                break;
            case R.id.bt_register_id:
                register();
                break;
        }
    }


}
