/*
 * Shows the user's transaction reports in a scrolling list, with pull-to-refresh and a text
 * filter. On creation and on each swipe it checks connectivity. When online, GetAllReports shows a
 * blocking progress dialog, fetches the reports on a background thread using the saved token, and
 * passes the body to ShowAllReports, which parses it into transaction_items and installs a new
 * adapter. The search box filters transaction_items into a new list and gives that list to the
 * adapter through UpdateList, so the full list stays intact. mShowdialog stores the dialog in a
 * field and the fetch's onPostExecute dismisses it, so each show must be followed by that dismiss.
 */
package in.pay2all.Transaction_history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

public class Transaction_History extends AppCompatActivity {
    SwipeRefreshLayout swiprefresh_transaction_history;
    RecyclerView recyclerview_transaction_history;
    Transaction_History_CardAdapter transaction_cardadapter = null;
    ProgressDialog dialog;
    TextView textview_transaction_message;

    RecyclerView.LayoutManager layoutManager;
    EditText edittext_search;
    /**
     * Holds the full list from the last parse. The search filter only reads it, and GetReports
     * clears it before each fetch.
     */
    List<TransactionHitory_items> transaction_items;
    /**
     * Holds only the most recently shown progress dialog: mShowdialog overwrites it and
     * onPostExecute dismisses it.
     */
    AlertDialog custome_aletdialog;
    /**
     * Read once in onCreate and then used by doInBackground to build the Authorization header of
     * every request.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        swiprefresh_transaction_history = findViewById(R.id.swiprefresh_transaction_history);

        recyclerview_transaction_history = findViewById(R.id.recyclerview_transaction_history);
        recyclerview_transaction_history.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview_transaction_history.setLayoutManager(layoutManager);
        transaction_items = new ArrayList<TransactionHitory_items>();
        textview_transaction_message = findViewById(R.id.textview_transaction_message);
        swiprefresh_transaction_history.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark));
        edittext_search = findViewById(R.id.edittext_search);
        // The token must be read before the first fetch starts, because the background request
        // reads the field. A missing entry gives the default empty string.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // Both branches set the message, the list and the search box together, so exactly one of
        // the message or the list is visible.
        if (DetectConnection.checkInternetConnection(Transaction_History.this)) {
            GetAllReports();
            textview_transaction_message.setVisibility(View.GONE);
            recyclerview_transaction_history.setVisibility(View.VISIBLE);
            edittext_search.setVisibility(View.VISIBLE);
        } else {
            textview_transaction_message.setText(R.string.no_enternet_connection);
            textview_transaction_message.setVisibility(View.VISIBLE);
            recyclerview_transaction_history.setVisibility(View.GONE);
            // Offline, no fetch runs, so nothing else would stop the refresh spinner.
            swiprefresh_transaction_history.setRefreshing(false);
            edittext_search.setVisibility(View.GONE);

        }
        swiprefresh_transaction_history.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe repeats the same check as onCreate. When online, GetReports turns the
                // spinner on and off itself.
                if (DetectConnection.checkInternetConnection(Transaction_History.this)) {
                    GetAllReports();
                    textview_transaction_message.setVisibility(View.GONE);
                    recyclerview_transaction_history.setVisibility(View.VISIBLE);
                    edittext_search.setVisibility(View.VISIBLE);
                } else {
                    textview_transaction_message.setText(R.string.no_enternet_connection);
                    textview_transaction_message.setVisibility(View.VISIBLE);
                    recyclerview_transaction_history.setVisibility(View.GONE);
                    swiprefresh_transaction_history.setRefreshing(false);
                    edittext_search.setVisibility(View.GONE);

                }
            }
        });

        edittext_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit and always filters the full list in transaction_items, so the
            // adapter only receives a subset. An empty query keeps every item because contains("")
            // is true.
            @Override
            public void afterTextChanged(Editable s) {
                // The adapter exists only after the first successful parse, so typing before then
                // does nothing.
                if (transaction_items != null && transaction_cardadapter != null) {
                    List<TransactionHitory_items> filterdata = new ArrayList<TransactionHitory_items>();
                    for (TransactionHitory_items item : transaction_items) {
                        // The query and most fields are lowercased, so matching ignores case. For
                        // example, "SUC" matches the status "Success". The id is compared without
                        // lowercasing.
                        if (item.getAmount().toLowerCase().contains(s.toString().toLowerCase())
                                || item.getId().contains(s.toString().toLowerCase()) ||
                                item.getAmount().toLowerCase().contains(s.toString().toLowerCase())
                                || item.getDate().toLowerCase().contains(s.toString().toLowerCase())
                                || item.getNumber().toLowerCase().contains(s.toString().toLowerCase())
                                || item.getProvider().toLowerCase().contains(s.toString().toLowerCase())
                                || item.getStatus().toLowerCase().contains(s.toString().toLowerCase())) {
                            filterdata.add(item);
                        }
                    }
                    // Only the adapter's list is replaced, so clearing the query restores every
                    // item from transaction_items.
                    transaction_cardadapter.UpdateList(filterdata);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action-bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }




    /**
     * Each call defines and starts a new GetReports task. onPreExecute and onPostExecute run on
     * the main thread and doInBackground runs off it, so every swipe starts its own task and
     * dialog.
     */
    protected void GetAllReports() {
        class GetReports extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The current list is emptied before the request, so a filter applied during the
                // fetch finds no old items.
                transaction_items.clear();
                swiprefresh_transaction_history.setRefreshing(true);
                mShowdialog(getResources().getString(R.string.please_wait));

            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL url = new URL(BaseURL.BASICURL + "vapp/reports");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 40000 ms, which is 40 seconds each for connecting and for
                    // reading.
                    conn.setReadTimeout(40000);
                    conn.setConnectTimeout(40000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    conn.setRequestProperty("Accept", "application/json");


                    InputStream is;
                    // getResponseCode sends the request. For other statuses the error stream is
                    // read, so an error body still reaches ShowAllReports, where its parse fails
                    // unless it has "results".
                    int rc = conn.getResponseCode();
                    if (rc == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                    } else
                        is = conn.getErrorStream();
                    if (is == null) return null; // a non-200 reply without a body fails like an unreachable server

                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line;

                    // Lines are joined without separators, which does not affect JSON because
                    // newlines there are only whitespace.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    conn.disconnect();

                    return sb.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                System.out.print("response "+s);
                // The result is shown first, and only then are the spinner stopped and the dialog
                // closed.
                ShowAllReports(s);
                swiprefresh_transaction_history.setRefreshing(false);
                // A screen closed or rotated meanwhile has lost the dialog's window with it.
                if (!isDestroyed()) custome_aletdialog.dismiss();

            }
        }
        new GetReports().execute();
    }

    /**
     * Expects {"results":[...]} and builds one item per element. Each field is read with
     * getString, so a missing key or an error body throws JSONException; the catch clears data, so
     * the error message below is shown instead of the list.
     */
    protected void ShowAllReports(String data) {
        // A null or empty body only shows a toast, and the list and message views keep their
        // current state.
        if (data != null && !data.equals("")) {
            try {
                List<TransactionHitory_items> list = new ArrayList<TransactionHitory_items>();
                JSONObject jSONObject = new JSONObject(data);
                JSONArray jArray = jSONObject.getJSONArray("results");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject c = jArray.getJSONObject(i);
                    String id = c.getString("id");
                    String provider = c.getString("provider");
                    String provider_image = c.getString("provider_image");
                    String number = c.getString("number");
                    String amount = c.getString("amount");
                    String profit = c.getString("profit");
                    String txnid = c.getString("txnid");
                    String total_balance = c.getString("total_balance");
                    String created_at = c.getString("created_at");
                    String status = c.getString("status");
                    TransactionHitory_items gettrs_items = new TransactionHitory_items();
                    gettrs_items.setId(id);
                    gettrs_items.setProvider(provider);
                    gettrs_items.setProvider_image(provider_image);
                    gettrs_items.setNumber(number);
                    gettrs_items.setAmount(amount);
                    gettrs_items.setProfit(profit);
                    gettrs_items.setTxnid(txnid);
                    gettrs_items.setTotal_balance(total_balance);
                    gettrs_items.setDate(created_at);
                    gettrs_items.setStatus(status);
                    gettrs_items.setStatus(status);
                    list.add(gettrs_items);
                    // The assignment is inside the loop. With an empty "results" array,
                    // transaction_items stays as the list cleared in onPreExecute, and an empty
                    // adapter is shown.
                    transaction_items = list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data = "";
            }

            // data is empty here only after a parse exception.
            if (!data.equals("")) {

                // A fresh adapter is built over the full list on each fetch. Text left in the
                // search box is not reapplied until the next edit.
                transaction_cardadapter = new Transaction_History_CardAdapter(Transaction_History.this, transaction_items);
                recyclerview_transaction_history.setAdapter(transaction_cardadapter);
                recyclerview_transaction_history.setVisibility(View.VISIBLE);
                textview_transaction_message.setVisibility(View.GONE);
                edittext_search.setVisibility(View.VISIBLE);

            } else {
                textview_transaction_message.setText(R.string.something_went_wrong_try_again_later);
                textview_transaction_message.setVisibility(View.VISIBLE);
                recyclerview_transaction_history.setVisibility(View.GONE);
                edittext_search.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.server_not_responding, Toast.LENGTH_SHORT).show();

        }

    }

    // we add the code to show the progress dialog
    protected void mShowdialog(String message) {
        // The custom layout carries the message text. Because the dialog is built non-cancelable,
        // only the code in onPostExecute closes it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.custome_alert_for_progressbar, null);
        TextView textView = dialogView.findViewById(R.id.textview_loading_message);
        textView.setText(message);
        AlertDialog.Builder ad = new AlertDialog.Builder(Transaction_History.this);
        ad.setCancelable(false);
        ad.setView(dialogView);
        custome_aletdialog = ad.create();
        custome_aletdialog.show();
    }
}
