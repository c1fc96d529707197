/*
 * Adapts an array of station rainfall records to a list. Each row shows the value under a
 * caller-chosen key, the DRP value with one decimal, and the STNM station name. As in the detail
 * adapter, views are inflated only when no recycled view is supplied, and each row's JSON object
 * becomes the view's tag.
 */
package net.synero.shzh.yqcx.chenzhou;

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

public final class YQStationAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	private AbsListView.LayoutParams itemLayoutParams;
	/**
	 * The record key for the first column, passed in by the caller so one adapter can label rows
	 * by different fields.
	 */
	private String keyName;

	public YQStationAdapter(Context context, JSONArray data,String keyName) {
		this.context = context;
		this.data = data;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		this.keyName = keyName;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is 0 for every row, so callers identify a row by position or by the tag set in
		// getView.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.yq_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}

		TextView addvcdView = (TextView) convertView
				.findViewById(R.id.tvAddvcd);
		TextView drpView = (TextView) convertView
				.findViewById(R.id.tvDrp);
		TextView stnmView = (TextView) convertView
				.findViewById(R.id.tvStnm);

		JSONObject item = (JSONObject) getItem(position);
		// getTrimmedString handles the value read here under the caller's key, so any key the
		// caller passes can be shown.
		addvcdView.setText(JsonUtils.getTrimmedString(item,keyName));
		drpView.setText(JsonUtils.getFormattedDouble(item,
				"DRP", "#0.0"));
		stnmView.setText(JsonUtils.getTrimmedString(item,
				"STNM"));

		convertView.setTag(item);
		return convertView;
	}

}
