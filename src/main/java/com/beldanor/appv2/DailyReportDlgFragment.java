/*
 * Shows deal, offer and ranking statistics for a selected period in a full-screen dialog whose
 * three ViewPager pages are filled from two chained POST requests. queryServer fetches the
 * per-period stat records into stat30, stat60 and stat90, and only then requests the ranking data
 * into rr; each response refreshes whichever page views already exist. The adapter inflates pages
 * lazily, and each page loader returns early while its view or its data is still null, so data
 * arriving before or after a page is built is rendered either way. curStatDay is shared state: the
 * three period buttons on page 1 set it, and every loader reads it. Closing from the last page
 * dismisses the dialog and then starts an update check.
 */
package com.beldanor.appv2;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.AppVersion;
import com.beldanor.appv2.model.DealOfferRanking;
import com.beldanor.appv2.model.DealOfferStat;
import com.beldanor.appv2.model.ReportRanking;
import com.beldanor.appv2.model.ReportRankingStat;
import com.beldanor.appv2.utils.AppUpdateUtils;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.ImageUtils;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Full-screen dialog that shows deal and offer statistics on three ViewPager pages, with a
 * selector for the 30, 90 or 180 day period.
 */
public class DailyReportDlgFragment extends DialogFragment {

    /**
     * Period keys, compared with equals() in every loader to pick a record; curStatDay only ever
     * holds one of these three, starting with the first.
     */
    private final static String STAT_DAY_30 = "30";
    private final static String STAT_DAY_60 = "60";
    private final static String STAT_DAY_90 = "90";

    private static final BigDecimal BD_CHN_YI = new BigDecimal("100000000");
    /**
     * 10000 divides every money figure before display; BD_CHN_QIAN and BD_CHN_BAI are the
     * thresholds, in divided units, at or above which totals keep zero or one decimal place.
     * Dividing by 10000 always terminates, so divide() without a rounding mode cannot throw here.
     */
    private static final BigDecimal BD_CHN_WAN = new BigDecimal("10000");
    private static final BigDecimal BD_CHN_QIAN = new BigDecimal("1000");
    private static final BigDecimal BD_CHN_BAI = new BigDecimal("100");

    /**
     * Set in onCreate and set again from getActivity() in the close handler before dismiss(); the
     * update check and the building-detail intents use it.
     */
    private Context context;
    private View dailyReportDlgView;
    private ViewPager viewPager;

    public ViewPagerAdapter adapter;

    /**
     * Drives both the adapter's page count and the number of indicator dots.
     */
    private static final int PAGE_NUM = 3;
    private ImageUtils imageUtils;

    LinearLayout llContainer;
    /**
     * Period buttons from page 1, assigned only when that page is inflated, so the selectBtn*Style
     * methods need page 1 to exist first.
     */
    TextView btnOneView ;
    TextView btnTwoView ;
    TextView btnThreeView ;

    /**
     * Last view inflated for each page, null until the adapter builds it; each loader returns
     * early while its page is null.
     */
    View pageView1 = null;
    View pageView2 = null;
    View pageView3 = null;

    /**
     * Per-period stat records, null until a stat response with at least three entries arrives.
     */
    DealOfferStat stat30 = null;
    DealOfferStat stat60 = null;
    DealOfferStat stat90 = null;

    /**
     * Ranking data for page 3; while it is null, page 3 shows placeholder rows.
     */
    ReportRanking rr = null;

    /**
     * Selected period, shared by the button handlers, the page-change listener and every loader.
     */
    private String curStatDay=STAT_DAY_30;
    public String cityId = null;
    /**
     * Public and not assigned in this class; queryServer sends it only when non-null, so it must
     * be set before onCreateView runs to reach the first request.
     */
    public String livingAreaId = null;


