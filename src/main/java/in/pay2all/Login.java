/*
 * Entry screen that either skips straight to MainActivityNew when a token is already stored or
 * signs the user in. On a tap, the entered username and password are kept in fields, checked, and
 * posted to the login endpoint on a background task with no bearer token. ShowLogin then reads the
 * reply. On success it saves both credentials and the token under the "user" preferences before
 * opening the home screen.
 */
package in.pay2all;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. With a stored token it goes straight to the home screen; otherwise it signs in with
 * username and password and stores them with the token in the "user" preferences.
 */
public class Login extends AppCompatActivity {

    EditText edittext_username, edittext_password;
    Button button_login;
    AlertDialog custome_aletdialog;
    String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Checked before setContentView, so a signed-in user never sees the form. The return keeps
        // the view lookups below from running on a screen with no layout.
        if (!sharedPreferences.getString("token", "").equals("")) {
            startActivity(new Intent(Login.this, MainActivityNew.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        edittext_username = findViewById(R.id.edittext_username);
        edittext_password = findViewById(R.id.edittext_password);
        button_login = findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in fields as well as passed to mLogin, because ShowLogin stores these
                // values after the reply comes back.
                username = edittext_username.getText().toString();
                password = edittext_password.getText().toString();
                if (username.equals("")) {
                    Toast.makeText(Login.this, R.string.please_enter_username, Toast.LENGTH_SHORT).show();
                } else if (password.equals("")) {
                    Toast.makeText(Login.this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
                } else if (DetectConnection.checkInternetConnection(Login.this)) {
                    mLogin(username, password);
                } else {
                    Toast.makeText(Login.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void mLogin(final String username, final String password) {
        class LoginTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mShowdialog(getResources().getString(R.string.please_wait));
            }

            @Override
            protected String doInBackground(String... strings) {
                return BaseURL.request("login", null, new Uri.Builder()
                        .appendQueryParameter("username", username)
                        .appendQueryParameter("password", password)
                        .build().getEncodedQuery());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                custome_aletdialog.dismiss();
                // The dialog is dismissed before ShowLogin, so it closes even when the reply is
                // null or unreadable.
                ShowLogin(s);
            }
        }
        new LoginTask().execute();
    }

    protected void ShowLogin(String s) {
        if (s == null) {
            Toast.makeText(this, R.string.server_not_responding, Toast.LENGTH_SHORT).show();
            return;
        }
        // The "" defaults send an unreadable reply to the generic toast. Status is read with
        // getString, so a reply without status throws before message is read, and even a present
        // message is not shown.
        String status = "", message = "", token = "";
        try {
            JSONObject jsonObject = new JSONObject(s);
            status = jsonObject.getString("status");
            message = jsonObject.optString("message");
            token = jsonObject.optString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success needs both a status of success, ignoring case, and a non-empty token; a success
        // without a token is treated as failure. For example, {"status":"error","message":"Invalid
        // login"} shows "Invalid login".
        if (status.equalsIgnoreCase("success") && !token.equals("")) {
            SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("token", token);
            // commit writes synchronously, so the token is stored before MainActivityNew starts,
            // and this screen's launch check will see it next time.
            editor.commit();
            startActivity(new Intent(Login.this, MainActivityNew.class));
            finish();
        } else if (!message.equals("")) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    protected void mShowdialog(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.custome_alert_for_progressbar, null);
        TextView textview_loading_message = layout.findViewById(R.id.textview_loading_message);
        textview_loading_message.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        // Not cancelable, so the user cannot dismiss it while the login request is in flight.
        builder.setCancelable(false);
        builder.setView(layout);
        custome_aletdialog = builder.create();
        custome_aletdialog.show();
    }
}
