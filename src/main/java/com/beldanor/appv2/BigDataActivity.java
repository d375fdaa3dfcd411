/*
 * Shows a city housing-market statistics screen. On creation it wires three period buttons and
 * sends five POST requests through VolleyUtils, each carrying the city id from AppContext when one
 * is set. Their listeners parse JSON arrays into model beans and fill text views, charts and row
 * lists. Two requests start chains: the deal/offer stats response caches three period stats, draws
 * the 30-day summary and then requests rankings, and the monthly offer-price response builds one
 * line and then requests the deal-price line so both share one chart. Switching periods redraws
 * the summary and rankings from the cached stat30/stat90/stat180 and rr without sending new
 * requests.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldanor.appv2.model.DealOfferData;
import com.beldanor.appv2.model.DealOfferRanking;
import com.beldanor.appv2.model.DealOfferStat;
import com.beldanor.appv2.model.HouseData;
import com.beldanor.appv2.model.ReportRanking;
import com.beldanor.appv2.model.ReportRankingStat;
import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.JsonUtils;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.utils.VolleyUtils;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the view references, cached period stats and shared chart state that the request callbacks
 * and click listeners below read and write.
 */
public class BigDataActivity extends AppCompatActivity {
    /**
     * Looked up in loadOfferPrice and used in loadDealPrice, so it is set only once the
     * offer-price response has been handled.
     */
    private LineChartView dealOfferChart;
    private Axis lineAxisPriceX;//X轴
    private Axis lineAxisPriceY;//Y轴
    /**
     * X-axis labels for the price line chart, one per month in the offer-price response; the
     * deal-price line is drawn on these same positions.
     */
    private List<AxisValue> xPriceValue;
    /**
     * Re-read from AppContext at the start of every query method; when it is null the cityId
     * parameter is left out of the request.
     */
    private String cityId;
    /**
     * Deal summary views for the selected period, filled by loadDealOffer: name views show the
     * building name in parentheses, and price views show values divided by 10000.
     */
    private TextView dealQty, dealAmount, dealAvgPrice, maxDealBuildingName,
            maxDealPrice, midDealBuildingName, midDealPrice, minDealBuildingName,
            minDealPrice;
    /**
     * Offer counterparts of the deal views above, filled the same way in the second half of
     * loadDealOffer.
     */
    private TextView offerQty, offerAmount, offerAvgPrice, maxOfferBuildingName,
            maxOfferPrice, midOfferBuildingName, midOfferPrice,
            minOfferBuildingName, minOfferPrice;
    /**
     * Period selectors for 30, 90 and 180 days; bindFloatBtnClick routes each one's click to
     * changeBigDataByMonth.
     */
    private Button btnOneMonth, btnThreeMonth, btnSixMonth;
    /**
     * Underline bars paired in order with the three period buttons; changeBtnTextColor colors the
     * selected one primary and the others gray.
     */
    private View lineView1, lineView2, lineView3;
    /**
     * Container to which loadHotBuildings appends one inflated row per hot building.
     */
    private LinearLayout hotBuildingLayout;

    /**
     * Period keys, matched by value in loadDealOffer's switch and by equals in loadRanking, so
     * curStatDay must hold one of these exact strings.
     */
    private static final String STAT_DAY_30 = "30";
    private static final String STAT_DAY_90 = "90";
    private static final String STAT_DAY_180 = "180";
    /**
     * Divisor and thresholds for amount formatting: values are divided by BD_CHN_WAN, then
     * compared with BD_CHN_QIAN and BD_CHN_BAI in that divided unit to decide how many decimals to
     * keep.
     */
    private static final BigDecimal BD_CHN_WAN = new BigDecimal("10000");
    private static final BigDecimal BD_CHN_QIAN = new BigDecimal("1000");
    private static final BigDecimal BD_CHN_BAI = new BigDecimal("100");

    /**
     * Resource id of the selected period button. It starts at 0, which matches no button id, and
     * is set to the one-month button when the deal/offer stats arrive.
     */
    private int currentCode;

    /**
     * Ranking report from the chained ranking request; it is null until that response arrives, and
     * it is reset to null when the response is invalid, so loadRanking shows placeholder rows.
     */
    ReportRanking rr = null;
    /**
     * Stats taken from positions 0, 1 and 2 of the deal/offer response; stat holds whichever of
     * them loadDealOffer selected last.
     */
    DealOfferStat stat30 = null;
    DealOfferStat stat90 = null;
    DealOfferStat stat180 = null;
    DealOfferStat stat = null;
    /**
     * Selected period key. It is written by changeBigDataByMonth and by the deal/offer callback,
     * and read when the summary and rankings are rendered.
     */
    private String curStatDay = STAT_DAY_30;

