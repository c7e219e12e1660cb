/*
 * Runs the mobile point-of-sale screen, where the user picks a card reader over Bluetooth or USB
 * and starts a payment in another activity. The radio group chooses the transport. Bluetooth fills
 * the device spinner from the adapter's bonded devices. USB first asks the system for permission
 * on each attached device, and the permission receiver then fills the spinner from the SDK's USB
 * device list. Choosing a spinner entry records the device identifier and the mode in shared
 * fields and shows the Sale and Cash @ POS buttons. Each payment button copies those fields, the
 * amount and the reference number into intent extras for the next screen. USB receivers are
 * registered in onCreate and unregistered in onDestroy, so they live for the whole activity.
 */
package in.pay2all.MPOS;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;

import in.pay2all.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MPOS extends AppCompatActivity implements PaymentTransactionConstants, DeviceCommunicationMode {

    /**
     * Request code sent with the system prompt that asks the user to turn Bluetooth on, from both
     * onStart and the USB-detach receiver.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Intent extra keys shared with the payment activities. Under the MAC_ADDRESS key, the value
     * is either a Bluetooth MAC or a USB device name, depending on the mode sent alongside it.
     */
    private final static String MAC_ADDRESS = "macAddress";
    private final static String DEVICE_COMMUNICATION_MODE = "transactionmode";
    /**
     * Action of the PendingIntent passed to UsbManager.requestPermission. mUsbReceiver is
     * registered for this same string, so the system's permission answer comes back to this
     * activity.
     */
    private final static String ACTION_USB_PERMISSION = "com.pnsol.sdkdemo.USB_PERMISSION";

    EditText amount;
    private Button cashback;
    EditText referanceno;
    private Button preauth;
    private Button sale;
    private Spinner pairedSpinnerSelectProvider;
    private BluetoothAdapter mBluetoothAdapter;
    private Button emi;
    private Button emi2;
    private RadioGroup radioCommGroup;
    private RadioButton rdoBlueTooth;
    private RadioButton rdoUSB;
    /**
     * Transport chosen in the spinner: 1 means Bluetooth and 2 means USB. It stays 0 until a
     * device entry is picked, and the button handlers treat every value other than 1 as USB.
     */
    private int deviceCommMode;
    /**
     * Bluetooth MAC of the selected bonded device. It is null until a Bluetooth entry is picked,
     * and it is also the only device value the RKI button passes on.
     */
    private String deviceMACAddress;
    private String deviceName;
    private String selectedDeviceName;
    private Button rki;
    private Button cash_at_pos;
    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    /**
     * Backing list of the spinner, shared by the Bluetooth and USB builders. Index 0 is always the
     * "Select Device" placeholder.
     */
    private ArrayList<String> list;
    private Button trxnstatus;
    /**
     * Bonded devices from the last Bluetooth list build. The selection listener needs this set to
     * turn the chosen name back into a MAC, so a Bluetooth list must be built before a Bluetooth
     * entry can be selected.
     */
    private Set<BluetoothDevice> pairedDevices;
    /**
     * Name string of the USB device picked in the spinner, taken as it appears in the SDK's list.
     */
    private String selectedUSBDevice;
    private int devicePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_mpos);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // The colour resource is reduced to #RRGGBB by masking off the alpha byte, so the HTML
        // font tag can use it. For example, 0xFF112233 & 0xFFFFFF gives 0x112233, which formats as
        // "#112233".
        getSupportActionBar().setTitle(Html.fromHtml("<font color='"+String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.white))+"'>M-POS</font>"));


        sale = (Button) findViewById(R.id.sale);
        preauth = (Button) findViewById(R.id.preauth);
        cashback = (Button) findViewById(R.id.cashback);
        amount = (EditText) findViewById(R.id.amount);
        referanceno = (EditText) findViewById(R.id.referanceno);
        radioCommGroup = (RadioGroup) findViewById(R.id.radioComm);
        rdoBlueTooth = (RadioButton) findViewById(R.id.radioBluetooth);
        rdoUSB = (RadioButton) findViewById(R.id.radioUSB);
        emi = (Button) findViewById(R.id.emi);
        emi2 = (Button) findViewById(R.id.emi2);
        rki = (Button) findViewById(R.id.rki);
        cash_at_pos = (Button) findViewById(R.id.cash_at_pos);
        trxnstatus = (Button) findViewById(R.id.trxn_status);
        pairedSpinnerSelectProvider = (Spinner) findViewById(R.id.paired_provider);

        // Kept for getUSBPermission, which lists attached devices and asks permission on each one.
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Registered here and unregistered in onDestroy. If either call moves to another lifecycle
        // method, the matching call must move too.
        initUSBReceiver();

        // Fires both for user taps and for the setChecked calls made by the USB receivers.
        // Checking isChecked makes sure the work runs only for the button that is now selected.
        radioCommGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioBluetooth) {

                    if (rdoBlueTooth.isChecked()) {
                        getBlueToothSpinnerList();
                    }

                } else if (checkedId == R.id.radioUSB) {
                    if (rdoUSB.isChecked()) {
                        getUSBPermission();
                    }
                }
            }
        });

        // Sends the amount without the empty check that Sale makes, and sends no reference number.
        // The chosen device goes under one key whether it is a Bluetooth MAC or a USB name.
        preauth.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {

                Intent i = new Intent(MPOS.this, PaymentTransactionActivity.class);
                if (deviceCommMode == 1) {
                    i.putExtra(MAC_ADDRESS, deviceMACAddress);
                } else {
                    i.putExtra(MAC_ADDRESS, selectedUSBDevice);
                }
                i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                i.putExtra("paymentType", "Pre Auth");
                i.putExtra("amount", Utils.getAmountFormat(amount.getText().toString()));
                MPOS.this.startActivity(i);
            }

        });

        // Same hand-off as Pre Auth, plus the reference number, with the payment type "Sale with
        // cash back".
        cashback.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {

                Intent i = new Intent(MPOS.this, PaymentTransactionActivity.class);
                if (deviceCommMode == 1) {
                    i.putExtra(MAC_ADDRESS, deviceMACAddress);
                } else {
                    i.putExtra(MAC_ADDRESS, selectedUSBDevice);
                }
                i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                i.putExtra("paymentType", "Sale with cash back");
                i.putExtra("amount", Utils.getAmountFormat(amount.getText().toString()));
                i.putExtra("referanceno", referanceno.getText().toString());
                MPOS.this.startActivity(i);
            }

        });

        sale.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {

                // An empty amount field stops the hand-off and puts an error on the field. Any
                // non-empty text is passed through Utils.getAmountFormat as is.
                if (amount.getText().toString().length() > 0) {

                    Intent i = new Intent(MPOS.this, PaymentTransactionActivity.class);
                    if (deviceCommMode == 1) {
                        i.putExtra(MAC_ADDRESS, deviceMACAddress);
                    } else {
                        i.putExtra(MAC_ADDRESS, selectedUSBDevice);
                    }
                    i.putExtra("paymentType", "Sale");
                    i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                    i.putExtra("amount", Utils.getAmountFormat(amount.getText().toString()));
                    i.putExtra("referanceno", referanceno.getText().toString());
                    MPOS.this.startActivity(i);
                } else {
                    amount.setError("Please Enter The Amount");
                }

            }

        });

        // EMI needs two checks: the field must be non-empty, then Utils.checkAmount must accept
        // it. Only after both does EmiPayment start. A rejection shows the greater-than-11 message
        // on the field.
        emi.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {


                if (amount.getText().toString().length() > 0) {

                    if (Utils.checkAmount(amount.getText().toString())) {
                        Intent i = new Intent(MPOS.this, EmiPayment.class);
                        if (deviceCommMode == 1) {
                            i.putExtra(MAC_ADDRESS, deviceMACAddress);
                        } else {
                            i.putExtra(MAC_ADDRESS, selectedUSBDevice);
                        }
                        i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                        i.putExtra("amount", Utils.getAmountFormat(amount.getText().toString()));
                        i.putExtra("referanceno", referanceno.getText().toString());
                        MPOS.this.startActivity(i);
                    } else {
                        amount.setError("Amount should be greater than 11/-");
                    }
                } else {
                    amount.setError("Please Enter The Amount");
                }

            }

        });

        // Same checks and extras as the EMI button, but it opens EmipaymentwithCode.
        emi2.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {


                if (amount.getText().toString().length() > 0) {

                    if (Utils.checkAmount(amount.getText().toString())) {
                        Intent i = new Intent(MPOS.this, EmipaymentwithCode.class);
                        if (deviceCommMode == 1) {
                            i.putExtra(MAC_ADDRESS, deviceMACAddress);
                        } else {
                            i.putExtra(MAC_ADDRESS, selectedUSBDevice);
                        }
                        i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                        i.putExtra("amount", Utils.getAmountFormat(amount.getText().toString()));
                        i.putExtra("referanceno", referanceno.getText().toString());
                        MPOS.this.startActivity(i);
                    } else {
                        amount.setError("Amount should be greater than 11/-");
                    }
                } else {
                    amount.setError("Please Enter The Amount");
                }

            }

        });

        // Same empty check and extras as Sale, with the payment type "Cash @ POS".
        cash_at_pos.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {

                if (amount.getText().toString().length() > 0) {
                    Utils.convertStringToDouble(amount.getText().toString());
                    Intent i = new Intent(MPOS.this, PaymentTransactionActivity.class);
                    if (deviceCommMode == 1) {
                        i.putExtra(MAC_ADDRESS, deviceMACAddress);
                    } else {
                        i.putExtra(MAC_ADDRESS, selectedUSBDevice);
                    }
                    i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);

                    i.putExtra("paymentType", "Cash @ POS");
                    i.putExtra("amount", Utils.getAmountFormat(amount.getText().toString()));
                    i.putExtra("referanceno", referanceno.getText().toString());
                    MPOS.this.startActivity(i);
                } else {
                    amount.setError("Please Enter The Amount");
                }

            }

        });

        // Passes only the Bluetooth MAC, with no communication mode and no USB device name.
        rki.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                Intent rkiintent = new Intent(MPOS.this, RKIProcessActivity.class);
                rkiintent.putExtra(MAC_ADDRESS, deviceMACAddress);
                MPOS.this.startActivity(rkiintent);
            }
        });

        // Opens the status screen with no extras.
        trxnstatus.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                Intent trxnintent = new Intent(MPOS.this, TransactionStatus.class);
                MPOS.this.startActivity(trxnintent);
            }
        });

         /*Spinner selection listener*/
        pairedSpinnerSelectProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                devicePosition = position;
                // Position 0 is the "Select Device" placeholder. Picking it hides every payment
                // button, so no transaction can start without a real device.
                if (devicePosition != 0) {

                    if (radioCommGroup.getCheckedRadioButtonId() == R.id.radioBluetooth) {

                        // The spinner shows device names, so the address is found by a
                        // case-insensitive name match. If several bonded devices share a name, the
                        // last one iterated wins; a device without a name never matches.
                        selectedDeviceName = (String) pairedSpinnerSelectProvider.getItemAtPosition(devicePosition);
                        for (BluetoothDevice bt : pairedDevices) {
                            if (selectedDeviceName.equalsIgnoreCase(bt.getName())) {
                                deviceMACAddress = bt.getAddress();
                            }
                            // 1 = Bluetooth communication mode
                            deviceCommMode = 1;
                        }

                    } else {
                        // For USB, the spinner text itself is the identifier sent to the payment
                        // activities. No lookup is needed.
                        selectedUSBDevice = (String) pairedSpinnerSelectProvider.getItemAtPosition(devicePosition);
                        // 2 = USB communication mode
                        deviceCommMode = 2;
                        Toast.makeText(MPOS.this, ""+selectedUSBDevice, Toast.LENGTH_LONG).show();
                    }

                    // After a real device is picked, only Sale and Cash @ POS are shown. EMI, EMI
                    // with code, cash back and pre-auth stay hidden.
                    sale.setVisibility(View.VISIBLE);
                    emi.setVisibility(View.GONE);
                    cashback.setVisibility(View.GONE);
                    preauth.setVisibility(View.GONE);
                    emi2.setVisibility(View.GONE);
                    cash_at_pos.setVisibility(View.VISIBLE);

                } else {
                    /*If user select 1st option*/
                    sale.setVisibility(View.GONE);
                    emi.setVisibility(View.GONE);
                    emi2.setVisibility(View.GONE);
                    cashback.setVisibility(View.GONE);
                    preauth.setVisibility(View.GONE);
                    cash_at_pos.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Walks the view tree depth-first and recurses into each nested ViewGroup. Every TextView leaf
     * gets the typeface, including EditText and Button, since both extend TextView. A null group
     * or null child is skipped.
     */
    public static void applyTypeface(ViewGroup viewGroup, Typeface typeface) {
        if (null != viewGroup) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                if (null != viewGroup.getChildAt(i)) {
                    if (viewGroup.getChildAt(i) instanceof ViewGroup)
                        applyTypeface((ViewGroup) viewGroup.getChildAt(i), typeface);
                    else {
                        View child = viewGroup.getChildAt(i);
                        if (child instanceof TextView)
                            ((TextView) child).setTypeface(typeface);
                        else if (child instanceof EditText)
                            ((EditText) child).setTypeface(typeface);
                        else if (child instanceof Button)
                            ((Button) child).setTypeface(typeface);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // getDefaultAdapter returns null on hardware with no Bluetooth. That null is kept in the
        // field, and getBlueToothSpinnerList and the detach receiver check for it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(this, "Bluetooth is not supported in this device", Toast.LENGTH_LONG).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            // Asked on every start while the adapter is off, so returning to this screen with
            // Bluetooth disabled prompts the user again.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An account that is not activated is sent to activation before any device list is built.
        // Otherwise, while Bluetooth is selected, its list is refreshed on every resume, so devices
        // bonded while away appear.
        AccountValidator av = new AccountValidator(getApplicationContext());
        if (!av.isAccountActivated()) {
            startActivity(new Intent(this, ActivationActivity.class));
        } else {
            if (radioCommGroup.getCheckedRadioButtonId() == R.id.radioBluetooth) {
                getBlueToothSpinnerList();
            }
        }
    }

    /**
     * One receiver handles both attach and detach, and a second receiver handles the permission
     * answer. Both must be unregistered in onDestroy.
     */
    private void initUSBReceiver() {
        IntentFilter attachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(mUSBAttachDeattachReceiver, attachFilter);

        IntentFilter detachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUSBAttachDeattachReceiver, detachFilter);

        // Request code 0 with a plain action intent. The system adds EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED to it when it answers, and mUsbReceiver reads those extras.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);

    }

    BroadcastReceiver mUSBAttachDeattachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Unplugging a USB device returns the screen to Bluetooth. It asks to enable the
            // adapter first if there is one and it is off, because the bonded-device list needs it.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (detachedDevice != null) {
                    rdoUSB.setChecked(false);
                    rdoBlueTooth.setChecked(true);
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        getBlueToothSpinnerList();
                    }
                }

            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Plugging in a USB device switches the screen to USB and asks permission for
                // every attached device. The spinner is refilled only after permission is granted.
                rdoUSB.setChecked(true);
                rdoBlueTooth.setChecked(false);
                getUSBPermission();
            }


        }
    };

    /**
     * Rebuilds the spinner with the placeholder first, then one entry per named bonded device. A
     * device without Bluetooth has no bonded devices, so only the placeholder is listed.
     */
    private void getBlueToothSpinnerList() {
        // A new list is built on each call, so devices that are no longer bonded drop out. Names
        // are added in the order the adapter's set returns them.
        list = new ArrayList<>();
        list.add("Select Device");
        pairedDevices = mBluetoothAdapter == null ? Collections.<BluetoothDevice>emptySet() : mBluetoothAdapter.getBondedDevices();
        Iterator<BluetoothDevice> deviceIterator = pairedDevices.iterator();
        while (deviceIterator.hasNext()) {
            BluetoothDevice device = deviceIterator.next();
            deviceName = device.getName();
            if (deviceName != null) list.add(deviceName);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MPOS.this,
                android.R.layout.simple_dropdown_item_1line, list);
        pairedSpinnerSelectProvider.setAdapter(spinnerAdapter);
    }

    /**
     * The list comes from the payment SDK, not from UsbManager. When the SDK returns null or an
     * empty list, the spinner keeps its old contents and only a toast is shown.
     */
    private void getUSBSpinnerList() {

        PaymentInitialization paymentInitialization = new PaymentInitialization(MPOS.this);
        ArrayList<String> deviceList = paymentInitialization.getUSBDeviceList();

        if (deviceList != null && deviceList.size() > 0) {
            list = new ArrayList<>();
            list.add("Select Device");
            list.addAll(deviceList);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MPOS.this,
                    android.R.layout.simple_dropdown_item_1line, list);
            pairedSpinnerSelectProvider.setAdapter(spinnerAdapter);
        } else {
            Toast.makeText(MPOS.this, "No device found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When nothing is attached, it still asks the SDK's list, which shows "No device found" if
     * that is empty as well. Otherwise each attached device gets its own permission request, and
     * each answer reaches mUsbReceiver separately, so the spinner may be rebuilt once per device.
     */
    private void getUSBPermission() {
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        if(deviceList.isEmpty()){
            Toast.makeText(MPOS.this,"USB OTG not detected",Toast.LENGTH_LONG).show();
            getUSBSpinnerList();
        }else {
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        }

    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A granted answer with no device extra does nothing. A denied answer returns the
            // screen to Bluetooth and rebuilds its list, so the spinner never shows USB entries
            // the app cannot open.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            getUSBSpinnerList();
                        }
                    } else {

                        rdoUSB.setChecked(false);
                        rdoBlueTooth.setChecked(true);
                        getBlueToothSpinnerList();

                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in initUSBReceiver. Unregistering a receiver that was never
        // registered would throw, so the two sets of calls must stay matched.
        unregisterReceiver(mUSBAttachDeattachReceiver);
        unregisterReceiver(mUsbReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back arrow enabled in onCreate closes this activity rather than
            // navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
