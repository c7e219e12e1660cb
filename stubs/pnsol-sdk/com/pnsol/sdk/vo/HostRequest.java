// Stand-in for the card-reader SDK's HostRequest, used because the real SDK is not available.
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** What the reader sent to the host for a card transaction. */
public class HostRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String amount;
    private String deviceAddress;
    private String merchantRefNo;
    private String paymentType;
    private boolean pinVerifiedFlag;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getDeviceAddress() { return deviceAddress; }
    public void setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; }
    public String getMerchantRefNo() { return merchantRefNo; }
    public void setMerchantRefNo(String merchantRefNo) { this.merchantRefNo = merchantRefNo; }
    public String getPaymentType() { return paymentType; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public boolean isPinVerifiedFlag() { return pinVerifiedFlag; }
    public void setPinVerifiedFlag(boolean pinVerifiedFlag) { this.pinVerifiedFlag = pinVerifiedFlag; }
}
