/*
 * Result holder for a loan calculation. It carries the loan total, the interest total and the
 * monthly payment as BigDecimal, plus two per-month lists splitting each payment into principal
 * and interest. Unlike the other models here it is not Serializable.
 */
package com.beldanor.appv2.model;

import java.math.BigDecimal;
import java.util.List;

public class CalculatorOut {

 private BigDecimal  loanAmount; //贷款金额
 
 private BigDecimal  rateAmount; //利息金额

 private BigDecimal  monthPay; //每月所需还款

 /**
  * The principal and interest lists are set separately, so nothing guarantees they have equal
  * length or line up by index.
  */
 private List<BigDecimal> monthPayloan; //每月还款金额(贷款部分)

 private List<BigDecimal>    monthPayRate; //每月还款金额(利息部分)
 
 /**
  * A primitive int, so it reads 0 until set and is never null; nothing ties it to the list sizes.
  */
 private int count;

public BigDecimal getLoanAmount() {
	return loanAmount;
}

public void setLoanAmount(BigDecimal loanAmount) {
	this.loanAmount = loanAmount;
}

public BigDecimal getRateAmount() {
	return rateAmount;
}

public void setRateAmount(BigDecimal rateAmount) {
	this.rateAmount = rateAmount;
}

public BigDecimal getMonthPay() {
	return monthPay;
}

public void setMonthPay(BigDecimal monthPay) {
	this.monthPay = monthPay;
}

public List<BigDecimal> getMonthPayloan() {
	return monthPayloan;
}

public void setMonthPayloan(List<BigDecimal> monthPayloan) {
	this.monthPayloan = monthPayloan;
}

public List<BigDecimal> getMonthPayRate() {
	return monthPayRate;
}

public void setMonthPayRate(List<BigDecimal> monthPayRate) {
	this.monthPayRate = monthPayRate;
}

public int getCount() {
	return count;
}

public void setCount(int count) {
	this.count = count;
}
 
 
}
