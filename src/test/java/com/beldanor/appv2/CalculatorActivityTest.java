/*
 * Checks the loan calculator as it opens from a building's page. The defaults come first, then the
 * split of a 100 total into commercial and provident-fund loans, and both repayment schedules
 * shown in the pie chart and the month table. After that come the input checks, including partly
 * typed numbers. Fields are filled by setText and a button click starts the calculation. The table
 * grows by ten months when scrolled to the bottom, so a real layout is forced first.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.beldanor.appv2.widget.hellocharts.view.PieChartView;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CalculatorActivityTest extends BackendTest {

    /** The calculator as a building's 贷款 button opens it. */
    private CalculatorActivity openFromBuilding() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BuildingDetailActivity.class).putExtra("buildingId", "1");
        BuildingDetailActivity building = Robolectric.buildActivity(BuildingDetailActivity.class, it).setup().get();
        building.findViewById(R.id.btnPlan).performClick();
        Intent calc = shadowOf(building).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), calc.getComponent().getClassName());
        // The intent the building page started is replayed, so the calculator gets exactly the
        // extras that page sends.
        CalculatorActivity act = Robolectric.buildActivity(CalculatorActivity.class, calc).setup().get();
        // Runs work the calculator posted during setup before its default rates and spinners are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static String text(CalculatorActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void type(CalculatorActivity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** The cells of a row of the month table (row 0 is the heading). */
    private static String row(CalculatorActivity act, int index) {
        // Cells are joined by single spaces, so row 1 reads like "1 3524.04 940.70 2583.34".
        TableRow row = (TableRow) ((TableLayout) act.findViewById(R.id.tableLoanDetail)).getChildAt(index);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    private static String slices(PieChartData data) {
        StringBuilder sb = new StringBuilder();
        for (SliceValue v : data.getValues()) {
            // Slice labels joined by spaces in slice order, which later checks split on.
            sb.append(sb.length() == 0 ? "" : " ").append(v.getLabelAsChars());
        }
        return sb.toString();
    }

    @Test
    public void splitsTheLoanAndShowsBothRepaymentSchedules() throws Exception {
        CalculatorActivity act = openFromBuilding();
        assertEquals("3", ((Spinner) act.findViewById(R.id.etLoanPercent)).getSelectedItem());
        assertEquals("30", ((Spinner) act.findViewById(R.id.spBizLoanYear)).getSelectedItem());
        assertEquals("4.9", text(act, R.id.txtCommercialRate));
        assertEquals("4.9", text(act, R.id.commercialRate));
        assertEquals("3.25", text(act, R.id.txtFundRate));
        assertEquals("3.25", text(act, R.id.prfRate));

        // 100万 with 30% down: a 70万 loan, first all commercial, then 50万 + 20万 provident fund.
        type(act, R.id.etTotalAmount, "100");
        // 100 with 3 on the down-payment spinner gives 100 × 0.7 = 70.0, put wholly in the
        // commercial field until it is edited.
        assertEquals("70.0", text(act, R.id.txtLoanAmount));
        assertEquals("70.0", text(act, R.id.etBizLoanAmount));
        type(act, R.id.etBizLoanAmount, "50");
        type(act, R.id.etFundLoanAmount, "20");
        act.findViewById(R.id.calStart).performClick();

        PieChartView chart = (PieChartView) act.findViewById(R.id.pieChartCalResult);
        assertEquals("月供", chart.getPieChartData().getCenterText1());
        // First-month interest is 500000 × 4.9% / 12 = 2041.67 plus 200000 × 3.25% / 12 = 541.67,
        // rounded separately, making 2583.34; the principal is 3524.04 − 2583.34 = 940.70.
        assertEquals("3524.04", chart.getPieChartData().getCenterText2());
        // Interest: 3524.04 × 360 months = 1268654.4, less 700000, is 568654.4, shown as 56.87.
        assertEquals("首付:30.0万 利息:56.87万 贷款:70.00万", slices(chart.getPieChartData()));
        TableLayout table = (TableLayout) act.findViewById(R.id.tableLoanDetail);
        // The heading plus the first ten months.
        assertEquals(11, table.getChildCount());
        assertEquals("期数 月供 本金 利息", row(act, 0));
        assertEquals("1 3524.04 940.70 2583.34", row(act, 1));

        // Scrolled to the bottom, the next ten months follow.
        NestedScrollView scroll = (NestedScrollView) act.findViewById(R.id.scrollCalculator);
        View root = act.getWindow().getDecorView();
        // Measuring and laying out the decor view at 480×800 gives the scroll view and its content
        // concrete heights, so the offset below is the real bottom.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        // Heading plus twenty months once the bottom is reached.
        assertEquals(21, table.getChildCount());

        act.findViewById(R.id.btnCalType2).performClick();
        // With equal principal the payment changes every month, so the chart's centre points to
        // the table instead of a figure.
        assertEquals("见表", chart.getPieChartData().getCenterText2());
        assertEquals(11, table.getChildCount());
        // Principal per month is 500000 / 360 = 1388.89 plus 200000 / 360 = 555.56, making
        // 1944.45; with interest of 2583.34 the payment is 4527.79. The table restarts at ten
        // months.
        assertEquals("1 4527.79 1944.45 2583.34", row(act, 1));
    }

    @Test
    public void missingOrMismatchedFiguresAreAskedFor() throws Exception {
        CalculatorActivity act = openFromBuilding();
        act.findViewById(R.id.calStart).performClick();
        // The total is checked before anything else.
        assertEquals("请输入总价格", ShadowToast.getTextOfLatestToast());

        type(act, R.id.etTotalAmount, "100");
        type(act, R.id.etBizLoanAmount, "");
        act.findViewById(R.id.calStart).performClick();
        // With both loan fields empty there is nothing to repay.
        assertEquals("请输入商业贷款或公积金贷款金额", ShadowToast.getTextOfLatestToast());

        type(act, R.id.etBizLoanAmount, "50");
        type(act, R.id.txtCommercialRate, "");
        act.findViewById(R.id.calStart).performClick();
        // A rate is asked for once its loan amount is given.
        assertEquals("请输入商业贷款利率", ShadowToast.getTextOfLatestToast());

        type(act, R.id.txtCommercialRate, "4.9");
        type(act, R.id.etFundLoanAmount, "20");
        type(act, R.id.txtFundRate, "");
        act.findViewById(R.id.calStart).performClick();
        assertEquals("请输入公积金贷款利率", ShadowToast.getTextOfLatestToast());

        type(act, R.id.txtFundRate, "3.25");
        type(act, R.id.etFundLoanAmount, "30");
        act.findViewById(R.id.calStart).performClick();
        // 50 + 30 = 80 does not match the 70 loan.
        assertEquals("商贷和公积金之和与贷款总额不相等，请重新输入。", ShadowToast.getTextOfLatestToast());

        // A rate is needed only for a loan that is taken: provident fund alone needs no commercial rate.
        type(act, R.id.etBizLoanAmount, "");
        type(act, R.id.txtCommercialRate, "");
        type(act, R.id.etFundLoanAmount, "70");
        act.findViewById(R.id.calStart).performClick();
        // split(" ")[2] is the third label, the loan slice: 0 + 70 matches the 70 loan, so the
        // calculation goes through.
        assertEquals("贷款:70.00万", slices(((PieChartView) act.findViewById(R.id.pieChartCalResult)).getPieChartData()).split(" ")[2]);
    }

    @Test
    public void aFigureTypedOnlyInPartIsNoNumberYet() throws Exception {
        CalculatorActivity act = openFromBuilding();
        type(act, R.id.etTotalAmount, ".");
        // A lone "." gives 0, and ".5" is 0.5 × 0.7 = 0.35.
        assertEquals("0", text(act, R.id.txtLoanAmount));
        type(act, R.id.etTotalAmount, ".5");
        assertEquals("0.35", text(act, R.id.txtLoanAmount));

        type(act, R.id.etBizLoanAmount, ".");
        act.findViewById(R.id.calStart).performClick();
        // In the loan field the same lone "." is refused when the calculation starts.
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
    }
}
