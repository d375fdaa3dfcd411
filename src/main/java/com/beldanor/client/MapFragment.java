/*
 * Shows a map that loads housing data for the visible region from a server and draws markers for
 * it. The markers are area circles, buildings, places of interest, districts or agency shops,
 * depending on the selected menu button. Pans, zooms and menu taps lead to loadMapData. It redraws
 * from the cached MapData while the view stays inside a widened cache box at the same whole zoom
 * level and query type, and otherwise fetches a new box and redraws through refreshMap. A tapped
 * marker's Bundle "type" decides whether a staff popup opens, a paged house list opens, the map
 * zooms in or an info window shows. A vertical range bar filters buildings by average price, with
 * a delayed redraw that is dropped if the map moves first.
 */
package com.beldanor.client;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.BuildingDetailActivity;
import com.beldanor.appv2.HouseDetailActivity;
import com.beldanor.appv2.model.AgencySales;
import com.beldanor.appv2.model.AgencyShop;
import com.beldanor.appv2.model.BuildingInfo;
import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.model.LivingAreaDetail;
import com.beldanor.appv2.model.MapData;
import com.beldanor.appv2.model.MapDistrict;
import com.beldanor.appv2.model.PublicPlace;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.IHPopupWindow;
import com.beldanor.appv2.widget.IHTextView;
import com.beldanor.appv2.widget.RangeBarVertical;
import com.beldanor.appv2.widget.XListView;
import com.beldanor.appv2.widget.hellocharts.view.ColumnChartView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the menu, cache, price filter and paging state in fields that the map callbacks, the
 * network replies, the timer handler and the list adapters all read and write. All of them run on
 * the main thread except the TimerTask, which only posts a message.
 */
public class MapFragment extends Fragment {
    /**
     * Passed to IHMapUtils.locate both on view creation and from the relocate button. Its callback
     * stores the fix in lat and lng and centers the map.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Holds the current menu key, which each menu button sets. "MENU_AGENCY" sends map moves to
     * loadAgencyData instead of loadMapData, and "MENU_INVEST" adds invest=Y to house list
     * requests.
     */
    private String loadDataType = "MENU_LIVING";
    /**
     * Holds the last located position. It is sent as the lat and lng parameters of every mapData
     * request and stays 0.0 until the first fix arrives.
     */
    private double lat;
    private double lng;

    private BaiduMap baiduMap;
    private MapView mapView;
    private View mapFragmentView;

    /**
     * Holds the visible bounds, which refreshMap captures at the start of each redraw. They are
     * null until the first redraw, so isPointOutScreen is only called from inside refreshMap after
     * they are set.
     */
    private Double screenMinLat;
    private Double screenMinLng;
    private Double screenMaxLat;
    private Double screenMaxLng;
    /**
     * bindMapBtnClick fills these with every menu button id and its underline view id. Each click
     * restyles all of them before highlighting the tapped pair.
     */
    private Set<Integer> btnSet;
    private Set<Integer> lineSet;
    /**
     * Holds the widened rectangle last sent to the server, set by initCacheRange. These stay null
     * until the first fetch, and loadMapData checks cacheMaxLat for null before isOutRange reads
     * any of them.
     */
    private Double cacheMinLat, cacheMinLng, cacheMaxLat, cacheMaxLng;
    /**
     * Holds the last mapData reply. refreshMap draws from it after a cache hit, after a
     * point-of-interest toggle and after a range bar redraw, so it is replaced only when a new
     * fetch succeeds.
     */
    private MapData mapData;
    /**
     * Set true in onCreate rather than in onCreateView, so the toggle state survives when the view
     * is recreated. Place-of-interest markers are drawn only while this is true and the zoom is at
     * least 17.
     */
    private boolean isDisplayPoi;
    /**
     * Collects the pages of the house list popup. curPageNo counts the pages requested so far, and
     * 0 means nothing has been loaded yet.
     */
    private List<HouseInfo> houseList;
    private int curPageNo;
    /**
     * Page size for the house list. A reply with fewer items than this is taken as the last page,
     * and it matches the "20" sent as the rows parameter.
     */
    private int rows = 20;
    /**
     * Replaced as a whole by each agency staff reply and read directly by StaffItemAdapter, so it
     * may be null until the first reply.
     */
    private List<AgencySales> staffList;
    private ImageUtils imageUtils;
    TextView rangeBarMaxView, rangeBarMinView;
    ColumnChartView chartPrice;
    HouseListItemAdapter houseListItemAdapter;
    SearchDlgFragment searchDlg;
    /**
     * Holds the price filter in the same unit as the building average price. eachPrice is one
     * hundredth of the highest visible average price, and a bar position from 0 to 100 is
     * multiplied by it.
     */
    int minPrice = 0, maxPrice = 0, eachPrice = 0;
    /**
     * At most one delayed redraw is pending, because each range bar change cancels the previous
     * task and timer before creating new ones.
     */
    TimerTask task;
    Timer timer;
    Handler handler;
    /**
     * Stays true until a location fix reports the expected city, and onCreateView sets it true
     * again. While it is true the relocate button shows a notice before locating.
     */
    boolean isInitLocate = true;
    /**
     * Every pan, zoom or zoom button sets this flag and each range bar change clears it. When the
     * map moves before a range bar redraw is due, the handler drops that redraw, because the map
     * already reloaded for the new view.
     */
    boolean isMapStatusChange = false;

    /**
     * Only the point-of-interest toggle is set up here. Everything tied to views is built in
     * onCreateView, because the view can be recreated while the fragment instance stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDisplayPoi = true;
    }

    /**
     * The map view goes with the fragment's view (a tab switch replaces the fragment), so its
     * resources are released here.
     */
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * These are built in onCreateView inside the popups and reused for every marker tap.
     */
    XListView houseListView;
    StaffItemAdapter staffItemAdapter;
    ListView staffListView;
    RangeBarVertical rangeBarVertical;

    /**
     * Holds the building whose house list is showing. The list's refresh and load-more and the
     * detail button read it when they fire, not when they are bound.
     */
    String buildingId, buildingName;

