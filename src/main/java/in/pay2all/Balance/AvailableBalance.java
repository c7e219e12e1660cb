/*
 * Shows the stored main and AEPS balances and lets the user move AEPS balance through a dialog
 * that posts to the server. onCreate reads balance, aeps_balance and token from the "user"
 * preferences and fills two views for each balance. The bank button goes either through
 * VerifySecurePayment or straight to Money_Transfer, depending on the "secure_payment" preference.
 * The AEPS button opens a dialog: its popup menu sets the wallet_id field, and its transfer button
 * runs an AsyncTask once the connection, amount and type checks pass. That task shows a progress
 * dialog held in custome_aletdialog and posts the form; on a parsed reply it hands status and
 * message to Review_Activity and finishes this screen.
 */
package in.pay2all.Balance;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.Money_Transfer.Money_Transfer;
import in.pay2all.R;
import in.pay2all.Review_Activity;
import in.pay2all.SecurePayment.VerifySecurePayment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableBalance extends AppCompatActivity {

    TextView textview_balance, textview_wallet_balance;
    TextView textview_aeps_balance, textview_transfer_aeps_balance;
    Button button_bank_transfer, button_aeps_transfer;
    AlertDialog custome_aletdialog, aletdialog_aeps_transfer;
    /**
     * Copies of the "user" preference values, read once in onCreate and never refreshed here, so
     * the shown balances stay as they were stored when the screen opened.
     */
    String balance, aeps_balance;
    String token;
    /**
     * Transfer type picked from the popup, held as text; the empty string means none is chosen and
     * makes the transfer button refuse with a toast.
     */
    String wallet_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_balance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing key yields an empty string, so the views show blank text and the request
        // header becomes "Bearer " with nothing after it.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        balance = sp.getString("balance", "");
        aeps_balance = sp.getString("aeps_balance", "");
        token = sp.getString("token", "");
        textview_balance = findViewById(R.id.textview_balance);
        textview_aeps_balance = findViewById(R.id.textview_aeps_balance);

        textview_wallet_balance = findViewById(R.id.textview_wallet_balance);
        textview_transfer_aeps_balance = findViewById(R.id.textview_transfer_aeps_balance);

        textview_balance.setText(balance);
        textview_wallet_balance.setText(balance);

        textview_aeps_balance.setText(aeps_balance);
        textview_transfer_aeps_balance.setText(aeps_balance);
        button_bank_transfer = findViewById(R.id.button_bank_transfer);
        button_bank_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences("secure_payment", MODE_PRIVATE);
                String secure_payment = sp.getString("secure", "");
                // Only the exact value "enable" adds the verification step; a missing or different
                // value goes straight to Money_Transfer.
                if (secure_payment.equals("enable")) {
                    Bundle b1 = new Bundle();
                    b1.putString("activity", "money");
                    Intent i1 = new Intent(AvailableBalance.this, VerifySecurePayment.class);
                    i1.putExtras(b1);
                    startActivity(i1);
                } else {
                    Intent i1 = new Intent(AvailableBalance.this, Money_Transfer.class);
                    startActivity(i1);
                }
            }
        });
        button_aeps_transfer = findViewById(R.id.button_aeps_transfer);
        button_aeps_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowdialogAepsBalanceTransfer();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate just closes this screen, returning to whatever started
        // it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a non-cancelable progress dialog showing the given message and stores it in
     * custome_aletdialog, where onPostExecute finds it to dismiss; each call overwrites the field.
     */
    protected void mShowdialog(String loadingMessage) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custome_alert_for_progressbar, null);
        TextView tvLoadingMsg = layout.findViewById(R.id.textview_loading_message);
        tvLoadingMsg.setText(loadingMessage);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AvailableBalance.this);
        // With cancel disabled, the back key cannot close it, so it stays up until onPostExecute
        // dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setView(layout);
        custome_aletdialog = alertDialog.create();
        custome_aletdialog.show();
    }

    /**
     * Builds the transfer form dialog. Its views are local finals captured by the listeners, while
     * the chosen type lives in the wallet_id field so the transfer click can read what the popup
     * wrote.
     */
    protected void mShowdialogAepsBalanceTransfer() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custome_dialog_aeps_balance_transfer, null);
        wallet_id = ""; // a new dialog starts with no transfer type chosen
        final EditText edittext_amount = layout.findViewById(R.id.edittext_amount);
        final RelativeLayout rl_select_aeps_transfer_to = layout.findViewById(R.id.rl_select_aeps_transfer_to);
        final TextView textview_transfer_type = layout.findViewById(R.id.textview_transfer_type);
        rl_select_aeps_transfer_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(AvailableBalance.this, rl_select_aeps_transfer_to);
                // Menu item ids are the values sent as wallet_id: picking "Wallet" sends "1", and
                // picking "Bank Settlement" sends "5".
                popup.getMenu().add(1, 1, 1, "Wallet");
                popup.getMenu().add(1, 5, 1, "Bank Settlement");
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // wallet_id is a field, cleared each time the dialog opens.
                        wallet_id = menuItem.getItemId() + "";
                        textview_transfer_type.setText(menuItem.getTitle());
                        return false;
                    }
                });

            }
        });
        Button button_transfer = layout.findViewById(R.id.button_transfer);
        Button button_cancel = layout.findViewById(R.id.button_cancel);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AvailableBalance.this);
        alertDialog.setCancelable(false);
        alertDialog.setView(layout);
        // Kept in a field so the cancel button and onPostExecute can both dismiss it.
        aletdialog_aeps_transfer = alertDialog.create();
        aletdialog_aeps_transfer.show();
        button_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (connection, then a non-empty amount, then a chosen type),
                // and only the first failure is toasted; a non-empty amount is sent exactly as
                // typed.
                if (DetectConnection.checkInternetConnection(AvailableBalance.this)) {
                    if (edittext_amount.getText().toString().equals("")) {
                        Toast.makeText(AvailableBalance.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                    } else if (wallet_id.equals("")) {
                        Toast.makeText(AvailableBalance.this, R.string.select_transfer_type, Toast.LENGTH_SHORT).show();
                    } else {
                        String amount = edittext_amount.getText().toString();
                        // The form dialog stays open while the request runs and closes only once a
                        // JSON reply is parsed, so after a failure the user can press transfer
                        // again.
                        mTransferAEPSBalance(token, amount, wallet_id);
                    }
                } else {
                    Toast.makeText(AvailableBalance.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aletdialog_aeps_transfer.dismiss();
            }
        });

    }

    /**
     * token and wallet_id hide the fields of the same names, so the request uses the values
     * captured at click time.
     */
    private void mTransferAEPSBalance(final String token, final String amount, final String wallet_id) {
        // A local AsyncTask, so it can read the final parameters and the activity's fields;
        // onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it.
        class getJSONData extends AsyncTask<String, String, String> {
            HttpURLConnection urlConnection;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
            }
            @Override
            protected String doInBackground(String... args) {
                // The aeps/transfer path is appended to the shared base URL.
                String urlDirect = BaseURL.BASICURL + "aeps/transfer";
                try {
                    URL url = new URL(urlDirect);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 40000 ms, so a stalled server can hold the background
                    // thread up to 40 seconds per stage before an IOException leads to the null
                    // return.
                    urlConnection.setReadTimeout(40000);
                    urlConnection.setConnectTimeout(40000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // Uri.Builder percent-encodes both pairs, and getEncodedQuery yields a body
                    // such as "amount=100&wallet_id=1" for the form-encoded POST.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("amount", amount)
                            .appendQueryParameter("wallet_id", wallet_id);
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    InputStream in;

                    // getResponseCode sends the request and waits for the status; a non-200 reply
                    // still has its error body read, so a JSON message from the server can reach
                    // the review screen.
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = urlConnection.getInputStream();
                    } else {
                        in = urlConnection.getErrorStream();
                    }
                    if (in == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    // Lines are joined without separators, which leaves JSON intact because
                    // newlines between tokens carry no meaning.
                    StringBuffer buffer = new StringBuffer();
                    String data = "";

                    while ((data = reader.readLine()) != null) {
                        buffer.append(data);
                    }
                    writer.close();
                    reader.close();
                    urlConnection.disconnect();
                    return buffer.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any network failure returns null, and onPostExecute then closes the progress
                // dialog and shows the server-not-responding toast.
                return null;
            }

            @Override
            protected void onPostExecute(String data) {
                // The progress dialog closes first, whatever the outcome, unless the screen was
                // closed or rotated meanwhile and its window went with it.
                if (!isDestroyed()) custome_aletdialog.dismiss();
                Log.e("data", String.valueOf(data));
                // A null or empty reply skips parsing and shows the server-not-responding toast,
                // leaving the transfer dialog open.
                if (data != null && !data.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Missing keys leave status and message empty instead of throwing.
                        String status = "";
                        String message = "";
                        if (jsonObject.has("status")) {
                            status = jsonObject.getString("status");
                        }
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }
                        // Both branches do the same thing: dismiss the form, open Review_Activity
                        // with status, message and the "aeps_balance_transfer" tag, and finish
                        // this screen. A reply with no status takes the second branch, so the next
                        // screen learns the outcome only from those extras.
                        if (!status.equals("") && status.equals("0")) {
                            if (!isDestroyed()) aletdialog_aeps_transfer.dismiss();
                            Intent i1 = new Intent(AvailableBalance.this, Review_Activity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("status", status);
                            b1.putString("message", message);
                            b1.putString("activity", "aeps_balance_transfer");
                            i1.putExtras(b1);
                            startActivity(i1);
                            finish();
                        } else {
                            if (!isDestroyed()) aletdialog_aeps_transfer.dismiss();
                            Intent i1 = new Intent(AvailableBalance.this, Review_Activity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("status", status);
                            b1.putString("message", message);
                            b1.putString("activity", "aeps_balance_transfer");
                            i1.putExtras(b1);
                            startActivity(i1);
                            finish();
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object lands here, after the progress dialog
                        // is already closed; the form stays open for another try.
                        e.printStackTrace();
                        Toast.makeText(AvailableBalance.this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AvailableBalance.this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Each click creates a new task, and execute runs with no arguments because every input
        // comes from the captured parameters.
        getJSONData transferAPI = new getJSONData();
        transferAPI.execute();
    }

}
