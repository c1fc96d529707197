/*
 * Feeds a list view from a JSON array, one row per element, showing the value under the
 * caller-chosen keyField, the DRP amount at one decimal place and the STNM name. Rows are inflated
 * on first use and reused when recycled, and each row's object is stored as its view tag.
 */
package net.synero.shzh.yqcx.nantong;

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
	private JSONArray items;
	private Context context;
	private AbsListView.LayoutParams itemLayoutParams;
	/**
	 * keyField decides which property fills the tvAddvcd column.
	 */
	private String keyField;

	public YqItemAdapter(Context context, JSONArray items, String keyField) {
		this.context = context;
		this.items = items;
		this.keyField = keyField;
		itemLayoutParams = new AbsListView.LayoutParams(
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		TextView addvcdView = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		TextView drpView = (TextView) convertView.findViewById(R.id.tvDrp);
		TextView stnmView = (TextView) convertView.findViewById(R.id.tvStnm);

		// All three fields are set on every call, so a recycled row never keeps text from an
		// earlier item.
		JSONObject obj = (JSONObject) getItem(position);

		addvcdView.setText(JsonUtils.getTrimmedString(obj, keyField));
		drpView.setText(JsonUtils.getFormattedDouble(obj, "DRP", "#0.0"));
		stnmView.setText(JsonUtils.getTrimmedString(obj, "STNM"));

		convertView.setTag(obj);
		return convertView;
	}
}
