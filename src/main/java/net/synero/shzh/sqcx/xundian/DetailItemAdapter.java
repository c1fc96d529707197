/*
 * Binds a JSON array of water-level records to list rows: each row shows the record's TM time,
 * reformatted from yyyy-MM-dd HH:mm into the Chinese year-month-day-hour-minute pattern, and its Z
 * level with two decimals. A row is inflated only when the list offers no view to recycle, and
 * each row carries its record as its tag.
 */
package net.synero.shzh.sqcx.xundian;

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
 * 该Adapter负责展示测站水位明细(时间、水位)
 */
public final class DetailItemAdapter extends BaseAdapter {
	private JSONArray items;
	private AbsListView.LayoutParams itemLayoutParams;
	private Context context;

	public DetailItemAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);

	}

	@Override
	public final int getCount() {
		return this.items.length();
	}

	@Override
	public final Object getItem(int idx) {
		// optJSONObject returns null for an index out of range or an entry that is not a JSON
		// object; getView casts this result and passes it on as is.
		return this.items.optJSONObject(idx);
	}

	@Override
	public final long getItemId(int idx) {
		// 业务对象唯一值，与本Adapter无关
		return 0;
	}

	@Override
	public final View getView(int idx, View convertView, ViewGroup parent) {
		// 没有可复用的视图时创建列表项
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.sq_detail_item,
					null);
			// Layout params are applied only on a fresh inflate, because a recycled row already
			// has them.
			convertView.setLayoutParams(this.itemLayoutParams);
		}

		TextView tmView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView zView = (TextView) convertView.findViewById(R.id.tvZ);

		// 设置数据标签
		JSONObject item = (JSONObject) this.getItem(idx);

		tmView.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm",
				"yyyy年MM月dd日HH时mm分"));
		zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));

		convertView.setTag(item);

		return convertView;
	}
}
