/*
 * Shows typhoon detail rows from a JSONArray in reverse order, each row showing the RQSJ time and
 * the ZXFL and ZXFS values.
 */
package net.synero.shzh.tflj.yongding;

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

public final class TfljDetailAdapter extends BaseAdapter {

    private JSONArray items;
    private Context   context;

    public TfljDetailAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return JsonUtils.safeLength(items);
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    // 倒序取数据
    private JSONObject getItemAt(int position) {
        // Positions count from the end: with 5 items, position 0 reads index 4 and position 4
        // reads index 0, so the last array entry is shown at the top.
        return items.optJSONObject(this.getCount() - position - 1);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A recycled row is refilled in place, and only a missing view is inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.tflj_detail_item, null);
        }
        
        TextView tvTm = (TextView) view.findViewById(R.id.tvTm);
        TextView tvfl = (TextView) view.findViewById(R.id.tvfengli);
        TextView tvfs = (TextView) view.findViewById(R.id.tvfengshu);

        JSONObject layerInfo = getItemAt(position);
        String time = "";
        // RQSJ goes from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm, dropping the seconds; if the
        // conversion throws, the time cell stays empty.
        try {
            time = DateUtil.convertDateFormat(layerInfo.optString("RQSJ", ""), "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
        }
        tvTm.setText(time);
        tvfl.setText(layerInfo.optString("ZXFL", ""));
        tvfs.setText(layerInfo.optString("ZXFS", ""));

        return view;
    }
}
