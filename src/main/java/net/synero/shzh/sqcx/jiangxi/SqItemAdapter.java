/*
 * Binds a JSONArray of stations to rows showing area, current level Z, name, warning level WRZ and
 * a type label, and reuses recycled views when offered. Unlike SqFilterAdapter, it keeps no copy
 * of the array and has no filter, and every row gets the same background whatever its level.
 */
package net.synero.shzh.sqcx.jiangxi;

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

/**
 * 江西: 站点水位列表。
 */
public final class SqItemAdapter  extends BaseAdapter {
	
	private AbsListView.LayoutParams layoutParams;
	private Context context;
	private JSONArray items;
	/**
	 * Name of the JSON field shown in the area column, given by the caller.
	 */
	private String areaKey;

	public SqItemAdapter(Context context, JSONArray items, String areaKey) {
		this.context = context;
		this.items = items;
		this.areaKey = areaKey;
    	this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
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
		
		// A field missing from the item still yields a string from the JsonUtils helpers, so every
		// column is set on every bind, including on recycled views.
		addvcdView.setText(JsonUtils.getTrimmedString(item, areaKey));
		zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		stnmView.setText(JsonUtils.getTrimmedString(item, "STNM"));
		wrzView.setText(JsonUtils.formatDouble(item, "WRZ", "#0.00", ""));
		
		String type = JsonUtils.getTrimmedString(item, "TYPE");
		// Besides sk, hd, zb and hz, this also maps bz to a label; an unknown or missing code
		// shows the text "UNDFN".
		String typeText = type.equals("sk") ? "水库" : (type.equals("hd") ? "河道" : (type.equals("zb") ? "闸坝" : (type.equals("hz") ? "涵闸" : (type.equals("bz") ? "泵站" : "UNDFN"))));
		
		typeView.setText(typeText);
		
		double currentZ = item.optDouble("Z", Double.MAX_VALUE);
		double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
		
		convertView.setBackgroundResource(R.drawable.table_row_change);
		
		// The row's JSONObject is kept as the view's tag, so code holding the view can read the
		// row's data.
		convertView.setTag(item);
		
		return convertView;
	}

}
