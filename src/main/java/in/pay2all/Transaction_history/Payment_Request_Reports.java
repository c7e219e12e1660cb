/*
 * Loads the user's payment request history from the server and shows it in a pull-to-refresh list.
 * A load starts on creation and on every swipe, but only when DetectConnection reports a network;
 * otherwise a toast appears. Each load clears paymentRequestItems and shows a blocking progress
 * dialog. It then fetches JSON on a background thread with the stored bearer token, and on the
 * main thread parses the "results" array into PaymentRequestItem objects for a fresh
 * Payment_Request_Report_CardAdapter. The spinner and the dialog both start in onPreExecute and
 * stop in onPostExecute, after the result is shown.
 */
package in.pay2all.Transaction_history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment_Request_Reports extends AppCompatActivity {
    /**
     * These are read from the "user" preferences; of the three, only token is sent, as the bearer
     * credential of the report request.
     */
    String password, username, token;
    RecyclerView.LayoutManager layoutManager;
    Payment_Request_Report_CardAdapter  payment_request_report_cardAdapter=null;
    AlertDialog custome_aletdialog;
    List<PaymentRequestItem> paymentRequestItems;
    TextView textview_search_message;
    RecyclerView recyclerview_itemlist;
    SwipeRefreshLayout swiprefresh_money_reports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_reports);
        recyclerview_itemlist = (RecyclerView) findViewById(R.id.recyclerview_recharge_reports);
        recyclerview_itemlist.setHasFixedSize(true);
        recyclerview_itemlist.setItemViewCacheSize(20);
        recyclerview_itemlist.setDrawingCacheEnabled(true);
        recyclerview_itemlist.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview_itemlist.setLayoutManager(layoutManager);
        paymentRequestItems = new ArrayList<PaymentRequestItem>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The title is wrapped in a font tag whose colour is textcolor written as #RRGGBB. Masking
        // with 0xFFFFFF drops the alpha byte, so 0xFF1A2B3C becomes "#1A2B3C".
        getSupportActionBar().setTitle(Html.fromHtml("<font color='" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.textcolor)) + "'>" + getResources().getString(R.string.payment_request_reports) + "</font>"));
        SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
        username = userPreferences.getString("username", "");
        password = userPreferences.getString("password", "");
        token = userPreferences.getString("token", "");

        swiprefresh_money_reports = (SwipeRefreshLayout) findViewById(R.id.swiprefresh_recharge_reports);
        swiprefresh_money_reports.setColorSchemeResources(R.color.colorPrimaryDark);
        swiprefresh_money_reports.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Without a connection, the spinner started by the swipe is turned off here, since
                // no load will turn it off.
                if (DetectConnection.checkInternetConnection(Payment_Request_Reports.this)) {
                    mGetPaymentRequestReport();

                } else {
                    Toast.makeText(Payment_Request_Reports.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                    swiprefresh_money_reports.setRefreshing(false);

                }
            }
        });
        textview_search_message = (TextView) findViewById(R.id.textview_recharge_reports_message);
        if (DetectConnection.checkInternetConnection(Payment_Request_Reports.this)) {
            mGetPaymentRequestReport();

        } else {
            // At start-up no spinner is running yet, so only the toast is needed.
            Toast.makeText(Payment_Request_Reports.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds and runs a new one-shot AsyncTask, which reads token, the item list, the
     * refresh layout and the dialog field from this activity.
     */
    protected void mGetPaymentRequestReport() {
        class GetReports extends AsyncTask<String, String, String> {
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                System.out.print("response " + response);
                // Parsing runs before the spinner stops, so the list or the error text is already
                // in place when loading ends.
                ShowAllReports(response);
                swiprefresh_money_reports.setRefreshing(false);
                // A screen closed or rotated meanwhile has lost the dialog's window with it.
                if (!isDestroyed()) custome_aletdialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Emptying the shared list first keeps a reload from appending to the previous
                // results.
                paymentRequestItems.clear();
                swiprefresh_money_reports.setRefreshing(true);
                mShowdialog(getResources().getString(R.string.please_wait));
            }


            @Override
            protected String doInBackground(String... params) {

                try {
                    String url = BaseURL.BASICURL + "vapp/payment_request_report";

                    URL obj = new URL(url);

                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    // Both timeouts are 40 seconds, so a stalled server ends in an IOException and
                    // a null result after about that long for connecting or reading.
                    con.setReadTimeout(40000);
                    con.setConnectTimeout(40000);
                    con.setRequestMethod("GET");

                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Authorization", "Bearer " + token);
                    con.setRequestProperty("Accept", "application/json");
                    int responseCode = con.getResponseCode();

                    InputStream inputStream;
                    // A non-200 status still returns its error body, which ShowAllReports then
                    // parses like a normal reply; without a "results" array, that ends in the
                    // error message.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = con.getInputStream();
                    } else {
                        inputStream = con.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer response = new StringBuffer();
                    String line = null;
                    // readLine drops line breaks, which the JSON doesn't need.
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return response.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Every caught failure ends here, and the null result makes ShowAllReports show
                // the server-not-responding toast.
                return null;
            }
        }

        new GetReports().execute();
    }

    /**
     * Chooses among three outcomes. A null or empty reply gives a toast. JSON without a usable
     * "results" array gives the error text and hides the list. Otherwise the list is shown, with
     * no rows when the array has no entries.
     */
    protected void ShowAllReports(String resposne) {
        String id, amount, bankref, status, netbank,pmethod;

        // a null response means the request failed
        if (resposne != null && !resposne.equals("")) {
            try {

                // A missing "results" array or field throws JSONException, and the error message
                // is shown instead of the list.
                JSONObject responseobject = new JSONObject(resposne);
                JSONArray instances = responseobject.getJSONArray("results");
                for (int i = 0; i < instances.length(); i++) {
                    JSONObject jsnobject = instances.getJSONObject(i);
                    // All six fields are required. One missing field in any entry stops parsing
                    // and shows the error text, even though earlier entries were already added to
                    // the list.
                    id = jsnobject.getString("id");
                    amount = jsnobject.getString("amount");
                    bankref = jsnobject.getString("bankref");
                    status = jsnobject.getString("status");
                    netbank = jsnobject.getString("netbank");
                    pmethod = jsnobject.getString("pmethod");

                    PaymentRequestItem paymentRequestItem = new PaymentRequestItem();
                    paymentRequestItem.setId(id);
                    paymentRequestItem.setAmount(amount);
                    paymentRequestItem.setBankref(bankref);
                    paymentRequestItem.setStatus(status);
                    // The server's netbank and pmethod fields become the bank name and payment
                    // mode shown on each card.
                    paymentRequestItem.setBank_name(netbank);
                    paymentRequestItem.setPayment_mode(pmethod);
                    paymentRequestItems.add(paymentRequestItem);

                }


            } catch (JSONException e) {

                e.printStackTrace();
                // Clearing the text is the flag that the check below turns into the error message.
                resposne = "";
            }


            if (!resposne.equals("")) {
                // A new adapter is attached on every successful load; it shares
                // paymentRequestItems rather than copying it.
                payment_request_report_cardAdapter = new Payment_Request_Report_CardAdapter(Payment_Request_Reports.this, paymentRequestItems);
                recyclerview_itemlist.setAdapter(payment_request_report_cardAdapter);
                recyclerview_itemlist.setVisibility(View.VISIBLE);
                textview_search_message.setVisibility(View.GONE);

            } else {
                textview_search_message.setText(R.string.something_went_wrong_try_again_later);
                textview_search_message.setVisibility(View.VISIBLE);
                recyclerview_itemlist.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.server_not_responding, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a non-cancelable progress dialog with the given message and stores it in
     * custome_aletdialog, the field onPostExecute dismisses; a second call replaces that stored
     * reference.
     */
    protected void mShowdialog(String message) {
        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View linearlayout = inflater.inflate(R.layout.custome_alert_for_progressbar, null);

        TextView textView_message = (TextView) linearlayout.findViewById(R.id.textview_loading_message);
        textView_message.setText(message);

        // build the alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Payment_Request_Reports.this);
        // Set the above layout
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(linearlayout);
        // Get the alert dialog itself
        custome_aletdialog = dialogBuilder.create();

        // show dialog
        custome_aletdialog.show();
    }

}
