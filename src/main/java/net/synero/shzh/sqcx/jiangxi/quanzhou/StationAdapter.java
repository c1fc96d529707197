/*
 * Renders a JSONArray of station records as list rows showing area, station name, water level "Z",
 * warning level "WRZ" and a type label. The caller passes in the key for the area column, so the
 * same row layout can show different area fields. Each row's background marks whether the level
 * has reached the warning level.
 */
package net.synero.shzh.sqcx.jiangxi.quanzhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.JsonUtils;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StationAdapter extends BaseAdapter {
	private Context context;
	private JSONArray items;
	private String addvcdKey;
	private AbsListView.LayoutParams layoutParams;

	public StationAdapter(Context context, JSONArray items, String addvcdKey) {
		this.context = context;
		this.items = items;
		this.addvcdKey = addvcdKey;
		// Both -1 values are MATCH_PARENT, and this one instance is applied to each newly inflated
		// row.
		this.layoutParams = new AbsListView.LayoutParams(-1, -1);
	}

	public final int getCount() {
		return this.items.length();
	}

	public final Object getItem(int position) {
		return this.items.optJSONObject(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(this.context, R.layout.sq_item, null);
			view.setLayoutParams(this.layoutParams);
		}
		TextView tvAddvcd = (TextView) view.findViewById(R.id.tvAddvcd);
		TextView tvZ = (TextView) view.findViewById(R.id.tvZ);
		TextView tvStnm = (TextView) view.findViewById(R.id.tvStnm);
		TextView tvWrz = (TextView) view.findViewById(R.id.tvWrz);
		TextView tvType = (TextView) view.findViewById(R.id.tvType);

		JSONObject item = (JSONObject) getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, this.addvcdKey));
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		tvWrz.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));

		String type = JsonUtils.getTrimmedString(item, "TYPE");
		// Turns the type code into its Chinese label; any code other than sk, hd, zb or hz shows
		// an empty label.
		tvType.setText(type.equals("sk") ? "水库" : (type.equals("hd") ? "河道"
				: (type.equals("zb") ? "闸坝" : type.equals("hz") ? "涵闸" : "")));

		// MAX_VALUE stands for a missing or non-numeric field, so a row that lacks either value
		// keeps the normal background. Otherwise a Z of 12.50 against a WRZ of 12.00 gets the
		// warning background, and so does an equal pair.
		double z = item.optDouble("Z", Double.MAX_VALUE);
		double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
		if (z == Double.MAX_VALUE || wrz == Double.MAX_VALUE) {
			view.setBackgroundResource(R.drawable.table_row_change);
		} else if (z >= wrz) {
			view.setBackgroundResource(R.drawable.table_row_wrz_change);
		} else {
			view.setBackgroundResource(R.drawable.table_row_change);
		}
		view.setTag(item);
		return view;
	}
}
