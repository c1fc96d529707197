/*
 * Shows one row per JSON object using three field names taken from a comma-separated spec: the
 * first names the title field, the other two fill the two key lines.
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

public final class GqItemAdapter extends BaseCellAdapter {
    private String[] columns;

    public GqItemAdapter(Context context, JSONArray data, String columnspec) {
        super(context, data);
        // Limit 3 keeps extra commas inside the last name, so "A,B,C,D" gives A, B and "C,D";
        // getView reads columns[1] and columns[2], so the spec needs at least two commas.
        columns = columnspec.split(",", 3);
        // The inherited filterKey is set to the same field that supplies the title.
        filterKey = columns[0];
    }

    @Override
    public int getCount() {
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
        View rowView = convertView;
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.gq_item, null);
            rowView.setLayoutParams(layoutParams);
        }
        TextView title = (TextView) rowView.findViewById(R.id.tvGqName);
        TextView key1 = (TextView) rowView.findViewById(R.id.tvKey1);
        TextView key2 = (TextView) rowView.findViewById(R.id.tvKey2);

        JSONObject jo = (JSONObject) getItem(position);
        String t = JsonUtils.getTrimmedString(jo, columns[0]);
        title.setText(t);
        key1.setText(JsonUtils.getTrimmedString(jo, columns[1]));
        key2.setText(JsonUtils.getTrimmedString(jo, columns[2]));

        //将数据项的名称与ID存入Tag
        rowView.setTag(R.id.name, t);
        // Title text and the object's ID go under separate tag keys; a missing ID is stored as an
        // empty string.
        rowView.setTag(R.id.value, jo.optString("ID"));

        return rowView;
    }
}
