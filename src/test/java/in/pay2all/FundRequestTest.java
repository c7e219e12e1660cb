/*
 * Drives the fund-request form and the payment-request report screen under Robolectric, signed in
 * before each test, with the old MainActivity home as the entry point for its drawer. Every
 * submission goes through fill, which sets all four fields and taps submit, so the success,
 * validation and refusal cases share one path. Results are checked on screen through the toast and
 * the report list, and once directly on the server through call with the session token.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import in.pay2all.FundReques.FundRequest;
import in.pay2all.Transaction_history.Payment_Request_Reports;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FundRequestTest extends AppTestBase {
    private MainActivity home;

    /**
     * Signs in before opening the home, so the drawer and every screen reached from it start with
     * a stored token.
     */
    @Before
    public void openTheOldHome() throws Exception {
        signIn(USER, PASSWORD);
        home = start(MainActivity.class);
    }

    /**
     * All four fields are set on every call, including blank ones, so each call replaces what the
     * previous call typed; the submit tap always follows, so one call is one complete submission
     * attempt.
     */
    private static void fill(FundRequest form, String amount, String bank, String mode, String reference) {
        type(form, R.id.edittext_amount, amount);
        type(form, R.id.edittext_bank_name, bank);
        type(form, R.id.edittext_payment_mode, mode);
        type(form, R.id.edittext_bank_reference, reference);
        click(form, R.id.button_submit);
    }

    @Test
    public void aFundRequestIsSentAndListedInThePaymentRequestReports() {
        drawer(home, R.id.nav_fund_request);
        FundRequest form = follow(home, FundRequest.class);
        fill(form, "2500", "HDFC Bank", "NEFT", "UTR12345");
        // A successful submission both toasts the server's message and finishes the form; the
        // report opened next must then hold exactly this one request.
        assertEquals("Payment request submitted", toast());
        assertTrue(form.isFinishing());

        drawer(home, R.id.nav_payment_request_reports);
        Payment_Request_Reports reports = follow(home, Payment_Request_Reports.class);
        RecyclerView list = reports.findViewById(R.id.recyclerview_recharge_reports);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The amount typed as 2500 comes back formatted with two decimals, behind the " : " prefix
        // the row puts before each value; only the status is shown without that prefix.
        assertEquals(" : 2500.00", text(row, R.id.textview_amount));
        assertEquals(" : HDFC Bank", text(row, R.id.textview_bank_name));
        assertEquals(" : NEFT", text(row, R.id.textview_payment_mode));
        assertEquals(" : UTR12345", text(row, R.id.textview_bank_refrence));
        assertEquals("pending", text(row, R.id.textview_status));
    }

    @Test
    public void anEmptyFieldSendsNothingAndARefusedRequestKeepsTheForm() throws Exception {
        drawer(home, R.id.nav_fund_request);
        FundRequest form = follow(home, FundRequest.class);
        // Each of the four fields is blanked in turn while the other three stay filled, so each
        // toast proves one local check on its own.
        fill(form, "", "HDFC Bank", "NEFT", "UTR12345");
        assertEquals(context.getString(R.string.enter_amount), toast());
        fill(form, "2500", "", "NEFT", "UTR12345");
        assertEquals(context.getString(R.string.please_enter_bank_name), toast());
        fill(form, "2500", "HDFC Bank", "", "UTR12345");
        assertEquals(context.getString(R.string.please_enter_payment_mode), toast());
        fill(form, "2500", "HDFC Bank", "NEFT", "");
        assertEquals(context.getString(R.string.please_enter_bank_reference), toast());

        // An amount of 0 passes the local checks and is refused by the server, which keeps the
        // form open; the report read straight from the server confirms that none of the five
        // attempts was stored.
        fill(form, "0", "HDFC Bank", "NEFT", "UTR12345");
        assertEquals("Invalid amount", toast());
        assertFalse(form.isFinishing());
        JSONObject report = new JSONObject(call("GET", "vapp/payment_request_report", token(), null));
        assertEquals(0, report.getJSONArray("results").length());
    }

    @Test
    public void aReportLoadAnsweredWithoutABodyShowsTheServerMessage() throws Exception {
        // From here every reply is a 500 with no body; the reports screen must fall back to its
        // own not-responding string.
        serverAnswersWithoutBody(500);
        start(Payment_Request_Reports.class);
        assertEquals(context.getString(R.string.server_not_responding), toast());
    }

    @Test
    public void closingTheReportsWhileTheyLoadDoesNotCrash() {
        // setup() runs the activity through create, start and resume; idling the main looper once
        // lets the load start but leaves its reply pending.
        ActivityController<Payment_Request_Reports> screen = Robolectric.buildActivity(Payment_Request_Reports.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the request stays in flight
        // The screen is torn down while the load is still out; the test passes as long as the
        // final idle, which runs whatever is still queued, throws nothing.
        screen.pause().stop().destroy();
        // what the system does to the windows a destroyed activity leaves open
        WindowManagerGlobal.getInstance().closeAll(screen.get().getActivityToken(), "Payment_Request_Reports", "Activity");
        idle();
    }
}
