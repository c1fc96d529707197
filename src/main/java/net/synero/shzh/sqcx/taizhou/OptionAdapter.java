/*
 * Supplies NAME/VALUE option pairs from a JSON array to a selection widget. Each row is a plain
 * TextView showing NAME. NAME and VALUE are also stored as view tags, so a listener can recover
 * the chosen value from the clicked view alone.
 */
package net.synero.shzh.sqcx.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OptionAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;

    public OptionAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows instead of a crash.
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return getObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.sq_selectbox_group, null);
        }

        // The inflated layout's root must itself be a TextView, or this cast fails.
        TextView tv = (TextView) view;
        JSONObject obj = getObject(position);
        tv.setText(obj.optString("NAME", ""));

        // 添加额外数据
        tv.setTag(R.id.name, obj.optString("NAME", ""));
        // Each missing key falls back to an empty string, so the tags are never null.
        tv.setTag(R.id.value, obj.optString("VALUE", ""));

        return tv;
    }

    private JSONObject getObject(int position) {
        return data.optJSONObject(position);
    }

}
