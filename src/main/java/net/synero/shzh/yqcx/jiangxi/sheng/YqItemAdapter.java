/*
 * Binds a JSON array of station rainfall records to list rows, one object per row, showing the
 * ADDVNM region name, the STNM station name and the DRP value. A row is inflated once from yq_item
 * and then reused, and each row is tagged with its record.
 */
package net.synero.shzh.yqcx.jiangxi.sheng;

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

public final class YqItemAdapter extends BaseAdapter {

	private Context context;

	private JSONArray data;

	private AbsListView.LayoutParams layoutParams;

	public YqItemAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null when the entry at this position is missing or is not an
		// object.
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_item, null);
			convertView.setLayoutParams(layoutParams);
		}

		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);

		JSONObject item = (JSONObject) getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, "ADDVNM"));
		// The #0.0 pattern keeps one decimal place and at least one integer digit, so 12 shows as
		// 12.0.
		tvDrp.setText(JsonUtils.getFormattedDouble(item, "DRP", "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		// The tag lets item-click handlers read the record straight from the clicked view.
		convertView.setTag(item);

		return convertView;
	}
}
