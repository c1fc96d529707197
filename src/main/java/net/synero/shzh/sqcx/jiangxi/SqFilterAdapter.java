/*
 * Lists stations from a JSONArray in rows showing area, current level Z, name, warning level WRZ
 * and a type label, and marks rows whose level has reached the warning level. The constructor
 * keeps a separate copy of the starting array in originalItems. getCount, getItem and getView read
 * the items field, which package code can reassign, and getFilter hands out a StationFilter built
 * over this adapter.
 */
package net.synero.shzh.sqcx.jiangxi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SqFilterAdapter extends BaseAdapter {

	private AbsListView.LayoutParams layoutParams;
	private Context context;

	/**
	 * Name of the field used as the filter key; it defaults to the station name field.
	 */
	protected String keyField = "STNM";

	protected Filter filter;
	protected JSONArray originalItems;
	
	JSONArray items;
	private String areaKey;

	public SqFilterAdapter(Context context, JSONArray items, String areaKey) {
		this.context = context;
		this.items = items;
		this.areaKey = areaKey;
		this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		try {
			// Serializing and reparsing makes a deep copy, so later changes to items leave
			// originalItems unchanged; if reparsing throws, originalItems stays null.
			originalItems = new JSONArray(items.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Filter getFilter() {
		return (filter == null ? new StationFilter(this) : filter);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_item, null);
			convertView.setLayoutParams(layoutParams);
		}

		TextView addvcdView = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView zView = (TextView) convertView.findViewById(R.id.tvZ);
		TextView stnmView = (TextView) convertView.findViewById(R.id.tvStnm);
		TextView wrzView = (TextView) convertView.findViewById(R.id.tvWrz);
		TextView typeView = (TextView) convertView.findViewById(R.id.tvType);

		JSONObject item = (JSONObject) getItem(position);

		// areaKey is chosen by the caller and selects which field fills the area column.
		addvcdView.setText(JsonUtils.getTrimmedString(item, areaKey));
		zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		stnmView.setText(JsonUtils.getTrimmedString(item, "STNM"));
		wrzView.setText(JsonUtils.formatDouble(item, "WRZ", "#0.00", ""));
		
		String type = JsonUtils.getTrimmedString(item, "TYPE");
		// Type codes sk, hd, zb and hz map to Chinese labels; any other code, or none, shows an
		// empty label.
		String typeText = type.equals("sk") ? "水库" : (type.equals("hd") ? "河道" : (type.equals("zb") ? "闸坝" : (type.equals("hz") ? "涵闸" : "")));
		
		typeView.setText(typeText);

		double currentZ = item.optDouble("Z", Double.MAX_VALUE);
		double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
		
		// Both values must be present to compare. Example: Z 21.5 with WRZ 21.0 picks the warning
		// background, while a missing WRZ falls back to the normal one.
		if (currentZ != Double.MAX_VALUE && wrz != Double.MAX_VALUE) {
			convertView.setBackgroundResource(currentZ >= wrz ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
		} else {
			convertView.setBackgroundResource(R.drawable.table_row_change);
		}

		// Every row also gets the normal or warning background, which replaces whatever a recycled
		// view carried.
		convertView.setTag(item);

		return convertView;
	}

}
