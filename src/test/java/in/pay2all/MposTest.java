/*
 * Tests the card-payment screens built on the card-reader SDK: activation, the paired-reader list
 * and the pay buttons it shows or hides, sale, EMI by bank list or by code, sale completion and
 * void, receipt sending, status lookup, remote key injection, and running with no Bluetooth
 * hardware or with Bluetooth turned off. Most tests start from mposWithReader, which enables a
 * Robolectric Bluetooth adapter with one bonded reader, opens MPOS and takes the activation start
 * it makes off the queue. The helpers then chain the screens: sale fills the amount and reference
 * and taps sale, and payWithCard picks the card's first application to reach TransactionDetails.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

import in.pay2all.MPOS.ActivationActivity;
import in.pay2all.MPOS.EmiPayment;
import in.pay2all.MPOS.EmipaymentwithCode;
import in.pay2all.MPOS.MPOS;
import in.pay2all.MPOS.PaymentTransactionActivity;
import in.pay2all.MPOS.RKIProcessActivity;
import in.pay2all.MPOS.SendSMSEmail;
import in.pay2all.MPOS.TransactionDetails;
import in.pay2all.MPOS.TransactionStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

/**
 * The card-payment screens against the card-reader SDK stand-in. Its licence check always refuses,
 * so MPOS starts ActivationActivity on every resume; the tests then drive MPOS directly.
 */
public class MposTest extends AppTestBase {
    /**
     * MAC is the bonded reader's address, which the key-injection result must repeat; READER is
     * its name as listed in the device spinner.
     */
    static final String MAC = "00:11:22:33:44:55", READER = "PNSOL Reader";
    /**
     * Both activation refusals end with this suffix after the merchant key.
     */
    static final String REFUSED = ": the licence server is not reachable";
    /**
     * The six payment buttons whose visibility changes with the device picked in the spinner.
     */
    static final int[] PAY_BUTTONS = {R.id.sale, R.id.cash_at_pos, R.id.emi, R.id.emi2, R.id.preauth, R.id.cashback};

    /** MPOS with a paired reader; its list is built when the user switches the radio to Bluetooth. */
    MPOS mposWithReader(boolean listed) {
        // The adapter is enabled before MPOS starts, since otherwise MPOS first asks to turn
        // Bluetooth on; the bonded set holds only the reader.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice reader = bt.getRemoteDevice(MAC);
        shadowOf(reader).setName(READER);
        shadowOf(bt).setBondedDevices(Collections.singleton(reader));
        MPOS mpos = start(MPOS.class);
        // getNextStartedActivity removes the ActivationActivity start from the queue, so later
        // checks on started activities see only what the test triggers.
        assertEquals(ActivationActivity.class.getName(), shadowOf(mpos).getNextStartedActivity().getComponent().getClassName());
        if (listed) {
            // Switching to USB and back to Bluetooth builds the device list; with listed false the
            // spinner stays unfilled and every pay button stays visible.
            click(mpos, R.id.radioUSB);
            click(mpos, R.id.radioBluetooth);
        }
        return mpos;
    }

