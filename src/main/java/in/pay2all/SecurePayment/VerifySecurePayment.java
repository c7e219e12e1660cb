/*
 * Acts as a gate in front of payment screens. It asks for the device lock-screen credential as
 * soon as it opens, and only on success starts the screen named by the "activity" extra, then
 * closes itself. The credential prompt and the fallback to system security settings follow the
 * same path as in EnableSecurePayment, except that most failures are written into the screen's
 * text view rather than shown as toasts. onCreate stores the launching intent's extras in bundle
 * before calling authenticateApp, because onActivityResult later reads the target name from it.
 */
package in.pay2all.SecurePayment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.AEPS.AEPS_Services;
import in.pay2all.Balance.AvailableBalance;
import in.pay2all.DTH_recharges;
import in.pay2all.Datacard__Recharge;
import in.pay2all.Electricity;
import in.pay2all.FundReques.FundRequest;
import in.pay2all.Gas;
import in.pay2all.MPOS.MPOS;
import in.pay2all.Mobile_Recharge;
import in.pay2all.Money_Transfer.Money_Transfer;
import in.pay2all.Postpaid;
import in.pay2all.R;
import in.pay2all.ScanPay.Wallet_To_Wallet;
import in.pay2all.Telephone;
import in.pay2all.Wallet;
import in.pay2all.Water;

public class VerifySecurePayment extends AppCompatActivity {
    /**
     * These codes keep apart the replies from the credential screen, from the security settings
     * and for code 1001, and each is handled by its own case.
     */
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    private static final int LOCK_REQUEST_CODE = 221;
    private TextView textView;
    Bundle bundle;
    String headerKey="YOUR_HEADER_KEY";
    String bodyKey="YOUR_BODY_KEY";
    /**
     * These fields are filled from the "user" preferences in onCreate and hold empty strings when
     * nothing is stored.
     */
    String email="";
    String username="";
    String name="";
    String icici_agentcode="";
    private static final int REQ_CODE_AEPS = 1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_secure_payment);
        textView=findViewById(R.id.texview);
        SharedPreferences sharedPreferences=getSharedPreferences("user",MODE_PRIVATE);
        username=sharedPreferences.getString("username","");
        name=sharedPreferences.getString("name","");
        email=sharedPreferences.getString("email","");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must be set before the prompt starts, because the target name is read from it only once
        // the credential is confirmed.
        bundle=getIntent().getExtras();
        authenticateApp();
    }

    /**
     * Does nothing below API 21, leaving the screen open with its text view unchanged. A null
     * intent, returned when no secure lock is set, makes the start throw, which leads to the
     * security settings. If those can't open either, the setting_label text is shown in place.
     */
    private void authenticateApp(){
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(
                    getResources().getString(R.string.unlock),
                    getResources().getString(R.string.confirm_pattern));
            try {
                startActivityForResult(intent, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                Intent securityintent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                try {startActivityForResult(securityintent, SECURITY_SETTING_REQUEST_CODE);}
                catch (Exception ee) {
                    textView.setText(getResources().getString(R.string.setting_label));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The success text stays visible when the extra matches no branch below,
                    // because then nothing is started and the screen isn't closed.
                    textView.setText(getResources().getString(R.string.unlock_success));
                    // The target key defaults to an empty string, which matches no branch. Only
                    // "mobile" is compared with exact case; the other keys ignore case, so "DTH"
                    // or "Dth" both open DTH_recharges.
                    String activity=bundle.getString("activity","");
                    if (activity.equals("mobile")){
                        Intent intent=new Intent(VerifySecurePayment.this, Mobile_Recharge.class);
                        // Each target is started before finish(), so pressing back from it goes
                        // past this gate instead of prompting again.
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("postpaid")) {
                        Intent intent=new Intent(this, Postpaid.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("dth")) {
                        Intent intent=new Intent(this, DTH_recharges.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("datacard")) {
                        Intent intent=new Intent(this, Datacard__Recharge.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("postpaid")) {
                        Intent intent=new Intent(this, Postpaid.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("electricity")) {
                        Intent intent=new Intent(this, Electricity.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("telephone")) {
                        Intent intent=new Intent(this, Telephone.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("gas")) {
                        Intent intent=new Intent(this, Gas.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("water")) {
                        Intent intent=new Intent(this, Water.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("wallet")) {
                        Intent intent=new Intent(this, Wallet.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("money")) {
                        Intent intent=new Intent(this, Money_Transfer.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("fundrequest")) {
                        Intent intent=new Intent(this, FundRequest.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("aeps")) {
                        Intent intent=new Intent(this, AEPS_Services.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("wallet_to_wallet")) {
                        Intent intent=new Intent(this, Wallet_To_Wallet.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("mpos")) {
                        Intent intent=new Intent(this, MPOS.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (activity.equalsIgnoreCase("payout")) {
                        // The "payout" key opens AvailableBalance rather than a class named after
                        // the key.
                        Intent intent=new Intent(this, AvailableBalance.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // A cancel or a wrong credential shows the failure text and stays on this
                    // screen; authenticateAgain can prompt once more.
                    textView.setText(getResources().getString(R.string.unlock_failed));

                }
                break;

                case SECURITY_SETTING_REQUEST_CODE:
                    // After the settings screen returns, a device that now has a secure lock gets
                    // the prompt again, so a success still continues into the target branches
                    // above.
                    if (isDeviceSecure()) {
                    Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                    authenticateApp();
                } else {
                    textView.setText(getResources().getString(R.string.security_device_cancelled));
                }
                    break;
            case REQ_CODE_AEPS:
                // Any reply to request code 1001 closes this screen, whatever its result code.
                if (requestCode == REQ_CODE_AEPS) {
                    finish();

                }
                break;

        }

    }

    /**
     * Returns true only on API 16 and up, and only when the keyguard requires a PIN, pattern or
     * password.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        boolean deviceSecure;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            deviceSecure = keyguardManager.isKeyguardSecure();
        } else {
            deviceSecure = false;
        }
        return deviceSecure;
    }

    /**
     * Ignores the View and restarts the prompt, so a later success still reads the same bundle and
     * opens the target.
     */
    public void authenticateAgain(View view) {
        authenticateApp();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaving through Up closes the gate without starting any target screen.
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
