/*
 * Tests the loan calculator with fixed amounts, terms and rates. It checks the equal-instalment
 * and equal-principal schedules returned in a map, for a commercial loan alone, combined with a
 * provident fund loan, and for a fund loan only. The helpers build a loan input and sum a
 * schedule's monthly principal and interest lists; expected figures are rounded to fen.
 */
package com.beldanor.appv2.utils;

import com.beldanor.appv2.model.CalculatorIn;
import com.beldanor.appv2.model.CalculatorOut;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class CalculatorUtilsTest {

    private static CalculatorIn loan(String amount, int years, String rate) {
        CalculatorIn in = new CalculatorIn();
        in.setAmount(new BigDecimal(amount));
        in.setYears(years);
        in.setRate(new BigDecimal(rate));
        return in;
    }

    private static BigDecimal pay(CalculatorOut out, int month) {
        // A month's payment is its principal part plus its interest part, taken at a zero-based
        // month index.
        return out.getMonthPayloan().get(month).add(out.getMonthPayRate().get(month));
    }

    private static BigDecimal principalSum(CalculatorOut out) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal principal : out.getMonthPayloan()) {
            sum = sum.add(principal);
        }
        return sum;
    }

    @Test
    public void schedulesOfOneLoanAndOfBothTogether() {
        // 1,000,000 over 30 years at 4.9%, commercial only.
        Map<String, CalculatorOut> one = CalculatorUtils.cal(loan("1000000", 30, "0.049"), null);
        CalculatorOut equalInstalment = one.get("averageCapitalPlusInterest");
        assertEquals(360, equalInstalment.getCount());
        assertEquals(new BigDecimal("5307.27"), equalInstalment.getMonthPay());
        // The first month's interest is 1,000,000 × 0.049 / 12 = 4083.33, leaving 5307.27 −
        // 4083.33 = 1223.94 of principal.
        assertEquals(new BigDecimal("4083.33"), equalInstalment.getMonthPayRate().get(0));
        assertEquals(new BigDecimal("1223.94"), equalInstalment.getMonthPayloan().get(0));
        assertEquals(new BigDecimal("5307.27"), pay(equalInstalment, 180));
        assertEquals(new BigDecimal("1000000.00"), principalSum(equalInstalment));
        assertEquals(new BigDecimal("1000000.00"), equalInstalment.getLoanAmount());
        // The formula's total interest; paying whole fen each month moves it by about a yuan.
        assertEquals(910616.19, equalInstalment.getRateAmount().doubleValue(), 2.0);

        CalculatorOut equalPrincipal = one.get("averageCapital");
        // Equal principal repays 1,000,000 / 360 = 2777.78 a month, and month one adds 4083.33
        // interest for 6861.11. Month two charges interest on 997,222.22, giving 4071.99, and the
        // last month charges it on 2777.78, giving 11.34.
        assertEquals(new BigDecimal("6861.11"), equalPrincipal.getMonthPay());
        assertEquals(new BigDecimal("2777.78"), equalPrincipal.getMonthPayloan().get(1));
        assertEquals(new BigDecimal("4071.99"), equalPrincipal.getMonthPayRate().get(1));
        assertEquals(new BigDecimal("11.34"), equalPrincipal.getMonthPayRate().get(359));
        assertEquals(new BigDecimal("1000000.00"), principalSum(equalPrincipal));
        // Total interest is 1,000,000 × 0.049 / 12 × (360 + 1) / 2 = 737,041.67.
        assertEquals(737041.67, equalPrincipal.getRateAmount().doubleValue(), 2.0);

        // 700,000 commercial over 30 years at 4.9% with 300,000 provident fund over 20 years at
        // 3.25% (instalments 3715.09 and 1701.59): the fund part stops after month 240.
        CalculatorOut both = CalculatorUtils.cal(loan("700000", 30, "0.049"), loan("300000", 20, "0.0325"))
                .get("averageCapitalPlusInterest");
        // The combined schedule runs for the longer term: index 238 still pays both instalments,
        // and index 240 (month 241) only the commercial one.
        assertEquals(360, both.getCount());
        assertEquals(new BigDecimal("5416.68"), both.getMonthPay());
        assertEquals(new BigDecimal("5416.68"), pay(both, 238));
        assertEquals(new BigDecimal("3715.09"), pay(both, 240));
        assertEquals(new BigDecimal("1000000.00"), principalSum(both));
        assertEquals(637431.34 + 108380.95, both.getRateAmount().doubleValue(), 2.0);

        // Provident fund only.
        CalculatorOut fundOnly = CalculatorUtils.cal(null, loan("300000", 20, "0.0325")).get("averageCapital");
        assertEquals(240, fundOnly.getCount());
        // 300,000 / 240 = 1250 of principal plus 300,000 × 0.0325 / 12 = 812.50 of interest gives
        // 2062.50.
        assertEquals(new BigDecimal("2062.50"), fundOnly.getMonthPay());
    }
}
