/*
 * Feeds a list with one row per entry of a JSON array, each row showing a level label from LVL and
 * a count from COUNT. Rows get a fixed height from the sszy_item dimension, the same unit the load
 * callback multiplies by the row count to size the whole list. Recycled row views are refilled
 * rather than inflated again.
 */
package net.synero.shzh.sszy.yongding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RainLevelAdapter extends BaseAdapter {
    private AbsListView.LayoutParams itemParams;
    private Context context;
    private JSONArray array;

    public RainLevelAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        int height = context.getResources()
                .getDimensionPixelSize(R.dimen.sszy_item);
        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                                                  height);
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
        // Layout params are set only on a newly inflated view; a recycled one already carries
        // them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sszy_yqlj_item, null);
            convertView.setLayoutParams(itemParams);
        }
        TextView ljView = (TextView) convertView.findViewById(R.id.tvLj);
        TextView numView = (TextView) convertView.findViewById(R.id.tvNum);
        JSONObject json = (JSONObject) getItem(position);
        String lj = json.optString("LVL", "");
        // Missing keys fall back to an empty label and a count of 0.
        int num = json.optInt("COUNT", 0);
        ljView.setText(lj);
        numView.setText(num + ""); // 次数
        return convertView;
    }
}
