/*
 * Chooses the result screen from the extras. A "transaction" bundle is handed unchanged to Receipt
 * and this screen closes at once. Any other bundle is shown here as a coloured status label and a
 * message, with a home button that returns to MainActivityNew.
 */
package in.pay2all;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.Money_Transfer.Receipt;

/**
 * Result screen of a payment: the server's status and message, and a button back home. A money
 * transfer ("activity" = "transaction") goes on to its Receipt instead.
 */
public class Review_Activity extends AppCompatActivity {
    TextView textview_status, textview_message;
    Button button_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The check runs before setContentView, so a forwarded bundle never inflates this layout.
        // The return keeps the rest of onCreate from touching views that were never created.
        if (bundle.getString("activity", "").equals("transaction")) {
            Intent intent = new Intent(Review_Activity.this, Receipt.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_review);
        textview_status = findViewById(R.id.textview_status);
        textview_message = findViewById(R.id.textview_message);
        button_home = findViewById(R.id.button_home);

        // Recharges pass their message as operator_ref, the other screens as message. Status
        // "0" is the balance transfer's success.
        String status = bundle.getString("status", "");
        textview_message.setText(bundle.getString("operator_ref", bundle.getString("message", "")));
        // "success" and "pending" are matched without regard to case. Anything else shows Failure,
        // including an empty or missing status, "failed" or "1".
        if (status.equalsIgnoreCase("success") || status.equals("0")) {
            textview_status.setText("Success");
            textview_status.setBackgroundColor(Color.parseColor("#FF1E790E"));
        } else if (status.equalsIgnoreCase("pending")) {
            textview_status.setText("Pending");
            textview_status.setBackgroundColor(Color.parseColor("#f9a63a"));
        } else {
            textview_status.setText("Failure");
            textview_status.setBackgroundColor(Color.parseColor("#FFDE1616"));
        }
        button_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Review_Activity.this, MainActivityNew.class);
                // If MainActivityNew is already in the task, the screens above it are cleared, so
                // back does not lead through the payment screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
