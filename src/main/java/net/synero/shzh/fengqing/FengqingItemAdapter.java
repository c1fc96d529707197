/*
 * Binds list rows the same way as the detail adapter, but uses the fengqing_item layout and reads
 * the time column from a key chosen by the caller. Each row view also carries its JSON record as
 * its tag, so code that holds only the view can get the record back.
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

public final class FengqingItemAdapter extends BaseAdapter {
	
	private JSONArray items;
	
	private Context context;
	
	private AbsListView.LayoutParams itemLayoutParams;
	
	/**
	 * JSON key for the time column, set by the constructor.
	 */
	String dateKey = "";

	public FengqingItemAdapter(Context context, JSONArray items, String dateKey) {
		this.context = context;
		this.items = items;
		this.dateKey = dateKey;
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
			// Inflated only when there is no recycled row; a recycled row keeps its views and gets
			// new texts below.
			convertView = View.inflate(context, R.layout.fengqing_item, null);
			convertView.setLayoutParams(itemLayoutParams);
		}
		
		TextView tvStnm, tvAddvcd, tvWndPwr, tvWndv, tvWndDir;
		tvAddvcd = (TextView)convertView.findViewById(R.id.tvAddvcd);
		tvStnm = (TextView)convertView.findViewById(R.id.tvStnm);
		tvWndPwr = (TextView)convertView.findViewById(R.id.tvWndPwr);
		tvWndv = (TextView)convertView.findViewById(R.id.tvWndv);
		tvWndDir = (TextView)convertView.findViewById(R.id.tvWndDir);
		
		//赋值
		
		JSONObject item = (JSONObject)getItem(position);
		// The time column uses dateKey rather than a fixed key, so one layout serves records whose
		// time sits under different keys.
		tvAddvcd.setText(JsonUtils.getTrimmedString(item, dateKey)); //时间
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM")); //站名
		tvWndPwr.setText(JsonUtils.getFormattedDouble(item, "WNDPWR", "#0.#")); //风力
		tvWndv.setText(JsonUtils.getFormattedDouble(item, "WNDV", "#0.#")); //风速
		tvWndDir.setText(item.optString("WNDDIR", "")); //风向
		// The record is set as the tag on each call, so a recycled row always carries the record
		// it currently shows, readable through getTag().
		convertView.setTag(item);
		return convertView;
	}
}
