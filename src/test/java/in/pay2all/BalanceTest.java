/*
 * Drives the AEPS-to-wallet transfer on AvailableBalance the way a user does, against the test API
 * server. Each test signs in, opens MainActivityNew and taps its balance panel. It then checks the
 * dialog's input checks, the result screen, and the balances the server holds afterwards. The
 * cases are a successful transfer, input refused before any request, a refusal from the server, a
 * reply with no body, and an outcome that arrives after the screen is destroyed.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupMenu;
import android.widget.TextView;

import in.pay2all.Balance.AvailableBalance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class BalanceTest extends AppTestBase {
    private MainActivityNew home;

    @Before
    public void openTheBalanceFromTheHome() throws Exception {
        signIn(USER, PASSWORD);
        home = start(MainActivityNew.class); // its profile refresh stores both balances
        // The tap starts AvailableBalance. Each test opens it with follow, except the last, which
        // builds it directly.
        click(home, R.id.ll_balance_home);
    }

    /** Opens the AEPS-transfer dialog, picks the transfer type (null: none) and the amount, taps Transfer. */
    private static AlertDialog transfer(AvailableBalance screen, String type, String amount) {
        click(screen, R.id.button_aeps_transfer);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (type != null) {
            dialog.findViewById(R.id.rl_select_aeps_transfer_to).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; i < menu.getMenu().size(); i++) {
                // The type is picked by the menu item's title, and the assert below fails the test
                // when no title matched.
                if (type.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                    menu.getMenu().performIdentifierAction(menu.getMenu().getItem(i).getItemId(), 0);
                }
            }
            assertEquals(type, text(dialog.getWindow().getDecorView(), R.id.textview_transfer_type));
        }
        ((TextView) dialog.findViewById(R.id.edittext_amount)).setText(amount);
        dialog.findViewById(R.id.button_transfer).performClick();
        idle();
        return dialog;
    }

    @Test
    public void aepsBalanceTransferredToTheWalletMovesOnTheServerAndShowsSuccess() throws Exception {
        AvailableBalance screen = follow(home, AvailableBalance.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("5000.00", text(root, R.id.textview_balance));
        assertEquals("1500.00", text(root, R.id.textview_aeps_balance));

        transfer(screen, "Wallet", "500");

        Review_Activity review = follow(screen, Review_Activity.class);
        assertEquals("Success", text(review.getWindow().getDecorView(), R.id.textview_status));
        assertEquals("Rs 500.00 transferred to wallet", text(review.getWindow().getDecorView(), R.id.textview_message));
        JSONObject profile = profile();
        // Both sides of the move are read back from the server, not the screen: wallet 5000.00 +
        // 500 = 5500.00 and AEPS 1500.00 - 500 = 1000.00.
        assertEquals("5500.00", profile.getString("balance"));
        assertEquals("1000.00", profile.getString("aeps_balance"));
    }

    @Test
    public void aMissingAmountOrTypeSendsNothingAndARefusedTransferShowsFailure() throws Exception {
        AvailableBalance screen = follow(home, AvailableBalance.class);

        // With no type picked, the dialog shows the select-transfer-type toast and is then
        // cancelled by hand.
        transfer(screen, null, "500").findViewById(R.id.button_cancel).performClick();
        assertEquals(context.getString(R.string.select_transfer_type), toast());
        AlertDialog dialog = transfer(screen, "Wallet", "");
        assertEquals(context.getString(R.string.enter_amount), toast());
        dialog.findViewById(R.id.button_cancel).performClick();
        // Neither refusal started a screen, closed this one or changed the AEPS balance on the
        // server.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals("1500.00", profile().getString("aeps_balance"));

        transfer(screen, "Wallet", "2000"); // more than the AEPS balance
        Review_Activity review = follow(screen, Review_Activity.class);
        assertEquals("Failure", text(review.getWindow().getDecorView(), R.id.textview_status));
        assertEquals("Insufficient AEPS balance", text(review.getWindow().getDecorView(), R.id.textview_message));
        // The refused transfer leaves the wallet balance unchanged.
        assertEquals("5000.00", profile().getString("balance"));
    }

    @Test
    public void aTransferAnsweredWithoutABodyKeepsTheDialogAndStartsNothing() throws Exception {
        AvailableBalance screen = follow(home, AvailableBalance.class);
        // The switch happens after the screen is open, so only the transfer request meets the
        // bodiless 500 answer.
        serverAnswersWithoutBody(500);
        AlertDialog dialog = transfer(screen, "Wallet", "500");
        // With no body, the screen shows the server-not-responding toast and keeps the dialog up
        // for another try.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(context.getString(R.string.server_not_responding), toast());
    }

    @Test
    public void closingTheScreenWhileATransferRunsStillShowsItsOutcome() {
        // The screen is built directly rather than followed from the home; the sign-in from setup
        // is still in preferences.
        ActivityController<AvailableBalance> screen = Robolectric.buildActivity(AvailableBalance.class).setup();
        AlertDialog dialog = transfer(screen.get(), "Wallet", ""); // no amount yet, so nothing is sent
        ((TextView) dialog.findViewById(R.id.edittext_amount)).setText("500");
        dialog.findViewById(R.id.button_transfer).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the request stays in flight
        // Pausing, stopping and destroying follows the order the system uses for a closing
        // activity.
        screen.pause().stop().destroy();
        // what the system does to the windows a destroyed activity leaves open
        WindowManagerGlobal.getInstance().closeAll(screen.get().getActivityToken(), "AvailableBalance", "Activity");
        // Only now does the queued request run and deliver its reply, after the screen is gone.
        idle();
        // The test passes only if the destroyed screen still started Review_Activity with the
        // outcome.
        follow(screen.get(), Review_Activity.class);
    }
}
