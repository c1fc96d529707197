/*
 * Lists measuring stations from a JSON array, one row per station object, showing its area name,
 * station name and rainfall. A row is inflated and given the shared full-width params only when
 * the list passes no recycled view. Every call then rewrites the three text views from the object
 * at that position and tags the row with that object.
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
 * 台州雨情查询-测站列表Adapter
 */
public final class RainItemAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 测站符合json对象数组
     */
    private JSONArray data;

    /**
     * 条目布局参数
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public RainItemAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an index out of range or an entry that is not an object,
        // and getView passes that null on to the JsonUtils helpers.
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
            realConvertView = View.inflate(context, R.layout.yq_item, null);
            realConvertView.setLayoutParams(itemLayoutParams);
        } else {
            realConvertView = convertView;
        }

        final TextView adDiv = (TextView) realConvertView.findViewById(R.id.tvAddvcd);
        final TextView tvdrp = (TextView) realConvertView.findViewById(R.id.tvDrp);
        final TextView tvName = (TextView) realConvertView.findViewById(R.id.tvStnm);

        final JSONObject jsonObject = (JSONObject) getItem(position);

        adDiv.setText(JsonUtils.getTrimmedString(jsonObject, "ADDVNM"));
        // In DecimalFormat syntax the pattern "#0.0" asks for one decimal place and at least one
        // integer digit, so 12.34 would show as 12.3 and .5 as 0.5.
        tvdrp.setText(JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0"));
        tvName.setText(JsonUtils.getTrimmedString(jsonObject, "STNM"));
        realConvertView.setTag(jsonObject);

        return realConvertView;
    }
}
