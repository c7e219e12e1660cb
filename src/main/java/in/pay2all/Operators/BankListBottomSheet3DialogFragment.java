/*
 * Bottom sheet that fetches the bank list once when its view is created and lets the user pick a
 * bank for the beneficiary form. GetBankList shows a modal progress dialog and requests the list
 * on a background thread. ShowBankList then fills three parallel lists that share one index:
 * codes, names and IFSCs. The item click reads the same position from all three and writes
 * straight into Add_benificiary_Fragment's static views, so that fragment's views must be set
 * while the sheet is open.
 */
package in.pay2all.Operators;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.pay2all.BaseURL;
import in.pay2all.Money_Transfer.Add_benificiary_Fragment;
import in.pay2all.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the banks from dmr/v2/bank_list. A tap hands the bank's code, name and IFSC to
 * Add_benificiary_Fragment's static fields and closes the sheet.
 */
public class BankListBottomSheet3DialogFragment extends BottomSheetDialogFragment
{
    ListView listview_items;
    String token;
    AlertDialog custome_aletdialog;
    /**
     * These three lists are parallel: index i in each one describes the same bank.
     */
    List<String> bank_codes=new ArrayList<>();
    List<String> bank_names=new ArrayList<>();
    List<String> ifscs=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.bottom_sheet_list, container, false);
        TextView textview_title=(TextView)view.findViewById(R.id.textview_title);
        textview_title.setText(R.string.select_bank);
        listview_items=(ListView)view.findViewById(R.id.listview_items);
        listview_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The position indexes the adapter, which is backed by bank_names, so it only
                // lines up with bank_codes and ifscs while all three hold the same banks in the
                // same order.
                Add_benificiary_Fragment.bank_code=bank_codes.get(position);
                Add_benificiary_Fragment.textview_bank_name.setText(bank_names.get(position));
                Add_benificiary_Fragment.edittext_ifscode.setText(ifscs.get(position));
                // The bank detail section is shown only once a bank has been chosen.
                Add_benificiary_Fragment.ll_bank_detail.setVisibility(View.VISIBLE);
                dismiss();
            }
        });

        // The token is read here, before GetBankList starts, because the background request uses
        // this field.
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        GetBankList();
        return view;
    }

    protected void GetBankList()
    {
        class Get extends AsyncTask<String,String,String>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // getResources needs the fragment to be attached. onPreExecute runs right away
                // inside execute, while onCreateView is still running.
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                custome_aletdialog.dismiss();
                Log.e("bank list response",String.valueOf(s));
                ShowBankList(s);
            }

            @Override
            protected String doInBackground(String... params)
            {
                // No body is sent, only the token.
                return BaseURL.request("dmr/v2/bank_list", token, null);
            }
        }
        Get get=new Get();
        get.execute();
    }

    /**
     * Fills the list from "banks". A missing or unreadable reply shows an error toast; the list
     * still shows any banks read before the failure.
     */
    protected void ShowBankList(String s)
    {
        try
        {
            // A null reply becomes "". JSONObject then throws a JSONException and the error path
            // runs, not a NullPointerException.
            JSONArray jsonArray=new JSONObject(s == null ? "" : s).getJSONArray("banks");
            for (int i=0;i<jsonArray.length();i++)
            {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // All three keys are required. getString throws for a missing key, which ends the
                // loop at that bank and jumps to the catch.
                bank_codes.add(jsonObject.getString("bank_code"));
                bank_names.add(jsonObject.getString("bank_name"));
                ifscs.add(jsonObject.getString("ifsc"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
        }
        // The adapter is set outside the try, so the list shows whatever names were read even
        // after an error. With no names the sheet stays empty.
        listview_items.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, bank_names));
    }

    /**
     * Builds the same non-cancelable progress dialog from the host activity. The field keeps the
     * latest dialog so onPostExecute can dismiss it.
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
