/*
 * Shows each JSON station row in an sq_item_qd view with the key field, Z, name, WRZ and the raw
 * TTCP value. It picks a row background by comparing Z with WRZ. The JSONArray is held by
 * reference and read through getItem.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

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

public final class QingdaoStationAdapter extends BaseAdapter {

	private AbsListView.LayoutParams layoutParams;
	private JSONArray data;
	private Context context;
	private String keyField;

	public QingdaoStationAdapter(Context context, JSONArray data,
			String keyField) {

		this.context = context;
		this.data = data;
		this.keyField = keyField;
		this.layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public final int getCount() {
		return data.length();
	}

	@Override
	public final Object getItem(final int position) {
		return data.optJSONObject(position);
	}

	@Override
	public final long getItemId(final int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (convertView == null) {
			// Only newly inflated rows get the shared MATCH_PARENT layout params.
			convertView = View.inflate(context, R.layout.sq_item_qd, null);
			convertView.setLayoutParams(layoutParams);
		}

		final TextView tvAddvcd = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		final TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		final TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		final TextView tvWRZ = (TextView) convertView.findViewById(R.id.tvWrz);
		final TextView tvTcp = (TextView) convertView.findViewById(R.id.tvType);

		final JSONObject item = (JSONObject) getItem(position);

		// The first column shows whichever field keyField named at construction.
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, keyField));
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		// A missing WRZ is shown as an empty string.
		tvWRZ.setText(JsonUtils.formatDouble(item, "WRZ", "#0.00", ""));
		// -1 or a missing value (MAX_VALUE) is shown as blank; any other value is printed unformatted.
		tvTcp.setText(JsonUtils.getDouble(item, "TTCP") == -1 || JsonUtils.getDouble(item, "TTCP") == Double.MAX_VALUE ? "" : JsonUtils
				.getDouble(item, "TTCP") + "");
		
		// 设置行的背景色
				final double z = item.optDouble("Z", Double.MAX_VALUE);
				final double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
				// MAX_VALUE comes from optDouble's fallback for an absent or non-numeric field. Z
				// at or above WRZ, e.g. 8.2 against 8.2, gets the WRZ background.
				if (z == Double.MAX_VALUE || wrz == Double.MAX_VALUE) {
					convertView.setBackgroundResource(R.drawable.table_row_change);
				} else if (z >= wrz) {
					convertView.setBackgroundResource(R.drawable.table_row_wrz_change);
				} else {
					convertView.setBackgroundResource(R.drawable.table_row_change);
				}

		// The recycled view's tag is replaced by this row's JSON object.
		convertView.setTag(item);

		return convertView;
	}
}
