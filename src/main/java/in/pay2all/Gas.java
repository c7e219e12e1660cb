/*
 * Shows a payment form that checks a number, an operator and an amount in a fixed order, then
 * posts them with the stored bearer token to the transaction endpoint on a background task. The
 * operator comes from a bottom sheet that is given operator_type and activity_tag and reports the
 * choice back through GetData, which fills provider. A non-cancelable wait dialog covers the form
 * while the request runs. The raw reply is kept in myJSON, and Showdata reads its status to open
 * Review_Activity or show a toast.
 */
package in.pay2all;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.pay2all.Operators.BottomSheet3DialogFragment;
import in.pay2all.ToGetIPAddress.Utils;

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

/**
 * This is the gas payment form, and the bill form its sub-classes reuse with their own operator
 * type and Review tag. It collects a number, an operator and an amount, posts them to
 * v1/transaction, and hands the reply status to Review_Activity.
 */
public class Gas extends AppCompatActivity {

    /**
     * operator_type goes to the bottom sheet as "type", and activity_tag goes to it as "activity";
     * activity_tag is also put into every Review_Activity bundle, so these two values decide which
     * operators are listed and how the review screen is tagged.
     */
    String operator_type = "8", activity_tag = "gas";

    TextView edittext_10_digit_mobileno, edittext_amount, textview_operator;
    Button button_paynow;
    /**
     * myJSON holds the raw reply between onPostExecute and Showdata, and is null when the request
     * failed; of the values read from preferences, only token reaches the request.
     */
    String username, token, password, myJSON, balance;
    /**
     * An empty provider means no operator has been picked yet, and the pay button refuses to send
     * until GetData replaces it.
     */
    String provider = "";
    LinearLayout ll_operator;
    RelativeLayout rl_message;
    TextView textview_message;