    /**
     * The full-screen no-title theme is applied here because setStyle has to run before the dialog
     * is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added to the window, so this
        // comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设计使用 对话框形式
        dailyReportDlgView = inflater.inflate(R.layout.popup_daily_report, container);
        viewPager = (ViewPager) dailyReportDlgView.findViewById(R.id.dailyReportPager);
        // The adapter is attached before queryServer starts, so pages and data can arrive in
        // either order; both instantiateItem and the response callbacks call the loaders.
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        imageUtils = new ImageUtils(getActivity(), false, true, ImageUtils.FADEIN_TYPE_FIRST, R.drawable.item_def);

        // Holds the indicator dots in page order, so onPageSelected can find them by child index.
        llContainer = (LinearLayout) dailyReportDlgView.findViewById(R.id.ll_container);

        //添加 指示符
        for (int i = 0; i < PAGE_NUM; i++) {
            // One dot per page, 30x30 pixels with 15 pixel side margins; the first starts white to
            // match page 0, and the rest start gray.
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.shape_point_gray);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(30, 30);
            ll.leftMargin = 15;
            ll.rightMargin = 15;
            view.setLayoutParams(ll);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.shape_point_white);
            }
            llContainer.addView(view);
        }

        // Keeps the dots in step with the current page and re-renders the selected page with
        // curStatDay, so a page the pager built ahead of time shows current data when it comes
        // into view.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //动态改变 小点颜色
                for (int j = 0; j < PAGE_NUM; j++) {
                    // getCount() returns PAGE_NUM, so positions are already 0..2 and the modulo
                    // leaves position unchanged.
                    position = position % PAGE_NUM;
                    // Every dot is reset to gray and only the one at the selected index is turned
                    // white; selecting page 2 gives gray, gray, white.
                    View view = llContainer.getChildAt(j);
                    view.setBackgroundResource(R.drawable.shape_point_gray);
                    if (j == position) {
                        view.setBackgroundResource(R.drawable.shape_point_white);
                    }
                }

                //加载页面内容
                switch (position) {
                    case 0:
                        loadReportPage1(curStatDay);
                        break;
                    case 1:
                        loadReportPage2(curStatDay);
                        break;
                    case 2:

                        loadReportPage3(curStatDay);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs on every view creation; results land in the stat fields and rr asynchronously.
        queryServer();

        return dailyReportDlgView;
    }

    /**
     * Builds each page on demand and keeps the built views in a position-keyed map, so destroyItem
     * removes the same view it added.
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Holds at most PAGE_NUM entries, because positions run from 0 to 2.
         */
        Map<Integer,View> pagerItemViewCache = new HashMap<Integer,View>();
        @Override
        public int getCount() {
            return PAGE_NUM;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d("", "destroyItem-pos:" + position);
            // Removes the view cached for this position, then drops it from the map.
            container.removeView(pagerItemViewCache.get(position));
            pagerItemViewCache.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("", "instantiateItem-pos:" + position);

            View curView = null;
            switch (position) {
                case 0:
                    // Page 1 holds the period buttons; their handlers store the new period and
                    // refresh every existing page through loadReport.
                    pageView1 = curView = getActivity().getLayoutInflater().inflate(R.layout.item_daily_report_page_1, container, false);
                    btnOneView = (TextView)pageView1.findViewById(R.id.btnOne);
                    btnTwoView = (TextView)pageView1.findViewById(R.id.btnTwo);
                    btnThreeView = (TextView)pageView1.findViewById(R.id.btnThree);
                    if (!btnOneView.hasOnClickListeners()) {
                        btnOneView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Styled directly, because loadReportPage1 returns before its own
                                // restyling while the stats are still null.
                                selectBtnOneStyle();
                                curStatDay = STAT_DAY_30;
                                loadReport(curStatDay);
                            }
                        });
                    }
                    if (!btnTwoView.hasOnClickListeners()) {
                        btnTwoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectBtnTwoStyle();
                                curStatDay = STAT_DAY_60;
                                loadReport(curStatDay);
                            }
                        });
                    }
                    if (!btnThreeView.hasOnClickListeners()) {
                        btnThreeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectBtnThreeStyle();
                                curStatDay = STAT_DAY_90;
                                loadReport(curStatDay);
                            }
                        });
                    }
                    // Fills the page at once if the stats have already arrived; otherwise the stat
                    // response fills it later.
                    loadReportPage1(curStatDay);
                    break;
                case 1:
                    pageView2 = curView = getActivity().getLayoutInflater().inflate(R.layout.item_daily_report_page_2, container, false);
                    loadReportPage2(curStatDay);
                    break;
                case 2:
                    // Page 3 gets its ranking rows from rr, or placeholders if rr has not arrived
                    // yet.
                    pageView3 = curView = getActivity().getLayoutInflater().inflate(R.layout.item_daily_report_page_3, container, false);
                    loadReportPage3(curStatDay);
                    pageView3.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity is read before dismiss(), while the fragment is still
                            // attached; the update check started next uses it in its callback.
                            context = getActivity();
                            dismiss();

                            appAutoCheckUpdate();
                        }
                    });
                    break;
                default:
                    LogUtils.e("", "错误的位置请求");
                    break;
            }
            container.addView(curView);
            // Stored under its position so destroyItem can find it again.
            pagerItemViewCache.put(position, curView);

            return curView;
        }


    }

    /**
     * Fetches the stat records first and asks for the ranking data only after they parse and
     * number at least three. A stat failure leaves every field as it was, and the ranking request
     * is then never sent.
     */
    private void queryServer() {
        LogUtils.d("", "queryServer ...");
        Map<String, String> params = new HashMap<String, String>();
        // Re-read from the application on each query, overwriting the public field.
        cityId = AppContext.getInstance().getCityId();

        if (cityId != null)
            params.put("cityId", cityId);
        if (livingAreaId != null)
            params.put("livingAreaId", livingAreaId);
        else
        {
            Log.e("--livingAreaId-","Null");
        }
        Log.e("----params---",""+params.size());
        // Both requests send cityId and livingAreaId only when they are set; if neither is set, an
        // empty map is sent.
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?queryDealOfferStat", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("-response-",response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("无效的应答");
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                List<DealOfferStat> statList = JsonUtils.jsonToBean(arr, DealOfferStat.class);
                                // Fewer than three records leaves stat30, stat60 and stat90
                                // unchanged and skips the ranking request.
                                if (statList.size() < 3) {
                                    LogUtils.d("", "不完整的报告数据");
                                } else {
                                    // List order is taken as the period order: index 0 is 30 days,
                                    // index 1 is 90, index 2 is 180.
                                    DailyReportDlgFragment.this.stat30 = statList.get(0);
                                    DailyReportDlgFragment.this.stat60 = statList.get(1);
                                    DailyReportDlgFragment.this.stat90 = statList.get(2);
                                    // Refreshes pages 1 and 2 if they are already built; pages not
                                    // yet built pick up the stats in instantiateItem.
                                    loadReportPage1(curStatDay);
                                    loadReportPage2(curStatDay);

                                    Map<String, String> params2 = new HashMap<String, String>();

                                    if (cityId != null)
                                        params2.put("cityId", cityId);
                                    if (livingAreaId != null)
                                        params2.put("livingAreaId", livingAreaId);

                                    // Chained inside the stat callback, so rankings are only
                                    // requested after a usable stat response.
                                    VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appv2.do?queryDealOfferRanking", params2,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // An invalid body clears rr, so page 3 falls back to
                                                    // placeholder rows; a network error below only shows
                                                    // a toast and leaves rr and page 3 as they were.
                                                    if (!JsonUtils.isValid(response)) {
                                                        LogUtils.toast("无效的应答");
                                                        DailyReportDlgFragment.this.rr = null;
                                                        loadReportPage3(curStatDay);
                                                    } else {
                                                        DailyReportDlgFragment.this.rr = JsonUtils.jsonToBean(response, ReportRanking.class);
                                                        loadReportPage3(curStatDay);
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    LogUtils.printStack(error);
                                                    LogUtils.toast("未查询到数据");
                                                }
                                            }, 10000);
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged, and the pages keep their current
                                // content.
                                LogUtils.printStack(e);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.printStack(error);
                        LogUtils.toast("未查询到数据");
                    }
                }, 10000);

    }
    /**
     * Refreshes every page the adapter has built so far with the given period; pages not yet built
     * are filled with curStatDay when they are instantiated.
     */
    private void loadReport(String days)
    {
        LogUtils.d("", "loadReport()");
        if (pageView1 == null) {
            LogUtils.d("", "pageView1 is null");
        } else {
            loadReportPage1(days);
        }

        if (pageView2 == null) {
            LogUtils.d("", "pageView2 is null");
        } else {
            loadReportPage2(days);
        }

        if (pageView3 == null) {
            LogUtils.d("", "pageView3 is null");
        } else {
            loadReportPage3(days);
        }
    }
    /**
     * Renders the deal figures of the record that matches days; an unknown key, or a record not
     * yet loaded, leaves the page as it was.
     */
    private void loadReportPage1(String days) {
        LogUtils.d("", "loadReportPage1()");
        if (pageView1 == null) return;

        TextView lastUpdateTime = (TextView) pageView1.findViewById(R.id.lastUpdateTime);
        TextView dealQty = (TextView) pageView1.findViewById(R.id.dealQty);
        TextView dealAmount = (TextView) pageView1.findViewById(R.id.dealAmount);
        TextView dealAvgPrice = (TextView) pageView1.findViewById(R.id.dealAvgPrice);

        TextView maxDealBuildingName = (TextView) pageView1.findViewById(R.id.maxDealBuildingName);
        TextView maxDealPrice = (TextView) pageView1.findViewById(R.id.maxDealPrice);

        TextView midDealBuildingName = (TextView) pageView1.findViewById(R.id.midDealBuildingName);
        TextView midDealPrice = (TextView) pageView1.findViewById(R.id.midDealPrice);

        TextView minDealBuildingName = (TextView) pageView1.findViewById(R.id.minDealBuildingName);
        TextView minDealPrice = (TextView) pageView1.findViewById(R.id.minDealPrice);

        DealOfferStat stat = null;

        if (days.equals(STAT_DAY_30)) {
            stat = stat30;
        } else if (days.equals(STAT_DAY_60)) {
            stat = stat60;
        } else if (days.equals(STAT_DAY_90)) {
            stat = stat90;
        }

        if (stat == null) {
            LogUtils.w("", "stat==null");
            return;
        }

        // Formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone and locale.
        Date date = new Date(stat.getDate().getTime());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sf.format(date);
        lastUpdateTime.setText(strDate);

        dealQty.setText(stat.getDealQty().toString());

        //成交金额（万），平均成交价
        BigDecimal b = new BigDecimal(stat.getDealAmount().longValue());
        // The total is divided by 10000 and rounded to two decimals, then trimmed by size.
        // 12345678 gives 1234.5678, rounded to 1234.57, which is at least 1000 and so becomes
        // 1235; 1500000 gives 150.00, then 150.0; 50000 stays 5.00. longValue() drops any fraction
        // of the source value first.
        b = b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (b.compareTo(BD_CHN_QIAN) >= 0) {
            b = b.setScale(0, BigDecimal.ROUND_HALF_UP);
        } else if (b.compareTo(BD_CHN_BAI) >= 0) {
            b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
        }
        dealAmount.setText(b.toString());

        b = new BigDecimal(stat.getDealAvgPrice().longValue());

        // Averages and prices always keep two decimals: 35000 shows as 3.50.
        dealAvgPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        //成交最高建筑物-成交最高价格
        maxDealBuildingName.setText("(" + stat.getMaxDealBuildingName() + ")");
        b = new BigDecimal(stat.getMaxDealPrice().longValue());
        maxDealPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        //成交居中建筑物-成交居中价格
        midDealBuildingName.setText("(" + stat.getMidDealBuildingName() + ")");
        b = new BigDecimal(stat.getMidDealPrice().longValue());
        midDealPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        //成交最低建筑物-成交最低价格
        minDealBuildingName.setText("(" + stat.getMinDealBuildingName() + ")");
        b = new BigDecimal(stat.getMinDealPrice().longValue());
        minDealPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // Restyles the buttons from curStatDay rather than from days; every caller in this class
        // passes curStatDay, so the two agree.
        if (curStatDay.equals(STAT_DAY_30))
            selectBtnOneStyle();
        else if (curStatDay.equals(STAT_DAY_60))
            selectBtnTwoStyle();
        else if (curStatDay.equals(STAT_DAY_90))
            selectBtnThreeStyle();

    }

    /**
     * Same flow as page 1 but for the offer figures, with no button styling because the buttons
     * live on page 1.
     */
    private void loadReportPage2(String days) {
        LogUtils.d("", "loadReportPage1()");
        if (pageView2 == null) return;

        TextView lastUpdateTime = (TextView) pageView2.findViewById(R.id.lastUpdateTime);
        TextView offerQty = (TextView) pageView2.findViewById(R.id.offerQty);
        TextView offerAmount = (TextView) pageView2.findViewById(R.id.offerAmount);
        TextView offerAvgPrice = (TextView) pageView2.findViewById(R.id.offerAvgPrice);

        TextView maxOfferBuildingName = (TextView) pageView2.findViewById(R.id.maxOfferBuildingName);
        TextView maxOfferPrice = (TextView) pageView2.findViewById(R.id.maxOfferPrice);

        TextView midOfferBuildingName = (TextView) pageView2.findViewById(R.id.midOfferBuildingName);
        TextView midOfferPrice = (TextView) pageView2.findViewById(R.id.midOfferPrice);

        TextView minOfferBuildingName = (TextView) pageView2.findViewById(R.id.minOfferBuildingName);
        TextView minOfferPrice = (TextView) pageView2.findViewById(R.id.minOfferPrice);

        DealOfferStat stat = null;

        if (days.equals(STAT_DAY_30)) {
            stat = stat30;
        } else if (days.equals(STAT_DAY_60)) {
            stat = stat60;
        } else if (days.equals(STAT_DAY_90)) {
            stat = stat90;
        }

        if (stat == null) {
            LogUtils.w("", "stat==null");
            return;
        }

        Date date = new Date(stat.getDate().getTime());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sf.format(date);
        lastUpdateTime.setText(strDate);

        offerQty.setText(stat.getOfferQty().toString());
        BigDecimal b = new BigDecimal(stat.getOfferAmount().longValue());
        //应价金额（万）
        b = b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Same size-based trimming as the deal total: 2000000 becomes 200.00 and then 200.0.
        if (b.compareTo(BD_CHN_QIAN) >= 0) {
            b = b.setScale(0, BigDecimal.ROUND_HALF_UP);
        } else if (b.compareTo(BD_CHN_BAI) >= 0) {
            b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
        }

        offerAmount.setText(b.toString());
        //平均应价
        b = new BigDecimal(stat.getOfferAvgPrice().longValue());
        offerAvgPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        //应价最高建筑物-应价最高价格
        maxOfferBuildingName.setText("(" + stat.getMaxOfferBuildingName() + ")");
        b = new BigDecimal(stat.getMaxOfferPrice().longValue());
        maxOfferPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        //应价居中建筑物-应价居中价格
        midOfferBuildingName.setText("(" + stat.getMidOfferBuildingName() + ")");
        b = new BigDecimal(stat.getMidOfferPrice().longValue());
        midOfferPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        //应价最低建筑物-应价最低价格
        minOfferBuildingName.setText("(" + stat.getMinOfferBuildingName() + ")");
        b = new BigDecimal(stat.getMinOfferPrice().longValue());
        minOfferPrice.setText(b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Fills the six ranking lists from the rr entry for days; if there is no ranking data, or no
     * entry for that period, all six get placeholders.
     */
    private void loadReportPage3(String days) {
        LogUtils.d("", "loadReportPage1()");

        if (pageView3 == null) return;

        LinearLayout rankDealHot = (LinearLayout) pageView3.findViewById(R.id.rankDealHot);
        LinearLayout rankDealUp = (LinearLayout) pageView3.findViewById(R.id.rankDealUp);
        LinearLayout rankDealDown = (LinearLayout) pageView3.findViewById(R.id.rankDealDown);

        LinearLayout rankOfferHot = (LinearLayout) pageView3.findViewById(R.id.rankOfferHot);
        LinearLayout rankOfferUp = (LinearLayout) pageView3.findViewById(R.id.rankOfferUp);
        LinearLayout rankOfferDown = (LinearLayout) pageView3.findViewById(R.id.rankOfferDown);


        if (rr == null) {
            refreshRankChild(rankDealHot, null);
            refreshRankChild(rankDealUp, null);
            refreshRankChild(rankDealDown, null);

            refreshRankChild(rankOfferHot, null);
            refreshRankChild(rankOfferUp, null);
            refreshRankChild(rankOfferDown, null);
        } else {
            ReportRankingStat stat = null;

            // The period keys map to rr's three getters in the same order as the stat fields.
            if (days.equals(STAT_DAY_30)) {
                stat = rr.getStat30();
            } else if (days.equals(STAT_DAY_60)) {
                stat = rr.getStat60();
            } else if (days.equals(STAT_DAY_90)) {
                stat = rr.getStat90();
            }
            if (stat != null) {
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
     * Rebuilds one ranking list from scratch, and removeAllViews stops repeated refreshes from
     * stacking rows. A null list gives four placeholder rows, while an empty list gives no rows at
     * all.
     */
    private void refreshRankChild(LinearLayout parent, List<DealOfferRanking> rankList) {

        parent.removeAllViews();

        if (rankList == null) {
            // 无数据时显示四行占位，第二行提示暂无数据
            for (int i = 0; i < 4; i++) {
                LinearLayout ll = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
                TextView tx = (TextView) ll.findViewById(R.id.textBuildingName);
                tx.setGravity(Gravity.CENTER);
                tx.setPadding(0, 5, 0, 5);
                if (i == 1)
                    tx.setText("暂无数据");
                else
                    tx.setText("");
                tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                parent.addView(ll);
            }
        } else {
            for (DealOfferRanking dealOfferRanking : rankList) {
                LinearLayout ll = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
                TextView tx = (TextView) ll.findViewById(R.id.textBuildingName);
                // Read into a final local so the click listener opens the building this row was
                // built for; each ranking needs a non-null id, because it is converted with
                // toString().
                final String buildingId = dealOfferRanking.getBuildingId().toString();
                tx.setSingleLine(true);
                tx.setText(dealOfferRanking.getBuildingName());
                tx.setGravity(Gravity.CENTER);
                tx.setPadding(0, 5, 0, 5);
                tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                parent.addView(ll);
                // A tap anywhere on the row, not just its text, opens the building detail screen
                // with the id as a string extra.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(DailyReportDlgFragment.this.context, BuildingDetailActivity.class);
                        intent.putExtra("buildingId", buildingId);
                        startActivity(intent);
                    }
                });
            }
        }
    }


    /**
     * Posts without parameters and handles only a response body. A valid body becomes an
     * AppVersion with fixed apk and app names before AppUpdateUtils runs its check.
     */
    private void appAutoCheckUpdate() {
        VolleyUtils.connect(Request.Method.POST, Const.HOST + "/appupgrade.do?upgrade", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JsonUtils.isValid(response)) {
                            AppVersion newAppVersion = JsonUtils.jsonToBean(response, AppVersion.class);
                            newAppVersion.setApkName("beldanor.apk");
                            newAppVersion.setAppName("爱住家");
                            // context was refreshed in the close handler before dismiss(), so here
                            // it refers to the hosting activity.
                            AppUpdateUtils.init(context, newAppVersion, true, true);
                            AppUpdateUtils.checkUpdate();
                        } else {
                            LogUtils.toast("自动检测更新出错");
                        }
                    }
                }
        );
    }

    /**
     * Marks the first button as selected, with the filled shape and white text, and gives the
     * other two the outline shape and the accent color. It needs page 1 inflated, because the
     * button fields are null before that.
     */
    private void selectBtnOneStyle() {
        btnOneView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_1));
        btnOneView.setTextColor(Color.WHITE);
        btnTwoView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_2));
        btnTwoView.setTextColor(Color.parseColor("#c71558"));
        btnThreeView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_2));
        btnThreeView.setTextColor(Color.parseColor("#c71558"));
    }

    /**
     * Same as selectBtnOneStyle, with the second button selected.
     */
    private void selectBtnTwoStyle() {
        btnTwoView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_1));
        btnTwoView.setTextColor(Color.WHITE);
        btnOneView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_2));
        btnOneView.setTextColor(Color.parseColor("#c71558"));
        btnThreeView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_2));
        btnThreeView.setTextColor(Color.parseColor("#c71558"));
    }

    /**
     * Same as selectBtnOneStyle, with the third button selected.
     */
    private void selectBtnThreeStyle() {
        btnThreeView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_1));
        btnThreeView.setTextColor(Color.WHITE);
        btnTwoView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_2));
        btnTwoView.setTextColor(Color.parseColor("#c71558"));
        btnOneView.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.daily_report_shape_month_button_2));
        btnOneView.setTextColor(Color.parseColor("#c71558"));
    }
}
