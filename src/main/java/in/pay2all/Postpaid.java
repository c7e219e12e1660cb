/*
 * Takes a number, an operator and an amount on the datacard_recharge_fragment layout, posts them
 * to the v1/transaction endpoint, and sends the reply to Review_Activity tagged "postpaid", or to
 * a toast. onCreate loads the saved login values, opens an operator bottom sheet from the operator
 * row, and validates the form when the pay button is tapped. getData's AsyncTask shows a blocking
 * dialog and sends the form-encoded POST off the UI thread. Back on the UI thread it stores the
 * body in the myJSON field, and Showdata then reads it from there. GetData puts the chosen
 * operator into provider, which the validation requires.
 */
package in.pay2all;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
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

public class Postpaid extends AppCompatActivity {
    Button button_paynow;
    TextView edittext_10_digit_mobileno,textview_operator;
    TextView edittext_amount;
    ProgressDialog dialog;
    AlertDialog custome_aletdialog;
    /**
     * myJSON carries the last reply body, or null, from onPostExecute to Showdata. provider starts
     * as "", which means no operator has been chosen.
     */
    String myJSON,provider = "";
    /**
     * Read once in onCreate, each one "" when its key is missing. Only token is sent with the
     * request.
     */
    String username, password, token, balance;
    LinearLayout ll_operator ;
    RelativeLayout rl_message;
    TextView textview_message;

    String string_service_provider,string_circle,operator_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number and amount fields are found by this layout's ids,
        // editText_datacard_recharge_valide_number and editText_datacard_recharge_amount, not by
        // ids named after the fields.
        setContentView(R.layout.datacard_recharge_fragment);

