/*
 * Adapts a JSONArray of station records to rows of a scrollable table that show levels, line
 * status, open height, alarms and PSTATUS states. Each newly inflated row is registered with the
 * TableList as a scroll listener. The row background is picked by comparing DWZ with the record's
 * NORMALMAX and NORMALMIN.
 */
package net.synero.shzh.sqcx.shengze;

import android.content.Context;
import android.text.Html;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SqDetailTableAdapter extends BaseAdapter {
    private Context                    context;
    private JSONArray                  items;
    private TableList                  tableList;
    private AbsListView.LayoutParams  itemLayoutParams;

    public SqDetailTableAdapter( Context context, JSONArray items, TableList tableList ) {
        this.context = context;
        this.items = items;
        this.tableList = tableList;
        this.itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

   
    @Override
    public int getCount() {
        return this.items.length();
    }

   
    @Override
    public Object getItem( int position ) {
        return this.items.optJSONObject(position);
    }

   
    @Override
    public long getItemId( int position ) {
        return 0;
    }

   
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        if (null == convertView) {
            convertView = View.inflate(this.context, R.layout.sq_item_sz, null);
            convertView.setLayoutParams(this.itemLayoutParams);
            // Runs only when a row is inflated, so each row view is added to tableList once and
            // recycled rows are not added again. The layout root must be a TableHeader that is
            // Scrollable, or the cast throws.
            this.tableList.addScrollListener((Scrollable) (TableHeader) convertView);
        }
        TextView upz = (TextView) convertView.findViewById(R.id.tvUpz);
        TextView stnm = (TextView) convertView.findViewById(R.id.tvStnm);
        TextView dwz = (TextView) convertView.findViewById(R.id.tvDwz);
        TextView ly = (TextView) convertView.findViewById(R.id.tvLy);
        TextView zamenkaidu = (TextView) convertView.findViewById(R.id.tvZamenkaidu);
        TextView xianlu = (TextView) convertView.findViewById(R.id.tvXianlu);
        TextView xianluwhere = (TextView) convertView.findViewById(R.id.tvXianluwhere);
        TextView penjishu = (TextView) convertView.findViewById(R.id.tvPenjishu);
        TextView penjistatu = (TextView) convertView.findViewById(R.id.tvPenjistatu);
        TextView iserror = (TextView) convertView.findViewById(R.id.tvIserror);
        TextView zhiban = (TextView) convertView.findViewById(R.id.tvZhiban);
        JSONObject item = (JSONObject) this.getItem(position);
        // PSTATUS is a comma list of 0/1 entries, and the number of entries fills penjishu.
        // Example: "1,0,1" gives 3, while an empty or missing value gives 0 because the split then
        // has no parts.
        String[] split = StringUtils.split(item.optString("PSTATUS"), ',');
        String palarm = item.optString("PALARM", "");
        String linestatus = item.optString("LINESTATUS", "");
        String penjistatusValue = item.optString("PSTATUS", "");
        // The text "false" maps to 异常 and "true" to 正常; anything else, including a missing value,
        // shows blank.
        if (linestatus.equals("false")) {
            linestatus = "异常";
        } else if (linestatus.equals("true")) {
            linestatus = "正常";
        } else {
            linestatus = "";
        }
        // 0 is replaced before 1 because the inserted colour #009900 contains zeros, and the other
        // order would rewrite them. Example: "1,0" becomes a green 是, then a comma, then 否.
        palarm = palarm.replaceAll("0", "否").replaceAll("1", "<font color='#009900'>是</font>");
        penjistatusValue = penjistatusValue.replaceAll("0", "关").replaceAll("1",
                "<font color='#009900'>开</font>");
        upz.setText(JsonUtils.getFormattedDouble(item, "UPZ", "#0.00"));
        stnm.setText(JsonUtils.getTrimmedString(item, "STNM"));
        dwz.setText(JsonUtils.getFormattedDouble(item, "DWZ", "#0.00"));
        ly.setText(item.optString("POLDER", ""));
        zamenkaidu.setText(item.optString("OPENHEIGHT", ""));
        xianlu.setText(linestatus);
        xianluwhere.setText(item.optString("ELECLINE", ""));
        penjistatu.setText(Html.fromHtml(penjistatusValue));
        penjishu.setText(split.length+"");
        iserror.setText(Html.fromHtml(palarm));
        double zMax =  item.optDouble("NORMALMAX", Double.MAX_VALUE);
        double zMin =  item.optDouble("NORMALMIN", Double.MAX_VALUE);
        double zVaue = item.optDouble("UPZ", Double.MAX_VALUE); //外河水位
        double tdValue =  item.optDouble("DWZ", Double.MAX_VALUE); //内河水位
        int drawable = R.drawable.sz_table_row_change_white;
        // The colour depends on DWZ only: red when DWZ ≥ NORMALMAX, otherwise yellow when DWZ ≤
        // NORMALMIN, otherwise white. A missing limit or a missing DWZ leaves the row white.
        // Example: NORMALMAX 3.0 with DWZ 3.2 gives red.
        if (zMax != Double.MAX_VALUE && tdValue >= zMax && tdValue != Double.MAX_VALUE) {
            drawable = R.drawable.sz_table_row_change_red;
        } else if (zMin != Double.MAX_VALUE && tdValue <= zMin && tdValue != Double.MAX_VALUE) {
            drawable = R.drawable.sz_table_row_change_yellow;
        }
        // Cleared on every bind, so a recycled row keeps no earlier text here.
        zhiban.setText("");
        convertView.setBackgroundResource(drawable);
        convertView.setTag(item);
        return convertView;
    }
}
