/*
 * Lists one row per element of a JSONArray of records. getCount and getItem read the array
 * directly, and getView fills a row's two text views from the record's TM, reformatted, and its
 * DRP, formatted with one decimal.
 */
package net.synero.shzh.yqcx.tiantai;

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

public class DetailListAdapter extends BaseAdapter {
	private Context context;
	private JSONArray dataArray;
	private AbsListView.LayoutParams layoutParams;

	/**
	 * 数据源一般为JSONArray
	 */
	public DetailListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.dataArray = data;
		// Rows are sized MATCH_PARENT both ways, and these params are applied only to freshly
		// inflated rows.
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
		// A recycled row already has its layout and params, so only its text is refreshed below.
		if (view == null) {
			view = View.inflate(context, R.layout.yq_detail_item, null);
			view.setLayoutParams(layoutParams);
		}
		TextView tmView = (TextView) view.findViewById(R.id.tvTm);
		TextView drpView = (TextView) view.findViewById(R.id.tvDrp);
		JSONObject json = (JSONObject) getItem(position);
		// TM is parsed as yyyy-MM-dd HH:mm and shown in the year-month-day-hour pattern, so the
		// minutes are dropped.
		tmView.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(json, "TM"),
				"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		drpView.setText(JsonUtils.getFormattedDouble(json, "DRP", "#0.0"));
		view.setTag(json);
		return view;
	}
}
