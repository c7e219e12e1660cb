/*
 * Holds one row of the transaction report as ten strings, each with a plain getter and setter and
 * no logic between them.
 */
package in.pay2all.Transaction_history;

/**
 * One row of the transaction report.
 */
public class TransactionHitory_items {
    /**
     * Amount, profit, total balance and date are all kept as the text they were set with. Nothing
     * converts or checks them, so sorting or summing rows means parsing first, and an unset field
     * reads back as null.
     */
    String id, provider, provider_image, number, amount, profit, txnid, total_balance, date, status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider_image() {
        return provider_image;
    }

    public void setProvider_image(String provider_image) {
        this.provider_image = provider_image;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    /**
     * txnid is stored apart from id, and this holder does not relate the two.
     */
    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public String getTotal_balance() {
        return total_balance;
    }

    public void setTotal_balance(String total_balance) {
        this.total_balance = total_balance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
