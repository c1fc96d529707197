/*
 * Adapts a JSONArray of readings to list rows, each showing a TM timestamp rewritten into the
 * Chinese year-month-day-hour-minute pattern and a Z value with two decimals; rows are inflated
 * once, then reused, and carry their JSON object as the tag.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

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

	private JSONArray items;

	private Context context;

	/**
	 * One MATCH_PARENT params instance, shared by every row this adapter inflates.
	 */
	private AbsListView.LayoutParams layoutParams;

	public DetailListAdapter(Context context, JSONArray items) {
		super();
		this.context = context;
		this.items = items;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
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
			convertView = View.inflate(context, R.layout.sq_detail_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView detailTmTextView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView detailZTextView = (TextView) convertView.findViewById(R.id.tvZ);
		// Reusing a recycled row is fine because both text views are rewritten for every position.
		JSONObject item = (JSONObject) getItem(position);
		detailTmTextView.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(item, "TM"),
				"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
		detailZTextView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		// The tag lets a click handler read the whole record back from the row view.
		convertView.setTag(item);
		return convertView;
	}

}
