/*
 * Drives one card payment on a Bluetooth reader through the payment SDK. onCreate reads the
 * communication mode, device address, payment type, amount and reference from the launching
 * Intent. onStart checks Bluetooth and asks the user to enable it, and onResume starts the
 * transaction through deviceConnection once Bluetooth is on. The bluetoothOpen and bluetoothOn
 * flags carry state between these lifecycle callbacks, and bluetoothOpen is never reset, so a
 * transaction starts at most once per instance. The SDK reports back through handler, which opens
 * TransactionDetails, shows an alert or a toast, or lists EMV applications to choose from.
 */
package in.pay2all.MPOS;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.TransactionVO;

import in.pay2all.R;

import java.util.ArrayList;

/**
 * This class deals with Device connection,Transaction Processing.
 *
 */
public class PaymentTransactionActivity extends Activity implements
		PaymentTransactionConstants {

	private static String DEVICE_COMMUNICATION_MODE = "transactionmode";
	private static String MAC_ADDRESS = "macAddress";
	public static final String TRANSACTION_TYPE = "transactionType";
	public static final int REQUEST_ENABLE_BT = 1;

	private PaymentInitialization paymentInitialization;
	private String paymentType;
	private String merchantRefNo;
	private int DeviceCommMode;
	private String DeviceAddress;

	private AcquirerEmiDetailsVO emivo ;
	private ListView emvList;
	/**
	 * bluetoothOpen is set once a transaction has been started; bluetoothOn records that the
	 * adapter is enabled, either found on or turned on from the prompt.
	 */
	private boolean bluetoothOpen, bluetoothOn;

	String paymentoptioncode;

	/**
	 * This default is always replaced in onCreate by the "amount" extra, which is null if the
	 * launcher did not supply it.
	 */
	private String amount =  "11.00";

	private BluetoothAdapter mBtAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment_mpos);


		// With no mode extra the SDK receives 0.
		DeviceCommMode = this.getIntent().getIntExtra(DEVICE_COMMUNICATION_MODE, 0);
		DeviceAddress = this.getIntent().getStringExtra(MAC_ADDRESS);
		// paymentType must be supplied: it is compared with equalsIgnoreCase here and in
		// deviceConnection, so a null would throw NullPointerException.
		this.paymentType = this.getIntent().getStringExtra("paymentType");
		this.amount = this.getIntent().getStringExtra("amount");
		this.merchantRefNo = this.getIntent().getStringExtra("referanceno");

		// A missing or empty reference, or the literal text "null", is replaced by the current
		// time in milliseconds, so each such transaction still gets a reference.
		if (this.merchantRefNo == null
				|| this.merchantRefNo.equalsIgnoreCase("null") || this.merchantRefNo.equalsIgnoreCase("")) {
			this.merchantRefNo = String.valueOf(System.currentTimeMillis());
		}

		// Only EMI payments read "vo" and "paymentcode"; deviceConnection calls equalsIgnoreCase
		// on paymentoptioncode, so EMI launches must supply "paymentcode".
		if (this.paymentType.equalsIgnoreCase("EMI")){
			this.emivo = (AcquirerEmiDetailsVO) this.getIntent().getSerializableExtra("vo");
			this.paymentoptioncode = this.getIntent().getStringExtra("paymentcode");
		}
		// On a device without Bluetooth this is null, so onStart skips its checks, bluetoothOn
		// stays false and onResume never connects.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!bluetoothOpen)
		{
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
				if (!mBtAdapter.isEnabled()) {
					// While Bluetooth is off, onResume does not connect; the user is asked to
					// enable it first, and onActivityResult notes when they do.
					bluetoothOn = false;
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					bluetoothOn = true;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Bluetooth turned on in the prompt; the onResume that follows connects.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			bluetoothOn = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!bluetoothOpen) {
			// onResume also runs after the enable prompt closes, which is what lets a transaction
			// start after the user turns Bluetooth on.
			if (bluetoothOn) {
				initiateConnection();
			}
		}
	}

	/**
	 * Initiate Connection
	 */
	private void initiateConnection() {
		// Passes the address from the Intent, so macAddress and DeviceAddress are the same value
		// on this path.
		this.deviceConnection(DeviceAddress);
	}

	/**
	 * Sets bluetoothOpen first so later lifecycle callbacks do not start a second transaction.
	 * Only the non-EMI path catches RuntimeException, and shows it in the closing alert; EMI calls
	 * let it propagate.
	 */
	public void deviceConnection(String macAddress) {

		this.bluetoothOpen = true;
		if(paymentType.equalsIgnoreCase("EMI")){

			// EMI transactions always use the stored device address
			if(paymentoptioncode.equalsIgnoreCase("emilist"))
			{
				/****** Payment Initialization ******/
				paymentInitialization = new PaymentInitialization(
						PaymentTransactionActivity.this);

				// The "emilist" code sends the full emivo details object, while any other code is
				// passed on as a plain string.
				paymentInitialization.initiateTransaction(handler,
						2, DeviceAddress, amount,
						paymentType, "Credit", "9000000000", 71.000001,
						17.000001, merchantRefNo, null,
						emivo, DeviceCommMode);
			}
			else
			{
				/****** Payment Initialization ******/
				paymentInitialization = new PaymentInitialization(
						PaymentTransactionActivity.this);

				paymentInitialization.initiateEMITransactionWithPaymentOptionCode(handler,
						2, DeviceAddress, amount,
						paymentType, "Credit", "9000000000", 71.000001,
						17.000001, merchantRefNo, null,paymentoptioncode, DeviceCommMode);
			}
		}



		else
		{
			try {
				/****** Payment Initialization ******/
				paymentInitialization = new PaymentInitialization(PaymentTransactionActivity.this);

				// Unlike the EMI calls, this one passes null for the card-type argument and no EMI
				// details.
				paymentInitialization.initiateTransaction(handler,
						2, macAddress, amount,
						paymentType, null, "9000000000", 71.000001,
						17.000001, merchantRefNo, null, DeviceCommMode);

			} catch (RuntimeException e) {
				e.printStackTrace();
				alertMessage(e.getMessage());
			}
		}


	}

	/**
	 * Any RuntimeException is only logged; results from the SDK come back to the same handler as
	 * sales do.
	 */
	private void voidTransaction(String txnId) {
		try {

			/******Void Transaction******/
			new PaymentInitialization(getApplicationContext()).initiateVoidTransaction(handler,txnId);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built on the main thread while the activity is constructed, so messages are handled there
	 * and may touch views and dialogs.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			bluetoothOpen = true;

			// Codes 1001 and 1003 are handled as approval. The screen finishes and
			// TransactionDetails opens with the TransactionVO under "vo".
			if (msg.what == 1001 || msg.what == 1003) {
				TransactionVO txnVO = (TransactionVO) msg.obj;
				Intent i = new Intent(PaymentTransactionActivity.this, TransactionDetails.class);
				i.putExtra("vo", txnVO);
				Toast.makeText(PaymentTransactionActivity.this,"TRANSACTION APPROVED"+txnVO.getHostResponse().getTdrPercentage()+txnVO.getHostResponse().getIncentiveAmount(),Toast.LENGTH_LONG).show();
				finish();
				startActivity(i);
			} else if (msg.what == 1032 || msg.what == 1002 || msg.what == 1004) {
				TransactionVO txnVO = (TransactionVO) msg.obj;
				if (!(PaymentTransactionActivity.this).isFinishing()) {
					alertMessage("Transaction Status : "
							+ txnVO.getStatus());
				}

			} else if (msg.what == 2048) {
				// Let the user pick one of the EMV applications offered by the card
				ArrayList list = (ArrayList) msg.obj;
				emvList = (ListView) findViewById(R.id.application_list);
				emvList.setVisibility(View.VISIBLE);
				ArrayAdapter appListAdapter = new ArrayAdapter<>(PaymentTransactionActivity.this, android.R.layout.simple_list_item_1, list);
				emvList.setAdapter(appListAdapter);
				emvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (paymentInitialization != null) {

							// position is the row index in the list the SDK sent, so it selects
							// the matching application.
							paymentInitialization.getQposListener().executeSelectedEMVApplication(position);

							emvList.setVisibility(View.GONE);
						}
					}
				});
			} else if (msg.what == 1008) {
				if (!(PaymentTransactionActivity.this).isFinishing()) {
					alertMessage((String) msg.obj);
				}

			} else if (msg.what == -1) {
				if (!(PaymentTransactionActivity.this).isFinishing()) {
					alertMessage((String) msg.obj);
				}

			} else if (msg.what == 1034) {
				Toast.makeText(PaymentTransactionActivity.this,(String) msg.obj + "Pending status",Toast.LENGTH_LONG).show();

				finish();

			} else if (msg.what == -2) {
				Toast.makeText(PaymentTransactionActivity.this,(String) msg.obj,Toast.LENGTH_LONG).show();
			}
		}
	};



	/**
	 * Shows an alert dialog that closes this screen when confirmed.
	 * @param message
	 */
	public void alertMessage(String message) {
		AlertDialog.Builder builder;
		// The Material dialog theme exists only from API 21 (LOLLIPOP), so older devices use the
		// default builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("Alert")
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

}
