/*
 * Runs an Aadhaar-based bank transaction in three steps that must happen in order. The capture
 * button checks the form, saves its values into fields, then launches the external fingerprint
 * capture app. The captured PID data comes back through onActivityResult, which sends it with the
 * saved fields to the aeps/transaction endpoint on a background task. The server's reply goes to
 * Review_Activity and this screen closes. A non-cancelable progress dialog covers the screen while
 * the request runs.
 */
package in.pay2all.AEPS;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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
 * Aadhaar-enabled payments: a balance enquiry or a cash withdrawal on the customer's bank account.
 * The customer's fingerprint is captured by the device's RD service app, and the captured PID
 * data goes to the server with the request. A withdrawal adds to the user's AEPS balance.
 */
public class AEPS_Services extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult pick out the capture app's reply from any other
     * result this activity receives.
     */
    private static final int REQ_CODE_CAPTURE = 2001;
    EditText edittext_aadhaar_number, edittext_mobile_number, edittext_amount;
    RadioButton radiobutton_cash_withdrawal;
    Button button_capture;
    AlertDialog custome_aletdialog;
    /**
     * Filled from the form on each capture click and read later by the background request. The
     * values sent are the ones checked at click time, not whatever the fields hold when the
     * fingerprint returns.
     */
    String token, aadhaar_number, mobile_number, amount, service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Empty when no one is signed in; it is sent as the bearer token with the transaction.
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        edittext_aadhaar_number = findViewById(R.id.edittext_aadhaar_number);
        edittext_mobile_number = findViewById(R.id.edittext_mobile_number);
        edittext_amount = findViewById(R.id.edittext_amount);
        radiobutton_cash_withdrawal = findViewById(R.id.radiobutton_cash_withdrawal);
        button_capture = findViewById(R.id.button_capture);
        button_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aadhaar_number = edittext_aadhaar_number.getText().toString();
                mobile_number = edittext_mobile_number.getText().toString();
                amount = edittext_amount.getText().toString();
                // Balance enquiry is the default whenever the withdrawal radio button is not
                // checked.
                service = radiobutton_cash_withdrawal.isChecked() ? "cash_withdrawal" : "balance_enquiry";
                // The Aadhaar number must be exactly 12 characters and the mobile number passes at
                // 10 or more. The amount is only required for a withdrawal, so a balance enquiry
                // may send an empty amount.
                if (aadhaar_number.length() != 12) {
                    Toast.makeText(AEPS_Services.this, R.string.please_enter_aadhaar_number, Toast.LENGTH_SHORT).show();
                } else if (mobile_number.length() < 10) {
                    Toast.makeText(AEPS_Services.this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                } else if (service.equals("cash_withdrawal") && amount.equals("")) {
                    Toast.makeText(AEPS_Services.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                } else {
                    mCaptureFingerprint();
                }
            }
        });
    }

    /**
     * Asks the RD service app for one fingerprint; its PID data comes back in onActivityResult.
     */
    private void mCaptureFingerprint() {
        // When no installed app handles this action, startActivityForResult throws
        // ActivityNotFoundException and the user gets a toast instead of a crash.
        Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
        intent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\""
                + " format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\" /></PidOptions>");
        try {
            startActivityForResult(intent, REQ_CODE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.rd_service_not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CAPTURE) {
            // The capture app may return no Intent at all, so data is null-checked before the
            // extra is read.
            String pid_data = data == null ? null : data.getStringExtra("PID_DATA");
            if (resultCode != RESULT_OK || pid_data == null || pid_data.equals("")) {
                Toast.makeText(this, R.string.fingerprint_capture_failed, Toast.LENGTH_SHORT).show();
            } else if (DetectConnection.checkInternetConnection(this)) {
                mSendTransaction(pid_data);
            } else {
                Toast.makeText(this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void mSendTransaction(final String pid_data) {
        class Transaction extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected String doInBackground(String... strings) {
                return BaseURL.request("aeps/transaction", token, new Uri.Builder()
                        .appendQueryParameter("aadhaar_number", aadhaar_number)
                        .appendQueryParameter("mobile_number", mobile_number)
                        .appendQueryParameter("amount", amount)
                        .appendQueryParameter("service", service)
                        .appendQueryParameter("pid_data", pid_data)
                        .build().getEncodedQuery());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismissed before the null check so the dialog never stays up, whatever the
                // reply.
                custome_aletdialog.dismiss();
                if (s == null) {
                    Toast.makeText(AEPS_Services.this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Both message and status must be present, or getString throws and the generic
                    // error toast shows. With message "Done" and balance "2500", the review screen
                    // shows "Done" and then "Account balance : Rs 2500" on the next line.
                    JSONObject jsonObject = new JSONObject(s);
                    String message = jsonObject.getString("message");
                    if (jsonObject.has("balance")) {
                        message = message + "\nAccount balance : Rs " + jsonObject.getString("balance");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("status", jsonObject.getString("status"));
                    bundle.putString("message", message);
                    bundle.putString("activity", "aeps");
                    Intent intent = new Intent(AEPS_Services.this, Review_Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing removes the form from the back stack, so going back from the
                    // review screen does not return to a filled-in transaction.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(AEPS_Services.this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        }
        new Transaction().execute();
    }

    /**
     * The dialog is stored in custome_aletdialog for onPostExecute to dismiss. The user cannot
     * cancel it, so it stays until the request finishes.
     */
    protected void mShowdialog(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.custome_alert_for_progressbar, null);
        ((TextView) layout.findViewById(R.id.textview_loading_message)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(AEPS_Services.this);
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
