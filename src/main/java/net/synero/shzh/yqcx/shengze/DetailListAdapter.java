/*
 * Binds a JSONArray of records to list rows inflated from yq_detail_item. Each row shows the
 * record's TM time, converted from yyyy-MM-dd HH:mm to a Chinese year-month-day-hour-minute form,
 * and its DRP value. Rows that the list hands back are reused, and each row's tag holds the record
 * it shows.
 */
package net.synero.shzh.yqcx.shengze;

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

public final class DetailListAdapter extends BaseAdapter {

	private Context context;

	private JSONArray items;

	private AbsListView.LayoutParams layoutParams;

	public DetailListAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// One LayoutParams instance is shared by every row this adapter inflates. The rows are
		// inflated without a parent, so they get params that fill the list's width.
		this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	public int getCount() {
		return items.length();
	}

	public Object getItem(int position) {
		// optJSONObject returns null for an out-of-range index or a non-object entry, and getView
		// passes that result straight to the JsonUtils calls.
		return items.optJSONObject(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A null convertView means the list has no row to recycle, so a new one is inflated.
		// Otherwise only the text is overwritten.
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.yq_detail_item, null);
			view.setLayoutParams(layoutParams);
		} else {
			view = convertView;
		}
		TextView tvTm = (TextView) view.findViewById(R.id.tvTm);
		TextView tvDrp = (TextView) view.findViewById(R.id.tvDrp);
		JSONObject jsonObject = (JSONObject) getItem(position);
		tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(jsonObject, "TM"),"yyyy-MM-dd HH:mm","yyyy年MM月dd日HH时mm分"));
		tvDrp.setText(JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0"));

		view.setTag(jsonObject);
		return view;
	}
}
