/*
 * Settings screen whose only action opens the secure payment setup; both the up arrow and the back
 * key leave by starting MainActivityNew and finishing.
 */
package in.pay2all.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.MainActivityNew;
import in.pay2all.R;
import in.pay2all.SecurePayment.EnableSecurePayment;

/**
 * App settings. The homes finish when they open it, so leaving it starts MainActivityNew.
 */
public class Settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.textview_secure_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without finishing, so back from the secure payment screen returns here.
                startActivity(new Intent(Settings.this, EnableSecurePayment.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the up arrow through onBackPressed so both ways out start the home screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Started before finish because no home screen remains beneath this one; finishing alone
        // would leave the app.
        startActivity(new Intent(Settings.this, MainActivityNew.class));
        finish();
    }
}
