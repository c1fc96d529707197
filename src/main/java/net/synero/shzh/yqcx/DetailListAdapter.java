/*
 * Turns each element of a JSON array into one list row that shows the record's TM time and its DRP
 * value. getCount and getItem read the array directly, and getView fills the row for a position
 * from the object stored there.
 */
package net.synero.shzh.yqcx;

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
public final class DetailListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;

	/**
	 * Created once in the constructor and given to each newly inflated row, so every row asks to
	 * match its parent's width and height.
	 */
	private AbsListView.LayoutParams itemLayoutParams;

	public DetailListAdapter(Context context, JSONArray items) {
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
		// optJSONObject gives null for an index that is out of range or holds a non-object, and
		// getView passes that result on unchanged.
		return items.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled row keeps its layout, but its two TextViews are
		// looked up again on every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.yq_detail_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		TextView tmView = (TextView) convertView.findViewById(R.id.tvTm);
		TextView drpView = (TextView) convertView.findViewById(R.id.tvDrp);
		JSONObject jsonObject = (JSONObject) getItem(position);
		// TM is read in yyyy-MM-dd HH:mm form and shown as year年month月day日hour时, so the minutes
		// are not shown.
		tmView.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(jsonObject, "TM"),
				"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
		// DRP is shown with pattern #0.0, meaning one decimal place and at least one integer
		// digit.
		drpView.setText(JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0"));
		// The row's JSONObject is kept as the view's tag, so code holding the row can get its
		// record back.
		convertView.setTag(jsonObject);
		return convertView;
	}
}
