/*
 * Feeds a list with one row per JSON object of a water-level result array, showing each reading's
 * time and level. getView inflates the row layout only when no recycled view is given, fills its
 * two text fields from the item at that position and tags the view with that item.
 */
package net.synero.shzh.sqcx.yongding;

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

public class DetailAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemLayoutParams;
	
	public DetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// Rows fill the list width; these params are built once and shared by every inflated row.
		this.itemLayoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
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
		View view = convertView;
		if(view == null) {
			view = View.inflate(this.context, R.layout.sq_detail_item, null);
			view.setLayoutParams(itemLayoutParams);
		}
		TextView tvTm = (TextView) view.findViewById(R.id.tvTm);
		TextView tvZ = (TextView) view.findViewById(R.id.tvZ);
		
		JSONObject item = (JSONObject) getItem(position);
		// TM arrives as yyyy-MM-dd HH:mm and is shown in the Chinese year/month/day form; Z on the
		// next line gets two decimals, so 3.5 shows as 3.50.
		tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		
		view.setTag(item);
		return view;
	}

}
