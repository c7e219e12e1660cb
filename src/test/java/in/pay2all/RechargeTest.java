/*
 * Drives the nine bill and recharge forms end to end against the test server under Robolectric.
 * Each form is opened from its home tile, an operator is picked from the bottom sheet, number and
 * amount are typed and pay is tapped. The test then compares the sheet's names with the server's
 * operators of that type, and checks the result screen, the server balance and the newest report
 * row. Other tests check that invalid input is refused on the form, and that a stopped server or a
 * reply without a body keeps the form open with a toast. operatorsOfType and reports read the
 * server through call with the signed-in token.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import in.pay2all.Operators.BottomSheet3DialogFragment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestBase {

    /** The nine payment tiles of the home: tile, form it opens, operator type. */
    private static final Object[][] FORMS = {
            {R.id.ll_mobile, Mobile_Recharge.class, "1"}, {R.id.ll_dth, DTH_recharges.class, "2"},
            {R.id.ll_datacard, Datacard__Recharge.class, "3"}, {R.id.ll_postpaid, Postpaid.class, "4"},
            {R.id.ll_electricity, Electricity.class, "5"}, {R.id.ll_telephone, Telephone.class, "6"},
            {R.id.ll_water, Water.class, "7"}, {R.id.ll_gas, Gas.class, "8"}, {R.id.ll_wallet, Wallet.class, "9"}};

    @Test
    public void eachHomeTileOpensItsFormAndPaysAnOperatorOfItsType() throws Exception {
        signIn(USER, PASSWORD);
        MainActivityNew home = start(MainActivityNew.class);
        BigDecimal balance = new BigDecimal("5000.00");
        for (int i = 0; i < FORMS.length; i++) {
            // FORMS rows hold the tile id, the form class and the operator type as Objects, so
            // each field is cast back here.
            Class<? extends AppCompatActivity> cls = (Class<? extends AppCompatActivity>) FORMS[i][1];
            // For i = 0 the number is "9800000010" and the amount "10"; both grow by one per tile,
            // giving ten-digit numbers and amounts from 10 to 18.
            String type = (String) FORMS[i][2], number = "98000000" + (10 + i), amount = String.valueOf(10 + i);
            click(home, (Integer) FORMS[i][0]);
            AppCompatActivity form = follow(home, cls);

            // Index -1 taps the last operator, and the full list is kept for comparison with the
            // server.
            List<String> offered = pickOperator(form, -1);
            assertEquals(cls.getSimpleName(), operatorsOfType(type), offered);
            String picked = offered.get(offered.size() - 1);
            assertEquals(picked, text(form.getWindow().getDecorView(), R.id.textview_operator));

            // Mobile_Recharge has its own field and button ids; the other eight forms share the
            // data card ids.
            boolean mobileLayout = form instanceof Mobile_Recharge;
            type(form, mobileLayout ? R.id.edittext_10_digit_mobileno : R.id.editText_datacard_recharge_valide_number, number);
            type(form, mobileLayout ? R.id.edittext_amount : R.id.editText_datacard_recharge_amount, amount);
            click(form, mobileLayout ? R.id.button_paynow : R.id.button_pay_now);

            assertTrue(form.isFinishing());
            Review_Activity review = follow(form, Review_Activity.class);
            assertEquals("Success", text(review.getWindow().getDecorView(), R.id.textview_status));
            // The expected balance carries across tiles: 5000.00 - 10 = 4990.00, and after all
            // nine tiles 5000.00 - 126 = 4874.00. BigDecimal keeps two decimals, so toPlainString
            // matches the server's string.
            balance = balance.subtract(new BigDecimal(amount));
            assertEquals(balance.toPlainString(), profile().getString("balance"));
            // Index 0 is taken to be the payment just made, so the report is expected newest
            // first.
            JSONObject row = reports().getJSONObject(0);
            assertEquals(picked, row.getString("provider"));
            assertEquals(number, row.getString("number"));
        }
    }

    @Test
    public void gasChecksSendNothingAndTheServersFailureShowsAsFailure() throws Exception {
        signIn(USER, PASSWORD);
        Gas gas = start(Gas.class);
        int number = R.id.editText_datacard_recharge_valide_number, amount = R.id.editText_datacard_recharge_amount;

        // The checks come in this order: empty number, nine digits, no operator, no amount. Each
        // one is satisfied before the next is tried.
        refused(gas, R.id.button_pay_now, "Please enter number");
        type(gas, number, "987654321");
        refused(gas, R.id.button_pay_now, "Please enter a valid number");
        type(gas, number, "9876543210");
        refused(gas, R.id.button_pay_now, "Please select operator");
        pickOperator(gas, 0);
        refused(gas, R.id.button_pay_now, "Please enter amount");

        // 6000 exceeds the 5000.00 balance, so the request is sent and the server's refusal is
        // shown as Failure with its message, leaving the balance unchanged.
        type(gas, amount, "6000");
        click(gas, R.id.button_pay_now);
        Review_Activity review = follow(gas, Review_Activity.class);
        assertEquals("Failure", text(review.getWindow().getDecorView(), R.id.textview_status));
        assertEquals("Insufficient balance", text(review.getWindow().getDecorView(), R.id.textview_message));
        assertEquals("5000.00", profile().getString("balance"));
    }

    @Test
    public void mobileRechargeChecksShowItsOwnMessagesAndSendNothing() throws Exception {
        signIn(USER, PASSWORD);
        Mobile_Recharge mobile = start(Mobile_Recharge.class);

        // Same order as the Gas checks, but Mobile_Recharge words the number messages its own way.
        refused(mobile, R.id.button_paynow, "Please enter mobile number");
        type(mobile, R.id.edittext_10_digit_mobileno, "987654321");
        refused(mobile, R.id.button_paynow, "Please enter a valid 10 digit mobile number");
        type(mobile, R.id.edittext_10_digit_mobileno, "9876543210");
        refused(mobile, R.id.button_paynow, "Please select operator");
        pickOperator(mobile, 0);
        refused(mobile, R.id.button_paynow, "Please enter amount");
    }

    @Test
    public void postpaidShowsAToastWhenTheServerCannotBeReached() throws Exception {
        signIn(USER, PASSWORD);
        Postpaid postpaid = start(Postpaid.class);
        pickOperator(postpaid, 0);
        type(postpaid, R.id.editText_datacard_recharge_valide_number, "9876543210");
        type(postpaid, R.id.editText_datacard_recharge_amount, "100");
        // The server is stopped after the form is filled, so the pay request fails to connect
        // rather than failing a field check.
        server.stop();
        click(postpaid, R.id.button_pay_now);

        assertEquals("Something went wrong, try again later", toast());
        assertNull(shadowOf(postpaid).getNextStartedActivity());
        assertFalse(postpaid.isFinishing());
    }

    @Test
    public void aReplyWithoutABodyKeepsEachFormWithItsToast() throws Exception {
        signIn(USER, PASSWORD);
        Mobile_Recharge mobile = start(Mobile_Recharge.class);
        pickOperator(mobile, 0);
        type(mobile, R.id.edittext_10_digit_mobileno, "9876543210");
        type(mobile, R.id.edittext_amount, "100");
        // Every form is filled before the server changes, so only the send step meets the bodiless
        // reply.
        AppCompatActivity[] bills = {start(Postpaid.class), start(Gas.class)};
        for (AppCompatActivity bill : bills) {
            pickOperator(bill, 0);
            type(bill, R.id.editText_datacard_recharge_valide_number, "9876543210");
            type(bill, R.id.editText_datacard_recharge_amount, "100");
        }
        serverAnswersWithoutBody(500);

        click(mobile, R.id.button_paynow);
        // Mobile_Recharge reports this case with the server_not_responding string, while the bill
        // forms use the literal message checked below.
        assertEquals(context.getString(R.string.server_not_responding), toast());
        assertFalse(mobile.isFinishing());
        for (AppCompatActivity bill : bills) {
            // Clears earlier toasts so the check reads only the toast this click raised.
            ShadowToast.reset();
            click(bill, R.id.button_pay_now);
            assertEquals(bill.getClass().getSimpleName(), "Something went wrong, try again later", toast());
            assertNull(shadowOf(bill).getNextStartedActivity());
            assertFalse(bill.isFinishing());
        }
    }

    /** Pay is refused with the message, which hides after 3 s; no request, no result screen. */
    private void refused(Activity form, int pay, String message) throws Exception {
        // The helper asserts a 5000.00 balance and an empty report, so it only holds before any
        // payment has been made in a test.
        click(form, pay);
        View banner = form.findViewById(R.id.rl_message);
        assertEquals(message, text(banner, R.id.textview_message));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull("nothing is sent", ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        assertEquals("5000.00", profile().getString("balance"));
        assertEquals(0, reports().length());
        // Advances the main looper by three seconds so the delayed hide of the banner runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Opens the form's operator sheet, returns the names it lists and taps the one at index (-1: last). */
    private static List<String> pickOperator(AppCompatActivity form, int index) {
        click(form, R.id.ll_operator);
        // The sheet is taken as the first fragment of the form's manager, so no other fragment may
        // be added ahead of it.
        BottomSheet3DialogFragment sheet =
                (BottomSheet3DialogFragment) form.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet.getDialog().isShowing());
        ListView list = sheet.getDialog().findViewById(R.id.listview_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        int at = index < 0 ? names.size() - 1 : index;
        // Taps the row through a view built by the adapter, passing at as both position and id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        idle();
        // Picking must remove the sheet, so a later pickOperator on the same form finds the newly
        // opened sheet at index 0.
        assertFalse(sheet.isAdded());
        return names;
    }

    private List<String> operatorsOfType(String type) throws Exception {
        // Asks the server for operators of the given type with the signed-in token and keeps their
        // names in the server's order.
        JSONArray ops = new JSONObject(call("GET", "v1/operators?type=" + type, token(), null)).getJSONArray("operators");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ops.length(); i++) names.add(ops.getJSONObject(i).getString("name"));
        return names;
    }

    private JSONArray reports() throws Exception {
        return new JSONObject(call("GET", "vapp/reports", token(), null)).getJSONArray("results");
    }
}
