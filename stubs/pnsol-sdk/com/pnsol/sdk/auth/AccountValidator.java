// Stand-in for the card-reader SDK's AccountValidator, used because the real SDK is not available.
package com.pnsol.sdk.auth;

import android.content.Context;
import android.os.Handler;

/** Licence check of the SDK. Activation cannot succeed here: the licence server is never reachable. */
public class AccountValidator {
    public AccountValidator(Context context) {
    }

    public boolean isAccountActivated() {
        return false;
    }

    /** Always answers 1019 with the refusal, after this call returns. */
    public void accountActivation(Handler handler, String merchantKey, String partnerKey) {
        handler.obtainMessage(1019, "Account activation refused for merchant key " + merchantKey
                + ": the licence server is not reachable").sendToTarget();
    }
}
