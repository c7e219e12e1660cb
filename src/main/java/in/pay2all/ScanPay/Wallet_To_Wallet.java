/*
 * Checks the receiver's mobile number and the amount, then posts both to wallet/transfer on a
 * background task while a waiting dialog the user cannot cancel is shown. The server's status and
 * message go to Review_Activity tagged "wallet_to_wallet", and this screen closes. A null or
 * unreadable reply leaves the user here with a toast. The stored token, read once in onCreate,
 * goes with the request.
 */
package in.pay2all.ScanPay;

import android.app.AlertDialog;
import android.content.Intent;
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
import in.pay2all.Review_Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends money from this wallet to another user's wallet, named by the receiver's mobile number.
 */
public class Wallet_To_Wallet extends AppCompatActivity {
    EditText edittext_mobile_number, edittext_amount;
    Button button_transfer;
    AlertDialog custome_aletdialog;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_to_wallet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        edittext_mobile_number = findViewById(R.id.edittext_mobile_number);
        edittext_amount = findViewById(R.id.edittext_amount);
        button_transfer = findViewById(R.id.button_transfer);
        button_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile_number = edittext_mobile_number.getText().toString();
                String amount = edittext_amount.getText().toString();
                // Checks run in order and stop at the first failure: empty number, a number
                // shorter than ten characters, empty amount, then no connection. For example,
                // "98765" gives the invalid-number toast even when the amount is empty.
                if (mobile_number.equals("")) {
                    Toast.makeText(Wallet_To_Wallet.this, R.string.please_enter_mobile_number, Toast.LENGTH_SHORT).show();
                } else if (mobile_number.length() < 10) {
                    Toast.makeText(Wallet_To_Wallet.this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                } else if (amount.equals("")) {
                    Toast.makeText(Wallet_To_Wallet.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                } else if (DetectConnection.checkInternetConnection(Wallet_To_Wallet.this)) {
                    mTransfer(mobile_number, amount);
                } else {
                    Toast.makeText(Wallet_To_Wallet.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void mTransfer(final String mobile_number, final String amount) {
        class Transfer extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected String doInBackground(String... strings) {
                // Both values go as a URL-encoded form with the token, for example
                // mobile_number=9876543210&amount=500.
                return BaseURL.request("wallet/transfer", token, new Uri.Builder()
                        .appendQueryParameter("mobile_number", mobile_number)
                        .appendQueryParameter("amount", amount)
                        .build().getEncodedQuery());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog is dismissed before the reply is checked, so no outcome leaves it
                // showing.
                custome_aletdialog.dismiss();
                // A null result counts as no answer: a toast is shown, the screen stays, and
                // nothing is started.
                if (s == null) {
                    Toast.makeText(Wallet_To_Wallet.this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Bundle bundle = new Bundle();
                    // A reply missing status or message throws JSONException and shows the generic
                    // error toast instead of the result screen.
                    bundle.putString("status", jsonObject.getString("status"));
                    bundle.putString("message", jsonObject.getString("message"));
                    bundle.putString("activity", "wallet_to_wallet");
                    Intent intent = new Intent(Wallet_To_Wallet.this, Review_Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Because this screen finishes here, back from the result screen does not
                    // return to the filled-in form.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(Wallet_To_Wallet.this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        }
        new Transfer().execute();
    }

    /**
     * Each call builds a new dialog and overwrites custome_aletdialog; onPostExecute dismisses
     * whichever dialog the field holds then.
     */
    protected void mShowdialog(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.custome_alert_for_progressbar, null);
        ((TextView) layout.findViewById(R.id.textview_loading_message)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(Wallet_To_Wallet.this);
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
