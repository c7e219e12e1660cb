/*
 * Runs the app's home screen: it shows the cached user profile and balance, a greeting chosen from
 * the hour of day, a banner carousel and a badge counting stored notifications, and turns each
 * tile into a screen launch. Most tiles first read the "secure" value from the "secure_payment"
 * prefs and, when it is "enable", open VerifySecurePayment with the tile's key under "activity"
 * instead of the target screen. Each onResume with connectivity starts GetUserDetails, whose
 * background GET hands its reply to ShowLoginDetail on the main thread; that saves the profile
 * into the "user" prefs and redraws the name, balance and banners. The lifecycle callbacks keep an
 * "active" flag in the "main" prefs set to "yes" or "no". A local broadcast receiver, live from
 * onCreate to onDestroy, recounts the badge when told to.
 */
package in.pay2all;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import in.pay2all.AEPS.AEPS_Services;
import in.pay2all.AppSettings.Settings;
import in.pay2all.Balance.AvailableBalance;
import in.pay2all.Banners.BannersCardAdapter;
import in.pay2all.Banners.BannersItems;
import in.pay2all.FCM_Database.DBHelper;
import in.pay2all.MPOS.MPOS;
import in.pay2all.Money_Transfer.Money_Transfer;
import in.pay2all.Notifications.AllNotification;
import in.pay2all.RazorPaySDK.AddMoney;
import in.pay2all.SecurePayment.EnableSecurePayment;
import in.pay2all.SecurePayment.VerifySecurePayment;
import in.pay2all.Transaction_history.Transaction_History;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreate and then shared by the click handlers, the profile refresh and the
 * lifecycle callbacks; several hold prefs snapshots taken at creation time.
 */
public class MainActivityNew extends AppCompatActivity {

    /**
     * textview_balance_home first shows the cached "balance" pref and is overwritten by
     * ShowLoginDetail after each successful refresh.
     */
    TextView textview_name, textview_balance_home, textview_time;
    LinearLayout ll_mobile, ll_dth, ll_electricity, ll_datacard, ll_postpaid,
            ll_telephone, ll_gas, ll_water,ll_setting,ll_aeps,ll_mpos,ll_payout,ll_wallet,ll_transaction_report,ll_balance_home;
    RecyclerView recyclerview_banners;
    CardView cardview_enable_security;
    FragmentManager fragmentManager;
    /**
     * Created once when the activity object is built, so the greeting reflects the hour at
     * creation; a screen kept alive across hours keeps its first greeting.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set by the first back press at the root and cleared by a delayed task 2000 ms later; a
     * second press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    RelativeLayout rl_notification;
    /**
     * sharedPreferences is the "user" prefs, assigned in onCreate and again in ShowLoginDetail;
     * mainactivity_share_pref is reassigned to the "main" prefs on every status write.
     */
    SharedPreferences sharedPreferences,mainactivity_share_pref;
    private int REQ_CODE_AEPS = 1001;
    Button button_enable,button_notnow,button_load,button_send;
    /**
     * username and token come from the "user" prefs in onCreate, and ShowLoginDetail writes them
     * back unchanged; security holds the last "secure" value read, refreshed on every gated tap.
     */
    String username, password, name, image, balance, aeps_balance, token,
            fcm_token, security,headerKey = "YOUR_HEADER_KEY",
            bodyKey = "YOUR_BODY_KEY",showdialog,email="",icici_agentcode="",banner="";
    /**
     * Source of the stored-notification count used by onResume and by the broadcast receiver; it
     * must exist before either runs.
     */
    DBHelper dbHelper;
    /**
     * The badge with the count of stored notifications on this instance.
     */
    public TextView textview_total_notification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // getSupportActionBar returns null when the theme supplies no action bar, so this line
        // relies on the theme providing one.
        getSupportActionBar().hide();


