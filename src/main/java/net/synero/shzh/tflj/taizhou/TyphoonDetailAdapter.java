/*
 * Shows a typhoon's path points from a JSON array in reverse order, each row with a formatted time
 * and the ZXFL and ZXFS values. Each row's JSON object is stored as its tag, and
 * DetailItemClickListener reads it when the row is tapped.
 */
package net.synero.shzh.tflj.taizhou;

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

public final class TyphoonDetailAdapter extends BaseAdapter {
    private Context context;
    private JSONArray items;

    public TyphoonDetailAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;
    }

    // 倒序取数据
    private JSONObject getReversedItem(int position) {
        // Position 0 maps to the last entry. With 5 items, position 0 reads index 4 and position 4
        // reads index 0.
        return items.optJSONObject(getCount() - position - 1);
    }

    @Override
    public final int getCount() {
        return JsonUtils.safeLength(items);
    }

    @Override
    public final Object getItem(int position) {
        return getReversedItem(position);
    }

    @Override
    public final long getItemId(int arg0) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tflj_detail_item, null);
        }
        TextView tvTm = (TextView) convertView.findViewById(R.id.tvTm);
        TextView fengliTv = (TextView) convertView.findViewById(R.id.tvfengli);
        TextView fshuTv = (TextView) convertView.findViewById(R.id.tvfengshu);

        JSONObject item = getReversedItem(position);
        String RQSJ = "";
        // A value in yyyy-MM-dd HH:mm:ss loses its seconds. If RQSJ cannot be converted, the time
        // cell is left empty rather than failing the whole row.
        try {
            RQSJ = DateUtil.convertDateFormat(item.optString("RQSJ", ""), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
        }
        tvTm.setText(RQSJ);
        fengliTv.setText(item.optString("ZXFL", ""));
        fshuTv.setText(item.optString("ZXFS", ""));
        convertView.setTag(item);
        return convertView;
    }
}
