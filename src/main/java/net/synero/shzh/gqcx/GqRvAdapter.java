/*
 * Renders one row per JSON object, filling three text views with the trimmed RVNM, RVPL and
 * TTDRBSAR values and tagging the row with its object.
 */
package net.synero.shzh.gqcx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * River list adapter; filterKey is set to the same key that supplies the displayed title.
 */
public final class GqRvAdapter extends BaseCellAdapter {
    public GqRvAdapter(Context context, JSONArray data) {
        super(context, data);
        filterKey = "RVNM";
    }

    @Override
    public int getCount() {
        // getCount and getItem both index data directly, so a row's position is its array index.
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // All items report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.gq_hl_item, null);
            // layoutParams comes from BaseCellAdapter and is applied only when a row is first
            // inflated.
            rowView.setLayoutParams(layoutParams);
        }
        TextView title = (TextView) rowView.findViewById(R.id.tvRvnm);
        TextView key1 = (TextView) rowView.findViewById(R.id.tvRvpl);
        TextView key2 = (TextView) rowView.findViewById(R.id.tvTtdrbsar);

        JSONObject jo = (JSONObject) getItem(position);
        title.setText(JsonUtils.getTrimmedString(jo, "RVNM"));
        key1.setText(JsonUtils.getTrimmedString(jo, "RVPL"));
        key2.setText(JsonUtils.getTrimmedString(jo, "TTDRBSAR"));

        // Unlike GqItemAdapter, the whole JSON object is the tag rather than separate name and ID
        // tags.
        rowView.setTag(jo);
        return rowView;
    }
}
