/*
 * Lets the user turn a lock-screen check for payments on or off, storing the choice as "secure" =
 * "enable" or "disable" in the "secure_payment" preferences. onCreate labels the button from the
 * stored value. A button tap reloads that value into the security field and asks for the device
 * PIN, pattern or password through KeyguardManager. onActivityResult flips the stored state only
 * when that confirmation succeeds, and sends the user to the system security settings first when
 * no lock could be prompted. The security field must be refreshed before the prompt, since the
 * result handler decides the direction of the toggle from it.
 */
package in.pay2all.SecurePayment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.R;

public class EnableSecurePayment extends AppCompatActivity {
    /**
     * The request codes tell onActivityResult whether a reply came from the security settings or
     * from the credential screen, so the two values only need to differ from each other.
     */
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    private static final int LOCK_REQUEST_CODE = 221;
    TextView textview_maybe_later;
    Button button_enable;
    boolean secure_payment = false;
    boolean  showlock=true;
    /**
     * Holds the stored "secure" value, read at creation and again before each prompt; anything
     * other than "enable" counts as disabled.
     */
    String security;
    boolean screen_lock;
    ImageView imageview_back_icon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_secure_payment);
        getSupportActionBar().hide();
        imageview_back_icon=findViewById(R.id.imageview_back_icon);
        imageview_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        SharedPreferences sharedPreferences=getSharedPreferences("secure_payment",MODE_PRIVATE);
        security=sharedPreferences.getString("secure","");
        Log.e("secure",security);
        button_enable=findViewById(R.id.button_enable);
        // An empty or "disable" value both show the enable label.
        if (security.equals("enable")){
            button_enable.setText(R.string.disable);
        }else {
            button_enable.setText(R.string.enable);
        }
        button_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads the preference so the toggle in onActivityResult starts from the saved
                // state rather than the one seen at creation.
                SharedPreferences sharedPreferences=getSharedPreferences("secure_payment",MODE_PRIVATE);
                security=sharedPreferences.getString("secure","");

                authenticateApp();

            }
        });
        textview_maybe_later=findViewById(R.id.textview_maybe_later);
        textview_maybe_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs only on API 21 and up. createConfirmDeviceCredentialIntent returns null when the device
     * has no secure lock. Starting that null intent throws, and the catch then opens the security
     * settings so the user can set a lock, with a toast if even that screen can't start.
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
                    Toast.makeText(this, R.string.setting_label, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOCK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The toggle follows the label: a stored "enable" switches to disable, and any other
                // value, including the empty default, switches to enable. "showdialog" is always
                // written as the opposite of the new state.
                if (!security.equals("enable")){
                    SharedPreferences.Editor editor=getSharedPreferences("secure_payment",MODE_PRIVATE).edit();
                     editor.putString("secure","enable");
                     editor.putString("showdialog","no");
                     editor.commit();
                     button_enable.setText(R.string.disable);
                }else {
                    SharedPreferences.Editor editor=getSharedPreferences("secure_payment",MODE_PRIVATE).edit();
                    editor.putString("secure","disable");
                    editor.putString("showdialog","yes");
                    editor.commit();
                    button_enable.setText(R.string.enable);
                }

            } else {
                // A cancelled or failed confirmation leaves the stored setting and the button
                // label unchanged.
                Toast.makeText(this, getResources().getString(R.string.unlock_failed), Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            // Back from settings: if a secure lock now exists the prompt is tried again; otherwise
            // nothing is stored.
            if (isDeviceSecure()) {
                Toast.makeText(this, getResources().getString(R.string.device_is_secure), Toast.LENGTH_SHORT).show();
                authenticateApp();
            } else {
                Toast.makeText(this, getResources().getString(R.string.security_device_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports whether the keyguard requires a PIN, pattern or password, and answers false below
     * API 16.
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
     * Ignores the View argument and shows the credential prompt again; a success then toggles the
     * setting just as the button does.
     */
    public void authenticateAgain(View view) {
        authenticateApp();
    }
}
