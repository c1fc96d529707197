/*
 * Fills a station list from a JSON array, one row per object, with area, level, name, warning
 * level and station type. getView recycles rows, fills five text fields from the item, picks a
 * background that flags levels at or above the warning level and keeps the item as the view's tag.
 */
package net.synero.shzh.sqcx.yongding;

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
 * 信息列表的项目格式
 *
 */
public class StationAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray items;
	/**
	 * Key of the field shown in the area column, chosen by the caller.
	 */
	private String addressKey;
	private AbsListView.LayoutParams itemLayoutParams;
	
	public StationAdapter(Context context, JSONArray items, String addressKey) {
		this.context = context;
		this.items = items;
		this.addressKey = addressKey;
		this.itemLayoutParams = new AbsListView.LayoutParams(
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(this.context, R.layout.sq_item, null);
			view.setLayoutParams(itemLayoutParams);
		}

		TextView tAddvcd = (TextView) view.findViewById(R.id.tvAddvcd);
		TextView tZ = (TextView) view.findViewById(R.id.tvZ);
		TextView tStnm = (TextView) view.findViewById(R.id.tvStnm);
		TextView tWrz = (TextView) view.findViewById(R.id.tvWrz);
		TextView tType = (TextView) view.findViewById(R.id.tvType);
		
		JSONObject item = (JSONObject) getItem(position);
		tAddvcd.setText(JsonUtils.getTrimmedString(item, this.addressKey));
		tZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		tStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		tWrz.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));
        // sk, hd and zb map to reservoir, river channel and sluice/dam labels; any other code
        // leaves the field blank.
        String type = JsonUtils.getTrimmedString(item, "TYPE");
        tType.setText(type.equals("sk") ? "水库" : (type.equals("hd") ? "河道" : 
        	(type.equals("zb") ? "闸坝" : "")));
        
        // MAX_VALUE marks a missing or non-numeric value; a row is highlighted only when both are
        // present and Z >= WRZ, as with Z 15.2 and WRZ 15.0.
        double z = item.optDouble("Z", Double.MAX_VALUE);
        double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
        if (z != Double.MAX_VALUE && wrz != Double.MAX_VALUE) {
            view.setBackgroundResource(z >= wrz ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
        } else {
        	// The background is set on both paths so a recycled row does not keep the previous
        	// row's highlight.
        	view.setBackgroundResource(R.drawable.table_row_change);
        }
		
		view.setTag(item);
		return view;
	}
}
