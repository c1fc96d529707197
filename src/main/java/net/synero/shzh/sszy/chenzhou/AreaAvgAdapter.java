/*
 * Adapts a JSON array of area records to list rows. Each row shows an object's ADNM name and avg
 * value in the sszy_yqlj_item_cz layout, with the row height fixed from the sszy_item dimension
 * and rows recycled through convertView.
 */
package net.synero.shzh.sszy.chenzhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区域平均雨量列表的数据适配器
 */
public final class AreaAvgAdapter extends BaseAdapter {

	private Context context;

	private JSONArray rainData;

	private AbsListView.LayoutParams itemParams;

	  
	public AreaAvgAdapter(Context context, JSONArray rainAreaData) {
		super();

		this.context = context;
		this.rainData = rainAreaData;

		int itemHeight = context.getResources().getDimensionPixelSize(
				R.dimen.sszy_item);

		// Built once and given only to newly inflated rows, so every row gets the same height.
		this.itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight);
	}

	@Override
	public int getCount() {
		return rainData.length();
	}

	@Override
	public Object getItem(int position) {
		return rainData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Only a fresh row is inflated and sized; a recycled convertView already has them.
		if (view == null) {
			view = View.inflate(context, R.layout.sszy_yqlj_item_cz, null);
			view.setLayoutParams(itemParams);
		}

		TextView tvLj = (TextView) view.findViewById(R.id.tvLj);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);

		JSONObject record = (JSONObject) getItem(position);

		String Lvl = record.optString("ADNM", "");
		// A missing avg shows as 0.0.
		double count = record.optDouble("avg", 0);

		tvLj.setText(Lvl);
		// Double-to-string concatenation keeps Java's default form with no rounding, e.g. 12.5
		// shows "12.5" and 3 shows "3.0".
		tvNum.setText(count + "");
		return view;
	}
}
