/*
 * Sends money to one beneficiary and then hands the transfer reply on to a review screen. The
 * beneficiary's name, bank, account and ids come from the intent extras; the token comes from the
 * "user" preferences. The send button checks for a connection and a non-empty amount, turns the
 * chosen radio button into a channel code, records the amount and calls SendMoney. SendMoney's
 * AsyncTask POSTs seven form fields to dmr/v2/transfer and stores the reply in myJSON before
 * ShowTransferMessage reads it. A success status starts Review_Activity with the reply, the amount
 * and the name; any other status shows the server message as a toast.
 */
package in.pay2all.Money_Transfer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.R;
import in.pay2all.Review_Activity;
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

public class Send_Money extends AppCompatActivity
{
    TextView textView_send_money_beneficiary_name,textView_send_money_account_number,textView_send_money_bank_name;
    EditText editText_send_money_amount;
    Button button_send_money_send_now;
    String token,username;
    RadioGroup radioGroup;
    RadioButton radiobutton_imps,radiobutton_neft;
    private RadioButton radioButton;
    /**
     * Set in the click handler before SendMoney and read again in ShowTransferMessage, which
     * forwards it to the review screen.
     */
    String amount;
    StringBuilder transfer_mode;
    ProgressDialog dialog;
    AlertDialog custome_aletdialog;
    /**
     * Reply body of the last transfer, written in onPostExecute just before ShowTransferMessage
     * reads it.
     */
    String myJSON;
    String balance;
    String name,bank,account,sender_number,senderid,recepinet_id;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send__money);

        textView_send_money_beneficiary_name=(TextView)findViewById(R.id.textView_send_money_beneficiary_name);
        textView_send_money_account_number=(TextView)findViewById(R.id.textView_send_money_account_number);
        textView_send_money_bank_name=(TextView)findViewById(R.id.textView_send_money_bank_name);
        editText_send_money_amount=(EditText)findViewById(R.id.editText_send_money_amount);
        radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
        radiobutton_imps=(RadioButton)findViewById(R.id.radiobutton_imps);
        radiobutton_neft=(RadioButton)findViewById(R.id.radiobutton_neft);
        transfer_mode=new StringBuilder();
        // The caller must supply the extras "beneficiary_name", "bank", "account_number",
        // "sender_number", "senderid" and "recepinet_id".
        Bundle bundle=getIntent().getExtras();
        name=bundle.getString("beneficiary_name");
        bank=bundle.getString("bank");
        account=bundle.getString("account_number");
        sender_number=bundle.getString("sender_number");
        senderid=bundle.getString("senderid");
        recepinet_id=bundle.getString("recepinet_id");
        textView_send_money_beneficiary_name.setText(name);
        textView_send_money_bank_name.setText(bank);
        textView_send_money_account_number.setText(account);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The title is the sender-number label followed by the number in brackets.
        getSupportActionBar().setTitle(getResources().getString(R.string.sender_number)+" ("+sender_number+")");
        // IMPS is checked at start, so the group has a selected button and findViewById on the
        // checked id finds a view.
        radiobutton_imps.setChecked(true);
        SharedPreferences sharedPreferences=getSharedPreferences("user",MODE_PRIVATE);
        username = sharedPreferences.getString("username", "");
        balance = sharedPreferences.getString("balance", "");
        token = sharedPreferences.getString("token", "");

        button_send_money_send_now=(Button)findViewById(R.id.button_send_money_send_now) ;

        button_send_money_send_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (DetectConnection.checkInternetConnection(Send_Money.this))
                {
                    int selectedid = radioGroup.getCheckedRadioButtonId();
                     // Empty text stops the request with a toast; otherwise the text is sent in
                     // the request exactly as typed.
                     if (editText_send_money_amount.getText().toString().equals(""))
                    {
                        Toast.makeText(Send_Money.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
                    }
                    else
                        {
                            radioButton = (RadioButton) findViewById(selectedid);

                            String channel;
                            // The check uses the button's visible text: "NEFT" gives channel "1",
                            // and any other text, IMPS included, gives "2".
                            if (radioButton.getText().toString().equals("NEFT")) {
                                channel = "1";
                            } else
                            {
                                channel = "2";
                            }
                            amount = editText_send_money_amount.getText().toString();
                            // The value from Utils.getIPAddress(true) is sent as the client_id
                            // form field.
                            String client_id = Utils.getIPAddress(true);
                            SendMoney(sender_number, senderid, recepinet_id, account, amount, channel, client_id);
                            Log.e("sending data",sender_number + "\n" + senderid + "\n" + recepinet_id + "\n" + account + "\n" + amount + "\n" + channel + "\n" + client_id);
                    }

                }
                else
                {
                    Toast.makeText(Send_Money.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * The local Send task captures these parameters directly; doInBackground never reads its own
     * varargs.
     */
    protected void SendMoney(String mobile_number,String senderid,String beneficiaryid,String account,String amount,String channel, String client_id)
    {

        class Send extends AsyncTask<String,String,String>
        {
            HttpURLConnection httpURLConnection;
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // The dialog is shown on the UI thread before the background work starts, so
                // onPostExecute always has a dialog to dismiss.
                mShowdialog(getResources().getString(R.string.please_wait));

            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                // myJSON has to be assigned before ShowTransferMessage, because that method reads
                // the field and not the parameter. The dialog is dismissed after either outcome.
                myJSON=s;
                Log.e("transaction response",String.valueOf(s));
                ShowTransferMessage();
                custome_aletdialog.dismiss();
            }

            @Override
            protected String doInBackground(String... params)
            {
                try
                {
                    URL url=new URL(BaseURL.BASICURL+"dmr/v2/transfer");
                    httpURLConnection=(HttpURLConnection)url.openConnection();
                    httpURLConnection.setReadTimeout(40000);
                    httpURLConnection.setConnectTimeout(40000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Authorization","Bearer "+token);
                    httpURLConnection.setRequestProperty("Accept","application/json");
                    httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);

                    // The seven pairs are percent-encoded and joined with "&" into the form body.
                    Uri.Builder b = new Uri.Builder()
                            .appendQueryParameter("mobile_number",mobile_number)
                            .appendQueryParameter("senderid", senderid)
                            .appendQueryParameter("beneficiaryid", beneficiaryid)
                            .appendQueryParameter("account",account)
                            .appendQueryParameter("amount",amount)
                            .appendQueryParameter("channel",channel)
                            .appendQueryParameter("client_id", client_id);
                    String Query = b.build().getEncodedQuery();

                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(Query);
                    writer.flush();

                    InputStream inputStream;
                    // Non-200 replies are read from the error stream, so the server's failure
                    // message can still reach the toast.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        inputStream = httpURLConnection.getInputStream();
                    }
                    else
                    {
                        inputStream = httpURLConnection.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";
                    StringBuffer stringBuffer = new StringBuffer();
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    writer.close();
                    httpURLConnection.disconnect();
                    return stringBuffer.toString();

                }

                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (ProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // A null result is treated as "" in ShowTransferMessage; the status stays "" and a
                // blank toast appears.
                return null;
            }
        }
            Send send=new Send();
            send.execute();
    }

    protected void ShowTransferMessage()
    {
        String status="";
        String message="";
        try
        {
            JSONObject jsonObject=new JSONObject(myJSON == null ? "" : myJSON);
            status=jsonObject.getString("status");
            // "message" is optional. A reply such as {"status":"1"} leaves message as "", so the
            // failure toast is empty.
            if (jsonObject.has("message"))
            {
                message=jsonObject.getString("message");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Either "success" or "0" counts as success, in any letter case; "SUCCESS", for example,
        // also passes.
        if(status.equalsIgnoreCase("success")||status.equalsIgnoreCase("0"))
        {
            Intent i = new Intent(this, Review_Activity.class);
            Bundle b = new Bundle();
            // The raw reply goes on as "data" with "activity" set to "transaction". finish() then
            // removes this form from the back stack.
            b.putString("data", myJSON);
            b.putString("activity", "transaction");
            b.putString("amount", amount);
            b.putString("name", name);
            i.putExtras(b);
            startActivity(i);
            finish();
        }
        else
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same non-cancellable progress dialog as in the beneficiary list; its reference is kept so
     * onPostExecute can dismiss it.
     */
    protected void mShowdialog(String msg)
    {
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.custome_alert_for_progressbar,null);

        TextView alertTextView=layout.findViewById(R.id.textview_loading_message);
        alertTextView.setText(msg);
        AlertDialog.Builder builder=new AlertDialog.Builder(Send_Money.this);
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog=builder.create();
        custome_aletdialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar up arrow closes this screen and returns true to mark the event as
            // handled; other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
