/*
 * Adapts a JSON array of rain-level records to list rows. Each row shows an object's LVL string
 * and COUNT integer, with the row height fixed from the sszy_item dimension and rows recycled
 * through convertView.
 */
package net.synero.shzh.sszy;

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
 * 雨量等级统计列表的数据适配器
 */
public final class RainLevelAdapter extends BaseAdapter {

	private Context context;

	private JSONArray rainData;

	private AbsListView.LayoutParams itemParams;

	public RainLevelAdapter(Context context, JSONArray rainLevelData) {
		super();

		this.context = context;
		this.rainData = rainLevelData;

		int itemHeight = context.getResources().getDimensionPixelSize(
				R.dimen.sszy_item);

		// These params are computed once here and applied only to newly inflated rows, so every
		// row gets the same pixel height.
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

		// Only a fresh row is inflated and sized; a recycled convertView already carries the
		// layout and its params.
		if (view == null) {
			view = View.inflate(context, R.layout.sszy_yqlj_item, null);
			view.setLayoutParams(itemParams);
		}

		TextView tvLj = (TextView) view.findViewById(R.id.tvLj);
		TextView tvNum = (TextView) view.findViewById(R.id.tvNum);

		JSONObject record = (JSONObject) getItem(position);

		String Lvl = record.optString("LVL", "");
		int count = record.optInt("COUNT", 0);

		tvLj.setText(Lvl);
		// Concatenation turns the int into text, e.g. COUNT 7 shows "7"; a missing COUNT shows
		// "0".
		tvNum.setText(count + "");
		return view;
	}
}
