/*
 * Lists stations, one row per JSON record, showing the ADDVNM region name, the STNM station name
 * and the DRP rainfall with one decimal. getView reuses a recycled row when one is offered and
 * otherwise inflates yq_item. It then writes all three fields, so no text from a previous row is
 * left behind.
 */
package net.synero.shzh.yqcx.heyuan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StationDrpAdapter extends BaseAdapter {

	private Context context;
	private AbsListView.LayoutParams itemLayoutParams;

	private JSONArray items;

	public StationDrpAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int i) {
		return items.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(this.context, R.layout.yq_item, null);
			// Match-parent parameters are set only on new rows, because an inflate with a null
			// parent leaves them with none.
			view.setLayoutParams(itemLayoutParams);
		}

		final TextView vAddvcd = (TextView) view.findViewById(R.id.tvAddvcd);
		final TextView vDrp = (TextView) view.findViewById(R.id.tvDrp);
		final TextView vStnm = (TextView) view.findViewById(R.id.tvStnm);
		final JSONObject jItem = (JSONObject) getItem(i);

		vAddvcd.setText(JsonUtils.getTrimmedString(jItem, "ADDVNM"));
		vDrp.setText(JsonUtils.getFormattedDouble(jItem, "DRP", "#0.0"));
		vStnm.setText(JsonUtils.getTrimmedString(jItem, "STNM"));

		// The row's JSON record is attached to the view as its tag.
		view.setTag(jItem);
		return view;
	}

}
