/*
 * Shows a building's transaction statistics: it reads a summary object, monthly deal and offer
 * lists and a stats object from the fragment arguments, fills the summary text views, and draws
 * three charts (price lines, quantity columns and a yearly sales cycle line). Two tabs each host a
 * child fragment, and changeBigDataTab is the single place that highlights the chosen tab and
 * swaps its child in. onCreateView fills textViews and lineView1/lineView2, which changeBigDataTab
 * reads, so those fields must be set before the first tab change. Values that are missing or blank
 * show the placeholder "暂无" instead of a number.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.beldanor.appv2.model.BuildingBigDataBO;
import com.beldanor.appv2.model.BuildingStatisticBO;
import com.beldanor.appv2.model.DealOfferData;
import com.beldanor.appv2.model.DealOfferStat2;
import com.beldanor.appv2.utils.Const;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its whole UI in onCreateView from the argument Bundle; no state is restored from
 * savedInstanceState.
 */
public class BuildingBigDataFragment extends Fragment {

    private TabHost tabHost;
    /**
     * Updated by the tab listener with the id of the selected tab.
     */
    private String currentTabId;
    /**
     * Tab title views in tab order: index 0 is the deal tab and index 1 is the offer tab, which is
     * the order changeBigDataTab relies on when it colours the selected title.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Holds only the "dealOfferBigData" entry, and the same Bundle instance is given to every
     * child fragment created on a tab switch.
     */
    private Bundle bigDataArgs = new Bundle();
    
