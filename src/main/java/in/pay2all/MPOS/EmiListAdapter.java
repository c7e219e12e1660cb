/*
 * Adapter that turns each EMI tenure option into a list row, reusing recycled rows through a
 * ViewHolder kept in the view's tag. The list given to the constructor is both handed to
 * ArrayAdapter and read by position in getView, so the two stay in step.
 */
package in.pay2all.MPOS;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;

import in.pay2all.R;

import java.util.ArrayList;

/**
 * Tenure options of the chosen EMI bank: one row per option with its months, interest rate,
 * monthly EMI and total. The columns line up with the emititle labels of emipayment_mpos.
 */
public class EmiListAdapter extends ArrayAdapter<AcquirerEmiDetailsVO> {
    private Activity activity;
    private ArrayList<AcquirerEmiDetailsVO> list;
    private int layoutResourceId;

    /**
     * Caches the four text views of a row so reused rows avoid findViewById.
     */
    static class ViewHolder {
        TextView txtTenure;
        TextView txtInterest;
        TextView txtEmiAmount;
        TextView txtTotalAmount;
    }

    public EmiListAdapter(Activity context, int layoutResourceId, ArrayList<AcquirerEmiDetailsVO> list) {
        super(context, layoutResourceId, list);
        this.activity = context;
        this.layoutResourceId = layoutResourceId;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A new row is inflated and its four text views are looked up once. Recycled rows get the
        // holder back from their tag and skip the lookups.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResourceId, null, true);
            holder = new ViewHolder();
            holder.txtTenure = (TextView) view.findViewById(R.id.txtTenure);
            holder.txtInterest = (TextView) view.findViewById(R.id.txtInterest);
            holder.txtEmiAmount = (TextView) view.findViewById(R.id.txtEmiAmount);
            holder.txtTotalAmount = (TextView) view.findViewById(R.id.txtTotalAmount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AcquirerEmiDetailsVO vo = list.get(position);

        // A tenure of 6 with a rate of 12 shows "6 months" and "12 %"; the two amounts go through
        // Utils.getRupeeAmount.
        holder.txtTenure.setText(vo.getTenure() + " months");
        holder.txtInterest.setText(vo.getInterestRate() + " %");
        holder.txtEmiAmount.setText(Utils.getRupeeAmount(vo.getEmiAmount()));
        holder.txtTotalAmount.setText(Utils.getRupeeAmount(vo.getTotalAmount()));

        return view;
    }
}
