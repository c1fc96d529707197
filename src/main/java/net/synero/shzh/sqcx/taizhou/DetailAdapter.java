/*
 * Binds a JSON array of time-stamped readings to list rows; each row shows the reading time
 * reformatted into a Chinese date-time string and the Z value with two decimals. getView inflates
 * a row only when no recycled view is given. It then fills the same two text views on every call,
 * so recycled rows never keep stale text.
 */
package net.synero.shzh.sqcx.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.JsonUtils;
import net.synero.util.DateUtil;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    /**
     * Shared by every inflated row so each row fills the list's width and height settings.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public DetailAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        this.itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        // The array must be non-null here, because no null check is made before calling length().
        return data.length();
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
            view = View.inflate(context, R.layout.sq_detail_item, null);
            view.setLayoutParams(itemLayoutParams);
        }

        TextView tmView = (TextView) view.findViewById(R.id.tvTm);
        TextView zView = (TextView) view.findViewById(R.id.tvZ);

        JSONObject recordObj = (JSONObject) getItem(position);
        // TM is expected as "yyyy-MM-dd HH:mm" and is shown as year/month/day/hour/minute in
        // Chinese form.
        tmView.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(recordObj, "TM"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
        zView.setText(JsonUtils.getFormattedDouble(recordObj, "Z", "#0.00"));
        // The record object is stored on the row so a click handler can read it back from the
        // view.
        view.setTag(recordObj);

        return view;
    }

}