    /**
     * Monthly series. The price chart puts both series on one x axis by index, so entry i of each
     * list is read as the same month.
     */
    private List<DealOfferData> dealData;
    private List<DealOfferData> offerData;
    private DealOfferStat2 dealOfferStat2;
    /**
     * Yearly sales points for the cycle chart, taken from the summary object; it may be null, in
     * which case that chart gets an empty line.
     */
    private List<BuildingStatisticBO> yearSalesCircleList;
    /**
     * Underline bars under the two tabs. They are looked up before the tabs are set up because
     * changeBigDataTab sets their colours without a null check.
     */
    private View lineView1;
    private View lineView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_building_big_data, container, false);
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; any of the four entries may be absent, and each is
        // null-checked before use.
        BuildingBigDataBO buildingBigDataBO = (BuildingBigDataBO) bundle.getSerializable("buildingBigDataBO");
        dealData = (List<DealOfferData>) bundle.getSerializable("dealData");
        offerData = (List<DealOfferData>) bundle.getSerializable("offerData");
        dealOfferStat2 = (DealOfferStat2) bundle.getSerializable("dealOfferBigData");

        // Only the stats object is passed on to the tab fragments; the lists and the summary
        // object are used by this fragment only.
        bigDataArgs.putSerializable("dealOfferBigData", dealOfferStat2);

        lineView1 = view.findViewById(R.id.lineView1);
        lineView2 = view.findViewById(R.id.lineView2);

        tabHost = (TabHost)view.findViewById(R.id.tabLivingAreaHost);
        // setup() is required before addTab on a TabHost that is found in a layout rather than
        // supplied by a TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tabDealBigData").setIndicator("成交大数据").setContent(R.id.tabDealBigData));
        tabHost.addTab(tabHost.newTabSpec("tabOfferBigData").setIndicator("放盘大数据").setContent(R.id.tabOfferBigData));

        /*监听标签变换*/
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                currentTabId = tabId;
                changeBigDataTab(currentTabId);
            }
        });

        //default to the first tab
        tabHost.setCurrentTab(0);

        // Styles each tab title and records it in textViews, so textViews.get(i) is the title of
        // tab i.
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0;i < tabWidget.getChildCount();i++)
        {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            textViews.add(tv);
            tabWidget.setDividerDrawable(getResources().getDrawable(R.color.transparent));
            tv.setTypeface(AppContext.getInstance().getDefaultTypeface());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            tv.setTextColor(getResources().getColor(R.color.common_title_color));
        }

        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicatetor_ihome); // 设置背景
        }

        // The first addTab already made tab 0 current, so setCurrentTab(0) above returns without
        // calling the listener; this call loads the deal child fragment and highlights its tab for
        // the first time.
        changeBigDataTab("tabDealBigData");

        // A missing summary object is read as an empty one.
        if (buildingBigDataBO == null)
            buildingBigDataBO = new BuildingBigDataBO();
        // The default constructor is expected to leave every field null, so each field below falls
        // back to its placeholder.
        yearSalesCircleList = buildingBigDataBO.getYearSalesCircleList();

        TextView avgPriceView = (TextView) view.findViewById(R.id.avgPrice); //成交均价
        TextView avgPriceExpView = (TextView) view.findViewById(R.id.avgPriceExp);
        // A null average price shows "暂无" and also hides the view next to it, so no explanation is
        // shown for a missing number.
        Long avgPrice = buildingBigDataBO.getAvgPrice();
        if (avgPrice != null) {
            avgPriceView.setText(avgPrice+"");
        } else {
            avgPriceView.setText("暂无");
            avgPriceExpView.setVisibility(View.GONE);
        }

        TextView dealQtyView = (TextView) view.findViewById(R.id.dealQty); //成交套数
        TextView dealQtyExpView = (TextView) view.findViewById(R.id.dealQtyExp);
        Long dealQty = buildingBigDataBO.getDealQty();
        if (dealQty != null) {
            dealQtyView.setText(dealQty+"");
        } else {
            dealQtyView.setText("暂无");
            dealQtyExpView.setVisibility(View.GONE);
        }


        TextView offerRateView = (TextView) view.findViewById(R.id.offerRate);
        String offerRate = buildingBigDataBO.getOfferRate();
        // Null, blank, whitespace-only and the literal "暂无数据" all count as missing. For example "
        // " or " 暂无数据 " shows "暂无", while "3.5%" is shown as given.
        if (offerRate != null && !offerRate.trim().equals("") && !offerRate.trim().equals("暂无数据")) {
            offerRateView.setText(offerRate+"");
        } else {
            offerRateView.setText("暂无");
        }


        TextView dealUpOrDownView = (TextView) view.findViewById(R.id.dealUpOrDown); //销量上涨下跌
        ImageView imgDealUpOrDown = (ImageView) view.findViewById(R.id.imgDealUpOrDown); //销量涨跌图标

        // The comparison is exact and case-sensitive: only "UP" and "DOWN" select the rise and
        // fall icons, and any other non-blank value such as "up" shows the flat text and icon.
        String dealUpOrDown = buildingBigDataBO.getDealUpOrDown();
        if (dealUpOrDown != null && !dealUpOrDown.trim().equals("")) {
            if (dealUpOrDown.equals("UP")) { //涨
                dealUpOrDownView.setText("销量上涨");
                imgDealUpOrDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_sales_rise));
            } else if (dealUpOrDown.equals("DOWN")) { //跌
                dealUpOrDownView.setText("销量下跌");
                imgDealUpOrDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_sales_down));
            } else { //不涨不跌
                dealUpOrDownView.setText("销量持平");
                imgDealUpOrDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_sales_unchange));
            }
        } else {
            // With no trend value the text is cleared and the icon is removed from layout rather
            // than left blank.
            dealUpOrDownView.setText("");
            imgDealUpOrDown.setVisibility(View.GONE);
        }


        TextView offerRaiseFallRatioView = (TextView) view.findViewById(R.id.offerRaiseFallRatio); //放盘价格涨幅/跌幅
        String offerRaiseFallRatio = buildingBigDataBO.getOfferRaiseFallRatio();
        if (offerRaiseFallRatio != null && !offerRaiseFallRatio.trim().equals("") && !offerRaiseFallRatio.trim().equals("暂无数据")) {
            offerRaiseFallRatioView.setText(offerRaiseFallRatio+"");
        } else {
            offerRaiseFallRatioView.setText("暂无");
        }


        TextView dealOfferAvgPriceRatioView = (TextView) view.findViewById(R.id.dealOfferAvgPriceRatio); //成交均价比放盘均价高/低
        String dealOfferAvgPriceRatio = buildingBigDataBO.getDealOfferAvgPriceRatio();
        if (dealOfferAvgPriceRatio != null && !dealOfferAvgPriceRatio.trim().equals("") && !dealOfferAvgPriceRatio.trim().equals("暂无数据")) {
            dealOfferAvgPriceRatioView.setText(dealOfferAvgPriceRatio+"");
        } else {
            dealOfferAvgPriceRatioView.setText("暂无");
        }

        TextView mostDealUnitView = (TextView) view.findViewById(R.id.mostDealUnit); //成交量最多单元
        String mostDealUnit = buildingBigDataBO.getMostDealUnit();
        if (mostDealUnit != null && !mostDealUnit.trim().equals("") && !mostDealUnit.trim().equals("暂无数据")) {
            mostDealUnitView.setText(mostDealUnit+"");
        } else {
            mostDealUnitView.setText("暂无");
        }

        TextView mostDealUnitQtyView = (TextView) view.findViewById(R.id.mostDealUnitQty); //销量
        // Long counts have no explanation view to hide, so only the placeholder text differs.
        Long mostDealUnitQty = buildingBigDataBO.getMostDealUnitQty();
        if (mostDealUnitQty != null) {
            mostDealUnitQtyView.setText(mostDealUnitQty+"");
        } else {
            mostDealUnitQtyView.setText("暂无");
        }


        TextView mostOfferUnitView = (TextView) view.findViewById(R.id.mostOfferUnit); //放盘数量最多单元
        String mostOfferUnit = buildingBigDataBO.getMostOfferUnit();
        if (mostOfferUnit != null && !mostOfferUnit.trim().equals("") && !mostOfferUnit.trim().equals("暂无数据")) {
            mostOfferUnitView.setText(mostOfferUnit+"");
        } else {
            mostOfferUnitView.setText("暂无");
        }

        TextView mostOfferUnitQtyView = (TextView) view.findViewById(R.id.mostOfferUnitQty); //数量
        Long mostOfferUnitQty = buildingBigDataBO.getMostOfferUnitQty();
        if (mostOfferUnitQty != null) {
            mostOfferUnitQtyView.setText(mostOfferUnitQty+"");
        } else {
            mostOfferUnitQtyView.setText("暂无");
        }

        TextView mostDealPriceUpUnitView = (TextView) view.findViewById(R.id.mostDealPriceUpUnit); //成交涨幅最大单元
        String mostDealPriceUpUnit = buildingBigDataBO.getMostDealPriceUpUnit();
        if (mostDealPriceUpUnit != null && !mostDealPriceUpUnit.trim().equals("") && !mostDealPriceUpUnit.trim().equals("暂无数据")) {
            mostDealPriceUpUnitView.setText(mostDealPriceUpUnit+"");
        } else {
            mostDealPriceUpUnitView.setText("暂无");
        }

        TextView mostDealPriceUpUnitRateView = (TextView) view.findViewById(R.id.mostDealPriceUpUnitRate); //涨幅比例
        String mostDealPriceUpUnitRate = buildingBigDataBO.getMostDealPriceUpUnitRate();
        if (mostDealPriceUpUnitRate != null && !mostDealPriceUpUnitRate.trim().equals("") && !mostDealPriceUpUnitRate.trim().equals("暂无数据")) {
            mostDealPriceUpUnitRateView.setText(mostDealPriceUpUnitRate+"");
        } else {
            mostDealPriceUpUnitRateView.setText("暂无");
        }


        TextView mostDealPriceDownUnitView = (TextView) view.findViewById(R.id.mostDealPriceDownUnit); //成交跌幅最大单元
        String mostDealPriceDownUnit = buildingBigDataBO.getMostDealPriceDownUnit();
        if (mostDealPriceDownUnit != null && !mostDealPriceDownUnit.trim().equals("") && !mostDealPriceDownUnit.trim().equals("暂无数据")) {
            mostDealPriceDownUnitView.setText(mostDealPriceDownUnit+"");
        } else {
            mostDealPriceDownUnitView.setText("暂无");
        }

        TextView mostDealPriceDownUnitRateView = (TextView) view.findViewById(R.id.mostDealPriceDownUnitRate); //跌幅比例
        String mostDealPriceDownUnitRate = buildingBigDataBO.getMostDealPriceDownUnitRate();
        if (mostDealPriceDownUnitRate != null && !mostDealPriceDownUnitRate.trim().equals("") && !mostDealPriceDownUnitRate.trim().equals("暂无数据")) {
            mostDealPriceDownUnitRateView.setText(mostDealPriceDownUnitRate+"");
        } else {
            mostDealPriceDownUnitRateView.setText("暂无");
        }



        // The price line chart and the quantity column chart are built together below. Their x
        // axes get separate label lists because they can have different lengths.
        LineChartView lineChart = (LineChartView) view.findViewById(R.id.chartMainLine);
        List<PointValue> pointValues = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        Axis lineAxisPriceX = new Axis();
        lineAxisPriceX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        lineAxisPriceX.setTextSize(10);
        List<AxisValue> xPriceValue = new ArrayList<>();


        ColumnChartView columnChartView = (ColumnChartView) view.findViewById(R.id.chartMainColumn);
        List<Column> columns = new ArrayList<>();
        Axis lineAxisQtyX = new Axis();

        lineAxisQtyX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        lineAxisQtyX.setTextSize(10);
        List<AxisValue> xQtyValue = new ArrayList<>();

        // A chart counts as having data only if at least one value is positive. With lists that
        // are all zeros, or with no lists, the chart is hidden and its no-data text is shown at
        // the end.
        boolean hasPriceData = false;
        boolean hasColumnData = false;

        if (offerData != null) {
            int numPriceColumns = offerData.size();
            for (int i = 0;i < numPriceColumns;i++) {
                Integer offerPrice = offerData.get(i).getOfferAvgPrice();

                // Any single positive offer price is enough to show the price chart.
                if (offerPrice > 0)
                    hasPriceData = true;

                // The x value is the list index, so point i lines up with xPriceValue label i.
                pointValues.add(new PointValue(i,offerPrice));

                // The x labels of the price chart come only from offerData months. If offerData is
                // null, the deal line is drawn on an axis with no labels.
                String offerDate = offerData.get(i).getMonth();
                AxisValue av = new AxisValue(i);
                av.setLabel(offerDate);
                xPriceValue.add(av);
            }
            // One offer Line over all the months.
            Line line = new Line(pointValues);

            // The offer line uses colorPrimary and the deal line uses living_red. The column chart
            // uses the same two colours, so a series has one colour on both charts.
            line.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            line.setCubic(false);
            line.setHasLabels(false);
            // Point values stay hidden until a point is selected, which works together with
            // setValueSelectionEnabled(true) on the chart.
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            line.setStrokeWidth(1);
            line.setPointRadius(2);
            lines.add(line);
        }



        List<PointValue> pointValues1 = new ArrayList<>();
        if (dealData != null) {
            int numPriceColumns = dealData.size();
            for (int i = 0;i < numPriceColumns;i++) {
                Integer dealPrice = dealData.get(i).getDealAvgPrice();

                // The deal series can also turn on the price chart, so the chart shows if either
                // series has a positive price.
                if (dealPrice > 0)
                    hasPriceData = true;

                // Deal points use index i on an x axis labelled from offerData months, so month i
                // of both lists is expected to be the same month.
                pointValues1.add(new PointValue(i,dealPrice));
            }
            // One deal Line over all the months, after the offer Line.
            Line line = new Line(pointValues1);

            line.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.living_red));
            line.setCubic(false);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            line.setStrokeWidth(1);
            line.setPointRadius(2);
            lines.add(line);
        }


        // Columns are built only when both lists exist, and only up to the shorter list. For
        // example, 6 deal months and 4 offer months give 4 columns, indices 0 to 3, labelled with
        // dealData months.
        if (dealData != null && offerData != null) {
            int dealSize = dealData.size();
            int offerSize = offerData.size();
            int minSize = dealSize >= offerSize ? offerSize : dealSize;
            for (int i = 0; i < minSize; ++i) {
                List<SubcolumnValue> subcolumnvalues = new ArrayList<SubcolumnValue>();
                Integer dealQtyValue = dealData.get(i).getDealQty();
                Integer offerQtyValue = offerData.get(i).getOfferQty();


                // One month with any positive quantity, from deals or offers, makes the whole
                // column chart visible.
                if (dealQtyValue > 0 || offerQtyValue > 0)
                    hasColumnData = true;
                
                // Each column holds two subcolumns, deal quantity first (living_red) and offer
                // quantity second (colorPrimary).
                SubcolumnValue subcolumnValue1 = new SubcolumnValue(dealQtyValue, ContextCompat.getColor(AppContext.getInstance(),R.color.living_red), null);
                SubcolumnValue subcolumnValue2 = new SubcolumnValue(offerQtyValue, ContextCompat.getColor(AppContext.getInstance(),R.color.colorPrimary), null);
                subcolumnvalues.add(subcolumnValue1);
                subcolumnvalues.add(subcolumnValue2);
                Column column = new Column(subcolumnvalues);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);



                String dealDate = dealData.get(i).getMonth();
                AxisValue av = new AxisValue(i);
                av.setLabel(dealDate);
                xQtyValue.add(av);
            }
        }


        // Axis labels are attached after both loops, so an axis whose list stayed empty just has
        // no labels.
        lineAxisPriceX.setValues(xPriceValue);
        lineAxisQtyX.setValues(xQtyValue);

        /*chartMainLine*/
        LineChartData lineChartData = new LineChartData(lines);
        // Y axis with grid lines. Labels are limited to 5 characters, which sets the width the
        // chart reserves for price values.
        Axis lineAxisY = new Axis().setHasLines(true);
        lineAxisY.setMaxLabelChars(5);
        lineAxisY.setTextSize(10);
        lineChartData.setAxisXBottom(lineAxisPriceX);
        lineChartData.setAxisYLeft(lineAxisY);
        lineChart.setLineChartData(lineChartData);
        // Zoom is off and selection is on, so a tap shows the selected value's label instead of
        // rescaling the chart.
        lineChart.setZoomEnabled(false);
        lineChart.setValueSelectionEnabled(true);
        /*chartMainLine*/


        /*chartMainColumn*/
        ColumnChartData columnChartData = new ColumnChartData(columns);
        // The column chart's y axis keeps the chart's default label length and text size.
        Axis columnAxisY = new Axis().setHasLines(true);
        columnChartData.setAxisXBottom(lineAxisQtyX);
        columnChartData.setAxisYLeft(columnAxisY);
        columnChartView.setColumnChartData(columnChartData);
        columnChartView.setZoomEnabled(false);
        columnChartView.setValueSelectionEnabled(true);
        /*chartMainColumn*/




        /*chartCycleView*/
        LineChartView cycleChartView = (LineChartView) view.findViewById(R.id.chartCycleView);
        List<PointValue> cyclePointValues = new ArrayList<>();
        List<Line> cycleLines = new ArrayList<>();
        Axis lineAxisYearX = new Axis();
        lineAxisYearX.setTypeface(AppContext.getInstance().getDefaultTypeface());
        List<AxisValue> cycleXValue = new ArrayList<>();

        if (yearSalesCircleList != null) {
            int yearSize = yearSalesCircleList.size();

            for (int i = 0;i < yearSize;i++) {
                // The label index i is also the point's x value, so labels and points stay aligned
                // even when entries are skipped.
                String timeBase = yearSalesCircleList.get(i).getTimeBase();

                // The last label gets four trailing spaces, which makes the final x label wider
                // than the others.
                if (i == yearSize-1)
                    timeBase = timeBase+"    ";

                // An entry whose time base is null gets neither a label nor a point, so its index
                // is left as a gap on the x axis.
                if (timeBase != null) {
                    AxisValue av = new AxisValue(i);
                    av.setLabel(timeBase);
                    cycleXValue.add(av);

                    Float qty = yearSalesCircleList.get(i).getQty();

                    // A missing quantity is plotted as 0. Both branches add the same point, so
                    // every labelled entry also has a point.
                    if (qty == null) qty = 0F;

                    if (qty > 0)
                        cyclePointValues.add(new PointValue(i,qty));
                    else
                        cyclePointValues.add(new PointValue(i,qty));
                }
            }

                // Labels are set only when the list exists; otherwise the axis keeps its defaults.
                lineAxisYearX.setValues(cycleXValue);
        }



        // The cycle line is always created and added, even when it has no points, so the cycle
        // chart never shows a no-data state.
        Line cycleLine = new Line(cyclePointValues);

        cycleLine.setColor(getResources().getColor(R.color.living_red));
        cycleLine.setCubic(false);
        cycleLine.setHasLabels(false);
        cycleLine.setHasLabelsOnlyForSelected(true);
        cycleLine.setHasLines(true);
        cycleLine.setHasPoints(true);
        cycleLine.setStrokeWidth(1);
        cycleLine.setPointRadius(2);
        cycleLines.add(cycleLine);

        LineChartData cycleLineChartData = new LineChartData(cycleLines);
        Axis lineAxisYearY = new Axis().setHasLines(true);
        // Y labels of the cycle chart are limited to 3 characters, narrower than the price chart's
        // 5.
        lineAxisYearY.setMaxLabelChars(3);


        cycleLineChartData.setAxisXBottom(lineAxisYearX);
        cycleLineChartData.setAxisYLeft(lineAxisYearY);
        cycleChartView.setLineChartData(cycleLineChartData);
        cycleChartView.setZoomEnabled(false);
        cycleChartView.setValueSelectionEnabled(true);
        /*chartCycleView*/



        if (hasPriceData) {
            view.findViewById(R.id.layoutMainLine).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textNoDataPrice).setVisibility(View.GONE);

        }
        else {
            view.findViewById(R.id.layoutMainLine).setVisibility(View.GONE);
            view.findViewById(R.id.textNoDataPrice).setVisibility(View.VISIBLE);
        }
            
        
        if (hasColumnData) {
            view.findViewById(R.id.layoutMainColumn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textNoDataQty).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.layoutMainColumn).setVisibility(View.GONE);
            view.findViewById(R.id.textNoDataQty).setVisibility(View.VISIBLE);
        }
        
        return view;
    }

    /*用于改变成交及放盘Fragment的标签页*/
    private void changeBigDataTab(String tabId) {
        // Clears both underlines and resets every title colour first, so only the tab chosen below
        // ends up highlighted.
        lineView1.setBackgroundColor(getResources().getColor(R.color.transparent));
        lineView2.setBackgroundColor(getResources().getColor(R.color.transparent));

        for (int i = 0;i < textViews.size();i++)
            textViews.get(i).setTextColor(ContextCompat.getColor(AppContext.getInstance(),R.color.common_title_color));
        
        
        // The ids must match the tags given to newTabSpec in onCreateView. Any other id leaves
        // both tabs unhighlighted and loads no fragment.
        if (tabId.equals("tabDealBigData")) {
            lineView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (textViews.size() > 0)
                textViews.get(0).setTextColor(ContextCompat.getColor(AppContext.getInstance(),R.color.colorPrimary));

            // Child fragments live under this fragment's child manager. replace puts a new
            // instance into the tab's content container on every switch, so a child fragment's
            // state is not kept between switches.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment frag = new BuildDealBigDataFragment();
            frag.setArguments(bigDataArgs);
            transaction.replace(R.id.tabDealBigData, frag, Const.FRAGMENT_TAG_DEAL_BIG_DATA);
            //替换当前fragment并提交
            transaction.commit();
        }

        // This is not an else branch, but the two ids are different, so at most one branch runs
        // for a given call.
        if (tabId.equals("tabOfferBigData")) {
            lineView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (textViews.size() > 1)
                textViews.get(1).setTextColor(ContextCompat.getColor(AppContext.getInstance(),R.color.colorPrimary));

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction2 = fm.beginTransaction();
            // The offer tab gets the same bigDataArgs Bundle as the deal tab, so both children
            // read the same stats object.
            Fragment frag2 = new BuildOfferBigDataFragment();
            frag2.setArguments(bigDataArgs);
            transaction2.replace(R.id.tabOfferBigData, frag2, Const.FRAGMENT_TAG_OFFER_BIG_DATA);
            //替换当前fragment并提交
            transaction2.commit();
        }
    }

}
