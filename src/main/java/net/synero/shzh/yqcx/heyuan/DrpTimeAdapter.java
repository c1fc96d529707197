/*
 * Lists a station's rainfall readings, one row per JSON record. Each row shows the record's TM
 * time, reformatted from yyyy-MM-dd HH:mm to a Chinese year-month-day-hour text, and its DRP value
 * with one decimal. getView reuses a recycled row when one is offered and otherwise inflates
 * yq_detail_item.
 */
package net.synero.shzh.yqcx.heyuan;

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

public final class DrpTimeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Built once and applied only to freshly inflated rows, because inflating with a null parent
	 * leaves a view without layout parameters.
	 */
	private AbsListView.LayoutParams itemLayoutParams;

	private JSONArray items;

	public DrpTimeAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int i) {
		// optJSONObject gives null when the index is past the end or the element is not an object.
		return items.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(this.context, R.layout.yq_detail_item, null);
			view.setLayoutParams(itemLayoutParams);
		}

		final TextView vTm = (TextView) view.findViewById(R.id.tvTm);
		final TextView vDrp = (TextView) view.findViewById(R.id.tvDrp);
		final JSONObject jItem = (JSONObject) getItem(i);

		vTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(jItem, "TM"),
						"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		vDrp.setText(JsonUtils.getFormattedDouble(jItem, "DRP", "#0.0"));
		
		view.setTag(jItem);
		return view;
	}

}
