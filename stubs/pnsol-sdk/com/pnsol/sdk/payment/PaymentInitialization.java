// Stand-in for the card-reader SDK's PaymentInitialization, used because the real SDK is not available.
package com.pnsol.sdk.payment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.HostRequest;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point for payments. A simulated reader holds one test card; approved transactions are
 * kept in an in-memory host. Every result is posted to the caller's Handler after the call returns.
 */
public class PaymentInitialization {
    // Acquirer EMI configuration: id, name, minimum amount, yearly interest rate (%).
    private static final int[] BANK_IDS = {1, 2, 3};
    private static final String[] BANK_NAMES = {"HDFC Bank", "ICICI Bank", "Axis Bank"};
    private static final double[] BANK_MIN = {3000.00, 2500.00, 5000.00};
    private static final double[] BANK_RATE = {13.0, 14.0, 15.0};
    private static final int[] TENURES = {3, 6, 9, 12};

    // The test card in the simulated reader.
    private static final String CARD_HOLDER = "TEST CARDHOLDER";
    private static final String CARD_NUMBER = "XXXXXXXXXXXX4021";
    private static final String[] CARD_APPS = {"VISA CREDIT", "VISA DEBIT"};
    private static final double[] CARD_APP_TDR = {1.5, 0.9};
    private static final double CARD_LIMIT = 100000.00;
    private static final double PIN_ABOVE = 5000.00;

    // The simulated host.
    private static final class Txn {
        final HostResponse response;
        final boolean sale;
        boolean voided;
        boolean completed;

        Txn(HostResponse response, boolean sale) {
            this.response = response;
            this.sale = sale;
        }
    }

    /**
     * The simulated host is only these static maps, shared by every instance in the process and
     * locked through BY_TXN_ID. Records exist only while the process runs and only on this device,
     * unlike a real payment host, which keeps them on its server.
     */
    private static final Map<String, Txn> BY_TXN_ID = new HashMap<>();
    private static final Map<String, Txn> BY_RRN = new HashMap<>();
    private static final Map<String, Txn> BY_REF = new HashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    private final Context context;
    private final QPOSListener listener = new QPOSListener();

    public PaymentInitialization(Context context) {
        this.context = context;
    }

    public QPOSListener getQposListener() {
        return listener;
    }

    /** Names of the attached USB devices. */
    public ArrayList<String> getUSBDeviceList() {
        ArrayList<String> names = new ArrayList<>();
        UsbManager manager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> devices = manager == null ? null : manager.getDeviceList();
        if (devices != null) {
            for (UsbDevice d : devices.values()) {
                names.add(d.getDeviceName());
            }
        }
        return names;
    }

    /** 1018 with the EMI banks, led by a "Select Bank" placeholder (acquirer id 0). */
    public void getEMIBankList(Handler handler) {
        ArrayList<AcquirerEmiDetailsVO> list = new ArrayList<>();
        list.add(bank(0, "Select Bank", 0));
        for (int i = 0; i < BANK_IDS.length; i++) {
            list.add(bank(BANK_IDS[i], BANK_NAMES[i], BANK_MIN[i]));
        }
        send(handler, 1018, list);
    }

    /** 1018 with the tenure options of the bank for the amount, or 1019 with the reason. */
    public void getSelectedBankEMITenureList(Handler handler, String amount, AcquirerEmiDetailsVO bank) {
        int b = bank == null ? -1 : bankIndex(bank.getAcquirerId());
        double amt = parseAmount(amount);
        if (b < 0) {
            send(handler, 1019, "Unknown EMI bank");
        } else if (amt <= 0) {
            send(handler, 1019, "Invalid amount " + amount);
        } else if (amt < BANK_MIN[b]) {
            send(handler, 1019, "Minimum amount for " + BANK_NAMES[b] + " is " + money(BANK_MIN[b]));
        } else {
            ArrayList<AcquirerEmiDetailsVO> list = new ArrayList<>();
            for (int n : TENURES) {
                double r = BANK_RATE[b] / 1200;
                double f = Math.pow(1 + r, n);
                double emi = round(amt * r * f / (f - 1));
                AcquirerEmiDetailsVO vo = bank(BANK_IDS[b], BANK_NAMES[b], BANK_MIN[b]);
                vo.setTenure(n);
                vo.setInterestRate(BANK_RATE[b]);
                vo.setEmiAmount(emi);
                vo.setTotalAmount(round(emi * n));
                vo.setPaymentOptionCode(String.format(Locale.US, "%d-%02d", BANK_IDS[b], n));
                list.add(vo);
            }
            send(handler, 1018, list);
        }
    }

