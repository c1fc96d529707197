/*
 * Fills one list row per station JSON object. Each row shows the area name ADDVNM, the station
 * name STNM, the inside level Z with its warning level WRZ, and the outside level Z2 with WRZ2,
 * with numbers to two decimals. The row background is highlighted when either reading reaches its
 * warning level, and each row keeps its JSON object as its tag.
 */
package net.synero.shzh.sqcx.wenrui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WenruiItemAdapter extends BaseAdapter
{

    public WenruiItemAdapter(Context context1, JSONArray jsonarray)
    {
        array = jsonarray;
        context = context1;
        // Both -1 values are MATCH_PARENT, applied to every newly inflated row.
        layoutParams = new android.widget.AbsListView.LayoutParams(-1, -1);
    }

    public final int getCount()
    {
        return array.length();
    }

    public final Object getItem(int i)
    {
        return array.optJSONObject(i);
    }

    public final long getItemId(int i)
    {
        // Every row reports id 0.
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Starts true and is cleared only when neither the inside pair nor the outside pair
        // reaches its warning level.
        boolean flag = true;
        if (view == null)
        {
            view = View.inflate(context, R.layout.sq_item_wenrui, null);
            view.setLayoutParams(layoutParams);
        }
        TextView textview = (TextView)view.findViewById(R.id.tvAddvcd);
        TextView textview1 = (TextView)view.findViewById(R.id.tvZ);
        TextView textview2 = (TextView)view.findViewById(R.id.tvStnm);
        TextView textview3 = (TextView)view.findViewById(R.id.tvWrz);
        TextView textview4 = (TextView)view.findViewById(R.id.tvZ2);
        TextView textview5 = (TextView)view.findViewById(R.id.tvWrz2);
        JSONObject item = (JSONObject)getItem(i);
        textview.setText(JsonUtils.getTrimmedString(item, "ADDVNM"));
        textview1.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
        textview2.setText(JsonUtils.getTrimmedString(item, "STNM"));
        textview3.setText(JsonUtils.getFormattedDouble(item, "WRZ", "#0.00"));
        textview4.setText(JsonUtils.getFormattedDouble(item, "Z2", "#0.00"));
        textview5.setText(JsonUtils.getFormattedDouble(item, "WRZ2", "#0.00"));
        // 1.7976931348623157E308 equals Double.MAX_VALUE and marks a missing or non-numeric field.
        // A pair with either side missing never counts as reaching its level.
        double d = item.optDouble("Z", 1.7976931348623157E308D);
        double d1 = item.optDouble("WRZ", 1.7976931348623157E308D);
        double d2 = item.optDouble("Z2", 1.7976931348623157E308D);
        double d3 = item.optDouble("WRZ2", 1.7976931348623157E308D);
        boolean flag1;
        // flag1 is true when Z reaches WRZ. Otherwise the outside pair decides. Example: Z 3.2
        // with WRZ 3.0 is highlighted, while Z 2.8 with WRZ 3.0 and Z2 missing is plain.
        if (d != 1.7976931348623157E308D && d1 != 1.7976931348623157E308D && d >= d1)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (!flag1)
        {
            if (d2 == 1.7976931348623157E308D || d3 == 1.7976931348623157E308D || d2 < d3)
            {
                flag = false;
            }
        } else
        {
            flag = true;
        }
        // highlight rows at or above a warning level
        if (flag)
        {
            view.setBackgroundResource(R.drawable.table_row_wrz_change);
        } else
        {
            view.setBackgroundResource(R.drawable.table_row_change);
        }
        view.setTag(item);
        return view;
    }

    private JSONArray array;
    private Context context;
    private android.widget.AbsListView.LayoutParams layoutParams;
}