        //notification
        rl_notification = findViewById(R.id.rl_notification);
        // Opens the notification list; the badge is recounted in onResume when the user comes
        // back.
        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityNew.this, AllNotification.class));

            }
        });

        //wallet balance layout
        ll_balance_home = findViewById(R.id.ll_balance_home);
        ll_balance_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance screen is the payout entry's screen, so the tile opens it the same
                // way, through the secure-payment gate.
                ll_payout.performClick();
            }
        });


        // Total notification counter
        textview_total_notification = findViewById(R.id.textview_total_notification);
        // Created before the receiver is registered and before onResume, the two places that query
        // the notification count.
        dbHelper = new DBHelper(getApplicationContext());

        // Subscribes this device to the FCM topic "developer" on every onCreate; the success
        // callback is empty and no failure listener is attached, so the outcome is never acted on.
        FirebaseMessaging.getInstance().subscribeToTopic("developer")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

        // MainActivity Status key
        mSetMainActivityStatus("yes");


        //get receiver message
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));


        // get userdetails
        textview_name = findViewById(R.id.textview_name);
        textview_balance_home = findViewById(R.id.textview_balance_home);
        // Every read defaults to "", so on a device with no saved login the name and balance show
        // blank and the refresh sends a bare "Bearer " header.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        username = sharedPreferences.getString("username", "");
        name = sharedPreferences.getString("name", "");
        email = sharedPreferences.getString("email", "");
        balance = sharedPreferences.getString("balance", "");
        aeps_balance = sharedPreferences.getString("aeps_balance", "");
        image = sharedPreferences.getString("image", "");
        token = sharedPreferences.getString("token", "");
        fcm_token = sharedPreferences.getString("fcm_token", "");
        banner = sharedPreferences.getString("banner", "");
        // Only the name is set here; the balance is set after the secure-payment card has been
        // wired.
        textview_name.setText(name);


        // shows goodmorning with time
        textview_time = findViewById(R.id.textview_time);
        // Hour ranges: 3 to 11 morning, 12 to 14 afternoon, 15 to 19 evening, and 20 to 23 plus 0
        // to 2 night. For example 14:59 gives hour 14, "Good Afternoon", and 15:00 gives "Good
        // Evening".
        int timeOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (timeOfDay >= 3 && timeOfDay < 12) {
            textview_time.setText("Good Morning");
        } else if (timeOfDay >= 12 && timeOfDay < 15) {
            textview_time.setText("Good Afternoon");
        } else if (timeOfDay >= 15 && timeOfDay < 20) {
            textview_time.setText("Good Evening");
        } else {
            textview_time.setText("Good Night");
        }


        //code for setting showdialog
        // get sharedpref shwodialog whenver right that time it show enable secure payment
        SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);
        // Defaults to "" when never written, which is not "no", so the card is shown on first run.
        showdialog = sharedPreferences.getString("showdialog", "");


        cardview_enable_security = findViewById(R.id.cardview_enable_security);
        // The comparison ignores case, so "NO" also hides the card. This line only ever makes the
        // card visible; its hidden state comes from the layout.
        if (!showdialog.equalsIgnoreCase("no")) {
            cardview_enable_security.setVisibility(View.VISIBLE);
        }

        // imageview_cancel and check_box are fields declared further down the class; they must be
        // assigned here before the listeners below read them.
        imageview_cancel = findViewById(R.id.imageview_cancel);
        check_box = findViewById(R.id.check_box);
        button_enable = findViewById(R.id.button_enable);
        button_notnow = findViewById(R.id.button_notnow);


        // Hides the card for this instance only and writes no preference, so the next onCreate
        // shows it again while "showdialog" is still not "no".
        button_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityNew.this, EnableSecurePayment.class));
                cardview_enable_security.setVisibility(View.GONE);
            }
        });


        button_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "no" is saved only when the box is ticked. Without it the card is just hidden
                // until the activity is created again.
                if (check_box.isChecked()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("showdialog", "no");
                    editor.apply();
                }
                cardview_enable_security.setVisibility(View.GONE);
            }
        });

        // Behaves the same as "Not now": persist "no" only if the box is ticked, then hide the
        // card.
        imageview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_box.isChecked()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("showdialog", "no");
                    editor.apply();
                }

                cardview_enable_security.setVisibility(View.GONE);
            }
        });

        // Shows the cached balance at once; the server value replaces it when onResume's refresh
        // succeeds.
        textview_balance_home.setText(balance);

        //Mobile Recharge
        ll_mobile = findViewById(R.id.ll_mobile);
        ll_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prefs are read on every tap rather than once in onCreate, so enabling or
                // disabling secure payment on another screen takes effect on the next tap without
                // recreating this one.
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                // An exact, case-sensitive match with "enable"; any other value, including a
                // missing key (""), opens the recharge screen directly.
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    // The tile key passed under "activity" is the only thing that tells
                    // VerifySecurePayment which screen was requested; each gated tile sends its
                    // own key.
                    bundle.putString("activity", "mobile");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Mobile_Recharge.class);
                    startActivity(intent);
                }
            }
        });
        //DTH Recharge
        ll_dth = findViewById(R.id.ll_dth);
        // Same gate as the mobile tile, with key "dth".
        ll_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "dth");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, DTH_recharges.class);
                    startActivity(intent);
                }
            }
        });

        //DataCard Recharge
        ll_datacard = findViewById(R.id.ll_datacard);
        // Same gate, with key "datacard".
        ll_datacard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "datacard");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Datacard__Recharge.class);
                    startActivity(intent);
                }

            }
        });

        //Postpaid Recharge
        ll_postpaid = findViewById(R.id.ll_postpaid);
        // Same gate, with key "postpaid".
        ll_postpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "postpaid");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Postpaid.class);
                    startActivity(intent);
                }


            }
        });

        //Electricity Recharge
        ll_electricity = findViewById(R.id.ll_electricity);
        // Same gate, with key "electricity".
        ll_electricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "electricity");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Electricity.class);
                    startActivity(intent);
                }


            }
        });

        //Telephone Recharge
        ll_telephone = findViewById(R.id.ll_telephone);
        // Same gate, with key "telephone".
        ll_telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "telephone");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Telephone.class);
                    startActivity(intent);
                }

            }
        });

        //GAS Recharge
        ll_gas = findViewById(R.id.ll_gas);
        // Same gate, with key "gas".
        ll_gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "gas");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Gas.class);
                    startActivity(intent);
                }

            }
        });


        //Water Recharge
        ll_water = findViewById(R.id.ll_water);
        // Same gate, with key "water".
        ll_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "water");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Water.class);
                    startActivity(intent);
                }
            }
        });


        // AEPS layout
        ll_aeps = findViewById(R.id.ll_aeps);
        // Same gate, with key "aeps"; the direct path opens AEPS_Services.
        ll_aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "aeps");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MainActivityNew.this, AEPS_Services.class));
                }
            }
        });

        // MPOS layout
        ll_mpos = findViewById(R.id.ll_mpos);
        ll_mpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // READ_PHONE_STATE is checked before the security gate. Without it the tap only
                // requests the permission and opens nothing, so the user has to tap again after
                // granting it.
                if (checkIfAlreadyhavePermission()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                    security = sharedPreferences.getString("secure", "");
                    if (security.equals("enable")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activity", "mpos");
                        Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivityNew.this, MPOS.class);
                        startActivity(intent);
                    }
                } else {
                    requestForSpecificPermission();
                }
            }
        });

        //Payout layout
        ll_payout = findViewById(R.id.ll_payout);
        // Besides its own tile, this handler also runs when the balance tile calls performClick,
        // so both entries reach AvailableBalance under the key "payout".
        ll_payout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);
                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "payout");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, AvailableBalance.class);
                    startActivity(intent);
                }
            }
        });


        //wallet layout
        ll_wallet = findViewById(R.id.ll_wallet);
        // Same gate, with key "wallet".
        ll_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);
                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "wallet");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Wallet.class);
                    startActivity(intent);
                }
            }
        });

        //Transaction Report layout
        ll_transaction_report = findViewById(R.id.ll_transaction_report);
        // Opens without the security gate, like the notification and load-money entries.
        ll_transaction_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityNew.this, Transaction_History.class));
            }
        });

        //Settings layout
        ll_setting = findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityNew.this, Settings.class));
                // Ends this activity after launching Settings, so back from Settings does not land
                // here; onDestroy then writes "no" and unregisters the receiver.
                finish();
            }
        });

        //money transfer button
        button_send = findViewById(R.id.button_send);
        // Same gate, with key "money"; the direct path opens Money_Transfer.
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("secure_payment", MODE_PRIVATE);

                security = sharedPreferences.getString("secure", "");
                if (security.equals("enable")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "money");
                    Intent intent = new Intent(MainActivityNew.this, VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivityNew.this, Money_Transfer.class);
                    startActivity(intent);
                }
            }
        });

        //load money button
        button_load = findViewById(R.id.button_load);
        // Opens AddMoney directly, without checking the "secure" pref.
        button_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivityNew.this, AddMoney.class));
            }
        });




        //user banner
        if (DetectConnection.checkInternetConnection(this)) {
            // Builds the carousel from the cached "banner" pref only when online. Offline this is
            // skipped, and onResume's refresh also needs a connection, so no banners appear.
            mShowBanners(banner);
        }

    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one of them instead of arming the exit.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            // Exit needs two presses within 2000 ms. For example, presses at 0 s and 1.5 s exit;
            // presses at 0 s and 2.5 s show the toast twice, because the flag was cleared at 2 s.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                finish();
                // Zero resource ids turn off the exit animation.
                overridePendingTransition(0, 0);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.please_click_back_again_to_exit, Toast.LENGTH_SHORT).show();
            // The no-argument Handler uses the calling thread's looper (here the main thread), so
            // the reset runs on the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }


    /**
     * Fetches the profile with the given bearer token off the main thread. onPostExecute runs on
     * the main thread and passes the body, or null, to ShowLoginDetail. Each call creates and
     * starts one task.
     */
    protected void GetUserDetails(final String token) {

        class FetchData extends AsyncTask<String, String, String> {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only a non-null body is logged, but null is still passed on so ShowLoginDetail
                // can ignore it.
                if (s != null) {
                    Log.d("refresh response :", s);
                }
                ShowLoginDetail(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The endpoint is BaseURL.BASICURL followed by "user", requested with GET.
                    URL url = new URL(BaseURL.BASICURL + "user");
                    HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
                    // Connect and read each get 40 s, so a stalled server can delay the refresh by
                    // up to 80 s in total.
                    myConnection.setReadTimeout(40000);
                    myConnection.setConnectTimeout(40000);
                    myConnection.setRequestMethod("GET");
                    myConnection.setRequestProperty("Content-Type", "application/json");
                    // The token is the value read in onCreate; when it is "" the header is just
                    // "Bearer ".
                    myConnection.setRequestProperty("Authorization", "Bearer " + token);
                    myConnection.setRequestProperty("Accept", "application/json");
                    InputStream responseStream;
                    // Any status other than 200 reads the error stream, so for example a 401 body
                    // is still returned as the result string and handed to ShowLoginDetail.
                    if (myConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseStream = myConnection.getInputStream();
                    } else {
                        responseStream = myConnection.getErrorStream();

                    }
                    if (responseStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // readLine strips line breaks while joining, which leaves the JSON content
                    // unchanged.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    responseStreamReader.close();
                    myConnection.disconnect();

                    return (stringBuilder.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached when one of the exceptions above occurred or a reply had no body; null
                // tells ShowLoginDetail to change nothing.
                return null;
            }

        }

        FetchData fetchData = new FetchData();
        fetchData.execute();

    }

    /**
     * Parses the profile reply and mirrors it into the "user" prefs and the header views. Every
     * key is read with getString, so a reply missing any of name, balance, aeps_balance, avatar,
     * email, address or banner (an error reply, e.g. an expired token) throws before the editor
     * runs, and then nothing is saved or shown. A null reply (network failure) also leaves
     * everything untouched.
     */
    protected void ShowLoginDetail(String s) {
        // These locals shadow the fields of the same names, so the fields keep their onCreate
        // values; only the prefs and the views receive the fresh profile.
        String name = "";
        String email = "";
        String image = "";
        String balance = "";
        String aeps_balance = "";
        String address = "";
        String banner = "";
        if (s != null) {
            try {
                // Throws JSONException if the body is not a JSON object, which the catch below
                // turns into an early return.
                JSONObject jsonObject = new JSONObject(s);
                name = jsonObject.getString("name");
                balance = jsonObject.getString("balance");
                aeps_balance = jsonObject.getString("aeps_balance");
                image = jsonObject.getString("avatar");
                email = jsonObject.getString("email");
                address = jsonObject.getString("address");
                banner = jsonObject.getString("banner");

                // Reassigns the field to the same "user" prefs that onCreate loaded.
                sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // username and token are the values loaded in onCreate, so they are written back
                // as they were; password is never loaded here, so its null removes the stored one.
                editor.putString("username", username);
                editor.putString("password", password);
                // The editor stores the profile strings as returned, for example a balance of
                // "1250.50" is saved and later shown exactly as that text.
                editor.putString("name", name);
                editor.putString("email", email);
                editor.putString("balance", balance);
                editor.putString("aeps_balance", aeps_balance);
                editor.putString("image", image);
                editor.putString("address", address);
                editor.putString("banner", banner);
                editor.putString("token", token);
                // apply writes asynchronously; a read from the same SharedPreferences object right
                // after sees the new values immediately.
                editor.apply();


            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Reached only when parsing and saving succeeded, because the catch returns; a partial
            // reply leaves the old name, balance and banners on screen.
            textview_balance_home.setText(balance);
            textview_name.setText(name);
            // Rebuilds the carousel from the freshly fetched banner JSON, replacing whatever
            // onCreate showed.
            mShowBanners(banner);
        }
    }


    /**
     * Checks only READ_PHONE_STATE, the one permission the MPOS tile needs before it continues.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestForSpecificPermission() {
        // Request code 101 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Both grant and denial end here without action; MPOS opens only when the tile is
                // tapped again with the permission held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                // Other request codes go to the superclass, which routes results for requests made
                // by fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on first show and on every return to this screen, so the profile and the badge are
     * refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DetectConnection.checkInternetConnection(this)) {
            // Passes the token field from onCreate, not a newly read pref, and ShowLoginDetail
            // writes that same value back.
            GetUserDetails(token);
        }
        // MainActivity Status key
        mSetMainActivityStatus("yes");

        //Total Notifications
        int total_notification = dbHelper.mCaountTotalNotification();
        // For example, a count of 3 shows the badge with "3"; a count of 0 removes it from the
        // layout with GONE.
        if (total_notification > 0) {
            textview_total_notification.setVisibility(View.VISIBLE);
            textview_total_notification.setText(total_notification + "");
        } else {
            textview_total_notification.setVisibility(View.GONE);
        }

    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it updates the badge even while the
     * screen is paused or stopped. It listens on the local action "custom-event-name".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Only a "message" extra equal to "call" triggers a recount; other messages are
            // ignored.
            if (message.equals("call")){
                int total_notification = dbHelper.mCaountTotalNotification();
                // Same show-or-hide rule as in onResume, so the two paths always display the badge
                // the same way.
                if (total_notification>0){
                    textview_total_notification.setVisibility(View.VISIBLE);
                    textview_total_notification.setText(total_notification+"");
                }
                else {
                    textview_total_notification.setVisibility(View.GONE);
                }
            }
        }
    };



    /**
     * Assigned in onCreate and read by the "Not now" and cancel handlers to decide whether "no" is
     * saved.
     */
    CheckBox check_box;
    ImageView imageview_cancel;


    /**
     * Each call installs a new layout manager and a new adapter over a new empty list, so earlier
     * banners are dropped rather than merged. It is called from onCreate and from each successful
     * refresh.
     */
    protected void mShowBanners(String banner) {
        recyclerview_banners = findViewById(R.id.recyclerview_banners);
        recyclerview_banners.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<BannersItems> bannersItemsList = new ArrayList<>();
        BannersCardAdapter bannersCardAdapter = new BannersCardAdapter(this, bannersItemsList);
        recyclerview_banners.setAdapter(bannersCardAdapter);
        try {
            // Text that is not a JSON array throws JSONException, which is caught below and leaves
            // the new carousel empty.
            JSONArray jsonArray = new JSONArray(banner);
            // An array with no elements adds nothing, so the carousel stays empty.
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // If element i is not an object, this throws and ends the loop; items added
                    // before it stay visible. For example, with three elements and a bad second
                    // one, only the first banner shows.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BannersItems bannersItems = new BannersItems();

                    // Every field is optional. A key missing from the object leaves that setter
                    // uncalled, so the item keeps whatever default BannersItems gives it.
                    if (jsonObject.has("id")) {
                        bannersItems.setId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("banner")) {
                        bannersItems.setBanner(jsonObject.getString("banner"));
                    }
                    if (jsonObject.has("banner_title")) {
                        bannersItems.setBanner_title(jsonObject.getString("banner_title"));
                    }
                    if (jsonObject.has("banner_sub_title")) {
                        bannersItems.setBanner_sub_title(jsonObject.getString("banner_sub_title"));
                    }
                    if (jsonObject.has("url")) {
                        bannersItems.setUrl(jsonObject.getString("url"));
                    }
                    if (jsonObject.has("company_id")) {
                        bannersItems.setCompany_id(jsonObject.getString("company_id"));
                    }
                    if (jsonObject.has("active")) {
                        bannersItems.setActive(jsonObject.getString("active"));
                    }
                    if (jsonObject.has("expire_at")) {
                        bannersItems.setExpire_at(jsonObject.getString("expire_at"));
                    }
                    if (jsonObject.has("created_at")) {
                        bannersItems.setCreated_at(jsonObject.getString("created_at"));
                    }
                    if (jsonObject.has("updated_at")) {
                        bannersItems.setUpdated_at(jsonObject.getString("updated_at"));
                    }

                    bannersItemsList.add(bannersItems);
                    // Notifies once per added item, so the adapter redraws as the list grows.
                    bannersCardAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onPause has normally already written "no" by the time onStop runs; this repeats the same
     * value.
     */
    @Override
    protected void onStop() {
        // MainActivity Status key
        mSetMainActivityStatus("no");
        super.onStop();
    }

    /**
     * Clearing the flag here means "active" is "yes" only between onResume and onPause, apart from
     * the early write in onCreate.
     */
    @Override
    protected void onPause() {
        // MainActivity Status key
        mSetMainActivityStatus("no");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // MainActivity Status key
        mSetMainActivityStatus("no");
        // Matches the registration in onCreate; without it the manager would keep a reference to
        // this receiver, and through it to the finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Stores "yes" or "no" under "active" in the "main" prefs. apply makes the disk write
     * asynchronous, while readers of the same prefs see the value at once.
     */
    protected void mSetMainActivityStatus(String status){
        mainactivity_share_pref = getSharedPreferences("main", MODE_PRIVATE);
        SharedPreferences.Editor editor = mainactivity_share_pref.edit();
        editor.putString("active", status);
        editor.apply();
    }
}
