/*
 * Turns a list of a house's listings, passed in through the fragment's arguments, into a history
 * list and two charts. onCreate only reads the list. onCreateView first normalizes each listing's
 * date and writes it back into the same objects, so the later chart loop labels the x axis with
 * those normalized dates. That chart loop also works out the minimum, maximum and current unit
 * prices into fields, and the second chart is built from those three values alone. A null or empty
 * list gives no rows and no listing points.
 */
package com.beldanor.appv2;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanor.appv2.model.HouseInfo;
import com.beldanor.appv2.widget.hellocharts.model.Axis;
import com.beldanor.appv2.widget.hellocharts.model.AxisValue;
import com.beldanor.appv2.widget.hellocharts.model.Line;
import com.beldanor.appv2.widget.hellocharts.model.LineChartData;
import com.beldanor.appv2.widget.hellocharts.model.PointValue;
import com.beldanor.appv2.widget.hellocharts.view.LineChartView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a house's past listings as rows, plus two line charts: one point per listing, and a
 * reference-price range around the current unit price.
 */
public class HouseBigDataFragment extends Fragment {

    /**
     * Lowest, highest and current unit price over the listings. They are set in the first chart's
     * loop and read when building the second chart, so that loop must run first.
     */
    private int minPrice;
    private int maxPrice;
    /**
     * Ends as the unit price of the last listing in the list, which the second chart treats as the
     * current price.
     */
    private int currentPrice;
    /**
     * Replaced in onCreate by whatever the arguments hold, which may be null when the key is
     * absent; each later use checks for null before reading it.
     */
    private List<HouseInfo> list = new ArrayList<>();
    private View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must be set before the fragment is created. The list is read under the key
        // "houseDataList" and cast without a check, so it must hold HouseInfo items.
        list = (List<HouseInfo>) bundle.getSerializable("houseDataList");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_house_big_data, container, false);

        /** 获取房屋买卖历史 */
        LinearLayout layoutHouseHistory = (LinearLayout)view.findViewById(R.id.layoutHouseHistory);

        // Rows are added only when there are listings; otherwise the history layout gets no rows
        // from here.
        if(list != null && list.size() > 0){
            for(int i = 0; i < list.size(); i++) {

                HouseInfo houseData = list.get(i);

                /** 获取成交日期 */
                String deployDate = houseData.getDeployDate();
                // A new formatter per listing both parses and reformats the date. A parsed
                // "2016-03-05 10:00:00" comes back as "2016-03-05", because parse stops once the
                // pattern is matched.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Blank or missing dates get a fixed placeholder, so every listing goes through
                // the same parse step.
                if (deployDate == null || "".equals(deployDate.trim())){
                    deployDate = "0000-00-00";
                }
                // A date that fails to parse throws here and its whole row is skipped. The listing
                // still gets a chart point below, labelled with its unconverted date.
                try {
                    Date date = dateFormat.parse(deployDate);
                    deployDate = dateFormat.format(date);

                    /** 更新日期 */
                    list.get(i).setDeployDate(deployDate);

                    /** 获取中介公司 */
                    String agentShop = houseData.getAgentShop();
                    /** 获取成交价格 */
                    Double sumPrice = houseData.getSumPrice();

                    View historyItem = inflater.inflate(R.layout.item_house_big_data, null);

                    // The last row hides its separator line so no divider trails the list.
                    if(i == list.size()-1) {
                        View lineView = historyItem.findViewById(R.id.lineView);
                        lineView.setVisibility(View.GONE);
                    }

                    TextView textDate = (TextView)historyItem.findViewById(R.id.textDate);
                    TextView textDescription = (TextView)historyItem.findViewById(R.id.textDescription);
                    TextView textPrice = (TextView)historyItem.findViewById(R.id.textPrice);
                    textDate.setText(deployDate);
                    textDescription.setText(agentShop);
                    // The total price is shown cut to whole units of 万: 235.8 becomes "235万". With
                    // no price, the text view keeps its layout default.
                    if(sumPrice != null)
                        textPrice.setText(sumPrice.intValue() + "万");
                    layoutHouseHistory.addView(historyItem);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        /** 展示图 */
        LineChartView cycleChartView = (LineChartView) view.findViewById(R.id.chartCycleView);
        // Series 1 holds each listing's total price. Series 2 repeats the latest listing's total
        // at every x, which draws a flat reference line.
        List<PointValue> cyclePointValues1 = new ArrayList<>();
        List<PointValue> cyclePointValues2 = new ArrayList<>();
        List<Line> cycleLines = new ArrayList<>();
        // X轴是日期
        Axis lineAxisX = new Axis();
        lineAxisX.setTypeface(AppContext.getInstance().getDefaultTypeface());

        List<AxisValue> axisValuesX = new ArrayList<>();
        // Y轴是数量
        Axis lineAxisY = new Axis().setHasLines(true);
        lineAxisY.setTypeface(AppContext.getInstance().getDefaultTypeface());

        // One x position per listing (0..n-1), each labelled with that listing's date: its total
        // price, against the latest (current) listing's. The unit prices give the reference range
        // and the current unit price of the second chart.
        for(int i=0;list != null && i<list.size();i++){
            float v1 = list.get(i).getSumPrice().floatValue();
            // This is the same value on every pass, because the list's last element is taken as
            // the current listing.
            float v2 = list.get(list.size() - 1).getSumPrice().floatValue();
            currentPrice = list.get(i).getUnitPrice();
            // On the first pass the minimum is set to that listing's unit price, and later passes
            // only lower it. The maximum is raised from whatever the field held before, which is 0
            // when the fragment is new.
            minPrice = i == 0 ? currentPrice : Math.min(minPrice, currentPrice);
            maxPrice = Math.max(maxPrice, currentPrice);

            cyclePointValues1.add(new PointValue(i, v1));
            cyclePointValues2.add(new PointValue(i, v2));

            String dealDate = list.get(i).getDeployDate();
            AxisValue av = new AxisValue(i);
            // The label is the date string as it is now held: the normalized one when the history
            // row above parsed it.
            av.setLabel(dealDate);
            axisValuesX.add(av);
        }

        lineAxisX.setValues(axisValuesX);

        Line cycleLine1 = new Line(cyclePointValues1);
        cycleLine1.setColor(getResources().getColor(R.color.house_price));
        cycleLine1.setCubic(false);
        cycleLine1.setHasLabels(false);
        // Labels stay hidden until a point is selected. With selection enabled below, tapping a
        // point shows its value.
        cycleLine1.setHasLabelsOnlyForSelected(true);
        cycleLine1.setHasLines(true);
        cycleLine1.setHasPoints(true);
        cycleLine1.setStrokeWidth(1);
        cycleLine1.setPointRadius(2);
        cycleLines.add(cycleLine1);

        Line cycleLine2 = new Line(cyclePointValues2);
        cycleLine2.setColor(getResources().getColor(R.color.blue_1));
        cycleLine2.setCubic(false);
        cycleLine2.setHasLabels(false);
        cycleLine2.setHasLabelsOnlyForSelected(true);
        cycleLine2.setHasLines(true);
        cycleLine2.setHasPoints(true);
        cycleLine2.setStrokeWidth(1);
        cycleLine2.setPointRadius(2);
        cycleLines.add(cycleLine2);

        LineChartData cycleLineChartData = new LineChartData(cycleLines);
        cycleLineChartData.setAxisXBottom(lineAxisX);
        cycleLineChartData.setAxisYLeft(lineAxisY);
        cycleChartView.setLineChartData(cycleLineChartData);

        //平移放大
        cycleChartView.setZoomEnabled(false);
        // Zoom is off, so the chart stays at its full extent while tapping a point still selects
        // it.
        cycleChartView.setValueSelectionEnabled(true);


        LineChartView chartThreeCycleView = (LineChartView) view.findViewById(R.id.chartThreeCycleView);
        List<PointValue> listPointValues1 = new ArrayList<>();
        List<PointValue> listPointValues2 = new ArrayList<>();
        List<PointValue> listPointValues3 = new ArrayList<>();
        List<Line> listLine = new ArrayList<>();
        // The second chart places every point at x equal to y equal to the price. All of its
        // points therefore fall on one diagonal, and a position along it reads as a price.
        Axis xAxis = new Axis().setHasLines(true);
        xAxis.setTypeface(AppContext.getInstance().getDefaultTypeface());
        List<AxisValue> axisValues = new ArrayList<>();
        Axis yAxis = new Axis().setHasLines(false);


        // The lower of current and minimum price anchors the range. The axis is padded by a third
        // of the spread on each side: with 45875 to 56466 the spread is 10591, and 10591 / 3 =
        // 3530, so the range runs from 42345 to 59996.
        int tempPrice = currentPrice<=minPrice?currentPrice:minPrice;
        int startPoint = tempPrice - (maxPrice - tempPrice)/3;
        // Padding below is clamped at zero so the axis never starts at a negative price. For
        // example, 1000 to 10000 gives 1000 - 3000 = -2000, which becomes 0.
        startPoint = startPoint > 0?startPoint:0;
        int endPoint = maxPrice + (maxPrice - tempPrice)/3;
        List<Integer> listPrice1 = new ArrayList<>();
        // The range line visits start, current, min, max and end in that order.
        listPrice1.add(startPoint);
        listPrice1.add(currentPrice);
        listPrice1.add(minPrice);
        listPrice1.add(maxPrice);
        listPrice1.add(endPoint);
        List<Integer> listPrice2 = new ArrayList<>();
        // Only min and max get labelled points on the range.
        listPrice2.add(minPrice);
        listPrice2.add(maxPrice);
        List<Integer> listPrice3 = new ArrayList<>();
        listPrice3.add(currentPrice);


        for(int i=0;i<listPrice1.size();i++){
            listPointValues1.add(new PointValue(listPrice1.get(i), listPrice1.get(i)));
        }
        for(int i=0;i<listPrice2.size();i++){
            PointValue p = new PointValue(listPrice2.get(i), listPrice2.get(i));
            // Index 0 is min and index 1 is max, matching the insertion order above. Each label
            // splits over two lines with \r\n.
            if(i==0)
                p.setLabel("最低参考价\r\n" + minPrice + "元/㎡");
            else if(i==1)
                p.setLabel("最高参考价\r\n" + maxPrice + "元/㎡");
            // Min and max labels sit below their points and the current price label sits above, so
            // they stay apart when the current price lies near either end.
            p.setLabelLocation("bottom");
            listPointValues2.add(p);
        }
        for(int i=0;i<listPrice3.size();i++){
            PointValue p = new PointValue(listPrice3.get(i), listPrice3.get(i));
            p.setLabel("当前单价\r\n" + currentPrice + "元/㎡");
            p.setLabelLocation("top"); // 点的label设置在点上方
            listPointValues3.add(p);
        }


        Line line = new Line(listPointValues1);
        line.setColor(getResources().getColor(R.color.house_price));
        line.setCubic(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(false);
        line.setStrokeWidth(1);
        // A point radius of 0 leaves the range line without point markers.
        line.setPointRadius(0);
        listLine.add(line);

        Line lineLabel = new Line(listPointValues2);
        lineLabel.setColor(getResources().getColor(R.color.house_price));
        lineLabel.setLableBackgroundPaintStyle(Paint.Style.STROKE);
        lineLabel.setLableTextColor(getResources().getColor(R.color.house_price));
        lineLabel.setCubic(false);
        // Labels are on and not limited to selection, so these labels show at all times, unlike in
        // the first chart.
        lineLabel.setHasLabels(true);
        lineLabel.setLableType("string");
        lineLabel.setHasLabelsOnlyForSelected(false);
        lineLabel.setStrokeWidth(0);
        // Radii 4 and 6 make the min/max marks and the larger current-price mark stand out on the
        // range.
        lineLabel.setPointRadius(4);
        listLine.add(lineLabel);

        Line priceLine = new Line(listPointValues3);
        priceLine.setColor(getResources().getColor(R.color.blue_1));
        priceLine.setLableBackgroundPaintStyle(Paint.Style.STROKE);
        priceLine.setLableTextColor(getResources().getColor(R.color.blue_1));
        priceLine.setCubic(false);
        priceLine.setHasLabels(true);
        priceLine.setLableType("string");
        priceLine.setHasLabelsOnlyForSelected(false);
        priceLine.setStrokeWidth(0);
        priceLine.setPointRadius(6);
        listLine.add(priceLine);

        LineChartData data = new LineChartData(listLine);
        // Only an x axis is attached to this data, so this chart shows no y axis.
        data.setValueLabelsTextColor(Color.BLACK);
        data.setValueLabelTextSize(10);
        data.setAxisXBottom(xAxis);
        chartThreeCycleView.setLineChartData(data);

        //平移放大
        chartThreeCycleView.setZoomEnabled(false);
        // As in the first chart, zoom is off and points can still be selected.
        chartThreeCycleView.setValueSelectionEnabled(true);

        return view;
    }


}
