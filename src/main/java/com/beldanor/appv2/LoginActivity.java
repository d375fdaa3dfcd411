/*
 * Signs a member in with username and password through MemberUtils.login, or hands off to WeChat
 * authorization, and reports the outcome through the activity result. switchStatus, flipped by the
 * auto-login image, decides on success whether the typed credentials are saved in the
 * "beldanor_member" preferences with autoLogin true, or cleared. When autoLogin was saved,
 * onCreate puts the stored credentials back into the fields. Registration is started for result
 * with request code 0, and a RESULT_OK from it ends this screen with RESULT_OK too. The WeChat
 * path sends its auth request and finishes at once with RESULT_CANCELED.
 */
package com.beldanor.appv2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends AppCompatActivity {

    public ProgressDialog progressDialog = null;
    /**
     * Starts true, so unless the user toggles it, a successful login saves the credentials.
     */
    public boolean switchStatus = true;
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Created and registered here, before any click handler can use it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Keeps the keyboard hidden when the screen opens, even with text fields on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        CustomizeHelper.registBackBtn(this, null);
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        final ImageView switchAutoLogin =  (ImageView)findViewById(R.id.switchAutoLoginCustom);
        switchAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the icon are flipped together so the image always shows the current
                // choice.
                switchStatus = !switchStatus;
                if( switchStatus){
                    switchAutoLogin.setImageResource(R.drawable.ic_switch_on);
                }else{
                    switchAutoLogin.setImageResource(R.drawable.ic_switch_off);
                }

            }
        });

        SharedPreferences settings = getSharedPreferences("beldanor_member",Activity.MODE_PRIVATE);
        boolean autoLogin = settings.getBoolean("autoLogin",false);
        // Only a previous login with the switch on leaves autoLogin true, so the fields are filled
        // only then.
        if(autoLogin){
            final String txtUserName = settings.getString("userName",null);
            final String txtPassword = settings.getString("password",null);
            ((EditText)findViewById(R.id.txtUserName)).setText(txtUserName);
            ((EditText)findViewById(R.id.txtPassword)).setText(txtPassword);
            switchAutoLogin.setImageResource(R.drawable.ic_switch_on);
            switchStatus = true;
        }

        findViewById(R.id.btnLoginSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so edits made after the fields were filled are what gets
                // sent.
                final String txtUserName = ((EditText)findViewById(R.id.txtUserName)).getText().toString();
                final String txtPassword = ((EditText)findViewById(R.id.txtPassword)).getText().toString();

                MemberUtils.login(txtUserName,txtPassword,new MemberUtils.LoginResult(){
                    @Override
                    public void onLoginSuccess() {
                        LogUtils.toast("登录成功");
                        if(switchStatus){
                            SharedPreferences settings = getSharedPreferences("beldanor_member",Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("userName",txtUserName);
                            editor.putString("password",txtPassword);
                            editor.putBoolean("autoLogin",true);
                            // commit writes synchronously, so the preferences are stored before
                            // the activity finishes.
                            editor.commit();
                        }else{
                            SharedPreferences settings = getSharedPreferences("beldanor_member",Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // A null value removes the key from the preferences.
                            editor.putString("userName",null);
                            editor.putString("password",null);
                            editor.putBoolean("autoLogin",false);
                            editor.commit();
                        }
                        // The caller receives RESULT_OK with its own launch intent returned as the
                        // data.
                        setResult(RESULT_OK,getIntent());
                        finish();
                    }

                    @Override
                    public void onLoginFailed() {
                        // The screen stays open, so the user can correct the fields and try again.
                        LogUtils.toast("登录失败，用户名或密码不正确");
                    }
                });

            }
        });

        findViewById(R.id.btnWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installed is checked before API support, so the message names the first thing
                // missing.
                if (!api.isWXAppInstalled()){
                    LogUtils.toast("请先安装微信");
                }else if (!api.isWXAppSupportAPI()){
                    LogUtils.toast("请先更新微信");
                }else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.transaction = "WECHAT_STATE_LOGIN";
                    api.sendReq(req);
                    // Finishes without waiting for WeChat's answer; callers see RESULT_CANCELED on
                    // this path.
                    setResult(RESULT_CANCELED,getIntent());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the registration screen started above.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK,getIntent());
                finish();
            }
        }
    }


}
