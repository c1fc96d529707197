/*
 * Adapts a JSONArray of readings to list rows that show the time TM and the UPZ and DWZ values.
 * The activity passes the same array it charts, so the rows keep that array's order.
 */
package net.synero.shzh.sqcx.shengze;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SqDetailListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray items;
    private AbsListView.LayoutParams itemLayoutParams;

    public SqDetailListAdapter( Context context, JSONArray items ) {
        this.context = context;
        this.items = items;
        this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return this.items.length();
    }

    @Override
    public Object getItem( int position ) {
        return this.items.optJSONObject(position);
    }

    @Override
    public long getItemId( int position ) {
        // Always 0, so item ids never tell rows apart.
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // Inflates only when no recycled view is given. The three TextViews are looked up again on
        // every call.
        if (null == convertView) {
            convertView = View.inflate(this.context, R.layout.sq_detail_item_sz, null);
            convertView.setLayoutParams(this.itemLayoutParams);
        }
        TextView tm = (TextView) convertView.findViewById(R.id.tvTm);
        TextView z = (TextView) convertView.findViewById(R.id.tvZ);
        TextView tdz = (TextView) convertView.findViewById(R.id.tvTdz);
        JSONObject item = (JSONObject) this.getItem(position);
        // The trimmed TM is converted from yyyy-MM-dd HH:mm to MM月dd日HH时mm分, which drops the year.
        tm.setText(DateUtil.convertDateFormat(
                JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "MM月dd日HH时mm分"));
        z.setText(JsonUtils.getFormattedDouble(item, "UPZ", "#0.00"));
        tdz.setText(JsonUtils.getFormattedDouble(item, "DWZ", "#0.00"));
        convertView.setTag(item);
        return convertView;
    }
}