    static void pick(MPOS mpos, int position) {
        ((Spinner) mpos.findViewById(R.id.paired_provider)).setSelection(position);
        idle();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the card's first EMV application on the payment screen and opens the details. */
    static TransactionDetails payWithCard(PaymentTransactionActivity pay) {
        ListView apps = pay.findViewById(R.id.application_list);
        // The card offers exactly two applications, credit first, and position 0 is chosen.
        assertEquals(2, apps.getCount());
        assertEquals("VISA CREDIT", apps.getItemAtPosition(0));
        assertEquals("VISA DEBIT", apps.getItemAtPosition(1));
        shadowOf(apps).performItemClick(0);
        idle();
        return follow(pay, TransactionDetails.class);
    }

    static TransactionDetails sale(MPOS mpos, String amount, String reference) {
        type(mpos, R.id.amount, amount);
        type(mpos, R.id.referanceno, reference);
        click(mpos, R.id.sale);
        return payWithCard(follow(mpos, PaymentTransactionActivity.class));
    }

    static String alert() {
        // Returns the message of the most recently shown AlertDialog, which is where the payment
        // screen reports the SDK's failures.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void activationIsRefusedAndTheHomeTileOpensMposBehindIt() throws Exception {
        signIn(USER, PASSWORD);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // else MPOS first asks to turn it on
        MainActivityNew home = start(MainActivityNew.class);
        click(home, R.id.ll_mpos); // without READ_PHONE_STATE the tile only asks for it
        Intent asked = shadowOf(home).getNextStartedActivity();
        // Without READ_PHONE_STATE the tap may start nothing or a permission request, but never
        // MPOS, so both null and another component pass.
        assertTrue(asked == null || !new ComponentName(home, MPOS.class).equals(asked.getComponent()));

        // With the permission granted, the second tap opens MPOS, which starts activation at once,
        // and that screen toasts the refusal for the default key.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        click(home, R.id.ll_mpos);
        MPOS mpos = follow(home, MPOS.class);
        ActivationActivity activation = follow(mpos, ActivationActivity.class);
        assertEquals("Account activation refused for merchant key YOUR_ACTIVATION_KEY" + REFUSED, toast());

        // Blank keys are refused on screen; typed keys reach the SDK, and its refusal names the
        // typed merchant key while activation stays open and starts nothing.
        click(activation, R.id.activate);
        assertEquals("Enter the key", toast());
        type(activation, R.id.merchantKey, "MK-7781");
        type(activation, R.id.partnerkey, "PK-1234");
        click(activation, R.id.activate);
        assertEquals("Account activation refused for merchant key MK-7781" + REFUSED, toast());
        assertNull(shadowOf(activation).getNextStartedActivity());
        assertFalse(activation.isFinishing());
    }

    @Test
    public void thePairedReaderIsListedAndPickingItOffersSaleAndCashAtPos() {
        MPOS mpos = mposWithReader(true);
        Spinner devices = mpos.findViewById(R.id.paired_provider);
        // The spinner holds the placeholder at position 0 and then one entry for each bonded
        // device.
        assertEquals(2, devices.getCount());
        assertEquals("Select Device", devices.getItemAtPosition(0));
        assertEquals(READER, devices.getItemAtPosition(1));

        // A picked reader shows only sale and cash at POS; going back to the placeholder hides all
        // six buttons.
        pick(mpos, 1);
        assertTrue(shown(mpos, R.id.sale) && shown(mpos, R.id.cash_at_pos));
        for (int id : new int[] {R.id.emi, R.id.emi2, R.id.preauth, R.id.cashback}) assertFalse(shown(mpos, id));
        pick(mpos, 0);
        for (int id : PAY_BUTTONS) assertFalse(shown(mpos, id));
    }

    @Test
    public void aSaleWithNoReaderPickedEndsInTheSdksAlert() {
        MPOS mpos = mposWithReader(false);
        for (int id : PAY_BUTTONS) assertTrue(shown(mpos, id)); // no list built yet, so nothing is hidden
        // An empty amount is caught by the EditText error and opens nothing; with an amount the
        // payment screen opens, but with no reader picked the SDK's alert reports no device and
        // the application list stays hidden.
        click(mpos, R.id.sale);
        assertEquals("Please Enter The Amount", error(mpos, R.id.amount).toString());
        type(mpos, R.id.amount, "250");
        click(mpos, R.id.sale);
        PaymentTransactionActivity pay = follow(mpos, PaymentTransactionActivity.class);
        assertEquals("Device not connected", alert());
        assertFalse(shown(pay, R.id.application_list));
    }

    @Test
    public void aSaleShowsItsDetailsAndTheReceiptIsSentOnlyToValidAddresses() {
        MPOS mpos = mposWithReader(true);
        pick(mpos, 1);
        TransactionDetails details = sale(mpos, "1500", "");
        // The host response inside the TransactionVO extra supplies the RRN and transaction id the
        // screen must print; the amount 1500 is shown with two decimals.
        HostResponse sold = ((TransactionVO) details.getIntent().getSerializableExtra("vo")).getHostResponse();
        View root = details.getWindow().getDecorView();
        assertEquals("Card Holder : TEST CARDHOLDER", text(root, R.id.textview_cardholder));
        assertEquals("Card number end with : XXXXXXXXXXXX4021", text(root, R.id.textview_card_number));
        assertEquals("Card : VISA CREDIT", text(root, R.id.textview_card));
        assertEquals("RRN : " + sold.getRRN(), text(root, R.id.textview_rrn));
        assertEquals("Transaction id : " + sold.getTransactionId(), text(root, R.id.textview_transaction_id));
        assertEquals("Amount : Rs 1500.00", text(root, R.id.textview_amount));

        click(details, R.id.send);
        SendSMSEmail receipt = follow(details, SendSMSEmail.class);
        // Each row is {mobile, email, expected toast}: both blank, a five-digit mobile, and a
        // valid mobile with an incomplete email.
        String[][] refused = {{"", "", "Enter Mobile No / E-Mail ID"}, {"98765", "", "Enter valid Mobile No. "},
                {"9876543210", "ravi@", "Enter valid E-Mail Id"}};
        for (String[] c : refused) {
            type(receipt, R.id.sms, c[0]);
            type(receipt, R.id.email, c[1]);
            click(receipt, R.id.send);
            assertEquals(c[2], toast());
            assertFalse(receipt.isFinishing()); // the SDK's answer, success or not, would close it
        }
        // The mobile field still holds the valid number from the last row, so the valid email
        // completes the send and the screen closes.
        type(receipt, R.id.email, "ravi@example.com");
        click(receipt, R.id.send);
        assertEquals("success", toast());
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void emiListsTheBanksAndTenuresAndPaysTheChosenOption() {
        MPOS mpos = mposWithReader(true);
        pick(mpos, 1);
        // MPOS offers EMI only until a reader is picked, and then passes no reader, so the payment
        // could only fail with "Device not connected". The test shows the button again to pay on
        // the picked reader.
        assertFalse(shown(mpos, R.id.emi));
        mpos.findViewById(R.id.emi).setVisibility(View.VISIBLE);
        // 2800 lies between the two minimums checked below: under the 3000.00 of the bank at
        // position 1 and over the 2500.00 of the bank at position 2.
        type(mpos, R.id.amount, "2800");
        click(mpos, R.id.emi);
        EmiPayment emi = follow(mpos, EmiPayment.class);

        Spinner banks = emi.findViewById(R.id.emi_banks_spinner);
        String[] names = {"Select Bank", "HDFC Bank", "ICICI Bank", "Axis Bank"};
        assertEquals(names.length, banks.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((AcquirerEmiDetailsVO) banks.getItemAtPosition(i)).getAcquirerName());
        }
        ListView tenures = emi.findViewById(R.id.emi_listplans);
        banks.setSelection(1);
        idle();
        // Below the minimum the screen shows the minimum text, hides the tenure list and never
        // sets an adapter on it.
        assertEquals("Minimum amount for HDFC Bank is Rs 3000.00", text(emi.getWindow().getDecorView(), R.id.txtBankMinimum));
        assertTrue(shown(emi, R.id.txtBankMinimum));
        assertFalse(shown(emi, R.id.emi_listplans));
        assertNull(tenures.getAdapter());

        banks.setSelection(2); // ICICI Bank, minimum 2500.00
        idle();
        assertFalse(shown(emi, R.id.txtBankMinimum));
        assertTrue(shown(emi, R.id.emi_listplans));
        assertEquals(4, tenures.getCount());
        // Choosing the second of the four tenures finishes EmiPayment and opens the payment screen
        // with paymentType EMI and that tenure's option, code 2-06, in the vo extra.
        shadowOf(tenures).performItemClick(1);
        idle();
        assertTrue(emi.isFinishing());

        PaymentTransactionActivity pay = follow(emi, PaymentTransactionActivity.class);
        assertEquals("EMI", pay.getIntent().getStringExtra("paymentType"));
        AcquirerEmiDetailsVO option = (AcquirerEmiDetailsVO) pay.getIntent().getSerializableExtra("vo");
        assertEquals("2-06", option.getPaymentOptionCode());
        TransactionDetails details = payWithCard(pay);
        assertEquals("Amount : Rs 2800.00", text(details.getWindow().getDecorView(), R.id.textview_amount));
    }

    @Test
    public void emiByCodeNeedsACodeAndShowsTheSdksRefusalOfABadOne() {
        MPOS mpos = mposWithReader(true);
        pick(mpos, 1);
        mpos.findViewById(R.id.emi2).setVisibility(View.VISIBLE); // hidden once a reader is picked, as for EMI
        type(mpos, R.id.amount, "3500");
        click(mpos, R.id.emi2);
        EmipaymentwithCode byCode = follow(mpos, EmipaymentwithCode.class);
        // A blank code sets the field error and starts nothing.
        click(byCode, R.id.pay);
        assertEquals("Please Enter The Payment Option Code", error(byCode, R.id.payment_code).toString());
        assertNull(shadowOf(byCode).getNextStartedActivity());

        type(byCode, R.id.payment_code, "1-06");
        click(byCode, R.id.pay);
        PaymentTransactionActivity pay = follow(byCode, PaymentTransactionActivity.class);
        assertEquals("EMI", pay.getIntent().getStringExtra("paymentType"));
        assertEquals("1-06", pay.getIntent().getStringExtra("paymentcode"));
        assertEquals("Amount : Rs 3500.00", text(payWithCard(pay).getWindow().getDecorView(), R.id.textview_amount));

        // MPOS is reused for a second attempt, and the button is still visible from the earlier
        // setVisibility call; a code without the dashed form still opens the payment screen, where
        // the SDK's alert refuses it and no application list appears.
        click(mpos, R.id.emi2);
        byCode = follow(mpos, EmipaymentwithCode.class);
        type(byCode, R.id.payment_code, "16");
        click(byCode, R.id.pay);
        pay = follow(byCode, PaymentTransactionActivity.class);
        assertEquals("Invalid payment option code 16", alert());
        assertFalse(shown(pay, R.id.application_list));
    }

    @Test
    public void saleCompletionAndVoidReachTheSdkAndTheStatusShowsTheVoid() {
        MPOS mpos = mposWithReader(true);
        pick(mpos, 1);
        // The reference INV-7001 is what the status lookup at the end searches for.
        TransactionDetails details = sale(mpos, "1200", "INV-7001");
        String rrn = ((TransactionVO) details.getIntent().getSerializableExtra("vo")).getHostResponse().getRRN();
        // The details reply shows both buttons and the void reference with the sale they act on.
        assertTrue(shown(details, R.id.sale_completion) && shown(details, R.id.void_bt) && shown(details, R.id.void_ref_no));

        click(details, R.id.sale_completion);
        assertEquals("Success", toast());
        // The first void shows the SDK's JSON reply with status VOIDED and the amount as 1200.00;
        // a second void is refused as already voided and closes the details screen.
        click(details, R.id.void_bt);
        String voided = text(details.getWindow().getDecorView(), R.id.transactionresponse);
        assertTrue(voided, voided.startsWith("Void Data\n") && voided.contains("\"statusText\" : \"VOIDED\""));
        assertTrue(voided, voided.contains("\"amount\" : \"1200.00\""));
        click(details, R.id.void_bt);
        assertEquals("Transaction " + rrn + " is already voided", toast());
        assertTrue(details.isFinishing());

        // The status lookup finds the sale by its reference and reports the void, then its RRN and
        // amount.
        click(mpos, R.id.trxn_status);
        TransactionStatus status = follow(mpos, TransactionStatus.class);
        type(status, R.id.reference_no, "INV-7001");
        click(status, R.id.check_status);
        String shownStatus = text(status.getWindow().getDecorView(), R.id.status_result);
        assertTrue(shownStatus, shownStatus.startsWith("Status : VOIDED\n"));
        assertTrue(shownStatus, shownStatus.endsWith("\nRRN : " + rrn + "\nAmount : Rs 1200.00"));
    }

    @Test
    public void withoutBluetoothHardwareMposStillRunsAndSwitchesToBluetooth() {
        // With Bluetooth unsupported the default adapter is null; MPOS must still start, build its
        // Bluetooth list and keep both radio switches working.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertNull(BluetoothAdapter.getDefaultAdapter());
        MPOS mpos = start(MPOS.class);
        assertEquals(ActivationActivity.class.getName(), shadowOf(mpos).getNextStartedActivity().getComponent().getClassName());
        click(mpos, R.id.radioUSB);
        click(mpos, R.id.radioBluetooth); // the Bluetooth list of a device without Bluetooth
        assertTrue(((RadioButton) mpos.findViewById(R.id.radioBluetooth)).isChecked());
        click(mpos, R.id.radioUSB);
        // A detach broadcast carrying a blank UsbDevice moves the radio back to Bluetooth without
        // finishing MPOS.
        Intent detached = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, Shadow.newInstanceOf(UsbDevice.class));
        mpos.sendBroadcast(detached); // unplugging the reader switches back to Bluetooth
        idle();
        assertTrue(((RadioButton) mpos.findViewById(R.id.radioBluetooth)).isChecked());
        assertFalse(mpos.isFinishing());
    }

