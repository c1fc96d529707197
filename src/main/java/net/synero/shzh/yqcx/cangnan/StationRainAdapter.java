/*
 * Adapts a JSONArray of station rain records to list rows from the yq_item layout, each showing
 * the record's ADDVNM, formatted DRP and STNM values. Rows are recycled through convertView, and
 * each row view is tagged with its record.
 */
package net.synero.shzh.yqcx.cangnan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.JsonUtils;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 暴雨查询
 */
public final class StationRainAdapter extends BaseAdapter {
	private AbsListView.LayoutParams itemLayoutParams;
	private Context context;
	private JSONArray items;

	public StationRainAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// 设置所有item布局的大小方案
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject yields null for a position out of range or an element that is not an
		// object.
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when there is no recycled row to reuse; a reused row keeps its layout
		// params and just has its text overwritten below.
		if (null == convertView) {// 显示item
			convertView = View.inflate(context, R.layout.yq_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);// 乡镇
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);// 雨量
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);// 名称

		JSONObject jsonObj = (JSONObject) this.getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(jsonObj, "ADDVNM"));
		tvDrp.setText(JsonUtils.getFormattedDouble(jsonObj, "DRP", "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(jsonObj, "STNM"));
		// Tagging the row with its record lets a click listener get the station data from the view
		// itself.
		convertView.setTag(jsonObj);

		return convertView;
	}
}
