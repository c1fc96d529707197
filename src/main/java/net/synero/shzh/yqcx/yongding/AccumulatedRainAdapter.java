/*
 * Shows a JSON array of accumulated-rainfall rows as list items, each with a reformatted time and
 * a rainfall amount; in this document the rows come from YQCXDetailActivity.refreshList, which
 * builds objects with yltm and yldrp keys.
 */
package net.synero.shzh.yqcx.yongding;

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

public final class AccumulatedRainAdapter extends BaseAdapter {

	private AbsListView.LayoutParams itemLayoutParams;
	private JSONArray data;
	private Context context;

	public AccumulatedRainAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		// One params object is shared by every inflated row and stretches each row to fill the
		// list.
		this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A row is inflated only when the list offers no recycled view; a recycled row keeps
			// its params and is simply refilled below.
			view = View.inflate(context, R.layout.yq_detail_item, null);
			view.setLayoutParams(itemLayoutParams);
		}

		TextView tvTm = (TextView) view.findViewById(R.id.tvTm);
		TextView tvDrp = (TextView) view.findViewById(R.id.tvDrp);
		JSONObject obj = (JSONObject) getItem(position);
		// Turns the 'yyyy-MM-dd HH:mm' time that refreshList writes into a year-month-day-hour
		// label.
		tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(obj, "yltm"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		// Pattern '#' shows the summed rainfall with no decimal places.
		tvDrp.setText(JsonUtils.getFormattedDouble(obj, "yldrp", "#"));
		view.setTag(obj);
		return view;
	}
}