        button_paynow = (Button) findViewById(R.id.button_pay_now);
        this.edittext_10_digit_mobileno = (TextView) findViewById(R.id.editText_datacard_recharge_valide_number);
        this.edittext_amount = (EditText) findViewById(R.id.editText_datacard_recharge_amount);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message) ;
        textview_message = (TextView) findViewById(R.id.textview_message) ;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Read only at creation, so a token saved later is not seen until this activity is created
        // again.
        SharedPreferences spLogin = getSharedPreferences("user", MODE_PRIVATE);
        username = spLogin.getString("username", "");
        password = spLogin.getString("password", "");
        balance = spLogin.getString("balance", "");
        token = spLogin.getString("token", "");


        ll_operator=(LinearLayout ) findViewById(R.id.ll_operator) ;
        textview_operator= (TextView) findViewById(R.id.textview_operator) ;
        ll_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheet3DialogFragment();
                Bundle bundle = new Bundle();
                // These sheet arguments differ from Mobile_Recharge's: type "4" and activity
                // "postpaid".
                bundle.putString("type", "4");
                bundle.putString("activity", "postpaid");
                bottomSheetDialogFragment.setArguments(bundle);
                // getTag() of a fragment that has not been added yet is null, so the sheet is
                // shown without a tag.
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        });

        button_paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each with one banner
                // message: empty number, fewer than 10 characters, no operator, empty amount. For
                // example, 12345 fails the second check, while 10 or more characters pass it.
                if (edittext_10_digit_mobileno.getText().toString().equals("")) {
                    textview_message.setText(R.string.please_enter_mobile_number);
                    rl_message.setVisibility(View.VISIBLE);
                    // Hides the banner after 3000 ms (3 s). The animation is loaded and cleared in
                    // the same run, so the view simply ends up GONE.
                    rl_message.postDelayed(new Runnable() {
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Postpaid.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);
                } else if (edittext_10_digit_mobileno.getText().toString().length() < 10) {
                    textview_message.setText(R.string.please_enter_valid_mobile_number);
                    rl_message.setVisibility(View.VISIBLE);
                    rl_message.postDelayed(new Runnable() {
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Postpaid.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);
                }  else if(provider.equals("")){
                    textview_message.setText(R.string.select_operator);
                    rl_message.setVisibility(View.VISIBLE);
                    rl_message.postDelayed(new Runnable() {
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Postpaid.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                else if (edittext_amount.getText().toString().equals("")) {
                    textview_message.setText(R.string.enter_amount);
                    rl_message.setVisibility(View.VISIBLE);
                    rl_message.postDelayed(new Runnable() {
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(Postpaid.this, R.anim.animation_left);
                            rl_message.setAnimation(animation);
                            rl_message.clearAnimation();
                            rl_message.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                else{
                    // Both strings are sent as typed. The amount is never parsed here.
                    String mobileno = edittext_10_digit_mobileno.getText().toString();
                    String amount = edittext_amount.getText().toString();
                    // the device IP address is sent as the client id
                    String clientid =Utils.getIPAddress(true);
                    // Uses the token from onCreate and the provider stored by GetData.
                    getData(token,mobileno,provider,amount,clientid);
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate finishes this screen, and other items go to the default
        // handling.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * The parameters are final so the local task can capture them. Every call builds a new task,
     * because one AsyncTask instance can run only once.
     */
    private void getData(final String token,final String mobileno,final String provider,final String amount,final String clientid) {
        class getJSONData extends AsyncTask<String, String, String> {
            HttpURLConnection urlConnection;


            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the request starts, so custome_aletdialog exists
                // when onPostExecute dismisses it.
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));

            }

            @Override
            protected String doInBackground(String... args) {
                try {
                    URL url = new URL(BaseURL.BASICURL+"v1/transaction");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // 40000 ms means 40 s each for connecting and for reading. A timeout is an
                    // IOException and ends in null.
                    conn.setReadTimeout(40000);
                    conn.setConnectTimeout(40000);
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


                    conn.setDoInput(true);
                    conn.setDoOutput(true);


                    // URL-encodes the form pairs. Number 9876543210, provider 7 and amount 250
                    // give number=9876543210&provider_id=7&amount=250&client_id= followed by the
                    // encoded client id.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("number", mobileno)
                            .appendQueryParameter("provider_id",provider)
                            .appendQueryParameter("amount",amount)
                            .appendQueryParameter("client_id",clientid);

                    String query = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // Flushing must happen before getResponseCode, because that call sends the
                    // request and waits for the status.
                    writer.write(query);
                    writer.flush();
                    // non-200 responses carry their body on the error stream
                    InputStream in;
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                    } else {
                        in = conn.getErrorStream();
                    }
                    if (in == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader bufferedReader = new BufferedReader(new
                            InputStreamReader(in));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = "";
                    // readLine strips line terminators, so the lines are joined with nothing
                    // between them.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    writer.close();
                    bufferedReader.close();
                    conn.disconnect();
                    return stringBuffer.toString();


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached after one of the caught exceptions or a reply without a body.
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread. The dialog is dismissed here and Showdata does not touch
                // it.
                custome_aletdialog.dismiss();

                myJSON = result;
                // Logs at error level under the tag "data". String.valueOf turns a null reply into
                // the text "null".
                Log.e("data", String.valueOf(myJSON));
                // Showdata takes no argument and reads myJSON, so the field has to be assigned
                // before this call, as it is just above.
                Showdata();
            }
        }


        getJSONData g = new getJSONData();
        g.execute();


    }

    /**
     * Routes on the status field of the reply stored in myJSON, compared without regard to case.
     */
    protected void Showdata() {
        String status = "";
        String status_ref = "";
        try {
            // There is no separate empty-response branch here. A failed request (null), an empty or
            // a non-JSON body throws JSONException, status stays "" and the generic toast is shown.
            JSONObject jsonObject = new JSONObject(myJSON == null ? "" : myJSON);
            // If message is missing, getString throws after status is already set, so the status
            // still routes and status_ref stays "".
            status = jsonObject.getString("status");
            status_ref = jsonObject.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each of the three statuses opens Review_Activity with activity "postpaid" and then calls
        // finish. For example, {"status":"FAILURE","message":"m"} matches the second branch and
        // passes m as operator_ref.
        if (status.equalsIgnoreCase("success")) {
            Intent intent = new Intent(Postpaid.this, Review_Activity.class);
            Bundle bundle = new Bundle();
            // A success sends no operator_ref. The failure and pending branches forward message
            // under that key.
            bundle.putString("status", status);
            bundle.putString("activity", "postpaid");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (status.equalsIgnoreCase("failure")) {
            Intent intent = new Intent(Postpaid.this, Review_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putString("operator_ref", status_ref);
            bundle.putString("activity", "postpaid");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (status.toLowerCase().equalsIgnoreCase("pending")) {
            Intent intent = new Intent(Postpaid.this, Review_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("status", status);
            bundle.putString("operator_ref", status_ref);
            bundle.putString("activity", "postpaid");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(Postpaid.this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores an operator choice. It shows the operator name, closes the sheet through the static
     * BottomSheet3DialogFragment.dialogFragment, and sets provider, which the pay button needs to
     * be non-empty.
     */
    public void GetData(String providerid,String operatorname){
        textview_operator.setText(operatorname);
        BottomSheet3DialogFragment.dialogFragment.dismiss();
        provider = providerid;

    }
    /**
     * Inflates custome_alert_for_progressbar with the given text into a dialog that is not
     * cancelable and stores it in custome_aletdialog. Back cannot close it, so it stays until
     * onPostExecute dismisses it.
     */
    protected void mShowdialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custome_alert_for_progressbar, null);
        TextView textView_LoadingMessage = (TextView) layout.findViewById(R.id.textview_loading_message);
        textView_LoadingMessage.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(Postpaid.this);
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog = builder.create();
        custome_aletdialog.show();
    }
}
