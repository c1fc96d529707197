/*
 * Feeds a list of stations from a JSON array. Each row shows the element's ADDVNM and STNM strings
 * and its DRP number with one decimal, and the element itself is stored as the row view's tag so
 * click handlers can read it back.
 */
package net.synero.shzh.yqcx.hangzhou;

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

public final class StationAdapter extends BaseAdapter {
	private JSONArray items;
	private Context context;
	private AbsListView.LayoutParams itemParams;

	public StationAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		itemParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id; use the position or the
		// view's tag instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and sized only when no recycled view is passed in; recycled rows keep
		// their params and only have their texts refilled.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_item, null);
			convertView.setLayoutParams(itemParams);
		}
		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		
		JSONObject curItem = (JSONObject) getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(curItem, "ADDVNM"));
		tvDrp.setText(JsonUtils.getFormattedDouble(curItem, "DRP", "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(curItem, "STNM"));
		convertView.setTag(curItem);
		return convertView;
	}
}
