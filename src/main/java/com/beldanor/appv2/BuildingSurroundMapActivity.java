/*
 * Shows a map around a building and marks nearby places of one chosen category. onCreate reads the
 * building's coordinates, name and starting category, finds the six category buttons and their
 * labels, then calls loadPoi, which needs those views to highlight the current category. loadPoi
 * clears the map, re-centres on the building, marks it and asks the server for places within 800
 * metres; the reply adds one marker per place with the category's icon. A location listener shows
 * the device's position and stops locating after each fix, and onDestroy detaches it.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.beldanor.appv2.model.PublicPlace;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.IHTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BuildingSurroundMapActivity extends AppCompatActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Building coordinates from the intent; a missing extra gives 0, and loadPoi sends these
     * values as the search centre.
     */
    Double lat;
    Double lng;
    LinearLayout layoutPlanning;
    LinearLayout layoutDegree;
    LinearLayout layoutSubway;
    LinearLayout layoutHospital;
    LinearLayout layoutShopping;
    LinearLayout layoutSight;
    ImageButton btnPlanning;
    ImageButton btnDegree;
    ImageButton btnSubway;
    ImageButton btnHospital;
    ImageButton btnShopping;
    ImageButton btnSight;
    TextView textPlanning;
    TextView textDegree;
    TextView textSubway;
    TextView textHospital;
    TextView textShopping;
    TextView textSight;
    /**
     * Category code shared by the buttons, the highlight in loadPoi, the request and the marker
     * icon choice; it defaults to "PP_DEGREE" when the intent has none.
     */
    String surroundMapType;
    String buildingName;
    String houseId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_surround_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CustomizeHelper.registBackBtn(this, null);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 设置地图屏幕元素界面信息
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);//设置俯视操作取消
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);//设置旋转移动取消
        baiduMap.getUiSettings().setCompassEnabled(true);//设置指南针
        lat = getIntent().getDoubleExtra("lat",0);
        lng = getIntent().getDoubleExtra("lng", 0);
        surroundMapType = getIntent().getStringExtra("surroundMapType");
        if(surroundMapType == null) surroundMapType = "PP_DEGREE";
        buildingName = getIntent().getStringExtra("buildingName");
        houseId = getIntent().getStringExtra("houseId");
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker this screen adds carries a Bundle with a "title" key, the
                // building's name or the place's name, which becomes the popup text.
                String title = marker.getExtraInfo().getString("title");
                IHTextView view = new IHTextView(BuildingSurroundMapActivity.this);
                view.setText(title);
                view.setGravity(Gravity.CENTER);
                view.setPadding(20, 0, 20, 10);
                view.setBackgroundResource(R.drawable.ic_bg_map_popup);
                //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -80);
                //显示InfoWindow
                baiduMap.showInfoWindow(mInfoWindow);
                return false;
            }
        });
        // These views must be found before loadPoi runs at the end of onCreate, because it sets
        // selection and colour on them.
        layoutPlanning = (LinearLayout) findViewById(R.id.layoutPlanning);
        layoutDegree = (LinearLayout) findViewById(R.id.layoutDegree);
        layoutSubway = (LinearLayout) findViewById(R.id.layoutSubway);
        layoutHospital = (LinearLayout) findViewById(R.id.layoutHospital);
        layoutShopping = (LinearLayout) findViewById(R.id.layoutShopping);
        layoutSight = (LinearLayout) findViewById(R.id.layoutSight);
        btnPlanning = (ImageButton) findViewById(R.id.btnPlanning);
        btnDegree = (ImageButton) findViewById(R.id.btnDegree);
        btnSubway = (ImageButton) findViewById(R.id.btnSubway);
        btnSight = (ImageButton) findViewById(R.id.btnSight);
        btnShopping = (ImageButton) findViewById(R.id.btnShopping);
        btnHospital = (ImageButton) findViewById(R.id.btnHospital);
        textPlanning = (TextView) findViewById(R.id.textPlanning);
        textDegree = (TextView) findViewById(R.id.textDegree);
        textSubway = (TextView) findViewById(R.id.textSubway);
        textHospital = (TextView) findViewById(R.id.textHospital);
        textShopping = (TextView) findViewById(R.id.textShopping);
        textSight = (TextView) findViewById(R.id.textSight);
        bindSurroundMapBtnClick(R.id.btnPlanning);
        bindSurroundMapBtnClick(R.id.btnDegree);
        bindSurroundMapBtnClick(R.id.btnSubway);
        bindSurroundMapBtnClick(R.id.btnHospital);
        bindSurroundMapBtnClick(R.id.btnShopping);
        bindSurroundMapBtnClick(R.id.btnSight);
        mapView.showZoomControls(false);
        // myListener receives the device's position; onDestroy unregisters this same instance.
        IHMapUtils.getInstance().locate(myListener);
        findViewById(R.id.btnZoom0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap changes the current zoom by one level, e.g. 17 becomes 16 here and 18
                // on the zoom-in button.
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom-1));
            }
        });
        findViewById(R.id.btnZoom1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom+1));
            }
        });
        findViewById(R.id.btnReloc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHMapUtils.getInstance().reLocate();
            }
        });
        loadPoi();
    }

    /**
     * Stops locating and takes the listener off the app-wide location client, which would
     * otherwise keep this screen; then releases the map view.
     */
    @Override
    protected void onDestroy() {
        IHMapUtils.getInstance().stopLocate();
        IHMapUtils.getInstance().mLocationClient.unRegisterLocationListener(myListener);
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * btnCode is captured by the click listener, so each of the six buttons maps to its own
     * category code.
     */
    private void bindSurroundMapBtnClick(int btnCode){
        ImageButton btn = (ImageButton) findViewById(btnCode);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six buttons and labels are reset first, so exactly one ends up highlighted
                // after loadPoi runs.
                btnPlanning.setSelected(false);
                btnDegree.setSelected(false);
                btnSubway.setSelected(false);
                btnSight.setSelected(false);
                btnShopping.setSelected(false);
                btnHospital.setSelected(false);
                textPlanning.setTextColor(getResources().getColor(R.color.common_title_color));
                textDegree.setTextColor(getResources().getColor(R.color.common_title_color));
                textSubway.setTextColor(getResources().getColor(R.color.common_title_color));
                textHospital.setTextColor(getResources().getColor(R.color.common_title_color));
                textShopping.setTextColor(getResources().getColor(R.color.common_title_color));
                textSight.setTextColor(getResources().getColor(R.color.common_title_color));
                if(btnCode == R.id.btnPlanning){
                    surroundMapType = "PP_PLANNING";
                }else if(btnCode == R.id.btnDegree){
                    surroundMapType = "PP_DEGREE";
                }else if(btnCode == R.id.btnSubway){
                    surroundMapType = "PP_METRO";
                }else if(btnCode == R.id.btnSight){
                    surroundMapType = "PP_SIGHT";
                }else if(btnCode == R.id.btnShopping){
                    surroundMapType = "PP_SHOPPING";
                }else if(btnCode == R.id.btnHospital){
                    surroundMapType = "PP_HOSPITAL";
                }
                loadPoi();
            }
        });
    }

    private void loadPoi(){
        // Removes the previous category's markers and any open popup, so switching categories does
        // not stack markers.
        baiduMap.clear();
        if(surroundMapType.equals("PP_PLANNING")){
            btnPlanning.setSelected(true);
            textPlanning.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }else if(surroundMapType.equals("PP_DEGREE")){
            btnDegree.setSelected(true);
            textDegree.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }else if(surroundMapType.equals("PP_METRO")){
            btnSubway.setSelected(true);
            textSubway.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }else if(surroundMapType.equals("PP_SIGHT")){
            btnSight.setSelected(true);
            textSight.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }else if(surroundMapType.equals("PP_SHOPPING")){
            btnShopping.setSelected(true);
            textShopping.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }else if(surroundMapType.equals("PP_HOSPITAL")){
            btnHospital.setSelected(true);
            textHospital.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }
        // Centres on the building, not on the device, at zoom 17.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f);
        baiduMap.animateMapStatus(u);
        Bundle extra = new Bundle();
        extra.putString("title", buildingName);
        // The building is marked again on every load because clear above removed it.
        IHMapUtils.getInstance().addMarker(this, baiduMap, lat, lng, buildingName, extra, IHMapUtils.markerEnum.BUILDING);
        Map<String,String> params = new HashMap<String, String>();
        params.put("ppType", surroundMapType);
        params.put("lat",lat.toString());
        params.put("lng",lng.toString());
        // Search radius in metres, sent as a string with the category and the building
        // coordinates.
        params.put("radiusMeter","800");
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?buildingPoiList", params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a category the user has left since is dropped.
                if (!params.get("ppType").equals(surroundMapType)) {
                    return;
                }
                try {
                    // An empty body means no places for this category; only a toast is shown and
                    // the building marker stays alone.
                    if(response.trim().equals("")){
                        LogUtils.toast("暂无数据");
                    }else{
                        JSONArray arr = new JSONArray(response);
                        List<PublicPlace> ppList = JsonUtils.jsonToBean(arr, PublicPlace.class);
                        List list = new ArrayList();
                        int seq = 0;
                        for(PublicPlace pp : ppList){
                            seq ++;
                            // Each place's coordinates are wrapped and immediately unpacked again
                            // into the latitude and longitude passed to addMarker.
                            LatLng ll = new LatLng(pp.getLantitude(), pp.getLongitude());
                            Bundle b = new Bundle();
                            b.putString("title", pp.getName());
                            // The reply is for the category selected now, so its icon follows
                            // surroundMapType.
                            if(surroundMapType.equals("PP_DEGREE")){
                                IHMapUtils.addMarker(BuildingSurroundMapActivity.this, baiduMap, ll.latitude, ll.longitude, pp.getName(), b, IHMapUtils.markerEnum.POI_DEGREE);
                            }else if(surroundMapType.equals("PP_SHOPPING")){
                                IHMapUtils.addMarker(BuildingSurroundMapActivity.this, baiduMap, ll.latitude, ll.longitude, pp.getName(), b, IHMapUtils.markerEnum.POI_SHOPPING);
                            }else if(surroundMapType.equals("PP_HOSPITAL")){
                                IHMapUtils.addMarker(BuildingSurroundMapActivity.this, baiduMap, ll.latitude, ll.longitude, pp.getName(), b, IHMapUtils.markerEnum.POI_HOSPITAL);
                            }else if(surroundMapType.equals("PP_METRO")){
                                IHMapUtils.addMarker(BuildingSurroundMapActivity.this, baiduMap, ll.latitude, ll.longitude, pp.getName(), b, IHMapUtils.markerEnum.POI_METRO);
                            }else if(surroundMapType.equals("PP_PLANNING")){
                                IHMapUtils.addMarker(BuildingSurroundMapActivity.this, baiduMap, ll.latitude, ll.longitude, pp.getName(), b, IHMapUtils.markerEnum.POI_PLANNING);
                            }else if(surroundMapType.equals("PP_SIGHT")){
                                IHMapUtils.addMarker(BuildingSurroundMapActivity.this, baiduMap, ll.latitude, ll.longitude, pp.getName(), b, IHMapUtils.markerEnum.POI_SIGHT);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.printStack(e);
                }
            }
        });
    }

    public BDLocationListener myListener = new MyLocationListener();
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.d("","BaiduMap locType:" + location.getLocType());
            baiduMap.setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16f);
            baiduMap.animateMapStatus(u);
            // Locating stops after the first fix handled, so the relocate button is needed to get
            // a newer position.
            IHMapUtils.getInstance().stopLocate();
        }
    }
}