    public void initiateTransaction(Handler handler, int transactionMode, String deviceAddress, String amount,
            String paymentType, String accountType, String mobile, double latitude, double longitude,
            String merchantRefNo, String extra, int commMode) {
        start(handler, deviceAddress, amount, paymentType, merchantRefNo, commMode, null);
    }

    public void initiateTransaction(Handler handler, int transactionMode, String deviceAddress, String amount,
            String paymentType, String accountType, String mobile, double latitude, double longitude,
            String merchantRefNo, String extra, AcquirerEmiDetailsVO emiVO, int commMode) {
        String err = emiVO == null ? "No EMI option selected" : emiError(emiVO.getAcquirerId(), emiVO.getTenure(), amount);
        start(handler, deviceAddress, amount, paymentType, merchantRefNo, commMode, err);
    }

    public void initiateEMITransactionWithPaymentOptionCode(Handler handler, int transactionMode,
            String deviceAddress, String amount, String paymentType, String accountType, String mobile,
            double latitude, double longitude, String merchantRefNo, String extra, String paymentOptionCode,
            int commMode) {
        String err = "Invalid payment option code " + paymentOptionCode;
        String[] parts = paymentOptionCode == null ? new String[0] : paymentOptionCode.split("-");
        if (parts.length == 2) {
            try {
                err = emiError(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), amount);
            } catch (NumberFormatException e) {
                // keeps the invalid-code message
            }
        }
        start(handler, deviceAddress, amount, paymentType, merchantRefNo, commMode, err);
    }

    /** 1018 with the stored host response of the transaction, or 1019. */
    public void initiateTransactionDetails(Handler handler, TransactionVO vo, byte[] signature) {
        String id = vo == null || vo.getHostResponse() == null ? null : vo.getHostResponse().getTransactionId();
        Txn t = find(id, BY_TXN_ID);
        if (t == null) {
            send(handler, 1019, "No transaction found for id " + id);
        } else {
            send(handler, 1018, copy(t.response));
        }
    }

    public void initiateVoidTransaction(Handler handler, String rrnOrTxnId) {
        voidSale(handler, rrnOrTxnId, null);
    }

    public void initiateVoidTransaction(Handler handler, String rrn, String voidReference) {
        voidSale(handler, rrn, voidReference);
    }

    /** 1018 with a completion response when the RRN is a live sale and amount is within it, else 1019. */
    public void initiateSaleCompletionTransaction(Handler handler, String amount, String rrn) {
        double amt = parseAmount(amount);
        synchronized (BY_TXN_ID) {
            Txn t = BY_RRN.get(rrn);
            String err = t == null || !t.sale ? "No sale found for RRN " + rrn
                    : t.voided ? "Sale " + rrn + " is voided"
                    : t.completed ? "Sale " + rrn + " is already completed"
                    : amt <= 0 || amt > parseAmount(t.response.getAmount()) ? "Invalid completion amount " + amount
                    : null;
            if (err != null) {
                send(handler, 1019, err);
                return;
            }
            t.completed = true;
            HostResponse r = derive(t.response, amt, "COMPLETED", t.response.getMerchantRefNo());
            store(new Txn(r, false), false);
            send(handler, 1018, copy(r));
        }
    }

    /** 1018 with "Receipt sent to ..." for a known transaction, else 1019. */
    public void sendSMSEmail(Handler handler, String transactionId, String mobile, String email, String receiptType) {
        String to = join(mobile, email);
        if (find(transactionId, BY_TXN_ID) == null) {
            send(handler, 1019, "No transaction found for id " + transactionId);
        } else if (to.isEmpty()) {
            send(handler, 1019, "No mobile number or email given");
        } else {
            // Nothing is actually sent by this stub. It only checks that the transaction id is
            // stored and that a mobile or email is given, then reports success.
            send(handler, 1018, "Receipt sent to " + to);
        }
    }

    /** 1018 once keys are injected into the paired reader, else 1019. */
    public void initiateRemoteKeyInjection(Handler handler, String deviceAddress) {
        String err = bondedError(deviceAddress);
        if (err != null) {
            send(handler, 1019, err);
            return;
        }
        String hex = deviceAddress.replace(":", "").toUpperCase(Locale.US);
        if (!hex.matches("[0-9A-F]{12}")) {
            hex = String.format(Locale.US, "%012X", deviceAddress.hashCode() & 0xFFFFFFFFL);
        }
        // The key serial is made up from the address and a counter, and no keys reach the reader.
        // Success here says nothing about whether a real device would accept injection.
        String ksn = String.format(Locale.US, "FFFF%s%04X", hex, SEQ.incrementAndGet() & 0xFFFF);
        send(handler, 1018, "Remote key injection completed on " + deviceAddress + ", key serial " + ksn);
    }

    /** 1018 with the host response found by merchant ref no, RRN or transaction id, else 1019. */
    public void getTransactionStatus(Handler handler, String referenceNumber) {
        // Status is answered from the in-memory maps only, tried by merchant reference, then RRN,
        // then transaction id. A transaction made in an earlier process or on another device is
        // never found.
        Txn t = find(referenceNumber, BY_REF);
        if (t == null) t = find(referenceNumber, BY_RRN);
        if (t == null) t = find(referenceNumber, BY_TXN_ID);
        if (t == null) {
            send(handler, 1019, "No transaction found for reference " + referenceNumber);
        } else {
            send(handler, 1018, copy(t.response));
        }
    }

    // ---- simulated reader ----

    private void start(Handler handler, String address, String amount, String paymentType, String merchantRefNo,
            int commMode, String emiError) {
        String err = null;
        if (address == null || address.isEmpty()) {
            err = "Device not connected";
        } else if (commMode == 1) {
            err = bondedError(address);
        } else if (commMode == 2) {
            err = getUSBDeviceList().contains(address) ? null : "USB device " + address + " not attached";
        } else {
            err = "Device " + address + " not connected: unknown communication mode " + commMode;
        }
        if (err != null) {
            send(handler, -1, err);
            return;
        }
        double amt = parseAmount(amount);
        if (amt <= 0) {
            send(handler, 1008, "Invalid amount " + amount);
            return;
        }
        if (emiError != null) {
            send(handler, 1008, emiError);
            return;
        }
        HostRequest req = new HostRequest();
        req.setAmount(money(amt));
        req.setDeviceAddress(address);
        req.setMerchantRefNo(merchantRefNo);
        req.setPaymentType(paymentType);
        // In this stub no reader is contacted. The address is only checked against paired
        // Bluetooth devices or attached USB names, and the same two card applications are always
        // offered for selection, whatever card is presented.
        listener.await(handler, req, "EMI".equalsIgnoreCase(paymentType));
        ArrayList<String> apps = new ArrayList<>();
        for (String a : CARD_APPS) apps.add(a);
        send(handler, 2048, apps);
    }

    /** Runs the card with the chosen application and asks the host; called by QPOSListener. */
    static void authorise(Handler handler, HostRequest req, boolean emi, int app) {
        if (app < 0 || app >= CARD_APPS.length) {
            send(handler, 1008, "Invalid EMV application selection " + app);
            return;
        }
        double amt = parseAmount(req.getAmount());
        // PIN verification is not performed here. The flag is set just from the fixed amount
        // threshold, whereas on a real EMV card the card and terminal decide whether a PIN is
        // needed.
        req.setPinVerifiedFlag(amt > PIN_ABOVE);
        TransactionVO vo = new TransactionVO();
        vo.setHostRequest(req);
        // The only decline this stub can produce is an amount above the fixed test-card limit. No
        // issuer is asked, so other real-world decline reasons never occur.
        if (amt > CARD_LIMIT) {
            vo.setStatus("DECLINED");
            send(handler, 1002, vo);
            return;
        }
        HostResponse r = new HostResponse();
        r.setTransactionId(newTxnId());
        r.setRRN(newRrn());
        r.setAmount(money(amt));
        r.setCardHolderName(CARD_HOLDER);
        r.setCardNumber(CARD_NUMBER);
        r.setCardBrand(CARD_APPS[app]);
        r.setMerchantRefNo(req.getMerchantRefNo());
        r.setTdrPercentage(String.valueOf(CARD_APP_TDR[app]));
        r.setIncentiveAmount(money(amt * CARD_APP_TDR[app] / 100));
        r.setStatusText("APPROVED");
        synchronized (BY_TXN_ID) {
            store(new Txn(copy(r), true), true);
        }
        vo.setStatus("APPROVED");
        vo.setHostResponse(r);
        send(handler, emi ? 1003 : 1001, vo);
    }

    // ---- simulated host ----

    private void voidSale(Handler handler, String ref, String voidReference) {
        synchronized (BY_TXN_ID) {
            Txn t = ref == null ? null : BY_RRN.containsKey(ref) ? BY_RRN.get(ref) : BY_TXN_ID.get(ref);
            if (t == null || !t.sale) {
                send(handler, 1019, "No sale found for " + ref);
            } else if (t.voided) {
                send(handler, 1019, "Transaction " + ref + " is already voided");
            } else {
                t.voided = true;
                t.response.setStatusText("VOIDED");
                String reference = voidReference == null || voidReference.isEmpty()
                        ? t.response.getMerchantRefNo() : voidReference;
                HostResponse r = derive(t.response, parseAmount(t.response.getAmount()), "VOIDED", reference);
                store(new Txn(r, false), false);
                send(handler, 1018, copy(r));
            }
        }
    }

    private static void store(Txn t, boolean byRef) {
        BY_TXN_ID.put(t.response.getTransactionId(), t);
        BY_RRN.put(t.response.getRRN(), t);
        if (byRef && t.response.getMerchantRefNo() != null) {
            BY_REF.put(t.response.getMerchantRefNo(), t);
        }
    }

    private static Txn find(String key, Map<String, Txn> map) {
        synchronized (BY_TXN_ID) {
            return key == null ? null : map.get(key);
        }
    }

    private static HostResponse derive(HostResponse sale, double amount, String status, String reference) {
        HostResponse r = copy(sale);
        r.setTransactionId(newTxnId());
        r.setRRN(newRrn());
        r.setAmount(money(amount));
        r.setIncentiveAmount(money(amount * parseAmount(sale.getTdrPercentage()) / 100));
        r.setMerchantRefNo(reference);
        r.setStatusText(status);
        return r;
    }

    private static HostResponse copy(HostResponse s) {
        HostResponse r = new HostResponse();
        r.setTransactionId(s.getTransactionId());
        r.setRRN(s.getRRN());
        r.setAmount(s.getAmount());
        r.setCardHolderName(s.getCardHolderName());
        r.setCardNumber(s.getCardNumber());
        r.setCardBrand(s.getCardBrand());
        r.setMerchantRefNo(s.getMerchantRefNo());
        r.setTdrPercentage(s.getTdrPercentage());
        r.setIncentiveAmount(s.getIncentiveAmount());
        r.setStatusText(s.getStatusText());
        return r;
    }

    /** yyMMddHHmmss plus a 4-digit sequence. */
    private static String newTxnId() {
        return String.format(Locale.US, "%1$ty%1$tm%1$td%1$tH%1$tM%1$tS%2$04d",
                Calendar.getInstance(), SEQ.incrementAndGet() % 10000);
    }

    /** 12 digits: last digit of year, day of year, hour, 6-digit sequence. */
    private static String newRrn() {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, "%d%03d%02d%06d", c.get(Calendar.YEAR) % 10,
                c.get(Calendar.DAY_OF_YEAR), c.get(Calendar.HOUR_OF_DAY), SEQ.incrementAndGet() % 1000000);
    }

    // ---- helpers ----

    private static String bondedError(String address) {
        if (address == null || address.isEmpty()) {
            return "Device not connected";
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return "Bluetooth is not available";
        }
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice d : bonded) {
                    if (address.equalsIgnoreCase(d.getAddress())) {
                        return null;
                    }
                }
            }
        } catch (SecurityException e) {
            return "Bluetooth permission denied";
        }
        return "Device " + address + " not paired";
    }

    private static String emiError(int acquirerId, int tenure, String amount) {
        int b = bankIndex(acquirerId);
        if (b < 0) {
            return "Unknown EMI bank " + acquirerId;
        }
        boolean known = false;
        for (int n : TENURES) known |= n == tenure;
        if (!known) {
            return "No " + tenure + " month EMI with " + BANK_NAMES[b];
        }
        double amt = parseAmount(amount);
        return amt > 0 && amt < BANK_MIN[b] ? "Minimum amount for " + BANK_NAMES[b] + " is " + money(BANK_MIN[b]) : null;
    }

    private static int bankIndex(int acquirerId) {
        for (int i = 0; i < BANK_IDS.length; i++) {
            if (BANK_IDS[i] == acquirerId) return i;
        }
        return -1;
    }

    private static AcquirerEmiDetailsVO bank(int id, String name, double min) {
        AcquirerEmiDetailsVO vo = new AcquirerEmiDetailsVO();
        vo.setAcquirerId(id);
        vo.setAcquirerName(name);
        vo.setMinBankAmount(min);
        return vo;
    }

    /** The amount as a number, or -1 when it is missing or not a finite number. */
    private static double parseAmount(String amount) {
        try {
            double v = Double.parseDouble(amount.trim());
            return Double.isNaN(v) || Double.isInfinite(v) ? -1 : v;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String join(String a, String b) {
        boolean hasA = a != null && !a.trim().isEmpty(), hasB = b != null && !b.trim().isEmpty();
        return hasA && hasB ? a.trim() + " and " + b.trim() : hasA ? a.trim() : hasB ? b.trim() : "";
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static void send(Handler handler, int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }
}
