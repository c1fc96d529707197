/*
 * Lists a JSONArray of time/value readings, one row per JSONObject, showing its "TM" time
 * rewritten with Chinese date units and its "Z" value through the "#0.00" pattern. Rows are
 * recycled as the list hands them in, and their TextViews are looked up again on every bind.
 */
package net.synero.shzh.sqcx.jiangxi.quanzhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimeValueAdapter extends BaseAdapter {
	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams layoutParams;

	public TimeValueAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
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
			view = View.inflate(this.context, R.layout.sq_detail_item, null);
			view.setLayoutParams(this.layoutParams);
		}
		TextView tvTm = (TextView) view.findViewById(R.id.tvTm);
		TextView tvZ = (TextView) view.findViewById(R.id.tvZ);

		JSONObject item = (JSONObject) getItem(position);
		// The time text is passed to DateUtil as the yyyy-MM-dd HH:mm pattern and comes back with
		// 年, 月, 日, 时 and 分 units.
		tvTm.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm",
				"yyyy年MM月dd日HH时mm分"));
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));

		// Stores the bound JSONObject on the row so code that holds the view can read its record.
		view.setTag(item);
		return view;
	}
}
