/*
 * Binds a JSON array of timed rainfall readings to list rows, one object per row: getView inflates
 * the yq_detail_item row or reuses one, fills the time and depth fields from the object at that
 * position, and tags the row with that object.
 */
package net.synero.shzh.yqcx.jiangxi.sheng;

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

public final class YqDetailAdapter extends BaseAdapter {
	private Context context;

	private JSONArray data;

	private AbsListView.LayoutParams layoutParams;

	public YqDetailAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		// Rows fill the parent in both directions. The params are built once and applied only to
		// newly inflated rows.
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_detail_item, null);
			convertView.setLayoutParams(layoutParams);
		}

		TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
		TextView tvDrp = (TextView) convertView.findViewById(R.id.tvDrp);

		JSONObject item = (JSONObject) getItem(position);
		String timeTxt = JsonUtils.getTrimmedString(item, "yltm");
		// Rewrites the yltm value as the date plus the hour, dropping the minutes, so a reading at
		// 08:30 shows 08时 after the date.
		timeTxt = DateUtil.convertDateFormat(timeTxt, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时");

		tvTm.setText(timeTxt);
		tvDrp.setText(JsonUtils.getFormattedDouble(item, "yldrp", "#0.0"));
		convertView.setTag(item);

		return convertView;
	}
}
