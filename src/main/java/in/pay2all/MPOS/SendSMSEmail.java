/*
 * Sends the details of a finished transaction by SMS and/or e-mail through the payment SDK,
 * identified by the HostResponse received under "response". onClick validates the two fields and
 * calls sendSMSEmail only when the inputs pass. The handler closes the screen on code 1018 with a
 * "success" toast or on 1019 with the SDK's message. The Back button and the Up arrow also close
 * the screen, but the hardware back key does not.
 */
package in.pay2all.MPOS;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.HostResponse;

import in.pay2all.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendSMSEmail extends AppCompatActivity implements View.OnClickListener, PaymentTransactionConstants {

    private EditText email,sms;
    private Button send,back;
    private HostResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsemail_mpos);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // The colour is masked to its low 24 bits and formatted as six hex digits, so an ARGB
        // value of 0xFF212121 becomes "#212121".
        getSupportActionBar().setTitle(Html.fromHtml("<font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.secondary_text)) + "'>" + "M-POS" + "</font>"));

        email = (EditText) findViewById(R.id.email);
        sms = (EditText) findViewById(R.id.sms);
        send = (Button) findViewById(R.id.send);
        back = (Button) findViewById(R.id.back);

        send.setOnClickListener(this);


        // If this extra is missing, getTransactionId throws NullPointerException at the send step;
        // the catch there only logs it and no message is sent.
        response= (HostResponse) getIntent().getSerializableExtra("response");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The whole text must be ten digits. str must not be null.
     */
    public static boolean isValidMobileNo(String str) {
        // matches() needs the whole string to match, so "9876543210" passes while "+919876543210"
        // or "98765 43210" fail.
        Pattern ptrn = Pattern.compile("\\d{10}");
        Matcher match = ptrn.matcher(str);
        return match.matches();
    }

    /**
     * Like the mobile check, the whole text must match; unlike it, null gives false.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
    }

    @Override
    public void onClick(View v) {
        // A valid number sets flag; a given e-mail must be valid too, and a refused number is not
        // sent along with a valid e-mail.
        boolean flag = false;
        String strEmail = email.getText().toString();
        String strsms = sms.getText().toString();
        // getText().toString() does not return null here, so in practice this only tests that at
        // least one field is non-empty.
        if ((strsms != null && !strsms.isEmpty()) || (strEmail != null && !strEmail.isEmpty()) ) {
            if (strsms != null && !strsms.isEmpty()) {
                if (isValidMobileNo(strsms)) {
                    flag = true;
                } else {
                    Toast.makeText(SendSMSEmail.this, "Enter valid Mobile No. ", Toast.LENGTH_SHORT).show();
                }
            }
            // A given e-mail must be valid, and alone it sends only if no number was given
            if (strEmail != null && !strEmail.isEmpty()) {
                if (isValidEmail(strEmail)) {
                    // Worked cases: valid number with valid e-mail sends both; empty number with
                    // valid e-mail sends e-mail only; "123" with valid e-mail stays false; valid
                    // number with a bad e-mail is reset to false.
                    flag = flag || strsms.isEmpty();
                } else {
                    flag = false;
                    Toast.makeText(SendSMSEmail.this, "Enter valid E-Mail Id", Toast.LENGTH_SHORT).show();
                }
            }

            if (flag)
            {

                try {
                    /****** Payment Initialization ******/
                    PaymentInitialization initialization = new PaymentInitialization(getApplicationContext());
                    // An empty string is passed for a field the user left blank; the transaction
                    // type is fixed as "Sale".
                    initialization.sendSMSEmail(handler, response.getTransactionId(),strsms, strEmail,"Sale");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

        }
        else {
            Toast.makeText(SendSMSEmail.this, "Enter Mobile No / E-Mail ID", Toast.LENGTH_SHORT).show();
        }
    }

    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Only codes 1018 and 1019 close the screen; any other code leaves it open for another
            // try.
            if(msg.what==1018)
            {
                Toast.makeText(SendSMSEmail.this,"success",Toast.LENGTH_LONG).show();
                finish();
            }
            if(msg.what==1019)
            {
                Toast.makeText(SendSMSEmail.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                finish();
            }
        }};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // The hardware back button is ignored on this screen
    @Override
    public void onBackPressed() {}
}
