/*
 * Takes an amount typed in rupees and opens the payment gateway's checkout for it in paise. Once
 * the gateway reports success, a background task posts the payment id and the typed amount to
 * wallet/add_money. The server's reply goes to Review_Activity tagged "add_money", and this screen
 * closes. The typed amount is kept in a field between the click and the success callback, because
 * the callback brings only the payment id. A failed payment only shows a toast and sends nothing
 * to the server.
 */
package in.pay2all.RazorPaySDK;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.R;
import in.pay2all.Review_Activity;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads money into the wallet: the payment gateway's checkout takes the payment, and only its
 * success callback has the server credit the wallet with the paid amount.
 */
public class AddMoney extends AppCompatActivity implements PaymentResultListener {
    EditText edittext_amount;
    Button button_add_money;
    AlertDialog custome_aletdialog;
    /**
     * token is read once in onCreate. amount holds the rupee text from the last button click, and
     * onPaymentSuccess sends it.
     */
    String token, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        edittext_amount = findViewById(R.id.edittext_amount);
        button_add_money = findViewById(R.id.button_add_money);
        button_add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = edittext_amount.getText().toString();
                // Only an empty field is stopped here; text that is not a number is caught in
                // mStartPayment when it is parsed.
                if (amount.equals("")) {
                    Toast.makeText(AddMoney.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                } else if (DetectConnection.checkInternetConnection(AddMoney.this)) {
                    mStartPayment(amount);
                } else {
                    Toast.makeText(AddMoney.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the gateway's checkout for the amount, in paise.
     */
    protected void mStartPayment(String amount) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        Checkout checkout = new Checkout();
        checkout.setKeyID(getString(R.string.payment_gateway_key_id));
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", "Add money to wallet");
            options.put("currency", "INR");
            // Rupees become paise by moving the decimal point two places and dropping what
            // remains. For example, "12.5" gives 1250 and "12.345" gives 1234 (1234.5 truncated),
            // while "abc" throws NumberFormatException, which is caught below.
            options.put("amount", new BigDecimal(amount).movePointRight(2).toBigInteger().toString());
            JSONObject prefill = new JSONObject();
            // The username is offered as the payer's contact, so the checkout opens with contact
            // and email already filled in.
            prefill.put("contact", sharedPreferences.getString("username", ""));
            prefill.put("email", sharedPreferences.getString("email", ""));
            options.put("prefill", prefill);
            checkout.open(AddMoney.this, options);
        } catch (JSONException | NumberFormatException e) {
            Toast.makeText(AddMoney.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPaymentSuccess(String payment_id) {
        // The server is sent the rupee text from the field, not the paise value given to the
        // gateway.
        mAddMoney(payment_id, amount);
    }

    @Override
    public void onPaymentError(int code, String response) {
        // The screen stays open for another try, and no request is sent to the server.
        Toast.makeText(AddMoney.this, "Payment failed: " + response, Toast.LENGTH_LONG).show();
    }

    private void mAddMoney(final String payment_id, final String amount) {
        class AddMoneyTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected String doInBackground(String... strings) {
                return BaseURL.request("wallet/add_money", token, new Uri.Builder()
                        .appendQueryParameter("payment_id", payment_id)
                        .appendQueryParameter("amount", amount)
                        .build().getEncodedQuery());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The waiting dialog is dismissed before the reply is checked, so every outcome
                // clears it, a null reply included.
                custome_aletdialog.dismiss();
                // A null result is treated as no answer: the user sees a toast and stays on this
                // screen.
                if (s == null) {
                    Toast.makeText(AddMoney.this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Bundle bundle = new Bundle();
                    // getString throws JSONException when status or message is missing. That falls
                    // to the generic error toast instead of opening the result screen.
                    bundle.putString("status", jsonObject.getString("status"));
                    bundle.putString("message", jsonObject.getString("message"));
                    bundle.putString("activity", "add_money");
                    Intent intent = new Intent(AddMoney.this, Review_Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(AddMoney.this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        }
        new AddMoneyTask().execute();
    }

    /**
     * The user cannot cancel the dialog. It is kept in custome_aletdialog so that the task's
     * onPostExecute can dismiss it.
     */
    protected void mShowdialog(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.custome_alert_for_progressbar, null);
        ((TextView) layout.findViewById(R.id.textview_loading_message)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddMoney.this);
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog = builder.create();
        custome_aletdialog.show();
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
