/*
 * Shows a JSON array of readings as list rows, one object per row: getCount and getItem read the
 * array directly, and getView fills a recycled row with the TM time and the Z and Z2 values.
 */
package net.synero.shzh.sqcx.dali;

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

public final class DaliDetailAdapter extends BaseAdapter {
	
    private JSONArray items;
    /**
     * One params object is shared by every row this adapter inflates, asking each row to match its
     * parent in both directions.
     */
    private AbsListView.LayoutParams layoutParams;
    private Context context;

    public DaliDetailAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view, and a reused view
        // keeps the params it got when it was first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.zmjk_detail_item, null);
            convertView.setLayoutParams(layoutParams);
        }

        TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
        TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
        TextView tvTdz = (TextView) convertView.findViewById(R.id.tvTdz);

        JSONObject item = (JSONObject) getItem(position);
        // TM is read as yyyy-MM-dd HH:mm and shown as month, day, hour and minute in Chinese
        // units, with the year dropped.
        tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "MM月dd日HH时mm分"));
        // The pattern #0.00 gives two decimals and at least one integer digit, so 3.5 shows as
        // 3.50.
        tvZ.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
        tvTdz.setText(JsonUtils.getFormattedDouble(item, "Z2", "#0.00"));
        
        // Storing the row's object as the tag lets code that holds the view get the row back with
        // getTag.
        convertView.setTag(item);
        return convertView;
    }
}
