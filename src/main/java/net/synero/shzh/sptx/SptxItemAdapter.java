/*
 * Turns a JSONArray of station readings into list rows showing Z, STNM, WRZ and DRP, and picks
 * each row's background by comparing Z with WRZ. Each row view carries its JSON object as its tag
 * for the list's click handler.
 */
package net.synero.shzh.sptx;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SptxItemAdapter extends BaseAdapter {
	private Context context;
	protected JSONArray items;
	protected JSONArray cachedItems;
	private AbsListView.LayoutParams layoutParams;

	private String valueKey;
	protected String stnmKey = "STNM";

	public SptxItemAdapter(Context context, JSONArray items, String valueKey) {
		this.context = context;
		this.items = items;
		this.valueKey = valueKey;
		this.layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);

		try {
			// cachedItems is a separate copy made by reparsing the array's text, and it stays null
			// if that parse fails.
			cachedItems = new JSONArray(items.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when the list has none to recycle. Recycled rows get every
			// text, their background and their tag set again below.
			convertView = View.inflate(this.context, R.layout.sptx_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView tvAddvcd = (TextView) convertView.findViewById(R.id.tvAddvcd);
		TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		TextView tvWrz = (TextView) convertView.findViewById(R.id.tvWrz);
		TextView tvType = (TextView) convertView.findViewById(R.id.tvType);

		JSONObject item = (JSONObject) getItem(position);

		// The first column always shows the same fixed label, underlined, for every row.
		tvAddvcd.setText("查看");
		tvAddvcd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Z
		tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
		// STNM
		tvStnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
		// WRZ
		tvWrz.setText(JsonUtils.formatDouble(item, "WRZ", "#0.00", ""));
		// TYPE
		tvType.setText(JsonUtils.getTrimmedString(item, "DRP"));
	
		
		//采用Z和WRZ值进行比较，根据比较结果来更改表背景
		double Z = item.optDouble("Z", Double.MAX_VALUE);
		// Double.MAX_VALUE is the fallback when Z or WRZ is missing or can't be read as a number,
		// so it marks the value as absent.
		double WRZ = item.optDouble("WRZ", Double.MAX_VALUE);
		
		// 超
		if (Z != Double.MAX_VALUE && WRZ != Double.MAX_VALUE) {
		// The warning background is used only when both values are present and Z is at or above
		// WRZ, for example Z 10.5 against WRZ 10.0. Every other row gets the plain background.
		convertView.setBackgroundResource(Z >= WRZ ?R.drawable.table_row_wrz_change:R.drawable.table_row_change);
		}else{
		convertView.setBackgroundResource(R.drawable.table_row_change);
		}
		convertView.setTag(item);
		return convertView;
	}
	
}
