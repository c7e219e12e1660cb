/*
 * Lets the user type a merchant reference and query its status through the payment SDK, then
 * prints the outcome in one text view. The click listener trims and checks the input before
 * starting the lookup with the shared handler. The handler formats the reply when it arrives on
 * the main thread.
 */
package in.pay2all.MPOS;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.HostResponse;

import in.pay2all.R;

/**
 * Looks up a card transaction by its merchant reference number. The SDK answers on the handler:
 * 1018 with the HostResponse, 1019 with the error text.
 */
public class TransactionStatus extends AppCompatActivity {

    private EditText referenceNo;
    private TextView statusResult;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1018) {
                // The cast assumes the success message carries a HostResponse. Four of its fields
                // are joined into one text, each on its own labelled line, for example "Status :
                // ..." followed by "Transaction Id : ...", "RRN : ..." and "Amount : Rs ...".
                HostResponse response = (HostResponse) msg.obj;
                statusResult.setText("Status : " + response.getStatusText()
                        + "\nTransaction Id : " + response.getTransactionId()
                        + "\nRRN : " + response.getRRN()
                        + "\nAmount : Rs " + response.getAmount());
            } else if (msg.what == 1019) {
                // The error text replaces any earlier status, so an old result is not left beside
                // a new failure.
                statusResult.setText((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_status);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        referenceNo = (EditText) findViewById(R.id.reference_no);
        statusResult = (TextView) findViewById(R.id.status_result);
        Button check = (Button) findViewById(R.id.check_status);

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input of only spaces counts as empty and gets the field
                // error instead of a request.
                String ref = referenceNo.getText().toString().trim();
                if (ref.isEmpty()) {
                    referenceNo.setError("Please Enter The Reference Number");
                    return;
                }
                // Each tap creates a new PaymentInitialization and sends a separate lookup.
                // Whichever reply arrives last decides what the text view shows.
                new PaymentInitialization(TransactionStatus.this).getTransactionStatus(handler, ref);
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
