/*
 * Shows a paged, filterable list of houses and opens a detail screen when a row is tapped.
 * onCreateView reads the optional arguments, asks for one location fix and sets up the list. It
 * then fetches every filter option in one request. When that response arrives it fills the option
 * lists, builds the four popup menus from them and loads page 1. Each menu choice stores a key in
 * a field and calls onRefresh, which empties houseList and calls onLoadMore. onLoadMore turns all
 * stored keys into POST parameters and appends the returned page. The menus copy the option lists
 * when they are built, so they must be built only after the filter response has been parsed.
 */
package com.beldanor.appv2;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.model.KeyValueFilterItem;
import com.beldanor.appv2.model.KeyValueItem;
import com.beldanor.appv2.model.Result;
import com.beldanor.appv2.model.SimpleItem;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.FontUtils;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.widget.BtnGroupGenerator;
import com.beldanor.appv2.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the XListView listener: a pull-down calls onRefresh, and a pull-up or auto-load near the
 * end calls onLoadMore.
 */
public class HouseListFragment extends Fragment implements XListView.IXListViewListener {

    private XListView listView;
    /**
     * One shared overlay for all four popups. Each popup's show handler makes it visible, and each
     * dismiss listener hides it again.
     */
    private LinearLayout mask1;
    /**
     * Kept as fields so the click handlers can call notifyDataSetChanged after they swap the list
     * references the adapters read.
     */
    private DistrictMenuMiddleItemAdapter districtMenuMiddleItemAdapter;
    private DistrictMenuRightItemAdapter districtMenuRightItemAdapter;

    /**
     * Keys of the three left-column entries. They are compared with equals in the click handlers
     * and in onLoadMore.
     */
    private static final  String MENU_DISTRICT = "MENU_DISTRICT";
    private static final  String MENU_METRO = "MENU_METRO";
    private static final  String MENU_DISTANCE = "MENU_DISTANCE";

    /**
     * The three columns the district popup shows. Each adapter reads its field on every call, so a
     * handler switches a column's content by assigning a new list and notifying the adapter.
     */
    private List<KeyValueItem> districtMenuLeftList = new ArrayList<>();
    private List<KeyValueItem> districtMenuMiddleList = new ArrayList<>();
    private List<KeyValueItem> districtMenuRightList = new ArrayList<>();

    /**
     * Sources for the middle and right columns. The three middle lists are built once in
     * initDistrictMenu. The right-column responses for both district and metro mode are stored in
     * districtMenuRightListDistrict, which is rebuilt on each middle click.
     */
    private List<KeyValueItem> districtMenuMiddleListDistrict;
    private List<KeyValueItem> districtMenuRightListDistrict;
    private List<KeyValueItem> districtMenuMiddleListMetro;
    private List<KeyValueItem> districtMenuRightListMetro;
    private List<KeyValueItem> districtMenuMiddleListDistance;

    /**
     * Option lists for the two single-column popups. Index 0 of each is the "-1" entry that clears
     * the filter.
     */
    private List<KeyValueItem> houseTypeMenuList;
    private List<KeyValueItem> sumPriceMenuList;

    /**
     * Rows of the main list in display order. Each page is appended to it, and onRefresh empties
     * it.
     */
    private List<HouseInfo> houseList;
    private HouseListFragment.ItemAdapter itemAdapter;
    /**
     * Number of the last page requested. onLoadMore increments it before sending, and the
     * network-error branch decrements it again.
     */
    private int curPageNo;
    private ImageUtils imageUtils;
    /**
     * Both stay -1 when no arguments are given. callerType chooses which header views are hidden.
     * callerParams is sent as CALLER_PARAMS, and the value 2 makes each row show its tool bar.
     */
    private int callerType = -1;
    private int callerParams = -1;
    String shopDesc = null;
    String memberId = null;
    String agencyUserId = null;
    String buildingId = null;
    /**
     * A null value sends no parameter. Picking the "-1" entry in the matching popup stores null
     * rather than "-1".
     */
    String selectSumPriceRangeKey = null;
    String selectSourceType = null;

    /**
     * The left key stays null until the first left-column click, and while it is null onLoadMore
     * adds no district, metro or distance parameters.
     */
    String districtMenuLeftKey = null;
    String districtMenuMiddleKey = null;
    String districtMenuRightKey = null;

    /**
     * Both stay null until the location callback runs. The distance choices check them before
     * refreshing.
     */
    private Double lat = null;
    private Double lng = null;
    private String searchText = null;
    private String shopId = null;
    private String forShop = null;
    private String livingAreaId = null;

    /**
     * Filled once from the allHouseFilter response, one list per category. The popups copy from
     * these lists when they are built.
     */
    List<KeyValueFilterItem> districtItemList = new ArrayList<>();
    List<KeyValueFilterItem> subwayItemList = new ArrayList<>();
    List<KeyValueFilterItem> distanceItemList = new ArrayList<>();
    List<KeyValueFilterItem> sumPriceItemList = new ArrayList<>();
    List<KeyValueFilterItem> houseTypeItemList = new ArrayList<>();

    List<KeyValueFilterItem> orientItemList = new ArrayList<>();
    List<KeyValueFilterItem> houseAreaItemList = new ArrayList<>();
    List<KeyValueFilterItem> decoTagItemList = new ArrayList<>();
    List<KeyValueFilterItem> houseFeatureTagItemList = new ArrayList<>();
    /**
     * Holds the five button groups built by initMoreMenu. onLoadMore reads each group's current
     * selection on every request.
     */
    List<BtnGroupGenerator> btnGroupList = new ArrayList<>();

    /**
     * The float menu bar. Every popup opens as a drop-down below it.
     */
    private View anchor;

