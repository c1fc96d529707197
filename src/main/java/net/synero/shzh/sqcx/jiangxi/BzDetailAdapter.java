/*
 * Binds a JSONArray of readings to list rows, one row per array element, and inflates the item
 * layout only when the list offers no view to reuse. Each row shows TM rewritten from yyyy-MM-dd
 * HH:mm into a Chinese date-time form, plus PPUPZ and PPDWZ formatted to two decimals, and stores
 * the row's JSONObject as the view's tag.
 */
package net.synero.shzh.sqcx.jiangxi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BzDetailAdapter extends BaseAdapter {
	
	private AbsListView.LayoutParams layoutParams;
	private Context context;
	private JSONArray items;

	public BzDetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
    	// Rows fill the list's width and height, and every inflated row shares this one params
    	// object.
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
		// Every position reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.bz_sq_detail_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView tmTextView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView sqmsTextView = (TextView) convertView.findViewById(R.id.tvZ);
		TextView sqrlsTextView = (TextView) convertView.findViewById(R.id.PPDWZ);
		
		JSONObject item = (JSONObject) getItem(position);
		
		tmTextView.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
		sqmsTextView.setText(JsonUtils.getFormattedDouble(item, "PPUPZ", "#0.00"));
		sqrlsTextView.setText(JsonUtils.getFormattedDouble(item, "PPDWZ", "#0.00"));
		
		convertView.setTag(item);
		
		return convertView;
	}

}
