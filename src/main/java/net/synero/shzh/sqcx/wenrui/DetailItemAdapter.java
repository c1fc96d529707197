/*
 * Fills one list row per JSON object in the array. Each row shows the TM timestamp in a month,
 * day, hour and minute form, and the Z and Z2 readings with two decimals. A row view is inflated
 * only when the list hands in no recycled view, and each row keeps its JSON object as its tag.
 */
package net.synero.shzh.sqcx.wenrui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailItemAdapter extends BaseAdapter
{

    public DetailItemAdapter(Context context1, JSONArray jsonarray)
    {
        array = jsonarray;
        context = context1;
        // Both -1 values are MATCH_PARENT, for width and height, and every newly inflated row gets
        // these params.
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
        // Every row reports the same id, 0, so ids cannot tell rows apart.
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        if (view == null)
        {
            view = View.inflate(context, R.layout.zmjk_detail_item, null);
            view.setLayoutParams(layoutParams);
        }
        TextView textview = (TextView)view.findViewById(R.id.tvTm);
        TextView textview1 = (TextView)view.findViewById(R.id.tvZ);
        TextView textview2 = (TextView)view.findViewById(R.id.tvTdz);
        JSONObject item = (JSONObject)getItem(i);
        // TM is read with a minute-precision "yyyy-MM-dd HH:mm" pattern and rewritten with Chinese
        // month, day, hour and minute units.
        textview.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(item, "TM"), "yyyy-MM-dd HH:mm", "MM\u6708dd\u65E5HH\u65F6mm\u5206"));
        textview1.setText(JsonUtils.getFormattedDouble(item, "Z", "#0.00"));
        textview2.setText(JsonUtils.getFormattedDouble(item, "Z2", "#0.00"));
        // The tag lets code holding only the row view get back to the JSON object behind it.
        view.setTag(item);
        return view;
    }

    private JSONArray array;
    private Context context;
    private android.widget.AbsListView.LayoutParams layoutParams;
}
