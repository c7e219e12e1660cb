/*
 * Loads and shows the saved beneficiaries of one sender. newInstance stores the sender number and
 * id in the fragment arguments, and onCreate reads them back. onCreateView reads the bearer token
 * from the "user" preferences and sets up the RecyclerView, then starts the request when a
 * connection is present. The local AsyncTask shows a blocking dialog, POSTs the sender number to
 * dmr/v2/get_all_beneficiary and returns the reply body. It then dismisses the dialog and passes
 * the body to ShowAllBeneficiary, which picks between the list, the "no recipient" layout and an
 * error toast.
 */
package in.pay2all.Money_Transfer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.R;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Saved_benificiary_Fragment extends Fragment
{
    /**
     * Holds the list most recently parsed in ShowAllBeneficiary; this is the list given to the
     * adapter.
     */
    List<Beneficiary_Items> beneficiary_list;
    private List<Beneficiary_Items> beneficiaryitems;
    /**
     * Set by mShowdialog and dismissed in onPostExecute, so mShowdialog has to run first;
     * onPreExecute takes care of that.
     */
    AlertDialog custome_aletdialog;
    ProgressDialog dialog;
    String token,response_status;
    LinearLayout ll_contain_listview,ll_contain_norecepient_found;
    RecyclerView recyclerview_benificiary;
    RecyclerView.LayoutManager layoutManager;

    String sender_number,senderid;

    /**
     * The arguments bundle is kept by the fragment framework, so the sender number and id survive
     * when the fragment is recreated.
     */
    public static Saved_benificiary_Fragment newInstance(String number,String id)
    {
        Saved_benificiary_Fragment myFragment=new Saved_benificiary_Fragment();
        Bundle bundle=new Bundle();
        bundle.putString("sender_number",number);
        bundle.putString("senderid",id);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments are read without a check, so the fragment has to be created through
        // newInstance.
        Bundle bundle=getArguments();
        sender_number=bundle.getString("sender_number");
        senderid=bundle.getString("senderid");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.saved_benificiary_fragment, container,false);
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        // If no token is stored, the default "" is used, and the request goes out with the header
        // "Bearer " and nothing after it.
        token = sharedPreferences.getString("token", "");

        beneficiaryitems=new ArrayList<>();
        recyclerview_benificiary=(RecyclerView)view.findViewById(R.id.recyclerview_benificiary);
        // Tells the RecyclerView that changes in the adapter's content do not change the view's
        // own size.
        recyclerview_benificiary.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerview_benificiary.setLayoutManager(layoutManager);
        ll_contain_listview=(LinearLayout) view.findViewById(R.id.ll_contain_listview);
        ll_contain_norecepient_found=(LinearLayout) view.findViewById(R.id.ll_contain_norecepient_found);

        // With no connection no request is made; the list stays empty and only a toast is shown.
        if (DetectConnection.checkInternetConnection(getActivity()))
        {
            GetAllBeneficiary(sender_number);
        }
        else
            Toast.makeText(getContext(), R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
        return view;
    }
    /**
     * Declares a local AsyncTask that captures mobile_number and token directly. execute() is
     * called with no arguments, so the varargs of doInBackground are never read.
     */
    protected void GetAllBeneficiary(String mobile_number)
    {
        class GetBeneficiaries extends AsyncTask<String,String,String>
        {
            HttpURLConnection urlConnection;
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground, so the dialog
                // reference is in place before onPostExecute dismisses it.
                mShowdialog(getResources().getString(R.string.please_wait));
            }
            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                // onPostExecute runs on the UI thread, which lets ShowAllBeneficiary change views
                // right away.
                custome_aletdialog.dismiss();
                Log.e("getall bene response",String.valueOf(s));
                ShowAllBeneficiary(s);
               }
            @Override
            protected String doInBackground(String...args)
            {
                try
                {
                    URL url=new URL(BaseURL.BASICURL+"dmr/v2/get_all_beneficiary");

                    urlConnection=(HttpURLConnection)url.openConnection();
                    // Both the read timeout and the connect timeout are 40000 ms, which is 40
                    // seconds each.
                    urlConnection.setReadTimeout(40000);
                    urlConnection.setConnectTimeout(40000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization","Bearer "+token);
                    urlConnection.setRequestProperty("Accept","application/json");
                    urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // Uri.Builder percent-encodes the value, so the body is one mobile_number=...
                    // pair that matches the form-encoded Content-Type header.
                    Uri.Builder builder=new Uri.Builder()
                            .appendQueryParameter("mobile_number",mobile_number);

                    String query=builder.build().getEncodedQuery();
                    OutputStream os=urlConnection.getOutputStream();
                    BufferedWriter bufferedWriter=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                    bufferedWriter.write(query);
                    bufferedWriter.flush();
                    InputStream inputStream;
                    // A reply other than 200 is read from the error stream, so the server's error
                    // body still reaches ShowAllBeneficiary.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        inputStream = urlConnection.getInputStream();
                    }
                    else
                    {
                        inputStream = urlConnection.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line="";
                    StringBuffer stringBuffer = new StringBuffer();
                    // readLine drops line breaks, so the lines are joined with no separator; JSON
                    // text does not need them.
                    while((line = reader.readLine())!=null)
                    {
                        stringBuffer.append(line);
                    }
                    reader.close();
                    bufferedWriter.close();
                    urlConnection.disconnect();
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
                // Any caught exception ends up here, and the null result makes ShowAllBeneficiary
                // show the generic error toast.
                return null;

            }
        }
            GetBeneficiaries ob=new GetBeneficiaries();
        ob.execute();
    }
    /**
     * Status "0" fills the list with the parsed entries. Status "2" swaps in the "no recipient"
     * layout. Any other status, or a reply whose status cannot be read, shows a generic error toast.
     */
    protected void ShowAllBeneficiary(String s)
    {
        response_status="";
        try
        {
            List<Beneficiary_Items> data=new ArrayList<>();
            // A null body is swapped for "", which makes the JSONObject constructor throw
            // JSONException; response_status then stays "".
            JSONObject jsonObject=new JSONObject(s == null ? "" : s);
            // Status is read before "data". A reply such as {"status":"2"} with no data array
            // still sets the status and leads to the "no recipient" layout.
            response_status=jsonObject.getString("status");
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            for (int i=0;i<jsonArray.length();i++)
            {
                // Each entry must have all six keys. If one is missing, the loop stops at that
                // entry: entries already added stay in the list, and the status is already set.
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                String benid = jsonobject.getString("beneficiaryid");
                String receipent_name = jsonobject.getString("recipient_name");
                String bank = jsonobject.getString("bank");
                String account_no = jsonobject.getString("account");
                String beneficiary_code=jsonobject.getString("beneficiary_code");
                String status=jsonobject.getString("status");

                Beneficiary_Items beneficiary_items=new Beneficiary_Items();
                beneficiary_items.setBeneficiry_name(receipent_name);
                beneficiary_items.setAccountno(account_no);
                beneficiary_items.setBank(bank);
                beneficiary_items.setRecepient_id(benid);
                // The sender number and id are copied into every item, so each item carries the
                // sender it belongs to.
                beneficiary_items.setSender_number(sender_number);
                beneficiary_items.setSenderid(senderid);

                beneficiary_items.setBeneficiary_code(beneficiary_code);
                beneficiary_items.setStatus(status);
                data.add(beneficiary_items);
                // beneficiary_list is only assigned inside the loop, so an empty "data" array leaves
                // it unchanged.
                beneficiary_list=data;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (response_status.equalsIgnoreCase("0"))
        {
            // A new adapter is built on each call and replaces any adapter already set.
            Beneficiry_CardAdapter adapter = new Beneficiry_CardAdapter(getActivity(), beneficiary_list);
            recyclerview_benificiary.setAdapter(adapter);
        }
        else if (response_status.equalsIgnoreCase("2"))
        {
            ll_contain_listview.setVisibility(View.GONE);
            ll_contain_norecepient_found.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(getContext(), R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Inflates the progress layout, sets its message and shows it as a dialog that cannot be
     * cancelled. Back cannot close it, so it stays until onPostExecute dismisses it. The new
     * dialog overwrites any earlier reference in custome_aletdialog.
     */
    protected void mShowdialog(String msg)
    {
        LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.custome_alert_for_progressbar,null);

        TextView alertTextView=layout.findViewById(R.id.textview_loading_message);
        alertTextView.setText(msg);
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog=builder.create();
        custome_aletdialog.show();
    }
}
