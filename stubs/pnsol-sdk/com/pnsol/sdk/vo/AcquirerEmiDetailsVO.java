// Stand-in for the card-reader SDK's AcquirerEmiDetailsVO, used because the real SDK is not available.
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** An EMI bank, or one tenure option of a bank. */
public class AcquirerEmiDetailsVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private int acquirerId;
    private String acquirerName;
    private double minBankAmount;
    private int tenure;
    private double interestRate;
    private double emiAmount;
    private double totalAmount;
    private String paymentOptionCode;

    public int getAcquirerId() { return acquirerId; }
    public void setAcquirerId(int acquirerId) { this.acquirerId = acquirerId; }
    public String getAcquirerName() { return acquirerName; }
    public void setAcquirerName(String acquirerName) { this.acquirerName = acquirerName; }
    public double getMinBankAmount() { return minBankAmount; }
    public void setMinBankAmount(double minBankAmount) { this.minBankAmount = minBankAmount; }
    public int getTenure() { return tenure; }
    public void setTenure(int tenure) { this.tenure = tenure; }
    public double getInterestRate() { return interestRate; }
    public void setInterestRate(double interestRate) { this.interestRate = interestRate; }
    public double getEmiAmount() { return emiAmount; }
    public void setEmiAmount(double emiAmount) { this.emiAmount = emiAmount; }
    public double getTotalAmount() { return totalAmount; }
    public void setTotalAmount(double totalAmount) { this.totalAmount = totalAmount; }
    public String getPaymentOptionCode() { return paymentOptionCode; }
    public void setPaymentOptionCode(String paymentOptionCode) { this.paymentOptionCode = paymentOptionCode; }
}
