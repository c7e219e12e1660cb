package in.pay2all.MPOS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import in.pay2all.R;

/**
 * EMI by payment option code: the code typed here replaces the bank and tenure choice of
 * EmiPayment and goes to PaymentTransactionActivity as "paymentcode".
 */
public class EmipaymentwithCode extends Activity {

    private EditText paymentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emipayment_with_code);

        paymentCode = (EditText) findViewById(R.id.payment_code);
        Button pay = (Button) findViewById(R.id.pay);

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = paymentCode.getText().toString().trim();
                if (code.isEmpty()) {
                    paymentCode.setError("Please Enter The Payment Option Code");
                    return;
                }
                // Passes on what MPOS sent (macAddress, transactionmode, amount, referanceno).
                Intent i = new Intent(EmipaymentwithCode.this, PaymentTransactionActivity.class);
                i.putExtras(getIntent());
                i.putExtra("paymentType", "EMI");
                i.putExtra("paymentcode", code);
                startActivity(i);
                finish();
            }
        });
    }
}
