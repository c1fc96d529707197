/*
 * Adapts the grouped rows built by the detail screen's hour-group listener, each holding "yltm"
 * and "yldrp", to a list. Each row reformats yltm from "yyyy-MM-dd HH:mm" to an hour-level pattern
 * and shows yldrp with one decimal. Row views are inflated only when no recycled convertView is
 * passed, and the row's JSON object is stored as the view's tag.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.annotation.SuppressLint;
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

public final class YQDetailAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	private AbsListView.LayoutParams itemLayoutParams;

	public YQDetailAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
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
		// The ID is 0 for every row, so position is the only way to tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views get the layout params. A recycled view already carries them, and only its
		// texts are rebound below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_detail_item,
					null);
			convertView.setLayoutParams(itemLayoutParams);
		}

		TextView tmView = (TextView) convertView
				.findViewById(R.id.tvTm);
		TextView drpView = (TextView) convertView
				.findViewById(R.id.tvDrp);

		JSONObject item = (JSONObject) getItem(position);
		tmView.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(item, "yltm"),
				"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		drpView.setText(JsonUtils.getFormattedDouble(item,
				"yldrp", "#0.0"));

		convertView.setTag(item);
		return convertView;
	}

}
