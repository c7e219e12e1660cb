// Stand-in for the card-reader SDK's HostResponse, used because the real SDK is not available.
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** The host's answer for a transaction (sale, void or sale completion). */
public class HostResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String transactionId;
    private String rrn;
    private String amount;
    private String cardHolderName;
    private String cardNumber;
    private String cardBrand;
    private String merchantRefNo;
    private String tdrPercentage;
    private String incentiveAmount;
    private String statusText;

    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getRRN() { return rrn; }
    public void setRRN(String rrn) { this.rrn = rrn; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCardHolderName() { return cardHolderName; }
    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getCardBrand() { return cardBrand; }
    public void setCardBrand(String cardBrand) { this.cardBrand = cardBrand; }
    public String getMerchantRefNo() { return merchantRefNo; }
    public void setMerchantRefNo(String merchantRefNo) { this.merchantRefNo = merchantRefNo; }
    public String getTdrPercentage() { return tdrPercentage; }
    public void setTdrPercentage(String tdrPercentage) { this.tdrPercentage = tdrPercentage; }
    public String getIncentiveAmount() { return incentiveAmount; }
    public void setIncentiveAmount(String incentiveAmount) { this.incentiveAmount = incentiveAmount; }
    public String getStatusText() { return statusText; }
    public void setStatusText(String statusText) { this.statusText = statusText; }
}
