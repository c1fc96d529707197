/*
 * Backs the station list, one row per JSON object, showing region, level, name, warning level and
 * station type. Rows whose level has reached the warning level get a different background.
 * Recycled rows are refilled completely on each call and tagged with their JSON object.
 */
package net.synero.shzh.sqcx;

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

public final class SqItemAdapter extends BaseAdapter {

    private JSONArray array;
    private Context context;

    private AbsListView.LayoutParams layoutParams;

    /**
     * Keeps the given array. One shared full-size LayoutParams is applied to each newly inflated
     * row.
     */
    public SqItemAdapter(Context context, JSONArray items) {
        this.context = context;
        this.array = items;
        this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sq_item, null);
            convertView.setLayoutParams(layoutParams);
        }

        TextView addvcdTextView = (TextView) convertView.findViewById(R.id.tvAddvcd);
        TextView zTextView = (TextView) convertView.findViewById(R.id.tvZ);
        TextView stnmTextView = (TextView) convertView.findViewById(R.id.tvStnm);
        TextView wrzTextView = (TextView) convertView.findViewById(R.id.tvWrz);
        TextView typeTextView = (TextView) convertView.findViewById(R.id.tvType);

        JSONObject item = (JSONObject) getItem(position);

        addvcdTextView.setText(JsonUtils.getTrimmedString(item, "ADDVNM"));
        zTextView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
        stnmTextView.setText(JsonUtils.getTrimmedString(item, "STNM"));
        wrzTextView.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));
        String typeStr = JsonUtils.getTrimmedString(item, "TYPE");
        // Type codes sk, hd, zb and cw map to the Chinese labels for reservoir, river, sluice-dam
        // and tide level. Any other code shows blank.
        typeTextView.setText(typeStr.equals("sk") ? "水库" : typeStr.equals("hd") ? "河道" : typeStr.equals("zb") ? "闸坝" : typeStr.equals("cw") ? "潮位" : "");
        
        // A missing Z or WRZ reads as Double.MAX_VALUE. When both are present and Z is at or above
        // WRZ, for example 5.10 against 5.00, the warning background is used. Otherwise the normal
        // background is set, which also clears a warning tint left on a reused row.
        double z = item.optDouble("Z", Double.MAX_VALUE);
        double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
        if (z != Double.MAX_VALUE && wrz!=Double.MAX_VALUE)
            convertView.setBackgroundResource(z>=wrz? R.drawable.table_row_wrz_change:R.drawable.table_row_change);
        else
            convertView.setBackgroundResource(R.drawable.table_row_change);

        convertView.setTag(item);

        return convertView;
    }

}
