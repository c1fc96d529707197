/*
 * Binds a JSONArray of station records to list rows, showing a grouping name, the station name and
 * one formatted value per record. keyType picks the grouping field, and an optional show-control
 * object picks the value field in place of SALT. Rows are inflated once and then reused through
 * convertView.
 */
package net.synero.shzh.xianqingxx;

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

/**
 * 站点数据列表适配器
 */

public final class XianqingxxItemAdapter extends BaseAdapter {


	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams layoutParams;
	private JSONObject showControl = null;
	/**
	 * Only the exact string "BSNM" selects the BSNM field, and any other value falls back to
	 * ADDVNM.
	 */
	String keyType = "";

	public XianqingxxItemAdapter(Context context, JSONArray items, String keyType) {
		this.context = context;
		this.items = items;
		this.keyType = keyType;

		layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}


	public void setShowControl(JSONObject showControl){
		this.showControl = showControl;
	}

	@Override
	public int getCount() {
		return this.items.length();
	}

	@Override
	public Object getItem(int position) {
		return this.items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewComponent;
		if (convertView == null) {
			viewComponent = View.inflate(this.context,
					R.layout.xianqingxx_item, null);
			viewComponent.setLayoutParams(layoutParams);
		} else {
			viewComponent = convertView;
		}

		TextView addvcdView = (TextView) viewComponent.findViewById(R.id.tvAddvcd);
		TextView saltView = (TextView) viewComponent.findViewById(R.id.tvZ);
		TextView stnmView = (TextView) viewComponent.findViewById(R.id.tvStnm);


		JSONObject item = (JSONObject) getItem(position);
		{
			// For example, a keyType of "ADDVNM" or an unknown string both show the ADDVNM field.
			String keyType = this.keyType.equals("ADDVNM") ? "ADDVNM" : this.keyType.equals("BSNM") ? "BSNM" : "ADDVNM";
			addvcdView.setText(JsonUtils.getTrimmedString(item, keyType));
		}
		{
			String dataValue = JsonUtils.getFormattedDouble(item, "SALT", "#0.#");
			if(showControl != null){
				String dataKey = showControl.optString("KEY");
				String dataName = showControl.optString("NAME");
				// The KEY field replaces SALT and is formatted with at most one fractional digit.
				dataValue = JsonUtils.getFormattedDouble(item, dataKey, "#0.#");
			}
			saltView.setText(dataValue);
		}

		// The tag set below lets click handlers get back the record behind a row.
		stnmView.setText(JsonUtils.getTrimmedString(item, "STNM"));
		// 在View的Tag中存储当前数据项
		viewComponent.setTag(item);

		return viewComponent;
	}
}
