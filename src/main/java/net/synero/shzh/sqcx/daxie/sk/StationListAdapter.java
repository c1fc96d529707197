/*
 * Adapts a JSON array of stations to a ListView, one row per station showing name, "WPTN" text,
 * level "Z", storage "KR" and warning level "WRZ", and choosing the row background by comparing Z
 * with WRZ.
 */
package net.synero.shzh.sqcx.daxie.sk;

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

public final class StationListAdapter extends BaseAdapter {

	private Context context;

	private JSONArray dataArray;

	private AbsListView.LayoutParams itemLayoutParams;

	public StationListAdapter(Context context, JSONArray array) {
		this.context = context;
		this.dataArray = array;

		// Both dimensions fill the parent, and every row inflated by this adapter gets this same
		// params object.
		this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,

		AbsListView.LayoutParams.FILL_PARENT);
	}

	public int getCount() {
		return this.dataArray.length();
	}

	public Object getItem(int position) {
		return this.dataArray.optJSONObject(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		// A row is inflated only when no recycled view is offered; recycled rows are refilled
		// below.
		if (itemView == null) {

			itemView = View.inflate(this.context, R.layout.sq_item_dx_sk, null);

			itemView.setLayoutParams(this.itemLayoutParams);
		}

		TextView wrzView = (TextView) itemView.findViewById(R.id.tvWrz);

		TextView zView = (TextView) itemView.findViewById(R.id.tvZ);

		TextView nameView = (TextView) itemView.findViewById(R.id.tvStnm);

		TextView krView = (TextView) itemView.findViewById(R.id.tvKr);

		TextView wptnView = (TextView) itemView.findViewById(R.id.tvWptn);

		JSONObject item = (JSONObject) getItem(position);

		zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));

		// STNM and WPTN are trimmed and fall back to empty text when missing.
		nameView.setText(item.optString("STNM", "").trim());

		krView.setText(JsonUtils.getFormattedDouble(item, "KR", "#0.00"));

		wptnView.setText(item.optString("WPTN", "").trim());

		wrzView.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));

		// Missing values read as Double.MAX_VALUE, which the check below treats as absent.
		double z = item.optDouble("Z", Double.MAX_VALUE);

		double wrz = item.optDouble("WRZ", Double.MAX_VALUE);

		// A background is set in every branch so a recycled row never keeps an earlier row's
		// highlight. E.g. Z 101.20 with WRZ 101.00 is highlighted, while a row missing either
		// value gets the normal background.
		if (z != Double.MAX_VALUE && wrz != Double.MAX_VALUE) {
			// Rows at or above the warning level get the highlighted background
			if (z >= wrz) {
				itemView.setBackgroundResource(R.drawable.table_row_wrz_change);

			} else {
				itemView.setBackgroundResource(R.drawable.table_row_change);
			}
		} else {
			itemView.setBackgroundResource(R.drawable.table_row_change);
		}

		// The tag lets code that holds the view get back the station record it shows.
		itemView.setTag(item);

		return itemView;
	}

}
