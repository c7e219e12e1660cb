package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import in.pay2all.AEPS.AEPS_Services;
import in.pay2all.RazorPaySDK.AddMoney;
import in.pay2all.ScanPay.QR_Code;
import in.pay2all.ScanPay.Wallet_To_Wallet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class WalletTest extends AppTestBase {
    private static final String ASHA = "9123456780", AADHAAR = "123412341234";
    private static final String PID = "<PidData><Resp errCode=\"0\" fCount=\"1\"/><Data type=\"X\">cGlk</Data></PidData>";

    @Test
    public void walletToWalletMovesTheAmountToTheSecondUser() throws Exception {
        signIn(USER, PASSWORD);
        Wallet_To_Wallet pay = fromDrawer(R.id.nav_pay, Wallet_To_Wallet.class);
        type(pay, R.id.edittext_mobile_number, ASHA);
        type(pay, R.id.edittext_amount, "750");
        click(pay, R.id.button_transfer);

        assertReview(follow(pay, Review_Activity.class), "Success", "Rs 750.00 sent to Asha Verma");
        assertEquals("4250.00", profile().getString("balance"));
        assertEquals("1750.00", ashasBalance());
    }

    @Test
    public void walletToWalletRefusesEmptyFieldsAndShowsTheOverdraftAsFailure() throws Exception {
        signIn(USER, PASSWORD);
        Wallet_To_Wallet pay = start(Wallet_To_Wallet.class);
        refused(pay, R.id.button_transfer, "Please enter mobile number");
        type(pay, R.id.edittext_mobile_number, "91234");
        refused(pay, R.id.button_transfer, "Please enter a valid 10 digit mobile number");
        type(pay, R.id.edittext_mobile_number, ASHA);
        refused(pay, R.id.button_transfer, "Please enter amount");

        type(pay, R.id.edittext_amount, "6000");
        click(pay, R.id.button_transfer);
        assertReview(follow(pay, Review_Activity.class), "Failure", "Insufficient balance");
        assertEquals("5000.00", profile().getString("balance"));
        assertEquals("1000.00", ashasBalance());
    }

    @Test
    public void theQrCodeDecodesToTheSignedInUsername() throws Exception {
        signIn(USER, PASSWORD);
        QR_Code qr = fromDrawer(R.id.nav_qrcode, QR_Code.class);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageview_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(USER, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void loadMoneyCreditsTheWalletOnlyOnTheGatewaysSuccess() throws Exception {
        signIn(USER, PASSWORD);
        MainActivityNew home = start(MainActivityNew.class);
        click(home, R.id.button_load);
        AddMoney add = follow(home, AddMoney.class);
        type(add, R.id.edittext_amount, "250");
        click(add, R.id.button_add_money);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5000.00", profile().getString("balance"));

        add.onPaymentSuccess("pay_test_1");
        idle();
        assertReview(follow(add, Review_Activity.class), "Success", "Rs 250.00 added to wallet");
        assertEquals("5250.00", profile().getString("balance"));
    }

    @Test
    public void loadMoneyRefusesAnEmptyAmountAndAGatewayErrorCreditsNothing() throws Exception {
        signIn(USER, PASSWORD);
        AddMoney add = start(AddMoney.class);
        refused(add, R.id.button_add_money, "Please enter amount");

        type(add, R.id.edittext_amount, "250");
        click(add, R.id.button_add_money);
        shadowOf(add).getNextStartedActivity(); // the checkout
        add.onPaymentError(0, "Payment cancelled by user");
        idle();
        assertEquals("Payment failed: Payment cancelled by user", toast());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals("5000.00", profile().getString("balance"));
    }

    @Test
    public void anAepsCashWithdrawalWithTheFingerprintAddsToTheAepsBalance() throws Exception {
        signIn(USER, PASSWORD);
        MainActivityNew home = start(MainActivityNew.class);
        click(home, R.id.ll_aeps);
        AEPS_Services aeps = follow(home, AEPS_Services.class);
        type(aeps, R.id.edittext_aadhaar_number, AADHAAR);
        type(aeps, R.id.edittext_mobile_number, ASHA);
        click(aeps, R.id.radiobutton_cash_withdrawal);
        type(aeps, R.id.edittext_amount, "500");
        click(aeps, R.id.button_capture);
        capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));

        assertReview(follow(aeps, Review_Activity.class), "Success",
                "Cash withdrawal of Rs 500.00 successful\nAccount balance : Rs 19500.00");
        assertEquals("2000.00", profile().getString("aeps_balance"));
    }

    @Test
    public void aepsRefusesShortFieldsSendsNothingOnACancelledCaptureAndShowsABalanceEnquiry() throws Exception {
        signIn(USER, PASSWORD);
        AEPS_Services aeps = start(AEPS_Services.class);
        refused(aeps, R.id.button_capture, "Please enter the 12 digit Aadhaar number");
        type(aeps, R.id.edittext_aadhaar_number, "12341234");
        refused(aeps, R.id.button_capture, "Please enter the 12 digit Aadhaar number");
        type(aeps, R.id.edittext_aadhaar_number, AADHAAR);
        type(aeps, R.id.edittext_mobile_number, "91234");
        refused(aeps, R.id.button_capture, "Please enter a valid 10 digit mobile number");
        type(aeps, R.id.edittext_mobile_number, ASHA);
        click(aeps, R.id.radiobutton_cash_withdrawal);
        refused(aeps, R.id.button_capture, "Please enter amount");

        type(aeps, R.id.edittext_amount, "500");
        click(aeps, R.id.button_capture);
        capture(aeps, Activity.RESULT_CANCELED, null);
        assertEquals("Fingerprint capture failed, please try again", toast());
        assertNull(shadowOf(aeps).getNextStartedActivity());
        assertEquals("1500.00", profile().getString("aeps_balance"));

        click(aeps, R.id.radiobutton_balance_enquiry);
        click(aeps, R.id.button_capture);
        capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        assertReview(follow(aeps, Review_Activity.class), "Success",
                "Balance enquiry successful\nAccount balance : Rs 20000.00");
        assertEquals("1500.00", profile().getString("aeps_balance"));
    }

    /** Opens a drawer item of the older home, as a user does, and follows the screen it starts. */
    private static <T extends Activity> T fromDrawer(int item, Class<T> expected) {
        MainActivity home = start(MainActivity.class);
        drawer(home, item);
        return follow(home, expected);
    }

    /** Answers the RD service's capture request as the system would. */
    private static void capture(AEPS_Services aeps, int result, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(aeps).getNextStartedActivityForResult();
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", request.intent.getAction());
        assertEquals(request.intent.getAction(), shadowOf(aeps).getNextStartedActivity().getAction());
        shadowOf(aeps).receiveResult(request.intent, result, data);
        idle();
    }

    /** Taps the button, expecting the toast and no screen, request or capture started. */
    private static void refused(Activity activity, int button, String message) {
        click(activity, button);
        assertEquals(message, toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertReview(Review_Activity review, String status, String message) {
        assertEquals(status, text(review.getWindow().getDecorView(), R.id.textview_status));
        assertEquals(message, text(review.getWindow().getDecorView(), R.id.textview_message));
    }

    private String ashasBalance() throws Exception {
        String token = new JSONObject(call("POST", "login", null, "username=" + ASHA + "&password=secret456"))
                .getString("token");
        return new JSONObject(call("GET", "user", token, null)).getString("balance");
    }
}
