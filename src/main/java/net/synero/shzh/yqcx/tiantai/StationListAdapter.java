/*
 * Lists one row per element of a JSONArray of station records, filling each row's three text views
 * from the record's ADDVNM, DRP and STNM fields.
 */
package net.synero.shzh.yqcx.tiantai;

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

public class StationListAdapter extends BaseAdapter {
	private Context context;
	private JSONArray dataArray;
	private AbsListView.LayoutParams layoutParams;

	/**
	 * 数据源一般为JSONArray
	 */
	public StationListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.dataArray = data;
		// Rows are sized MATCH_PARENT both ways, and these params are set only on rows this
		// adapter inflates.
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int position) {
		return dataArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Only a missing row is inflated and sized. A recycled view keeps its layout, and
			// every text view is overwritten below so no text from a previous record remains.
			view = View.inflate(context, R.layout.yq_item, null);
			view.setLayoutParams(layoutParams);
		}
		TextView tvAddvcd = (TextView) view.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) view.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) view.findViewById(R.id.tvStnm);
		JSONObject json = (JSONObject) getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(json, "ADDVNM"));
		tvDrp.setText(JsonUtils.getFormattedDouble(json, "DRP", "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(json, "STNM"));
		// The record is attached as the row's tag, so code holding the row view can get it back
		// with getTag.
		view.setTag(json);
		return view;
	}
}
