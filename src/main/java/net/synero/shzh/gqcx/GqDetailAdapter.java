/*
 * Lists key/value pairs, one JSONArray element per row, showing each element's trimmed KEY and
 * VALUE fields side by side.
 */
package net.synero.shzh.gqcx;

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

public final class GqDetailAdapter extends BaseAdapter {

    private Context                 context;
    private JSONArray               rows;

    private AbsListView.LayoutParams itemParams;

    public GqDetailAdapter(Context context, JSONArray rows) {
        this.context = context;
        this.rows = rows;
        // Built once and applied only to newly inflated rows; a recycled row keeps the params it
        // already carries.
        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.gq_detail_item, null);
            rowView.setLayoutParams(itemParams);
        }

        TextView title = (TextView) rowView.findViewById(R.id.tvKey);
        TextView key1 = (TextView) rowView.findViewById(R.id.tvValue);

        JSONObject jo = (JSONObject) getItem(position);
        title.setText(JsonUtils.getTrimmedString(jo, "KEY"));
        key1.setText(JsonUtils.getTrimmedString(jo, "VALUE"));

        // The row's JSON object becomes the view tag, which lets code that holds only the view
        // read the element back.
        rowView.setTag(jo);
        return rowView;
    }
}
