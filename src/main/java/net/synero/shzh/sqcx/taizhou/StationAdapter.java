/*
 * Binds station records to table rows, showing the area, station name, water level Z, warning
 * level WRZ, capacity KR and WPTN. The TYPE field picks which columns are visible. When Z reaches
 * WRZ, the row background switches to the warning drawable. Rows are recycled, so every call
 * resets the texts and the background.
 */
package net.synero.shzh.sqcx.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.JsonUtils;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StationAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    private AbsListView.LayoutParams itemLayoutParams;

    public StationAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        this.itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        // A null array yields zero rows.
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.sq_item_taizhou, null);
			view.setLayoutParams(itemLayoutParams);
		}
		TextView addvnmView = (TextView) view.findViewById(R.id.tvAddvcd);
		TextView zView = (TextView) view.findViewById(R.id.tvZ);
		TextView stnmView = (TextView) view.findViewById(R.id.tvStnm);
		TextView wrzView = (TextView) view.findViewById(R.id.tvWrz);
		TextView krView = (TextView) view.findViewById(R.id.tvKr);
		TextView wptnView = (TextView) view.findViewById(R.id.tvWptn);

		// 更新记录信息
		JSONObject recordObj = (JSONObject) getItem(position);
		addvnmView.setText(JsonUtils.getTrimmedString(recordObj, "ADDVNM"));
		zView.setText(JsonUtils.getFormattedDouble(recordObj, "Z", "#0.00"));
		stnmView.setText(JsonUtils.getTrimmedString(recordObj, "STNM"));
		wrzView.setText(JsonUtils.getFormattedDouble(recordObj, "WRZ", "#0.00"));

		String type = JsonUtils.getTrimmedString(recordObj, "TYPE");
		// KR is formatted first so that a unit can be appended when the station is a reservoir.
		String kr = JsonUtils.getFormattedDouble(recordObj, "KR", "#0.00"); // 库容，为了拼上单位“万立方米”或“百万立方米”
		// The TYPE checks are substring tests tried in the order hd, sk, cw. A type matching none
		// of them leaves the visibility as the reused view had it.
		if (type.contains("hd")) { // 河道
			view.findViewById(R.id.tvKr).setVisibility(View.GONE);
			view.findViewById(R.id.tvWptn).setVisibility(View.VISIBLE);
			view.findViewById(R.id.spv_kr).setVisibility(View.GONE);
			view.findViewById(R.id.spv_wptn).setVisibility(View.VISIBLE);
		} else if (type.contains("sk")) { // 水库
			view.findViewById(R.id.tvKr).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tvWptn).setVisibility(View.VISIBLE);
			view.findViewById(R.id.spv_kr).setVisibility(View.VISIBLE);
			view.findViewById(R.id.spv_wptn).setVisibility(View.VISIBLE);

			String rvtype = JsonUtils.getTrimmedString(recordObj, "RVTYPE");
			// A unit is added only when KR exists. RVTYPE "大" or "中" gets 百万m³, and any other
			// value gets 万m³; for example 12.50 becomes "12.50万m³".
			if (kr.length() > 0) {
				if ("大".equals(rvtype) || "中".equals(rvtype)) {
					kr += "百万m³";
				} else {
					kr += "万m³";
				}
			}
		} else if (type.contains("cw")) { // 潮位
			view.findViewById(R.id.tvKr).setVisibility(View.GONE);
			view.findViewById(R.id.tvWrz).setVisibility(View.GONE);
			view.findViewById(R.id.spv_kr).setVisibility(View.GONE);
            view.findViewById(R.id.spv_wptn).setVisibility(View.GONE);
        }
        krView.setText(kr);

        wptnView.setText(JsonUtils.getTrimmedString(recordObj, "WPTN"));

        double Z = recordObj.optDouble("Z", Double.MAX_VALUE);
        double WRZ = recordObj.optDouble("WRZ", Double.MAX_VALUE);
        // If either value is missing, the normal background is used. Otherwise Z ≥ WRZ, for
        // example 5.20 against 5.00, selects the warning background.
        if (Z == Double.MAX_VALUE || WRZ == Double.MAX_VALUE) {
            view.setBackgroundResource(R.drawable.table_row_change);
        } else {
            view.setBackgroundResource(Z >= WRZ ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
        }
        // The record is kept on the row for click handlers to read.
        view.setTag(recordObj);
        return view;
    }
}
