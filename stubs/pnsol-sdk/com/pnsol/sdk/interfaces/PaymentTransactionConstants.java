// Stand-in for the card-reader SDK's PaymentTransactionConstants, used because the real SDK is not available.
package com.pnsol.sdk.interfaces;

/** Message codes ("what") sent to the caller's Handler. */
public interface PaymentTransactionConstants {
    int DEVICE_NOT_CONNECTED = -1;
    int TRANSACTION_APPROVED = 1001;
    int TRANSACTION_DECLINED = 1002;
    int EMI_TRANSACTION_APPROVED = 1003;
    int TRANSACTION_FAILED = 1008;
    int SUCCESS = 1018;
    int FAIL = 1019;
    int EMV_APPLICATION_SELECTION = 2048;
}
