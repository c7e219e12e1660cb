/*
 * Binds transaction items to rows of a RecyclerView. Each row shows the provider name and an icon
 * that Picasso loads from an image key, plus the number, the amounts prefixed with "Rs.", the
 * transaction id, the date, the balance and a status label colored by status. The adapter shows
 * the list it was given at construction until UpdateList replaces it with another, such as a
 * filtered subset. It keeps the reference it receives and does not copy the list.
 */
package in.pay2all.Transaction_history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.pay2all.R;

import java.util.List;

public class Transaction_History_CardAdapter extends RecyclerView.Adapter<Transaction_History_CardAdapter.ViewHolder> {

    Context context;
    List<TransactionHitory_items> hitory_items;

    public Transaction_History_CardAdapter(Context context, List<TransactionHitory_items> items) {
        this.context = context;
        hitory_items = items;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return hitory_items == null ? 0 : hitory_items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TransactionHitory_items item = hitory_items.get(position);
        // The icon URL is a fixed host path plus the item's provider_image key and a ".png"
        // suffix.
        Picasso.with(context).load("https://www.icons-host.example/provider_icons/" + item.getProvider_image() + ".png").into(holder.circle_image_provider);
        holder.textview_name.setText(item.getProvider());
        holder.textview_number.setText(item.getNumber());
        holder.textview_amount.setText(" : Rs. " + item.getAmount());
        holder.textview_profit.setText(" : Rs. " + item.getProfit());
        holder.textview_orderno.setText(" : " + item.getTxnid());
        holder.textview_date.setText(item.getDate());
        holder.textview_balance.setText(" : Rs. " + item.getTotal_balance());
        holder.textview_status.setText(item.getStatus());
        // Status is compared ignoring case. "success" and "credit" get one background, "failure"
        // and "fail" get another, and anything else, for example "Pending", gets a third.
        if (item.getStatus().equalsIgnoreCase("success") || item.getStatus().equalsIgnoreCase("credit")) {
            holder.textview_status.setBackgroundColor(Color.parseColor("#FF1E790E"));
        } else if (item.getStatus().equalsIgnoreCase("failure") || item.getStatus().equalsIgnoreCase("fail")) {
            holder.textview_status.setBackgroundColor(Color.parseColor("#FFDE1616"));
        } else {
            holder.textview_status.setBackgroundColor(Color.parseColor("#f9a63a"));
        }
        // Marking the holder non-recyclable makes RecyclerView inflate new holders instead of
        // reusing this one.
        holder.setIsRecyclable(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_items, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Replaces the backing list and redraws every row, with no diffing.
     */
    public void UpdateList(List<TransactionHitory_items> items) {
        this.hitory_items = items;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView textview_number, textview_name, textview_amount, textview_profit, textview_orderno, textview_date, textview_balance, textview_status;
        CircleImageView circle_image_provider;

        ViewHolder(View itemView) {
            super(itemView);
            textview_name = itemView.findViewById(R.id.textview_name);
            textview_number = itemView.findViewById(R.id.textview_number);
            textview_amount = itemView.findViewById(R.id.textview_amount);
            textview_profit = itemView.findViewById(R.id.textview_profit);
            textview_orderno = itemView.findViewById(R.id.textview_orderno);
            // The date and balance are bound to the ids textview_bank_name and
            // textview_balance_home in recharge_items, so that layout must keep those ids.
            textview_date = itemView.findViewById(R.id.textview_bank_name);
            textview_balance = itemView.findViewById(R.id.textview_balance_home);
            textview_status = itemView.findViewById(R.id.textview_status);
            circle_image_provider = itemView.findViewById(R.id.circle_image_provider);

        }
    }
}