    @Test
    public void aSaleStartsOnceTheUserTurnsBluetoothOnInThePrompt() {
        MPOS mpos = mposWithReader(true);
        pick(mpos, 1);
        // Bluetooth is turned off after the reader is picked, so the payment screen asks for it to
        // be enabled instead of listing applications.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        type(mpos, R.id.amount, "900");
        click(mpos, R.id.sale);
        // The payment screen is built from MPOS's started intent through a controller, so the test
        // can pause and resume it by hand.
        ActivityController<PaymentTransactionActivity> opened = Robolectric.buildActivity(PaymentTransactionActivity.class,
                shadowOf(mpos).getNextStartedActivity()).setup();
        idle();
        PaymentTransactionActivity pay = opened.get();
        Intent prompt = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        assertFalse(shown(pay, R.id.application_list));

        opened.pause(); // the prompt is a dialog over the screen, which is paused but not stopped
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The OK result is delivered while the screen is paused and Bluetooth is already on;
        // resuming then lets the sale go on to the card's applications.
        shadowOf(pay).receiveResult(prompt, Activity.RESULT_OK, null);
        opened.resume();
        idle();
        assertEquals("Amount : Rs 900.00", text(payWithCard(pay).getWindow().getDecorView(), R.id.textview_amount));
    }

