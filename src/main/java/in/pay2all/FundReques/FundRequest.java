/*
 * Submits a wallet top-up request to the vapp/payment_request endpoint. The submit button checks
 * the four fields in order and, when a network is present, starts a background task that posts
 * them with the stored token. A non-cancelable progress dialog covers the screen until the reply
 * arrives. The reply's message is always shown as a toast, and the screen closes only when the
 * status is success.
 */
package in.pay2all.FundReques;

import android.app.AlertDialog;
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

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a wallet top-up paid into the company's bank account: amount, bank, payment mode and
 * the bank's reference. The request then shows in Payment_Request_Reports.
 */
public class FundRequest extends AppCompatActivity {
    EditText edittext_amount, edittext_bank_name, edittext_payment_mode, edittext_bank_reference;
    Button button_submit;
    AlertDialog custome_aletdialog;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read once here. An empty string is still sent as the bearer value, since BaseURL.request
        // leaves out only a null token.
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        edittext_amount = findViewById(R.id.edittext_amount);
        edittext_bank_name = findViewById(R.id.edittext_bank_name);
        edittext_payment_mode = findViewById(R.id.edittext_payment_mode);
        edittext_bank_reference = findViewById(R.id.edittext_bank_reference);
        button_submit = findViewById(R.id.button_submit);
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = edittext_amount.getText().toString();
                String netbank = edittext_bank_name.getText().toString();
                String pmethod = edittext_payment_mode.getText().toString();
                String bankref = edittext_bank_reference.getText().toString();
                // Each field only has to be non-empty. The first empty one stops the check with
                // its own toast, and connectivity is tested last, after all four pass.
                if (amount.equals("")) {
                    Toast.makeText(FundRequest.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                } else if (netbank.equals("")) {
                    Toast.makeText(FundRequest.this, R.string.please_enter_bank_name, Toast.LENGTH_SHORT).show();
                } else if (pmethod.equals("")) {
                    Toast.makeText(FundRequest.this, R.string.please_enter_payment_mode, Toast.LENGTH_SHORT).show();
                } else if (bankref.equals("")) {
                    Toast.makeText(FundRequest.this, R.string.please_enter_bank_reference, Toast.LENGTH_SHORT).show();
                } else if (DetectConnection.checkInternetConnection(FundRequest.this)) {
                    mSendRequest(amount, netbank, pmethod, bankref);
                } else {
                    Toast.makeText(FundRequest.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void mSendRequest(final String amount, final String netbank, final String pmethod, final String bankref) {
        class SendRequest extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected String doInBackground(String... strings) {
                // The form keys are netbank, pmethod and bankref, so the server receives the bank
                // name, payment mode and reference under those names.
                return BaseURL.request("vapp/payment_request", token, new Uri.Builder()
                        .appendQueryParameter("amount", amount)
                        .appendQueryParameter("netbank", netbank)
                        .appendQueryParameter("pmethod", pmethod)
                        .appendQueryParameter("bankref", bankref)
                        .build().getEncodedQuery());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismissed first so the dialog goes away on every outcome, including no reply.
                custome_aletdialog.dismiss();
                if (s == null) {
                    Toast.makeText(FundRequest.this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The message is toasted before status is read. A reply with a message but no
                    // status therefore shows the message, then the generic error toast when
                    // getString("status") throws.
                    Toast.makeText(FundRequest.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // Any status other than success, compared ignoring case, keeps the form open
                    // with its values so the user can correct them and resend.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(FundRequest.this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        }
        new SendRequest().execute();
    }

    /**
     * Each call replaces custome_aletdialog with a new dialog, which onPostExecute dismisses.
     * setCancelable(false) keeps the user from closing it while the request runs.
     */
    protected void mShowdialog(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.custome_alert_for_progressbar, null);
        ((TextView) layout.findViewById(R.id.textview_loading_message)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(FundRequest.this);
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog = builder.create();
        custome_aletdialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without sending anything, dropping whatever was typed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
