/*
 * Shows a receipt for a completed transfer and offers a single exit back to the main screen. It
 * reads three extras from the starting intent: "data" (the transfer reply as JSON text), "name"
 * and "amount". It pulls seven fields out of the JSON, splits the timestamp into a date part and a
 * time part, and writes everything into labelled text views. Name and amount come straight from
 * the extras and not from the JSON.
 */
package in.pay2all.Money_Transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.MainActivity;
import in.pay2all.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt extends AppCompatActivity
{
    Button button_receipt_exit;
    ImageView iv;
    /**
     * Raw JSON text of the transfer reply, taken from the "data" extra and parsed once in
     * onCreate.
     */
    String transaction_JSONData;
    String name,amount;

    TextView textView_receipet_transaction_id;
    TextView textView_receipet_transaction_date_time;
    TextView textView_receipet_transaction_status;
    TextView textView_receipet_reference_number;
    TextView textView_receipet_account_number;
    TextView textView_receipet_transaction_mode;
    TextView textView_receipet_customer_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        textView_receipet_transaction_id=(TextView)findViewById(R.id.textView_receipet_transaction_id);
        textView_receipet_transaction_date_time=(TextView)findViewById(R.id.textView_receipet_transaction_date_time);
        textView_receipet_transaction_status=(TextView)findViewById(R.id.textView_receipet_transaction_status);
        textView_receipet_reference_number=(TextView)findViewById(R.id.textView_receipet_reference_number);
        textView_receipet_account_number=(TextView)findViewById(R.id.textView_receipet_account_number);
        textView_receipet_transaction_mode=(TextView)findViewById(R.id.textView_receipet_transaction_mode);
        textView_receipet_customer_id=(TextView)findViewById(R.id.textView_receipet_customer_id);
        button_receipt_exit=(Button)findViewById(R.id.button_receipt_exit);
        // The exit button opens MainActivity and then calls finish(), so pressing back from the
        // main screen does not come back to this receipt.
        button_receipt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(Receipt.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        iv = (ImageView) findViewById(R.id.iv);

        // The extras are expected to hold "data", "name" and "amount"; the two plain strings go
        // straight into the last text view.
        Bundle bundle=getIntent().getExtras();
        transaction_JSONData=bundle.getString("data");
        name=bundle.getString("name");
        amount=bundle.getString("amount");

        // Each field starts as "", so a field the JSON never supplied still shows its label,
        // followed by nothing.
        String transaction_id="";
        String timestamp="";
        String txstatus_desc="";
        String bank_ref_num="";
        String account="";
        String channel_desc="";
        String customer_id="";
        try
        {
            // Keys are read in this order, and getString throws on the first key that is missing.
            // Keys read before that one keep their parsed values, and every key after it stays "".
            // For example, a reply without "account" still shows the id, timestamp, status and
            // reference number, but leaves account, mode and customer id empty.
            JSONObject jsonObject=new JSONObject(transaction_JSONData);
                 transaction_id=jsonObject.getString("tid");
                 timestamp=jsonObject.getString("timestamp");
                 txstatus_desc=jsonObject.getString("txstatus_desc");
                 bank_ref_num=jsonObject.getString("bank_ref_num");
                 account=jsonObject.getString("account");
                 channel_desc=jsonObject.getString("channel_desc");
                 customer_id=jsonObject.getString("customer_id");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // For a value shaped like yyyy-MM-ddTHH:mm:ss, date is yyyy-MM-dd and time is HH:mm:ss,
        // and the separator at index 10 is dropped. A shorter or missing timestamp is shown as is.
        String date=timestamp;
        String time="";
        if (timestamp.length()>=19)
        {
            date=timestamp.substring(0,10);
            time=timestamp.substring(11,19);
        }
        textView_receipet_transaction_id.setText("Transaction id : "+transaction_id);
        // When the timestamp is shorter than 19 characters, time stays "", so this line shows the
        // raw timestamp followed by a single space.
        textView_receipet_transaction_date_time.setText(date+" "+time);
        textView_receipet_transaction_status.setText(txstatus_desc);
        textView_receipet_reference_number.setText("Bank reference number : "+bank_ref_num);
        textView_receipet_account_number.setText("Account number : "+account);
        textView_receipet_transaction_mode.setText("Transaction mode : "+channel_desc);
        // Customer id, name and amount share one view and are split onto three lines with "\n".
        textView_receipet_customer_id.setText("Customer id :"+customer_id+"\nName : "+name+"\nAmount : "+amount);


    }
}
