/*
 * Builds a living-area detail screen from a "livingAreaId" intent extra. It sends separate POST
 * requests to report and app endpoints and fills each part of one scrolling layout as its reply
 * arrives: ranking lists, an offer/deal price line chart, price and room column charts, hot
 * buildings, a radar chart, description and salary, diaries, six dated article slots, a map and a
 * paged list of houses for sale. Most requests run independently, but the offer-price and
 * deal-price requests are chained so both lines land in one chart. Shared fields carry the ranking
 * reply, the bundle given to the two tab fragments, the coordinates and title used to open the
 * surround map, per-slot expand flags and the house page counter. Most taps start other activities
 * and pass ids or titles as extras.
 */
package com.beldanor.appv2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.beldanor.appv2.model.DealOfferData;
import com.beldanor.appv2.model.DealOfferRanking;
import com.beldanor.appv2.model.DealOfferStat;
import com.beldanor.appv2.model.Diary;
import com.beldanor.appv2.model.HouseData;
import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.model.LivingAreaDetail;
import com.beldanor.appv2.model.LivingArticle;
import com.beldanor.appv2.model.ReportRanking;
import com.beldanor.appv2.model.ReportRankingStat;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.IHMapUtils;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.StrUtils;
import com.beldanor.appv2.utils.VolleyUtils;
import com.beldanor.appv2.view.RadarView;
import com.beldanor.appv2.widget.hellocharts.model.Axis;
import com.beldanor.appv2.widget.hellocharts.model.AxisValue;
import com.beldanor.appv2.widget.hellocharts.model.Column;
import com.beldanor.appv2.widget.hellocharts.model.ColumnChartData;
import com.beldanor.appv2.widget.hellocharts.model.Line;
import com.beldanor.appv2.widget.hellocharts.model.LineChartData;
import com.beldanor.appv2.widget.hellocharts.model.PointValue;
import com.beldanor.appv2.widget.hellocharts.model.SubcolumnValue;
import com.beldanor.appv2.widget.hellocharts.view.ColumnChartView;
import com.beldanor.appv2.widget.hellocharts.view.LineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LivingAreaDetailActivity extends AppCompatActivity {

    /**
     * Read once from the intent in onCreate. Every request sends it, and several started
     * activities receive it; when it is null or blank, onCreate stops right after setting the
     * layout, so no view is wired and no request is sent.
     */
    private String livingAreaId;
    private TextView textTitleName;
    private TextView textMoreHouse;
    private ImageView imageLiving;
    private TextView textDescription;
    private TextView textSalary;
    private ImageView imageSalary;
    private ImageView imagePlanning;
    private ImageView imageDegree;
    private ImageView imageSubway;
    private ImageView imageSight;
    private ImageView imageShopping;
    private ImageView imageHospital;

    /**
     * Taken from AppContext; queryServer and queryStatServer send it only when non-null, while
     * onLoadLivingData puts it into the params unconditionally.
     */
    private String cityId;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Both coordinates stay null until the living-area detail reply sets them; that reply uses
     * them for the map camera and marker, and openSurMap forwards them as extras.
     */
    private Double lantitude;
    private Double longitude;

    private ImageUtils imageUtils;
    private String livingTitle;
    /**
     * Raw report content from the detail reply; it is passed to GrapReportActivity only while
     * hasImageText is true.
     */
    private String imageText;
    /**
     * Set by the six category icons just before openSurMap; every map, POI or marker tap resets it
     * to null, so the surround map then opens with no category chosen.
     */
    private String surroundMapType;//PP_PLANNING | PP_DEGREE | PP_METRO | PP_SIGHT | PP_SHOPPING | PP_HOSPITAL

    private ImageView imageBuildLivable;
    private ImageView imageBuildSubway;
    private ImageView imageBuildDegree;
    private ImageView imageBuildInvest;
    private ImageView imageBuildRent;

    /**
     * buildingListTitle and tagIdentifier are always set together by buildListener and read by
     * openBuildingList right after.
     */
    private String buildingListTitle;
    private String tagIdentifier;
    /**
     * Neither flag is changed in this class; both are sent as the string "true" via
     * String.valueOf, so receivers must read a String extra, not a boolean.
     */
    private boolean forShop = true;
    private boolean forLivingArea = true;

    /**
     * layoutList, dateDrawableList and dateList are parallel lists indexed by article slot 0 to 5,
     * all filled by initArticleView; refreshArticleList indexes all three with the same slot
     * number.
     */
    private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
    private List<Integer> dateDrawableList = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();
    /**
     * One expand flag per article slot: false shows only the slot's first article, true shows all
     * of them. refreshArticleList reads it and the slot's load-more row flips it.
     */
    private Boolean[] listState = {false, false, false, false, false, false};
    private TabHost tabHost;
    private String currentTabId;
    /**
     * Title views of the two tabs in tab order, so index 0 is the deal tab and index 1 the offer
     * tab, as changeBigDataTab assumes.
     */
    private List<TextView> textViews = new ArrayList<>();
    private View lineView1;
    private View lineView2;
    private LinearLayout layoutBigData;
    private LinearLayout layoutGrapReport;
    private LinearLayout layoutHouseShop;

    /**
     * loadRankData compares curStatDay against these three strings to choose which period of the
     * ranking reply to show.
     */
    private final static String STAT_DAY_30 = "30";
    private final static String STAT_DAY_60 = "60";
    private final static String STAT_DAY_90 = "90";
    /**
     * Parsed ranking reply from queryServer; null before the reply, or after an invalid one, which
     * makes loadRankData draw placeholder rows.
     */
    private ReportRanking rr = null;
    /**
     * Period key handed to loadRankData; any value other than the three constants leaves the stat
     * null and shows placeholders.
     */
    private String curStatDay = STAT_DAY_30;
    /**
     * One bundle handed as arguments to every deal and offer tab fragment; queryStatServer stores
     * the 90-day stat in it under the key "bigDataArgs" once its reply arrives.
     */
    private Bundle bigDataArgs = new Bundle();
    /**
     * Set only by the detail reply; until then a tap on the report tile shows the "no report"
     * toast.
     */
    private boolean hasImageText = false;

    /**
     * Pages start at 1 and grow with each bottom-scroll or "more" tap.
     */
    private int curPageNo = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_area_detail);
        // The area id must be present before any view is looked up; the early return below leaves
        // the screen inert when it is missing.
        livingAreaId = getIntent().getStringExtra("livingAreaId");
        cityId = AppContext.getInstance().getCityId();
        if(livingAreaId == null || livingAreaId.trim().equals(""))
            return;

        textTitleName = (TextView) findViewById(R.id.textTitleName);
        imageLiving = (ImageView) findViewById(R.id.imageLiving);
        textDescription = (TextView) findViewById(R.id.textDescription);

        imagePlanning = (ImageView) findViewById(R.id.imagePlanning);
        imageDegree = (ImageView) findViewById(R.id.imageDegree);
        imageSubway = (ImageView) findViewById(R.id.imageSubway);
        imageSight = (ImageView) findViewById(R.id.imageSight);
        imageShopping = (ImageView) findViewById(R.id.imageShopping);
        imageHospital = (ImageView) findViewById(R.id.imageHospital);

        // Looked up before queryHotBuildings is sent, because loadHotBuildings adds rows to this
        // layout when the reply arrives.
        hotBuildingLayout = (LinearLayout) findViewById(R.id.hotBuildingLayout);

        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the six category icons below share this listener, so exactly one branch
                // matches and picks the surround-map category code before openSurMap runs.
                int buttonID = view.getId();
                if (buttonID == R.id.imagePlanning) {
                    surroundMapType = "PP_PLANNING";
                } else if (buttonID == R.id.imageDegree) {
                    surroundMapType = "PP_DEGREE";
                } else if (buttonID == R.id.imageSubway) {
                    surroundMapType = "PP_METRO";
                } else if (buttonID == R.id.imageSight) {
                    surroundMapType = "PP_SIGHT";
                } else if (buttonID == R.id.imageShopping) {
                    surroundMapType = "PP_SHOPPING";
                } else if (buttonID == R.id.imageHospital) {
                    surroundMapType = "PP_HOSPITAL";
                }
                openSurMap();
            }
        };
        imagePlanning.setOnClickListener(mListener);
        imageDegree.setOnClickListener(mListener);
        imageSubway.setOnClickListener(mListener);
        imageSight.setOnClickListener(mListener);
        imageShopping.setOnClickListener(mListener);
        imageHospital.setOnClickListener(mListener);

        // Sent before the tabs are set up; the 90-day stat it stores reaches a tab fragment only
        // if it is in bigDataArgs when changeBigDataTab builds that fragment.
        queryStatServer();
        lineView1 = findViewById(R.id.lineView1);
        lineView2 = findViewById(R.id.lineView2);

        tabHost = (TabHost) findViewById(R.id.tabLivingAreaHost);
        // setup() must run before addTab on a TabHost found by id; each tab's content is an
        // existing container that changeBigDataTab later fills with a fragment.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tabDealBigData")
                .setIndicator("成交大数据").setContent(R.id.tabDealBigData));
        tabHost.addTab(tabHost.newTabSpec("tabOfferBigData")
                .setIndicator("放盘大数据").setContent(R.id.tabOfferBigData));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every tab switch rebuilds the chosen tab's fragment and recolours the indicators
                // through changeBigDataTab.
                currentTabId = tabId;
                changeBigDataTab(currentTabId);
            }
        });
        tabHost.setCurrentTab(0);
        TabWidget tabWidget = tabHost.getTabWidget();
        // Collects each tab's title TextView into textViews in tab order and styles it with the
        // app typeface, 16dp text and the title colour.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            textViews.add(tv);
            tabWidget.setDividerDrawable(getResources().getDrawable(R.color.transparent));
            tv.setTypeface(AppContext.getInstance().getDefaultTypeface());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            tv.setTextColor(getResources().getColor(R.color.common_title_color));
        }
        //设置tabWidget背景
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicatetor_ihome);
        }
        // The ranking, chart, hot-building and radar requests below are independent; each fills
        // its own views when its reply arrives, in any order.
        queryServer();

        queryOfferPrice();
        queryPriceQty();
        queryRoomsQty();
        queryHotBuildings();

        onLoadHouseChart();

        // The salary views are found here, after the detail request has not yet been sent, and
        // before onLoadLivingData, whose reply writes to them.
        textSalary = (TextView) findViewById(R.id.textSalary);
        imageSalary = (ImageView) findViewById(R.id.imageSalary);

        imageBuildLivable = (ImageView) findViewById(R.id.imageBuildLivable);
        imageBuildSubway = (ImageView) findViewById(R.id.imageBuildSubway);
        imageBuildDegree = (ImageView) findViewById(R.id.imageBuildDegree);
        imageBuildInvest = (ImageView) findViewById(R.id.imageBuildInvest);
        imageBuildRent = (ImageView) findViewById(R.id.imageBuildRent);

        View.OnClickListener buildListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int buttonID = view.getId();
                // Each building-list icon sets a title and a tag; only the subway and degree
                // entries carry a tag identifier, the other three send an empty tag and differ
                // only by title.
                if (buttonID == R.id.imageBuildLivable) {
                    tagIdentifier = "";
                    buildingListTitle = "宜居精选";
                } else if (buttonID == R.id.imageBuildSubway) {
                    tagIdentifier = "BUILDING_COMMON_TAG_SUBWAY_HOUSE";
                    buildingListTitle = "地铁精选";
                } else if (buttonID == R.id.imageBuildDegree) {
                    tagIdentifier = "BUILDING_COMMON_TAG_DEGREE_HOUSE";
                    buildingListTitle = "学位精选";
                } else if (buttonID == R.id.imageBuildInvest) {
                    tagIdentifier = "";
                    buildingListTitle = "投资精选";
                } else if (buttonID == R.id.imageBuildRent) {
                    tagIdentifier = "";
                    buildingListTitle = "租房精选";
                }
                openBuildingList();
            }
        };
        imageBuildLivable.setOnClickListener(buildListener);
        imageBuildSubway.setOnClickListener(buildListener);
        imageBuildDegree.setOnClickListener(buildListener);
        imageBuildInvest.setOnClickListener(buildListener);
        imageBuildRent.setOnClickListener(buildListener);

        layoutBigData  = (LinearLayout) findViewById(R.id.layouBigData);
        layoutGrapReport  = (LinearLayout) findViewById(R.id.layoutGrapReport);
        layoutHouseShop  = (LinearLayout) findViewById(R.id.layoutHouseShop);

        layoutBigData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the area id through its field before show, so it is set before
                // the fragment is added.
                DailyReportDlgFragment dailyReportDlg = new DailyReportDlgFragment();
                dailyReportDlg.livingAreaId = livingAreaId;
                dailyReportDlg.show(getFragmentManager(), "dailyReportDlg");
            }
        });

        layoutGrapReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasImageText is decided by the detail reply; before that reply, or when the
                // report text is blank or "null", a toast is shown instead.
                if(hasImageText) {
                    Intent intent = new Intent(LivingAreaDetailActivity.this, GrapReportActivity.class);
                    intent.putExtra("imageText", imageText);
                    startActivity(intent);
                } else {
                    Toast.makeText(LivingAreaDetailActivity.this,"暂无图文报告！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutHouseShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LivingAreaDetailActivity.this,HouseListActivity.class);
                intent.putExtra("livingAreaId",livingAreaId);
                intent.putExtra("livingTitle",livingTitle);
                intent.putExtra("forShop",String.valueOf(forShop));
                startActivity(intent);
            }
        });
        textMoreHouse = (TextView) findViewById(R.id.textMoreHouse);

        // Created before onLoadLivingData and refreshHouseList are sent, because their replies
        // load images through it.
        imageUtils = new ImageUtils(LivingAreaDetailActivity.this, false, true, ImageUtils.FADEIN_TYPE_ALWAYS);

        onLoadLivingData();

        // Loads page curPageNo (1 at this point); later pages come from the scroll listener and
        // the "more" tap, and each reply appends rows.
        refreshHouseList();

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滚动到底部时加载下一页
                if(scrollY == v.computeVerticalScrollRange() - v.computeVerticalScrollExtent()) {
                    curPageNo++;
                    refreshHouseList();
                }
            }
        });
        textMoreHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curPageNo++;
                refreshHouseList();
            }
        });

        // Must run before the detail reply is handled, since refreshArticleList reads the slot
        // layouts, date labels and date drawables it fills.
        initArticleView();

        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        UiSettings uiSettings = baiduMap.getUiSettings();
        // All gestures are turned off so the map is a fixed preview; taps still reach the click
        // listeners that the detail reply installs.
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
        mapView.showZoomControls(false);

        findViewById(R.id.btnFloatCustomService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat screen with the area id and title; the title is null until the
                // detail reply sets livingTitle.
                Intent intent = new Intent(LivingAreaDetailActivity.this, ChatActivity.class);
                intent.putExtra("livingAreaId",livingAreaId);
                intent.putExtra("livingTitle",livingTitle);
                startActivity(intent);
            }
        });

        CustomizeHelper.registBackBtn(this, null);
    }

    /**
     * lines, dealOfferChart and the two price axes are shared state: loadOfferPrice builds them
     * and loadDealPrice completes and draws them, so the second must run after the first.
     */
    private List<Line> lines = new ArrayList<>();
    private LineChartView dealOfferChart;
    private Axis lineAxisPriceX;
    private List<AxisValue> xPriceValue;
    private Axis lineAxisPriceY;

    /**
     * Requests monthly average offer prices; a valid JSON array reply is turned into DealOfferData
     * beans and handed to loadOfferPrice, which then starts the deal-price request.
     */
    private void queryOfferPrice() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryMonthOfferPrice", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        // An invalid reply does nothing, so loadOfferPrice and the chained
                        // deal-price request are not run; a JSONException is only printed.
                        if (!JsonUtils.isValid(response)) {
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<DealOfferData> dealOfferDataList = JsonUtils.jsonToBean(arr, DealOfferData.class);
                                loadOfferPrice(dealOfferDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("未查询到数据");
            }
        }, 1000 * 10);

    }

    /**
     * Builds the offer line: point i has x = i and y = the month's offer average price, and axis
     * value i carries that month's label. The month labels here are the only x labels the chart
     * uses.
     */
    private void loadOfferPrice(List<DealOfferData> dealOfferDataList) {
        dealOfferChart = (LineChartView) findViewById(R.id.offerPriceChart);

        List<PointValue> pointValues = new ArrayList<>();
        // A new list each time, so the deal line added later is always the second entry in this
        // list.
        lines = new ArrayList<>();

        lineAxisPriceX = new Axis();
        lineAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        lineAxisPriceX.setTextSize(10);
        xPriceValue = new ArrayList<>();

        // The Y axis draws grid lines, with labels limited to 5 characters at text size 10.
        lineAxisPriceY = new Axis().setHasLines(true);
        lineAxisPriceY.setMaxLabelChars(5);
        lineAxisPriceY.setTextSize(10);

        int value;
        String month;
        AxisValue axisValue;

        // With a null list no offer line is added, but the empty X axis is still kept and the deal
        // request still runs.
        if(dealOfferDataList != null) {
            int size = dealOfferDataList.size();
            for (int i = 0; i < size; i++) {
                value = dealOfferDataList.get(i).getOfferAvgPrice();
                pointValues.add(new PointValue(i, value));
                month = dealOfferDataList.get(i).getMonth();
                axisValue = new AxisValue(i);
                axisValue.setLabel(month);
                xPriceValue.add(axisValue);
            }
            lineAxisPriceX.setValues(xPriceValue);

            // Offer line in the primary colour: straight segments, 2px points, 1px stroke, with a
            // value label only on the selected point.
            Line line = new Line(pointValues).setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            line.setCubic(false);//曲线是否平滑，即是曲线还是折线
            line.setHasLabels(false);//曲线的数据坐标是否加上备注
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true);//是否用线显示。如果为false 则没有曲线只有点显示
            line.setHasPoints(true);//是否显示圆点
            line.setStrokeWidth(1);//曲线宽度
            line.setPointRadius(2);//圆点半径
            lines.add(line);
        }
        // Chained here rather than fired from onCreate so that the chart, lines and axes exist
        // before loadDealPrice uses them.
        queryDealPrice();
    }
    /**
     * Requests monthly average deal prices with the same area id and handling as the offer
     * request; a valid array goes to loadDealPrice.
     */
    private void queryDealPrice() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryMonthDealPrice", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<DealOfferData> dealOfferDataList = JsonUtils.jsonToBean(arr, DealOfferData.class);
                                loadDealPrice(dealOfferDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("未查询到数据");
            }
        }, 1000 * 10);
    }

    /**
     * Adds the deal line in the living_red colour and then draws the chart holding both lines with
     * the axes prepared by loadOfferPrice.
     */
    private void loadDealPrice(List<DealOfferData> dealOfferDataList) {
        List<PointValue> pointValues = new ArrayList<>();

        int value;
        if(dealOfferDataList != null) {
            int size = dealOfferDataList.size();
            for (int i = 0; i < size; i++) {
                // Deal points reuse index i as x, so they line up with the offer months only if
                // both replies list the same months in the same order; the offer reply's month
                // labels name every position.
                value = dealOfferDataList.get(i).getDealAvgPrice();
                pointValues.add(new PointValue(i, value));
            }
            Line line = new Line(pointValues).setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.living_red));
            line.setCubic(false);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            line.setStrokeWidth(1);
            line.setPointRadius(2);
            lines.add(line);
        }
        // Built from the shared list, which holds the offer line (if any) followed by the deal
        // line (if any), so an empty chart is still drawn when both replies held null lists.
        LineChartData lineChartData = new LineChartData(lines);

        // 设置X轴显示的时间
        lineChartData.setAxisXBottom(lineAxisPriceX);
        lineChartData.setAxisYLeft(lineAxisPriceY);

        dealOfferChart.setLineChartData(lineChartData);
        dealOfferChart.setZoomEnabled(false);
        // Zoom is off and value selection is on, which is what makes the selected-point labels set
        // on each line appear.
        dealOfferChart.setValueSelectionEnabled(true);
    }

    /**
     * Requests the offer count per price range; an invalid reply shows a toast and leaves the
     * chart untouched.
     */
    private void queryPriceQty() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryOfferByAmountRange", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("房源价格分布查询响应无效！");
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<HouseData> houseDataList = JsonUtils.jsonToBean(arr, HouseData.class);
                                loadPriceQty(houseDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("未查询到数据");
            }
        }, 1000 * 10);

    }
    /**
     * Draws one single-bar column per HouseData row: bar height is totalQty, and its x label is
     * the row's classified text. The X labels are tilted, size 9, limited to 9 characters.
     */
    private void loadPriceQty(List<HouseData> houseDataList) {

        ColumnChartView priceQtyChart = (ColumnChartView) findViewById(R.id.priceQtyChart);

        int totalQty = 0;
        String className = "";

        List<Column> columns = new ArrayList<>();

        Axis columnAxisPriceX = new Axis();
        columnAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        columnAxisPriceX.setTextSize(9);
        columnAxisPriceX.setMaxLabelChars(9);
        columnAxisPriceX.setHasTiltedLabels(true);

        List<AxisValue> xPriceValue = new ArrayList<>();

        Axis columnAxisPriceY = new Axis().setHasLines(true);
        columnAxisPriceY.setMaxLabelChars(5);
        columnAxisPriceY.setTextSize(10);

        int size = 0;
        if(houseDataList != null) {
            size = houseDataList.size();
            for (int i = 0; i < size; i++) {
                // Each column holds exactly one subcolumn in the primary colour, with its value
                // label shown only when the bar is selected.
                totalQty = houseDataList.get(i).getTotalQty();

                List<SubcolumnValue> subcolumnvalues = new ArrayList<SubcolumnValue>();//subcolumnvalues，用来增加每一行显示数据集合的
                SubcolumnValue subcolumnValue = new SubcolumnValue(totalQty, ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary), null);
                subcolumnvalues.add(subcolumnValue);//添加数据

                className = houseDataList.get(i).getClassified();
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(className);
                xPriceValue.add(axisValue);

                Column column = new Column(subcolumnvalues);

                column.setHasLabels(false);//是否显示X轴具体值，默认不显示
                column.setHasLabelsOnlyForSelected(true);//点击选点后显示

                columns.add(column);
            }
        }
        columnAxisPriceX.setValues(xPriceValue);

        ColumnChartData columnChartData = new ColumnChartData(columns);
        // Bar width grows with the number of columns: 5 columns give 0.1 × 6 = 0.6, an empty list
        // gives 0.1 and 9 columns give 1.0.
        float fillRatio = 0.1f * (size + 1);
        columnChartData.setFillRatio(fillRatio);
        columnChartData.setAxisXBottom(columnAxisPriceX);
        columnChartData.setAxisYLeft(columnAxisPriceY);

        priceQtyChart.setColumnChartData(columnChartData);
        priceQtyChart.setZoomEnabled(false);
        priceQtyChart.setValueSelectionEnabled(true);
    }
    /**
     * Requests the offer count per room layout; an invalid reply shows a toast, and a valid array
     * is handed to loadRoomsQty.
     */
    private void queryRoomsQty() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryOfferByRooms", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("房源居室分布查询响应无效！");
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<HouseData> houseDataList = JsonUtils.jsonToBean(arr, HouseData.class);
                                loadRoomsQty(houseDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("未查询到数据");
            }
        }, 1000 * 10);

    }

    /**
     * Same column building as loadPriceQty for the room chart, but with untilted X labels at size
     * 10 and no label-length limit.
     */
    private void loadRoomsQty(List<HouseData> houseDataList) {
        ColumnChartView roomsQtyChart = (ColumnChartView) findViewById(R.id.roomsQtyChart);
        int totalQty = 0;
        String className = "";

        List<Column> columns = new ArrayList<>();

        Axis columnAxisPriceX = new Axis();
        columnAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        columnAxisPriceX.setTextSize(10);
        List<AxisValue> xPriceValue = new ArrayList<>();//保存一维坐标值列表的

        Axis columnAxisPriceY = new Axis().setHasLines(true);
        columnAxisPriceY.setMaxLabelChars(5);
        columnAxisPriceY.setTextSize(10);

        int size = 0;
        if(houseDataList != null) {
            size = houseDataList.size();
            for (int i = 0; i < size; i++) {
                totalQty = houseDataList.get(i).getTotalQty();

                List<SubcolumnValue> subcolumnvalues = new ArrayList<SubcolumnValue>();//subcolumnvalues，用来增加每一行显示数据集合的
                SubcolumnValue subcolumnValue = new SubcolumnValue(totalQty, ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary), null);
                subcolumnvalues.add(subcolumnValue);//添加数据

                className = houseDataList.get(i).getClassified();
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel(className);
                xPriceValue.add(axisValue);
                // Set inside the loop with the growing list; after the last row the axis holds
                // every label, the same result as setting it once after the loop.
                columnAxisPriceX.setValues(xPriceValue);

                Column column = new Column(subcolumnvalues);
                column.setHasLabels(false);//是否显示X轴具体值，默认不显示
                column.setHasLabelsOnlyForSelected(true);//点击选点后显示

                columns.add(column);
            }
        }
        ColumnChartData columnChartData = new ColumnChartData(columns);
        float fillRatio = 0.1f * (size + 1);
        columnChartData.setFillRatio(fillRatio);

        columnChartData.setAxisXBottom(columnAxisPriceX);
        columnChartData.setAxisYLeft(columnAxisPriceY);
        roomsQtyChart.setColumnChartData(columnChartData);
        roomsQtyChart.setZoomEnabled(false);
        roomsQtyChart.setValueSelectionEnabled(true);
    }

    /**
     * Replaced wholesale by each hot-building reply; hotBuildingLayout is found in onCreate before
     * the request is sent.
     */
    private List<DealOfferRanking> hotBuildingsList = new ArrayList<>();
    private LinearLayout hotBuildingLayout;
    private void queryHotBuildings() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryTopDealBuilding", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("热门小区查询响应无效！");
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                hotBuildingsList = JsonUtils.jsonToBean(arr, DealOfferRanking.class);
                                loadHotBuildings(hotBuildingsList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("未查询到数据");
            }
        }, 1000 * 10);

    }
    /**
     * Inflates one item_hot_buildings row per ranking entry, fills name and average price when
     * non-null, and opens BuildingDetailActivity with the building id as a string on tap. Rows are
     * appended to hotBuildingLayout.
     */
    private void loadHotBuildings(List<DealOfferRanking> hotBuildingsList) {
        for (int i = 0; i < hotBuildingsList.size(); i++) {
            DealOfferRanking building = hotBuildingsList.get(i);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated against hotBuildingLayout with attachToRoot false, so the row gets that
            // parent's layout params but is added explicitly below.
            RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.item_hot_buildings, hotBuildingLayout, false);
            TextView buildingName = (TextView) row.findViewById(R.id.buildingName);
            TextView averagePrice = (TextView) row.findViewById(R.id.averagePrice);
            final long buildingId = building.getBuildingId();
            if (building.getBuildingName() != null) {
                buildingName.setText(building.getBuildingName());
            }
            if (building.getAveragePrice() != null) {
                // The price is concatenated to an empty string to turn the number into text; a
                // null price leaves the row layout's default text.
                averagePrice.setText("" + building.getAveragePrice());
            }

            hotBuildingLayout.addView(row);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LivingAreaDetailActivity.this, BuildingDetailActivity.class);
                    intent.putExtra("buildingId", "" + buildingId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Requests the monthly deal/offer data for the radar chart and passes the parsed DealOfferData
     * list to RadarView.setValues. This request has no error listener, so a network failure leaves
     * the radar as inflated.
     */
    private void onLoadHouseChart() {
        final RadarView radarView = (RadarView) findViewById(R.id.houseRadarView);
        Map<String, String> params = new HashMap<String, String>();

        if (livingAreaId != null) {
            params.put("livingAreaId", livingAreaId);
        }
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/report.do?queryMonthDealOffer", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!JsonUtils.isValid(response)) {
                        }
                        try {
                            JSONArray array = new JSONArray(response);
                            List<DealOfferData> valuesList = JsonUtils.jsonToBean(array, DealOfferData.class);
                            radarView.setValues(valuesList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requests the deal/offer statistics; city and area ids are added only when non-null. The
     * reply is expected to be a JSON array of DealOfferStat objects.
     */
    private void queryStatServer() {
        Map<String, String> params = new HashMap<String, String>();

        if (cityId != null) {
            params.put("cityId", cityId);
        }
        Log.e("-cityId-", String.valueOf(cityId));
        if (livingAreaId != null) {
            params.put("livingAreaId", livingAreaId);
        }
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?queryDealOfferStat", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!JsonUtils.isValid(response)) {
                        }
                        try {
                            JSONArray array = new JSONArray(response);
                            List<DealOfferStat> statList = JsonUtils.jsonToBean(array, DealOfferStat.class);
                            //回传数值
                            if(statList.size() >= 2) {
                                DealOfferStat stat30 = statList.get(0);
                                DealOfferStat stat90 = statList.get(1);
                                if(stat90.getStatDays().intValue() == 90) {
                                    bigDataArgs.putSerializable("bigDataArgs",stat90);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests the ranking data for all periods at once; the reply is parsed into rr, and
     * loadRankData shows the period in curStatDay.
     */
    private void queryServer() {
        Map<String, String> params = new HashMap<String, String>();

        if (cityId != null) {
            params.put("cityId", cityId);
        }
        Log.e("-cityId-", String.valueOf(cityId));
        if (livingAreaId != null) {
            params.put("livingAreaId", livingAreaId);
        }
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?queryDealOfferRanking", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An invalid reply still calls loadRankData with rr set to null, so all
                        // six lists show placeholders; a network error shows a toast and leaves
                        // the lists as they were.
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("无效的应答");
                            rr = null;
                            loadRankData(curStatDay);
                        } else {
                            rr = JsonUtils.jsonToBean(response, ReportRanking.class);
                            loadRankData(curStatDay);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.printStack(error);
                LogUtils.toast("未查询到数据");
            }
        }, 1000 * 10);
    }

    /**
     * Fills six containers, deal and offer, each as hot, up and down, from one ReportRankingStat
     * picked by the days key. When rr or the chosen stat is null, every container gets the
     * placeholder rows.
     */
    private void loadRankData(String days) {
        LinearLayout rankDealHot = (LinearLayout) findViewById(R.id.rankDealHot);
        LinearLayout rankDealUp = (LinearLayout) findViewById(R.id.rankDealUp);
        LinearLayout rankDealDown = (LinearLayout) findViewById(R.id.rankDealDown);

        LinearLayout rankOfferHot = (LinearLayout) findViewById(R.id.rankOfferHot);
        LinearLayout rankOfferUp = (LinearLayout) findViewById(R.id.rankOfferUp);
        LinearLayout rankOfferDown = (LinearLayout) findViewById(R.id.rankOfferDown);
        if(rr == null) {
            refreshRankChild(rankDealHot, null);
            refreshRankChild(rankDealUp, null);
            refreshRankChild(rankDealDown, null);

            refreshRankChild(rankOfferHot, null);
            refreshRankChild(rankOfferUp, null);
            refreshRankChild(rankOfferDown, null);
        } else {
            ReportRankingStat stat = null;
            // Only "30", "60" and "90" pick a stat; any other key leaves stat null and falls into
            // the placeholder branch.
            if (days.equals(STAT_DAY_30)) {
                stat = rr.getStat30();
            } else if (days.equals(STAT_DAY_60)) {
                stat = rr.getStat60();
            } else if (days.equals(STAT_DAY_90)) {
                stat = rr.getStat90();
            }
            if(stat != null) {
                refreshRankChild(rankDealHot, stat.getDealHotList());
                refreshRankChild(rankDealUp, stat.getDealUpList());
                refreshRankChild(rankDealDown, stat.getDealDownList());

                refreshRankChild(rankOfferHot, stat.getOfferHotList());
                refreshRankChild(rankOfferUp, stat.getOfferUpList());
                refreshRankChild(rankOfferDown, stat.getOfferDownList());
            } else {
                refreshRankChild(rankDealHot, null);
                refreshRankChild(rankDealUp, null);
                refreshRankChild(rankDealDown, null);

                refreshRankChild(rankOfferHot, null);
                refreshRankChild(rankOfferUp, null);
                refreshRankChild(rankOfferDown, null);
            }
        }
    }

    /**
     * Number of placeholder rows drawn when a ranking list is missing.
     */
    private final static Integer MaxRankLen = 4;
    /**
     * Clears the container and either draws four placeholder rows or one clickable row per ranking
     * entry showing "name(value)". A tap opens BuildingDetailActivity with that entry's building
     * id as a string.
     */
    private void refreshRankChild(LinearLayout parent, List<DealOfferRanking> rankList) {
        parent.removeAllViews();

        if (rankList == null) {
            for (int i = 0; i < MaxRankLen; i++) {
                LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.item_rank_list, parent, false);

                TextView tx = (TextView) row.findViewById(R.id.textBuildingName);
                // Only the second of the four placeholder rows carries the no-data text; the
                // others are blank rows with the same styling, centred at 12dp.
                if (i == 1) {
                    tx.setText("暂无数据");
                } else {
                    tx.setText("");
                }
                tx.setGravity(Gravity.CENTER);
                tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
                tx.setTextColor(getResources().getColor(R.color.common_title_color));
                parent.addView(row);
            }
        } else {
            for (final DealOfferRanking dealOfferRanking : rankList) {
                LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.item_rank_list, parent, false);

                TextView tx = (TextView) row.findViewById(R.id.textBuildingName);
                tx.setGravity(Gravity.CENTER);
                final String buildingId = dealOfferRanking.getBuildingId().toString();

                // 名称按双字节计长，名称与数值合计超过18时截断名称并加上省略号
                String name = dealOfferRanking.getBuildingName().trim();
                String value = dealOfferRanking.getStatObj().trim();
                // Worked case: a 10-character name with value "123" gives denoteLen 10×2+3 = 23 >
                // 18, so mod = 18−3 = 15 and the name is cut to 15/2 = 7 characters plus the
                // ellipsis. When the value is the no-data text, both parts count double: mod =
                // 18−8 = 10, leaving 5 characters.
                int denoteLen;
                int mod = 18; //用于小区名称截取
                if("暂无数据".equals(value)) {
                    denoteLen = name.length() * 2 + value.length() * 2;
                    mod = 18 - value.length() * 2;
                } else {
                    denoteLen = name.length() * 2 + value.length();
                    mod = 18 - value.length();
                }
                // A name is cut only when the combined length passes 18; otherwise it is shown
                // whole.
                if (denoteLen > 18) {
                    name = name.substring(0,mod / 2) + "…";
                }
                // The value shown in brackets is the untrimmed statObj, although the trimmed copy
                // was used for the length count.
                tx.setText(name + "(" + dealOfferRanking.getStatObj() + ")");
                parent.addView(row);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LivingAreaDetailActivity.this, BuildingDetailActivity.class);
                        intent.putExtra("buildingId", buildingId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Resets both underline views and both tab titles to their neutral colours, then highlights
     * the chosen tab and replaces its container with a new fragment built on bigDataArgs. Tab ids
     * other than the two used here leave both tabs neutral.
     */
    private void changeBigDataTab(String tabId) {
        lineView1.setBackgroundColor(getResources().getColor(R.color.transparent));
        lineView2.setBackgroundColor(getResources().getColor(R.color.transparent));
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        }
        if(tabId.equals("tabDealBigData")) {
            lineView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // The size guards protect against textViews being shorter than expected; it is filled
            // from the tab widget's children in onCreate.
            if(textViews.size() > 0) {
                textViews.get(0).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            }
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            DealBigDataFragment frag = new DealBigDataFragment();
            frag.setArguments(bigDataArgs);
            transaction.replace(R.id.tabDealBigData, frag, Const.FRAGMENT_TAG_DEAL_BIG_DATA);
            // The detail answer may call this after the user has left the screen, when a plain
            // commit would throw.
            transaction.commitAllowingStateLoss();

        }
        // The offer tab is switched only by the user through the tab listener, and it is committed
        // with a plain commit.
        if(tabId.equals("tabOfferBigData")) {
            lineView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if(textViews.size() > 1) {
                textViews.get(1).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            }
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            OfferBigDataFragment frag = new OfferBigDataFragment();
            frag.setArguments(bigDataArgs);
            transaction.replace(R.id.tabOfferBigData, frag, Const.FRAGMENT_TAG_OFFER_BIG_DATA);
            transaction.commit();
        }
    }

    /**
     * Prepares the six article slots: date labels for today, yesterday and the day before, then
     * "MM-dd" strings for 3, 4 and 5 days back, plus a date drawable and a container layout per
     * slot, all in slot order.
     */
    private void initArticleView() {
        //获取系统时间功能
        String date1 = "今天";
        String date2 = "昨天";
        String date3 = "前天";

        // The calendar is moved back 3 days and then one more day twice; Calendar.add rolls over
        // month and year borders, so a slot can fall in the previous month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, (-3));
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        String date4 = formatter.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, (-1));
        String date5 = formatter.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, (-1));
        String date6 = formatter.format(cal.getTime());

        dateList.add(date1);
        dateList.add(date2);
        dateList.add(date3);
        dateList.add(date4);
        dateList.add(date5);
        dateList.add(date6);

        // The six container ids are looked up in slot order, so layoutList index j matches
        // dateList and dateDrawableList index j.
        LinearLayout layout;
        List<Integer> listId = new ArrayList<>();
        listId.add(R.id.layoutView1);
        listId.add(R.id.layoutView2);
        listId.add(R.id.layoutView3);
        listId.add(R.id.layoutView4);
        listId.add(R.id.layoutView5);
        listId.add(R.id.layoutView6);

        dateDrawableList.add(R.drawable.ic_date_1);
        dateDrawableList.add(R.drawable.ic_date_2);
        dateDrawableList.add(R.drawable.ic_date_3);
        dateDrawableList.add(R.drawable.ic_date_4);
        dateDrawableList.add(R.drawable.ic_date_5);
        dateDrawableList.add(R.drawable.ic_date_6);

        for (int i = 0; i < listId.size(); i++) {
            layout = (LinearLayout) findViewById(listId.get(i));
            layoutList.add(layout);
        }
    }

    /**
     * Makes the view with layoutId toggle the table with tableId. On open it turns the arrow down
     * and plays fold_show; on close it turns the arrow right and plays fold_hidden.
     */
    private void bindFoldBtnClick(int layoutId, final int btnId, final int tableId) {
        View view = findViewById(layoutId);
        final View table_view = findViewById(tableId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton image_btn = (ImageButton) findViewById(btnId);
                // On opening, the table is made visible first so the show animation can be seen;
                // setFillAfter keeps the animation's last frame.
                if (table_view.getVisibility() == View.GONE) {
                    table_view.setVisibility(View.VISIBLE);
                    image_btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_expand_arrow_down));
                    Animation anim = AnimationUtils.loadAnimation(LivingAreaDetailActivity.this, R.anim.fold_show);
                    anim.setFillAfter(true);
                    table_view.startAnimation(anim);
                } else {
                    image_btn.setImageDrawable(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.ic_expand_arrow_right));
                    Animation anim = AnimationUtils.loadAnimation(LivingAreaDetailActivity.this, R.anim.fold_hidden);
                    // On closing, the table stays visible while fold_hidden plays and is set to
                    // GONE only when the animation ends.
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            table_view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    table_view.startAnimation(anim);
                }
            }
        });
    }

    /**
     * Fetches the area detail and, in one reply handler, fills the title, image, description,
     * salary, report tile, article slots and diaries, then opens the deal tab and sets up the map.
     * Everything here depends on the views and helpers set up in onCreate.
     */
    private void onLoadLivingData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        params.put("cityId", cityId);
        Log.e("cityId", String.valueOf(cityId));
        Log.e("livingAreaId", livingAreaId);

        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?livingAreaDetail", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("--response--", response);
                        // The reply is parsed with no validity check; each text field below treats
                        // both null and the literal string "null" as missing.
                        LivingAreaDetail livingAreaDetail = JsonUtils.jsonToBean(response, LivingAreaDetail.class);
                        livingTitle = livingAreaDetail.getName();
                        String imagePath = livingAreaDetail.getImage();
                        String description = livingAreaDetail.getDescription();
                        imageText = livingAreaDetail.getImageText();

                        // A report counts as present only when the text is non-null, not "null"
                        // and not blank; the tile icon and label switch to the highlighted or
                        // plain style to match.
                        if(imageText != null && !imageText.equals("null") && !imageText.trim().equals("")) {
                            //将图文报告图标变色
                            hasImageText = true;
                            ((ImageView)findViewById(R.id.imageGrapReport)).setImageDrawable(getResources().getDrawable(R.drawable.ic_living_grap_report_selected));
                            ((TextView)findViewById(R.id.textGrapReport)).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                        } else {
                            hasImageText = false;
                            ((ImageView)findViewById(R.id.imageGrapReport)).setImageDrawable(getResources().getDrawable(R.drawable.ic_living_grap_report));
                            ((TextView)findViewById(R.id.textGrapReport)).setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
                        }

                        // The deal tab's fragment is first built here, after the detail reply,
                        // using whatever bigDataArgs holds at that moment.
                        changeBigDataTab("tabDealBigData");

                        longitude = livingAreaDetail.getLongitude();
                        lantitude = livingAreaDetail.getLantitude();

                        String salaryDesc = livingAreaDetail.getSalaryDesc();
                        String salaryImage = livingAreaDetail.getSalaryImage();

                        List<Diary> diaryList = livingAreaDetail.getDiaryList();

                        // Six entries, one per day slot in layoutList: the area's article lists
                        // by number. A null or empty list renders the empty-slot row.
                        List<List<LivingArticle>> listList = new ArrayList<>();
                        listList.add(livingAreaDetail.getArticleList1());
                        listList.add(livingAreaDetail.getArticleList2());
                        listList.add(livingAreaDetail.getArticleList3());
                        listList.add(livingAreaDetail.getArticleList4());
                        listList.add(livingAreaDetail.getArticleList5());
                        listList.add(livingAreaDetail.getArticleList6());

                        // A missing title becomes empty; livingTitle is also what openSurMap and
                        // the chat and house-list screens receive.
                        if (livingTitle == null || livingTitle.trim().equals("null")) {
                            livingTitle = "";
                        }
                        textTitleName.setText(livingTitle.trim());

                        if (imagePath == null || imagePath.trim().equals("null")) {
                            imagePath = "drawable://" + R.drawable.item_def;
                        }
                        imageUtils.load(imagePath, imageLiving);

                        if (description == null || description.trim().equals("null")) {
                            description = "";
                        }
                        textDescription.setText(description);

                        if (salaryDesc == null || salaryDesc.trim().equals("null")) {
                            salaryDesc = "";
                        }
                        textSalary.setText(salaryDesc.trim());

                        // Unlike the area image, a blank salary image path also counts as missing
                        // and falls back to a bundled drawable.
                        if (salaryImage == null || salaryImage.trim().equals("null") || salaryImage.trim().length() == 0) {
                            salaryImage = "drawable://" + R.drawable.ic_camp_type_1;
                        }
                        imageUtils.load(salaryImage, imageSalary);

                        // Index -1 redraws all six slots; the slot load-more rows later redraw a
                        // single slot by its index.
                        refreshArticleList(listList, -1);

                        LinearLayout parent = (LinearLayout) findViewById(R.id.diaryRowParent);

                        // Existing rows are cleared only when diaries are present; with none, the
                        // no-data text is made visible and the parent is left as it is.
                        if (diaryList != null && diaryList.size() > 0) {
                            parent.removeAllViews();
                            for (Diary diary : diaryList) {
                                LayoutInflater inflater = LivingAreaDetailActivity.this.getLayoutInflater();
                                View row = inflater.inflate(R.layout.item_diary_list2, null);

                                final String diaryId = diary.getId().toString();

                                TextView textView = (TextView) row.findViewById(R.id.textView);
                                String diaryTitle = diary.getTitle();
                                if (diaryTitle == null || diaryTitle.trim().equals("null")) {
                                    diaryTitle = "";
                                }
                                textView.setText(diaryTitle.trim());

                                ImageView imgAuthorAvator = (ImageView) row.findViewById(R.id.imgAuthorAvator);
                                if (diary.getMember() != null) {
                                    String avatorPath = diary.getMember().getAvator();
                                    if (avatorPath != null && avatorPath.trim().length() > 0) {
                                        imageUtils.load(avatorPath, imgAuthorAvator);
                                    }
                                }

                                TextView txtAuthorName = (TextView) row.findViewById(R.id.txtAuthorName);
                                if (diary.getMember() != null) {
                                    String nickName = diary.getMember().getNickName();
                                    // The author's nickname is cut to 10 by StrUtils.toSubLen; a
                                    // diary without a member shows the "no user name" text
                                    // instead.
                                    nickName = StrUtils.toSubLen(nickName, 10);
                                    txtAuthorName.setText(nickName);
                                } else {
                                    txtAuthorName.setText("暂无用户名称");
                                }

                                TextView textDiaryDate = (TextView) row.findViewById(R.id.textDiaryDate);
                                textDiaryDate.setText(diary.getDiaryDate());

                                TextView textContent = (TextView) row.findViewById(R.id.textContent);
                                String content = diary.getContent();
                                if (content == null || content.trim().equals("null")) {
                                    content = "";
                                }
                                textContent.setText(content);
                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(LivingAreaDetailActivity.this, DiaryDetailActivity.class);
                                        intent.putExtra("diaryId", diaryId);
                                        startActivity(intent);
                                    }
                                });
                                parent.addView(row);
                            }
                        } else {
                            findViewById(R.id.diaryNoDataText).setVisibility(View.VISIBLE);
                        }

                        // Centres the map on the area at zoom 17 and adds a building marker; both
                        // use the coordinates set a few lines above.
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLngZoom(new LatLng(lantitude, longitude), 17.0F);
                        baiduMap.animateMapStatus(u);

                        IHMapUtils.getInstance();
                        IHMapUtils.addMarker(LivingAreaDetailActivity.this, baiduMap, lantitude, longitude,
                                "查看详情", null, IHMapUtils.markerEnum.BUILDING);

                        //点击地图任意一点都打开周边地图
                        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                            /**
                             * 地图单击事件回调函数
                             *
                             * @param point 点击的地理坐标
                             */
                            @Override
                            public void onMapClick(LatLng point) {
                                // Any tap on the map, a POI or the marker opens the surround map
                                // with no category, because the type is reset to null first.
                                surroundMapType = null;
                                openSurMap();
                            }

                            /**
                             * 地图内 Poi 单击事件回调函数
                             *
                             * @param poi 点击的 poi 信息
                             */
                            @Override
                            public boolean onMapPoiClick(MapPoi poi) {
                                surroundMapType = null;
                                openSurMap();
                                return false;
                            }
                        });

                        // 覆盖物被点击时触发此函数
                        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                surroundMapType = null;
                                openSurMap();
                                return false;
                            }
                        });

                    }
                });

    }

    /**
     * Opens the surround-map screen with the current coordinates, the area title as "buildingName"
     * and the chosen category, which may be null.
     */
    private void openSurMap() {
        Intent intent = new Intent(LivingAreaDetailActivity.this, BuildingSurroundMapActivity.class);
        intent.putExtra("lat", lantitude);
        intent.putExtra("lng", longitude);
        intent.putExtra("buildingName", livingTitle);
        intent.putExtra("surroundMapType", surroundMapType);
        startActivity(intent);
    }

    /**
     * Opens the building list for this area with the title and tag that buildListener has just
     * set.
     */
    private void openBuildingList() {
        Intent intent = new Intent(LivingAreaDetailActivity.this,LivingBuildingListActivity.class);
        intent.putExtra("livingAreaId", livingAreaId);
        intent.putExtra("forLivingArea",String.valueOf(forLivingArea));
        intent.putExtra("tagIdentifier",tagIdentifier);
        intent.putExtra("buildingListTitle",buildingListTitle);
        startActivity(intent);
    }

    /**
     * Redraws article slot i, or all slots when i is -1. A slot with articles shows the first
     * article when collapsed and every article when expanded; a slot with a null or empty list
     * shows one dated row with the prompt in place of content.
     */
    private void refreshArticleList(List<List<LivingArticle>> listList, int i) {
        List<LivingArticle> articleList;
        LinearLayout layout;
        LinearLayout layoutLoadMore;
        ImageView imageLoadMore;
        TextView textLoadMore;

        for (int j = 0; j < listList.size(); j++) {
            // j == i selects one slot; i == -1 matches every j, so all six slots are rebuilt.
            if (j == i || (i == -1)) {
                articleList = listList.get(j);
                layout = layoutList.get(j);
                layout.removeAllViews();

                if ((articleList != null) && (!articleList.isEmpty())) {
                    // Collapsed slots render one row; expanded slots render articleList.size()
                    // rows.
                    int listSize = 1;
                    if (listState[j]) {
                        listSize = articleList.size();
                    }

                    for (int idx = 0; idx < listSize; idx++) {
                        //创建item
                        View row = getLayoutInflater().inflate(R.layout.item_article_list, null);
                        TextView textBigArticleDate = (TextView) row.findViewById(R.id.textBigArticleDate);
                        TextView textSmallArticleDate = (TextView) row.findViewById(R.id.textSmallArticleDate);
                        // These locals shadow the activity's tab underline fields; they are the
                        // timeline segments above and below each article row.
                        TextView lineView1 = (TextView) row.findViewById(R.id.lineView1);
                        TextView lineView2 = (TextView) row.findViewById(R.id.lineView2);
                        LinearLayout layoutContent = (LinearLayout) row.findViewById(R.id.layoutContent);
                        TextView textPrompt = (TextView) row.findViewById(R.id.textPrompt);

                        textBigArticleDate.setBackground(getResources().getDrawable(dateDrawableList.get(j)));
                        textSmallArticleDate.setBackground(getResources().getDrawable(dateDrawableList.get(j)));
                        layoutLoadMore = (LinearLayout) row.findViewById(R.id.layoutLoadMore);
                        imageLoadMore = (ImageView) row.findViewById(R.id.imageLoadMore);
                        textLoadMore = (TextView) row.findViewById(R.id.textLoadMore);

                        // The top segment is hidden on the first row and the bottom one on the
                        // last, so the timeline joins rows: with 3 expanded articles, row 0 has
                        // only a bottom line, row 1 both and row 2 only a top line.
                        if (idx > 0) {
                            lineView1.setVisibility(View.VISIBLE);
                        } else {
                            lineView1.setVisibility(View.INVISIBLE);
                        }
                        if (idx == listSize - 1) {
                            lineView2.setVisibility(View.INVISIBLE);
                        }
                        // The first row shows the large date label with the slot's text; later
                        // rows hide it and show the small date marker.
                        if (idx == 0) {
                            textBigArticleDate.setText(dateList.get(j));
                            textBigArticleDate.setVisibility(View.VISIBLE);
                        } else {
                            textBigArticleDate.setVisibility(View.GONE);
                            textSmallArticleDate.setVisibility(View.VISIBLE);
                        }
                        // With more than one article, a collapsed slot shows load-more on its
                        // first row, and an expanded slot shows it on its last row with the up
                        // arrow and the collapse text.
                        if (articleList.size() > 1) {//大于1才出现加载更多
                            if (idx == 0 && listState[j]==false) {//没有展开
                                layoutLoadMore.setVisibility(View.VISIBLE);
                            } else if ((idx == articleList.size() - 1) && listState[j]==true) {
                                imageLoadMore.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
                                textLoadMore.setText("收起");
                                layoutLoadMore.setVisibility(View.VISIBLE);
                            }
                        }
                        // Captures the slot index for the listener; a tap flips that slot's flag
                        // and redraws only that slot from the same listList.
                        final int k = j;
                        layoutLoadMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listState[k]) {//展开
                                    listState[k] = false;
                                    refreshArticleList(listList, k);
                                } else {
                                    listState[k] = true;
                                    refreshArticleList(listList, k);
                                }
                            }
                        });
                        TextView textTitle = (TextView) row.findViewById(R.id.textTitle);
                        String title = articleList.get(idx).getTitle();
                        TextView textDescription = (TextView) row.findViewById(R.id.textDescription);
                        String description = articleList.get(idx).getMetaDescription();

                        if (title == null || title.trim().equals("null")) {
                            title = "";
                        }
                        textTitle.setText(title);
                        if (description == null || description.trim().equals("null")) {
                            description = "";
                        }
                        textDescription.setText(description);

                        layoutContent.setVisibility(View.VISIBLE);
                        textPrompt.setVisibility(View.GONE);
                        //item添加到layout
                        layout.addView(row);
                        //item监听
                        final LivingArticle article = articleList.get(idx);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(LivingAreaDetailActivity.this, LivingArticleDetailActivity.class);
                                intent.putExtra("title", article.getTitle());
                                intent.putExtra("metaDescription", article.getMetaDescription());
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    //创建item
                    View row = getLayoutInflater().inflate(R.layout.item_article_list, null);
                    TextView textBigArticleDate = (TextView) row.findViewById(R.id.textBigArticleDate);
                    TextView textSmallArticleDate = (TextView) row.findViewById(R.id.textSmallArticleDate);
                    TextView view1 = (TextView) row.findViewById(R.id.lineView1);
                    TextView view2 = (TextView) row.findViewById(R.id.lineView2);
                    LinearLayout layoutContent = (LinearLayout) row.findViewById(R.id.layoutContent);
                    TextView textPrompt = (TextView) row.findViewById(R.id.textPrompt);

                    textBigArticleDate.setBackground(getResources().getDrawable(dateDrawableList.get(j)));
                    textSmallArticleDate.setBackground(getResources().getDrawable(dateDrawableList.get(j)));

                    textBigArticleDate.setText(dateList.get(j));
                    textPrompt.setText("暂无数据" + j);
                    textPrompt.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    //item添加到layout
                    layout.addView(row);
                }
            }
        }
    }

    /**
     * Requests page curPageNo of the area's houses, 10 rows per page, and appends one row per
     * house to tableOnSale. Earlier pages stay in place, so the list grows with each loaded page.
     */
    public void refreshHouseList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("livingAreaId", livingAreaId);
        // Page numbers go to the server as strings: page 3 with rows 10 asks for the 21st to 30th
        // houses if the server pages that way.
        params.put("page", "" + curPageNo);
        params.put("rows", "10");

        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?houseList", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray arr = new JSONArray(response);
                            List<HouseInfo> houseList = JsonUtils.jsonToBean(arr, HouseInfo.class);
                            if (houseList != null && houseList.size() > 0) {
                                LinearLayout tableParent = (LinearLayout) findViewById(R.id.tableOnSale);

                                for (int row = 0; row < houseList.size(); row++) {
                                    final HouseInfo house = houseList.get(row);
                                    LayoutInflater inflater = LivingAreaDetailActivity.this.getLayoutInflater();
                                    // Each house gets a freshly inflated row and a new ViewHolder
                                    // that is only used to fill that row.
                                    View view = inflater.inflate(R.layout.item_house_list, null);
                                    LivingAreaDetailActivity.ViewHolder holder = new LivingAreaDetailActivity.ViewHolder();
                                    holder.imgMain = (ImageView) view.findViewById(R.id.imgMain);
                                    holder.buildingName = (TextView) view.findViewById(R.id.buildingName);
                                    holder.buildingPrice = (TextView) view.findViewById(R.id.buildingPrice);
                                    holder.buildingText = (TextView) view.findViewById(R.id.buildingText);
                                    holder.title = (TextView) view.findViewById(R.id.title);
                                    holder.totalPrice = (TextView) view.findViewById(R.id.totalPrice);
                                    holder.rowParent = (LinearLayout) view.findViewById(R.id.rowParent);

                                    // The main image is loaded only when the path is non-null, not
                                    // "null" and not blank; otherwise the row keeps its layout's
                                    // default image.
                                    if (house.getMainImage() != null && !house.getMainImage().equals("null")
                                            && house.getMainImage().trim().length() > 0) {
                                        imageUtils.load(house.getMainImage(), holder.imgMain);
                                    }

                                    holder.title.setText(house.getName());
                                    holder.buildingName.setText(house.getBuildingName());
                                    // Area and prices are truncated by intValue: an area of 89.7
                                    // shows as "89平", and a total price of 356.8 shows as "356万".
                                    holder.buildingText.setText(house.getRoomHalls() + " " + house.getHouseArea().intValue() + "平");
                                    // A null total price leaves the total text as inflated; the
                                    // unit price has no such guard.
                                    if (house.getSumPrice() != null)
                                        holder.totalPrice.setText(house.getSumPrice().intValue() + "万");
                                    int unitPrice = house.getUnitPrice().intValue();
                                    holder.buildingPrice.setText(unitPrice + "元/平");

                                    holder.rowParent.removeAllViews();

                                    // tagCount is raised before the check, so exactly
                                    // Const.MAX_HOUSE_LIST_TAG_COUNT tags are shown: with a limit
                                    // of 3, the fourth tag breaks the loop.
                                    int tagCount = 0;
                                    if (house.getTags() != null) {
                                        for (String tag : house.getTags()) {
                                            tagCount++;
                                            if(tagCount > Const.MAX_HOUSE_LIST_TAG_COUNT) break;
                                            View houseTagView = LivingAreaDetailActivity.this.getLayoutInflater().inflate(R.layout.item_building_tag_dark, null, false);
                                            ((TextView) houseTagView.findViewById(R.id.buildingTag)).setText(tag);
                                            holder.rowParent.addView(houseTagView);
                                        }
                                    }
                                    final String houseIdFinal = house.getId().toString();

                                    View houseContent = view.findViewById(R.id.houseContent);
                                    // The detail listener is attached only when the content view
                                    // has none, and it opens HouseDetailActivity with the house id
                                    // as a string.
                                    if(!houseContent.hasOnClickListeners()) {
                                        houseContent.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(LivingAreaDetailActivity.this, HouseDetailActivity.class);
                                                intent.putExtra("houseId", houseIdFinal);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    tableParent.addView(view);
                                }
                            } else {
                                // An empty page, or one that fails to parse, steps curPageNo back
                                // so the same page is asked for again next time. This only happens
                                // above 1: at page 1 the counter stays put, so the next
                                // trigger requests the following page.
                                if (curPageNo > 1) {
                                    curPageNo--;
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON array steps the page counter back the
                            // same way an empty page does, then logs the stack.
                            if (curPageNo > 1) {
                                curPageNo--;
                            }
                            LogUtils.printStack(e);
                        }
                    }
                });
    }

    /**
     * 重置ListView的高度属性
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ArticleAdapter listAdapter = (ArticleAdapter) listView.getAdapter();
        // The cast requires the list to use an ArticleAdapter (or none). Height is the sum of each
        // item's measured height plus one divider between each pair: 3 items of 100px with a 1px
        // divider give 302px.
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
                // own natural height.
                listItem.measure(0, 0); // 计算子项View的宽高
                int itemHeight = listItem.getMeasuredHeight();
                Log.e("---item" + i + ":", "" + itemHeight);
                totalHeight += itemHeight; // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Adapter over a list of articles that inflates item_article_list rows and fills only the
     * title and description, with null or "null" shown as empty; the item id is the position.
     */
    class ArticleAdapter extends BaseAdapter {
        private List<LivingArticle> articleList;

        public ArticleAdapter(List<LivingArticle> articleList) {
            this.articleList = articleList;
        }

        @Override
        public int getCount() {
            return articleList.size();
        }

        @Override
        public Object getItem(int position) {
            return articleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; the holder is kept in the
            // view's tag so a recycled row skips the findViewById lookups.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_article_list, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.textTitle);
                holder.description = (TextView) view.findViewById(R.id.textDescription);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String title = articleList.get(position).getTitle();
            String description = articleList.get(position).getMetaDescription();
            if (title == null || title.trim().equals("null")) {
                title = "";
            }
            if (description == null || description.trim().equals("null")) {
                description = "";
            }
            holder.title.setText(title);
            holder.description.setText(description);
            return view;

        }

        /**
         * Holder for ArticleAdapter rows; it is separate from the outer ViewHolder used by the
         * house list.
         */
        private class ViewHolder {
            TextView title;
            TextView description;
        }
    }

    /**
     * Holds the views of one house row while refreshHouseList fills it.
     */
    private class ViewHolder {
        public ImageView imgMain;
        public TextView buildingName;
        public TextView buildingPrice;
        public TextView buildingText;
        public TextView title;
        public TextView totalPrice;
        public LinearLayout rowParent;
    }
}
