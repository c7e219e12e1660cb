/*
 * Home screen holding the navigation drawer, a profile header, a grid of service tiles and a card
 * that offers to turn on secure payment. Many tiles and drawer items read the "secure" key from
 * the "secure_payment" preferences on every tap. When it is "enable" they open VerifySecurePayment
 * with an "activity" string naming the tile; otherwise they open the service screen directly.
 * Profile fields are first shown from the "user" preferences. GetUserDetails then fetches the user
 * JSON with the stored token off the main thread, and ShowLoginDetail stores and shows it, on
 * create, on resume and on swipe-to-refresh. Back closes the drawer, pops a coming-soon fragment,
 * or exits only on a second press within two seconds.
 */
package in.pay2all;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.pay2all.AEPS.AEPS_Services;
import in.pay2all.AppSettings.Settings;
import in.pay2all.Balance.AvailableBalance;
import in.pay2all.FundReques.FundRequest;
import in.pay2all.MPOS.MPOS;
import in.pay2all.Money_Transfer.Money_Transfer;
import in.pay2all.Notifications.AllNotification;
import in.pay2all.RazorPaySDK.AddMoney;
import in.pay2all.ScanPay.QR_Code;
import in.pay2all.ScanPay.Wallet_To_Wallet;
import in.pay2all.SecurePayment.EnableSecurePayment;
import in.pay2all.SecurePayment.VerifySecurePayment;
import in.pay2all.Transaction_history.Payment_Request_Reports;
import in.pay2all.Transaction_history.Transaction_History;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * username, name, balance, aeps_balance and image mirror keys of the "user" preferences and
     * are reloaded in onCreate and onResume. ShowLoginDetail parses into locals instead, so a
     * fetch reaches these fields only through the next reload.
     */
    String username;
    /**
     * password is loaded only in onResume, which always runs before any fetch result arrives, and
     * ShowLoginDetail writes it back unchanged.
     */
    String name, password;
    String image;
    String balance;
    String aeps_balance;
    LinearLayout ll_mobile,ll_dth,ll_datacard,ll_postpaid,ll_electricity,ll_mpos;
    LinearLayout ll_telephone,ll_gas,ll_water,ll_aeps,ll_wallet,ll_bus,ll_train,ll_flight,ll_hotel;
    ImageView imageview_cancel;
    /**
     * Set by the first back press at the root of the screen and cleared by a Handler 2000 ms
     * later; a second press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Reassigned on every coming-soon tap; onBackPressed does not read this field and asks
     * getSupportFragmentManager() directly.
     */
    FragmentManager fragmentManager;
    CircleImageView imageView_profile;
    /**
     * token is read once in onCreate and sent by every GetUserDetails call, including the ones
     * from onResume and swipe-to-refresh. showdialog holds the stored answer to the secure-payment
     * card.
     */
    String token,fcm_token,showdialog;
    TextView textView_username,textview_name,textview_name_capital_letter,textview_balance;
    TextView textview_balance_home,textview_total_notification;
    NavigationView navigationView;
    DrawerLayout drawer;
    LinearLayout ll_account,ll_setting;
    Button button_send,button_enable,button_notnow,button_load;
    /**
     * Shared scratch value: each gated handler overwrites it with the current "secure" preference
     * just before comparing, so no handler relies on what an earlier one left here.
     */
    String security;
    CheckBox check_box;
    SwipeRefreshLayout swiprefresh_main;
    CardView cardview_enable_security;
    LinearLayout ll_balance_home;
    RelativeLayout rl_balance,rl_notification;
    /**
     * Setup order matters: the drawer and navigation view come first so the header views can be
     * found, and preferences are read before the card visibility and the header text are decided.
     * The first fetch is started at the end of setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Subscribes this install to a messaging topic named after the app_name string, so topic
        // messages sent under that name reach the device.
        FirebaseMessaging.getInstance().subscribeToTopic(getResources().getString(R.string.app_name));

         navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ll_balance_home=findViewById(R.id.ll_balance_home);
        ll_balance_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance screen is the payout screen, so it takes the secure-payment gate.
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    // Every gated tile starts the same VerifySecurePayment screen; only this
                    // "activity" string differs, here "payout", and for example "mobile" for the
                    // mobile tile.
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","payout");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(MainActivity.this,AvailableBalance.class));
                }
            }
        });

        rl_notification=findViewById(R.id.rl_notification);
        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,AllNotification.class);
                intent.putExtra("activity","main");
                startActivity(intent);
            }
        });

        textview_total_notification=findViewById(R.id.textview_total_notification);
        textview_balance_home=findViewById(R.id.textview_balance_home);

        navigationView.setNavigationItemSelectedListener(this);
        // Header views live in the drawer's first header (index 0), not in the activity layout, so
        // they are looked up on hView.
        View hView =  navigationView.getHeaderView(0);
        textview_name = (TextView) hView.findViewById(R.id.textview_name);
        textView_username = (TextView) hView.findViewById(R.id.textView_username);
        textview_name_capital_letter = (TextView) hView.findViewById(R.id.textview_name_capital_letter);
        textview_balance=hView.findViewById(R.id.textview_balance);
        imageView_profile =  hView.findViewById(R.id.imageView_profile);
        rl_balance=hView.findViewById(R.id.rl_balance);
        rl_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same balance screen as the home's tile, through the same gate.
                ll_balance_home.performClick();
                drawer.closeDrawer(Gravity.LEFT);
            }
        });
        // Login stores username, password and token in the "user" preferences, and ShowLoginDetail
        // the profile fields. A key not stored yet reads "".
        SharedPreferences sharedPreferences=getSharedPreferences("user", Context.MODE_PRIVATE);
        username=sharedPreferences.getString("username","");
        name=sharedPreferences.getString("name","");
        balance=sharedPreferences.getString("balance","");
        aeps_balance=sharedPreferences.getString("aeps_balance","");
        image=sharedPreferences.getString("image","");
        token=sharedPreferences.getString("token","");
        fcm_token=sharedPreferences.getString("fcm_token","");
        Log.e("fcm_token",fcm_token);

        SharedPreferences preferences_security=getSharedPreferences("secure_payment", Context.MODE_PRIVATE);
        // An unset key reads as the empty string, which is not "no", so the card shows on a fresh
        // install.
        showdialog=preferences_security.getString("showdialog","");

        cardview_enable_security=findViewById(R.id.cardview_enable_security);
        // Only a stored "no", in any letter case, hides the card; every other value leaves it
        // visible.
        if (!showdialog.equalsIgnoreCase("no"))
        {
            cardview_enable_security.setVisibility(View.VISIBLE);
        }
         imageview_cancel=findViewById(R.id.imageview_cancel);
         check_box=findViewById(R.id.check_box);
         button_enable=findViewById(R.id.button_enable);
         button_notnow=findViewById(R.id.button_notnow);
        // This button only hides the card for this instance and writes nothing, so the card
        // returns on the next launch unless "showdialog" was set to "no" elsewhere.
        button_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,EnableSecurePayment.class));
                cardview_enable_security.setVisibility(View.GONE);
            }
        });

        button_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking the box makes the dismissal permanent by storing "no"; with it unticked
                // the card is hidden only until the activity is created again.
                if (check_box.isChecked())
                {
                    SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("showdialog","no");
                    editor.apply();
                }
                cardview_enable_security.setVisibility(View.GONE);
            }
        });
        // The close icon behaves exactly like "not now", including the check-box rule.
        imageview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_box.isChecked())
                {
                    SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("showdialog","no");
                    editor.apply();
                }
                cardview_enable_security.setVisibility(View.GONE);
            }
        });

        // Three cases. With no image but a name, the header shows the name's first letter
        // upper-cased, so "abc" shows "A"; substring(0,1) is safe because the name is known to be
        // non-empty. With an image URL, Picasso loads it and the letter view is hidden. With both
        // empty, no branch runs and the views keep their layout text.
        if (image.equals("") && !name.equals(""))
        {
            textview_name_capital_letter.setText(name.substring(0,1).toUpperCase());
            textview_name.setText(name);
            textView_username.setText(username);
            // The drawer balance gets a leading space while the home balance does not.
            textview_balance.setText(" "+balance);
            textview_balance_home.setText(balance);
        }else if (!image.equals(""))
        {
            Picasso.with(MainActivity.this)
                    .load(image).into(imageView_profile);
            textview_name_capital_letter.setVisibility(View.GONE);
            textview_name.setText(name);
            textView_username.setText(username);
            textview_balance.setText(" "+balance);
            textview_balance_home.setText(balance);
        }

        swiprefresh_main=findViewById(R.id.swiprefresh_main);
        swiprefresh_main.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The spinner is stopped in FetchData's onPostExecute, or at once here when there is no
        // connection, so it never stays spinning after an offline pull.
        swiprefresh_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (DetectConnection.checkInternetConnection(MainActivity.this))
                {
                    GetUserDetails(token);
                }else {
                    Toast.makeText(MainActivity.this, R.string.no_enternet_connection, Toast.LENGTH_SHORT).show();
                    swiprefresh_main.setRefreshing(false);
                }
            }
        });



        // onResume runs right after onCreate and fetches too, so a fresh launch starts two
        // requests; ShowLoginDetail applies each reply in the order they finish.
        if (DetectConnection.checkInternetConnection(MainActivity.this))
        {
            GetUserDetails(token);
        }

        // The item's title changes to logout only when a name is stored; otherwise the menu's own
        // title stays.
        MenuItem nav_login=navigationView.getMenu().findItem(R.id.nav_login);
        if (!name.equals(""))
        {
            nav_login.setTitle(R.string.nav_logout);
        }


        // The "secure" value is read on each tap rather than cached from onCreate, so a change
        // made on the secure-payment screens takes effect without recreating this activity.
        ll_mobile=findViewById(R.id.ll_mobile);
        ll_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","mobile");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Mobile_Recharge.class);
                    startActivity(intent);
                }
            }
        });
        // Same gate as the mobile tile with the key "dth"; only the key and the ungated target
        // differ between these tiles.
        ll_dth=findViewById(R.id.ll_dth);
        ll_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","dth");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,DTH_recharges.class);
                    startActivity(intent);
                }

            }
        });
        ll_datacard=findViewById(R.id.ll_datacard);
        ll_datacard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity", "datacard");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Datacard__Recharge.class);
                    startActivity(intent);
                }
            }
        });
        ll_postpaid=findViewById(R.id.ll_postpaid);
        ll_postpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","postpaid");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Postpaid.class);
                    startActivity(intent);
                }

            }
        });
        ll_electricity=findViewById(R.id.ll_electricity);
        ll_electricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","electricity");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Electricity.class);
                    startActivity(intent);
                }
            }
        });

        ll_telephone=findViewById(R.id.ll_telephone);
        ll_telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity", "telephone");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Telephone.class);
                    startActivity(intent);
                }
            }
        });

        ll_gas=findViewById(R.id.ll_gas);
        ll_gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity", "gas");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Gas.class);
                    startActivity(intent);
                }
            }
        });

        ll_water=findViewById(R.id.ll_water);
        ll_water.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity", "water");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }else {
                    Intent intent=new Intent(MainActivity.this,Water.class);
                    startActivity(intent);
                }
            }
        });

        // It sends the "aeps" key, the same key the drawer's AEPS item uses.
        ll_aeps=findViewById(R.id.ll_aeps);
        ll_aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity", "aeps");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(MainActivity.this,AEPS_Services.class));
                }
            }
        });


        // READ_PHONE_STATE is checked before the gate. Without it the tap only raises the
        // permission request, and since the result handler starts nothing, the user taps the tile
        // again after granting.
        ll_mpos=findViewById(R.id.ll_mpos);
        ll_mpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkIfAlreadyhavePermission())
                {
                    SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                    security=preferences.getString("secure","");
                    if (security.equals("enable"))
                    {
                        Bundle bundle=new Bundle();
                        bundle.putString("activity","mpos");
                        Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        Intent intent=new Intent(MainActivity.this,MPOS.class);
                        startActivity(intent);
                    }
                }else {
                    requestForSpecificPermission();
                }
            }
        });

        // The key "wallet" opens Wallet, while the drawer's pay item uses "wallet_to_wallet" and
        // opens Wallet_To_Wallet, so the two keys lead to different screens.
        ll_wallet=findViewById(R.id.ll_wallet);
        ll_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","wallet");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Wallet.class);
                    startActivity(intent);
                }
            }
        });


        ll_bus=findViewById(R.id.ll_bus);
        ll_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The coming-soon fragment replaces the main content and is added to the back
                // stack, so back pops it instead of starting the exit sequence.
                ComingSoon_Fragment fragmentComingSoon=new ComingSoon_Fragment();
                // getSupportFragmentManager() returns the same manager each time, so this
                // assignment only refreshes the field.
                fragmentManager=getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.rl_containt_main,fragmentComingSoon).addToBackStack(null).commit();

            }
        });

        ll_train=findViewById(R.id.ll_train);
        ll_train.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ComingSoon_Fragment fragmentComingSoon=new ComingSoon_Fragment();
                fragmentManager=getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.rl_containt_main,fragmentComingSoon).addToBackStack(null).commit();
            }
        });

        ll_flight=findViewById(R.id.ll_flight);
        ll_flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ComingSoon_Fragment fragmentComingSoon=new ComingSoon_Fragment();
                fragmentManager=getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.rl_containt_main,fragmentComingSoon).addToBackStack(null).commit();
            }
        });

        ll_hotel=findViewById(R.id.ll_hotel);
        ll_hotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ComingSoon_Fragment fragmentComingSoon=new ComingSoon_Fragment();
                fragmentManager=getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.rl_containt_main,fragmentComingSoon).addToBackStack(null).commit();
            }
        });

        // This tile is found by the ll_transaction_report id but opens Profile. finish() removes
        // this screen from the task, so back from Profile does not land here.
        ll_account=findViewById(R.id.ll_transaction_report);
        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,Profile.class));
                finish();
            }
        });
        // Settings also finishes this screen, so returning here needs a new start of MainActivity.
        ll_setting=findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,Settings.class));
                finish();
            }
        });

        // The send button takes the same gate with the key "money" and opens Money_Transfer when
        // the gate is off.
        button_send=findViewById(R.id.button_send);
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
                security=preferences.getString("secure","");
                if (security.equals("enable"))
                {
                    Bundle bundle=new Bundle();
                    bundle.putString("activity","money");
                    Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this,Money_Transfer.class);
                    startActivity(intent);
                }
            }
        });


        // Adding money opens AddMoney directly, with no secure-payment check.
        button_load=findViewById(R.id.button_load);
        button_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,AddMoney.class));

            }
        });
    }

    /**
     * Order of checks: an open drawer is closed first, then a pushed fragment is popped, and only
     * at the root does the two-press exit apply.
     */
    @Override
    public void onBackPressed() {
        // A fresh lookup of the same drawer view the field holds; the local name hides the field
        // inside this method.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Example: a press at 0 s shows the toast, and a press at 1.5 s exits; a press at
                // 2.5 s finds the flag cleared and shows the toast again.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    finish();
                    // Passing 0, 0 turns off the closing animation, so the app disappears without
                    // a transition.
                    overridePendingTransition(0, 0);
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.please_click_back_again_to_exit, Toast.LENGTH_SHORT).show();

                // The Handler is tied to the main thread's looper, so the reset runs on the UI
                // thread 2000 ms after the first press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {

                // The back stack is non-empty only after a coming-soon tile pushed an entry. It is
                // restored after recreation while the fragmentManager field is not, so the
                // activity's own manager is asked.
                getSupportFragmentManager().popBackStackImmediate();

            }
        }
    }

    /**
     * Each branch starts its own screen, and the method then closes the drawer and returns true so
     * the tapped item is shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home finishes this activity and starts it again with its own intent, with both
        // transitions off, so the screen rebuilds and reloads the preferences.
        if (id == R.id.nav_home)
        {
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);

        } else if (id == R.id.nav_aeps_service) {
            SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
            security=preferences.getString("secure","");
            if (security.equals("enable"))
            {
                Bundle bundle=new Bundle();
                bundle.putString("activity","aeps");
                Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                startActivity(new Intent(MainActivity.this,AEPS_Services.class));
            }

        }else if (id == R.id.nav_fund_request)
        {
            SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
            security=preferences.getString("secure","");
            if (security.equals("enable"))
            {
                Bundle bundle=new Bundle();
                bundle.putString("activity","fundrequest");
                Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                startActivity(new Intent(MainActivity.this,FundRequest.class));
            }
        }else if (id == R.id.nav_pay)
        {
            SharedPreferences preferences=getSharedPreferences("secure_payment",Context.MODE_PRIVATE);
            security=preferences.getString("secure","");
            if (security.equals("enable"))
            {
                Bundle bundle=new Bundle();
                bundle.putString("activity","wallet_to_wallet");
                Intent intent=new Intent(MainActivity.this,VerifySecurePayment.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                startActivity(new Intent(MainActivity.this,Wallet_To_Wallet.class));
            }


        }else if (id == R.id.nav_recharge_history)
        {
            // Reports screens open with no gate; the drawer is closed here and again at the end of
            // the method.
            startActivity(new Intent(MainActivity.this,Transaction_History.class));
            drawer.closeDrawer(Gravity.LEFT);

        }else if (id == R.id.nav_payment_request_reports)
        {
            startActivity(new Intent(MainActivity.this, Payment_Request_Reports.class));
            drawer.closeDrawer(Gravity.LEFT);

        }
        else if (id == R.id.nav_profile)
        {
            // The profile item opens EnableSecurePayment, the same screen as the card's enable
            // button.
            startActivity(new Intent(MainActivity.this,EnableSecurePayment.class));

        }else if (id == R.id.nav_refer_friend)
        {
            // The share text is the store listing link built from this app's package name, sent
            // through a chooser so the user picks the target app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+ getPackageName());
            startActivity(Intent.createChooser(share, "Share via"));

        }else if (id == R.id.nav_contactus)
        {
            drawer.closeDrawer(Gravity.LEFT);
            startActivity(new Intent(MainActivity.this,ContactUS.class));


        }else if (id == R.id.nav_aboutus)
        {


        }else if (id==R.id.nav_test)
        {
            startActivity(new Intent(MainActivity.this,AddMoney.class));
        }
        else if (id == R.id.nav_login)
        {
            // name is the field, set from the preferences in onCreate and onResume, so this branch
            // follows what is stored, not the latest fetch.
            if (!name.equals(""))
            {
                SharedPreferences sharedPreferences=getSharedPreferences("user",Context.MODE_PRIVATE);
                // commit() writes synchronously, so the removed keys are gone from the file before
                // Login starts and reads the preferences.
                sharedPreferences.edit().remove("name").
                        remove("username").remove("balance").remove("image")
                        .remove("token").commit();
                Intent intent=new Intent(MainActivity.this,Login.class);
                startActivity(intent);
                finish();
            }else {
                startActivity(new Intent(MainActivity.this,Login.class));
                finish();
            }
        }else if (id == R.id.nav_qrcode)
        {
            drawer.closeDrawer(Gravity.LEFT);
            startActivity(new Intent(MainActivity.this,QR_Code.class));
        }

        // Runs after every branch, including items with no action, so the drawer is closed
        // whichever item was picked.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs again on every return from another screen, so changes made there to the "user"
     * preferences appear in the header. The token is not re-read here; the value from onCreate is
     * sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences=getSharedPreferences("user", Context.MODE_PRIVATE);
        username=sharedPreferences.getString("username","");
        password=sharedPreferences.getString("password","");
        name=sharedPreferences.getString("name","");
        balance=sharedPreferences.getString("balance","");
        aeps_balance=sharedPreferences.getString("aeps_balance","");
        image=sharedPreferences.getString("image","");
        // Same three-way header rule as in onCreate, now using the reloaded values.
        if (image.equals("") && !name.equals(""))
        {
            textview_name_capital_letter.setText(name.substring(0,1).toUpperCase());
            textview_name.setText(name);
            textView_username.setText(username);
            textview_balance.setText(" "+balance);
            textview_balance_home.setText(balance);
        }else if (!image.equals(""))
        {
            Picasso.with(MainActivity.this)
                    .load(image).into(imageView_profile);
            textview_name_capital_letter.setVisibility(View.GONE);
            textview_name.setText(name);
            textView_username.setText(username);
            textview_balance.setText(" "+balance);
            textview_balance_home.setText(balance);
        }

        MenuItem nav_login=navigationView.getMenu().findItem(R.id.nav_login);
        if (!name.equals(""))
        {
            nav_login.setTitle(getResources().getString(R.string.nav_logout));
        }

        // Each resume starts a new request when online, so returning from any screen refreshes the
        // balance from the server.
        if (DetectConnection.checkInternetConnection(MainActivity.this))
        {
            GetUserDetails(token);
        }

    }

    /**
     * Runs the request on an AsyncTask and passes the reply body, or null, to ShowLoginDetail on
     * the main thread. The token parameter is final so the local class can capture it.
     */
    protected void GetUserDetails(final String token) {
        class FetchData extends AsyncTask<String, String, String> {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
               ShowLoginDetail(s);
                if (swiprefresh_main.isRefreshing())
                {
                    swiprefresh_main.setRefreshing(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The endpoint is BaseURL.BASICURL followed by "user", so BASICURL is expected
                    // to end with a slash.
                    URL url = new URL(BaseURL.BASICURL+"user");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Both the connect and the read timeout are 40 s; when one expires, the
                    // IOException handler returns null.
                    httpURLConnection.setReadTimeout(40000);
                    httpURLConnection.setConnectTimeout(40000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Authorization", "Bearer "+token);
                    httpURLConnection.setRequestProperty("Accept", "application/json");


                    InputStream inputStream = null;
                    // Get Response
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = httpURLConnection.getInputStream();
                    } else {
                        inputStream = httpURLConnection.getErrorStream();
                    }
                    if (inputStream == null) return null; // a non-200 reply without a body fails like an unreachable server
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // Lines are joined with no separator; this keeps JSON valid because line
                    // breaks in JSON are only whitespace.
                    StringBuffer response = new StringBuffer();
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }
                    // Closing the reader and disconnecting happen only on this success path.
                    bufferedReader.close();
                    httpURLConnection.disconnect();
                    return response.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after one of the exceptions above or a reply without a body.
                // ShowLoginDetail treats null as "no update".
                return null;
            }
        }
        FetchData fetchData = new FetchData();
        fetchData.execute();
    }

    /**
     * Applies the profile JSON from GetUserDetails on the main thread. Null means the request
     * failed, and then nothing changes; nor does a reply reaching a finishing screen, so a reply
     * arriving after logout cannot store the profile and token again. The preference write sits
     * after all six getString calls, so it happens only when every key is present. A missing key
     * throws before apply() and leaves the stored profile as it was.
     */
    protected void ShowLoginDetail(String s) {
        if (s!=null && !isFinishing())
        {
            // These locals hide the name and balance fields, so the parsed values go to the
            // preferences and the views but not to the fields.
            String name="",email="",balance="",image_url="";
            try {
                JSONObject jsonObject=new JSONObject(s);
                name=jsonObject.getString("name");
                balance=jsonObject.getString("balance");
                String aeps_balance=jsonObject.getString("aeps_balance");
                image_url=jsonObject.getString("avatar");
                email=jsonObject.getString("email");
                String address=jsonObject.getString("address");

                SharedPreferences preferences=getSharedPreferences("user",MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                // username, password and token come from the fields, so apply() rewrites them with
                // the values this screen last loaded, next to the freshly parsed profile.
                editor.putString("username",username);
                editor.putString("password",password);
                editor.putString("name",name);
                editor.putString("email",email);
                editor.putString("balance",balance);
                editor.putString("aeps_balance",aeps_balance);
                editor.putString("image",image_url);
                editor.putString("address",address);
                editor.putString("token",token);
                editor.apply();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing fails after some keys were read, the locals keep those values, and the
            // header can show, for example, a new name with an empty balance even though nothing
            // was stored.
            if (image_url.equals("") && !name.equals(""))
            {
                textview_name_capital_letter.setText(name.substring(0,1).toUpperCase());
                textview_name.setText(name);
                textView_username.setText(username);
                textview_balance.setText(" "+balance);
                textview_balance_home.setText(balance);
            }else if (!image_url.equals(""))
            {
                Picasso.with(MainActivity.this)
                        .load(image_url).into(imageView_profile);
                textview_name_capital_letter.setVisibility(View.GONE);
                textview_name.setText(name);
                textView_username.setText(username);
                textview_balance.setText(" "+balance);
                textview_balance_home.setText(balance);
            }


            // Only a non-empty parsed name turns the item into logout; an empty or failed reply
            // leaves the title as it was.
            MenuItem nav_login=navigationView.getMenu().findItem(R.id.nav_login);
            if (!name.equals(""))
            {
                nav_login.setTitle(R.string.nav_logout);
            }

        }
}

   /**
    * getApplicationInfo throws NameNotFoundException for a package it cannot find, and that
    * exception becomes false; flags 0 asks for no extra metadata.
    */
   public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
/**
 * Permission
 */
   private boolean checkIfAlreadyhavePermission() {
       // Returns true only when READ_PHONE_STATE is currently granted; a denied or revoked grant
       // returns false.
       int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
       if (result == PackageManager.PERMISSION_GRANTED) {
           return true;
       } else {
           return false;
       }
   }

    private void requestForSpecificPermission() {
        // Request code 101 is the value matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The result for 101 is ignored whether it was granted or denied; nothing is launched,
            // so the MPOS tile must be tapped again.
            case 101:

                break;
            default:
                // Other request codes go to the superclass so fragments that asked for permissions
                // still get their results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

}
