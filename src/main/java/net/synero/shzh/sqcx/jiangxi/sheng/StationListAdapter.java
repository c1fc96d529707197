/*
 * Renders station rows from a JSONArray: region name, station name, current Z, warning level WRZ
 * and a type label, with a highlighted background once Z has reached WRZ. Rows are inflated once
 * and reused, so every field and the background are reset on each call, and the record is kept as
 * the row's tag.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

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

public final class StationListAdapter extends BaseAdapter {

	private JSONArray items;

	private Context context;
	
	private AbsListView.LayoutParams layoutParams;

	public StationListAdapter(Context context, JSONArray items) {
		super();
		this.context = context;
		this.items = items;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT); 
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_item, null);
			convertView.setLayoutParams(layoutParams);
		}

		TextView sqItemAddvverView = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView sqItemZView = (TextView) convertView.findViewById(R.id.tvZ);
		TextView sqItemStnmView = (TextView) convertView.findViewById(R.id.tvStnm);
		TextView sqItemWrzView = (TextView) convertView.findViewById(R.id.tvWrz);
		TextView sqItemTypeView = (TextView) convertView.findViewById(R.id.tvType);
		JSONObject item = (JSONObject) getItem(position);

		sqItemAddvverView.setText(JsonUtils.getTrimmedString(item, "ADDVNM"));
		sqItemZView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		sqItemStnmView.setText(JsonUtils.getTrimmedString(item, "STNM"));
		sqItemWrzView.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));
		String type = JsonUtils.getTrimmedString(item, "TYPE");
		// Type codes sk, hd and zb map to the labels for reservoir, river and sluice or dam; any
		// other code leaves the label blank.
		sqItemTypeView.setText(type.equals("sk")?"水库":type.equals("hd")?"河道":type.equals("zb")?"闸坝":"");

		// Double.MAX_VALUE marks a missing or non-numeric value, and with either missing the
		// normal background is used. Example: Z 21.50 with WRZ 21.00 gives the warning background,
		// Z 20.90 the normal one.
		double z = item.optDouble("Z", Double.MAX_VALUE);
		double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
		if (z == Double.MAX_VALUE || wrz == Double.MAX_VALUE)
			convertView.setBackgroundResource(R.drawable.table_row_change);
		else if (z >= wrz)
			convertView.setBackgroundResource(R.drawable.table_row_wrz_change);
		else
			convertView.setBackgroundResource(R.drawable.table_row_change);

		convertView.setTag(item);
		return convertView;
	}
}
