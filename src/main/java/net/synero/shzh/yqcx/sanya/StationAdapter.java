/*
 * Feeds a ListView with one reusable row view per JSON element, putting each element's ADDVNM
 * text, STNM text and DRP amount into three TextViews. The element also becomes the row view's
 * tag.
 */
package net.synero.shzh.yqcx.sanya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StationAdapter extends BaseAdapter {
	private Context context;
	private JSONArray rows;
	private AbsListView.LayoutParams itemLayoutParams;

	public StationAdapter(Context context, JSONArray rows) {
		this.context = context;
		this.rows = rows;
		// One params object serves every row this adapter inflates, and it uses MATCH_PARENT both
		// ways because rows are inflated without a parent.
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return this.rows.length();
	}

	@Override
	public Object getItem(int position) {
		return rows.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.yq_item_sanya, null);
			convertView.setLayoutParams(this.itemLayoutParams);
		}
		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		
		JSONObject values = (JSONObject) getItem(position);
		// A missing or non-numeric DRP falls back to 0 here, so the row still gets a number, which
		// is then formatted to one decimal place.
		double drp = values.optDouble("DRP", 0);
		tvAddvcd.setText(JsonUtils.getTrimmedString(values, "ADDVNM"));
		tvDrp.setText(NumberFormatUtils.formatWithPattern(drp, "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(values, "STNM"));
		
		// The tag carries the row's JSON object, so anything holding the view can recover the row
		// it shows.
		convertView.setTag(values);
		return convertView;
	}
}
