/*
 * Bottom sheet that loads the operators of one type and passes the chosen id and name back to its
 * host activity. onCreateView records itself in the static dialogFragment, wires the item click,
 * and starts mGetOperators with the saved token and the "type" argument. The background task fills
 * two parallel lists and sets the adapter. The click casts getActivity() to Mobile_Recharge,
 * Postpaid or Gas according to the "activity" argument, so the sheet must be shown from the
 * matching screen.
 */
package in.pay2all.Operators;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.pay2all.BaseURL;
import in.pay2all.Gas;
import in.pay2all.Mobile_Recharge;
import in.pay2all.Postpaid;
import in.pay2all.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operator picker. Lists the operators of the "type" argument and hands the tapped one to the
 * calling form named by the "activity" argument, which dismisses this sheet.
 */
public class BottomSheet3DialogFragment extends BottomSheetDialogFragment {
    /**
     * The sheet being shown, so the calling form can dismiss it after a pick.
     */
    public static BottomSheet3DialogFragment dialogFragment;
    ListView listview_items;
    /**
     * operator_ids and operator_names are parallel: index i in each is the same operator, and the
     * list view shows the names.
     */
    ArrayList<String> operator_ids = new ArrayList<>();
    ArrayList<String> operator_names = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_list, container, false);
        // This is set every time a view is created, so the field points at the sheet created most
        // recently.
        dialogFragment = this;
        ((TextView) view.findViewById(R.id.textview_title)).setText(R.string.select_operator);
        listview_items = view.findViewById(R.id.listview_items);
        listview_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any value other than "mobile" or "postpaid", a missing argument included, is
                // treated as the gas screen.
                String activity = getArguments().getString("activity", "");
                if (activity.equals("mobile")) {
                    ((Mobile_Recharge) getActivity()).GetData(operator_ids.get(position), operator_names.get(position));
                } else if (activity.equals("postpaid")) {
                    ((Postpaid) getActivity()).GetData(operator_ids.get(position), operator_names.get(position));
                } else {
                    ((Gas) getActivity()).GetData(operator_ids.get(position), operator_names.get(position));
                }
            }
        });
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Arguments must be set before the sheet is shown, because getArguments() returns null
        // when none were given and these calls would then fail.
        mGetOperators(sharedPreferences.getString("token", ""), getArguments().getString("type", ""));
        return view;
    }

    private void mGetOperators(final String token, final String type) {
        class GetOperators extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... strings) {
                // type is appended to the path as it is, without encoding, so it has to be
                // URL-safe already, such as a single word.
                return BaseURL.request("v1/operators?type=" + type, token, null);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The sheet may be gone by the time the reply arrives. Without a host activity
                // there is nothing to update, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // A null reply becomes "", so parsing fails with a JSONException and the toast
                    // shows. On any parse error the adapter is never set and the list stays empty.
                    JSONArray operators = new JSONObject(s == null ? "" : s).getJSONArray("operators");
                    for (int i = 0; i < operators.length(); i++) {
                        operator_ids.add(operators.getJSONObject(i).getString("id"));
                        operator_names.add(operators.getJSONObject(i).getString("name"));
                    }
                    // The adapter is backed by operator_names itself, so positions in the click
                    // handler line up with operator_ids.
                    listview_items.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, operator_names));
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.server_not_responding, Toast.LENGTH_SHORT).show();
                }
            }
        }
        new GetOperators().execute();
    }
}
