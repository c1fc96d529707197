/*
 * Binds each JSON object of a JSONArray to a row layout that shows a reading's time and its Z and
 * TDZ values. getCount and getItem read the array passed to the constructor directly, and getView
 * fills a recycled or newly inflated row from the object at the given position.
 */
package net.synero.shzh.sqcx.daxie.qz;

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

public final class DetailItemAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemParams;

	public DetailItemAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;

		// Built once and applied only to rows this adapter inflates; recycled rows already carry
		// it.
		this.itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item;
		// A new row is inflated only when the list offers no view to reuse, so every field below
		// must be set on each call to overwrite values left from an earlier position.
		if (convertView == null) {
			item = View.inflate(context, R.layout.sq_detail_item_dx_qz, null);
			item.setLayoutParams(itemParams);
		} else {
			item = convertView;
		}

		TextView tvTm = (TextView) item.findViewById(R.id.tvTm);
		TextView tvZ = (TextView) item.findViewById(R.id.tvZ);
		TextView tvTdz = (TextView) item.findViewById(R.id.tvTdz);

		JSONObject itemObject = (JSONObject) getItem(position);

		// TM is parsed with the pattern "yyyy-MM-dd HH:mm" and shown in the month/day/hour/minute
		// display pattern; Z and TDZ are shown with two decimals, e.g. 3.4 as 3.40.
		tvTm.setText(DateUtil.convertDateFormat(
				JsonUtils.getTrimmedString(itemObject, "TM"),
				"yyyy-MM-dd HH:mm", "MM\u6708dd\u65e5HH\u65f6mm\u5206"));
		tvZ.setText(JsonUtils.getFormattedDouble(itemObject, "Z", "#0.00"));
		tvTdz.setText(JsonUtils.getFormattedDouble(itemObject, "TDZ", "#0.00"));

		// The row's record becomes the view's tag, replacing any tag left from a recycled use.
		item.setTag(itemObject);

		return item;
	}

}
