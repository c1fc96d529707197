/*
 * Feeds the horizontally scrollable table with one row per area summary object, showing the area
 * name, a station name and the average rainfall. Each newly inflated row is registered with the
 * shared TableList as a scroll listener, which ties every row to the table's scrolling. Recycled
 * rows were registered when first inflated and are not added again.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.exview.hvlist.Scrollable;
import net.synero.exview.hvlist.TableHeader;
import net.synero.exview.hvlist.TableList;
import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 台州雨情查询-表格Adapter
 */
public final class RainTableAdapter extends BaseAdapter {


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

    /**
     * 表格操作类
     */
    private TableList tableList;

    public RainTableAdapter(Context context, JSONArray data, TableList tableList) {
        this.context = context;
        this.data = data;
        this.tableList = tableList;
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the adapter can be created with null data and shows
        // nothing.
        return data == null ? 0 : data.length();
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
            // Inflation and registration run under the context's monitor, so threads creating rows
            // on the same context do it one at a time.
            synchronized (context) {
                realConvertView = View.inflate(context, R.layout.zxyq_item_taizhou, null);
                realConvertView.setLayoutParams(itemLayoutParams);
                // The layout root must be a TableHeader that also implements Scrollable, and any
                // other root fails the cast here.
                tableList.addScrollListener((Scrollable) (TableHeader) realConvertView);
            }
        } else {
            realConvertView = convertView;
        }

        final TextView tvAddnm = (TextView) realConvertView.findViewById(R.id.tvadnm);
        final TextView tvMaxStnm = (TextView) realConvertView.findViewById(R.id.tvMaxStnm);
        final TextView tvAvg = (TextView) realConvertView.findViewById(R.id.tvAvg);
        final JSONObject jsonObject = (JSONObject) getItem(position);

        tvAddnm.setText(JsonUtils.getTrimmedString(jsonObject, "ADDVNM"));
        tvMaxStnm.setText(JsonUtils.getTrimmedString(jsonObject, "STNM"));
        tvAvg.setText(JsonUtils.getFormattedDouble(jsonObject, "TAVGDRP", "#0.0"));
        realConvertView.setTag(jsonObject);

        return realConvertView;
    }
}
