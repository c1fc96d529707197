/*
 * Binds a JSON array of station rows to list rows that show ADDVNM, STNM, Z, Z2 and WRZ2. Each
 * row's background is picked by comparing Z with WRZ and Z2 with WRZ2. The list recycles row
 * views, so getView rewrites every text field and the background on each call.
 */
package net.synero.shzh.sqcx.dali;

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

public final class DaliItemAdapter extends BaseAdapter {
	private JSONArray items;
	private Context context;
	private android.widget.AbsListView.LayoutParams layoutParams;

	public DaliItemAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; only a freshly inflated one needs the shared layout
		// params.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_item_dali, null);
			convertView.setLayoutParams(layoutParams);
		}

		// The view with id tvAddvcd is filled with the ADDVNM text.
		TextView tvAddvnm = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		TextView tvStnm = (TextView) convertView
				.findViewById(R.id.tvStnm);
		TextView tvZ2 = (TextView) convertView.findViewById(R.id.tvZ2);
		TextView tvWrz2 = (TextView) convertView.findViewById(R.id.tvWrz2);

		JSONObject item = (JSONObject) getItem(position);
		tvAddvnm.setText(JsonUtils.getTrimmedString(item, "ADDVNM"));
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		tvZ2.setText(JsonUtils.getFormattedDouble(item, "Z2", "#0.00"));
		tvWrz2.setText(JsonUtils.getFormattedDouble(item, "WRZ2", "#0.00"));
		
		// 当水位高于警戒水位，进行高亮显示
				double z = item.optDouble("Z", Double.MAX_VALUE);
				double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
				double z2 = item.optDouble("Z2", Double.MAX_VALUE);
				double wrz2 = item.optDouble("WRZ2", Double.MAX_VALUE);
				// A missing field reads as Double.MAX_VALUE, and a pair counts only when both of
				// its values are present. Either pair alone can trigger the highlight: Z 5.2 with
				// WRZ 5.0 highlights, while Z 5.2 with no WRZ does not.
				if ((z != Double.MAX_VALUE && wrz!=Double.MAX_VALUE && z >= wrz) || (z2 != Double.MAX_VALUE && wrz2!=Double.MAX_VALUE &&  z2 >= wrz2)) {
					convertView
							.setBackgroundResource(R.drawable.table_row_wrz_change);
				} else {
					// The plain background is set explicitly because a recycled row may still
					// carry the highlight from an earlier position.
					convertView.setBackgroundResource(R.drawable.table_row_change);
				}
		convertView.setTag(item);
		return convertView;
	}
}
