/*
 * Binds a JSON array of station readings to list rows that show the region name ADDVNM, the
 * station name STNM, the water level Z and warning level WRZ with two decimals, and a Chinese
 * label for the TYPE code. A row whose Z has reached its WRZ gets the highlight background. A row
 * is recycled when the list supplies a view, and each row carries its record as its tag.
 */
package net.synero.shzh.sqcx.xundian;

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
 * 该Adapter负责展示测站水情列表
 */
public final class StationItemAdapter extends BaseAdapter {
	private JSONArray items;
	private AbsListView.LayoutParams itemLayoutParams;
	private Context context;

	public StationItemAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);

	}

	@Override
	public final int getCount() {
		return this.items.length();
	}

	@Override
	public final Object getItem(int idx) {
		return this.items.optJSONObject(idx);
	}

	@Override
	public final long getItemId(int idx) {
		// 业务对象唯一值，与本Adapter无关
		return 0;
	}

	@Override
	public final View getView(int idx, View convertView, ViewGroup parent) {
		// 没有可复用的视图时创建列表项
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.sq_item, null);
			convertView.setLayoutParams(this.itemLayoutParams);
		}

		TextView addvcdView = (TextView) convertView
				.findViewById(R.id.tvAddvcd), zView = (TextView) convertView
				.findViewById(R.id.tvZ), stnmView = (TextView) convertView
				.findViewById(R.id.tvStnm), wrzView = (TextView) convertView
				.findViewById(R.id.tvWrz), typeView = (TextView) convertView
				.findViewById(R.id.tvType);

		// 设置数据标签
		JSONObject item = (JSONObject) this.getItem(idx);

		addvcdView.setText(JsonUtils.getTrimmedString(item,
				"ADDVNM"));
		zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		stnmView
				.setText(JsonUtils.getTrimmedString(item, "STNM"));
		wrzView.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));
		/**
		 * sk:水库;
		 * hd:河道;
		 * zb:闸坝;
		 * cw:潮位;
		 */
		String stationType = JsonUtils.getTrimmedString(item, "TYPE");
		// Maps the codes sk, hd, zb and cw to their labels; any other code, including an empty
		// one, gives an empty label.
		typeView.setText(stationType.equals("sk")?"水库":
			stationType.equals("hd")?"河道":
				stationType.equals("zb")?"闸坝":
					stationType.equals("cw")?"潮位":"");

		// optDouble returns Double.MAX_VALUE for a missing or non-numeric field, so the highlight
		// needs both values. Example: Z 5.30 with WRZ 5.00 is highlighted, as is Z equal to WRZ,
		// while a missing WRZ gives the plain background.
		double z = item.optDouble("Z", Double.MAX_VALUE), wrz = item.optDouble(
				"WRZ", Double.MAX_VALUE);

		if (z != Double.MAX_VALUE && wrz != Double.MAX_VALUE) {
			if (z >= wrz)
				convertView
						.setBackgroundResource(R.drawable.table_row_wrz_change);
			else
				convertView.setBackgroundResource(R.drawable.table_row_change);
		} else {
			// Each branch sets a background, so a recycled row that was highlighted before is
			// reset to the plain one.
			convertView.setBackgroundResource(R.drawable.table_row_change);
		}

		convertView.setTag(item);

		return convertView;
	}
}
