/*
 * Binds each JSON record in a JSONArray to a reused list row. The row shows the record's TM time
 * rewritten as 年月日时分 and its Z value with two decimals. The whole record is stored as the row's
 * tag so a click handler can read it back.
 */
package net.synero.shzh.sqcx.heyuan;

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

/**
 * 水位明细列表适配器
 *
 */
public final class DetailAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemLayoutParams;

	public DetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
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
		// Every row reports id 0, so callers cannot use item ids to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when the list has no recycled row to hand back; a recycled row
		// keeps its layout and only has its two texts overwritten below.
		if (convertView == null) {
			View layout = View.inflate(context, R.layout.sq_detail_item, null);
			layout.setLayoutParams(itemLayoutParams);
			convertView = layout;
		}
		TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
		TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		JSONObject item = (JSONObject) getItem(position);
		String tm = JsonUtils.getTrimmedString(item, "TM");

		// TM is expected as year-month-day hour:minute with no seconds, which is the only form
		// this conversion is asked to read.
		tm = DateUtil.convertDateFormat(tm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");
		String z = JsonUtils.getFormattedDouble(item, "Z", "#0.00");

		tvTm.setText(tm);
		tvZ.setText(z);
		// 点击中存放数据
		((View) convertView).setTag(item);
		return convertView;
	}
}
