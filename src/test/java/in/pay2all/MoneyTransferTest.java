/*
 * Exercises the money-transfer flow: sender lookup and registration, the add-beneficiary form with
 * its bank sheet, account-name check and OTP dialog, and sending from a saved beneficiary through
 * review to the receipt. It also covers the failure paths when the server is stopped or answers a
 * 500 with no body. The OTP never appears on screen, so addBeneficiaryAndReadOtp captures standard
 * output around the Add tap and parses the line the server prints; pickBank and refused wrap the
 * bank sheet and the local form checks. Server state is read directly through call with the
 * session token for the report, the profile balance and the beneficiary list.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.pay2all.Money_Transfer.Add_benificiary_Fragment;
import in.pay2all.Money_Transfer.Money_Transfer;
import in.pay2all.Money_Transfer.Receipt;
import in.pay2all.Money_Transfer.Send_Money;
import in.pay2all.Money_Transfer.Sender_allready_Register;
import in.pay2all.Operators.BankListBottomSheet3DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyTransferTest extends AppTestBase {
    /**
     * SENDER is both the sender mobile and, in the second test, a valid ten-digit beneficiary
     * mobile; the printed OTP line must name it as the sender. ACCOUNT is the twelve-digit account
     * typed into every add form.
     */
    private static final String SENDER = "9988776655", ACCOUNT = "123456789012";
    // get_name's answer for ACCOUNT: its digit sum 48 picks the stand-in's first account name.
    private static final String HOLDER = "Suresh Patil";

    @Test
    public void aNewSenderAddsABeneficiaryWithTheOtpAndSendsMoneyShownOnTheReceipt() throws Exception {
        signIn(USER, PASSWORD);
        MainActivityNew home = start(MainActivityNew.class);
        click(home, R.id.button_send);
        Money_Transfer sender = follow(home, Money_Transfer.class);
        type(sender, R.id.edittext_sender_number, SENDER);
        click(sender, R.id.button_sender_submit);
        // An unknown sender is not forwarded on the first submit; instead the form reveals the
        // name field and waits for a second submit with a name.
        assertNull(shadowOf(sender).getNextStartedActivity());
        assertEquals(View.VISIBLE, sender.findViewById(R.id.edittext_sender_name).getVisibility());
        type(sender, R.id.edittext_sender_name, "Mohan Das");
        click(sender, R.id.button_sender_submit);

        Sender_allready_Register register = follow(sender, Sender_allready_Register.class);
        // A newly registered sender has no beneficiaries, so the empty-list panel is shown.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_contain_norecepient_found).getVisibility());
        click(register, R.id.button_add_new);
        // Choosing position 1 in the sheet fills the bank name and its IFSC and reveals the
        // account section.
        pickBank(register, 1);
        assertEquals("HDFC Bank", text(register.getWindow().getDecorView(), R.id.textview_bank_name));
        assertEquals("HDFC0000001", text(register.getWindow().getDecorView(), R.id.edittext_ifscode));
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_bank_detail).getVisibility());
        type(register, R.id.edittext_bankaccountnumber, ACCOUNT);
        // Verifying the account fills the beneficiary name from the server's answer for ACCOUNT.
        click(register, R.id.button_verify_account);
        assertEquals(HOLDER, text(register.getWindow().getDecorView(), R.id.edittext_name));

        String otp = addBeneficiaryAndReadOtp(register);
        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) otpDialog.findViewById(R.id.edittext_otp)).setText(otp);
        otpDialog.findViewById(R.id.button_submit).performClick();
        idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(otpDialog.isShowing());
        assertEquals("Beneficiary successfully added", text(done.getWindow().getDecorView(), R.id.textview_message));
        done.findViewById(R.id.button_ok).performClick();
        idle();

        // After OK the list shows the new beneficiary first; the row's send button opens
        // Send_Money for that beneficiary.
        View row = ((RecyclerView) register.findViewById(R.id.recyclerview_benificiary)).getChildAt(0);
        assertEquals(HOLDER, text(row, R.id.textview_beneficiary_name));
        assertEquals("HDFC Bank", text(row, R.id.textview_beneficiary_bank));
        assertEquals(ACCOUNT, text(row, R.id.textview_beneficiary_account));
        row.findViewById(R.id.button_beneficiary_send).performClick();
        idle();

        Send_Money send = follow(register, Send_Money.class);
        assertEquals(HOLDER, text(send.getWindow().getDecorView(), R.id.textView_send_money_beneficiary_name));
        click(send, R.id.button_send_money_send_now); // no amount yet: refused, nothing sent
        assertEquals("Please enter amount", toast());
        assertNull(shadowOf(send).getNextStartedActivity());
        // The balance is read from the server to show that the refused attempt debited nothing.
        assertEquals("5000.00", profile().getString("balance"));
        type(send, R.id.editText_send_money_amount, "1500");
        click(send, R.id.radiobutton_neft);
        click(send, R.id.button_send_money_send_now);

        // The receipt is reached by following Send_Money to Review_Activity and then
        // Review_Activity to Receipt, with no tap on the review screen.
        Receipt receipt = follow(follow(send, Review_Activity.class), Receipt.class);
        View r = receipt.getWindow().getDecorView();
        // The transaction id is taken from the first entry of the server's report, so the receipt
        // must show the id of this very transfer.
        String tid = new JSONObject(call("GET", "vapp/reports", token(), null))
                .getJSONArray("results").getJSONObject(0).getString("txnid");
        assertEquals("Transaction id : " + tid, text(r, R.id.textView_receipet_transaction_id));
        assertTrue(text(r, R.id.textView_receipet_transaction_date_time)
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("Success", text(r, R.id.textView_receipet_transaction_status));
        assertTrue(text(r, R.id.textView_receipet_reference_number).matches("Bank reference number : \\d{12}"));
        assertEquals("Account number : " + ACCOUNT, text(r, R.id.textView_receipet_account_number));
        assertEquals("Transaction mode : NEFT", text(r, R.id.textView_receipet_transaction_mode));
        // The customer line has no space after its first colon and ends with the amount exactly as
        // typed, 1500 without decimals.
        assertEquals("Customer id :" + SENDER + "\nName : " + HOLDER + "\nAmount : 1500",
                text(r, R.id.textView_receipet_customer_id));
        // 5000.00 minus the 1500 sent leaves 3500.00 on the server.
        assertEquals("3500.00", profile().getString("balance"));
    }

    @Test
    public void theAddFormRefusesMissingFieldsAndAWrongOtpAddsNoBeneficiary() throws Exception {
        signIn(USER, PASSWORD);
        // Registering the sender through the API first makes the sender submit go straight on to
        // Sender_allready_Register.
        call("POST", "dmr/v2/sender", token(), "mobile_number=" + SENDER + "&name=Mohan%20Das");
        Add_benificiary_Fragment.bank_code = ""; // no bank chosen yet in this process
        Money_Transfer sender = start(Money_Transfer.class);
        type(sender, R.id.edittext_sender_number, SENDER); // already registered: straight on
        click(sender, R.id.button_sender_submit);
        Sender_allready_Register register = follow(sender, Sender_allready_Register.class);
        click(register, R.id.button_add_new);

        // Each refused tap below has exactly one blank or invalid field, in the order the form
        // checks them: bank, account number, name, mobile, then mobile length.
        refused(register, "Please select bank name");
        pickBank(register, 0);
        refused(register, "Please enter bank account number");
        type(register, R.id.edittext_bankaccountnumber, ACCOUNT);
        refused(register, "Please enter beneficiary name");
        type(register, R.id.edittext_name, HOLDER);
        // The mobile field is cleared explicitly so that its check sees an empty value.
        type(register, R.id.edittext_beneficiary_mobile, "");
        refused(register, "Please enter beneficiary mobile number");
        type(register, R.id.edittext_beneficiary_mobile, "98765");
        // A five-digit number such as 98765 is refused as invalid rather than as empty.
        refused(register, "Please enter a valid beneficiary mobile number");

        type(register, R.id.edittext_beneficiary_mobile, SENDER);
        String otp = addBeneficiaryAndReadOtp(register);
        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) otpDialog.findViewById(R.id.edittext_otp))
                .setText(String.format("%06d", (Integer.parseInt(otp) + 1) % 1_000_000));
        otpDialog.findViewById(R.id.button_submit).performClick();
        idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Something went wrong, try again later", text(error.getWindow().getDecorView(), R.id.textview_message));
        ImageView icon = error.findViewById(R.id.imageview_messase_image);
        // The error dialog must carry the error icon, checked through the resource id the drawable
        // was created from.
        assertEquals(R.drawable.error_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        error.findViewById(R.id.button_ok).performClick();
        idle();
        assertFalse(error.isShowing());
        // Once the dialog is dismissed, the beneficiary list is asked for on the server rather
        // than read from the screen.
        assertEquals("2", new JSONObject(call("POST", "dmr/v2/get_all_beneficiary", token(),
                "mobile_number=" + SENDER)).getString("status"));
    }

    @Test
    public void theBeneficiaryRequestsFailWithoutACrashWhenTheServerIsUnreachableOrAnswersWithoutABody() throws Exception {
        signIn(USER, PASSWORD);
        call("POST", "dmr/v2/sender", token(), "mobile_number=" + SENDER + "&name=Mohan%20Das");
        Money_Transfer sender = start(Money_Transfer.class);
        type(sender, R.id.edittext_sender_number, SENDER);
        click(sender, R.id.button_sender_submit);
        Sender_allready_Register register = follow(sender, Sender_allready_Register.class);
        View form = register.getWindow().getDecorView();
        click(register, R.id.button_add_new);
        pickBank(register, 1);
        type(register, R.id.edittext_bankaccountnumber, ACCOUNT);
        type(register, R.id.edittext_name, HOLDER);
        // The OTP is obtained while the server still runs and is typed but not submitted, so the
        // same dialog can be submitted later against a stopped server and then against body-less
        // replies.
        String otp = addBeneficiaryAndReadOtp(register);
        AlertDialog otpDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) otpDialog.findViewById(R.id.edittext_otp)).setText(otp);

        // With the server stopped, the add request must end with its progress dialog closed and no
        // further dialog or crash.
        server.stop();
        click(register, R.id.button_add_benificiary);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // progress closed, nothing more
        click(register, R.id.button_verify_account);
        assertEquals("", text(form, R.id.edittext_name)); // as for any reply without a name

        serverAnswersWithoutBody(500);
        // The name is typed again because the failed verify left the field blank.
        type(register, R.id.edittext_name, HOLDER);
        click(register, R.id.button_add_benificiary);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(register, R.id.button_verify_account);
        assertEquals("", text(form, R.id.edittext_name));
        // The OTP submit shows the generic error in a dialog, while the saved-list button shows
        // the same text as a toast.
        otpDialog.findViewById(R.id.button_submit).performClick();
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong, try again later", text(error.getWindow().getDecorView(), R.id.textview_message));
        error.findViewById(R.id.button_ok).performClick();
        click(register, R.id.button_saved);
        assertEquals("Something went wrong, try again later", toast());
    }

    @Test
    public void aFailedTransferStaysOnItsFormAndAReceiptWithoutTimestampStillOpens() throws Exception {
        signIn(USER, PASSWORD);
        // Send_Money is opened directly with hand-built extras, so no sender or beneficiary has to
        // exist on the server.
        Intent intent = new Intent(context, Send_Money.class).putExtra("beneficiary_name", HOLDER)
                .putExtra("bank", "HDFC Bank").putExtra("account_number", ACCOUNT).putExtra("sender_number", SENDER)
                .putExtra("senderid", "1001").putExtra("recepinet_id", "5001");
        Send_Money send = Robolectric.buildActivity(Send_Money.class, intent).setup().get();
        type(send, R.id.editText_send_money_amount, "1500");
        // Both an unreachable server and a body-less 500 must close the progress dialog and leave
        // Send_Money without starting the review screen.
        server.stop();
        click(send, R.id.button_send_money_send_now);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(send).getNextStartedActivity());
        serverAnswersWithoutBody(500);
        click(send, R.id.button_send_money_send_now);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(send).getNextStartedActivity());

        // The receipt data carries only a transaction id and no timestamp; the date field must
        // come out blank rather than stopping the screen from opening.
        intent = new Intent(context, Receipt.class).putExtra("data", "{\"tid\":\"77\"}")
                .putExtra("name", HOLDER).putExtra("amount", "1500");
        View r = Robolectric.buildActivity(Receipt.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Transaction id : 77", text(r, R.id.textView_receipet_transaction_id));
        assertEquals("", text(r, R.id.textView_receipet_transaction_date_time).trim());
    }

    /** Opens the bank sheet from the add form, checks it lists the stand-in's banks, and picks one. */
    private static void pickBank(Sender_allready_Register register, int position) {
        click(register, R.id.rl_bank);
        // The sheet is looked up among the activity's fragments after the tap; if more than one
        // matches, the last one is used.
        BankListBottomSheet3DialogFragment sheet = null;
        for (Fragment f : register.getSupportFragmentManager().getFragments())
            if (f instanceof BankListBottomSheet3DialogFragment) sheet = (BankListBottomSheet3DialogFragment) f;
        ListView list = sheet.getDialog().findViewById(R.id.listview_items);
        String[] banks = {"State Bank of India", "HDFC Bank", "ICICI Bank", "Axis Bank"};
        // The sheet must list exactly these four banks in this order before the pick.
        assertEquals(banks.length, list.getAdapter().getCount());
        for (int i = 0; i < banks.length; i++) assertEquals(banks[i], list.getAdapter().getItem(i));
        // The view is passed as null, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        idle();
        // Picking a row must dismiss the sheet, so the form is in front again for the next step.
        assertFalse(sheet.isAdded());
    }

    /** Taps "Add beneficiary" and returns the OTP the stand-in printed for it. */
    private static String addBeneficiaryAndReadOtp(Sender_allready_Register register) {
        // System.out is swapped for an autoflushing stream that writes every byte both to the
        // original console and to the in-memory copy; the finally block puts the original back
        // even if the tap throws.
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                copy.write(b);
            }
        }, true));
        try {
            click(register, R.id.button_add_benificiary);
        } finally {
            System.setOut(out);
        }
        // The printed line has the shape "OTP for beneficiary <id> (<sender>): <six digits>";
        // group 2 must equal SENDER, and group 3 is returned.
        Matcher m = Pattern.compile("OTP for beneficiary (\\d+) \\((\\d+)\\): (\\d{6})").matcher(copy.toString());
        assertTrue("no OTP printed: " + copy, m.find());
        assertEquals(SENDER, m.group(2));
        // The OTP dialog's input must already be visible, so callers can type into the latest
        // dialog straight away.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edittext_otp).isShown());
        return m.group(3);
    }

    /** Taps "Add beneficiary", expecting the toast and no request (no new progress dialog). */
    private static void refused(Sender_allready_Register register, String message) {
        // A request would open a new progress dialog, so the latest dialog staying the same object
        // proves that nothing was sent.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(register, R.id.button_add_benificiary);
        assertEquals(message, toast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
