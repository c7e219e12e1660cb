/*
 * Collects a sender mobile number, validates it, and asks the server about that sender,
 * registering them when a name is supplied. The click handler uses the name field's visibility to
 * decide whether this is a lookup or a registration. Sender runs the POST in a background
 * AsyncTask behind a modal progress dialog, and ShowSender branches on the reply's status. The
 * visible name field is the only state carried from one tap to the next, and the token read in
 * onCreate goes with every request.
 */
package in.pay2all.Money_Transfer;

import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the sender's mobile number and looks the sender up at dmr/v2/sender. A registered
 * sender goes on to Sender_allready_Register. An unknown one reveals the name field, and the next
 * tap posts the number with the name, which registers the sender.
 */
public class Money_Transfer extends AppCompatActivity
{
    EditText edittext_sender_number,edittext_sender_name;
    Button button_sender_submit;
    String token;
    /**
     * This holds the progress dialog from the latest mShowdialog call; onPostExecute dismisses
     * whichever dialog it holds when the reply arrives.
     */
    AlertDialog custome_aletdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edittext_sender_number=(EditText)findViewById(R.id.edittext_sender_number);
        edittext_sender_name=(EditText)findViewById(R.id.edittext_sender_name);
        button_sender_submit=(Button)findViewById(R.id.button_sender_submit);

        SharedPreferences sharedPreferences=getSharedPreferences("user",MODE_PRIVATE);
        // The token is an empty string when none was saved, and it is still passed to
        // BaseURL.request as it is.
        token = sharedPreferences.getString("token", "");

        button_sender_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The connection check comes first. With no network nothing is validated, and only
                // the no-connection toast appears.
                if (DetectConnection.checkInternetConnection(Money_Transfer.this))
                {
                    String number=edittext_sender_number.getText().toString();
                    // The name field is visible only after the server said the sender is not
                    // registered; then the name is required and sent along.
                    boolean register=edittext_sender_name.getVisibility()==View.VISIBLE;
                    String name=edittext_sender_name.getText().toString();
                    // The checks run in order and stop at the first failure: empty number, then
                    // fewer than 10 characters, then a missing name in register mode. For example
                    // "98765" fails the length check. Any 10 or more characters pass, because this
                    // code does not check for digits.
                    if (number.equals(""))
                    {
                        Toast.makeText(Money_Transfer.this, R.string.please_enter_mobile_number, Toast.LENGTH_SHORT).show();
                    }
                    else if (number.length()<10)
                    {
                        Toast.makeText(Money_Transfer.this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                    }
                    else if (register && name.equals(""))
                    {
                        Toast.makeText(Money_Transfer.this, R.string.please_enter_sender_name, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Passing null instead of the name makes Sender leave the name parameter
                        // out, which keeps a plain lookup apart from a registration.
                        Sender(number, register ? name : null);
                    }
                }
                else
                {
                    Toast.makeText(Money_Transfer.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts mobile_number, and name when it is not null, to dmr/v2/sender, then hands the reply to
     * ShowSender.
     */
    protected void Sender(final String mobile_number,final String name)
    {
        // The AsyncTask is a local class so it can read the final parameters and the activity's
        // token. execute is called with no params, so doInBackground ignores its varargs.
        class Send extends AsyncTask<String,String,String>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the request, so the dialog is
                // showing while doInBackground works.
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                custome_aletdialog.dismiss();
                Log.e("sender response",String.valueOf(s));
                // A null reply reaches ShowSender unchanged, and ShowSender handles it.
                ShowSender(s, mobile_number);
            }

            @Override
            protected String doInBackground(String... params)
            {
                // Uri.Builder percent-encodes the values, so getEncodedQuery gives a form body
                // such as mobile_number=9000000000&name=A%20B, or only the first pair when name is
                // null.
                Uri.Builder b = new Uri.Builder()
                        .appendQueryParameter("mobile_number",mobile_number);
                if (name!=null)
                {
                    b.appendQueryParameter("name",name);
                }
                // This runs off the main thread. Whatever BaseURL.request returns, null included,
                // becomes the argument of onPostExecute.
                return BaseURL.request("dmr/v2/sender", token, b.build().getEncodedQuery());
            }
        }
        Send send=new Send();
        send.execute();
    }

    /**
     * Status "0" opens Sender_allready_Register for the number, "1" reveals the name field, and
     * anything else shows the reply's message.
     */
    protected void ShowSender(String s,String mobile_number)
    {
        if (s==null)
        {
            Toast.makeText(this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
            return;
        }
        // With empty defaults, a reply that is not JSON leaves all three empty and ends at the
        // generic toast. If only "status" is missing, getString throws after message was read, so
        // that message is shown.
        String status="";
        String message="";
        String senderid="";
        try
        {
            JSONObject jsonObject=new JSONObject(s);
            message=jsonObject.optString("message");
            senderid=jsonObject.optString("senderid");
            status=jsonObject.getString("status");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The status is compared as a string. A numeric 0 in the JSON also matches, because
        // org.json's getString turns it into "0".
        if (status.equals("0"))
        {
            Intent intent=new Intent(this, Sender_allready_Register.class);
            intent.putExtra("sender_number", mobile_number);
            // senderid is an empty string if the reply had none, because optString returns "" for
            // a missing key.
            intent.putExtra("senderid", senderid);
            startActivity(intent);
        }
        else if (status.equals("1"))
        {
            // Only the field is shown here. No request is made until the user fills it in and taps
            // again, which then takes the register path.
            edittext_sender_name.setVisibility(View.VISIBLE);
        }
        else if (message.equals(""))
        {
            Toast.makeText(this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a non-cancelable dialog around the progress layout, so back or an outside tap will
     * not close it. Each call replaces the field, so only the newest dialog can be dismissed
     * through it.
     */
    protected void mShowdialog(String msg)
    {
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.custome_alert_for_progressbar,null);

        TextView alertTextView=layout.findViewById(R.id.textview_loading_message);
        alertTextView.setText(msg);
        AlertDialog.Builder builder=new AlertDialog.Builder(Money_Transfer.this);
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog=builder.create();
        custome_aletdialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow only closes this screen and returns to whatever started it.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
