/*
 * Binds a JSONArray of records to list rows inflated from yq_detail_item. Each row shows the
 * record's YDRP and DRP values, both formatted with pattern #0.0, and its trimmed STNM text. It
 * reuses recycled rows the same way the other adapter does, and tags each row with its record.
 */
package net.synero.shzh.yqcx.shengze;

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

public final class ShengzeListAdapter extends BaseAdapter {

	private Context context;

	private JSONArray items;

	private AbsListView.LayoutParams layoutParams;

	public ShengzeListAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// These params are shared by all inflated rows, because rows created with a null parent
		// carry no layout params of their own.
		this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	public int getCount() {
		return items.length();
	}

	public Object getItem(int position) {
		return items.optJSONObject(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// New rows are inflated only when the list offers none to reuse. A recycled row keeps its
		// layout and only has its three texts replaced.
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.yq_item_shengze, null);
			view.setLayoutParams(layoutParams);
		} else {
			view = convertView;
		}
		TextView tvAddvcd = (TextView) view.findViewById(R.id.tvAddvcd);
		TextView tvDrp = (TextView) view.findViewById(R.id.tvDrp);
		TextView tvStnm = (TextView) view.findViewById(R.id.tvStnm);
		JSONObject jsonObject = (JSONObject) getItem(position);
		// Despite its id, tvAddvcd shows the YDRP field, not an address code.
		tvAddvcd.setText(JsonUtils.getFormattedDouble(jsonObject, "YDRP", "#0.0"));
		tvDrp.setText(JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0"));
		tvStnm.setText(JsonUtils.getTrimmedString(jsonObject, "STNM"));

		// The tag lets code that only holds the row view get back to the record it shows.
		view.setTag(jsonObject);
		return view;
	}
}
