/*
 * Binds a list of Beneficiary_Items to RecyclerView rows and turns a tap on a row's send button
 * into a Send_Money launch carrying that beneficiary's details. The adapter keeps the caller's
 * list itself, so later changes to that list appear only after the adapter is notified.
 * onCreateViewHolder inflates each row, the ViewHolder caches its four views, and onBindViewHolder
 * fills them.
 */
package in.pay2all.Money_Transfer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.pay2all.R;

import java.util.List;

/**
 * One row per saved beneficiary: name, bank and account, and a button that opens Send_Money for
 * that beneficiary.
 */
public class Beneficiry_CardAdapter extends RecyclerView.Adapter<Beneficiry_CardAdapter.ViewHolder>
{
    Context context;
    List<Beneficiary_Items> beneficiaryItems;

    public Beneficiry_CardAdapter(Context context, List<Beneficiary_Items> beneficiaryItems)
    {
        this.context = context;
        this.beneficiaryItems = beneficiaryItems;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return beneficiaryItems == null ? 0 : beneficiaryItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The item is final so the listener below captures this row's item. A recycled holder gets
        // a new listener on each bind, which replaces the old one.
        final Beneficiary_Items items = beneficiaryItems.get(position);
        holder.textview_beneficiary_name.setText(items.getBeneficiry_name());
        holder.textview_beneficiary_bank.setText(items.getBank());
        holder.textview_beneficiary_account.setText(items.getAccountno());
        holder.button_beneficiary_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The activity is started from the constructor's context without
                // FLAG_ACTIVITY_NEW_TASK, so that context has to be an Activity.
                Intent intent = new Intent(context, Send_Money.class);
                // Each value is the item's raw string and is null when its setter was never
                // called.
                intent.putExtra("beneficiary_name", items.getBeneficiry_name());
                intent.putExtra("bank", items.getBank());
                intent.putExtra("account_number", items.getAccountno());
                intent.putExtra("sender_number", items.getSender_number());
                intent.putExtra("senderid", items.getSenderid());
                intent.putExtra("recepinet_id", items.getRecepient_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With attachToRoot false, RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.beneficiary_item, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView textview_beneficiary_name,textview_beneficiary_bank,textview_beneficiary_account;
        Button button_beneficiary_send;

        ViewHolder(View itemView)
        {
            super(itemView);
            textview_beneficiary_name = itemView.findViewById(R.id.textview_beneficiary_name);
            textview_beneficiary_bank = itemView.findViewById(R.id.textview_beneficiary_bank);
            textview_beneficiary_account = itemView.findViewById(R.id.textview_beneficiary_account);
            button_beneficiary_send = itemView.findViewById(R.id.button_beneficiary_send);
        }
    }
}
