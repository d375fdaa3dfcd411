/*
 * Main screen that swaps four bottom-tab fragments (map, building list, report list, shop) into
 * the mainContent container and keeps one tab highlighted through checkedBtnId, lastCheckedBtnId
 * and changeBtnImage. Tab clicks flow through mainBtnBinding into onMainBtnClick, which replaces
 * the fragment and then restyles every id registered in btnSet. A timer posts to a Handler every
 * 20 seconds so queryNotice runs on the main thread and rebuilds the notice dialog. The default
 * report tab is opened only once storage, camera, location, phone and audio permissions are all
 * held, either directly in onCreate or after the permission result. The camera button asks the
 * server whether the device model is supported before starting CameraActivity, and onResume
 * restores the previous tab highlight afterwards.
 */
package com.beldanor.client;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.ChatActivity;
import com.beldanor.appv2.DailyReportDlgFragment;
import com.beldanor.appv2.DiaryAddStepsActivity;
import com.beldanor.appv2.ReportListFragment;
import com.beldanor.appv2.UserActivity;
import com.beldanor.appv2.model.AppVersion;
import com.beldanor.appv2.model.DynamicReport;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.AppUpdateUtils;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.CitySelectorActivity;
import com.beldanor.appv2.widget.RangeBarVertical;
import com.beldanor.appv2.widget.album.common.LocalImageHelper;
import com.beldanor.client.camera.CameraActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements RangeBarVertical.OnRangeBarChangeListener, ReportListFragment.Callbacks{

    /**
     * Kept as a field because the search box handlers, onResume and the editor actions read and
     * write its currentCode, lastCode and searchText directly.
     */
    ReportListFragment reportListFragment;// 报告列表
    /**
     * Kept so range bar changes received by this activity can be forwarded to the map.
     */
    MapFragment mapFragment; // 地图
    /**
     * Ids whose icon and text changeBtnImage restyles; ids not in this set are never touched.
     * Filled by mainBtnBinding and by the camera click.
     */
    private Set<Integer> btnSet; // 已绑定的底部按钮id
    private EditText searchText;
    /**
     * Created only when the server accepts the camera request, and dismissed in onActivityResult
     * when the camera returns RESULT_OK.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Stays null until queryNotice gets a valid response; each later valid response replaces it
     * with a new dialog.
     */
    private NoticeDlgFragment noticeDlg = null;
    /**
     * Created as a daemon timer, so its thread does not keep the process alive; cancelled in
     * onDestroy together with task.
     */
    Timer timer; // 20s取一次最新的活动通知报告
    TimerTask task;
    Handler noticeHandler;

    private ImageUtils imageUtils;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
     * hint.
     */
    long lastBackPressTime = 0;

    /**
     * Id of the tab shown as selected; 0 means none yet, so the first onMainBtnClick always passes
     * its inequality check.
     */
    int checkedBtnId = 0;
    /**
     * Previous value of checkedBtnId, used by onResume to restore the tab after the camera screen
     * closes.
     */
    int lastCheckedBtnId;

    /**
     * Request codes that onActivityResult uses to tell the camera result from the city selector
     * result.
     */
    private static final int REQUEST_CAMERA = 88;
    private static final int REQUEST_CITY = 89;

    /**
     * 主界面
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchText = (EditText)findViewById(R.id.searchText);
        searchText.setOnClickListener(new View.OnClickListener() {

            // Looked up once when the listener is created and reused for every click.
            InputMethodManager inManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            @Override
            public void onClick(View v) {
                // 当前为btnLivingArea且没有上次选中的记录时不弹出键盘,其它情况都要弹出键盘
                if(!(reportListFragment.currentCode == R.id.btnLivingArea
                        && reportListFragment.lastCode == 0
                        && lastCheckedBtnId == 0)){
                    // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                    // shown.
                    inManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST);
        // 点击客服图标,进入在线客服
        findViewById(R.id.btnFloatCustomService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });
        // Each fragment is created once and the same instance is reused on every switch; only the
        // report list and map are kept in fields because other methods reach them.
        reportListFragment = new ReportListFragment();
        mapFragment = new MapFragment();
        mainBtnBinding(R.id.btnMap, mapFragment, Const.FRAGMENT_TAG_MAP, "地图找房");
        mainBtnBinding(R.id.btnBuildingList, new BuildingListFragment(), Const.FRAGMENT_TAG_BUILDING_LIST, "楼盘列表");
        mainBtnBinding(R.id.btnAreaReport, reportListFragment, Const.FRAGMENT_TAG_REPORT_LIST, "报告");

        mainBtnBinding(R.id.btnShop,new ShopListFragment(), Const.FRAGMENT_TAG_SHOP_LIST, "专卖店");

        //点击摄像头按钮
        findViewById(R.id.toolbarCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastCheckedBtnId = checkedBtnId;
                checkedBtnId = R.id.toolbarCamera;// 以使界面返回时，恢复至拍摄前界面

                // Registering the camera id lets changeBtnImage highlight it and reset the bottom
                // tabs in one pass.
                if(btnSet == null){ btnSet = new HashSet<Integer>();}
                if(!btnSet.contains(R.id.toolbarCamera)) btnSet.add(R.id.toolbarCamera);

                // The highlight changes at once, before the server has answered whether the camera
                // is supported.
                changeBtnImage(R.id.toolbarCamera);

                LogUtils.d("", Build.MODEL);
                // The device model is posted to the server; only a successful Result opens the
                // camera, otherwise a toast says the device is not supported.
                Map<String, String> params = new HashMap<>();
                params.put("model", Build.MODEL);
                Response.Listener<String> successLis = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Result ret = JsonUtils.jsonToBean(response, Result.class);
                        if(ret.isSuccess()){
                            // The dialog stays up while CameraActivity starts and is dismissed
                            // when the camera returns RESULT_OK.
                            progressDialog = LogUtils.progressDialog(MainActivity.this, "正在打开摄像头", "请稍等...");
                            Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }else{
                            LogUtils.toast("您的手机暂不支持实景功能");
                        }
                    }
                };
                VolleyUtils.connect(Request.Method.POST, Const.HOST+"/appv2.do?chkModelForCamera", params, successLis);
            }
        });
        findViewById(R.id.toolbarUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserActivity.class);
                startActivity(intent);
            }
        });
        // 点击写日记的按钮
        findViewById(R.id.imgWriteDiary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DiaryAddStepsActivity.class);
                startActivity(intent);
            }
        });

        // 20秒动态获取通知
        noticeHandler = new Handler() {
            // The Handler is created on the main thread in onCreate, so queryNotice and its view
            // updates run there rather than on the timer thread.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    queryNotice();
                }
            }
        };
        task = new TimerTask() {
            public void run() {
                // Runs on the timer thread and only posts what=1, handing the actual query to
                // noticeHandler.
                Message msg = new Message();
                msg.what = 1;
                noticeHandler.sendMessage(msg);
            }
        };
        timer = new Timer(true);
        // First run 3000 ms after start, then every 20000 ms until onDestroy cancels the timer.
        timer.schedule(task, 3000, 20000); //延时3000ms后执行，20s执行一次
        // 设置点击之后显示活动通知
        findViewById(R.id.toolbarNotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null dialog means no valid notice response has arrived yet.
                if(noticeDlg != null){
                    noticeDlg.show(getFragmentManager(), "noticeDlg");
                }else{
                    LogUtils.toast("暂无活动通知");
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // IME_ACTION_UNSPECIFIED equals IME_NULL, which is also the action id passed when
                // a hardware Enter key is pressed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                    // Blank or whitespace-only input only shows a toast and leaves the current
                    // list and filter unchanged.
                    String keyword = ((EditText)findViewById(R.id.searchText)).getText().toString();
                    if(keyword == null || keyword.trim().equals("")){
                        LogUtils.toast("请输入查询关键字");
                    }else{
                        // 对当前列表进行查询
                        reportListFragment.searchText = keyword;
                        // Reloads the currently selected report category with the keyword set just
                        // above as filter, and shows the cancel button so the filter can be
                        // cleared.
                        reportListFragment.changeReport(reportListFragment.currentCode);
                        findViewById(R.id.btnSearchCancel).setVisibility(View.VISIBLE);

                        // 隐藏软键盘------------------------------------------------
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null){
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                    // Both search actions are consumed even when the keyword is blank, so the
                    // keyboard does not run its own default action; other action ids return false.
                    result = true;
                }
                return result;
            }
        });

        // 取消搜索
        findViewById(R.id.btnSearchCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting searchText to null and reloading the current category brings back the
                // unfiltered list.
                reportListFragment.searchText = null;
                reportListFragment.changeReport(reportListFragment.currentCode);
                ((EditText)findViewById(R.id.searchText)).setText("");
                findViewById(R.id.btnSearchCancel).setVisibility(View.GONE);
            }
        });

        // 显示当前城市,点击进入城市选择
        if(AppContext.getInstance()!=null && AppContext.getInstance().getCityId()!=null) {
            ((TextView) findViewById(R.id.txtCityName)).setText(AppContext.getInstance().getCityName());
        }
        // The chosen city comes back through onActivityResult with REQUEST_CITY.
        findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CitySelectorActivity.class);
                startActivityForResult(intent, REQUEST_CITY);
            }
        });

        // If any of these seven permissions is missing, an explanation dialog is shown first and
        // openDefaultFrag is deferred to onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){

            LogUtils.dialog(this, "为了正常使用本app的相关功能，需要您对随后弹出的权限请求授权",
                    "请授权", new LogUtils.DialogDismiss() {
                        @Override
                        public void onOK() {
                            // The request also includes WRITE_SETTINGS and BODY_SENSORS, which are
                            // not part of the check above; request code 0 is not inspected by
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_SETTINGS,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.BODY_SENSORS,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.RECORD_AUDIO
                            }, 0);
                        }

                        @Override
                        public void onCancel() {
                            LogUtils.toast("未授权相关功能不可使用");
                        }
                    });
        }else{
            // 默认进入后显示报告
            openDefaultFrag();
        }
    }
    /**
     * Runs on every resume, including the first one after onCreate while checkedBtnId is still 0.
     */
    protected void onResume(){
        super.onResume();

        // After the camera, the previous tab is restored: with the map selected and the camera
        // tapped, lastCheckedBtnId becomes btnMap and checkedBtnId becomes toolbarCamera; on
        // return checkedBtnId goes back to btnMap and the map is highlighted again.
        if(checkedBtnId == R.id.toolbarCamera){
            checkedBtnId = lastCheckedBtnId;
            changeBtnImage(lastCheckedBtnId);
        }else if (checkedBtnId == R.id.btnAreaReport && reportListFragment.currentCode == R.id.btnBigData){
            reportListFragment.currentCode = reportListFragment.lastCode;
            reportListFragment.changeBtnImage(reportListFragment.lastCode);
        }

    }
    /**
     * Stops the 20 second notice polling so no further messages reach noticeHandler after the
     * activity is gone.
     */
    protected void onDestroy(){
        super.onDestroy();
        timer.cancel();
        task.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当点击返回键时触发
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Two presses within 2000 ms exit: a press at 10000 ms shows the hint and stores
            // 10000; a press at 11500 ms gives 1500, so the activity finishes; a press at 12500 ms
            // instead would give 2500 and show the hint again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出安居宝", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
                // System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling that would finish the
            // activity on the first press never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void appAutoCheckUpdate(){

        Response.Listener<String> successLis = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(JsonUtils.isValid(response)){
                    AppVersion newAppVersion = JsonUtils.jsonToBean(response, AppVersion.class);
                    newAppVersion.setApkName("homeapp.apk");
                    newAppVersion.setAppName("安居宝");
                    newAppVersion.setVersionNo(3);
                    newAppVersion.setVersionName("1.3");
                    newAppVersion.setPkg("http://www.homeapp.example:8088/homeapp-web/UploadFiles/attachments/20170505142654[I@12de8fbb.apk");
                    AppUpdateUtils.init(MainActivity.this, newAppVersion, true, true);
                    AppUpdateUtils.checkUpdate();
                }else{
                    LogUtils.toast("自动检测更新出错");
                }
            }
        };
        VolleyUtils.connect(Request.Method.POST, Const.HOST+"/appupgrade.do?upgrade", null, successLis);
    }

    /**
     * Asks the server for dynamic reports of type NOTICE; the notice icon shows whether the last
     * reply was valid.
     */
    private void queryNotice(){
        LogUtils.d("", "queryNotice...");
        Map<String, String> params = new HashMap<>();
        params.put("types", "NOTICE");
        Response.Listener<String> successLis = new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                if(JsonUtils.isValid(response)){
                    try{
                        // A valid response is parsed as a JSON array into DynamicReport beans, and
                        // a new dialog holding that list replaces any earlier one.
                        JSONArray arr = new JSONArray(response);
                        List<DynamicReport> reportList = JsonUtils.jsonToBean(arr, DynamicReport.class);
                        noticeDlg = new NoticeDlgFragment();
                        noticeDlg.reportList = reportList;
                        ((ImageView)findViewById(R.id.toolbarNotice)).setImageResource(R.drawable.ic_notice_3);
                    }catch(JSONException e){
                        // On a parse failure the exception is only logged; the previous noticeDlg
                        // and icon stay as they were.
                        LogUtils.printStack(e);
                    }
                }else{
                    ((ImageView)findViewById(R.id.toolbarNotice)).setImageResource(R.drawable.ic_notice_4);
                }
            }
        };
        VolleyUtils.connect(Request.Method.POST, Const.HOST+"/appv2.do?dynamicReportList", params, successLis);
    }

    // ================================view relevant begin =========================================

    @Override
    public void onRangeBarChange(int start, int end) {
        // This activity is the range bar listener, and it forwards start and end unchanged to the
        // map fragment.
        mapFragment.onRangeBarChange(start, end);
    }

    /**
     * 拍照或选择城市后返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks can run for the same call, but each request code matches only one of them.
        super.onActivityResult(requestCode, resultCode, data);
        //拍摄照片返回主界面
        if ((requestCode == REQUEST_CAMERA) && (resultCode == RESULT_OK))
            progressDialog.dismiss();
        // 设置城市
        if ((requestCode == REQUEST_CITY) && (resultCode == RESULT_OK)){
            // The chosen city is kept in AppContext for this run and in the private "beldanor_city"
            // preferences for later runs. lat and lng are stored as strings there.
            AppContext.getInstance().setCityId(data.getExtras().getString("cityId"));
            AppContext.getInstance().setCityName(data.getExtras().getString("cityName"));
            // Bundle.getDouble returns 0.0 when the extra is absent.
            AppContext.getInstance().setLat(data.getExtras().getDouble("lat"));
            AppContext.getInstance().setLng(data.getExtras().getDouble("lng"));
            SharedPreferences settings = this.getSharedPreferences("beldanor_city", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // 存入 in SharedPreferences
            editor.putString("cityId", AppContext.getInstance().getCityId());
            editor.putString("cityName", AppContext.getInstance().getCityName());
            editor.putString("lat", AppContext.getInstance().getLat().toString());
            editor.putString("lng", AppContext.getInstance().getLng().toString());
            // 提交存入的信息
            editor.commit();
            ((TextView) findViewById(R.id.txtCityName)).setText(AppContext.getInstance().getCityName());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, READ_EXTERNAL_STORAGE as the first entry in the request array,
        // decides which branch runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtils.toast("授权成功");
            // The default tab and daily report dialog open here instead of in onCreate when
            // permissions had to be requested; the album helper is initialized afterwards.
            openDefaultFrag();
            // 初始化相册
            LocalImageHelper.init(AppContext.getInstance());
        } else {
            LogUtils.toast("未授权相关功能不可使用");
        }
    }



    // ================================view relevant end ===========================================

    /**
     *  绑定按钮要加载的fragment
     * @param targetFrag
     */
    private void mainBtnBinding(final int btnCode, final Fragment targetFrag, final String tag, final String title){

        // Registers the id for restyling and attaches a listener that always passes the same
        // fragment instance, tag and title to onMainBtnClick.
        if(btnSet == null){ btnSet = new HashSet<Integer>();}
        if(!btnSet.contains(btnCode)) btnSet.add(btnCode);

        View btn = findViewById(btnCode);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMainBtnClick(btnCode, targetFrag, tag, title);
            }
        });
    }

    /**
     * 按钮点击时切换fragment并改变图片
     * 图片变为选中图,其它为正常图
     */
    public void onMainBtnClick(int btnCode, Fragment targetFrag, String tag, String title){

        // A click on the tab that is already selected does nothing. With btnMap selected, tapping
        // btnShop sets lastCheckedBtnId to btnMap and checkedBtnId to btnShop, replaces the
        // container content with the shop fragment and highlights the shop tab.
        if(checkedBtnId != btnCode){

            lastCheckedBtnId = checkedBtnId;
            checkedBtnId = btnCode;
            // replace removes whatever fragment currently occupies mainContent; it is skipped when
            // the target fragment is already attached.
            if(!targetFrag.isAdded()) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.mainContent,targetFrag, tag);
                transaction.commit();
            }

            // The camera icon is reset here, because a tab click always ends any camera highlight.
            ImageView imgCamera = (ImageView)findViewById(R.id.imgCamera);
            imgCamera.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_normal));
            changeBtnImage(btnCode);
        }
    }

    /**
     * Walks every id in btnSet, giving the matching one the selected icon and colorPrimary text
     * and the others their normal style; btnSet must already be non-null, which the mainBtnBinding
     * calls in onCreate ensure.
     */
    private void changeBtnImage(int btnCode){
        Iterator<Integer> itr = btnSet.iterator();
        while(itr.hasNext()){
            int btnCodeItr = itr.next();

            if(btnCodeItr == R.id.btnMap){

                ImageView img = (ImageView)findViewById(R.id.imgBtnMap);
                TextView txt = (TextView)findViewById(R.id.txtBtnMap);
                if(btnCodeItr == btnCode){
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_map_selected));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                }else{
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_map));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_color2));
                }
            }else if(btnCodeItr == R.id.btnBuildingList){

                ImageView img = (ImageView)findViewById(R.id.imgBtnBuildingList);
                TextView txt = (TextView)findViewById(R.id.txtBtnBuildingList);
                if(btnCodeItr == btnCode){
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_building_selected));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                }else{
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_building));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_color));
                }
            }else if(btnCodeItr == R.id.btnAreaReport){

                ImageView img = (ImageView)findViewById(R.id.imgBtnAreaReport);
                TextView txt = (TextView)findViewById(R.id.txtBtnAreaReport);
                if(btnCodeItr == btnCode){
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_report_selected));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));

                    // The report search bar is shown and its text cleared only while the report
                    // tab is selected, and hidden whenever another registered tab is selected.
                    findViewById(R.id.reportSearchBar).setVisibility(View.VISIBLE);
                    ((EditText)findViewById(R.id.searchText)).setText("");
                }else{
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_report));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_color));

                    findViewById(R.id.reportSearchBar).setVisibility(View.GONE);
                }
            }else if(btnCodeItr == R.id.btnShop){
                ImageView img = (ImageView)findViewById(R.id.imgBtnShop);
                TextView txt = (TextView)findViewById(R.id.txtBtnShop);
                if(btnCodeItr == btnCode){
                    // Hides the search bar again when the shop tab is selected.
                    findViewById(R.id.reportSearchBar).setVisibility(View.GONE);
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_shop_selected));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                }else{
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_main_menu_shop));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_color));
                }
            }else if(btnCodeItr == R.id.toolbarCamera){
                ImageView img = (ImageView)findViewById(R.id.imgCamera);
                TextView txt = (TextView)findViewById(R.id.txtCamera);
                if(btnCodeItr == btnCode){
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_selected));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                }else{
                    img.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.camera_normal));
                    txt.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.text_color));
                }

            }
        }
    }

    private void openDefaultFrag() {


        // performClick runs the report tab's listener and thus onMainBtnClick, so the report list
        // opens through the same path as a user tap; the daily report dialog is then shown over
        // it.
        findViewById(R.id.btnAreaReport).performClick();
        LogUtils.d("", "###############$$$$$$$$$$$$$$$$$$$");

         DailyReportDlgFragment dailyReportDlg = new DailyReportDlgFragment();
         dailyReportDlg.show(getFragmentManager(), "dailyReportDlg");

    }

    @Override
    public void changeSearchTextHint(String hint) {
        // A null hint is ignored, and the search box keeps its previous hint.
        if(hint != null){
            searchText.setHint(hint);
        }
    }

}
