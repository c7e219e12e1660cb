// Stand-in for the card-reader SDK's reader listener (QPOSListener), used because the real SDK is not available.
package com.pnsol.sdk.payment;

import android.os.Handler;

import com.pnsol.sdk.vo.HostRequest;

/** Holds the transaction waiting for the card holder's EMV application choice. */
public class QPOSListener {
    private Handler handler;
    private HostRequest request;
    private boolean emi;

    QPOSListener() {
    }

    synchronized void await(Handler handler, HostRequest request, boolean emi) {
        this.handler = handler;
        this.request = request;
        this.emi = emi;
    }

    /**
     * Continues the pending transaction with the application at {@code position} of the list sent
     * with 2048; the result goes to the transaction's handler. Does nothing if no transaction waits.
     */
    public void executeSelectedEMVApplication(int position) {
        Handler h;
        HostRequest r;
        boolean e;
        synchronized (this) {
            h = handler;
            r = request;
            e = emi;
            handler = null;
            request = null;
        }
        if (h != null) {
            PaymentInitialization.authorise(h, r, e, position);
        }
    }
}
