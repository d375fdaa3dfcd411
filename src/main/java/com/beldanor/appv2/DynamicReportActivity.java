/*
 * Shows a report page in a WebView and adds a toolbar favourite toggle that keeps the icon in step
 * with the server. When a member is logged in, onCreate asks the server whether the report is
 * already a favourite and sets the icon and currentFav from the answer. A click sends either a
 * remove or an add request depending on currentFav, and it flips the icon and the flag only when
 * that request succeeds. A logged-out click opens LoginActivity instead. Each creation also posts
 * a view-count hit whose answer is ignored, and the back button blanks the page before finishing.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class DynamicReportActivity extends AppCompatActivity {

    /**
     * Assigned only after the requests below have been sent; the exit handler reads it.
     */
    WebView webView;
    /**
     * Mirrors the server's favourite state; it stays false until the check answers and decides
     * which endpoint a click calls.
     */
    boolean currentFav=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // On back, the loaded page is replaced by an empty one before the activity finishes.
        CustomizeHelper.ExitProc exitProc = new CustomizeHelper.ExitProc() {
            @Override
            public void onExit() {
                webView.loadUrl("about:blank");
                finish();
            }
        };
        CustomizeHelper.registBackBtn(this, exitProc);
        // Declared final so the listeners below can capture it; it is sent as given, even if the
        // extra was missing.
        final String dynamicReportId=getIntent().getStringExtra("dynamicReportId");
        //1.判断是否登录
        if(MemberUtils.getInstance().getCurrentMember()!=null){
            //已登录
            //查询当前用户是否已经收藏
            Map<String, String> params = new HashMap<String, String>();
            params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
            params.put("dynamicReportId", dynamicReportId);
            VolleyUtils.connect(
                    Request.Method.POST,
                    Const.HOST + "/appv2.do?favoriteCheck",
                    params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Here isSuccess is read as "already a favourite", not as whether the
                            // call itself worked.
                            Result result= JsonUtils.jsonToBean(response, Result.class);
                            ImageView iv=(ImageView)findViewById(R.id.toolbarFav);
                            currentFav=result.isSuccess();
                            // ic_fav_2 marks a favourite and ic_fav_3 a non-favourite, the same
                            // pairing the toggle uses.
                            if (currentFav) {
                                iv.setImageResource(R.drawable.ic_fav_2);
                            } else {
                                iv.setImageResource(R.drawable.ic_fav_3);
                            }
                        }
                    });
        }
        // The listener is set for every user; login is checked at click time, because it can
        // change after onCreate.
        findViewById(R.id.toolbarFav).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(MemberUtils.getInstance().getCurrentMember()!=null){
                    //点击之前已收藏，再点击，取消收藏
                    //点击之前没有收藏，再点击，提交收藏

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                    params.put("dynamicReportId", dynamicReportId);

                    String url="";
                    // If the click comes before the check has answered, currentFav is still false,
                    // so an add is sent.
                    if(currentFav) {
                        url="/appv2.do?favoriteRemove";
                    }else{
                        url="/appv2.do?favoriteAdd";
                    }
                    VolleyUtils.connect(
                            Request.Method.POST,
                            Const.HOST + url,
                            params,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Result result = JsonUtils.jsonToBean(response, Result.class);
                                    ImageView iv = (ImageView) findViewById(R.id.toolbarFav);

                                    // On failure the icon and flag are left as they were; the
                                    // server's message is toasted in both cases.
                                    if (result.isSuccess()) {

                                        if (currentFav) {
                                            iv.setImageResource(R.drawable.ic_fav_3);
                                            currentFav=false;
                                        } else {
                                            iv.setImageResource(R.drawable.ic_fav_2);
                                            currentFav=true;
                                        }

                                        LogUtils.toast(result.getMsg());

                                    }else{
                                        LogUtils.toast(result.getMsg());
                                    }
                                }
                            });

                }else{
                    //未登录，收藏前须先登录
                    LogUtils.toast("请先登录再收藏");
                    Intent intent=new Intent(DynamicReportActivity.this,LoginActivity.class);
                    startActivity(intent);
                    // Closes the report, so after logging in the user is not returned to this
                    // page.
                    finish();
                }
            }
        });

                //2.统计次数
        HashMap<String, String> params = new HashMap<>();
        params.put("dynamicReportId", dynamicReportId);
        // The view count is sent each time onCreate runs; the empty listener discards the answer.
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/appv2.do?dynamicReportViewCount",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                });
        webView = (WebView) findViewById(R.id.webpage);
        // Script, DOM storage, database and geolocation support are turned on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("link");
        // Nothing is loaded when "link" is absent or blank, which leaves the page empty.
        if (null != url && !url.trim().equals("")) {
            webView.loadUrl(url);
        }
    }
}
