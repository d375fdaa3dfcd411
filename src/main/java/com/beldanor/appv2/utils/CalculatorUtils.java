/*
 * Builds monthly repayment schedules with BigDecimal: cal runs schedule once per method, and
 * schedule adds every loan's monthly principal and interest into shared per-month lists. money
 * rounds each amount to two decimals, half up, so 0.125 becomes 0.13.
 */
package com.beldanor.appv2.utils;

import com.beldanor.appv2.model.CalculatorIn;
import com.beldanor.appv2.model.CalculatorOut;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mortgage repayment schedules for a commercial loan, a provident-fund loan, or both together.
 */
public class CalculatorUtils {

    /** Key of the equal-instalment (等额本息) schedule in the map cal returns. */
    private static final String AVERAGE_CAPITAL_PLUS_INTEREST = "averageCapitalPlusInterest";
    /** Key of the equal-principal (等额本金) schedule in the map cal returns. */
    private static final String AVERAGE_CAPITAL = "averageCapital";

    /**
     * DECIMAL128 keeps 34 significant digits; divide without a MathContext would throw
     * ArithmeticException on results such as 1/12 that never end.
     */
    private static final MathContext MC = MathContext.DECIMAL128;
    private static final BigDecimal TWELVE = new BigDecimal("12");

    /**
     * Computes both schedules of the given loans; either loan may be null. Monthly rate r is the
     * annual rate / 12. Equal instalment pays P*r*(1+r)^n/((1+r)^n-1) every month; equal principal
     * pays P/n plus the interest on what is still owed. As a bank does, each month's interest is
     * rounded to the fen, the principal is the rest of the payment, and the last month repays what
     * is left. When both loans are given, each month holds the sum of their parts, and the
     * schedule runs to the end of the longer loan. Amounts are in yuan with 2 decimals; monthPay
     * is the first month's payment.
     */
    public static Map<String, CalculatorOut> cal(CalculatorIn commercial, CalculatorIn providentFund) {
        Map<String, CalculatorOut> result = new HashMap<>();
        result.put(AVERAGE_CAPITAL_PLUS_INTEREST, schedule(true, commercial, providentFund));
        result.put(AVERAGE_CAPITAL, schedule(false, commercial, providentFund));
        return result;
    }

    private static CalculatorOut schedule(boolean equalInstalment, CalculatorIn... loans) {
        // The first pass only finds the length: the longest loan in months, or 0 when every loan
        // is null or has no positive term.
        int count = 0;
        for (CalculatorIn in : loans) {
            if (in != null) {
                count = Math.max(count, in.getYears() * 12);
            }
        }
        // Filled with zeros so a shorter loan adds only to its own first months and later months
        // hold the longer loan's parts alone.
        List<BigDecimal> principals = new ArrayList<>(Collections.nCopies(count, BigDecimal.ZERO));
        List<BigDecimal> interests = new ArrayList<>(Collections.nCopies(count, BigDecimal.ZERO));
        BigDecimal loanAmount = BigDecimal.ZERO;
        BigDecimal rateAmount = BigDecimal.ZERO;
        for (CalculatorIn in : loans) {
            if (in == null || in.getYears() <= 0) {
                continue;
            }
            int n = in.getYears() * 12;
            BigDecimal owed = money(in.getAmount());
            BigDecimal r = in.getRate().divide(TWELVE, MC);
            BigDecimal payment = owed.divide(new BigDecimal(n), MC);
            // A zero rate would make growth minus one zero and divide by zero, so equal instalment
            // then falls back to the even split owed/n.
            if (equalInstalment && r.signum() != 0) {
                BigDecimal growth = BigDecimal.ONE.add(r).pow(n, MC);
                payment = owed.multiply(r).multiply(growth).divide(growth.subtract(BigDecimal.ONE), MC);
            }
            payment = money(payment);
            loanAmount = loanAmount.add(owed);
            for (int month = 0; month < n; month++) {
                // Interest comes from what is still owed: 120000 over one year at rate 0.06 gives
                // r 0.005, so month one charges 600.00 and, under equal principal, repays
                // 10000.00, paying 10600.00.
                BigDecimal interest = money(owed.multiply(r, MC));
                // payment: the whole instalment, or for equal principal the principal part.
                BigDecimal principal = month == n - 1 ? owed : equalInstalment ? payment.subtract(interest) : payment;
                principals.set(month, principals.get(month).add(principal));
                interests.set(month, interests.get(month).add(interest));
                rateAmount = rateAmount.add(interest);
                owed = owed.subtract(principal);
            }
        }
        CalculatorOut out = new CalculatorOut();
        out.setLoanAmount(money(loanAmount));
        out.setRateAmount(money(rateAmount));
        // With equal principal and a positive rate the first month is the largest, as interest
        // falls while owed shrinks; with no months monthPay is zero.
        out.setMonthPay(count > 0 ? principals.get(0).add(interests.get(0)) : BigDecimal.ZERO);
        out.setMonthPayloan(principals);
        out.setMonthPayRate(interests);
        out.setCount(count);
        return out;
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
