/*
 * Shows the detail page for one house listing, driven by the houseId extra in the intent. onCreate
 * wires the buttons and posts requests for the listing, its building tags, the member's favorite
 * state and a staff phone number. The listing callback copies coordinates, building id, source
 * number and images into fields, then starts the description, price-history, deal-record and diary
 * requests that read them. Each response lands on its own callback, so fields such as house and
 * houseDataList may still be unset when a click or tab change reads them. Two tab fragments are
 * built from those fields, and the pager pages through images.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.model.HouseDealRecord;
import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.MemberUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the listing state filled in by the server callbacks in onCreate and shares it with the tab
 * fragments, the share request, the surround-map screen and the image pager adapter.
 */
public class HouseDetailActivity extends AppCompatActivity {
    /**
     * Stays null until the houseDetail response parses. The share action, the staff-phone fallback
     * and the basic-info tab all read it and must cope with null before then.
     */
    HouseInfo house;
    /**
     * lat and lng are copied from the listing in the detail callback and passed on by openSurMap;
     * before that response they are null.
     */
    Double lat;
    Double lng;
    String buildingName;
    /**
     * Set only in the detail callback. The building-description, deal-record and diary requests
     * call toString on it, which is why they are started from that same callback and not from
     * onCreate.
     */
    Long buildingId;
    String surroundMapType;

    ImageView mainImage;
    /**
     * Mirrors the server's favorite flag for this member and listing. It picks which endpoint the
     * favorite button calls and is flipped only after that call reports success.
     */
    boolean favStatus = false;

    private MapView mapView;
    private TextView textService1, textService2, textService3;
    /**
     * Empty until the staff-phone response sets it; the dial handler reads it at click time, not
     * when the handler is attached.
     */
    String generalStaffTel = "";
    private ImageUtils imageUtils;
    private TabHost tabHost;
    private String currentTabId;
    /**
     * Tab title views in the order the tabs were added, so index 0 is the big-data tab and index 1
     * the basic-info tab; changeHouseTab relies on that order.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Starts as an empty list so the big-data fragment can be built before the price history
     * arrives; the response replaces it with the parsed list.
     */
    private List<HouseInfo> houseDataList = new ArrayList<>();
    private BaiduMap baiduMap;
    /**
     * dealList holds every parsed deal record; shortDealList holds at most the first two and is
     * what the record section shows first.
     */
    private List<HouseDealRecord> dealList;
    private List<HouseDealRecord> shortDealList;
    private TextView textMoreRecord;
    private ViewPager houseViewPage;
    private ViewPagerAdapter adapter;
    private LinearLayout llContainer;
    private RelativeLayout layoutContainer;
    /**
     * Backs the image pager. The detail callback replaces it with the listing's image list, which
     * may be null, and loadDetail then appends the main image.
     */
    private List<String> images = new ArrayList<>();
    /**
     * WeChat API handle, created and registered in onCreate before any share button can be
     * pressed.
     */
    private IWXAPI api;
    private String houseSourceNum;
    private View lineView1;
    private View lineView2;
    private String buildDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden; the listing name goes into txtTitle once the detail
        // arrives.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);
        findViewById(R.id.btnFloatCustomService).setOnClickListener(new View.OnClickListener() { //在线客服
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseDetailActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });

        // The handle is created and registered with the same app id before wechatShare uses it to
        // check the install and send requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // One image loader serves both the pager pages and the diary avatars further down.
        imageUtils = new ImageUtils(this, false, true, ImageUtils.FADEIN_TYPE_FIRST);
        houseViewPage = (ViewPager) findViewById(R.id.houseViewPage);
        adapter = new ViewPagerAdapter();
        // The adapter is set while images is still empty, so the pager has no pages until
        // loadDetail fills the list and calls notifyDataSetChanged.
        houseViewPage.setAdapter(adapter);
        layoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        //        百度地图
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // Every gesture and the zoom controls are switched off so the map works as a fixed
        // preview; taps on it are routed to the surround-map screen once the listing loads.
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        baiduMap.getUiSettings().setZoomGesturesEnabled(false);
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        mapView.showZoomControls(false);

        // 线条
        lineView1 = findViewById(R.id.lineView1);
        lineView2 = findViewById(R.id.lineView2);

