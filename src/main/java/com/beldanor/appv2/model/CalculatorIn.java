/*
 * Input for one loan in the mortgage calculator, held as a plain bean.
 */
package com.beldanor.appv2.model;

import java.math.BigDecimal;

/**
 * One loan of the mortgage calculator: amount in yuan, term in years, annual rate as a fraction
 * (0.049 for 4.9%).
 */
public class CalculatorIn {
    /**
     * BigDecimal holds amounts and rates exactly, so 0.049 stays 0.049 instead of becoming the
     * nearest double.
     */
    private BigDecimal amount; //贷款金额
    /**
     * A primitive int, so an unset term is 0 years.
     */
    private int years;         //贷款年限
    private BigDecimal rate;   //年利率

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
