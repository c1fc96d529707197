/*
 * List adapter that shows one row per JSON object in the given array, pairing a reformatted time
 * from "yltm" with a one-decimal rainfall value from "yldrp"; YQCXDetailActivity's hour grouping
 * builds that array.
 */
package net.synero.shzh.yqcx.jiangxi;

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

public final class AccumulatedRainAdapter extends BaseAdapter {

	/**
	 * Held as passed in; getCount reads its length on each call.
	 */
	private JSONArray items;
	private Context context;
	private AbsListView.LayoutParams layoutParams;

	public AccumulatedRainAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// Applied to every newly inflated row so it fills the list's width and height.
		this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only new rows are inflated and sized.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_detail_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);
		// 数据归属到相应的View对象
		JSONObject item = (JSONObject) getItem(position);
		String TM = JsonUtils.getTrimmedString(item, "yltm");
		// "yltm" must be in "yyyy-MM-dd HH:mm", the form the bucket labels are written in, and is
		// shown in the year/month/day/hour form.
		String entitle = DateUtil.convertDateFormat(TM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时");
		tvTm.setText(entitle);
		tvDrp.setText(JsonUtils.getFormattedDouble(item, "yldrp", "#0.0"));
		// 设置当前条目的数据
		convertView.setTag(item);
		return convertView;
	}

}
