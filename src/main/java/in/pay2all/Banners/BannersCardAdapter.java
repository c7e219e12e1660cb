/*
 * Feeds a RecyclerView one image row for each BannersItems entry, loading the entry's banner URL
 * with Picasso. onCreateViewHolder inflates banners_item, and the ViewHolder keeps its image view.
 * onBindViewHolder then loads into that view, or clears it, for the row's position. A null list
 * shows no rows.
 */
package in.pay2all.Banners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.pay2all.R;

import java.util.List;

public class BannersCardAdapter extends RecyclerView.Adapter<BannersCardAdapter.ViewHolder> {
    Context context;
    /**
     * The list is held by reference, so the owner's later changes show only after it calls one of
     * the adapter's notify methods.
     */
    List<BannersItems> bannersItems;

    public BannersCardAdapter(Context context, List<BannersItems> bannersItems) {
        this.context = context;
        this.bannersItems = bannersItems;
    }

    @Override
    public int getItemCount() {
        return bannersItems == null ? 0 : bannersItems.size();

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getBanner() must not return null, since equals is called on it.
        BannersItems items = bannersItems.get(position);
        // An empty URL skips the load; a recycled row is cleared and its pending load cancelled.
        if (!items.getBanner().equals("")) {
            Picasso.with(context).load(items.getBanner()).into(holder.imageview_banners);
        } else {
            Picasso.with(context).cancelRequest(holder.imageview_banners);
            holder.imageview_banners.setImageDrawable(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.banners_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageview_banners;

        ViewHolder(View itemView) {
            super(itemView);
            imageview_banners = itemView.findViewById(R.id.imageview_banners);
        }
    }
}
