/*
 * Shows payment request records in a RecyclerView, one card per PaymentRequestItem. Each row fills
 * six text fields and colours the status field by its value. The adapter keeps the list reference
 * it is given, and UpdateList swaps in another list and redraws every row.
 */
package in.pay2all.Transaction_history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.pay2all.R;

import java.util.List;

public class Payment_Request_Report_CardAdapter extends RecyclerView.Adapter<Payment_Request_Report_CardAdapter.ViewHolder>{

    /**
     * Held by reference, not copied, so changes the owner makes to this list appear once the
     * adapter is notified.
     */
    List<PaymentRequestItem> payment_request_items;
    Context context;

    public Payment_Request_Report_CardAdapter(Context context, List<PaymentRequestItem> payment_request_items){
        this.payment_request_items=payment_request_items;
        this.context=context;
    }
    @Override
    public int getItemCount(){
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return payment_request_items==null?0:payment_request_items.size();
    }

    @Override
    public Payment_Request_Report_CardAdapter.ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_request_report_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Payment_Request_Report_CardAdapter.ViewHolder holder, final int position) {
        PaymentRequestItem payment_request_item =payment_request_items.get(position);
        // Each value except the status is shown after a " : " prefix; a null value comes out as "
        // : null" through string concatenation.
        holder.textview_txn_id.setText(" : "+ payment_request_item.getId());
        holder.textview_bank_name.setText(" : "+ payment_request_item.getBank_name());
        holder.textview_bank_refrence.setText(" : "+ payment_request_item.getBankref());
        holder.textview_amount.setText(" : "+ payment_request_item.getAmount());
        holder.textview_payment_mode.setText(" : "+ payment_request_item.getPayment_mode());
        holder.textview_status.setText(payment_request_item.getStatus());
        // Status matching ignores case, so "SUCCESS" and "success" share a colour. Success and
        // failure each get a fixed colour, and every other status gets a third.
        if (payment_request_item.getStatus().equalsIgnoreCase("success")) {
            holder.textview_status.setBackgroundColor(Color.parseColor("#FF1E790E"));
        }
        else if (payment_request_item.getStatus().equalsIgnoreCase("failure")) {
            holder.textview_status.setBackgroundColor(Color.parseColor("#FFDE1616"));
        }
        else {
            holder.textview_status.setBackgroundColor(Color.parseColor("#f9a63a"));

        }
        // The holder is kept out of RecyclerView's reuse pool, so rows scrolled into view later
        // get newly created holders instead of reused ones.
        holder.setIsRecyclable(false);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView  textview_txn_id,textview_bank_name,textview_payment_mode,textview_amount,textview_bank_refrence, textview_status;
        public ViewHolder(View itemView) {
            super(itemView);
            textview_txn_id=(TextView)itemView.findViewById(R.id.textview_txn_id);
            textview_bank_name=(TextView)itemView.findViewById(R.id.textview_bank_name);
            textview_payment_mode=(TextView)itemView.findViewById(R.id.textview_payment_mode);
            textview_amount=(TextView)itemView.findViewById(R.id.textview_amount);
            textview_bank_refrence=(TextView)itemView.findViewById(R.id.textview_bank_refrence);
            textview_status=(TextView)itemView.findViewById(R.id.textview_status);

        }
    }

    /**
     * Replaces the backing list and redraws every row; passing null leaves an empty list.
     */
    public void UpdateList(List<PaymentRequestItem> list) {
        this.payment_request_items = list;

        notifyDataSetChanged();
    }


}
