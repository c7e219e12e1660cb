/*
 * Displays the profile fields stored in the "user" preferences (name, username, email, address and
 * balance) as plain text. Both the up arrow and the back key start MainActivity afresh.
 */
package in.pay2all;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the signed-in user's profile as last saved by the home screen's profile refresh.
 * MainActivity finishes when it opens this screen, so leaving it starts MainActivity again.
 */
public class Profile extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Nothing is fetched here: each field shows what was last stored, and a missing key shows
        // as an empty string rather than null.
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        ((TextView) findViewById(R.id.textview_name)).setText(sharedPreferences.getString("name", ""));
        ((TextView) findViewById(R.id.textView_username)).setText(sharedPreferences.getString("username", ""));
        ((TextView) findViewById(R.id.textview_email)).setText(sharedPreferences.getString("email", ""));
        ((TextView) findViewById(R.id.textview_address)).setText(sharedPreferences.getString("address", ""));
        ((TextView) findViewById(R.id.textview_balance)).setText(sharedPreferences.getString("balance", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the up arrow through onBackPressed gives both exits one path, so
            // MainActivity is started either way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Profile.this, MainActivity.class));
        finish();
    }
}
