/*
 * Lists the monitored items of a single station as name and value pairs, one row per JSON object
 * in the array. Rows are inflated only when the list offers no recycled view, and they receive the
 * shared full-width params. Each call then rewrites both texts from that position's object and
 * tags the row with it.
 */
package net.synero.shzh.yqcx.taizhou;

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

/**
 * 台州 单站实况查询-监测项目Adapter
 */
public final class StationDetailAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 监测项目符合json对象数组
     */
    private JSONArray data;

    /**
     * 条目布局参数
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public StationDetailAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        // The array must not be null. The count is its length, and the list requests positions 0
        // to length-1.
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
            realConvertView = View.inflate(context, R.layout.stnm_detail_item, null);
            realConvertView.setLayoutParams(itemLayoutParams);
        } else {
            realConvertView = convertView;
        }
        final TextView tvName = (TextView) realConvertView.findViewById(R.id.tvName);
        final TextView tvValue = (TextView) realConvertView.findViewById(R.id.tvValue);
        final JSONObject jsonObject = (JSONObject) getItem(position);

        tvName.setText(JsonUtils.getTrimmedString(jsonObject, "NAME"));
        // VALUE is shown as its trimmed string, without the numeric formatting the rain adapters
        // apply.
        tvValue.setText(JsonUtils.getTrimmedString(jsonObject, "VALUE"));
        realConvertView.setTag(jsonObject);

        return realConvertView;
    }
}
