/*
 * Renders acquirer bank entries for a spinner: the closed selection shows only the bank name,
 * while dropdown rows also show a rupee minimum amount, except the first row, which shows the name
 * alone. Both view methods inflate the given layout once per recycled view and cache its two text
 * views in a ViewHolder stored as the view's tag. They then bind the item at the requested
 * position from the list passed to the constructor.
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

public class AcquirerBanksListAdapter extends ArrayAdapter<AcquirerEmiDetailsVO> {
  private Activity activity;
  private ArrayList<AcquirerEmiDetailsVO> list;
  private int layoutResourceId;

  /**
   * Holds the two looked-up text views so a recycled row can be rebound without calling
   * findViewById again.
   */
  static class ViewHolder {
    TextView txtBankNames;
    TextView txtMinBankAmount;
  }

  public AcquirerBanksListAdapter(Activity context, int layoutResourceId, ArrayList<AcquirerEmiDetailsVO> list) {
    super(context, layoutResourceId, list);
    this.activity = context;
    this.layoutResourceId = layoutResourceId;
    this.list = list;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    View view = convertView;
    // A null convertView means there is no recycled row, so the layout is inflated and its holder
    // is built and stored as the tag; a reused view reads that holder back instead.
    if (convertView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      view = inflater.inflate(layoutResourceId, null, true);

      holder = new ViewHolder();

      holder.txtBankNames = (TextView) view.findViewById(R.id.txtBankName);
      holder.txtMinBankAmount = (TextView) view.findViewById(R.id.txtMinAmount);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    AcquirerEmiDetailsVO vo = list.get(position);

    holder.txtBankNames.setText(Utils.chckStringNull(vo.getAcquirerName()));
    // The minimum is hidden in the closed spinner view, so a recycled view never shows an amount
    // there.
    holder.txtMinBankAmount.setVisibility(View.GONE);


    return view;

  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    View view = convertView;
    if (convertView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      view = inflater.inflate(layoutResourceId, null, true);
      holder = new ViewHolder();
      holder.txtBankNames = (TextView) view.findViewById(R.id.txtBankName);
      holder.txtMinBankAmount = (TextView) view.findViewById(R.id.txtMinAmount);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    AcquirerEmiDetailsVO vo = list.get(position);

    // Visibility is set in both branches because rows are recycled: a view that showed a minimum
    // for position 3 may be reused for position 0 and must hide it again.
    if (position == 0) {
      holder.txtBankNames.setText(Utils.chckStringNull(vo.getAcquirerName()));
      holder.txtMinBankAmount.setVisibility(View.GONE);
    } else {
      holder.txtMinBankAmount.setVisibility(View.VISIBLE);
      holder.txtBankNames.setText(Utils.chckStringNull(vo.getAcquirerName()));
      holder.txtMinBankAmount.setText("Min " + Utils.getRupeeAmount(vo.getMinBankAmount()));
    }

    return view;
  }
}
