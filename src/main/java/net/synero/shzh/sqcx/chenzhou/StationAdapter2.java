/*
 * Binds a JSONArray of station records to list rows, one JSONObject per row. getView reuses or
 * inflates a row and fills five text fields from the record, the first from a key the caller
 * picks. It then picks the row background by comparing the reading Z with the warning level WRZ.
 * The record is set as the row's tag so a click handler can read it back from the view.
 */
package net.synero.shzh.sqcx.chenzhou;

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

public final class StationAdapter2 extends BaseAdapter {

	private Context context;
	private JSONArray items;
	/**
	 * JSON key for the first column, chosen by the caller so the same adapter can show different
	 * region fields.
	 */
	private String addvcdKey;
	private AbsListView.LayoutParams itemLayoutParams;

	public StationAdapter2(Context context, JSONArray items, String addvcdKey) {
		this.context = context;
		this.items = items;
		this.addvcdKey = addvcdKey;
		// A single params object is built once and shared by every row this adapter inflates.
		this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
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
		// Every row reports id 0, so the id passed to click listeners cannot tell rows apart; use
		// the position or the view tag.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sq_cz_sk_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}

		final TextView tvAddvcd = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		final TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		final TextView tvStnm = (TextView) convertView
				.findViewById(R.id.tvStnm);
		final TextView tvWrz = (TextView) convertView.findViewById(R.id.tvWrz);
		final TextView tvType = (TextView) convertView
				.findViewById(R.id.tvType);

		JSONObject json = (JSONObject) getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(json, addvcdKey));
		tvZ.setText(JsonUtils.getFormattedDouble(json, "Z", "#0.00"));
		tvStnm.setText(JsonUtils.getTrimmedString(json, "STNM"));
		tvWrz.setText(JsonUtils.getFormattedDouble(json, "WRZ", "#0.00"));
		String kr = JsonUtils.getTrimmedString(json, "KR");
		// A missing, empty or literal "null" type shows as "-".
		if (kr == null || kr.equals("") || kr.equals("null")) {
			tvType.setText("-");
		} else {
			tvType.setText(kr);
		}

		// Double.MAX_VALUE marks a missing or non-numeric value. For example, Z 12.5 with WRZ 12.0
		// gives the warning background, Z 11.9 the normal one, and a missing WRZ also the normal
		// one.
		double z = json.optDouble("Z", Double.MAX_VALUE);
		double wrz = json.optDouble("WRZ", Double.MAX_VALUE);
		if (z == Double.MAX_VALUE || wrz == Double.MAX_VALUE) {
			// Each branch sets a background because a recycled row may still carry the warning
			// background from another station.
			convertView.setBackgroundResource(R.drawable.table_row_change);
		} else {
			// 超过警戒水位时使用警戒行背景
			if (z >= wrz) {
				convertView
						.setBackgroundResource(R.drawable.table_row_wrz_change);
			} else {
				// 否则使用普通行背景
				convertView.setBackgroundResource(R.drawable.table_row_change);
			}
		}

		convertView.setTag(json);
		return convertView;
	}

}
