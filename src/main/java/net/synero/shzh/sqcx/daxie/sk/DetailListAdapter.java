/*
 * Adapts a JSON array of records to a ListView, building or reusing one row view per record and
 * filling it from that record's "TM", "Z" and "KR" fields.
 */
package net.synero.shzh.sqcx.daxie.sk;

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

/**
 * Lists one row per record with its time, level ("Z") and storage ("KR"). It holds the given array and does
 * not copy it.
 */
public final class DetailListAdapter extends BaseAdapter {

	private Context context;

	private JSONArray dataArray;

	private AbsListView.LayoutParams itemLayoutParams;

	public DetailListAdapter(Context context, JSONArray array) {
		this.context = context;
		this.dataArray = array;

		// Both dimensions fill the parent, and every row inflated by this adapter gets this same
		// params object.
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,

				AbsListView.LayoutParams.FILL_PARENT);
	}

	public int getCount() {
		return this.dataArray.length();
	}

	public Object getItem(int position) {
		return this.dataArray.optJSONObject(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		// A row is inflated only when the list offers no recycled view; a recycled row keeps its
		// params and is refilled below.
		if (itemView == null) {

			itemView = View.inflate(this.context, R.layout.sq_detail_item_dx_sk,
					null);

			itemView.setLayoutParams(this.itemLayoutParams);
		}

		TextView tmView = (TextView) itemView.findViewById(R.id.tvTm);

		TextView zView = (TextView) itemView.findViewById(R.id.tvZ);

		TextView krView = (TextView) itemView.findViewById(R.id.tvKr);

		JSONObject item = (JSONObject) getItem(position);

		// TM is read as "yyyy-MM-dd HH:mm" and shown in month-day-hour-minute form; Z and KR below
		// get two decimals, e.g. 101.2 becomes "101.20".
		tmView.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm",
				"MM月dd日HH时mm分"));

		zView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));

		krView.setText(JsonUtils.getFormattedDouble(item, "KR", "#0.00"));

		// The tag lets code that holds the view get back the record it shows.
		itemView.setTag(item);

		return itemView;
	}

}
