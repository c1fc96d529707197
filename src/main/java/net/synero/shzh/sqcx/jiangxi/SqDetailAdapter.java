/*
 * Binds a JSONArray of water-level readings to list rows, one per element, and reuses recycled row
 * views when the list offers them. Each row shows TM converted from yyyy-MM-dd HH:mm to a Chinese
 * date-time form and Z formatted with #0.00. SQCXDetailActivity builds a new instance from the
 * same array it charts.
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

public final class SqDetailAdapter extends BaseAdapter {
	
	private AbsListView.LayoutParams layoutParams;
	private Context context;
	private JSONArray items;

	public SqDetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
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
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_detail_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView tmTextView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView sqmsTextView = (TextView) convertView.findViewById(R.id.tvZ);
		
		JSONObject item = (JSONObject) getItem(position);
		
		tmTextView.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
		sqmsTextView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		
		// The row's JSONObject is kept as the view's tag, so code holding the view can read the
		// row's data.
		convertView.setTag(item);
		
		return convertView;
	}

}