        //        房源大数据和基本信息切换Tab
        tabHost = (TabHost) findViewById(R.id.tabHouseHost);
        // A TabHost taken from a layout must have setup called before tabs are added, or addTab
        // fails.
        tabHost.setup();
        // These tag strings are the same ones changeHouseTab and queryHouseBigData compare
        // against, so all three must change together.
        tabHost.addTab(tabHost.newTabSpec("tabHouseBigData").setIndicator("房源大数据").setContent(R.id.tabHouseBigData));
        tabHost.addTab(tabHost.newTabSpec("tabHouseBasicInfo").setIndicator("基本信息").setContent(R.id.tabHouseBasicInfo));
        // The listener is registered after both tabs are added, so the first tab's automatic
        // selection never reaches it. The first big-data fragment is built by queryHouseBigData
        // instead, and the underline colors keep their layout values until the user switches tabs.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() { // tab 监听器
            @Override
            public void onTabChanged(String tabId) {
                currentTabId = tabId;
                changeHouseTab(currentTabId);
            }
        });
        TabWidget tabWidget = tabHost.getTabWidget();
        int i;
        // Each tab's title view is collected into textViews in tab order and given the app's
        // typeface, a 16dp size and the default title color, which changeHouseTab later resets to.
        for (i = 0; i < tabWidget.getChildCount(); ++i) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            textViews.add(tv);
            tabWidget.setDividerDrawable(getResources().getDrawable(R.color.transparent));
            tv.setTypeface(AppContext.getInstance().getDefaultTypeface());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTextColor(getResources().getColor(R.color.common_title_color));
        }
        // Every tab indicator gets the same background drawable.
        for (i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicatetor_ihome);
        }

        // 查看更多成交记录监听器
        textMoreRecord = (TextView) findViewById(R.id.textMoreRecord);
        textMoreRecord.setOnClickListener(new View.OnClickListener() {
            // Tracks what the record list shows: 0 means only the first rows (shortDealList) are
            // shown, 1 means all of dealList is shown. It starts at 0 to match the list that
            // loadDealRecord draws first.
            int tag = 0;

            @Override
            public void onClick(View view) {
                // dealList is always set before the toggle can be tapped, because the toggle only
                // becomes visible inside the deal-record callback after dealList is assigned.
                if (tag == 0) {
                    tag = 1;
                    textMoreRecord.setText("收起");
                    loadRecordRow(dealList);

                } else if (tag == 1) {
                    tag = 0;
                    textMoreRecord.setText("查看更多");
                    loadRecordRow(shortDealList);
                }
            }
        });

        // Without extras or a houseId nothing is requested and none of the listing buttons below
        // get handlers.
        if (getIntent().getExtras() != null) {
            final String houseId = getIntent().getExtras().getString("houseId");
            Log.e("---houseId_2", "houseId_2: " + houseId);
            if (houseId != null) {
                Map<String, String> params = new HashMap<>();
                params.put("houseId", houseId);
                // The listing detail request. Its callback fills the shared fields and starts
                // every request that needs buildingId or houseSourceNum.
                VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseDetail", params, new Response.Listener<String>() { //houseId传到server查询房源明细
                    @Override
                    public void onResponse(String s) {
                        // An invalid response only shows a toast; the page then keeps its layout
                        // defaults and the later requests are never started.
                        if (JsonUtils.isValid(s)) {
                            house = JsonUtils.jsonToBean(s, HouseInfo.class);
                            if (house != null) {
                                lat = house.getLat();
                                lng = house.getLng();
                                buildingName = house.getBuildingName();
                                buildingId = house.getBuildingId();
                                houseSourceNum = house.getHouseSourceNum();
                                // The server's image list replaces the empty list and may be null;
                                // loadDetail handles both cases before notifying the pager.
                                images = house.getImages();
                                Log.e("---houseSourceNum1:", houseSourceNum + "1");

                                // These calls follow the field assignments above because they read
                                // buildingId, houseSourceNum and images from the fields, not from
                                // house.
                                queryBuildingDetail();
                                queryHouseBigData();
                                loadDetail(house);
                                loadDealRecord();
                                loadDiaryList();

                                // Centers the preview map on the listing at zoom level 17 and
                                // marks the building.
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f);
                                baiduMap.animateMapStatus(u);
                                IHMapUtils.getInstance();
                                IHMapUtils.addMarker(HouseDetailActivity.this, baiduMap, lat, lng, "查看详情", null, IHMapUtils.markerEnum.BUILDING);

                                // Any tap on the map, a map point of interest or the marker opens
                                // the surround-map screen with this listing's coordinates.
                                baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                        openSurMap();
                                    }

                                    @Override
                                    public boolean onMapPoiClick(MapPoi mapPoi) {
                                        openSurMap();
                                        // Returning false leaves the map's own handling of the tap
                                        // in place after the surround map is opened.
                                        return false;
                                    }
                                });

                                baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        openSurMap();
                                        return false;
                                    }
                                });

                            }
                        } else {
                            LogUtils.toast("查询不到此房源信息");
                        }
                    }
                });
                // The tag request needs only houseId, so it runs alongside the detail request
                // instead of waiting for it.
                loadBuildingTags(houseId);
                findViewById(R.id.btnSurrondMap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSurMap();
                    }
                });

                findViewById(R.id.btnBuildingDetail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // buildingId is null until the detail response arrives, so tapping the
                        // button before then does nothing.
                        if (buildingId != null) {
                            Intent intent = new Intent(HouseDetailActivity.this, BuildingDetailActivity.class);
                            intent.putExtra("buildingId", buildingId.toString());
                            startActivity(intent);
                        }
                    }
                });

                // The favorite state is checked only for a logged-in member. Otherwise favStatus
                // stays false and the heart keeps its layout image.
                if (MemberUtils.getInstance().getCurrentMember() != null) {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                    params2.put("houseId", houseId);
                    VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?favoriteCheck", params2, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Result result = JsonUtils.jsonToBean(s, Result.class);
                            ImageView btn = (ImageView) findViewById(R.id.imgFav);
                            // The result's success flag means this member has already saved the
                            // listing; the filled heart is shown then and the empty heart
                            // otherwise.
                            favStatus = result.isSuccess();
                            if (favStatus) {
                                btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_house_fav2));

                            } else {
                                btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_house_fav1));
                            }
                        }
                    });
                }
                findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() { //收藏房源
                    @Override
                    public void onClick(View v) {
                        // Logged-in members toggle the favorite on the server; anyone else is sent
                        // to the login screen.
                        if (MemberUtils.getInstance().getCurrentMember() != null) {
                            final ImageView btn = (ImageView) findViewById(R.id.imgFav);
                            Map<String, String> params = new HashMap<>();
                            params.put("houseId", houseId);
                            params.put("memberId", MemberUtils.getInstance().getCurrentMember().getId());
                            String url;
                            // favStatus picks the action: remove when already a favorite, add
                            // otherwise. It is not changed until the server answers.
                            if (favStatus) {
                                url = "/appv2.do?favoriteRemove";
                            } else {
                                url = "/appv2.do?favoriteAdd";
                            }
                            VolleyUtils.connect(Request.Method.POST, Const.HOST + url, params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    Result result = JsonUtils.jsonToBean(s, Result.class);
                                    // Only a successful reply flips the heart and favStatus, so a
                                    // failed call leaves both as they were; the server message is
                                    // shown as a toast in either case.
                                    if (result.isSuccess()) {
                                        TextView view = (TextView) findViewById(R.id.txtFavCount);
                                        if (favStatus) {
                                            btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_house_fav1));
                                            favStatus = false;
                                        } else {
                                            btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_heart_house_fav2));
                                            favStatus = true;
                                        }
                                    }
                                    LogUtils.toast(result.getMsg());
                                }
                            });

                        } else {
                            // Without a member, a toast and the login screen are shown and this
                            // page is closed, so after logging in the user does not come back to
                            // it through the back stack.
                            LogUtils.toast("请先登录再收藏");
                            Intent intent = new Intent(HouseDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() { // 分享监听器
                    @Override
                    public void onClick(View v) {
                        // Toggles the share bar: GONE becomes VISIBLE, and any other state,
                        // INVISIBLE included, becomes GONE.
                        View view = findViewById(R.id.toolbarShare);
                        int visi = view.getVisibility();
                        if (visi == View.GONE) { //GONE=8
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
                findViewById(R.id.btnWechatSession).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The three share buttons pass a transaction name that wechatShare maps to
                        // a WeChat scene.
                        wechatShare("WECHAT_STATE_SESSION");
                    }
                });
                findViewById(R.id.btnWechatTimeline).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wechatShare("WECHAT_STATE_TIMELINE");
                    }
                });
                findViewById(R.id.btnWechatFavorite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        wechatShare("WECHAT_STATE_FAVORITE");
                    }
                });
                findViewById(R.id.btnInqueryStaff).setOnClickListener(new View.OnClickListener() { //        一对一实时监听器
                    @Override
                    public void onClick(View v) {
                        // Unlike the share bar, only GONE and VISIBLE are toggled here; an
                        // INVISIBLE bar is left as it is.
                        View view = findViewById(R.id.toorBarQuery);
                        int visible = view.getVisibility();
                        if (visible == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                        } else if (visible == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
                // The service views are looked up only here, inside the houseId branch, which is
                // why onResume checks them for null.
                textService1 = (TextView) findViewById(R.id.textService1);
                textService2 = (TextView) findViewById(R.id.textService2);
                textService3 = (TextView) findViewById(R.id.textService3);
                textService1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped option is highlighted before the chat opens; onResume clears
                        // the highlight on return.
                        setBackgroundColor(R.id.textService1);
                        Intent intent = new Intent(HouseDetailActivity.this, ChatActivity.class);
                        startActivity(intent);
                    }
                });

                if (houseId != null) {
                    Map<String, String> params3 = new HashMap<>();
                    params3.put("houseId", houseId);
                    // Fetches the phone number that the second service option dials.
                    VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?generalStaffTel", params3, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (JsonUtils.isValid(s)) {
                                Result result = JsonUtils.jsonToBean(s, Result.class);
                                // On success the message field carries the staff phone number;
                                // otherwise the listing's agent phone is used, once the house has
                                // loaded (else nothing is known to dial). The dial handler is
                                // attached only after a valid response, so until then tapping
                                // textService2 does not dial.
                                if (result.isSuccess()) {
                                    generalStaffTel = result.getMsg();

                                } else if (house != null) {
                                    generalStaffTel = house.getAgentPhone();
                                }
                                textService2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in and does not place the call. An empty generalStaffTel
                                        // opens it with "tel:" alone.
                                        setBackgroundColor(R.id.textService2);
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + generalStaffTel));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    });
                }
                // The third option highlights itself and opens the specialist screen; it needs no
                // server data.
                textService3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setBackgroundColor(R.id.textService3);
                        Intent intent = new Intent(HouseDetailActivity.this, IhomeSpecialistActivity.class);
                        startActivity(intent);
                    }
                });
            }

        }
    }

    //    查询buildDescription
    private void queryBuildingDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("buildingId", buildingId.toString());
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingDetail", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BuildingInfo buildingInfo = JsonUtils.jsonToBean(s, BuildingInfo.class);
                buildDescription = buildingInfo.getShortDescription();
                // Null, blank and the placeholder text all count as missing. For example, "  暂无数据
                // " trims to the placeholder and is replaced by the fallback sentence.
                if (buildDescription == null || "".equals(buildDescription.trim()) || "暂无数据".equals(buildDescription.trim())) {
                    buildDescription = "这个楼盘还没人来描述噢！";
                }
                TextView view = ((TextView) findViewById(R.id.buildDescription));
                view.setText(buildDescription);
            }
        });
    }

    /**
     * Posts houseSourceNum from the detail response and parses the reply as a JSON array of
     * price-history records into houseDataList.
     */
    private void queryHouseBigData() {
        Map<String, String> params = new HashMap<>();
        params.put("houseSourceNum", houseSourceNum);
        Log.e("---houseSourceNum2:", houseSourceNum + "2");
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?housePriceHistory", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray arr = new JSONArray(s);
                    // A reply that is not a JSON array throws here, so houseDataList keeps its
                    // earlier value and the catch only prints the stack trace.
                    houseDataList = JsonUtils.jsonToBean(arr, HouseInfo.class);
                    Log.e("--houseDataList", houseDataList.size() + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally, so the big-data fragment is redrawn even when parsing
                    // fails. In that case it shows the previous list, which starts out empty. While
                    // the basic-info tab shows, the big-data tab draws the list when chosen again.
                    if ("tabHouseBigData".equals(tabHost.getCurrentTabTag())) {
                        changeHouseTab("tabHouseBigData");
                    }
                }
            }
        });
    }

    /**
     * Clears both underlines and title colors, then highlights the chosen tab and puts a newly
     * built fragment into its container. An unknown tab id leaves everything cleared and no
     * fragment replaced.
     */
    private void changeHouseTab(String tabId) {
        lineView1.setBackgroundColor(getResources().getColor(R.color.transparent));
        lineView2.setBackgroundColor(getResources().getColor(R.color.transparent));

        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        }
        if (tabId.equals("tabHouseBigData")) {
            lineView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // The size checks guard the index reads if the tab widget produced fewer title views
            // than expected.
            if (textViews.size() > 0) {
                textViews.get(0).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            }
            Bundle agrs = new Bundle();
            // The cast is needed because the field is declared as List, which is not Serializable
            // itself.
            agrs.putSerializable("houseDataList", (Serializable) houseDataList);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            HouseBigDataFragment frag = new HouseBigDataFragment();
            frag.setArguments(agrs);
            // replace drops any fragment already in the container, so repeated tab switches or
            // responses never stack fragments.
            transaction.replace(R.id.tabHouseBigData, frag, Const.FRAGMENT_TAG_HOUSE_BIG_DATA);
            // The price history may arrive after the page saved its state; the fragment is rebuilt
            // from houseDataList anyway.
            transaction.commitAllowingStateLoss();
        }
        if (tabId.equals("tabHouseBasicInfo")) {
            lineView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (textViews.size() > 1) {
                textViews.get(1).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            }
            Bundle args = new Bundle();
            // house is null if this tab is chosen before the detail arrives, so the fragment
            // receives a null basicInfo argument.
            args.putSerializable("basicInfo", house);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            HouseBasicInfoFragment frag = new HouseBasicInfoFragment();
            frag.setArguments(args);
            transaction.replace(R.id.tabHouseBasicInfo, frag, Const.FRAGMENT_TAG_HOUSE_BASIC_INFO);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toorBarQuery);
        // 0 matches none of the three service ids, so this clears the highlight from all of them
        // after returning from the chat, dial or specialist screen. Without a houseId the service
        // views are never looked up.
        if (textService1 != null) {
            setBackgroundColor(0);
        }
    }

    /**
     * Resets all three service options to transparent, then colors only the one whose id matches.
     * Any other id, such as the 0 passed from onResume, leaves all three transparent.
     */
    private void setBackgroundColor(int id) {
        final int unSelectedColor = getResources().getColor(R.color.transparent);
        final int selectedColor = getResources().getColor(R.color.colorPrimary);
        textService1.setBackgroundColor(unSelectedColor);
        textService2.setBackgroundColor(unSelectedColor);
        textService3.setBackgroundColor(unSelectedColor);
        if (id == R.id.textService1) {
            textService1.setBackgroundColor(selectedColor);
        } else if (id == R.id.textService2) {
            textService2.setBackgroundColor(selectedColor);
        } else if (id == R.id.textService3) {
            textService3.setBackgroundColor(selectedColor);
        }
    }

    //        微信分享
    private void wechatShare(final String transaction) {
        // WeChat must be installed and must support the API before a request is built. Each case
        // shows its own toast instead of sending. Until the house has loaded nothing is sent.
        if (!api.isWXAppInstalled()) {
            LogUtils.toast("请先安装微信");
        } else if (!api.isWXAppSupportAPI()) {
            LogUtils.toast("请先更新微信");
        } else if (house != null) {
            final WXWebpageObject web = new WXWebpageObject();
            // The shared link is a web page address built from the house id, which must not be
            // null once house is set.
            web.webpageUrl = "http://www.house-portal.example/house_" + house.getId().toString() + ".html";
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = house.getName();
            if (house.getDescription() != null) {
                String desc = house.getDescription();
                // Keeps at most 35 characters and always appends "...". A 50-character description
                // becomes its first 35 characters plus "...", and a 10-character one stays whole
                // with "..." added.
                int len = desc.length() > 35 ? 35 : desc.length();
                msg.description = desc.substring(0, len) + "...";
            } else {
                msg.description = "暂无描述信息";
            }
            // The launcher icon is decoded and scaled to 150 by 150 pixels to serve as the message
            // thumbnail.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_2);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // WeChat returns the transaction string in its response, so the scene name doubles as
            // an identifier for this request.
            req.transaction = transaction;
            req.message = msg;

            // Session maps to scene 0, timeline to 1 and favorite to 2. A name matching none
            // leaves scene at the request's default value.
            if (transaction.equals("WECHAT_STATE_SESSION")) {
                req.scene = 0;
            } else if (transaction.equals("WECHAT_STATE_TIMELINE")) {
                req.scene = 1;
            } else if (transaction.equals("WECHAT_STATE_FAVORITE")) {
                req.scene = 2;
            }

            // 调用api接口发送数据到微信
            api.sendReq(req);
        }
    }

    /**
     * Adds one tag view per string to rowParent without clearing it first; it runs once per page,
     * from onCreate.
     */
    private void loadBuildingTags(String houseId) {
        Map<String, String> params = new HashMap<>();
        params.put("houseId", houseId);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseDetailBuildingTags", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    if (JsonUtils.isValid(jsonStr)) {
                        // A valid reply that is not a JSON array throws here and goes to the
                        // catch, so no tags are added at all.
                        new JSONArray(jsonStr); // 校验是否为JSON数组
                        List<String> tagList = JsonUtils.jsonToStringList(jsonStr);
                        LinearLayout rowParent = (LinearLayout) findViewById(R.id.rowParent);
                        for (String tag : tagList) {
                            View v = getLayoutInflater().inflate(R.layout.item_building_tag_dark, null);
                            TextView textView = (TextView) v.findViewById(R.id.buildingTag);
                            textView.setText(tag);
                            rowParent.addView(v);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }

    //    查询成交记录
    private void loadDealRecord() {
        Map<String, String> params = new HashMap<>();
        params.put("buildingId", buildingId.toString());
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseDealRecordList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    if (!JsonUtils.isValid(jsonStr)) {
                        findViewById(R.id.dealRecordText).setVisibility(View.VISIBLE);
                        textMoreRecord.setVisibility(View.GONE);
                    } else {
                        JSONArray arr = new JSONArray(jsonStr);
                        dealList = JsonUtils.jsonToBean(arr, HouseDealRecord.class);
                        // A null parse result becomes an empty list, so the size checks below and
                        // a later toggle tap do not fail.
                        if (dealList == null) {
                            dealList = new ArrayList<HouseDealRecord>();
                        }
                        int size;
                        // Only the first two records are shown at first, and the toggle appears
                        // only when there are more. With 5 records, shortDealList holds records 0
                        // and 1, and "查看更多" switches to all 5.
                        if (dealList.size() > 2) {
                            size = 2;
                            textMoreRecord.setVisibility(View.VISIBLE);
                        } else {
                            size = dealList.size();
                            textMoreRecord.setVisibility(View.GONE);
                        }
                        shortDealList = new ArrayList<>();
                        if (dealList != null) {
                            for (int i = 0; i < size; i++) {
                                HouseDealRecord record = dealList.get(i);
                                shortDealList.add(record);
                            }
                        }
                        // The short list is drawn first, which matches the toggle's starting state
                        // of 0 in its listener.
                        loadRecordRow(shortDealList);
                    }
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }

    /**
     * Clears the record rows and inflates one row per record, so switching between the short and
     * full lists never duplicates rows; an empty list leaves the section empty.
     */
    private void loadRecordRow(List<HouseDealRecord> list) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.dealRecordRowParent);
        parent.removeAllViews();
        for (HouseDealRecord deal : list) {
            View row = getLayoutInflater().inflate(R.layout.item_house_detail_deal_record, null);
            TextView textView;
            textView = (TextView) row.findViewById(R.id.txtDealRooms);
            textView.setText(deal.getRooms().trim());

            textView = (TextView) row.findViewById(R.id.txtDealSumPrice);
            // The sum price gets the 万 unit and the area the 平 unit. For example, 320 and 89.5
            // show as "320万" and "89.5平".
            textView.setText(deal.getSumPrice().toString() + "万");

            textView = (TextView) row.findViewById(R.id.txtDealDate);
            textView.setText(deal.getDealDate());

            textView = (TextView) row.findViewById(R.id.txtDealArea);
            textView.setText(deal.getHouseArea().toString() + "平");
            parent.addView(row);
        }
    }

    /**
     * Requires buildingId. It shows the diaries the server returns for this building, each row
     * opening that diary's detail page when tapped.
     */
    private void loadDiaryList() { //楼盘日记列表
        Map<String, String> params = new HashMap<>();
        params.put("buildingId", buildingId.toString());
        params.put("rows", "2");
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?diaryList", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                try {
                    TextView textNoDiary = (TextView) findViewById(R.id.textNoDiary);
                    // An invalid reply or an empty or null list shows the no-diary text. The row
                    // container is cleared before rows are added, so reloading does not duplicate
                    // rows.
                    if (!JsonUtils.isValid(jsonStr)) {
                        textNoDiary.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray arr = new JSONArray(jsonStr);
                        List<Diary> diaryList = JsonUtils.jsonToBean(arr, Diary.class);

                        LinearLayout parent = (LinearLayout) findViewById(R.id.diaryRowParent);
                        parent.removeAllViews();

                        if (diaryList != null && diaryList.size() > 0) {
                            textNoDiary.setVisibility(View.GONE);
                            View row;
                            for (Diary diary : diaryList) {
                                row = getLayoutInflater().inflate(R.layout.item_diary_list2, null);
                                TextView titleText = (TextView) row.findViewById(R.id.textView);
                                String title = diary.getTitle();
                                title = StrUtils.toSubLen(title, 22);
                                titleText.setText(title);
                                String defPicPath = "drawable://" + R.drawable.ic_avator_diary_default2;
                                String imgPath = "drawable://" + R.drawable.item_def;
                                ImageView imgAuthorAvator = (ImageView) row.findViewById(R.id.imgAuthorAvator);
                                String avatorPath = defPicPath;
                                if (diary.getMember() != null) {
                                    avatorPath = diary.getMember().getAvator();
                                    if (avatorPath == null || avatorPath.trim().equals("")) {
                                        avatorPath = defPicPath;
                                    }
                                }
                                imageUtils.load(avatorPath, imgAuthorAvator);

                                TextView txtAuthorName = (TextView) row.findViewById(R.id.txtAuthorName);
                                // The nickname is shortened to 10 by StrUtils.toSubLen; a diary
                                // without a member shows a fixed placeholder name.
                                if (diary.getMember() != null) {
                                    String str = diary.getMember().getNickName();
                                    str = StrUtils.toSubLen(str, 10);
                                    txtAuthorName.setText(str);
                                } else {
                                    txtAuthorName.setText("暂无用户名称");
                                }

                                TextView textDiaryDate = (TextView) row.findViewById(R.id.textDiaryDate);
                                textDiaryDate.setText(diary.getDiaryDate());

                                // The id is copied into a final local so each row's click handler
                                // opens its own diary and not the last one in the loop.
                                final Long diaryId = diary.getId();

                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(HouseDetailActivity.this, DiaryDetailActivity.class);
                                        intent.putExtra("diaryId", diaryId.toString());
                                        startActivity(intent);
                                    }
                                });

                                parent.addView(row);
                            }
                        } else {
                            textNoDiary.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }

    /**
     * Passes the listing's coordinates and building name to the surround map. Called before the
     * detail arrives, the extras are null.
     */
    private void openSurMap() {
        Intent intent = new Intent(this, BuildingSurroundMapActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("buildingName", buildingName);
        startActivity(intent);
    }

    /**
     * Fills the header from the listing, adds the main image to the pager list and builds one
     * indicator dot per image when there is more than one.
     */
    private void loadDetail(HouseInfo house) {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(house.getName());
        TextView txtSumPrice;
        // The total price is cut to a whole number, so 123.8 shows as "123万"; a null price leaves
        // the layout's text unchanged.
        if (house.getSumPrice() != null) {
            txtSumPrice = (TextView) findViewById(R.id.txtSumPrice);
            txtSumPrice.setText(house.getSumPrice().intValue() + "万");
        }

        TextView txtRooms = (TextView) findViewById(R.id.txtRooms);
        txtRooms.setText(house.getRoomHalls());

        TextView txtAreas = (TextView) findViewById(R.id.txtAreas);
        txtAreas.setText(house.getHouseArea().toString() + "平");

        Integer unitPrice = house.getUnitPrice();
        TextView textUnitPrice = (TextView) findViewById(R.id.textUnitPrice);
        textUnitPrice.setText(unitPrice + "元/㎡");

        String agentComment = house.getAgentComment();
        // Null, blank and the placeholder agent comment are replaced by a fixed sentence, the same
        // rule used for the building description.
        if (agentComment == null || "".equals(agentComment.trim()) || "暂无数据".equals(agentComment.trim())) {
            agentComment = "这个房源还没人来描述噢！";
        }
        TextView view = (TextView) findViewById(R.id.txtDescription);
        view.setText(agentComment);

        String defMainImaegPath = "drawable://" + R.drawable.item_def; //默认图片
        mainImage = (ImageView) findViewById(R.id.mainImage);
        String mainImagePath = house.getMainImage();
        // A missing or blank main image falls back to the local default picture, so the pager
        // always has at least one page after this.
        if (mainImagePath == null || mainImagePath.trim().length() == 0) {
            mainImagePath = defMainImaegPath; //本地默认图片 R.drawable.item_def
        }
        // The main image is appended after the server images, so it is the last page. For example,
        // three server images give four pages with the main image at index 3.
        if (images != null) {
            images.add(mainImagePath);
        } else {
            images = new ArrayList<>();
            images.add(mainImagePath);
        }
        // Notifying here makes the pager pick up the filled list; getCount reads images.size()
        // directly.
        adapter.notifyDataSetChanged();
        // A single page gets no dots and the dot container is hidden. With four images, four
        // 30-pixel dots with 15-pixel side margins are added and the first starts white.
        if (images.size() > 1) { //创建底部导航条
            for (int i = 0; i < images.size(); i++) {
                View indicatorView = new View(this);
                indicatorView.setBackgroundResource(R.drawable.shape_point_gray);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
                params.leftMargin = 15;
                params.rightMargin = 15;
                indicatorView.setLayoutParams(params);
                if (i == 0) {
                    indicatorView.setBackgroundResource(R.drawable.shape_point_white);
                }
                layoutContainer.setVisibility(View.VISIBLE);
                llContainer.addView(indicatorView);
            }
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
        houseViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { //对Viewpage设置监听时间，改变容器指针颜色
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each dot is reset to gray and only the dot whose index equals the selected page
                // turns white, so dot i always stands for page i.
                for (int i = 0; i < images.size(); i++) { //遍历ll所有元素
                    position = position % images.size();
                    View indicatorView = llContainer.getChildAt(i); //得到的视图定义为indicatorView
                    indicatorView.setBackgroundResource(R.drawable.shape_point_gray); //初始化
                    if (i == position) {
                        indicatorView.setBackgroundResource(R.drawable.shape_point_white);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //    房源大图
    class ViewPagerAdapter extends PagerAdapter {
        Map<Integer, View> pagerItemViewCache = new HashMap<>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is itself the key returned by instantiateItem, so a view matches an
            // item only by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d("", "destroyItem-pos:" + position);
            // The view is removed through the cache by position, and the cache entry is dropped so
            // only live pages stay in the map.
            container.removeView(pagerItemViewCache.get(position));
            pagerItemViewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("", "instantiateItem-pos:" + position);
            // Each page inflates the item_popup_notice layout and loads the image at that position
            // into its noticeImage view before it is added to the pager.
            View view = getLayoutInflater().inflate(R.layout.item_popup_notice, container, false);
            String image = images.get(position);
            ImageView iv = (ImageView) view.findViewById(R.id.noticeImage);
            imageUtils.load(image, iv);
            container.addView(view);
            pagerItemViewCache.put(position, view);
            return view;
        }
    }
}
