/*
 * Shows the app's about screen and checks the server for a newer app version each time it is
 * created. The back button and an introduction button that opens AboutActivity are wired first,
 * then an upgrade request is posted. A valid reply is parsed into an AppVersion with a fixed apk
 * and app name. Its versionNo is compared with the installed version code, and the installed
 * version name and a status text are shown. Only when the server's version is newer does the
 * new-version button get a handler that starts the update with that parsed version.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.AppVersion;
import com.beldanor.appv2.utils.AppUpdateUtils;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;

public class AboutIhomeActivity extends AppCompatActivity
{
    /**
     * Status label shown beside the installed version name; it is set only when the upgrade
     * response arrives.
     */
    private String versionResult = "";
    /**
     * True only when the server's versionNo is greater than the installed version code; it decides
     * whether the new-version button gets a handler.
     */
    private boolean checkVersionFlag = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ihome);
        CustomizeHelper.registBackBtn(this,null);
        findViewById(R.id.btnIntroduction).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AboutIhomeActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });

        // The request is asynchronous, so the version views stay as laid out until the response
        // callback fills them.
        appCheckUpdate();
    }


    /**
     * App检查更新
     */
    private void appCheckUpdate()
    {
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appupgrade.do?upgrade", null, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if( JsonUtils.isValid( response ) )
                {
                    AppVersion newAppVersion = JsonUtils.jsonToBean( response, AppVersion.class );
                    newAppVersion.setApkName( "beldanor.apk" );
                    newAppVersion.setAppName( "爱住家" );
                    int nowVersionCode = AppUpdateUtils.getVersionCode();
                    String nowVersionName = AppUpdateUtils.getVersionName();
                    int newVersionCode = newAppVersion.getVersionNo();
                    // With installed code 12 and server versionNo 13, the status is "new version
                    // found" and the flag is set. An equal or lower server number shows "already
                    // latest".
                    if (nowVersionCode < newVersionCode) {
                        versionResult = "发现新版本";
                        checkVersionFlag = true;
                    }
                    else {
                        versionResult = "已是最新版";
                        checkVersionFlag = false;
                    }
                    TextView textVersionName = (TextView) findViewById(R.id.textVersionName);
                    textVersionName.setText(nowVersionName);
                    TextView textVersionResult = (TextView) findViewById(R.id.textVersionResult);
                    textVersionResult.setText(versionResult);

                    if (checkVersionFlag) {
                        // When no newer version exists, this code sets no click handler on the
                        // button.
                        findViewById(R.id.btnNewVersion).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // Each tap calls init with this activity and the parsed version
                                // before calling checkUpdate.
                                AppUpdateUtils.init(AboutIhomeActivity.this, newAppVersion, true, true);
                                AppUpdateUtils.checkUpdate();
                            }
                        });
                    }
                }
                else
                    LogUtils.toast( "自动检测更新出错" );
            }
        });
    }

}
