/*
 * Adds a bank beneficiary for a money-transfer sender through three POST requests to the server
 * and shows each result in a dialog. The verify button calls AccountVerify, whose reply ShowVerify
 * uses to fill the name field. The add button calls Add_Beneficiary, whose reply ShowData turns
 * into either a message dialog or an OTP entry dialog. Submitting that OTP calls SubmitOtp, and
 * ShowSubmitOTP shows the outcome and, on success, asks the host activity to refresh. Every
 * request first shows a blocking progress dialog through mShowdialog, held in the shared
 * alertdialog field that onPostExecute dismisses, and each request sends the bearer token read in
 * onCreateView.
 */
package in.pay2all.Money_Transfer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.pay2all.BaseURL;
import in.pay2all.DetectConnection;
import in.pay2all.Operators.BankListBottomSheet3DialogFragment;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Add_benificiary_Fragment extends Fragment {

    /**
     * Public static so it can be reached without a fragment reference; each onCreateView repoints
     * it at the newly inflated field, and its text is sent as the IFSC in both the verify and add
     * requests.
     */
    public static EditText edittext_ifscode;
    ProgressDialog dialog;
    /**
     * Holds the current progress dialog made by mShowdialog; each request's onPostExecute
     * dismisses whatever this field refers to at that moment.
     */
    AlertDialog alertdialog;
    /**
     * Holds the latest result or OTP dialog built by ShowData; ShowSubmitOTP dismisses it and
     * expects it to be the OTP entry dialog.
     */
    AlertDialog custome_aletdialog;
    /**
     * Filled from the fragment arguments in onCreate; senderid goes into the add and OTP-confirm
     * requests, while sender_number only prefills the beneficiary mobile field.
     */
    String senderid;
    String sender_number;
    EditText editText_bankaccountnumber, editText_name, edittext_beneficiary_mobile;
    Button button_verify_account, button_add_beneficiary, button_ok, button_submit;
    TextView textview_message;
    /**
     * Public static like edittext_ifscode, and repointed at the new view on each onCreateView, as
     * is ll_bank_detail below.
     */
    public static TextView textview_bank_name;
    /**
     * Read from the "user" preferences in onCreateView; token becomes the Bearer header of every
     * request, so an absent value yields a header of just "Bearer ".
     */
    String username, balance, token;
    RelativeLayout rl_bank;
    /**
     * Starts empty, which both buttons treat as no bank chosen; this class only reads it, and
     * being static, a stored value stays for later instances of this fragment until something
     * overwrites it.
     */
    public static String bank_code = "";
    String string_bankname_selected_from_spinner;
    public static LinearLayout ll_bank_detail;

    public Add_benificiary_Fragment() {
        // Required empty public constructor
    }

    /**
     * Stores both sender values in the argument bundle so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static Add_benificiary_Fragment newInstance(String sender_number, String senderid) {
        Add_benificiary_Fragment fragment = new Add_benificiary_Fragment();
        Bundle args = new Bundle();
        args.putString("senderid", senderid);
        args.putString("sender_number", sender_number);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance, or be given arguments another way, before onCreate runs.
        Bundle bundle = getArguments();
        senderid = bundle.getString("senderid");
        sender_number = bundle.getString("sender_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.add_benificiary_fragment, container, false);

        editText_bankaccountnumber = (EditText) view.findViewById(R.id.edittext_bankaccountnumber);
        editText_name = (EditText) view.findViewById(R.id.edittext_name);
        edittext_beneficiary_mobile = (EditText) view.findViewById(R.id.edittext_beneficiary_mobile);
        edittext_ifscode = (EditText) view.findViewById(R.id.edittext_ifscode);
        button_verify_account = (Button) view.findViewById(R.id.button_verify_account);
        textview_bank_name = (TextView) view.findViewById(R.id.textview_bank_name);

        // Prefills the beneficiary mobile with the sender's number; the user may change it before
        // pressing either button.
        edittext_beneficiary_mobile.setText(sender_number);

        // Private preferences file "user"; missing keys fall back to empty strings rather than
        // null.
        SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        username = preferences.getString("username", "");
        balance = preferences.getString("balance", "");
        token = preferences.getString("token", "");

        button_verify_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is toasted; unlike the add
                // button, verification does not require the IFSC or the name.
                if (DetectConnection.checkInternetConnection(getContext())) {
                    if (bank_code.equals("")) {
                        Toast.makeText(getContext(), R.string.select_bank_name, Toast.LENGTH_SHORT).show();
                    } else if (editText_bankaccountnumber.getText().toString().equals("")) {
                        Toast.makeText(getContext(), R.string.enter_bank_account_number, Toast.LENGTH_SHORT).show();
                    } else if (edittext_beneficiary_mobile.getText().toString().equals("")) {
                        Toast.makeText(getContext(), R.string.plase_enter_beneficiary_number, Toast.LENGTH_SHORT).show();
                    } else if (edittext_beneficiary_mobile.getText().toString().length() < 10) {
                        Toast.makeText(getContext(), R.string.plase_enter_valid_beneficiary_number, Toast.LENGTH_SHORT).show();
                    } else {

                        String beneficiary_mobile = edittext_beneficiary_mobile.getText().toString();
                        String Account_number = editText_bankaccountnumber.getText().toString();
                        String ifsc = edittext_ifscode.getText().toString();
                        // bank_code is read from the static field at click time, so whichever bank
                        // code is stored then is the one sent.
                        AccountVerify(beneficiary_mobile, bank_code, ifsc, Account_number);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });

        button_add_beneficiary = (Button) view.findViewById(R.id.button_add_benificiary);


        rl_bank = (RelativeLayout) view.findViewById(R.id.rl_bank);
        rl_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bank picker sheet with "type" set to "1" and "activity" set to "bank";
                // this class reads no result from the sheet directly, and the buttons proceed only
                // once bank_code is non-empty.
                BankListBottomSheet3DialogFragment bankListBottomSheet3DialogFragment = new BankListBottomSheet3DialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("activity", "bank");
                bankListBottomSheet3DialogFragment.setArguments(bundle);
                // The sheet's own getTag is still null before it is added, so it is shown without
                // a tag.
                bankListBottomSheet3DialogFragment.show(getFragmentManager(), bankListBottomSheet3DialogFragment.getTag());
            }
        });

        ll_bank_detail = (LinearLayout) view.findViewById(R.id.ll_bank_detail);


        button_add_beneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding needs every field: bank, IFSC, account number, name, and a mobile of at
                // least 10 characters, checked in that order with one toast for the first gap.
                if (DetectConnection.checkInternetConnection(getActivity())) {
                    if (bank_code.equalsIgnoreCase("")) {
                        Toast.makeText(getContext(), R.string.select_bank_name, Toast.LENGTH_SHORT).show();
                    } else if (edittext_ifscode.getText().toString().equals("")) {
                        Toast.makeText(getContext(), R.string.please_enter_ifsc, Toast.LENGTH_SHORT).show();
                    } else if (editText_bankaccountnumber.getText().toString().equals("")) {
                        Toast.makeText(getContext(), R.string.enter_bank_account_number, Toast.LENGTH_SHORT).show();
                    } else if (editText_name.getText().toString().equals("")) {
                        Toast.makeText(getContext(), R.string.enter_beneficiary_name, Toast.LENGTH_SHORT).show();
                    } else if (edittext_beneficiary_mobile.getText().toString().equals("")) {
                        Toast.makeText(getContext(), R.string.plase_enter_beneficiary_number, Toast.LENGTH_SHORT).show();
                    } else if (edittext_beneficiary_mobile.getText().toString().length() < 10) {
                        Toast.makeText(getContext(), R.string.plase_enter_valid_beneficiary_number, Toast.LENGTH_SHORT).show();
                    } else {
                        String Account_number = editText_bankaccountnumber.getText().toString();
                        String name = editText_name.getText().toString();
                        String beneficiary_mobile = edittext_beneficiary_mobile.getText().toString();
                        String ifsc = edittext_ifscode.getText().toString();
                        // senderid comes from the fragment arguments, while the mobile typed in
                        // the form travels separately as mobile_number.
                        Add_Beneficiary(senderid, name, Account_number, ifsc, beneficiary_mobile, bank_code);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    /**
     * Last raw response text from any of the three requests; each onPostExecute overwrites it.
     */
    String myJSON;

    /**
     * Posts the new beneficiary as a form body to dmr/v2/add_beneficiary on a background thread,
     * then hands a non-empty reply to ShowData together with the mobile and senderid, so a later
     * OTP submit can reuse them.
     */
    protected void Add_Beneficiary(final String senderid, final String name, final String account_number, final String ifsc,
                                   final String beneficiary_number, final String bank_code) {
        class Add_data extends AsyncTask<String, String, String> {
            HttpURLConnection urlConnection;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground starts, so alertdialog is already
                // set when onPostExecute dismisses it.
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismisses the progress dialog before any result dialog is built, so the two
                // never stack.
                alertdialog.dismiss();
                myJSON = s;
                // A failed request or a response with no body skips ShowData, and no dialog is shown.
                if (myJSON != null && myJSON.length() != 0) {
                    ShowData(myJSON, beneficiary_number, senderid);
                }
                Log.e("add bene response", String.valueOf(s));
            }

            @Override
            protected String doInBackground(String... args) {

                try {

                    // Plain concatenation adds no separator, so the path is joined to
                    // BaseURL.BASICURL exactly as written.
                    URL url = new URL(BaseURL.BASICURL + "dmr/v2/add_beneficiary");

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 40 seconds: 1000 * 40 and 40000 are the same count of
                    // milliseconds.
                    urlConnection.setReadTimeout(1000 * 40);
                    urlConnection.setConnectTimeout(40000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // Uri.Builder percent-encodes each value and getEncodedQuery joins the pairs
                    // with &, giving a body such as
                    // mobile_number=9876543210&account=...&name=Ram%20Kumar, which matches the
                    // form-urlencoded content type.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("mobile_number", beneficiary_number)
                            .appendQueryParameter("account", account_number)
                            .appendQueryParameter("ifsc", ifsc)
                            .appendQueryParameter("bankcode", bank_code)
                            .appendQueryParameter("senderid", senderid)
                            .appendQueryParameter("name", name);

                    String query = builder.build().getEncodedQuery();

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // The body is written and flushed before getResponseCode, because asking for
                    // the response code sends the request and ends the writing phase.
                    writer.write(query);
                    writer.flush();

                    InputStream inputStream = null;

                    // A non-200 reply is read from the error stream, so the server's JSON error
                    // message still reaches the parser.
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer stringBuffer = new StringBuffer();
                    String line;

                    // readLine drops line breaks, so a multi-line reply is joined into one string;
                    // JSON parsing does not depend on those breaks.
                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();
                    writer.close();
                    urlConnection.disconnect();
                    return stringBuffer.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each caught failure ends here with null, which onPostExecute treats as no reply.
                return null;
            }
        }
        new Add_data().execute();
    }

    String beneficiaryid = "";

    /**
     * Chooses a dialog by exact message text, compared without regard to case; a message matching
     * no branch, an empty one included, shows nothing once the progress dialog has closed.
     */
    protected void ShowData(String str, String mobile, String senderid) {
        String message = "";
        String otp = "";
        // Reset first, so an OTP submit never reuses an id left over from an earlier response.
        beneficiaryid = "";

        try {
            // getString throws at the first missing key, so later keys keep their defaults: a
            // reply holding only "message":"Recipient already exists" still sets message and
            // leaves otp and beneficiaryid empty. getString also renders a numeric 0 as "0" and a
            // boolean false as "false".
            JSONObject jsonObject = new JSONObject(str);
            message = jsonObject.getString("message");
            otp = jsonObject.getString("otp");
            beneficiaryid = jsonObject.getString("beneficiaryid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each branch inflates its own dialog view and repoints button_ok and textview_message at
        // it, so those fields always refer to the newest dialog.
        if (message.equalsIgnoreCase("Recipient already exists")) {
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.receipnt_already_exit);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            custome_aletdialog = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custome_aletdialog.dismiss();
                }
            });
            custome_aletdialog.show();
        } else if (message.equalsIgnoreCase("Invalid account details")) {
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.please_provide_valid_bank_detail);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            custome_aletdialog = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custome_aletdialog.dismiss();
                }
            });
            custome_aletdialog.show();
        } else if (message.equalsIgnoreCase("Recipient name should contain only letters")) {
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.receipinet_name_should_contain_only_latter);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            custome_aletdialog = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custome_aletdialog.dismiss();
                }
            });
            custome_aletdialog.show();

        } else if (message.equalsIgnoreCase("Please provide valid bank details")) {
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.please_provide_valid_bank_detail);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            custome_aletdialog = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    custome_aletdialog.dismiss();
                }
            });
            custome_aletdialog.show();

        } else if (message.equalsIgnoreCase("Success!Please transact using Recipientid") && otp.equalsIgnoreCase("0") || message.equalsIgnoreCase("Success!Please transact using Recipientid") && otp.equalsIgnoreCase("false")) {
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.beneficiary_successfully_added);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            custome_aletdialog = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After the dialog closes, the host activity is cast to
                    // Sender_allready_Register to refresh it, so this fragment must be hosted by
                    // that activity or the cast throws.
                    custome_aletdialog.dismiss();

                    ((Sender_allready_Register) getActivity()).Update();
                }
            });
            custome_aletdialog.show();
        } else if (message.equalsIgnoreCase("Transaction Successful") && otp.equalsIgnoreCase("1")) {

            // Reached when the message is "Transaction Successful" and otp is "1": the server
            // expects an OTP, so an entry dialog is shown instead of a result message.
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alert_dialog_otp_verify_addbeneficiary, null);
            button_submit = (Button) view2.findViewById(R.id.button_submit);
            edittext_otp = (EditText) view2.findViewById(R.id.edittext_otp);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            custome_aletdialog = alertbox.create();

            button_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DetectConnection.checkInternetConnection(getContext())) {
                        // The OTP is only checked for being non-empty; its length and digits are
                        // left to the server.
                        if (edittext_otp.getText().toString().equals("")) {
                            Toast.makeText(getContext(), R.string.please_enter_otp, Toast.LENGTH_SHORT).show();
                        } else {
                            String otp = edittext_otp.getText().toString();
                            // Sends the mobile and senderid captured when ShowData ran, plus
                            // beneficiaryid as that same response set it.
                            SubmitOtp(mobile, otp, senderid, beneficiaryid);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            custome_aletdialog.show();
        }
    }

    /**
     * Raw reply of the latest verify request, which ShowVerify parses.
     */
    String myJSON_verify;

    /**
     * Posts the mobile, bank code, IFSC and account number to dmr/v2/get_name and passes the reply
     * to ShowVerify through myJSON_verify; unlike Add_Beneficiary, it calls ShowVerify even when
     * the reply is null.
     */
    protected void AccountVerify(final String number, final String bankcode, final String ifsc, final String account_number) {
        class VerifyAccount extends AsyncTask<String, String, String> {
            HttpURLConnection urlConnection;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
                // setClickable(false) blocks repeated taps while the request runs; onPostExecute
                // turns it back on whatever the outcome.
                button_verify_account.setClickable(false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                alertdialog.dismiss();
                myJSON = s;
                Log.e("account verify response", String.valueOf(s));
                button_verify_account.setClickable(true);
                myJSON_verify = s;
                ShowVerify();
            }

            @Override
            protected String doInBackground(String... args) {

                try {

                    URL url = new URL(BaseURL.BASICURL + "dmr/v2/get_name");

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(1000 * 40);
                    urlConnection.setConnectTimeout(40000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // The account is named account_number here but account in the add request, so
                    // the two bodies are not interchangeable.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("mobile_number", number)
                            .appendQueryParameter("bankcode", bankcode)
                            .appendQueryParameter("ifsc", ifsc)
                            .appendQueryParameter("account_number", account_number);

                    String query = builder.build().getEncodedQuery();

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();

                    InputStream inputStream = null;

                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer stringBuffer = new StringBuffer();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();
                    writer.close();
                    urlConnection.disconnect();
                    return stringBuffer.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        new VerifyAccount().execute();
    }


    String verify_message = "";

    /**
     * Reads message and name from the verify reply; a null reply becomes "", which JSONObject
     * rejects, leaving name empty, and a reply without a "name" key leaves it empty too.
     */
    protected void ShowVerify() {
        String name = "";

        try {
            JSONObject jsonObject = new JSONObject(myJSON_verify == null ? "" : myJSON_verify);

            verify_message = jsonObject.getString("message");
            name = jsonObject.getString("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The name field is overwritten on every verify, so a failed or nameless reply clears a
        // name the user typed.
        editText_name.setText(name);
    }

    /**
     * Set when ShowData builds the OTP dialog, and read when that dialog's submit button is
     * pressed.
     */
    EditText edittext_otp;

    /**
     * Confirms the beneficiary by posting the OTP with the mobile, senderid and beneficiaryid to
     * dmr/v2/add_beneficiary_confirm, then always calls ShowSubmitOTP, a null reply included.
     */
    protected void SubmitOtp(final String number, final String otp, final String senderid, final String beneficiaryid) {
        class Add_data extends AsyncTask<String, String, String> {
            HttpURLConnection urlConnection;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
                // button_submit is the OTP dialog's button, disabled until the reply arrives so
                // the same OTP is not sent twice.
                button_submit.setClickable(false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                alertdialog.dismiss();
                myJSON = s;
                Log.e("submit otp response", String.valueOf(s));
                button_submit.setClickable(true);
                ShowSubmitOTP(myJSON);
            }

            @Override
            protected String doInBackground(String... args) {

                try {

                    URL url = new URL(BaseURL.BASICURL + "dmr/v2/add_beneficiary_confirm");

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(1000 * 40);
                    urlConnection.setConnectTimeout(40000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // beneficiaryid comes from the add reply; if that reply lacked it, an empty
                    // value is sent here.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("mobile_number", number)
                            .appendQueryParameter("otp", otp)
                            .appendQueryParameter("senderid", senderid)
                            .appendQueryParameter("beneficiaryid", beneficiaryid);
                    String query = builder.build().getEncodedQuery();

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();

                    InputStream inputStream = null;

                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    } else {
                        inputStream = urlConnection.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer stringBuffer = new StringBuffer();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    reader.close();
                    writer.close();
                    urlConnection.disconnect();
                    return stringBuffer.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        new Add_data().execute();
    }

    /**
     * Success is any of three exact messages, compared without regard to case: "Success!Please
     * transact using Recipientid", "Success" or ", Success"; the choice depends on message alone,
     * not on status.
     */
    protected void ShowSubmitOTP(String str) {
        String status = "";
        String message = "";

        try {
            // A null reply becomes "" and fails to parse, leaving message empty, so a failed
            // request lands in the error branch.
            JSONObject jsonObject = new JSONObject(str == null ? "" : str);
            status = jsonObject.getString("status");
            message = jsonObject.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (message.equalsIgnoreCase("Success!Please transact using Recipientid") || message.equalsIgnoreCase("Success") || message.equalsIgnoreCase(", Success")) {
            // Closes the OTP entry dialog held in custome_aletdialog before the result appears;
            // both branches do this, so even a rejected OTP closes the entry dialog and adding
            // must start again.
            custome_aletdialog.dismiss();
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.beneficiary_successfully_added);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            // Kept in a local final so the OK listener dismisses this dialog, not whatever
            // custome_aletdialog refers to later.
            final AlertDialog alert = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in ShowData, the host activity must be Sender_allready_Register, because
                    // the cast below is how the beneficiary list gets refreshed.
                    alert.dismiss();

                    ((Sender_allready_Register) getActivity()).Update();
                }
            });
            alert.show();
        } else {
            custome_aletdialog.dismiss();
            View view2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alertdalog_for_message, null);
            button_ok = (Button) view2.findViewById(R.id.button_ok);
            textview_message = (TextView) view2.findViewById(R.id.textview_message);
            textview_message.setText(R.string.something_went_wrong_try_again_later);
            // Only the error branch recolors the text and swaps in the error icon; the success
            // branch keeps the layout's defaults.
            textview_message.setTextColor(Color.parseColor("#6c6c6c"));
            imageview_messase_image = (ImageView) view2.findViewById(R.id.imageview_messase_image);
            imageview_messase_image.setImageResource(R.drawable.error_icon);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setCancelable(false);
            alertbox.setView(view2);
            final AlertDialog alert = alertbox.create();

            button_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            alert.show();
        }
    }

    ImageView imageview_messase_image;
    String selected_bank_code;
    String selected_bank_ifsc;
    String selected_bank_name;
    String selected_bank_id;

    int bank_name_position;

    /**
     * Builds a non-cancelable progress dialog showing the given text and stores it in alertdialog,
     * replacing any earlier reference; the user cannot close it, so each caller's onPostExecute
     * must dismiss it.
     */
    protected void mShowdialog(String message) {
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custome_alert_for_progressbar, null);
        TextView textview_loading_message = (TextView) view.findViewById(R.id.textview_loading_message);
        textview_loading_message.setText(message);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setCancelable(false);
        alertbox.setView(view);
        alertdialog = alertbox.create();
        alertdialog.show();
    }
}