    /**
     * Sets how far the cache box reaches beyond the view, as a multiple of the distance between
     * the view's corners.
     */
    private int rangeTimes = 2;
    /**
     * Hold the whole zoom level and query type of the last fetch. A change in either makes
     * loadMapData fetch again even when the view is inside the cache box.
     */
    private Integer lastZoom = null;
    private String lastQueryType = null;

    /**
     * Moves the northeast corner outward along bearing 30 and the southwest corner along the
     * opposite bearing 210 by needDist, so the box grows on every side. needDist is rangeTimes
     * times the corner distance, divided by 1000 with integer division. For example, a corner
     * distance of 3000 gives 2 * 3000 / 1000 = 6, and a distance under 500 gives 0, which leaves
     * the box equal to the view. MyLatLng takes longitude first.
     */
    private void initCacheRange(Double minLat, Double maxLat, Double minLng, Double maxLng) {
        int dist = IHMapUtils.distance(minLat, minLng, maxLat, maxLng);
        int needDist = rangeTimes * dist / 1000;
        IHMapUtils.MyLatLng max = IHMapUtils.calMyLatLng(new IHMapUtils.MyLatLng(maxLng, maxLat), needDist, 30);
        cacheMaxLat = max.m_Latitude;
        cacheMaxLng = max.m_Longitude;
        IHMapUtils.MyLatLng min = IHMapUtils.calMyLatLng(new IHMapUtils.MyLatLng(minLng, minLat), needDist, 210);
        cacheMinLat = min.m_Latitude;
        cacheMinLng = min.m_Longitude;
        LogUtils.d("", "needDist:" + needDist);
        LogUtils.d("", "[" + minLat + "," + minLng + "," + maxLat + "," + maxLng + "]");
        LogUtils.d("", "[" + cacheMinLat + "," + cacheMinLng + "," + cacheMaxLat + "," + cacheMaxLng + "]");
    }

    /**
     * Returns true when any side of the view lies beyond the cache box. The comparisons are
     * negated, so a NaN bound also counts as outside and forces a fetch.
     */
    private boolean isOutRange(Double minLat, Double maxLat, Double minLng, Double maxLng) {
        // 超出cache范围
        if (!(minLat >= cacheMinLat) || !(maxLat <= cacheMaxLat) || !(minLng >= cacheMinLng) || !(maxLng <= cacheMaxLng)) {
            return true;
        }
        return false;
    }

