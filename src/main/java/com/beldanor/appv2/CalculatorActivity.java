/*
 * Runs a mortgage calculator screen. The total price and a down-payment spinner fill in the loan
 * amount, and the user splits that loan between a business loan and a fund loan, each with its own
 * term and rate. The calculate button checks the inputs, turns them into CalculatorIn values and
 * stores the map returned by CalculatorUtils.cal. refresh then takes the entry for the chosen
 * repayment type into currentOut, draws a pie of down payment, interest and loan, and restarts the
 * repayment table. addRows appends schedule rows ten at a time as the scroll view reaches its
 * bottom, using the state refresh left behind.
 */
package com.beldanor.appv2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.beldanor.appv2.model.CalculatorIn;
import com.beldanor.appv2.model.CalculatorOut;
import com.beldanor.appv2.utils.CalculatorUtils;
import com.beldanor.appv2.utils.CustomizeHelper;
import com.beldanor.appv2.utils.LogUtils;
import com.beldanor.appv2.widget.IHTextView;
import com.beldanor.appv2.widget.hellocharts.model.PieChartData;
import com.beldanor.appv2.widget.hellocharts.model.SliceValue;
import com.beldanor.appv2.widget.hellocharts.view.PieChartView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalculatorActivity extends AppCompatActivity {

    private PieChartView chart;
    /**
     * Picks which entry of resultMap is shown: true reads "averageCapitalPlusInterest", false
     * reads "averageCapital". The two type buttons set it before calling refresh.
     */
    private boolean isAverageCapitalPlusInterest = true;
    /**
     * Stays null until the first successful calculation, so refresh does nothing before then.
     */
    private Map<String, CalculatorOut> resultMap = null;
    /**
     * Down payment in 万, set by calNeedLoan and drawn by refresh as the first pie slice.
     */
    private BigDecimal firstPayAmount = null;
    ProgressDialog progressDialog = null;
    /**
     * Number of schedule rows that should be in the table. It starts at 10 and grows by 10 each
     * time the scroll view reaches the bottom.
     */
    private int needRowCount = 10;
    /**
     * Count of schedule rows already added, which is also the index of the next one. addRows
     * starts from it, so rows are never added twice.
     */
    private int currentRow = 0;
    /**
     * Result whose schedule the table shows. refresh sets it, and the scroll listener and addRows
     * read it.
     */
    private CalculatorOut currentOut = null;
    private TableLayout tableLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Keeps the keyboard hidden when the screen opens; the total field brings it up with a
        // click.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        EditText txtTotalAmount = (EditText) findViewById(R.id.etTotalAmount);
        txtTotalAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard if it is hidden and hides it if it is shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });
        CustomizeHelper.registBackBtn(this, null);

        ArrayAdapter<CharSequence> loanPercentAdapter = ArrayAdapter.createFromResource(this,
                R.array.loanFirstPayPercent, R.layout.item_simple_spinner);
        loanPercentAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
        Spinner etLoanPercent = (Spinner) findViewById(R.id.etLoanPercent);
        etLoanPercent.setAdapter(loanPercentAdapter);
        etLoanPercent.setSelection(2);


        txtTotalAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text is skipped, so clearing the field leaves the last loan figures in
                // place.
                if(!s.toString().trim().equals("")){
                    calNeedLoan(s.toString(), (String)etLoanPercent.getSelectedItem());
                }
            }
        });

        etLoanPercent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the percent from the text of the chosen row, with the total as currently
                // typed.
                calNeedLoan(txtTotalAmount.getText().toString(), ((TextView)view).getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ArrayAdapter<CharSequence> loanYearsAdapter = ArrayAdapter.createFromResource(this,
                R.array.loanYears, R.layout.item_simple_spinner);
        loanYearsAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
        Spinner spBizLoanYear = (Spinner) findViewById(R.id.spBizLoanYear);
        spBizLoanYear.setAdapter(loanYearsAdapter);
        spBizLoanYear.setSelection(5);

        Spinner spFundLoanYear = (Spinner) findViewById(R.id.spFundLoanYear);
        // Both term spinners use the same adapter, so they list the same years.
        spFundLoanYear.setAdapter(loanYearsAdapter);
        spFundLoanYear.setSelection(5);

        final TextView commercialRate = (TextView)findViewById(R.id.commercialRate);
        final TextView txtCommercialRate = (TextView)findViewById(R.id.txtCommercialRate);
        txtCommercialRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Copies the editable rate into the commercialRate view as it is typed.
                commercialRate.setText(s.toString());
            }
        });

        ArrayAdapter<CharSequence> loanRateAdapter = ArrayAdapter.createFromResource(this,
                R.array.loanCommericalRate, R.layout.item_simple_spinner);
        loanRateAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
        Spinner spLoanRate = (Spinner) findViewById(R.id.spLoanRate);
        spLoanRate.setAdapter(loanRateAdapter);
        spLoanRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writing the chosen preset into the editable field also updates commercialRate
                // through the watcher above. The user can still type a rate of their own.
                txtCommercialRate.setText(((TextView)view).getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final TextView prfRate = (TextView)findViewById(R.id.prfRate);
        final TextView txtFundRate = (TextView)findViewById(R.id.txtFundRate);
        txtFundRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                prfRate.setText(s.toString());
            }
        });

        ArrayAdapter<CharSequence> fundRateAdapter = ArrayAdapter.createFromResource(this,
                R.array.loanFundRate, R.layout.item_simple_spinner);
        fundRateAdapter.setDropDownViewResource(R.layout.item_simple_spinner_dropdown);
        Spinner spFundRate = (Spinner) findViewById(R.id.spFundRate);
        spFundRate.setAdapter(fundRateAdapter);
        spFundRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the business rate: the preset goes into txtFundRate, whose
                // watcher copies it to prfRate.
                txtFundRate.setText(((TextView)view).getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final Button btnCalType1 = (Button)findViewById(R.id.btnCalType1);
        final Button btnCalType2 = (Button)findViewById(R.id.btnCalType2);
        btnCalType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCalType1.setTextColor(Color.WHITE);
                btnCalType1.setBackgroundResource(R.drawable.corner_radius_left_solid_bg);
                btnCalType2.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                btnCalType2.setBackgroundResource(R.drawable.corner_radius_right_stroke_bg);
                // Only the flag changes here. refresh picks the matching result that is already
                // stored, with no new calculation.
                isAverageCapitalPlusInterest = true;
                refresh();
            }
        });
        btnCalType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCalType1.setTextColor(ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
                btnCalType1.setBackgroundResource(R.drawable.corner_radius_left_stroke_bg);
                btnCalType2.setTextColor(Color.WHITE);
                btnCalType2.setBackgroundResource(R.drawable.corner_radius_right_solid_bg);
                isAverageCapitalPlusInterest = false;
                refresh();
            }
        });

        chart = (PieChartView) findViewById(R.id.pieChartCalResult);
        final NestedScrollView sc = (NestedScrollView) findViewById(R.id.scrollCalculator);
        //防止覆盖chart的时候滑动冲突
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scroll view from taking over gestures that start on the chart.
                sc.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the chart still get and handle the touch itself.
                return false;
            }
        });

        sc.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(scrollY == v.computeVerticalScrollRange() - v.computeVerticalScrollExtent()
                        && currentOut != null){//滑到底部
                    // With a count of 24, hitting the bottom gives 20, then 24 after the cap.
                    // Later hits stay at 24, so addRows adds nothing more.
                    needRowCount = needRowCount + 10;
                    if(needRowCount > currentOut.getCount()){
                        needRowCount = currentOut.getCount();
                    }
                    addRows();
                }
            }
        });


        findViewById(R.id.calStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTotalAmount = txtTotalAmount.getText().toString();
                TextView txtLoanAmount = (TextView)findViewById(R.id.txtLoanAmount);
                String strBizLoanAmount = ((EditText) findViewById(R.id.etBizLoanAmount)).getText().toString();
                String strBizLoanYear = (String)((Spinner) findViewById(R.id.spBizLoanYear)).getSelectedItem();
                String strCommercialRate = ((EditText) findViewById(R.id.txtCommercialRate)).getText().toString();
                String strFundLoanAmount = ((EditText) findViewById(R.id.etFundLoanAmount)).getText().toString();
                String strFundLoanYear = (String)((Spinner) findViewById(R.id.spFundLoanYear)).getSelectedItem();
                String strFundRate = ((EditText) findViewById(R.id.txtFundRate)).getText().toString();

                // Checks run in a fixed order and each failure shows its own message: total, then
                // at least one loan amount, then a business rate only if a business amount is
                // given, then a fund rate only if a fund amount is given.
                if(strTotalAmount != null && !strTotalAmount.trim().equals("")) {
                    if((strBizLoanAmount != null && !strBizLoanAmount.trim().equals("")) ||
                            (strFundLoanAmount != null && !strFundLoanAmount.trim().equals(""))) {

                        // A blank business rate passes when the business amount is blank too,
                        // because that loan is then left out.
                        if(strCommercialRate != null && (!strCommercialRate.trim().equals("") ||
                                strBizLoanAmount == null || strBizLoanAmount.trim().equals(""))) {
                            if(strFundRate != null && (!strFundRate.trim().equals("") ||
                                    strFundLoanAmount == null || strFundLoanAmount.trim().equals(""))){
                                try {
                                    BigDecimal bizLoan = BigDecimal.ZERO;
                                    BigDecimal fundLoan = BigDecimal.ZERO;
                                    if(strBizLoanAmount != null && !strBizLoanAmount.trim().equals("")) {
                                        bizLoan = new BigDecimal(strBizLoanAmount);
                                    }
                                    if(strFundLoanAmount != null && !strFundLoanAmount.trim().equals("")) {
                                        fundLoan = new BigDecimal(strFundLoanAmount);
                                    }
                                    // compareTo ignores scale, so "70" and "70.0" count as equal.
                                    // An empty loan amount cannot be parsed here and ends in the
                                    // number-format message.
                                    if(bizLoan.add(fundLoan).compareTo(new BigDecimal(txtLoanAmount.getText().toString())) != 0){
                                        LogUtils.toast("商贷和公积金之和与贷款总额不相等，请重新输入。");
                                    }else {
                                        CalculatorIn commericalIn = null;
                                        CalculatorIn prfIn = null;

                                        // Once the checks above pass, this needs only a non-blank
                                        // business amount. Otherwise commericalIn stays null.
                                        if (strBizLoanAmount != null && !strBizLoanAmount.trim().equals("") &&
                                                strCommercialRate != null && !strCommercialRate.trim().equals("")) {
                                            commericalIn = new CalculatorIn();
                                            // Amounts are typed in 万, so 70 becomes 700000 base
                                            // units.
                                            commericalIn.setAmount(new BigDecimal(strBizLoanAmount).multiply(new BigDecimal("10000")));
                                            commericalIn.setYears(Integer.parseInt(strBizLoanYear));
                                            // Turns a percent into a fraction at six places, e.g.
                                            // "4.9" gives 0.049000.
                                            commericalIn.setRate(new BigDecimal(strCommercialRate).divide(new BigDecimal("100"), 6, BigDecimal.ROUND_HALF_UP));
                                        }

                                        if (strFundLoanAmount != null && !strFundLoanAmount.trim().equals("") &&
                                                strFundRate != null && !strFundRate.trim().equals("")) {
                                            prfIn = new CalculatorIn();
                                            prfIn.setAmount(new BigDecimal(strFundLoanAmount).multiply(new BigDecimal("10000")));
                                            prfIn.setYears(Integer.parseInt(strFundLoanYear));
                                            prfIn.setRate(new BigDecimal(strFundRate).divide(new BigDecimal("100"), 6, BigDecimal.ROUND_HALF_UP));
                                        }


                                        // Either input may be null when only one kind of loan was
                                        // entered.
                                        resultMap = CalculatorUtils.cal(commericalIn, prfIn);
                                        refresh();
                                    }
                                } catch (NumberFormatException e) {
                                    // A figure typed only in part, such as ".", is not a number yet.
                                    LogUtils.toast("请输入正确的数字");
                                }
                            }else{
                                LogUtils.toast("请输入公积金贷款利率");
                            }
                        }else {
                            LogUtils.toast("请输入商业贷款利率");
                        }
                    }else {
                        LogUtils.toast("请输入商业贷款或公积金贷款金额");
                    }
                }else {
                    LogUtils.toast("请输入总价格");
                }
            }
        });
    }

    /**
     * Splits the total into down payment and loan, both in 万. The selected percent item is divided
     * by 10, e.g. total 100 with item "3" gives firstPayAmount 30.0 and a loan of 70.0. A total
     * that is not a number changes nothing.
     */
    private void calNeedLoan(String strTotalAmount, String firstPayPercent){
        if(strTotalAmount != null && !strTotalAmount.trim().equals("")
                && firstPayPercent != null && !firstPayPercent.trim().equals("")) {

            BigDecimal b = new BigDecimal(firstPayPercent);
            // Dividing by 10 always ends in a finite decimal, so this exact divide cannot throw
            // for a number item; "3" gives 0.3.
            b = b.divide(new BigDecimal("10"));
            BigDecimal totalAmount;
            try {
                totalAmount = new BigDecimal(strTotalAmount);
            } catch (NumberFormatException e) {
                // A total typed only in part, such as ".", leaves the loan as it was.
                return;
            }
            firstPayAmount = totalAmount.multiply(b);
            BigDecimal needLoan = totalAmount.subtract(firstPayAmount);
            TextView txtLoanAmount = (TextView)findViewById(R.id.txtLoanAmount);
            // Puts the whole loan in the business field. The sum check in the calculate handler
            // therefore passes until the user moves part of it to the fund loan.
            txtLoanAmount.setText(needLoan.toString());
            EditText txtBizLoanAmount = (EditText)findViewById(R.id.etBizLoanAmount);
            txtBizLoanAmount.setText(needLoan.toString());
        }

    }

    /**
     * Draws the stored result for the chosen repayment type and restarts the schedule table at its
     * first ten rows. It does nothing until resultMap has been set.
     */
    private void refresh(){
        if(resultMap != null) {

            List<SliceValue> values = new ArrayList<SliceValue>();
            PieChartData data = new PieChartData(values);

            //值为“万”
            SliceValue sliceValue = new SliceValue(firstPayAmount.multiply(new BigDecimal("10000")).floatValue(), ContextCompat.getColor(AppContext.getInstance(), R.color.colorPrimary));
            sliceValue.setLabel("首付:" + firstPayAmount.toString() + "万");
            values.add(sliceValue);

            if (isAverageCapitalPlusInterest) {
                // With equal monthly payments, one figure can go in the centre of the chart.
                currentOut = resultMap.get("averageCapitalPlusInterest");
                data.setCenterText1("月供");
                data.setCenterText2(currentOut.getMonthPay().toString());
            } else {
                //等额本金
                currentOut = resultMap.get("averageCapital");
                data.setCenterText1("月供");
                // With equal principal, the monthly payment changes each period, so the centre
                // points to the table instead.
                data.setCenterText2("见表");
            }

            if (currentOut != null) {
                SliceValue sliceValue1 = new SliceValue(currentOut.getRateAmount().floatValue(), Color.GRAY);
                // Shown in 万 to two places, e.g. 123456 base units gives 12.35万.
                sliceValue1.setLabel("利息:" + currentOut.getRateAmount().divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_HALF_UP).toString() + "万");
                values.add(sliceValue1);
                SliceValue sliceValue2 = new SliceValue(currentOut.getLoanAmount().floatValue(), ContextCompat.getColor(AppContext.getInstance(), R.color.light_gray));
                sliceValue2.setLabel("贷款:" + currentOut.getLoanAmount().divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_HALF_UP).toString() + "万");
                values.add(sliceValue2);


                data.setHasLabels(true);
                data.setHasLabelsOnlyForSelected(false);
                data.setHasLabelsOutside(false);
                data.setHasCenterCircle(true);

                data.setCenterText1FontSize(18);
                data.setCenterText2FontSize(20);
                data.setValueLabelTypeface(AppContext.getInstance().getDefaultTypeface());

                data.setCenterText1Typeface(AppContext.getInstance().getDefaultTypeface());
                data.setCenterText2Typeface(AppContext.getInstance().getDefaultTypeface());

                if (data.hasLabelsOutside()) {
                    chart.setCircleFillRatio(0.7f);// 留作的扇形外半径占界面的比值
                }
                chart.setPieChartData(data);
                tableLayout = (TableLayout)findViewById(R.id.tableLoanDetail);
                // Clearing the table and resetting both counters makes a type switch or a new
                // calculation start the schedule again from period 1.
                tableLayout.removeAllViews();
                needRowCount = 10;
                currentRow = 0;
                //title
                TableRow tableRow = new TableRow(this);
                // The header uses the same four columns that addRows fills: period, monthly
                // payment, principal and interest.
                for (int col = 0; col < 4; col++) {
                    IHTextView tv = new IHTextView(this);
                    if (col == 0) {
                        tv.setText("期数");
                    } else if (col == 1) {
                        tv.setText("月供");
                    } else if (col == 2) {
                        tv.setText("本金");
                    } else if (col == 3) {
                        tv.setText("利息");
                    }
                    tv.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.table_frame_gray));
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(5, 5, 5, 5);

                    tableRow.addView(tv);
                }

                tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                addRows();
            }
        }
    }

    /**
     * Appends schedule rows from currentRow up to needRowCount - 1. It needs currentOut and
     * tableLayout set by refresh, and both of currentOut's monthly lists must hold at least
     * needRowCount entries.
     */
    private void addRows(){
        while (currentRow < needRowCount){
            TableRow tableRow = new TableRow(this);
            BigDecimal monthPayLoan = currentOut.getMonthPayloan().get(currentRow);
            BigDecimal monthPayRate = currentOut.getMonthPayRate().get(currentRow);
            // The monthly payment is principal plus interest rounded half-up to two places, e.g.
            // 3000.123 + 1500.456 gives 4500.58.
            BigDecimal monthPay = monthPayLoan.add(monthPayRate).setScale(2, BigDecimal.ROUND_HALF_UP);


            for (int col = 0; col < 4; col++) {
                IHTextView tv = new IHTextView(this);

                if (col == 0) {
                    // Periods are shown counting from 1, while the lists are read from index 0.
                    tv.setText(String.valueOf(currentRow + 1));
                } else if (col == 1) {
                    tv.setText(monthPay.toString());
                } else if (col == 2) {
                    tv.setText(monthPayLoan.toString());
                } else if (col == 3) {
                    tv.setText(monthPayRate.toString());
                }

                tv.setBackground(ContextCompat.getDrawable(AppContext.getInstance(), R.drawable.table_frame_gray));

                tv.setGravity(Gravity.CENTER);
                tv.setPadding(5, 5, 5, 5);


                tableRow.addView(tv);

            }

            tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));


            // Moving the counter forward ends the loop and marks where the next scroll-triggered
            // call should continue.
            currentRow++;
        }

    }

}
