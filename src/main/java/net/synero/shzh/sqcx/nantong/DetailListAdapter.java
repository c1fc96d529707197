/*
 * Binds a JSON array of readings to list rows, one row per array element, each showing the
 * reading's time and its Z value. getView inflates the item layout only when it is not handed a
 * recycled view. It then fills both text views from that position's object and stores the object
 * as the view's tag.
 */
package net.synero.shzh.sqcx.nantong;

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

public final class DetailListAdapter extends BaseAdapter {

    private AbsListView.LayoutParams itemLayoutParams;
    private JSONArray rows;
    private Context context;

    public DetailListAdapter(Context context, JSONArray rows) {
        this.context = context;
        this.rows = rows;
        // Every row this adapter inflates reuses this one full-width, full-height params object.
        itemLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return rows.length();
    }

    @Override
    public Object getItem(int position) {
        return rows.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sq_detail_item, null);
            convertView.setLayoutParams(itemLayoutParams);
        }
       
		// The views are looked up on every call, so a recycled row is always refilled with the
		// current position's data.
		TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
        TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
        
        JSONObject rowData = (JSONObject) getItem(position);

        // TM arrives as "yyyy-MM-dd HH:mm" and is rewritten with 年月日时分 units, keeping minute
        // precision.
        tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(rowData, "TM"),"yyyy-MM-dd HH:mm","yyyy年MM月dd日HH时mm分"));
        // Z is shown with two decimals through the "#0.00" pattern, so 3.5 becomes 3.50.
        tvZ.setText(JsonUtils.getFormattedDouble(rowData, "Z", "#0.00"));
        
        // The tag lets click handlers get the row's JSON object back from the view.
        convertView.setTag(rowData);
        return convertView;
    }

}