    /**
     * Each call to mShowdialog builds a new dialog and overwrites this field, and onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    android.app.AlertDialog custome_aletdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datacard_recharge_fragment);
        button_paynow = findViewById(R.id.button_pay_now);
        edittext_10_digit_mobileno = findViewById(R.id.editText_datacard_recharge_valide_number);
        edittext_amount = findViewById(R.id.editText_datacard_recharge_amount);
        rl_message = findViewById(R.id.rl_message);
        textview_message = findViewById(R.id.textview_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing key reads as an empty string, so an absent token is still sent, as the bare
        // header value "Bearer ".
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        username = sharedPreferences.getString("username", "");
        password = sharedPreferences.getString("password", "");
        balance = sharedPreferences.getString("balance", "");
        token = sharedPreferences.getString("token", "");

        ll_operator = findViewById(R.id.ll_operator);
        textview_operator = findViewById(R.id.textview_operator);

        // The sheet's choice does not come back here but through GetData, which also dismisses the
        // sheet.
        ll_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BottomSheetDialogFragment bottomSheetDialogFragment =
                        new BottomSheet3DialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", operator_type);
                bundle.putString("activity", activity_tag);
                bottomSheetDialogFragment.setArguments(bundle);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

            }
        });

        button_paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first failing check shows its message. For example, a 9-digit number
                // with no operator picked shows please_enter_a_valid_number, not select_operator.
                if (edittext_10_digit_mobileno.getText().toString().equals("")) {
                    textview_message.setText(R.string.please_enter_number);
                    rl_message.setVisibility(View.VISIBLE);
                    // The banner stays visible for 3000 ms and is then hidden; each branch posts
                    // its own identical hide task.
                    rl_message.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Gas.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);

                } else if (edittext_10_digit_mobileno.getText().toString().length() < 10) {
                    textview_message.setText(R.string.please_enter_a_valid_number);
                    rl_message.setVisibility(View.VISIBLE);
                    rl_message.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Gas.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);

                } else if (provider.equals("")) {
                    textview_message.setText(R.string.select_operator);
                    rl_message.setVisibility(View.VISIBLE);
                    rl_message.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Gas.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);

                } else if (edittext_amount.getText().toString().equals("")) {
                    textview_message.setText(R.string.enter_amount);
                    rl_message.setVisibility(View.VISIBLE);
                    rl_message.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Gas.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);

                } else {

                    String number = edittext_10_digit_mobileno.getText().toString();
                    String amount = edittext_amount.getText().toString();

                    // Whatever Utils.getIPAddress(true) returns is sent unchanged as client_id.
                    String clientid = Utils.getIPAddress(true);

                    // The request runs asynchronously, and its result arrives later through
                    // onPostExecute and Showdata rather than here.
                    getData(token, number, provider, amount, clientid);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate only closes this screen; other items go to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The task class is local, so it reads these parameters directly; nothing is passed through
     * execute, which is called with no arguments.
     */
    private void getData(final String token, String number, String operator_code, String amount, final String clientid) {

        class getJSONData extends AsyncTask<String, String, String> {
            HttpURLConnection urlConnection;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the UI thread before doInBackground, so the wait dialog is up
                // before any network work starts.
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected String doInBackground(String... args) {
                try {
                    URL url = new URL(BaseURL.BASICURL + "v1/transaction");

                    HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                    // Connect and read each allow 40000 ms, so an unresponsive server can hold the
                    // wait dialog for about 80 s before null is returned.
                    urlcon.setReadTimeout(40000);
                    urlcon.setConnectTimeout(40000);
                    urlcon.setRequestMethod("POST");
                    urlcon.setRequestProperty("Authorization", "Bearer " + token);
                    urlcon.setRequestProperty("Accept", "application/json");
                    urlcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlcon.setDoInput(true);
                    urlcon.setDoOutput(true);
                    // Uri.Builder percent-encodes each value. For number 9876543210 and amount
                    // 100, the encoded query begins number=9876543210&provider_id=…, and it is
                    // written as the form body, not added to the URL.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("number", number)
                            .appendQueryParameter("provider_id", operator_code)
                            .appendQueryParameter("amount", amount)
                            .appendQueryParameter("client_id", clientid);

                    String query = builder.build().getEncodedQuery();
                    OutputStream os = urlcon.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();

                    InputStream inputStream;

                    // A non-200 reply is read from the error stream, so a JSON error body from the
                    // server still reaches Showdata and can still carry a status.
                    if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = urlcon.getInputStream();
                    } else {
                        inputStream = urlcon.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server


                    // Lines are joined without separators, which leaves a single-line JSON reply
                    // unchanged.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer result = new StringBuffer();
                    String line = "";

                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                    writer.close();
                    bufferedReader.close();
                    urlcon.disconnect();
                    return result.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Network or URL errors and a reply without a body return null. Showdata treats
                // null like an unparsable reply.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, so the dialog is dismissed and Showdata can
                // start activities or show toasts here.
                custome_aletdialog.dismiss();
                myJSON = result;
                // The raw reply is logged at error level, and a failed request logs the text
                // "null".
                Log.e("data", String.valueOf(myJSON));
                Showdata();
            }
        }
        getJSONData getjsondata = new getJSONData();
        getjsondata.execute();
    }

    /**
     * Only the statuses success, failure and pending open Review_Activity and close this screen.
     * Any other status, bad JSON or a missing status key (these two leave status empty) shows a
     * toast and keeps the form open for another try.
     */
    protected void Showdata() {
        // Both values start empty, so any parse failure before status is read falls through to the
        // toast branch.
        String status = "";
        String operator_ref = "";
        try {
            // A failed request leaves no response; treat it like an unparsable one
            JSONObject jsonObject = new JSONObject(myJSON == null ? "" : myJSON);
            // status is assigned before message is read. A reply with a status but no message key
            // therefore still routes on its status, with operator_ref left empty.
            status = jsonObject.getString("status");
            operator_ref = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Matching ignores case, so "SUCCESS" also opens Review_Activity. The success bundle
        // carries no operator_ref, while the failure and pending bundles do.
        if (status.equalsIgnoreCase("success")) {

            Intent intent = new Intent(this, Review_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putString("activity", activity_tag);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (status.equalsIgnoreCase("failure")) {

            Intent intent = new Intent(this, Review_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putString("operator_ref", operator_ref);
            bundle.putString("activity", activity_tag);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (status.toLowerCase().equalsIgnoreCase("pending")) {
            Intent intent = new Intent(this, Review_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putString("operator_ref", operator_ref);
            bundle.putString("activity", activity_tag);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            // The form stays open with its input intact, so the user can tap pay again.
            Toast.makeText(this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is called by the bottom sheet when an operator is chosen. It dismisses the sheet
     * through its static dialogFragment reference and stores provider_id, which unblocks the pay
     * check and is later sent as provider_id.
     */
    public void GetData(String provider_id, String operator_name) {
        textview_operator.setText(operator_name);
        BottomSheet3DialogFragment.dialogFragment.dismiss();
        provider = provider_id;
    }



    protected void mShowdialog(String string) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent because the dialog becomes its parent through
        // setView.
        View alertLayout = inflater.inflate(R.layout.custome_alert_for_progressbar, null);

        TextView textview_loading_message = alertLayout.findViewById(R.id.textview_loading_message);
        textview_loading_message.setText(string);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Because the dialog cannot be cancelled, it blocks the form until onPostExecute dismisses
        // it. Back and outside taps do not close it.
        alert.setCancelable(false);
        alert.setView(alertLayout);
        custome_aletdialog = alert.create();
        custome_aletdialog.show();

    }
}
