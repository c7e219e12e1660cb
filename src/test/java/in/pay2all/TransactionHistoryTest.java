/*
 * Checks the Transaction_History screen against the test server. One test makes a recharge through
 * the API and another through the Gas form, then expects two rows, newest first, with the debited
 * balance, and a search that narrows the rows and then restores them. Another test expects a
 * rejected token to hide the list behind a message and a bodiless 500 to raise a toast. The last
 * test destroys the screen mid-load and passes if nothing throws.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import in.pay2all.Operators.BottomSheet3DialogFragment;
import in.pay2all.Transaction_history.Transaction_History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TransactionHistoryTest extends AppTestBase {

    @Test
    public void aRechargeShowsInTheReportWithTheDebitedBalanceAndSearchNarrowsTheRows() throws Exception {
        signIn(USER, PASSWORD);
        // An earlier recharge, so the report has a row the search must leave out.
        call("POST", "v1/transaction", token(), "number=9111111111&provider_id=1&amount=100");
        MainActivityNew home = start(MainActivityNew.class);

        click(home, R.id.ll_gas);
        Gas gas = follow(home, Gas.class);
        click(gas, R.id.ll_operator);
        ListView operators = ((BottomSheet3DialogFragment) gas.getSupportFragmentManager().getFragments().get(0))
                .getDialog().findViewById(R.id.listview_items);
        // Taps the first operator, which the newest row is later expected to name as Maharashtra
        // Natural Gas.
        operators.performItemClick(operators.getAdapter().getView(0, null, operators), 0, 0);
        idle();
        type(gas, R.id.editText_datacard_recharge_valide_number, "2222333344");
        type(gas, R.id.editText_datacard_recharge_amount, "250");
        click(gas, R.id.button_pay_now);
        follow(gas, Review_Activity.class);

        click(home, R.id.ll_transaction_report);
        Transaction_History report = follow(home, Transaction_History.class);
        RecyclerView rows = report.findViewById(R.id.recyclerview_transaction_history);
        assertEquals(2, rows.getChildCount());
        View newest = rows.getChildAt(0);
        assertEquals("Maharashtra Natural Gas", text(newest, R.id.textview_name));
        assertEquals("2222333344", text(newest, R.id.textview_number));
        // Amounts are shown with two decimals after the " : Rs. " prefix.
        assertEquals(" : Rs. 250.00", text(newest, R.id.textview_amount));
        // The balance after this row is 5000.00 - 100 - 250 = 4650.00, counting the earlier API
        // recharge.
        assertEquals(" : Rs. 4650.00", text(newest, R.id.textview_balance_home));
        assertEquals("success", text(newest, R.id.textview_status));
        assertEquals("4650.00", profile().getString("balance"));

        // "91111" matches only the earlier number 9111111111; idle lets the filter apply before
        // the rows are counted.
        type(report, R.id.edittext_search, "91111");
        idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("9111111111", text(rows.getChildAt(0), R.id.textview_number));
        // Clearing the search restores both rows.
        type(report, R.id.edittext_search, "");
        idle();
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void aFailedLoadShowsTheFailureInsteadOfAnEmptyList() throws Exception {
        // Replaces the stored token so the list request is rejected.
        context.getSharedPreferences("user", 0).edit().putString("token", "expired").commit();
        Transaction_History report = start(Transaction_History.class); // the server answers 401 with its message
        assertEquals(View.GONE, report.findViewById(R.id.recyclerview_transaction_history).getVisibility());
        assertEquals(context.getString(R.string.something_went_wrong_try_again_later),
                text(report.getWindow().getDecorView(), R.id.textview_transaction_message));

        serverAnswersWithoutBody(500);
        // A fresh screen is started so that its load meets the bodiless reply.
        start(Transaction_History.class);
        assertEquals(context.getString(R.string.server_not_responding), toast());
    }

    @Test
    public void closingTheScreenWhileItLoadsDoesNotCrash() {
        // setup takes the screen through create, start and resume, which begins the load.
        ActivityController<Transaction_History> screen = Robolectric.buildActivity(Transaction_History.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the request stays in flight
        screen.pause().stop().destroy();
        // what the system does to the windows a destroyed activity leaves open
        WindowManagerGlobal.getInstance().closeAll(screen.get().getActivityToken(), "Transaction_History", "Activity");
        // Lets any late work run against the destroyed screen; the test passes if nothing throws.
        idle();
    }
}
