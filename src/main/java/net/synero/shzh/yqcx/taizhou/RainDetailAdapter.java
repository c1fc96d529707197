/*
 * Feeds a list with one row per JSON record of rainfall by time period, showing each record's time
 * and amount. getView inflates a row only when the list passes no recycled view. It then fills the
 * time and amount text views from the record at that position and stores the record as the row's
 * tag, so handlers can read it back from the view.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 台州雨情查询-雨量时段明细Adapter
 */
public final class RainDetailAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 雨量记录json对象数组
     */
    private JSONArray data;

    /**
     * 条目布局参数
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public RainDetailAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        // One params object is shared by every row. A row inflated with a null parent keeps no
        // layout params from its XML root, so they are set here.
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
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

        final View realConvertView;
        if (convertView == null) {
            realConvertView = View.inflate(context, R.layout.yq_detail_item, null);
            realConvertView.setLayoutParams(itemLayoutParams);
        } else {
            realConvertView = convertView;
        }
        final TextView tvTm = (TextView) realConvertView.findViewById(R.id.tvTm);
        final TextView tvDrp = (TextView) realConvertView.findViewById(R.id.tvDrp);
        final JSONObject jsonObject = (JSONObject) getItem(position);

        // The trimmed "yltm" string goes to DateUtil with the input pattern and the Chinese
        // display pattern. A recycled row is rewritten here too, so no earlier values remain.
        tvTm.setText(DateUtil.convertDateFormat(JsonUtils.getTrimmedString(jsonObject, "yltm"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时"));
        tvDrp.setText(JsonUtils.getFormattedDouble(jsonObject, "yldrp", "#0.0"));
        realConvertView.setTag(jsonObject);

        return realConvertView;
    }
}
