// Stand-in for the card-reader SDK's TransactionVO, used because the real SDK is not available.
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** Outcome of a card transaction: its status plus the host request and response. */
public class TransactionVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private HostRequest hostRequest;
    private HostResponse hostResponse;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public HostRequest getHostRequest() { return hostRequest; }
    public void setHostRequest(HostRequest hostRequest) { this.hostRequest = hostRequest; }
    public HostResponse getHostResponse() { return hostResponse; }
    public void setHostResponse(HostResponse hostResponse) { this.hostResponse = hostResponse; }
}