    @Test
    public void rkiAndStatusShowTheSdksRefusals() {
        MPOS mpos = mposWithReader(true);
        // Without a picked reader, key injection fails with the SDK's not-connected text, both in
        // the result field and as a toast.
        click(mpos, R.id.rki);
        RKIProcessActivity rki = follow(mpos, RKIProcessActivity.class);
        click(rki, R.id.start_rki);
        assertEquals("Device not connected", text(rki.getWindow().getDecorView(), R.id.rki_result));
        assertEquals("Device not connected", toast());

        pick(mpos, 1);
        click(mpos, R.id.rki);
        rki = follow(mpos, RKIProcessActivity.class);
        click(rki, R.id.start_rki);
        // With the reader picked, the result names its MAC and a key serial made of a fixed
        // sixteen-character prefix and four hex digits.
        assertTrue(text(rki.getWindow().getDecorView(), R.id.rki_result)
                .matches("Remote key injection completed on " + MAC + ", key serial FFFF001122334455[0-9A-F]{4}"));

        click(mpos, R.id.trxn_status);
        TransactionStatus status = follow(mpos, TransactionStatus.class);
        // A blank reference sets the field error and leaves the result empty; an unknown reference
        // shows the SDK's not-found text.
        click(status, R.id.check_status);
        assertEquals("Please Enter The Reference Number", error(status, R.id.reference_no).toString());
        assertEquals("", text(status.getWindow().getDecorView(), R.id.status_result));
        type(status, R.id.reference_no, "INV-404");
        click(status, R.id.check_status);
        assertEquals("No transaction found for reference INV-404", text(status.getWindow().getDecorView(), R.id.status_result));
    }
}
