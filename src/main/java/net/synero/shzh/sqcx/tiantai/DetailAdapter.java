/*
 * Binds each JSON object of an array to one sq_detail_item row, which shows its TM time
 * reformatted into Chinese date text and its Z value with two decimals.
 */
package net.synero.shzh.sqcx.tiantai;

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

public final class DetailAdapter extends BaseAdapter {
	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemParams;

	public DetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// One shared LayoutParams instance lets every newly inflated row fill the list width and
		// height.
		this.itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return this.items.length();
	}

	@Override
	public Object getItem(int position) {
		return this.items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;

		// Recycled rows skip inflation but are still rebound below, so stale text never survives a
		// scroll.
		if (itemView == null) {
			itemView = View.inflate(context, R.layout.sq_detail_item, null);
			itemView.setLayoutParams(this.itemParams);
		}
		TextView tvTm = (TextView) itemView.findViewById(R.id.tvTm);
		TextView tvZ = (TextView) itemView.findViewById(R.id.tvZ);

		JSONObject item = (JSONObject) getItem(position);
	
		// TM arrives as "yyyy-MM-dd HH:mm". For example, "2020-05-01 08:00" would become
		// "2020年05月01日08时00分".
		tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"),"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));

		// Tagging the row with its source object lets click handlers read the whole record back
		// from the view.
		itemView.setTag(item);

		return itemView;
	}

}
