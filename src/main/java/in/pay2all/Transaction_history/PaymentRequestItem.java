/*
 * Holds one fund request of the payment request report as six strings, each with a plain getter
 * and setter.
 */
package in.pay2all.Transaction_history;

/**
 * One fund request in the payment request report.
 */
public class PaymentRequestItem {
    /**
     * All values stay as text, the amount included, and nothing is checked or parsed. A caller
     * that formats or compares amounts must parse them itself, and a field never set reads back as
     * null.
     */
    String id, amount, bankref, status, bank_name, payment_mode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBankref() {
        return bankref;
    }

    public void setBankref(String bankref) {
        this.bankref = bankref;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }
}
