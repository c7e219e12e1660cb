/*
 * Lets the user start remote key injection with one button and shows the SDK's reply on screen.
 * onCreate reads the reader address from the intent and binds the views. Each tap builds a new
 * PaymentInitialization and passes it the shared handler, and the handler's messages update the
 * result text.
 */
package in.pay2all.MPOS;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pnsol.sdk.payment.PaymentInitialization;

import in.pay2all.R;

/**
 * Remote key injection on the card reader whose Bluetooth address MPOS passes as "macAddress".
 * The SDK answers on the handler: 1018 with the result text, 1019 with the error text.
 */
public class RKIProcessActivity extends AppCompatActivity {

    private String macAddress;
    private TextView result;

    /**
     * The handler is created with the activity on the main thread, so handleMessage can change
     * views directly. A message with any other "what" value is ignored, and the text stays as it
     * was.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1018) {
                result.setText((String) msg.obj);
            } else if (msg.what == 1019) {
                result.setText((String) msg.obj);
                // Only the error code also raises a long toast; the result code just replaces the
                // text.
                Toast.makeText(RKIProcessActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rki_process);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // This is null when the intent has no such extra. The value is passed to the SDK unchanged
        // on every tap.
        macAddress = getIntent().getStringExtra("macAddress");
        result = (TextView) findViewById(R.id.rki_result);
        Button start = (Button) findViewById(R.id.start_rki);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps each start their own injection, and each reply overwrites the same
                // text view.
                new PaymentInitialization(RKIProcessActivity.this).initiateRemoteKeyInjection(handler, macAddress);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
