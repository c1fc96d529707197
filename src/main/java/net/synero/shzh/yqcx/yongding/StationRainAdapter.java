/*
 * Shows a JSON array of station rainfall records as list items, one per record, with the station
 * name, the DRP rainfall and a third column whose key the caller chooses. Rows are recycled
 * through convertView, and each row's tag holds its record.
 */
package net.synero.shzh.yqcx.yongding;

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

public final class StationRainAdapter extends BaseAdapter {

	private AbsListView.LayoutParams itemLayoutParams;
	private JSONArray data;
	private Context context;
	/**
	 * Key of the record field shown in the tvAddvcd column; it is set once in the constructor.
	 */
	private String valueKey;

	public StationRainAdapter(Context context, JSONArray data, String valueKey) {
		this.context = context;
		this.data = data;
		this.valueKey = valueKey;
		this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A row is inflated only when no recycled row is offered; a recycled row already has
			// the fill-parent params.
			view = View.inflate(context, R.layout.yq_item, null);
			view.setLayoutParams(itemLayoutParams);
		}

		TextView tvAddvcd = (TextView) view.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) view.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) view.findViewById(R.id.tvStnm);

		JSONObject obj = (JSONObject) getItem(position);

		// Uses the caller-chosen key, so the same layout can show different fields in this column.
		tvAddvcd.setText(JsonUtils.getTrimmedString(obj, valueKey));
		// Pattern '#' formats the rainfall with no decimals.
		tvDrp.setText(JsonUtils.getFormattedDouble(obj, "DRP", "#"));
		tvStnm.setText(JsonUtils.getTrimmedString(obj, "STNM"));

		view.setTag(obj);
		return view;
	}
}
