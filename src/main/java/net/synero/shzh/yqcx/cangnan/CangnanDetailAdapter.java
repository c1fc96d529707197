/*
 * Backs the station detail list: each JSON array element becomes a row with its TM time and its
 * DRP value. getCount and getItem index straight into the array, and getView fills each row from
 * the object at its position.
 */
package net.synero.shzh.yqcx.cangnan;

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
 * 站点雨情明细列表适配器
 */
public final class CangnanDetailAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;

	/**
	 * Shared by every row this adapter inflates, so each new row is laid out to match its parent
	 * in both directions.
	 */
	private AbsListView.LayoutParams itemLayoutParams;

	public CangnanDetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		this.itemLayoutParams = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int i) {
		// optJSONObject returns null for an index that is out of range or holds a non-object, and
		// getView uses the result as it is.
		return items.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is not inflated again, but its TextViews are still found anew on each
		// call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_detail_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		TextView tmView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView drpView = (TextView) convertView.findViewById(R.id.tvDrp);
		JSONObject jsonObject = (JSONObject) getItem(position);
		// TM must be in yyyy-MM-dd HH:mm form; it is shown as year年month月day日hour时 without the
		// minutes.
		tmView.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(jsonObject, "TM"),
				"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		drpView.setText(JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0"));
		// The row's JSONObject becomes the view's tag, so whoever holds the view can recover the
		// record.
		convertView.setTag(jsonObject);
		return convertView;
	}
}
