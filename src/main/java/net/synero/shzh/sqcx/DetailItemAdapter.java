/*
 * Backs a list of timed water-level readings, one row per JSON object in the array passed in,
 * showing each reading's time and level. ListView reuses rows, so each call refills the row's
 * text. Each row's tag holds its JSON object.
 */
package net.synero.shzh.sqcx;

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

public final class DetailItemAdapter extends BaseAdapter {

    private JSONArray array;
    private Context context;

    private AbsListView.LayoutParams layoutParams;

    /**
     * Keeps the given array itself. One full-width, full-height LayoutParams is built here and
     * shared by every row this adapter inflates.
     */
    public DetailItemAdapter(Context context, JSONArray items) {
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
            convertView = View.inflate(context, R.layout.sq_detail_item, null);
            convertView.setLayoutParams(layoutParams);
        }

        TextView tmTextView = (TextView) convertView.findViewById(R.id.tvTm);
        TextView zTextView = (TextView) convertView.findViewById(R.id.tvZ);

        JSONObject item = (JSONObject) getItem(position);

        // TM is reformatted from "yyyy-MM-dd HH:mm" to the Chinese year-month-day-hour-minute
        // form. Z shows with two decimals, so 3.5 becomes "3.50".
        tmTextView.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
        zTextView.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));

        convertView.setTag(item);

        return convertView;
    }

}