    /**
     * Uses inclusive bounds, so a point exactly on the screen edge is still drawn. A NaN
     * coordinate counts as outside and is skipped.
     */
    private boolean isPointOutScreen(Double lat, Double lng) {
        // 超出screen范围
        if (!(lat >= screenMinLat) || !(lat <= screenMaxLat) || !(lng >= screenMinLng) || !(lng <= screenMaxLng)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the map, its buttons, the two popups and all map listeners, and asks for a location.
     * Nothing is loaded here: the map-loaded callback clicks the living-area button, and that
     * click makes the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitLocate = true;
        LogUtils.d("", "map onCreateView");
        mapFragmentView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = ((MapView) mapFragmentView.findViewById(R.id.bmapView));
        searchDlg = new SearchDlgFragment();
        // 实例化地图对象
        baiduMap = mapView.getMap();
        // Tilt, rotation and the compass are turned off, so the view stays flat and north-up. The
        // southwest and northeast corners of mapStatus.bound then frame the visible area used for
        // the cache and screen checks.
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setCompassEnabled(false);
        mapView.showZoomControls(false);
        mapFragmentView.findViewById(R.id.btnZoom0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zooms out one level and then reloads for the new view right away through
                // onMapstatusChange, which also sets isMapStatusChange so any pending price redraw
                // is dropped.
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom - 1));
                onMapstatusChange();
            }
        });
        mapFragmentView.findViewById(R.id.btnZoom1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + 1));
                onMapstatusChange();
            }
        });
        // Starts the first location request. The fix arrives later in MyLocationListener, which
        // centers the map and so triggers a reload.
        IHMapUtils.getInstance().locate(myListener);

        // 添加地图事件监听
        baiduMap.setOnMapStatusChangeListener(new MyMapStatusChangeListener());

        mapFragmentView.findViewById(R.id.btnReloc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any fix inside the city, the tap first shows a dialog that cannot be
                // cancelled, so locating starts only from its OK button. After such a fix, the tap
                // locates at once.
                if (isInitLocate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("系统提示").setMessage("地图暂且只支持深圳市内的定位！").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IHMapUtils.getInstance().locate(myListener);
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    IHMapUtils.getInstance().locate(myListener);
                }
            }
        });

        final ImageButton btnNearly = ((ImageButton) mapFragmentView.findViewById(R.id.btnNearly));
        btnNearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the toggle and its icon, then redraws from the cached mapData without a
                // request. In agency mode the markers do not come from mapData, so no redraw is
                // made there.
                if (isDisplayPoi) {
                    isDisplayPoi = false;
                    btnNearly.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_nearly_hide));
                } else {
                    isDisplayPoi = true;
                    btnNearly.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_nearly_display));
                }
                if (loadDataType != "MENU_AGENCY") {
                    refreshMap(mapData, false);
                }
            }
        });

        rangeBarVertical = (RangeBarVertical) mapFragmentView.findViewById(R.id.rangeBarAvgPrice);
        // These labels may not be found while the view is still being built, and they are looked
        // up again in onViewCreated. onRangeBarChange checks for null before using them.
        rangeBarMinView = (TextView) getActivity().findViewById(R.id.tv_filter_min);
        rangeBarMaxView = (TextView) getActivity().findViewById(R.id.tv_filter_max);
        // Pairs each menu button with its underline view. The search entry gets the same highlight
        // handling but does not change loadDataType.
        bindMapBtnClick(R.id.btnLivingArea, R.id.line1);
        bindMapBtnClick(R.id.btnMetro, R.id.line2);
        bindMapBtnClick(R.id.btnDegree, R.id.line3);
        bindMapBtnClick(R.id.btnOwn, R.id.line4);
        bindMapBtnClick(R.id.btnInvest, R.id.line5);
        bindMapBtnClick(R.id.btnAgency, R.id.line6);
        bindMapBtnClick(R.id.btnSearch, R.id.line7);
        final IHPopupWindow popupAgency = new IHPopupWindow();
        popupAgency.setup(getActivity(), R.layout.popup_agency, R.id.btnPopupClose, false, false, null);

        final IHPopupWindow popupHouseList = new IHPopupWindow();
        // Closing the popup resets paging and turns loading back on, because a short final page
        // turns off load-more and auto-load for the building that was shown.
        popupHouseList.setup(getActivity(), R.layout.popup_building_house_list, R.id.btnPopupClose, false, false, new IHPopupWindow.IHDismissListener() {
            @Override
            public void onDismiss() {
                curPageNo = 0;
                houseListView.setAutoLoadEnable(true);
                houseListView.setPullRefreshEnable(true);
                houseListView.setPullLoadEnable(true);
            }
        });

        // agency
        staffItemAdapter = new StaffItemAdapter();
        // The staff list sits inside the agency popup, and its adapter reads staffList each time
        // the list is notified.
        staffListView = (ListView) popupAgency.getView().findViewById(R.id.staffListView);
        staffListView.setAdapter(staffItemAdapter);

        // curPageNo starts at 0 because loadHouseList increments it before each request, so the
        // first page requested is 1.
        curPageNo = 0;
        houseList = new ArrayList<HouseInfo>();
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);
        houseListItemAdapter = new HouseListItemAdapter();
        houseListView = (XListView) popupHouseList.getView().findViewById(R.id.popHouseList);
        houseListView.setPullRefreshEnable(true);
        houseListView.setPullLoadEnable(true);
        houseListView.setAutoLoadEnable(true);
        houseListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops the loaded pages and starts again from page 1 for the
                // same building.
                houseList.clear();
                curPageNo = 0;
                loadHouseList(buildingId);
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page. When the request fails, curPageNo is stepped back, so a
                // retry asks for the same page again.
                loadHouseList(buildingId);
            }
        });
        houseListView.setRefreshTime(StrUtils.getTime());
        houseListView.setAdapter(houseListItemAdapter);

        // 添加覆盖物点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                final Bundle extra = marker.getExtraInfo();
                if (extra != null && extra.getString("type") != null) {
                    if (extra.getString("type").equals("MARKER_TYPE_AGENCY")) {
                        // Shows the popup filled at once from the marker's name and address, then
                        // fetches the shop's staff by shopId. The list and the count label update
                        // when the reply arrives.
                        popupAgency.show();

                        ((TextView) popupAgency.getView().findViewById(R.id.txtAgencyName)).setText(extra.getString("name"));
                        ((TextView) popupAgency.getView().findViewById(R.id.txtAgencyAddr)).setText("地址：" + extra.getString("addr"));
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("shopId", extra.getString("id"));
                        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?agencySales", params,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // An invalid reply leaves the previous staffList and
                                            // count in place. A valid but empty or null list shows
                                            // a count of 0.
                                            if (JsonUtils.isValid(response)) {
                                                JSONArray arr = new JSONArray(response);
                                                staffList = JsonUtils.jsonToBean(arr, AgencySales.class);
                                                staffItemAdapter.notifyDataSetChanged();
                                                int size = 0;
                                                if (staffList != null && staffList.size() > 0) {
                                                    size = staffList.size();
                                                }
                                                ((TextView) popupAgency.getView().findViewById(R.id.txtAgencyStaffCount)).setText("经纪人 共" + size + "人");
                                            }
                                        } catch (JSONException ex) {
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                    } else if (extra.getString("type").equals("MARKER_TYPE_BUILDING")) {
                        // Clears the old list and notifies the adapter before the request, so the
                        // previous building's houses do not show while page 1 loads.
                        popupHouseList.show();
                        houseList.clear();
                        curPageNo = 0;
                        houseListItemAdapter.notifyDataSetChanged();
                        buildingId = extra.getString("id");
                        buildingName = extra.getString("name");
                        loadHouseList(buildingId);
                        ((TextView) popupHouseList.getView().findViewById(R.id.buildingName)).setText(buildingName);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("buildingId", buildingId);
                        // Fetches the building's short description into the same popup. It runs
                        // alongside the house list request, and either reply may arrive first.
                        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingDetail", params,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        BuildingInfo buildingInfo = JsonUtils.jsonToBean(response, BuildingInfo.class);
                                        String desc = buildingInfo.getShortDescription();
                                        ((TextView) popupHouseList.getView().findViewById(R.id.txtDesc)).setText(desc);
                                    }
                                });
                        // Binds the detail button again on every building tap. It reads the
                        // buildingId field at click time, so it opens the building tapped last.
                        popupHouseList.getView().findViewById(R.id.btnGotoBuildingDetail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), BuildingDetailActivity.class);
                                intent.putExtra("buildingId", buildingId);
                                startActivity(intent);
                            }
                        });
                    } else if (extra.getString("type").equals("MARKER_TYPE_CIRCLE")) {
                        // The circle's center comes back from the strings stored when its marker
                        // was drawn. Zooming to 17 there ends in onMapStatusChangeFinish, which
                        // loads data for the closer view.
                        String lat = extra.getString("lat");
                        String lng = extra.getString("lng");
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 17);
                        baiduMap.animateMapStatus(u);
                    } else if (extra.getString("type").equals("MARKER_TYPE_POI")) {
                        String title = marker.getExtraInfo().getString("title");
                        IHTextView view = new IHTextView(getActivity());
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40));
                        view.setText(title);
                        view.setTextSize(14);
                        view.setTextColor(getResources().getColor(R.color.common_title_color));
                        view.setGravity(Gravity.CENTER);
                        view.setPadding(5, 0, 5, 0);
                        view.setBackgroundResource(R.drawable.ic_bg_map_popup2);

                        // Shows the place name in a label drawn 80 pixels above the marker's
                        // position, using the negative y offset.
                        InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -80);
                        baiduMap.showInfoWindow(mInfoWindow);
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        baiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(Polyline polyline) {
                // Polyline taps are not handled here, so returning false lets the map treat them
                // in its default way.
                return false;
            }
        });

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The first data load comes from this simulated tap. It sets MENU_LIVING,
                // highlights the living-area pair, and either loads or first zooms to 16.
                mapFragmentView.findViewById(R.id.btnLivingArea).performClick();
            }
        });

        return mapFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The range bar labels sit beside the bar in this fragment's layout; by now its view is in
        // the activity, so they are found through getActivity.
        rangeBarMinView = (TextView) getActivity().findViewById(R.id.tv_filter_min);
        rangeBarMaxView = (TextView) getActivity().findViewById(R.id.tv_filter_max);
        rangeBarMaxView.setText("0");
        rangeBarMinView.setText("0");

        // Made here with the current thread's looper, which is the main thread. The TimerTask
        // posts to it and does not touch the map from the timer thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (isMapStatusChange) {
                        isMapStatusChange = false;
                    } else {
                        refreshMap(mapData, true);
                    }
                }
            }
        };
    }

    /**
     * The bar is read upside down: maxPrice comes from the lower thumb and minPrice from the
     * upper. For example, with eachPrice 500, min 20 and max 80, maxPrice is 80 * 500 = 40000 and
     * minPrice is 20 * 500 = 10000. The label named min shows maxPrice and the one named max shows
     * minPrice, which matches the inverted bar.
     */
    public void onRangeBarChange(int min, int max) {
        isMapStatusChange = false;
        maxPrice = (100 - min) * eachPrice;
        minPrice = (100 - max) * eachPrice;
        if (rangeBarMinView != null) {
            rangeBarMinView.setText(String.valueOf(maxPrice));
            rangeBarMaxView.setText(String.valueOf(minPrice));
        }
        LogUtils.d("", "maxPrice:" + maxPrice + ",minPrice:" + minPrice);
        // A maxPrice of 0 schedules no redraw. That happens before any building data has set
        // eachPrice, when eachPrice rounds down to 0, or when the lower thumb is at 100.
        if (maxPrice > 0) {
            // Cancels the pending timer and task, so a run of changes within 500 ms gives only one
            // redraw, at 500 ms after the last change.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            if (task != null) {
                task.cancel();
                task = null;
            }

            // 创建定时器
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, so it only sends message 1 to the main-thread
                    // handler, which does the redraw.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    LogUtils.d("", "task run");
                }
            };

            // A daemon timer does not keep the process alive, and each one runs a single task
            // once.
            timer = new Timer(true);
            timer.schedule(task, 500);
        }
    }

    /**
     * Pages are requested one after another for buildingId and appended to houseList. The counter
     * is incremented before the request, so overlapping calls ask for different pages.
     */
    public void loadHouseList(String buildingId) {
        Map<String, String> params = new HashMap<String, String>();
        curPageNo++;
        params.put("page", Integer.toString(curPageNo));
        params.put("rows", "20");
        params.put("buildingId", buildingId);
        if (loadDataType == "MENU_INVEST") {
            params.put("invest", "Y");
        }
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseList", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The return inside try still runs the finally block, so the refresh
                            // and load-more indicators stop even when there is no data.
                            if (!JsonUtils.isValid(response)) {
                                LogUtils.toast("暂无数据");
                                return;
                            }
                            JSONArray arr = new JSONArray(response);
                            List<HouseInfo> list = JsonUtils.jsonToBean(arr, HouseInfo.class);
                            // A page shorter than rows means the last page has come, so load-more
                            // and auto-load are turned off until the popup is closed.
                            if (list.size() < rows) {
                                houseListView.setPullLoadEnable(false);
                                houseListView.setAutoLoadEnable(false);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                HouseInfo info = list.get(i);
                                houseList.add(info);
                            }
                            houseListItemAdapter.notifyDataSetChanged();
                        } catch (JSONException ex) {
                            LogUtils.printStack(ex);
                        } finally {
                            houseListView.stopRefresh();
                            houseListView.stopLoadMore();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The page never came, so the next load asks for it again.
                        LogUtils.printStack(error);
                        curPageNo--;
                        houseListView.stopRefresh();
                        houseListView.stopLoadMore();
                    }
                });
    }

    /*
        切换菜单按钮
     */
    private void bindMapBtnClick(final int btnCode, final int lineCode) {
        // The sets are made lazily on the first bind, and a repeated id is not added twice.
        if (btnSet == null) {
            btnSet = new HashSet<Integer>();
        }
        if (!btnSet.contains(btnCode)) {
            btnSet.add(btnCode);
        }
        if (lineSet == null) {
            lineSet = new HashSet<Integer>();
        }
        if (!lineSet.contains(lineCode)) {
            lineSet.add(lineCode);
        }
        mapFragmentView.findViewById(btnCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these six buttons change loadDataType. A search tap keeps the current type,
                // so later map moves still load the previous menu's data.
                if (btnCode == R.id.btnLivingArea) {
                    loadDataType = "MENU_LIVING";
                } else if (btnCode == R.id.btnDegree) {
                    loadDataType = "MENU_EDU";
                } else if (btnCode == R.id.btnMetro) {
                    loadDataType = "MENU_METRO";
                } else if (btnCode == R.id.btnOwn) {
                    loadDataType = "MENU_MARRY";
                } else if (btnCode == R.id.btnInvest) {
                    loadDataType = "MENU_INVEST";
                } else if (btnCode == R.id.btnAgency) {
                    loadDataType = "MENU_AGENCY";
                }
                // Circle menus need a zoom from 15 to 16 and per-building menus need at least 17.
                // Otherwise the map animates to 16 or 17 at the same center, and
                // onMapStatusChangeFinish then loads with the new type. For example, metro at zoom
                // 14.3 animates to 16, and living area at 16.5 also animates to 16 because 16.5 is
                // above 16.
                float zoom = baiduMap.getMapStatus().zoom;
                if (btnCode == R.id.btnLivingArea || btnCode == R.id.btnDegree || btnCode == R.id.btnMetro) {
                    if (zoom >= 15 && zoom <= 16) {
                        loadMapData(loadDataType);
                    } else {
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(baiduMap.getMapStatus().target, 16);
                        baiduMap.animateMapStatus(u);
                    }
                } else if (btnCode == R.id.btnOwn || btnCode == R.id.btnInvest) {
                    if (zoom >= 17) {
                        loadMapData(loadDataType);
                    } else {
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(baiduMap.getMapStatus().target, 17);
                        baiduMap.animateMapStatus(u);
                    }
                }
                // Agency shops load directly for the current view at any zoom, and nothing from
                // them is cached.
                if (btnCode == R.id.btnAgency) {
                    loadAgencyData();
                }
                if (btnCode == R.id.btnSearch) {
                    Fragment fg = getFragmentManager().findFragmentByTag(Const.FRAGMENT_TAG_SEARCH_DLG);
                    // The dialog is shown only when no fragment with its tag is attached, so
                    // repeated taps do not stack dialogs. The show is carried out at once, so the
                    // next tap finds the tag.
                    if (fg == null) {
                        searchDlg.show(getFragmentManager(), Const.FRAGMENT_TAG_SEARCH_DLG);
                        getFragmentManager().executePendingTransactions();
                    } else {
                        LogUtils.d("", "exist");
                    }
                }

                // Resets every menu button to the normal title color except search, which keeps
                // its own look. Then only the tapped one is colored.
                for (int btnCodeItr : btnSet) {
                    View btn = mapFragmentView.findViewById(btnCodeItr);
                    if (btnCodeItr != R.id.btnSearch) {
                        ((Button) btn).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
                    }
                }
                View selView = mapFragmentView.findViewById(btnCode);
                if (btnCode != R.id.btnSearch) {
                    ((Button) selView).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                }
                // Every underline is grayed and then only the tapped pair's underline is colored,
                // so exactly one underline stays highlighted.
                for (int lineCodeItr : lineSet) {
                    View line = mapFragmentView.findViewById(lineCodeItr);
                    line.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.color.bg_gray));
                }
                View selectView = mapFragmentView.findViewById(lineCode);
                selectView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.color.colorPrimary));
            }
        });
    }

    /**
     * Sets the flag before loading, so a range bar redraw still waiting in the handler is dropped
     * in favor of this reload.
     */
    private void onMapstatusChange() {
        isMapStatusChange = true;
        if (loadDataType == "MENU_AGENCY") {
            loadAgencyData();
        } else {
            loadMapData(loadDataType);
        }
    }

    /**
     * 加载地图上数据
     */
    private void loadMapData(final String queryType) {
        // The zoom is cut to a whole number, so 16.2 and 16.8 both count as 16 and share the
        // cache. The view bounds are the corners of mapStatus.bound.
        MapStatus mapStatus = baiduMap.getMapStatus();
        Double minLat = mapStatus.bound.southwest.latitude;
        Double maxLat = mapStatus.bound.northeast.latitude;
        Double minLng = mapStatus.bound.southwest.longitude;
        Double maxLng = mapStatus.bound.northeast.longitude;
        Integer curZoom = (int) mapStatus.zoom;

        // Fetches when any listed condition holds. Otherwise it only redraws, because the cached
        // box still covers the view and the zoom and type are unchanged.
        if (!(cacheMaxLat == null // cache还没初始化
                || isOutRange(minLat, maxLat, minLng, maxLng) // 超出cache范围
                || mapData == null // 地图上数据还没初始化
                || lastZoom == null // 上次显示的缩放级别还没初始化
                || lastZoom != curZoom // 缩放级别已经改变
                || lastQueryType == null // 查询类型还没初始化
                || lastQueryType != queryType // 查询类型已经改变
        )) {
            // 如果只是点击其他搜索类型，或移动地图还没超出cache范围，都可以利用cache数据刷新地图
            refreshMap(mapData, false);
        } else {
            // The dialog is dismissed in both the reply and the error listener. The zoom and type
            // are recorded before the request is sent.
            final ProgressDialog progressDialog = LogUtils.progressDialog(getActivity(), "正在查询服务器", "请稍等...");
            initCacheRange(minLat, maxLat, minLng, maxLng);
            lastZoom = curZoom;
            lastQueryType = queryType;
            Map<String, String> params = new HashMap<String, String>();
            params.put("zoom", String.valueOf(curZoom));
            // The whole widened box is requested, so the reply covers more than the screen, and
            // refreshMap leaves out the points off screen.
            params.put("minLat", String.valueOf(cacheMinLat));
            params.put("maxLat", String.valueOf(cacheMaxLat));
            params.put("minLng", String.valueOf(cacheMinLng));
            params.put("maxLng", String.valueOf(cacheMaxLng));
            params.put("type", queryType);
            params.put("lng", String.valueOf(lng));
            params.put("lat", String.valueOf(lat));
            Log.e("-this.lat--", "this.lat = " + lat + "this.lng=" + lng);
            params.put("schoolType", "");
            VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?mapData", params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A new reply redraws with isRangeBarCall false, so the price filter
                            // is rebuilt from the buildings now visible.
                            mapData = JsonUtils.jsonToBean(response, MapData.class);
                            refreshMap(mapData, false);
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.printStack(error);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * 从服务器查询中介分布范围(本地不保存数据,直接在地图上显示)
     */
    private void loadAgencyData() {
        // Queries the exact screen bounds with no cache box. Each finished map move in agency mode
        // sends a new request.
        MapStatus mapStatus = baiduMap.getMapStatus();
        Map<String, String> params = new HashMap<String, String>();
        params.put("minLat", String.valueOf(mapStatus.bound.southwest.latitude));
        params.put("maxLat", String.valueOf(mapStatus.bound.northeast.latitude));
        params.put("minLng", String.valueOf(mapStatus.bound.southwest.longitude));
        params.put("maxLng", String.valueOf(mapStatus.bound.northeast.longitude));
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?agencyShopList", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that does not parse as a JSON array is only logged, and the
                        // markers from before stay on the map.
                        try {
                            JSONArray arr = new JSONArray(response);
                            List<AgencyShop> agencyShopList = JsonUtils.jsonToBean(arr, AgencyShop.class);
                            refreshAgencyMap(agencyShopList);
                        } catch (JSONException ex) {
                            LogUtils.printStack(ex);
                        }
                    }
                });

    }

    /**
     * Clears every overlay and redraws from mapData alone. The screen bounds are captured first
     * because all the isPointOutScreen filters below read them. When isRangeBarCall is true, the
     * current price filter is kept and not rebuilt.
     */
    private void refreshMap(MapData mapData, boolean isRangeBarCall) {
        baiduMap.clear();
        int zoom = (int) baiduMap.getMapStatus().zoom;
        screenMinLat = baiduMap.getMapStatus().bound.southwest.latitude;
        screenMaxLat = baiduMap.getMapStatus().bound.northeast.latitude;
        screenMinLng = baiduMap.getMapStatus().bound.southwest.longitude;
        screenMaxLng = baiduMap.getMapStatus().bound.northeast.longitude;

        // At zoom 12 or below, only one fixed city label is drawn and mapData is not read. Above
        // it nothing is drawn until the first answer has set mapData.
        if (zoom <= 12) {
            TextOptions text = new TextOptions();
            text.typeface(AppContext.getInstance().getDefaultTypeface());
            text.fontColor(Color.WHITE);
            text.bgColor(Color.argb(100, 0, 0, 0));
            text.position(new LatLng(22.54706, 114.066332));
            text.text(" 深圳市 ");
            text.fontSize(60);
            baiduMap.addOverlay(text);
        } else if (mapData != null) {
            // Each kind of circle skips points off screen. Its extras keep the center as strings,
            // so a tap can zoom straight into it.
            if (mapData.getCirEduList() != null && mapData.getCirEduList().size() > 0) {
                List<PublicPlace> list = mapData.getCirEduList();
                for (PublicPlace pp : list) {
                    if (isPointOutScreen(pp.getLantitude(), pp.getLongitude())) {
                        continue;
                    }
                    Bundle cirExtra = new Bundle();
                    cirExtra.putString("type", "MARKER_TYPE_CIRCLE");
                    cirExtra.putString("lat", pp.getLantitude().toString());
                    cirExtra.putString("lng", pp.getLongitude().toString());
                    cirExtra.putString("circleNum", pp.getBuildingCount().toString());
                    IHMapUtils.addMarker(getActivity(), baiduMap, pp.getLantitude(), pp.getLongitude(), pp.getName(), cirExtra, IHMapUtils.markerEnum.CIR_SCHOOL);
                }
            }
            if (mapData.getCirMetroList() != null && mapData.getCirMetroList().size() > 0) {
                List<PublicPlace> list = mapData.getCirMetroList();
                for (PublicPlace pp : list) {
                    if (isPointOutScreen(pp.getLantitude(), pp.getLongitude())) {
                        continue;
                    }
                    Bundle cirExtra = new Bundle();
                    cirExtra.putString("type", "MARKER_TYPE_CIRCLE");
                    cirExtra.putString("lat", pp.getLantitude().toString());
                    cirExtra.putString("lng", pp.getLongitude().toString());
                    cirExtra.putString("circleNum", pp.getBuildingCount().toString());
                    IHMapUtils.addMarker(getActivity(), baiduMap, pp.getLantitude(), pp.getLongitude(), pp.getName(), cirExtra, IHMapUtils.markerEnum.CIR_METRO);
                }
            }
            if (mapData.getCirLifeList() != null && mapData.getCirLifeList().size() > 0) {
                List<LivingAreaDetail> list = mapData.getCirLifeList();
                for (LivingAreaDetail lad : list) {
                    if (isPointOutScreen(lad.getLantitude(), lad.getLongitude())) {
                        continue;
                    }
                    Bundle cirExtra = new Bundle();
                    cirExtra.putString("type", "MARKER_TYPE_CIRCLE");
                    cirExtra.putString("lat", lad.getLantitude().toString());
                    cirExtra.putString("lng", lad.getLongitude().toString());
                    cirExtra.putString("circleNum", lad.getTotalBuildings().toString());
                    IHMapUtils.addMarker(getActivity(), baiduMap, lad.getLantitude(), lad.getLongitude(), lad.getName(), cirExtra, IHMapUtils.markerEnum.CIR_LIVINGAREA);
                }
            }
            if (mapData.getBuildingList() != null && mapData.getBuildingList().size() > 0) {
                List<BuildingInfo> list = mapData.getBuildingList();
                // Rebuilds the filter from the highest visible average price, ignoring null
                // prices. For example, a highest price of 52345 gives eachPrice 523, the label
                // shows 52300, maxPrice is 52345 and minPrice is 0, and the bar is reset to its
                // full range.
                if (!isRangeBarCall) {
                    Long calMaxPrice = 0L;
                    for (BuildingInfo bi : list) {
                        if (!isPointOutScreen(bi.getLantitude(), bi.getLongitude()) && bi.getAveragePrice() != null && bi.getAveragePrice() > calMaxPrice) {
                            calMaxPrice = bi.getAveragePrice();
                        }
                    }
                    // 将rangeBar分成100份，每一份的价格
                    eachPrice = (int) (calMaxPrice / 100);
                    rangeBarMaxView.setText("0");
                    rangeBarMinView.setText(String.valueOf(eachPrice * 100));
                    maxPrice = calMaxPrice.intValue();
                    minPrice = 0;
                    rangeBarVertical.setMaximumProgress(100);
                    rangeBarVertical.setMinimumProgress(0);
                }
                for (BuildingInfo bi : list) {
                    // A building with no average price counts as 0, so it is shown only while
                    // minPrice is 0.
                    Long avgPrice = 0L;
                    if (bi.getAveragePrice() != null) {
                        avgPrice = bi.getAveragePrice();
                    }
                    // Both filter bounds are inclusive, and a building outside them gets no
                    // marker.
                    if (avgPrice >= minPrice && avgPrice <= maxPrice) {
                        if (isPointOutScreen(bi.getLantitude(), bi.getLongitude())) {
                            continue;
                        }
                        final Bundle extra = new Bundle();
                        extra.putString("id", bi.getId().toString());
                        extra.putString("name", bi.getName());
                        extra.putString("type", "MARKER_TYPE_BUILDING");
                        Integer totalHouse = bi.getTotalHouses();
                        if (totalHouse == null) {
                            totalHouse = 0;
                        }
                        // Names longer than five characters are cut to five, followed by "..." and
                        // the house count. For example, "ABCDEFG" with 12 houses becomes
                        // "ABCDE...(12)", and "ABC" with 3 houses becomes "ABC(3)".
                        String dispName = bi.getName();
                        if (dispName.length() > 5) {
                            dispName = dispName.substring(0, 5);
                            dispName = dispName + "...(" + totalHouse + ")";
                        } else {
                            dispName = dispName + "(" + totalHouse + ")";
                        }
                        extra.putString("no_truncate", "true");
                        IHMapUtils.getInstance();
                        IHMapUtils.addMarker(getActivity(), baiduMap, bi.getLantitude(), bi.getLongitude(), dispName, extra, IHMapUtils.markerEnum.BUILDING);
                    }
                }
            }

            // Places of interest are drawn only from zoom 17 upward and while the toggle is on.
            // Each identifier picks its marker style, and any other identifier gets no marker.
            if (mapData.getPoiList() != null && mapData.getPoiList().size() > 0 && zoom >= 17 && isDisplayPoi) {
                List<PublicPlace> list = mapData.getPoiList();
                for (PublicPlace pp : list) {
                    if (isPointOutScreen(pp.getLantitude(), pp.getLongitude())) {
                        continue;
                    }
                    LatLng ll = new LatLng(pp.getLantitude(), pp.getLongitude());
                    Bundle extra = new Bundle();
                    extra.putString("type", "MARKER_TYPE_POI");
                    extra.putString("title", pp.getName());
                    if (pp.getPublicPlaceTypeIdentifier().equals("PP_DEGREE")) {
                        IHMapUtils.addMarker(getActivity(), baiduMap, ll.latitude, ll.longitude, pp.getName(), extra, IHMapUtils.markerEnum.POI_DEGREE);
                    } else if (pp.getPublicPlaceTypeIdentifier().equals("PP_METRO")) {
                        IHMapUtils.addMarker(getActivity(), baiduMap, ll.latitude, ll.longitude, pp.getName(), extra, IHMapUtils.markerEnum.POI_METRO);
                    } else if (pp.getPublicPlaceTypeIdentifier().equals("PP_SHOPPING")) {
                        IHMapUtils.addMarker(getActivity(), baiduMap, ll.latitude, ll.longitude, pp.getName(), extra, IHMapUtils.markerEnum.POI_SHOPPING);
                    } else if (pp.getPublicPlaceTypeIdentifier().equals("PP_SIGHT")) {
                        IHMapUtils.addMarker(getActivity(), baiduMap, ll.latitude, ll.longitude, pp.getName(), extra, IHMapUtils.markerEnum.POI_SIGHT);
                    } else if (pp.getPublicPlaceTypeIdentifier().equals("PP_BIZ")) {
                        IHMapUtils.addMarker(getActivity(), baiduMap, ll.latitude, ll.longitude, pp.getName(), extra, IHMapUtils.markerEnum.POI_BIZ);
                    }
                }
            }

            // Districts are not filtered by screen. A district with a missing coordinate is
            // skipped, and the others have their coordinate strings parsed for the marker.
            if (mapData.getMapDistrictList() != null && mapData.getMapDistrictList().size() > 0) {
                for (MapDistrict md : mapData.getMapDistrictList()) {
                    if (md.getLat() == null || md.getLng() == null) {
                        continue;
                    }
                    Bundle cirExtra = new Bundle();
                    cirExtra.putString("type", "MARKER_TYPE_CIRCLE");
                    cirExtra.putString("lat", md.getLat());
                    cirExtra.putString("lng", md.getLng());
                    cirExtra.putString("circleNum", String.valueOf(md.getTotalBuilding()));
                    IHMapUtils.addMarker(getActivity(), baiduMap, Double.parseDouble(md.getLat()), Double.parseDouble(md.getLng()), md.getName(), cirExtra, IHMapUtils.markerEnum.CIR_LIVINGAREA);
                }
            }
        }
    }

    /**
     * 刷新中介在地图上的分布
     */
    private void refreshAgencyMap(List<AgencyShop> agencyShopList) {
        // Replaces every overlay with one marker per shop, so circles and buildings from an
        // earlier menu disappear. The extras carry what the agency popup shows.
        baiduMap.clear();
        for (AgencyShop aShop : agencyShopList) {
            Bundle extra = new Bundle();
            extra.putString("id", aShop.getId().toString());
            extra.putString("type", "MARKER_TYPE_AGENCY");
            extra.putString("name", aShop.getName());
            extra.putString("addr", aShop.getAddress());
            IHMapUtils.getInstance();
            IHMapUtils.addMarker(getActivity(), baiduMap, aShop.getLantitude(), aShop.getLongitude(), aShop.getName(), extra, IHMapUtils.markerEnum.BUILDING);
        }
    }

    /**
     * 地图状态改变监听类
     */
    private class MyMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        /**
         * Loading waits for the finish callback, so a drag triggers one reload when it ends and
         * not one for every frame.
         */
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        /**
         * Every finished pan, zoom or animation reloads for the new view, including the animations
         * started by menu buttons, circle taps and location fixes.
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            onMapstatusChange();
        }
    }

    /**
     * Each fix updates the location dot with a fixed direction of 100 and stores lat and lng. The
     * map then moves to zoom 16, centered on the fix inside the city or on AppContext's stored
     * position outside it. Locating stops after one fix, so each locate call gives one centering.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LogUtils.d("", "BaiduMap locType:" + bdLocation.getLocType());
            baiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            lat = bdLocation.getLatitude();
            lng = bdLocation.getLongitude();
            // A city value that is null or different counts as outside, which keeps the relocate
            // notice on and centers on the stored position.
            if ("深圳市".equals(bdLocation.getCity())) {
                isInitLocate = false;
            } else {
                isInitLocate = true;
            }
            Log.e("-lat-lng-", "lat: " + lat + ",lng:" + lng);
            if (isInitLocate) {
                LatLng ll = new LatLng(AppContext.getInstance().getLat(), AppContext.getInstance().getLng());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
                baiduMap.animateMapStatus(u);
            } else {
                LatLng ll = new LatLng(lat, lng);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
                baiduMap.animateMapStatus(u);
            }

            // 定位完成后停止定位
            IHMapUtils.getInstance().stopLocate();
        }
    }

    /**
     * Counts are null-safe because staffList stays null until the first staff reply arrives.
     */
    class StaffItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return staffList != null ? staffList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return staffList != null ? staffList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view tag, so every field is set again
         * on each bind.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // inflate layout
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.popup_agency_staff_item, viewGroup, false);

                // setup view holder
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.txtAgencyStaffName);
                holder.phone = (ImageButton) view.findViewById(R.id.btnPhone);
                holder.staffStar1 = (ImageView) view.findViewById(R.id.staffStar1);
                holder.staffStar2 = (ImageView) view.findViewById(R.id.staffStar2);
                holder.staffStar3 = (ImageView) view.findViewById(R.id.staffStar3);
                holder.staffStar4 = (ImageView) view.findViewById(R.id.staffStar4);
                holder.staffStar5 = (ImageView) view.findViewById(R.id.staffStar5);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // set holder data -> view
            holder.name.setText(staffList.get(position).getName());
            // The listener is bound again on each bind, so a recycled row shows the mobile number
            // for its current position.
            holder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.toast(staffList.get(position).getMobile());
                }
            });

            // Level n fills the first n of the five stars and leaves the rest hollow. For example,
            // level 3 gives three filled stars, and any level of 5 or more fills all five.
            if (staffList.get(position).getLevel() >= 1) {
                holder.staffStar1.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star));
            } else {
                holder.staffStar1.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star_hollow));
            }

            if (staffList.get(position).getLevel() >= 2) {
                holder.staffStar2.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star));
            } else {
                holder.staffStar2.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star_hollow));
            }

            if (staffList.get(position).getLevel() >= 3) {
                holder.staffStar3.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star));
            } else {
                holder.staffStar3.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star_hollow));
            }

            if (staffList.get(position).getLevel() >= 4) {
                holder.staffStar4.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star));
            } else {
                holder.staffStar4.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star_hollow));
            }

            if (staffList.get(position).getLevel() >= 5) {
                holder.staffStar5.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star));
            } else {
                holder.staffStar5.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_star_hollow));
            }
            return view;
        }

        private class ViewHolder {
            public TextView name;
            public ImageButton phone;
            public ImageView staffStar1;
            public ImageView staffStar2;
            public ImageView staffStar3;
            public ImageView staffStar4;
            public ImageView staffStar5;
        }
    }

    /**
     * Reads houseList directly. The list is created in onCreateView and filled page by page by
     * loadHouseList.
     */
    class HouseListItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return houseList.size();
        }

        @Override
        public Object getItem(int i) {
            return houseList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // inflate layout
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.item_house_list, viewGroup, false);

                // setup view holder
                holder = new ViewHolder();
                holder.imgMain = (ImageView) view.findViewById(R.id.imgMain);
                holder.buildingName = (TextView) view.findViewById(R.id.buildingName);
                holder.buildingText = (TextView) view.findViewById(R.id.buildingText);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.totalPrice = (TextView) view.findViewById(R.id.totalPrice);
                holder.unitPrice = (TextView) view.findViewById(R.id.buildingPrice);
                holder.rowParent = (LinearLayout) view.findViewById(R.id.rowParent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // set holder data -> view
            HouseInfo house = houseList.get(position);
            // An image is loaded only when the main image string is non-empty and is not the text
            // "null".
            if (house.getMainImage() != null && !house.getMainImage().equals("null") && house.getMainImage().trim().length() > 0) {
                imageUtils.load(house.getMainImage(), holder.imgMain);
            }

            holder.title.setText(StrUtils.toSubLen(house.getName(), 12));
            holder.buildingName.setText(house.getBuildingName());
            holder.buildingText.setText(house.getRoomHalls() + " " + house.getHouseArea());
            // Prices are cut to whole numbers with intValue, so 123.9 shows as 123.
            if (house.getSumPrice() != null) holder.totalPrice.setText(house.getSumPrice().intValue() + "万");
            if (house.getUnitPrice() != null) holder.unitPrice.setText(house.getUnitPrice().intValue() + "元/平");
            // Tags from a recycled row's previous house are removed before the new ones are added.
            holder.rowParent.removeAllViews();

            int tagCount = 0;
            if (house.getTags() != null) {
                for (final String tag : house.getTags()) {
                    // The counter goes up before the check, so exactly MAX_HOUSE_LIST_TAG_COUNT
                    // tags are added at most, and the loop stops at the next one.
                    tagCount++;
                    if (tagCount > Const.MAX_HOUSE_LIST_TAG_COUNT) {
                        break;
                    }
                    View houseTagView = getActivity().getLayoutInflater().inflate(R.layout.item_building_tag_dark, viewGroup, false);
                    TextView houseTagItem = (TextView) houseTagView.findViewById(R.id.buildingTag);
                    houseTagItem.setText(tag);
                    holder.rowParent.addView(houseTagView);
                }
            }

            // The id is captured as a string at bind time, so the click opens the house shown in
            // this row even after the row is recycled.
            final String houseIdFinal = house.getId().toString();
            View houseContent = view.findViewById(R.id.houseContent);
            houseContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
                    intent.putExtra("houseId", houseIdFinal);
                    startActivity(intent);
                }
            });
            return view;
        }

        private class ViewHolder {
            public TextView buildingName;
            public TextView buildingText;
            public ImageView imgMain;
            public TextView title;
            public TextView totalPrice;
            public TextView unitPrice;
            public LinearLayout rowParent;
        }
    }
}
