/*
 * A plain holder for one beneficiary's details as strings, set field by field and read back by the
 * list adapter.
 */
package in.pay2all.Money_Transfer;

/**
 * One saved beneficiary, filled by Saved_benificiary_Fragment and shown by Beneficiry_CardAdapter.
 */
public class Beneficiary_Items
{
    /**
     * The fields are package-private and have no defaults, so any field that is not set stays null
     * and is handed on as null.
     */
    String beneficiry_name,bank,accountno,recepient_id,sender_number,senderid,beneficiary_code,status;

    public String getBeneficiry_name()
    {
        return beneficiry_name;
    }

    public void setBeneficiry_name(String beneficiry_name)
    {
        this.beneficiry_name = beneficiry_name;
    }

    public String getBank()
    {
        return bank;
    }

    public void setBank(String bank)
    {
        this.bank = bank;
    }

    public String getAccountno()
    {
        return accountno;
    }

    public void setAccountno(String accountno)
    {
        this.accountno = accountno;
    }

    public String getRecepient_id()
    {
        return recepient_id;
    }

    public void setRecepient_id(String recepient_id)
    {
        this.recepient_id = recepient_id;
    }

    public String getSender_number()
    {
        return sender_number;
    }

    public void setSender_number(String sender_number)
    {
        this.sender_number = sender_number;
    }

    public String getSenderid()
    {
        return senderid;
    }

    public void setSenderid(String senderid)
    {
        this.senderid = senderid;
    }

    /**
     * Only a setter exists for this field and for status; this class offers no getter for either.
     */
    public void setBeneficiary_code(String beneficiary_code)
    {
        this.beneficiary_code = beneficiary_code;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
