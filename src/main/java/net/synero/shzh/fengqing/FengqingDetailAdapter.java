/*
 * Supplies one list row per element of a JSON array for the station detail list, showing each
 * record's TM time, station name, wind force, wind speed and direction. Rows inflated from
 * fengqing_detail_item are reused when the list hands one back.
 */
package net.synero.shzh.fengqing;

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

public final class FengqingDetailAdapter extends BaseAdapter {
	
	/**
	 * Kept as passed in; the row count and row contents follow whatever the array holds when the
	 * list asks.
	 */
	private JSONArray items;
	
	private Context context;
	
	private AbsListView.LayoutParams itemLayoutParams;
	

	public FengqingDetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
		// One params object, filling the list cell's width and height, serves every row.
		itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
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
		if(convertView == null) {
			// Inflated only when there is no recycled row; a recycled row keeps its views and only
			// the texts below change.
			convertView = View.inflate(context, R.layout.fengqing_detail_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		
		// Views are looked up by id on each call, for new and recycled rows alike.
		TextView tvStnm, tvAddvcd, tvWndPwr, tvWndv, tvWndDir;
		tvAddvcd = (TextView)convertView.findViewById(R.id.tvAddvcd);
		tvStnm = (TextView)convertView.findViewById(R.id.tvStnm);
		tvWndPwr = (TextView)convertView.findViewById(R.id.tvWndPwr);
		tvWndv = (TextView)convertView.findViewById(R.id.tvWndv);
		tvWndDir = (TextView)convertView.findViewById(R.id.tvWndDir);
		
		//赋值
		
		JSONObject item = (JSONObject)getItem(position);
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, "TM")); //时间
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM")); //站名
		tvWndPwr.setText(JsonUtils.getFormattedDouble(item, "WNDPWR", "#0.#")); //风力
		tvWndv.setText(JsonUtils.getFormattedDouble(item, "WNDV", "#0.#")); //风速
		// Direction is shown as raw text, empty when WNDDIR is missing.
		tvWndDir.setText(item.optString("WNDDIR", "")); //风向
		return convertView;
	}
}
