/*
 * Checks the secure payment flag, stored as "secure" in the "secure_payment" preferences, on a
 * device whose lock screen is secure. EnableSecurePayment flips the flag between "enable" and
 * "disable" after each confirmed unlock, and leaves it untouched with a toast when the unlock is
 * cancelled. With the flag set, every payment entry on both homes starts VerifySecurePayment,
 * which asks for the lock and, on success, starts the entry's screen and finishes. Without the
 * flag, the older home's AEPS entries open AEPS_Services directly. unlock and passesTheGateTo
 * answer the credential prompt by handing its intent back as a result.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import in.pay2all.AEPS.AEPS_Services;
import in.pay2all.Balance.AvailableBalance;
import in.pay2all.FundReques.FundRequest;
import in.pay2all.MPOS.MPOS;
import in.pay2all.Money_Transfer.Money_Transfer;
import in.pay2all.ScanPay.Wallet_To_Wallet;
import in.pay2all.SecurePayment.EnableSecurePayment;
import in.pay2all.SecurePayment.VerifySecurePayment;

import org.junit.Before;
import org.junit.Test;

public class SecurePaymentTest extends AppTestBase {

    @Before
    public void secureLockScreen() throws Exception {
        // A device with a screen lock; createConfirmDeviceCredentialIntent gives its intent only
        // when the device is secure (else null, and the screens fall back to the settings).
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        // Signing in comes after the keyguard is made secure, so screens started by the tests see
        // both.
        signIn(USER, PASSWORD);
    }

    private SharedPreferences secure() {
        return context.getSharedPreferences("secure_payment", Context.MODE_PRIVATE);
    }

    /** Taps the button, answers the lock screen it opens as the system would. */
    private static void unlock(Activity activity, int button, int result) {
        click(activity, button);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.getAction());
        // Hands the prompt back with the chosen result, as the lock screen would when it finishes.
        shadowOf(activity).receiveResult(prompt, result, null);
        // Runs the work the result triggered, so the preferences and the button text are updated
        // before the caller checks them.
        idle();
    }

    @Test
    public void theHomeCardsEnableTogglesTheFlagAfterEachSuccessfulUnlock() {
        MainActivityNew home = start(MainActivityNew.class);
        click(home, R.id.button_enable);
        EnableSecurePayment enable = follow(home, EnableSecurePayment.class);
        assertEquals("Enable", text(enable.getWindow().getDecorView(), R.id.button_enable));

        unlock(enable, R.id.button_enable, Activity.RESULT_OK);
        // The first confirmed unlock stores "enable" and relabels the button; the second stores
        // "disable" and flips the label back.
        assertEquals("enable", secure().getString("secure", ""));
        assertEquals("Disable", text(enable.getWindow().getDecorView(), R.id.button_enable));

        unlock(enable, R.id.button_enable, Activity.RESULT_OK);
        assertEquals("disable", secure().getString("secure", ""));
        assertEquals("Enable", text(enable.getWindow().getDecorView(), R.id.button_enable));
    }

    @Test
    public void aFailedUnlockSaysSoAndChangesNothing() {
        EnableSecurePayment enable = start(EnableSecurePayment.class);
        unlock(enable, R.id.button_enable, Activity.RESULT_CANCELED);

        assertEquals(context.getString(R.string.unlock_failed), toast());
        // The empty default shows that no value was ever written.
        assertEquals("", secure().getString("secure", ""));
        assertEquals("Enable", text(enable.getWindow().getDecorView(), R.id.button_enable));
    }

    /** The gate the entry opened asks for the lock and, once passed, opens the entry's screen and closes. */
    private static void passesTheGateTo(Activity from, Class<?> target) {
        VerifySecurePayment gate = follow(from, VerifySecurePayment.class);
        // The gate starts the credential prompt on its own, without any click.
        Intent prompt = shadowOf(gate).getNextStartedActivity();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.getAction());
        shadowOf(gate).receiveResult(prompt, Activity.RESULT_OK, null);
        idle();
        Intent opened = shadowOf(gate).getNextStartedActivity();
        // If nothing was started, null is compared with the class name, so the test fails with an
        // assertion rather than a NullPointerException.
        assertEquals(target.getName(), opened == null ? null : opened.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void withTheFlagEveryPaymentEntryOpensItsScreenOnlyThroughTheUnlock() {
        // commit writes synchronously, so the flag is set before the home is created.
        secure().edit().putString("secure", "enable").commit();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivityNew home = start(MainActivityNew.class);
        // The payout tile and the balance card both lead to AvailableBalance.
        Object[][] tiles = {
                {R.id.ll_mobile, Mobile_Recharge.class}, {R.id.ll_dth, DTH_recharges.class},
                {R.id.ll_datacard, Datacard__Recharge.class}, {R.id.ll_postpaid, Postpaid.class},
                {R.id.ll_electricity, Electricity.class}, {R.id.ll_telephone, Telephone.class},
                {R.id.ll_gas, Gas.class}, {R.id.ll_water, Water.class}, {R.id.ll_aeps, AEPS_Services.class},
                {R.id.ll_mpos, MPOS.class}, {R.id.ll_payout, AvailableBalance.class},
                {R.id.ll_wallet, Wallet.class}, {R.id.button_send, Money_Transfer.class},
                {R.id.ll_balance_home, AvailableBalance.class}};
        for (Object[] tile : tiles) {
            click(home, (Integer) tile[0]);
            passesTheGateTo(home, (Class<?>) tile[1]);
        }

        // The older MainActivity reaches the same gate from drawer items and from two balance
        // views.
        MainActivity old = start(MainActivity.class);
        Object[][] items = {{R.id.nav_pay, Wallet_To_Wallet.class}, {R.id.nav_aeps_service, AEPS_Services.class},
                {R.id.nav_fund_request, FundRequest.class}};
        for (Object[] item : items) {
            drawer(old, (Integer) item[0]);
            passesTheGateTo(old, (Class<?>) item[1]);
        }
        for (int balance : new int[]{R.id.ll_balance_home, R.id.rl_balance}) {
            click(old, balance);
            passesTheGateTo(old, AvailableBalance.class);
        }
    }

    @Test
    public void withoutTheFlagTheOldHomesAepsEntriesOpenAepsDirectly() {
        MainActivity old = start(MainActivity.class);
        click(old, R.id.ll_aeps);
        follow(old, AEPS_Services.class);

        drawer(old, R.id.nav_aeps_service);
        follow(old, AEPS_Services.class);
        // Null here shows that each entry started only AEPS_Services, with nothing else queued.
        assertNull(shadowOf(old).getNextStartedActivity());
    }
}