    /**
     * Lines of the monthly price chart: loadOfferPrice adds the offer line, then loadDealPrice
     * adds the deal line and hands the whole list to the chart, so the entries are offer first,
     * then deal.
     */
    private List<Line> lines = new ArrayList<Line>();
    /**
     * Starts empty and is replaced by the list parsed in queryHotBuildings; BuildingAdapter reads
     * this field on every call.
     */
    private List<DealOfferRanking> hotBuildingsList = new ArrayList<DealOfferRanking>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_data);

        CustomizeHelper.registBackBtn(this, null);

        // These lookups must come before bindFloatBtnClick and changeBtnTextColor, which use the
        // button and underline fields.
        btnOneMonth = (Button) findViewById(R.id.btnOneMonth);
        btnThreeMonth = (Button) findViewById(R.id.btnThreeMonth);
        btnSixMonth = (Button) findViewById(R.id.btnSixMonth);
        lineView1 = findViewById(R.id.line1);
        lineView2 = findViewById(R.id.line2);
        lineView3 = findViewById(R.id.line3);

        // Each button passes its own id, which changeBigDataByMonth maps to a period key.
        bindFloatBtnClick(R.id.btnOneMonth);
        bindFloatBtnClick(R.id.btnThreeMonth);
        bindFloatBtnClick(R.id.btnSixMonth);

        dealQty = (TextView) findViewById(R.id.dealQty);
        dealAmount = (TextView) findViewById(R.id.dealAmount);
        dealAvgPrice = (TextView) findViewById(R.id.dealAvgPrice);
        maxDealBuildingName = (TextView) findViewById(R.id.maxDealBuildingName);
        maxDealPrice = (TextView) findViewById(R.id.maxDealPrice);
        midDealBuildingName = (TextView) findViewById(R.id.midDealBuildingName);
        midDealPrice = (TextView) findViewById(R.id.midDealPrice);
        minDealBuildingName = (TextView) findViewById(R.id.minDealBuildingName);
        minDealPrice = (TextView) findViewById(R.id.minDealPrice);

        offerQty = (TextView) findViewById(R.id.offerQty);
        offerAmount = (TextView) findViewById(R.id.offerAmount);
        offerAvgPrice = (TextView) findViewById(R.id.offerAvgPrice);
        maxOfferBuildingName = (TextView) findViewById(R.id.maxOfferBuildingName);
        maxOfferPrice = (TextView) findViewById(R.id.maxOfferPrice);
        midOfferBuildingName = (TextView) findViewById(R.id.midOfferBuildingName);
        midOfferPrice = (TextView) findViewById(R.id.midOfferPrice);
        minOfferBuildingName = (TextView) findViewById(R.id.minOfferBuildingName);
        minOfferPrice = (TextView) findViewById(R.id.minOfferPrice);

        hotBuildingLayout = (LinearLayout) findViewById(R.id.hotBuildingLayout);

        // Highlights the one-month button at start but leaves currentCode at 0, so a tap on that
        // button before the stats arrive still runs changeBigDataByMonth.
        changeBtnTextColor(R.id.btnOneMonth);

        // The five requests are sent independently and their responses can arrive in any order;
        // the ranking and deal-price requests are not sent here but chained from the first two
        // responses.
        queryDealOfferData();
        queryOfferPrice();
        queryPriceQty();
        queryRoomsQty();
        queryHotBuildings();
    }

    /**
     * The nested ranking request below reuses the cityId field set here instead of reading
     * AppContext again.
     */
    private void queryDealOfferData() {
        Map<String, String> params = new HashMap<String, String>();
        cityId = AppContext.getInstance().getCityId();
        if (cityId != null) {
            params.put("cityId", cityId);
        }
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/appv2.do?queryDealOfferStat",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        // An invalid body stops here with a toast: no stats are cached, the
                        // summary stays unfilled and the ranking request is never sent.
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("成交放盘数据响应无效！");
                            return;
                        } else {
                            try {
                                // A body that fails to parse as a JSON array goes to the catch
                                // below, which also skips the ranking request.
                                JSONArray arr = new JSONArray(response);
                                List<DealOfferStat> statList = JsonUtils.jsonToBean(arr, DealOfferStat.class);

                                // With fewer than three entries the result is only logged; stat30,
                                // stat90 and stat180 keep their previous values and nothing is
                                // redrawn.
                                if (statList.size() < 3) {
                                    LogUtils.d("", "不完整的报告数据");
                                } else {
                                    // Entries are taken by position, so the array is read as 30,
                                    // 90 and 180 days in that order.
                                    stat30 = statList.get(0);
                                    stat90 = statList.get(1);
                                    stat180 = statList.get(2);

                                    // Resets the selection to 30 days when the stats arrive, with
                                    // currentCode and the button highlight, so a period tapped
                                    // before can be tapped again.
                                    curStatDay = STAT_DAY_30;
                                    currentCode = R.id.btnOneMonth;
                                    changeBtnTextColor(currentCode);
                                    loadDealOffer(curStatDay);

                                    // The ranking request is sent only after the stats have been
                                    // stored and drawn, so rankings always follow the summary.
                                    Map<String, String> params = new HashMap<String, String>();
                                    if (cityId != null) {
                                        params.put("cityId", cityId);
                                    }
                                    VolleyUtils.connect(
                                            Request.Method.POST,
                                            Const.HOST + "/appv2.do?queryDealOfferRanking",
                                            params,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // Invalid ranking data clears rr rather than keeping
                                                    // an older report, so placeholders replace any
                                                    // earlier lists.
                                                    if (!JsonUtils.isValid(response)) {
                                                        LogUtils.toast("无效的应答");
                                                        rr = null;
                                                    } else {
                                                        rr = JsonUtils.jsonToBean(response, ReportRanking.class);
                                                    }
                                                    // Renders for curStatDay as it stands when this
                                                    // response arrives, which differs from 30 days if
                                                    // the user switched period while the request was
                                                    // pending.
                                                    loadRanking(curStatDay);
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // On failure rr is left as it was and loadRanking is
                                                    // not called, so the ranking areas keep their
                                                    // current content.
                                                    LogUtils.printStack(error);
                                                    LogUtils.toast("未查询到数据");
                                                }
                                            }, 10000);
                                }
                            } catch (JSONException e) {
                                // A malformed array is only logged; the screen keeps whatever it
                                // showed before.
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
     * 月度市场价格
     */
    private void queryOfferPrice() {
        Map<String, String> params = new HashMap<String, String>();
        cityId = AppContext.getInstance().getCityId();
        if (cityId != null) {
            params.put("cityId", cityId);
        }
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/report.do?queryMonthOfferPrice",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        // An invalid body returns without a toast. Since queryDealPrice is started
                        // from loadOfferPrice, the deal-price line is then never requested and the
                        // chart gets no data.
                        if (!JsonUtils.isValid(response)) {
                            return;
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
     * Builds the offer line and both axes into fields, then starts the deal-price request.
     * loadDealPrice completes the chart from dealOfferChart, lineAxisPriceX and lineAxisPriceY, so
     * this method must run first.
     */
    private void loadOfferPrice(List<DealOfferData> dealOfferDataList) {
        dealOfferChart = (LineChartView) findViewById(R.id.offerPriceChart);
        List<PointValue> pointValues = new ArrayList<>();//用于线显示的点集
        lineAxisPriceX = new Axis();
        lineAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        lineAxisPriceX.setTextSize(10);
        xPriceValue = new ArrayList<>();//X轴坐标点集
        // The Y axis draws lines and keeps its labels to at most five characters; no values are
        // set on it here.
        lineAxisPriceY = new Axis().setHasLines(true);
        lineAxisPriceY.setMaxLabelChars(5);
        lineAxisPriceY.setTextSize(10);

        // A null list adds no offer line and no month labels, but the deal-price request below is
        // still sent.
        if (dealOfferDataList != null) {
            int size = dealOfferDataList.size();
            // Point i and axis value i share the same x, so month label i sits under the i-th
            // average offer price; for example, three months give x = 0, 1 and 2.
            for (int i = 0; i < size; i++) {
                int v = dealOfferDataList.get(i).getOfferAvgPrice();
                //点集数据组装
                pointValues.add(new PointValue(i, v));
                String month = dealOfferDataList.get(i).getMonth();
                //X轴点集，标签为月份
                AxisValue av = new AxisValue(i);
                av.setLabel(month);
                xPriceValue.add(av);
            }
            //X轴数据组装
            lineAxisPriceX.setValues(xPriceValue);//点集放置于坐标轴跟坐标轴上的标签
            Line line = new Line(pointValues);
            line.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            line.setCubic(false);//false 为折线
            line.setHasLabels(false);//不在折点上显示label（数值）
            line.setHasLabelsOnlyForSelected(true);//点击后显示label（数值）
            line.setHasLines(true);//false为显示无连接线 true为显示线
            line.setHasPoints(true);//false为显示无折点 true为显示折点
            line.setStrokeWidth(1);//设置线的宽度 dp
            line.setPointRadius(2);
            // The line is only added to the shared list; the chart receives it once loadDealPrice
            // has added the deal line.
            lines.add(line);
        }
        // Sent only after the offer line and axes exist, so loadDealPrice can put both lines on
        // the same axes.
        queryDealPrice();
    }

    /**
     * 月度成交价格
     */
    private void queryDealPrice() {
        // Its error listener only logs, with no toast. On failure setLineChartData is never
        // called, so neither line appears.
        Map<String, String> params = new HashMap<String, String>();
        cityId = AppContext.getInstance().getCityId();
        if (cityId != null) {
            params.put("cityId", cityId);
        }
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/report.do?queryMonthDealPrice",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        // An invalid body returns before loadDealPrice, which also leaves the
                        // offer line undrawn.
                        if (!JsonUtils.isValid(response)) {
                            return;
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.printStack(error);
                    }
                }, 10000);
    }

    private void loadDealPrice(List<DealOfferData> dealOfferDataList) {
        // X positions are plain indexes 0..n-1 labelled with the offer response's months, so entry
        // i of both responses is drawn at the same month label.
        List<PointValue> pointValues = new ArrayList<>();//用于线显示的点集

        // A null list adds no deal line, but the chart below is still built from whatever lines
        // already holds.
        if (dealOfferDataList != null) {
            int size = dealOfferDataList.size();
            for (int i = 0; i < size; i++) {
                int v = dealOfferDataList.get(i).getDealAvgPrice();
                pointValues.add(new PointValue(i, v));
            }

            Line line = new Line(pointValues);
            line.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.living_red));
            line.setCubic(false);//false 为折线
            line.setHasLabels(false);//不在折点上显示label（数值）
            line.setHasLabelsOnlyForSelected(true);//点击后显示label（数值）
            line.setHasLines(true);//false为显示无连接线 true为显示线
            line.setHasPoints(true);//false为显示无折点 true为显示折点
            line.setStrokeWidth(1);//设置线的宽度 dp
            line.setPointRadius(2);
            lines.add(line);
        }

        // The chart is built from every line in the shared list, using the axes created in
        // loadOfferPrice.
        LineChartData lineChartData = new LineChartData(lines);
        lineChartData.setAxisXBottom(lineAxisPriceX);
        lineChartData.setAxisYLeft(lineAxisPriceY);

        // Zoom is off and value selection on; with setHasLabelsOnlyForSelected, a point's value is
        // shown only when it is tapped.
        dealOfferChart.setLineChartData(lineChartData);
        dealOfferChart.setZoomEnabled(false);//禁止缩放
        dealOfferChart.setValueSelectionEnabled(true);//允许点击选中数值
    }

    /**
     * 各个价格段的房源数量
     */
    private void queryPriceQty() {
        Map<String, String> params = new HashMap<String, String>();
        cityId = AppContext.getInstance().getCityId();
        if (cityId != null) {
            params.put("cityId", cityId);
        }
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/report.do?queryOfferByAmountRange",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("房源价格分布查询响应无效！");
                            return;
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                // Each HouseData supplies a category label and a total quantity,
                                // which become one column each.
                                List<HouseData> houseDataList = JsonUtils.jsonToBean(arr, HouseData.class);
                                loadPriceQty(houseDataList);
                            } catch (JSONException e) {
                                e.printStackTrace();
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

    private void loadPriceQty(List<HouseData> houseDataList) {
        // Builds a new column chart: one single-bar column per entry, placed at x = i and labelled
        // with the entry's classified text.
        ColumnChartView priceQtyChart = (ColumnChartView) findViewById(R.id.priceQtyChart);
        List<Column> columns = new ArrayList<>();//柱状图集合
        Axis columnAxisPriceX = new Axis();
        columnAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        // X labels are tilted, allow up to nine characters and use a slightly smaller size than
        // the Y axis.
        columnAxisPriceX.setTextSize(9);
        columnAxisPriceX.setMaxLabelChars(9);
        columnAxisPriceX.setHasTiltedLabels(true);
        // A local list, separate from the field of the same name used by the line chart, so the
        // two charts do not share axis values.
        List<AxisValue> xPriceValue = new ArrayList<>();//X轴坐标点集
        Axis columnAxisPriceY = new Axis().setHasLines(true);
        columnAxisPriceY.setMaxLabelChars(5);
        columnAxisPriceY.setTextSize(10);

        // A null list still draws an empty chart with the configured axes.
        if (houseDataList != null) {
            int size = houseDataList.size();
            for (int i = 0; i < size; i++) {
                int v = houseDataList.get(i).getTotalQty();
                //列的集合  一个列可以绘制多个点
                List<SubcolumnValue> subcolumnvalues = new ArrayList<>();
                //每条列的点定义
                SubcolumnValue subcolumnValue = new SubcolumnValue(v, ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary), null);
                subcolumnvalues.add(subcolumnValue);
                String classified = houseDataList.get(i).getClassified();
                //X轴点集，标签为分类名称
                AxisValue av = new AxisValue(i);
                av.setLabel(classified);
                xPriceValue.add(av);

                Column column = new Column(subcolumnvalues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
            }
        }

        // Set after the loop so the axis receives the full label list.
        columnAxisPriceX.setValues(xPriceValue);
        ColumnChartData columnChartData = new ColumnChartData(columns);
        columnChartData.setFillRatio(0.7f);
        columnChartData.setAxisXBottom(columnAxisPriceX);
        columnChartData.setAxisYLeft(columnAxisPriceY);
        priceQtyChart.setColumnChartData(columnChartData);
        priceQtyChart.setZoomEnabled(false);//禁止缩放
        priceQtyChart.setValueSelectionEnabled(true);//允许点击选中数值
    }

    /**
     * 各户型的房源数量
     */
    private void queryRoomsQty() {
        Map<String, String> params = new HashMap<String, String>();
        cityId = AppContext.getInstance().getCityId();
        if (cityId != null) {
            params.put("cityId", cityId);
        }
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/report.do?queryOfferByRooms",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("房源居室分布查询响应无效！");
                            return;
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.printStack(error);
                        LogUtils.toast("未查询到数据");
                    }
                }, 10000);
    }

    private void loadRoomsQty(List<HouseData> houseDataList) {
        // Same construction as loadPriceQty, for room-count categories, with untilted labels and a
        // fill ratio of 0.6.
        ColumnChartView roomsQtyChart = (ColumnChartView) findViewById(R.id.roomsQtyChart);
        List<Column> columns = new ArrayList<>();//柱状图集合
        Axis columnAxisRoomsX = new Axis();
        columnAxisRoomsX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        columnAxisRoomsX.setTextSize(10);
        List<AxisValue> xRoomsValue = new ArrayList<>();//X轴坐标点集
        Axis columnAxisRoomsY = new Axis().setHasLines(true);
        columnAxisRoomsY.setMaxLabelChars(5);
        columnAxisRoomsY.setTextSize(10);

        if (houseDataList != null) {
            int size = houseDataList.size();
            for (int i = 0; i < size; i++) {
                int v = houseDataList.get(i).getTotalQty();
                //列的集合  一个列可以绘制多个点
                List<SubcolumnValue> subcolumnvalues = new ArrayList<>();
                //每条列的点定义
                SubcolumnValue subcolumnValue = new SubcolumnValue(v, ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary), null);
                subcolumnvalues.add(subcolumnValue);
                String classified = houseDataList.get(i).getClassified();
                //X轴点集，标签为分类名称
                AxisValue av = new AxisValue(i);
                av.setLabel(classified);
                xRoomsValue.add(av);
                // Called inside the loop as the list grows; for a null or empty list it is never
                // called, and the X axis gets no values.
                columnAxisRoomsX.setValues(xRoomsValue);

                Column column = new Column(subcolumnvalues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
            }
        }
        ColumnChartData columnChartData = new ColumnChartData(columns);
        columnChartData.setFillRatio(0.6f);
        columnChartData.setAxisXBottom(columnAxisRoomsX);
        columnChartData.setAxisYLeft(columnAxisRoomsY);
        roomsQtyChart.setColumnChartData(columnChartData);
        roomsQtyChart.setZoomEnabled(false);//禁止缩放
        roomsQtyChart.setValueSelectionEnabled(true);//允许点击选中数值
    }

    /**
     * 热门小区
     */
    private void queryHotBuildings() {
        Map<String, String> params = new HashMap<String, String>();
        cityId = AppContext.getInstance().getCityId();
        if (cityId != null) {
            params.put("cityId", cityId);
        }
        VolleyUtils.connect(
                Request.Method.POST,
                Const.HOST + "/report.do?queryTopDealBuilding",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("-response-", response);
                        if (!JsonUtils.isValid(response)) {
                            LogUtils.toast("热门小区查询响应无效！");
                            return;
                        } else {
                            try {
                                JSONArray arr = new JSONArray(response);
                                // Replaces the field, so BuildingAdapter sees the new list;
                                // loadHotBuildings then appends rows without clearing
                                // hotBuildingLayout first.
                                hotBuildingsList = JsonUtils.jsonToBean(arr, DealOfferRanking.class);

                                loadHotBuildings(hotBuildingsList);
                            } catch (JSONException e) {
                                e.printStackTrace();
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

    private void loadHotBuildings(List<DealOfferRanking> hotBuildingsList) {
        // One row is inflated per building. The parent is passed only for layout parameters since
        // attachToRoot is false, and addView attaches the row.
        for (int i = 0; i < hotBuildingsList.size(); i++) {
            DealOfferRanking building = hotBuildingsList.get(i);
            RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_hot_buildings, hotBuildingLayout, false);
            TextView buildingName = (TextView) row.findViewById(R.id.buildingName);
            TextView averagePrice = (TextView) row.findViewById(R.id.averagePrice);
            // Kept as a final local so each row's click listener opens the detail screen for its
            // own building; the id is sent as a decimal string extra.
            final long buildingId = building.getBuildingId();

            // A null name or price leaves the layout's default text in that view.
            if (building.getBuildingName() != null) {
                buildingName.setText(building.getBuildingName());
            }
            if (building.getAveragePrice() != null) {
                averagePrice.setText(building.getAveragePrice() + "");
            }
            hotBuildingLayout.addView(row);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BigDataActivity.this, BuildingDetailActivity.class);
                    intent.putExtra("buildingId", buildingId + "");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * List adapter over hotBuildingsList that reuses row views through a ViewHolder kept in the
     * view tag. It reads the field on every call, so replacing the list changes what it reports.
     */
    class BuildingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hotBuildingsList.size();
        }

        @Override
        public Object getItem(int position) {
            return hotBuildingsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so an item's id changes if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; its two TextViews are
            // cached in a ViewHolder stored as the view's tag.
            if (null == view) {
                view = getLayoutInflater().inflate(R.layout.item_hot_buildings, viewGroup, false);
                holder = new ViewHolder();
                holder.buildingName = (TextView) view.findViewById(R.id.buildingName);
                holder.averagePrice = (TextView) view.findViewById(R.id.averagePrice);
                view.setTag(holder);
            } else {
                // A recycled view carries the holder from its first inflation, which avoids
                // repeating the findViewById calls.
                holder = (ViewHolder) view.getTag();
            }
            DealOfferRanking building = hotBuildingsList.get(position);
            holder.buildingName.setText(building.getBuildingName());
            holder.averagePrice.setText(building.getAveragePrice() + "");
            return view;
        }

        private class ViewHolder {
            public TextView buildingName;
            public TextView averagePrice;
        }
    }

    /**
     * Selects the cached stat for the period and writes every deal and offer field. A key that
     * matches no case leaves stat at the value it held before.
     */
    private void loadDealOffer(String curStatDay) {
        switch (curStatDay) {
            case STAT_DAY_30:
                stat = stat30;
                break;
            case STAT_DAY_90:
                stat = stat90;
                break;
            case STAT_DAY_180:
                stat = stat180;
                break;
        }
        // 统计数据尚未加载
        if (stat == null) {
            return;
        }

        // The quantities are shown through toString; every money value below goes through
        // BigDecimal.
        dealQty.setText(stat.getDealQty().toString());            //成交量

        // Dividing by 10000 always gives a finite decimal, so divide without a MathContext cannot
        // throw here. Example: 123456789 becomes 12345.6789, rounds to 12345.68, then rounds to
        // 12346 because it is at least 1000.
        BigDecimal b = new BigDecimal(stat.getDealAmount().longValue());        //成交总额
        b = b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        // Between 100 and 1000 one decimal is kept, e.g. 1500000 gives 150.00, then 150.0; below
        // 100 both decimals stay, e.g. 50000 gives 5.00.
        if (b.compareTo(BD_CHN_QIAN) >= 0) {//达到一千万
            b = b.setScale(0, BigDecimal.ROUND_HALF_UP);//换成整数（省略小数位）
        } else if (b.compareTo(BD_CHN_BAI) >= 0) {//达到一百万
            b = b.setScale(1, BigDecimal.ROUND_HALF_UP);//保留一位小数
        }
        dealAmount.setText(b.toString());

        // Prices are divided and rounded to two decimals with no thresholds, e.g. 35678 becomes
        // 3.57.
        BigDecimal b1 = new BigDecimal(stat.getDealAvgPrice().longValue());    //平均成交价格
        b1 = b1.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        dealAvgPrice.setText(b1.toString());

        maxDealBuildingName.setText("(" + stat.getMaxDealBuildingName() + ")");    //最高成交价所在小区
        BigDecimal b2 = new BigDecimal(stat.getMaxDealPrice().longValue());        //最高成交价
        b2 = b2.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        maxDealPrice.setText(b2.toString());

        midDealBuildingName.setText("(" + stat.getMidDealBuildingName() + ")");    //中方成交价所在小区
        BigDecimal b3 = new BigDecimal(stat.getMidDealPrice().longValue());    //中方成交价
        b3 = b3.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        midDealPrice.setText(b3.toString());

        minDealBuildingName.setText("(" + stat.getMinDealBuildingName() + ")");    //最低成交价所在小区
        BigDecimal b4 = new BigDecimal(stat.getMinDealPrice().longValue());    //最低成交价
        b4 = b4.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        minDealPrice.setText(b4.toString());

        offerQty.setText(stat.getOfferQty().toString());        //放盘量

        // Reuses b for the offer total, with the same thresholds as the deal total.
        b = new BigDecimal(stat.getOfferAmount().longValue());    //放盘总额
        b = b.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        if (b.compareTo(BD_CHN_QIAN) >= 0) {//达到一千万
            b = b.setScale(0, BigDecimal.ROUND_HALF_UP);//换成整数（省略小数位）
        } else if (b.compareTo(BD_CHN_BAI) >= 0) {
            b = b.setScale(1, BigDecimal.ROUND_HALF_UP);//保留一位小数
        }
        offerAmount.setText(b.toString());

        BigDecimal b5 = new BigDecimal(stat.getOfferAvgPrice().longValue());//平均放盘价格
        b5 = b5.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        offerAvgPrice.setText(b5.toString());

        maxOfferBuildingName.setText("(" + stat.getMaxOfferBuildingName() + ")");    //最高放盘价所在小区
        BigDecimal b6 = new BigDecimal(stat.getMaxOfferPrice().longValue());    //最高放盘价
        b6 = b6.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        maxOfferPrice.setText(b6.toString());

        midOfferBuildingName.setText("(" + stat.getMidOfferBuildingName() + ")");    //中方放盘价所在小区
        BigDecimal b7 = new BigDecimal(stat.getMidOfferPrice().longValue());    //中方放盘价
        b7 = b7.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        midOfferPrice.setText(b7.toString());

        minOfferBuildingName.setText("(" + stat.getMinOfferBuildingName() + ")");    //最低放盘价所在小区
        BigDecimal b8 = new BigDecimal(stat.getMinOfferPrice().longValue());    //最低放盘价
        b8 = b8.divide(BD_CHN_WAN).setScale(2, BigDecimal.ROUND_HALF_UP);//换成中文“万”字头单位
        minOfferPrice.setText(b8.toString());
    }

    /**
     * Looks up the six ranking containers on every call and fills them from rr for the given
     * period. With no report, or no stat for the period, all six get placeholder rows.
     */
    private void loadRanking(String curStatDay) {
        LinearLayout rankDealHot = (LinearLayout) findViewById(R.id.rankDealHot);//成交最热榜
        LinearLayout rankDealUp = (LinearLayout) findViewById(R.id.rankDealUp);//成交上升榜
        LinearLayout rankDealDown = (LinearLayout) findViewById(R.id.rankDealDown);//成交下降榜
        LinearLayout rankOfferHot = (LinearLayout) findViewById(R.id.rankOfferHot);//放盘最热榜
        LinearLayout rankOfferUp = (LinearLayout) findViewById(R.id.rankOfferUp);//放盘上升榜
        LinearLayout rankOfferDown = (LinearLayout) findViewById(R.id.rankOfferDown);//放盘下降榜

        if (rr == null) {
            refreshRankChild(rankDealHot, null);
            refreshRankChild(rankDealUp, null);
            refreshRankChild(rankDealDown, null);
            refreshRankChild(rankOfferHot, null);
            refreshRankChild(rankOfferUp, null);
            refreshRankChild(rankOfferDown, null);
            return;
        }

        ReportRankingStat stat = null;
        // The three period keys pick among rr's three stat getters as written here; any other key
        // leaves stat null, which leads to placeholders.
        if (curStatDay.equals(STAT_DAY_30)) {
            stat = rr.getStat30();
        } else if (curStatDay.equals(STAT_DAY_90)) {
            stat = rr.getStat60();
        } else if (curStatDay.equals(STAT_DAY_180)) {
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

    /**
     * 刷新每个分区的行情排行
     */
    private void refreshRankChild(LinearLayout parent, List<DealOfferRanking> rankList) {
        // Clears the container first, so each refresh replaces the earlier rows instead of adding
        // to them.
        parent.removeAllViews();

        LinearLayout row;
        TextView tx;

        // A null list shows four rows, with the no-data text only on the second, so the block
        // keeps four rows. An empty non-null list shows no rows at all.
        if (rankList == null) {
            for (int i = 0; i < 4; i++) {
                row = (LinearLayout) this.getLayoutInflater().inflate(R.layout.item_rank_list, parent, false);
                tx = (TextView) row.findViewById(R.id.textBuildingName);
                tx.setGravity(Gravity.CENTER);
                tx.setPadding(0, 5, 0, 5);
                if (i == 1) {
                    tx.setText("暂无数据");
                } else {
                    tx.setText("");
                }
                tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                parent.addView(row);
            }
            return;
        }

        // One row per ranking entry, in list order, with a single-line name; tapping a row opens
        // the building detail screen with the id as a string extra.
        for (final DealOfferRanking dealOfferRanking : rankList) {
            row = (LinearLayout) this.getLayoutInflater().inflate(R.layout.item_rank_list, parent, false);
            tx = (TextView) row.findViewById(R.id.textBuildingName);
            final String buildingId = dealOfferRanking.getBuildingId().toString();
            tx.setSingleLine(true);
            tx.setText(dealOfferRanking.getBuildingName());
            tx.setGravity(Gravity.CENTER);
            tx.setPadding(0, 5, 0, 5);
            tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            parent.addView(row);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BigDataActivity.this, BuildingDetailActivity.class);
                    intent.putExtra("buildingId", buildingId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Registers a click listener that passes the button's own id to changeBigDataByMonth.
     */
    private void bindFloatBtnClick(final int btnCode) {
        findViewById(btnCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBigDataByMonth(btnCode);
            }
        });
    }

    /**
     * Ignores taps on the button that is already selected. Otherwise it updates currentCode, the
     * highlight and curStatDay, then redraws the summary and rankings from cached data without
     * sending a request.
     */
    private void changeBigDataByMonth(int btnCode) {
        if (currentCode != btnCode) {
            currentCode = btnCode;
            changeBtnTextColor(btnCode);
            // An id matching none of the three buttons keeps the previous curStatDay, so the
            // redraw below shows the same period.
            if (btnCode == R.id.btnOneMonth) {
                curStatDay = STAT_DAY_30;
            } else if (btnCode == R.id.btnThreeMonth) {
                curStatDay = STAT_DAY_90;
            } else if (btnCode == R.id.btnSixMonth) {
                curStatDay = STAT_DAY_180;
            }
            loadDealOffer(curStatDay);
            loadRanking(curStatDay);
        }
    }

    /**
     * Resets all three underline bars and button texts to unselected colors, then highlights the
     * pair for btnCode; an id matching no button leaves all three unselected.
     */
    private void changeBtnTextColor(int btnCode) {
        lineView1.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        lineView2.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        lineView3.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.bg_gray));
        btnOneMonth.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        btnThreeMonth.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));
        btnSixMonth.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.common_title_color));

        if (btnCode == R.id.btnOneMonth) {
            lineView1.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnOneMonth.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        } else if (btnCode == R.id.btnThreeMonth) {
            lineView2.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnThreeMonth.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        } else if (btnCode == R.id.btnSixMonth) {
            lineView3.setBackgroundColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            btnSixMonth.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
        }
    }
}
