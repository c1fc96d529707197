/*
 * Feeds a list view from a JSON array, one row per element, showing the time under yltm converted
 * from yyyy-MM-dd HH:mm to a yyyy年MM月dd日HH时 display and the amount under yldrp at one decimal
 * place. Rows are inflated on first use and reused when the list passes back a recycled view.
 */
package net.synero.shzh.yqcx.nantong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailItemAdapter extends BaseAdapter {
	private JSONArray items;
	private Context context;
	private AbsListView.LayoutParams itemLayoutParams;

	public DetailItemAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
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
			convertView = View.inflate(context, R.layout.yq_detail_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		TextView tmView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView drpView = (TextView) convertView.findViewById(R.id.tvDrp);

		// Both fields are set on every call, recycled views included, so a reused row never keeps
		// a previous item's text.
		JSONObject obj = (JSONObject) getItem(position);

		String dateStr = JsonUtils.getTrimmedString(obj, "yltm");
		dateStr = DateUtil.convertDateFormat(dateStr, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时");
		tmView.setText(dateStr);
		drpView.setText(JsonUtils.getFormattedDouble(obj, "yldrp", "#0.0"));

		// The row's JSON object is kept as the view tag, so it can be read back from the view.
		convertView.setTag(obj);
		return convertView;
	}
}
