/*
 * Lets the user pick an EMI bank and tenure before a payment. onCreate reads the amount, device
 * address and communication mode from the intent and requests the bank list. The handler fills the
 * spinner with it, and selecting a bank either hides the plan list or requests that bank's
 * tenures. seectedbankhandler shows those tenures in a list. Tapping a tenure forwards it with the
 * received extras to PaymentTransactionActivity and closes this screen.
 */
package in.pay2all.MPOS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;

import in.pay2all.R;

import java.util.ArrayList;

public class EmiPayment extends Activity implements
    AdapterView.OnItemSelectedListener, PaymentTransactionConstants, AdapterView.OnItemClickListener {
  private Spinner EmispinnerSelectProvider;
  /**
   * These keys are used both to read the incoming intent and to write the outgoing one, so both
   * activities must agree on them.
   */
  private static String MAC_ADDRESS = "macAddress";
  private static String DEVICE_COMMUNICATION_MODE = "transactionmode";
  private int deviceCommMode;
  private ListView emilist;
  private PaymentInitialization initialization;
  private String amount;
  private ArrayList<AcquirerEmiDetailsVO> acquirerBanksList;
  private String deviceMACAddress;
  private TextView txtBankMinimum;
  LinearLayout emititle;

  private final Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      if (msg.what == 1018) {
        // The bank list is kept in a field because onItemSelected reads minimum amounts from it by
        // position, which matches the adapter built from the same list.
        acquirerBanksList = (ArrayList<AcquirerEmiDetailsVO>) msg.obj;
        AcquirerBanksListAdapter acquirerBanksListAdapter = new AcquirerBanksListAdapter(
            EmiPayment.this, R.layout.custom_spinner_mpos,
            acquirerBanksList);
        EmispinnerSelectProvider.setAdapter(acquirerBanksListAdapter);
      }

      if (msg.what == 1019) {
        Toast.makeText(getApplicationContext(),
            msg.obj.toString(), Toast.LENGTH_LONG).show();
      }
    };
  };

  /**
   * Get Emi list based on selected bank
   */
  private final Handler seectedbankhandler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      if (msg.what == 1018) {
        // Items in this list are later cast to AcquirerEmiDetailsVO in onItemClick, so every entry
        // must be of that type.
        ArrayList emiOptions = (ArrayList) msg.obj;
        EmiListAdapter emilistadapter = new EmiListAdapter(EmiPayment.this, R.layout.emi_options_mpos, emiOptions);
        emilist.setAdapter(emilistadapter);
        // The click listener is set only once tenures have arrived, so the list cannot be tapped
        // before it has content.
        emilist.setOnItemClickListener(EmiPayment.this);
      }

      if (msg.what == 1019) {
        Toast.makeText(getApplicationContext(),
            msg.obj.toString(), Toast.LENGTH_LONG).show();
      }
    };
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.emipayment_mpos);
    deviceCommMode = getIntent().getIntExtra(DEVICE_COMMUNICATION_MODE, 0);
    emititle = (LinearLayout) findViewById(R.id.emititle);
    deviceMACAddress = getIntent().getStringExtra(MAC_ADDRESS);
    emilist = ((ListView) findViewById(R.id.emi_listplans));
    this.initialization = new PaymentInitialization(getApplicationContext());
    // handler reads EmispinnerSelectProvider, which is only assigned on the next line, so the
    // spinner must be set before the reply is handled.
    initialization.getEMIBankList(handler);
    this.EmispinnerSelectProvider = ((Spinner) findViewById(R.id.emi_banks_spinner));

    EmispinnerSelectProvider.setOnItemSelectedListener(this);
    this.amount = getIntent().getStringExtra("amount");
    txtBankMinimum = (TextView) findViewById(R.id.txtBankMinimum);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view,
                             int position, long id) {
    AcquirerEmiDetailsVO acquirerEmiDetailsVO = (AcquirerEmiDetailsVO) parent
        .getItemAtPosition(position);
    // An entry with acquirer id 0 hides the plan list, its title and the minimum message, and no
    // tenure request is made.
    if (acquirerEmiDetailsVO.getAcquirerId() == 0) {
      emilist.setVisibility(View.GONE);
      emititle.setVisibility(View.GONE);
      txtBankMinimum.setVisibility(View.GONE);
    } else {
      // amount must be a numeric string or parseDouble throws. Example: amount "1500" with a bank
      // minimum of 3000 shows the minimum message and hides the plans; amount "5000" hides the
      // message and requests tenures.
      if (Double.parseDouble(amount) < acquirerBanksList.get(position).getMinBankAmount()) {
        txtBankMinimum.setVisibility(View.VISIBLE);
        txtBankMinimum.setText("Minimum amount for "
            + acquirerBanksList.get(position).getAcquirerName()
            + " is "
            + Utils.getRupeeAmount(acquirerBanksList.get(position)
            .getMinBankAmount()));
        emititle.setVisibility(View.GONE);
        emilist.setVisibility(View.GONE);
      } else {
        txtBankMinimum.setVisibility(View.GONE);
        emilist.setVisibility(View.VISIBLE);
        emititle.setVisibility(View.VISIBLE);
        // The plan list is shown before the tenures arrive; it gets its adapter once
        // seectedbankhandler receives the reply.
        initialization.getSelectedBankEMITenureList(seectedbankhandler, amount, acquirerEmiDetailsVO);
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View selectedItemView,
                          int position, long id) {
    AcquirerEmiDetailsVO emi_option = (AcquirerEmiDetailsVO) parent
        .getItemAtPosition(position);
    Intent paymentTransactionIntent = new Intent(EmiPayment.this, PaymentTransactionActivity.class);
    paymentTransactionIntent.putExtra(MAC_ADDRESS, deviceMACAddress);
    paymentTransactionIntent.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
    // The chosen tenure item travels as the "vo" extra, with "EMI" as the payment type and the
    // original amount string passed through unchanged.
    paymentTransactionIntent.putExtra("vo", emi_option);
    paymentTransactionIntent.putExtra("paymentType", "EMI");
    paymentTransactionIntent.putExtra("paymentcode", "emilist");
    paymentTransactionIntent.putExtra("amount", amount);

    startActivity(paymentTransactionIntent);
    // Finishing removes this screen, so going back from the transaction does not return to the
    // plan choice.
    finish();
  }
}
