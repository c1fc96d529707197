/*
 * List adapter for the station rows of one query result. Each row shows the grouping value named
 * by keyName, the station name, Z, WRZ and WPTN, and gets the warning background when Z is at or
 * above WRZ. Each row's JSONObject is stored as the view tag, which SQCXActivity$6 reads on click.
 */
package net.synero.shzh.sqcx.zss;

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

public final class SqItemAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;
	/**
	 * ADDVNM, BSNM or empty, as passed from query(). It names the JSON field shown in the first
	 * column.
	 */
	private String keyName;
	private AbsListView.LayoutParams itemLayoutParams;

	public SqItemAdapter(Context context, JSONArray arr, String keyName) {
		super();
		this.context = context;
		this.items = arr;
		this.keyName = keyName;

		itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
	}

	@Override
	public final int getCount() {
		return items.length();
	}

	@Override
	public final Object getItem(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every id is 0. The row click handler reads the view tag instead of the id.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are. Every text, the background and the tag are set
		// again below, so no data from a previous row remains.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}

		TextView nameText = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		TextView zText = (TextView) convertView.findViewById(R.id.tvZ);
		TextView stnmText = (TextView) convertView.findViewById(R.id.tvStnm);
		TextView wrzText = (TextView) convertView.findViewById(R.id.tvWrz);
		TextView typeText = (TextView) convertView.findViewById(R.id.tvType);

		JSONObject item = (JSONObject) getItem(position);
		final String value = JsonUtils.getTrimmedString(item, keyName);
		nameText.setText(value);
		final String z = JsonUtils.getFormattedDouble(item, "Z", "#0.00");
		zText.setText(z);
		final String stnm = JsonUtils.getTrimmedString(item, "STNM");
		stnmText.setText(stnm);
		final String wrz = JsonUtils.getFormattedDouble(item, "WRZ", "#0.00");
		wrzText.setText(wrz);
		final String type = JsonUtils.getTrimmedString(item, "WPTN");
		typeText.setText(type);
		// Missing values become Double.MAX_VALUE, and both values are needed for the warning
		// background. For example, Z 5.30 with WRZ 5.00 uses table_row_wrz_change, while a row
		// with no Z uses table_row_change.
		double zD = item.optDouble("Z", Double.MAX_VALUE);
		double wrzD = item.optDouble("WRZ", Double.MAX_VALUE);

		if (zD == Double.MAX_VALUE || wrzD == Double.MAX_VALUE)
			convertView.setBackgroundResource(R.drawable.table_row_change);
		else
			convertView
					.setBackgroundResource(zD >= wrzD ? R.drawable.table_row_wrz_change
							: R.drawable.table_row_change);

		// The tag is set on every bind, so a recycled view carries the item it currently shows.
		convertView.setTag(item);
		return convertView;
	}
}