    /**
     * Dialog for the first load. The first response of any kind dismisses it and sets it to null,
     * so later loads skip it.
     */
    ProgressDialog firstProgress = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_house_list, container, false);

        // Created before any request is sent so that both the filter callbacks and the list
        // callbacks can close it.
        firstProgress = LogUtils.progressDialog(getActivity(), "正在加载数据", "请稍等...");

        Bundle fragParams = getArguments();

        anchor = view.findViewById(R.id.floatMenu);

        // Location runs independently of list loading. The first fix stops further updates and
        // stores the coordinates, so the first page may load before any position is known.
        IHMapUtils.getInstance().locate(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                IHMapUtils.getInstance().stopLocate();

                lat = bdLocation.getLatitude();
                lng = bdLocation.getLongitude();

            }
        });


        // Without arguments every caller field stays null and callerType stays -1, so all header
        // views keep their layout state.
        if(fragParams != null) {
            callerType = fragParams.getInt("CALLER_TYPE");

            // Each caller type hides a different part of the header: 3 swaps the district button
            // for the shop description, 2 hides the whole float menu and its divider line, and 1
            // hides only the district button.
            if(callerType == 3) {
                view.findViewById(R.id.btnDistrict).setVisibility(View.GONE);
                view.findViewById(R.id.txtShopDesc).setVisibility(View.VISIBLE);
            } else if(callerType == 2) {
                view.findViewById(R.id.floatMenu).setVisibility(View.GONE);
                view.findViewById(R.id.splitLine).setVisibility(View.GONE);
            } else if(callerType == 1) {
                view.findViewById(R.id.btnDistrict).setVisibility(View.GONE);
            }

            // Bundle.getInt returns 0 for a missing key, so an argument bundle without these keys
            // gives 0 rather than -1.
            callerParams = fragParams.getInt("CALLER_PARAMS");
            memberId = fragParams.getString("memberId");
            agencyUserId = fragParams.getString("agencyUserId");
            buildingId = fragParams.getString("buildingId");

            shopDesc = fragParams.getString("shopDesc");
            // The description text is set only when one was passed in.
            if(shopDesc != null) {
                ((TextView)view.findViewById(R.id.txtShopDescContent)).setText(shopDesc);
            }
            searchText = fragParams.getString("searchText");
            shopId = fragParams.getString("shopId");
            forShop = fragParams.getString("forShop");
            livingAreaId = fragParams.getString("livingAreaId");
        }

        // Page 0 means nothing has been loaded yet. onLoadMore increments the counter first, so
        // the first request asks for page 1.
        curPageNo = 0;
        houseList = new ArrayList<>();

        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST);

        itemAdapter = new HouseListFragment.ItemAdapter();
        listView = (XListView) view.findViewById(R.id.list_view);
        // Enables pull-down refresh, pull-up loading and automatic loading, all of which call back
        // into this fragment.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(StrUtils.getTime());

        // The adapter is attached while houseList is still empty, and rows appear once onLoadMore
        // notifies it.
        listView.setAdapter(itemAdapter);
        mask1 = (LinearLayout)view.findViewById(R.id.mask1);

        // The filter request sends no parameters.
        Map<String , String> params = new HashMap<String, String>();
        String url = Const.HOST + "/appv2.do?allHouseFilter";
        VolleyUtils.connect(Request.Method.POST, url, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response maps each category name to a list of maps. Each map is
                        // converted to a KeyValueFilterItem and added to the matching field list,
                        // in server order.
                        Map<String, List<Map>> map = JsonUtils.jsonToBean(response, Map.class);

                        List<Map> districtList = map.get("DISTRICT");
                        for(Map m : districtList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            districtItemList.add(kv);
                        }

                        List<Map> subwayList = map.get("SUBWAY");
                        for(Map m : subwayList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            subwayItemList.add(kv);
                        }

                        List<Map> distanceList = map.get("DISTANCE");
                        for(Map m : distanceList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            distanceItemList.add(kv);
                        }

                        List<Map> sumPriceList = map.get("HOUSE_SUM_PRICE");
                        for(Map m : sumPriceList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            sumPriceItemList.add(kv);
                        }

                        List<Map> houseTypeList = map.get("HOUSE_TYPE");
                        for(Map m : houseTypeList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            houseTypeItemList.add(kv);
                        }

                        List<Map> orientList = map.get("HOUSE_ORIENT");
                        for(Map m : orientList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            orientItemList.add(kv);
                        }

                        List<Map> houseAreaList = map.get("HOUSE_AREA");
                        for(Map m : houseAreaList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            houseAreaItemList.add(kv);
                        }

                        List<Map> decoList = map.get("HOUSE_DECO");
                        for(Map m : decoList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            decoTagItemList.add(kv);
                        }

                        List<Map> featureTagList = map.get("HOUSE_FEATURE_TAG");
                        for(Map m : featureTagList) {
                            KeyValueFilterItem kv = JsonUtils.jsonToBean(m, KeyValueFilterItem.class);
                            houseFeatureTagItemList.add(kv);
                        }

                        // The menus are built only here because each one copies the option lists
                        // parsed just above.
                        initDistrictMenu(view);
                        initHouseTypeMenu(view);
                        initSumPriceMenu(view);
                        initMoreMenu(view);

                        // The first page is requested only after the filters have arrived.
                        // curPageNo goes from 0 to 1.
                        onLoadMore();
                    }}, new Response.ErrorListener()  {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(firstProgress != null) {
                            firstProgress.dismiss();
                            firstProgress = null;
                        }
                    }});

        return view;
    }

    /**
     * Builds the three-column location popup. The left column picks a mode, the middle column
     * picks a district, metro line or distance, and in the first two modes the right column holds
     * the areas or stations fetched for that middle choice. A right-column click, or a distance
     * click, applies the filter.
     */
    private void initDistrictMenu(final View fragView) {

        LayoutInflater Inflater = LayoutInflater.from(getActivity());
        View popView = Inflater.inflate(R.layout.popup_house_list_district, null);
        // Full screen width, with a height that wraps the three lists.
        final PopupWindow popWinDistrict = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside touch, focus and a background drawable let a tap outside or the back key dismiss
        // the popup. ColorDrawable reads the int as ARGB with an alpha of 0, so the background
        // itself is transparent.
        popWinDistrict.setOutsideTouchable(true);
        popWinDistrict.setFocusable(true);

        final ColorDrawable dw = new ColorDrawable(0x6B6B6B);
        popWinDistrict.setBackgroundDrawable(dw);
        View btnDistrict = fragView.findViewById(R.id.btnDistrict);
        btnDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens below the anchor, shows the overlay and highlights the label and triangle.
                // The dismiss listener below undoes all three.
                popWinDistrict.showAsDropDown(anchor);
                mask1.setVisibility(View.VISIBLE);

                ((TextView) fragView.findViewById(R.id.labelDistrict)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((ImageView)fragView.findViewById(R.id.ic_tri_district)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_yellow));



            }
        });

        // Runs on every kind of dismissal, including the dismiss() calls after a selection, so the
        // header always returns to its normal colours.
        popWinDistrict.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onDismiss() {
                mask1.setVisibility(View.GONE);
                ((TextView) fragView.findViewById(R.id.labelDistrict)).setTextColor(getResources().getColor(R.color.common_title_color));
                ((ImageView)fragView.findViewById(R.id.ic_tri_district)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_black));
            }
        });

        ListView districtMenuLeftListView = (ListView) popView.findViewById(R.id.list_left);
        ListView districtMenuMiddleListView = (ListView) popView.findViewById(R.id.list_middle);
        ListView districtMenuRightListView = (ListView) popView.findViewById(R.id.list_right);

        // setup listener and data
        districtMenuLeftList = new ArrayList<>();
        // The left column has three fixed modes, and their keys decide how the middle and right
        // clicks behave.
        districtMenuLeftList.add(new KeyValueItem(MENU_DISTRICT, "区域"));
        districtMenuLeftList.add(new KeyValueItem(MENU_METRO, "地铁"));
        districtMenuLeftList.add(new KeyValueItem(MENU_DISTANCE, "距离"));

        // All lists are rebuilt each time the menu is built, and the middle and right columns
        // start empty until a left click.
        districtMenuMiddleList = new ArrayList<>();
        districtMenuMiddleListDistrict = new ArrayList<>();
        districtMenuMiddleListMetro = new ArrayList<>();
        districtMenuMiddleListDistance = new ArrayList<>();
        districtMenuRightList = new ArrayList<>();
        districtMenuRightListDistrict = new ArrayList<>();
        districtMenuRightListMetro = new ArrayList<>();

        // The "-1" entry comes first in every middle list, so server item i sits at position i +
        // 1.
        districtMenuMiddleListDistrict.add(new KeyValueItem("-1", "不限"));
        for(KeyValueFilterItem filterItem : districtItemList) {
            districtMenuMiddleListDistrict.add(new KeyValueItem(filterItem.getKey(), filterItem.getValue()));
        }

        districtMenuMiddleListMetro.add(new KeyValueItem("-1", "不限"));
        for(KeyValueFilterItem filterItem : subwayItemList) {
            districtMenuMiddleListMetro.add(new KeyValueItem(filterItem.getKey(), filterItem.getValue()));
        }

        districtMenuMiddleListDistance.add(new KeyValueItem("-1", "不限"));
        for(KeyValueFilterItem filterItem : distanceItemList) {
            districtMenuMiddleListDistance.add(new KeyValueItem(filterItem.getKey(), filterItem.getValue()));
        }

        // Each adapter reads its column field live, so a column changes by assigning the field and
        // calling notifyDataSetChanged.
        districtMenuRightItemAdapter = new DistrictMenuRightItemAdapter();
        districtMenuMiddleItemAdapter = new DistrictMenuMiddleItemAdapter();

        districtMenuLeftListView.setAdapter(new DistrictMenuLeftItemAdapter());
        districtMenuRightListView.setAdapter(districtMenuRightItemAdapter);
        districtMenuMiddleListView.setAdapter(districtMenuMiddleItemAdapter);

        districtMenuLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Both other columns are emptied first, so a right column from an earlier mode
                // never stays next to a new middle list.
                districtMenuMiddleList = new ArrayList<>();
                districtMenuMiddleItemAdapter.notifyDataSetChanged();
                districtMenuRightList = new ArrayList<>();
                districtMenuRightItemAdapter.notifyDataSetChanged();

                // getItemId returns the position, so id indexes the list directly.
                districtMenuLeftKey = districtMenuLeftList.get((int)id).getKey();
                String districtMenuLeftValue = districtMenuLeftList.get((int) id).getStringValue();

                // Points the middle column at the prepared list for the chosen mode. An unknown
                // key would leave it as the empty list assigned above.
                if (districtMenuLeftKey.equals(MENU_DISTRICT)) {
                    districtMenuMiddleList = districtMenuMiddleListDistrict;
                } else if (districtMenuLeftKey.equals(MENU_METRO)) {
                    districtMenuMiddleList = districtMenuMiddleListMetro;
                } else if (districtMenuLeftKey.equals(MENU_DISTANCE)) {
                    districtMenuMiddleList = districtMenuMiddleListDistance;
                }
                districtMenuMiddleItemAdapter.notifyDataSetChanged();

            }
        });

        // The middle column is empty until a left item is picked, so districtMenuLeftKey is set
        // whenever this handler runs.
        districtMenuMiddleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The right column is emptied before any request, so its old entries vanish while
                // the new ones load.
                districtMenuRightList = new ArrayList<>();
                districtMenuRightItemAdapter.notifyDataSetChanged();
                final String key =  districtMenuMiddleList.get((int)id).getKey();
                districtMenuMiddleKey = key;
                // District mode asks the server for the areas of the chosen district. The reply is
                // a JSON array of id and name pairs that becomes the right column, with "-1"
                // placed first.
                if(districtMenuLeftKey.equals(MENU_DISTRICT)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("districtId", key );
                    String url = Const.HOST + "/appv2.do?areaList";
                    VolleyUtils.connect(Request.Method.POST, url, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<SimpleItem> simpleItemList = JsonUtils.jsonToBean(arr, SimpleItem.class);
                                districtMenuRightListDistrict = new ArrayList<>();
                                districtMenuRightListDistrict.add(new KeyValueItem("-1", "不限"));
                                for(SimpleItem simpleItem : simpleItemList) {
                                    KeyValueItem kv = new KeyValueItem(simpleItem.getId(), simpleItem.getName());
                                    districtMenuRightListDistrict.add(kv);
                                }
                                districtMenuRightList = districtMenuRightListDistrict;
                                districtMenuRightItemAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                LogUtils.printStack(e);
                            }
                        }});
                }else if(districtMenuLeftKey.equals(MENU_METRO)) {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("raillineId", key );
                    String url = Const.HOST + "/appv2.do?railStationList";
                    VolleyUtils.connect(Request.Method.POST, url, params, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<SimpleItem> simpleItemList = JsonUtils.jsonToBean(arr, SimpleItem.class);
                                districtMenuRightListDistrict = new ArrayList<>();
                                districtMenuRightListDistrict.add(new KeyValueItem("-1", "不限"));
                                for(SimpleItem simpleItem : simpleItemList) {
                                    KeyValueItem kv = new KeyValueItem(simpleItem.getId(), simpleItem.getName());
                                    districtMenuRightListDistrict.add(kv);
                                }
                                districtMenuRightList = districtMenuRightListDistrict;
                                districtMenuRightItemAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                LogUtils.printStack(e);
                            }
                        }});
                }else if(districtMenuLeftKey.equals(MENU_DISTANCE)) {
                    // The distance mode has no right column. Picking a distance applies at once,
                    // updates the label, refreshes the list and closes the popup (once located).
                    String value = districtMenuMiddleList.get((int) id).getStringValue();
                    ((TextView)fragView.findViewById(R.id.labelDistrict)).setText(value);

                    // "-1" is stored as null, so onLoadMore sends no distance parameters for the
                    // unrestricted entry.
                    if(key.equals("-1")) {
                        districtMenuMiddleKey = null;
                    } else {
                        districtMenuMiddleKey = key;
                    }

                    // A refresh is refused until a location fix has arrived. The popup stays
                    // open so the user can pick again later.
                    if(lat == null || lng == null) {
                        LogUtils.toast("定位失败暂时无法按距离查询");
                    } else {
                        onRefresh();
                        popWinDistrict.dismiss();
                    }
                }
            }
        });

        // Applies an area or station choice. The label shows the chosen name, "-1" clears the
        // right key, and onLoadMore then falls back to the middle key. For example, district "12"
        // with area "-1" sends districtId=12, while area "34" sends areaId=34.
        districtMenuRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String key =  districtMenuRightList.get((int)id).getKey();
                String value = districtMenuRightList.get((int)id).getStringValue();

                ((TextView)fragView.findViewById(R.id.labelDistrict)).setText(value);
                districtMenuRightKey = key;
                if(key.equals("-1")) {
                    districtMenuRightKey = null;
                } else {
                    districtMenuRightKey = key;
                }

                // Applies the same location check as the distance branch of the middle column.
                // When the check fails the popup stays open.
                if(districtMenuLeftKey.equals(MENU_DISTANCE) && (lat == null || lng == null)) {
                    LogUtils.toast("定位失败暂时无法按距离查询");
                } else {
                    onRefresh();
                    popWinDistrict.dismiss();
                }
            }
        });
    }

    /**
     * Builds the source-type popup: one list with four fixed entries, each of which refreshes at
     * once when picked.
     */
    private void initHouseTypeMenu(final View fragView) {

        LayoutInflater Inflater = LayoutInflater.from(getActivity());
        View popView = Inflater.inflate(R.layout.popup_house_list_house_type, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        final ColorDrawable dw = new ColorDrawable(0x6B6B6B);
        popupWindow.setBackgroundDrawable(dw);
        View btnHouseType = fragView.findViewById(R.id.btnIhomeHouseType);
        btnHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(anchor);
                mask1.setVisibility(View.VISIBLE);
                ((TextView) fragView.findViewById(R.id.labelIhomeHouseType)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((ImageView)fragView.findViewById(R.id.ic_tri_ihome_house_type)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_yellow));
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onDismiss() {
                mask1.setVisibility(View.GONE);
                ((TextView) fragView.findViewById(R.id.labelIhomeHouseType)).setTextColor(getResources().getColor(R.color.common_title_color));
                ((ImageView)fragView.findViewById(R.id.ic_tri_ihome_house_type)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_black));
            }
        });

        ListView listView = (ListView) popView.findViewById(R.id.list_view);

        // setup listener and data
        houseTypeMenuList = new ArrayList<>();
        // The key of the chosen entry is sent as selectSourceType, and "-1" sends nothing.
        houseTypeMenuList.add(new KeyValueItem("-1", "所有房源"));
        houseTypeMenuList.add(new KeyValueItem("1", "爱home房源"));
        houseTypeMenuList.add(new KeyValueItem("2", "中介房源"));
        houseTypeMenuList.add(new KeyValueItem("3", "业主房源"));


        listView.setAdapter(new HouseListFragment.HouseTypeMenuItemAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String key =  houseTypeMenuList.get((int)id).getKey();
                String value = houseTypeMenuList.get((int)id).getStringValue();

                ((TextView)fragView.findViewById(R.id.labelIhomeHouseType)).setText(value);
                // "-1" is stored as null, so all source types are listed.
                selectSourceType = key;
                if(key.equals("-1")) {
                    selectSourceType = null;
                } else {
                    selectSourceType = key;
                }

                onRefresh();
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Builds the total-price popup with the same layout as the source-type popup. Its options come
     * from the HOUSE_SUM_PRICE category, with "-1" first.
     */
    private void initSumPriceMenu(final View fragView) {

        LayoutInflater Inflater = LayoutInflater.from(getActivity());
        View popView = Inflater.inflate(R.layout.popup_house_list_house_type, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        final ColorDrawable dw = new ColorDrawable(0x6B6B6B);
        popupWindow.setBackgroundDrawable(dw);
        View btnSumPrice = fragView.findViewById(R.id.btnSumPrice);
        btnSumPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(anchor);
                mask1.setVisibility(View.VISIBLE);
                ((TextView) fragView.findViewById(R.id.labelSumPrice)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((ImageView)fragView.findViewById(R.id.ic_tri_sum_price)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_yellow));
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onDismiss() {
                mask1.setVisibility(View.GONE);
                ((TextView) fragView.findViewById(R.id.labelSumPrice)).setTextColor(getResources().getColor(R.color.common_title_color));
                ((ImageView)fragView.findViewById(R.id.ic_tri_sum_price)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_black));
            }
        });

        ListView listView = (ListView) popView.findViewById(R.id.list_view);

        // setup listener and data
        sumPriceMenuList = new ArrayList<>();
        sumPriceMenuList.add(new KeyValueItem("-1", "不限"));
        for(KeyValueFilterItem filterItem : sumPriceItemList) {
            sumPriceMenuList.add(new KeyValueItem(filterItem.getKey(), filterItem.getValue()));
        }

        listView.setAdapter(new HouseListFragment.SumPriceMenuItemAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String key =  sumPriceMenuList.get((int)id).getKey();
                String value = sumPriceMenuList.get((int)id).getStringValue();

                ((TextView)fragView.findViewById(R.id.labelSumPrice)).setText(value);
                // The chosen key is sent as selectSumPriceRangeKey on the refresh below, and "-1"
                // sends nothing.
                if(key.equals("-1")) {
                    selectSumPriceRangeKey = null;
                } else {
                    selectSumPriceRangeKey = key;
                }

                onRefresh();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the popup for the remaining filters, which is 300 dp high and holds five button
     * groups. Unlike the other popups, a tap on a button applies nothing; only the submit button
     * refreshes.
     */
    private void initMoreMenu(final View view) {
        LayoutInflater Inflater = LayoutInflater.from(getActivity());
        View popView = Inflater.inflate(R.layout.popup_house_list_more, null);
        // FontUtils.dip2px converts the fixed height to pixels for the current screen density.
        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, FontUtils.dip2px(getActivity(), 300.0F));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        final ColorDrawable dw = new ColorDrawable(0x6B6B6B);
        popupWindow.setBackgroundDrawable(dw);
        View btnMore = view.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(anchor);
                mask1.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.labelMore)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((ImageView)view.findViewById(R.id.ic_tri_more)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_yellow));
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onDismiss() {
                mask1.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.labelMore)).setTextColor(getResources().getColor(R.color.common_title_color));
                ((ImageView)view.findViewById(R.id.ic_tri_more)).setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_pop_down_triangle_black));
            }
        });

        LinearLayout btnGroupRoomRoot = (LinearLayout)popView.findViewById(R.id.btnGroupRoomRoot);
        // The group-type string passed here is what onLoadMore matches to pick the parameter name,
        // such as roomsKey for the rooms group.
        BtnGroupGenerator btnGroup = new BtnGroupGenerator(getActivity(), btnGroupRoomRoot, houseTypeItemList, "GROUP_TYPE_ROOMS", true);
        btnGroupList.add(btnGroup);

        LinearLayout btnGroupOrientRoot = (LinearLayout)popView.findViewById(R.id.btnGroupOrientRoot);
        BtnGroupGenerator btnGroupOrient = new BtnGroupGenerator(getActivity(),btnGroupOrientRoot, orientItemList, "GROUP_TYPE_ORIENT", true);
        btnGroupList.add(btnGroupOrient);

        LinearLayout btnGroupHouseAreaRoot = (LinearLayout)popView.findViewById(R.id.btnGroupHouseAreaRoot);
        BtnGroupGenerator btnGroupHouseArea = new BtnGroupGenerator(getActivity(),btnGroupHouseAreaRoot, houseAreaItemList, "GROUP_TYPE_HOUSE_AREA", false);
        btnGroupList.add(btnGroupHouseArea);

        LinearLayout btnGroupHouseDecoRoot = (LinearLayout)popView.findViewById(R.id.btnGroupHouseDecoRoot);
        BtnGroupGenerator btnGroupHouseDeco = new BtnGroupGenerator(getActivity(),btnGroupHouseDecoRoot, decoTagItemList, "GROUP_TYPE_HOUSE_DECO", true);
        btnGroupList.add(btnGroupHouseDeco);


        LinearLayout btnGroupHouseFeatureTagRoot = (LinearLayout)popView.findViewById(R.id.btnGroupHouseFeatureTagRoot);
        BtnGroupGenerator btnGroupHouseFeatureTag = new BtnGroupGenerator(getActivity(),btnGroupHouseFeatureTagRoot, houseFeatureTagItemList, "GROUP_TYPE_HOUSE_FEATURE_TAG", true);
        btnGroupList.add(btnGroupHouseFeatureTag);

        // Closing this popup without submitting keeps the button selections in their groups, and
        // the next refresh from any menu sends them.
        popView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Starts a new search from page 1 with the current filters. The list, adapter, paging and
     * pull-load state are all reset before the request.
     */
    @Override
    public void onRefresh() {

        houseList.clear();
        // A new adapter is assigned to the field, so the callback in onLoadMore notifies the
        // adapter that is attached.
        itemAdapter = new HouseListFragment.ItemAdapter();
        listView.setAdapter(itemAdapter);
        // Re-enabled because an earlier short or failed page may have turned pull-load off.
        listView.setPullLoadEnable(true);
        // Reset to 0 so onLoadMore asks for page 1.
        curPageNo = 0;
        onLoadMore();

        // Set right after the request is sent, so it marks when the refresh started, not when it
        // finished.
        listView.setRefreshTime(StrUtils.getTime());
    }

    /**
     * Requests the next page with every active filter and appends the rows when they arrive. For
     * example, the second load with source type "2" sends page=2, rows=20, selectSourceType=2 and,
     * when set, cityId.
     */
    @Override
    public void onLoadMore() {
        Map<String, String> params = new HashMap<String, String>();
        // Incremented before sending. The error listener undoes this so the same page is asked for
        // again.
        curPageNo = curPageNo + 1;
        params.put("page", Integer.toString(curPageNo));
        // The page size of 20 matches the list.size() < 20 check in the response handler.
        params.put("rows", "20");
        // Any of the three caller ids adds CALLER_PARAMS. When several are set, the later put just
        // writes the same value again.
        if(this.memberId != null) {
            params.put("memberId", memberId);
            params.put("CALLER_PARAMS", String.valueOf(callerParams));
        }

        if(this.buildingId != null) {
            params.put("buildingId", buildingId);
            params.put("CALLER_PARAMS", String.valueOf(callerParams));
        }
        if(this.agencyUserId != null) {
            params.put("agencyUserId", agencyUserId);
            params.put("CALLER_PARAMS", String.valueOf(callerParams));
        }

        if(shopId != null) {
            params.put("shopId", shopId);
        }

        // A living area's houses, as HouseListActivity forwards them.
        if(livingAreaId != null) {
            params.put("forShop", forShop);
            params.put("livingAreaId", livingAreaId);
        }

        if(selectSourceType != null) {
            params.put("selectSourceType", selectSourceType);
        }

        if(selectSumPriceRangeKey != null) {
            params.put("selectSumPriceRangeKey", selectSumPriceRangeKey);
        }

        // A blank or whitespace-only search text is not sent.
        if(searchText != null && !searchText.trim().equals("")) {
            params.put("searchText", searchText);
        }

        // Only the mode chosen in the left column sends parameters. In district and metro mode a
        // right-column key takes precedence over the middle one, and the middle key is used only
        // when no right key is set.
        if(districtMenuLeftKey != null) {

            if(districtMenuLeftKey.equals(MENU_DISTRICT)) {

                if(districtMenuRightKey != null && districtMenuRightKey != "-1") {
                    params.put("areaId", districtMenuRightKey);
                } else if(districtMenuRightKey == null && districtMenuMiddleKey!= null && districtMenuMiddleKey != "-1") {
                    params.put("districtId", districtMenuMiddleKey);
                }
            } else if(districtMenuLeftKey.equals(MENU_METRO)) {
                if(districtMenuRightKey != null && districtMenuRightKey != "-1") {
                    params.put("stationId", districtMenuRightKey);
                } else if(districtMenuRightKey == null && districtMenuMiddleKey != null && districtMenuMiddleKey != "-1") {
                    params.put("railLineId", districtMenuMiddleKey);
                }
            } else if(districtMenuLeftKey.equals(MENU_DISTANCE)) {
                // The distance is picked in the middle column and measured from the location fix.
                if(districtMenuMiddleKey != null && districtMenuMiddleKey != "-1") {
                    params.put("distanceKey", districtMenuMiddleKey);
                    params.put("lat", String.valueOf(lat));
                    params.put("lng", String.valueOf(lng));
                }
            }
        }

        // Each group's current selection is converted by StrUtils.kvToString. A null result adds
        // no parameter for that group.
        for(BtnGroupGenerator btnGroup : btnGroupList) {
            if(btnGroup.groupType == "GROUP_TYPE_ROOMS") {
                String pStr = StrUtils.kvToString(btnGroup.selectedList);
                if(pStr != null) {
                    params.put("roomsKey", pStr);
                }
            } else if(btnGroup.groupType == "GROUP_TYPE_ORIENT") {
                String pStr = StrUtils.kvToString(btnGroup.selectedList);
                if(pStr != null) {
                    params.put("orientKey", pStr);
                }
            } else if(btnGroup.groupType == "GROUP_TYPE_HOUSE_AREA") {
                String pStr = StrUtils.kvToString(btnGroup.selectedList);
                if(pStr != null) {
                    params.put("houseAreaKey", pStr);
                }
            } else if(btnGroup.groupType == "GROUP_TYPE_HOUSE_DECO") {
                String pStr = StrUtils.kvToString(btnGroup.selectedList);
                if(pStr != null) {
                    params.put("houseDecoKey", pStr);
                }
            } else if(btnGroup.groupType == "GROUP_TYPE_HOUSE_FEATURE_TAG") {
                String pStr = StrUtils.kvToString(btnGroup.selectedList);
                if(pStr != null) {
                    params.put("houseFeatureKey", pStr);
                }
            }
        }
        // Sent only when the app has a current city.
        if(AppContext.getInstance().getCityId() != null) {
            params.put("cityId", AppContext.getInstance().getCityId());
        }
        String url = Const.HOST + "/appv2.do?houseList";
        VolleyUtils.connect(Request.Method.POST, url, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response that fails the validity check shows "暂无数据" and closes the
                            // first-load dialog. houseList is left as it was; the indicators stop
                            // and pull-load is turned off, as no further page follows.
                            if(!JsonUtils.isValid(response)) {
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                listView.setPullLoadEnable(false);
                                if(firstProgress != null) {
                                    firstProgress.dismiss();
                                    firstProgress = null;
                                }
                                LogUtils.toast("暂无数据");
                            }  else {
                                JSONArray arr = new JSONArray(response);

                                // Each element of the array becomes one HouseInfo, in server
                                // order.
                                List<HouseInfo> list = JsonUtils.jsonToBean(arr, HouseInfo.class);
                                // fewer rows than the page size means the last page was reached
                                if(list.size() < 20) {
                                    listView.setPullLoadEnable(false);
                                }

                                // Rows are appended after those already loaded, so page n follows
                                // page n - 1, and each id is written to the log.
                                for(int i = 0;i < list.size();i++) {
                                    Log.e("----houseId_0", "houseId_0:"+list.get(i).getId());
                                    HouseInfo info = list.get(i);
                                    houseList.add(info);
                                }

                                for(int i = 0;i < houseList.size();i++) {
                                    Log.e("----houseId", "houseId:"+houseList.get(i).getId());
                                }
                                // Tells the attached adapter that houseList has grown.
                                itemAdapter.notifyDataSetChanged();

                                listView.stopRefresh();
                                listView.stopLoadMore();
                                if(firstProgress != null) {
                                    firstProgress.dismiss();
                                    firstProgress = null;
                                }
                            }
                        } catch (JSONException e){
                            // A JSON parse failure is logged and ends loading as an invalid
                            // response does. The first-load dialog is still closed so the screen
                            // does not stay blocked.
                            LogUtils.printStack(e);
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            listView.setPullLoadEnable(false);
                            if(firstProgress != null) {
                                firstProgress.dismiss();
                                firstProgress = null;
                            }
                        }
                    }}, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The page did not arrive, so the next load asks for it again.
                        curPageNo = curPageNo - 1;
                        // Pull-load stays enabled here, unlike in the invalid-response and
                        // parse-failure branches, so the user can pull up again to retry.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if(firstProgress != null) {
                            firstProgress.dismiss();
                            firstProgress = null;
                        }
                    }});
    }

    /**
     * Adapter for the left column. Like every menu adapter below, it reads its list field on each
     * call and returns the position as the id, which the click handlers use as an index.
     */
    class DistrictMenuLeftItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return districtMenuLeftList.size();
        }

        @Override
        public Object getItem(int position) {
            return districtMenuLeftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: the text view is looked up once per inflated row and
            // stored in the tag, then read back for recycled rows.
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.popup_item_house_list_district, parent, false);
                holder = new ViewHolder();
                holder.text1 = (TextView)convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            KeyValueItem item = districtMenuLeftList.get(position);
            holder.text1.setText(item.getStringValue());
            return convertView;
        }

        private class ViewHolder {
            public TextView text1;
        }
    }

    /**
     * Adapter for the middle column. It follows whichever list districtMenuMiddleList points to at
     * the moment.
     */
    class DistrictMenuMiddleItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return districtMenuMiddleList.size();
        }

        @Override
        public Object getItem(int position) {
            return districtMenuMiddleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.popup_item_house_list_district, parent, false);
                holder = new ViewHolder();
                holder.text1 = (TextView)convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            KeyValueItem item = districtMenuMiddleList.get(position);
            holder.text1.setText(item.getStringValue());
            return convertView;
        }

        private class ViewHolder {
            public TextView text1;
        }
    }

    /**
     * Adapter for the right column. It shows the areas or stations stored by the last successful
     * middle-click response.
     */
    class DistrictMenuRightItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return districtMenuRightList.size();
        }

        @Override
        public Object getItem(int position) {
            return districtMenuRightList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.popup_item_house_list_district, parent, false);
                holder = new ViewHolder();
                holder.text1 = (TextView)convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            KeyValueItem item = districtMenuRightList.get(position);
            holder.text1.setText(item.getStringValue());
            return convertView;
        }

        private class ViewHolder {
            public TextView text1;
        }
    }

    /**
     * Adapter for the fixed source-type options. It reuses the district item layout.
     */
    class HouseTypeMenuItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return houseTypeMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return houseTypeMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.popup_item_house_list_district, parent, false);
                holder = new ViewHolder();
                holder.text1 = (TextView)convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            KeyValueItem item = houseTypeMenuList.get(position);
            holder.text1.setText(item.getStringValue());
            return convertView;
        }

        private class ViewHolder {
            public TextView text1;
        }
    }

    /**
     * Adapter for the total-price options built from the server categories.
     */
    class SumPriceMenuItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sumPriceMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return sumPriceMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.popup_item_house_list_district, parent, false);
                holder = new ViewHolder();
                holder.text1 = (TextView)convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            KeyValueItem item = sumPriceMenuList.get(position);
            holder.text1.setText(item.getStringValue());
            return convertView;
        }

        private class ViewHolder {
            public TextView text1;
        }
    }

    /**
     * Adapter for the main list rows. Each row shows the image, name, building, rooms and area,
     * unit and total price, and up to a fixed number of tags. It also sets the click actions for
     * opening a house and for the two status buttons.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return houseList.size();
        }

        @Override
        public Object getItem(int position) {
            return houseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if(convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_house_list, parent, false);
                holder = new ViewHolder();
                holder.imgMain = (ImageView)view.findViewById(R.id.imgMain);
                holder.buildingName = (TextView)view.findViewById(R.id.buildingName);
                holder.buildingText = (TextView)view.findViewById(R.id.buildingText);
                holder.title = (TextView)view.findViewById(R.id.title);
                holder.totalPrice = (TextView)view.findViewById(R.id.totalPrice);
                holder.rowParent = (LinearLayout)view.findViewById(R.id.rowParent);
                holder.buildPrice = (TextView)view.findViewById(R.id.buildingPrice);
                // Decided only when a row is inflated. callerParams does not change after
                // onCreateView, so recycled rows always match.
                if(callerParams == 2) {
                    view.findViewById(R.id.itemToolBar).setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            HouseInfo house = houseList.get(position);
            Log.e("----house.getId", "house.getId:"+house.getId());
            // The image is loaded only when the URL is non-null, non-blank and not the literal
            // text "null".
            if(house.getMainImage() != null
                    && !house.getMainImage().equals("null")
                    && house.getMainImage().trim().length() > 0 ) {

                imageUtils.load(house.getMainImage(), holder.imgMain);

            }

            holder.title.setText(house.getName());
            holder.buildingName.setText(house.getBuildingName());
            // Shows rooms and halls, then the area followed by 平, for example "3室2厅 89.5平".
            holder.buildingText.setText(house.getRoomHalls() + " " + house.getHouseArea() + "平");

            // intValue drops the fraction, so 35210.7 is shown as "35210元/平".
            int unitPrice = house.getUnitPrice().intValue();
            holder.buildPrice.setText(unitPrice + "元/平");
            // Sum price is shown in 万 with the fraction dropped, so 325.8 is shown as "325万". When
            // sum price is null, the text is cleared so a recycled row keeps no earlier price.
            if(house.getSumPrice() != null) {
                holder.totalPrice.setText(house.getSumPrice().intValue() + "万");
            } else {
                holder.totalPrice.setText("");
            }

            // Recycled rows still hold the previous house's tags, so the container is emptied
            // before it is refilled.
            holder.rowParent.removeAllViews();

            // The counter is raised before the check, so with a limit of 3 the first three tags
            // are added and the fourth stops the loop.
            int tagCount = 0;
            if(house.getTags() != null) {
                for(String tag : house.getTags()) {
                    tagCount++;
                    if(tagCount > Const.MAX_HOUSE_LIST_TAG_COUNT) break;
                    View houseTagView = getActivity().getLayoutInflater().inflate(R.layout.item_building_tag_dark, parent, false);
                    ((TextView)houseTagView.findViewById(R.id.buildingTag)).setText(tag);
                    holder.rowParent.addView(houseTagView);
                }
            }

            // Listeners are set again on every bind because rows are recycled. The captured
            // position is used to re-read the house when the row is clicked.
            view.findViewById(R.id.houseContent).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HouseInfo house = (HouseInfo)getItem(position);
                    String houseIdFinal = house.getId().toString();
                    Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
                    Log.e("----houseId_1", "houseId_1:"+houseIdFinal);
                    intent.putExtra("houseId", houseIdFinal);


                    HouseListFragment.this.startActivity(intent);

                }
            });

            // Sends the house id to the reactive endpoint. On success it shows the server message
            // and reloads the list from page 1. On failure, or when success is false, nothing
            // changes.
            View btnHouseReactive = view.findViewById(R.id.btnHouseReactive);
            btnHouseReactive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final HouseInfo house = (HouseInfo)getItem(position);
                    String houseIdFinal = house.getId().toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("houseId", houseIdFinal);
                    String url = Const.HOST + "/appv2.do?houseReactive";
                    VolleyUtils.connect(Request.Method.POST, url, params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Result ret = JsonUtils.jsonToBean(response, Result.class);
                                    if(ret.isSuccess()) {
                                        LogUtils.toast(ret.getMsg());
                                        onRefresh();
                                    }
                                }});
                }
            });

            // Same flow as the reactive button but with the inactive endpoint: on success it shows
            // the message and reloads from page 1.
            View btnHouseInactive = view.findViewById(R.id.btnHouseInactive);
            btnHouseInactive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final HouseInfo house = (HouseInfo)getItem(position);
                    String houseIdFinal = house.getId().toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("houseId", houseIdFinal);
                    String url = Const.HOST + "/appv2.do?houseInactive";
                    VolleyUtils.connect(Request.Method.POST, url, params, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Result ret = JsonUtils.jsonToBean(response, Result.class);
                                    if(ret.isSuccess()) {
                                        LogUtils.toast(ret.getMsg());
                                        onRefresh();
                                    }
                                }});
                }
            });

            return view;
        }


        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public ImageView imgMain;
            public TextView buildingName;
            public TextView buildingText;
            public TextView title;
            public TextView totalPrice;
            public LinearLayout rowParent;
            public TextView buildPrice;

        }

    }
}
