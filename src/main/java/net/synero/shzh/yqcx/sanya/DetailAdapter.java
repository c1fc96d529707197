/*
 * Feeds a ListView with one row per element of a JSON array of rainfall readings, each row showing
 * the reading's time and its DRP amount. Row views are inflated once and reused through
 * convertView, and each row's JSON object is attached to its view as the tag.
 */
package net.synero.shzh.yqcx.sanya;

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
	private JSONArray rows;
	private AbsListView.LayoutParams itemLayoutParams;

	public DetailAdapter(Context context, JSONArray rows) {
		this.context = context;
		this.rows = rows;
		// Each newly inflated row gets these full-width, full-height list params, because
		// inflating with a null parent applies none.
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return this.rows.length();
	}

	@Override
	public Object getItem(int position) {
		return rows.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.yq_detail_item, null);
			convertView.setLayoutParams(this.itemLayoutParams);
		} 
		TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
		TextView tvDr = (TextView) convertView.findViewById(R.id.tvDrp);
		JSONObject rainCell = (JSONObject) getItem(position);//降雨量
		
		// TM is read as "yyyy-MM-dd HH:mm" and shown only to the hour in the year-month-day-hour
		// form, so the minutes are dropped.
		String timeOfRain =  JsonUtils.getTrimmedString(rainCell, "TM");
		tvTm.setText(DateUtil.convertDateFormat(timeOfRain, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		tvDr.setText(
				JsonUtils.getFormattedDouble(rainCell, "DRP", "#0.0")
				);		
		
		convertView.setTag(rainCell);
		return convertView;
	}
}
