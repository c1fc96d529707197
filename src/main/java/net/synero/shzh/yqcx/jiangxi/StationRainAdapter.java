/*
 * List adapter that shows one station per JSON object in the given array: the column named by key,
 * the "STNM" station name and the "DRP" rainfall with one decimal.
 */
package net.synero.shzh.yqcx.jiangxi;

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

	private JSONArray items;
	private Context context;
	private AbsListView.LayoutParams layoutParams;
	/**
	 * Field name read for the first column, fixed at construction, so one adapter can show
	 * whichever division level its data carries.
	 */
	private String key;

	/**
	 * @param key 行政区划字段名称
	 */
	public StationRainAdapter(final Context context, final JSONArray items, String key) {
		this.context = context;
		this.items = items;
		this.key = key;
		// Applied to every newly inflated row so it fills the list's width and height.
		this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(final int position) {
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled row is reused as is; only new rows are inflated and sized.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);

		// 数据归属到相应的View对象
		JSONObject item = (JSONObject) getItem(position);
		
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, this.key));
		// Missing or non-numeric values are left to JsonUtils; the pattern gives one decimal, e.g.
		// 12.345 shows as 12.3.
		tvDrp.setText(JsonUtils.getFormattedDouble(item, "DRP", "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		// 设置当前测量站的数据
		convertView.setTag(item);
		return convertView;
	}

}
