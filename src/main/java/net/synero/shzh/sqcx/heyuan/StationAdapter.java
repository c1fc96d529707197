/*
 * Binds station records from a JSONArray to reused list rows. Each row shows the region name,
 * station name, station type, and the current and warning water levels. A row at or above its
 * warning level gets a different background, and each row stores its record as its tag for click
 * handling.
 */
package net.synero.shzh.sqcx.heyuan;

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

/**
 * 水情站点列表适配器
 * 
 */
public final class StationAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemLayoutParams;

	public StationAdapter(Context context, JSONArray items) {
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
		// Every row reports id 0, so ids cannot tell stations apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			View layout = View.inflate(context, R.layout.sq_item, null);
			layout.setLayoutParams(itemLayoutParams);
			convertView = layout;
		}
		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		TextView tvWrz = (TextView) convertView.findViewById(R.id.tvWrz);
		TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
		JSONObject item = (JSONObject) getItem(position);

		String daddvnm = JsonUtils.getTrimmedString(item, "ADDVNM");
		String z = JsonUtils.getFormattedDouble(item, "Z", "#0.00");
		String stnm = JsonUtils.getTrimmedString(item, "STNM");
		String wrz = JsonUtils.getFormattedDouble(item, "WRZ", "#0.00");
		String type = JsonUtils.getTrimmedString(item, "TYPE");
		// Type codes sk, hd and zb map to 水库, 河道 and 闸坝; any other code shows nothing.
		type = type.equals("sk") ? "水库" : type.equals("hd") ? "河道"
				: type.equals("zb") ? "闸坝" : "";

		tvAddvcd.setText(daddvnm);
		tvZ.setText(z);
		tvStnm.setText(stnm);
		tvWrz.setText(wrz);
		tvType.setText(type);
		// A missing Z or WRZ reads as Double.MAX_VALUE, and the comparison is then skipped. E.g. Z
		// 12.30 with WRZ 12.00 gets the warning background, while Z 11.80 gets the normal one.
		double waterLevel = item.optDouble("Z", Double.MAX_VALUE);
		double warningWaterLevel = item.optDouble("WRZ", Double.MAX_VALUE);
		if (waterLevel != Double.MAX_VALUE
				&& warningWaterLevel != Double.MAX_VALUE) {
			if (waterLevel >= warningWaterLevel) {
				convertView.setBackgroundResource(R.drawable.table_row_wrz_change);
			} else {
				convertView.setBackgroundResource(R.drawable.table_row_change);
			}

		} else {

			// Every path sets a background because rows are recycled; without this, a reused row
			// could keep a previous station's warning highlight.
			convertView.setBackgroundResource(R.drawable.table_row_change);
		}
		// 点击中存放数据
		((View) convertView).setTag(item);
		return convertView;
	}
}
