/*
 * Shows each JSON station row in an sq_item_hs view with the key field, name, Z, WRZ and Z minus
 * WRZ. It picks a row background by comparing Z with WRZ. The JSONArray passed in is held by
 * reference, and getView reads each row through getItem.
 */
package net.synero.shzh.sqcx.jiangxi.heshan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HeshanStationAdapter extends BaseAdapter {

	private AbsListView.LayoutParams layoutParams;
	private JSONArray data;
	private Context context;
	private String keyField;

	public HeshanStationAdapter(Context context, JSONArray data, String keyField) {

		this.context = context;
		this.data = data;
		this.keyField = keyField;
		// A single MATCH_PARENT params instance is shared by every row this adapter inflates.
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

		// Recycled views keep their old layout; only newly inflated rows get the layout params.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_item_hs, null);
			convertView.setLayoutParams(layoutParams);
		}

		final TextView tvAddvcd = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		final TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		final TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		final TextView tvWRZ = (TextView) convertView.findViewById(R.id.tvWrz);
		final TextView tvTcp = (TextView) convertView.findViewById(R.id.tvType);
		final JSONObject item = (JSONObject) getItem(position);
		// A missing WRZ formats to "", which the check below uses to skip the difference.
		String wrz = JsonUtils.formatDouble(item, "WRZ", "#0.00", "");
		String z = JsonUtils.getFormattedDouble(item, "Z", "#0.00");
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, keyField));
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		tvWRZ.setText(wrz);
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		// The difference is taken from the already rounded strings, e.g. Z "12.35" and WRZ "12.00"
		// give 0.35 before formatting with #0.00. Otherwise "-" is shown.
		if (!wrz.equals("") && !z.equals("")) {
			tvTcp.setText(NumberFormatUtils.formatWithPattern(
					Double.parseDouble(z) - Double.parseDouble(wrz), "#0.00"));
		} else {
			tvTcp.setText("-");
		}

		// 设置行的背景色
		final double z_ = item.optDouble("Z", Double.MAX_VALUE);
		final double wrz_ = item.optDouble("WRZ", Double.MAX_VALUE);
		if (z_ == Double.MAX_VALUE || wrz_ == Double.MAX_VALUE) {
			convertView.setBackgroundResource(R.drawable.table_row_change);
		} else if (z_ >= wrz_) {
			convertView.setBackgroundResource(R.drawable.table_row_wrz_change);
		} else {
			convertView.setBackgroundResource(R.drawable.table_row_change);
		}

		// The tag of a recycled view is overwritten with this row's JSON object.
		convertView.setTag(item);

		return convertView;
	}
}
