/*
 * Binds a JSON array of station readings to list rows showing the time, name, level Z, WRZ and
 * GRZ. It also tints the level cell by comparing Z with WRZ and GRZ. The caller picks, through
 * timeKey, which field fills the time column. getView reuses a recycled row when one is given,
 * resets every text view and the level cell's background, and tags the view with the row's object.
 */
package net.synero.shzh.sqcx.nantong;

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

public final class StationListAdapter extends BaseAdapter {

    private AbsListView.LayoutParams itemLayoutParams;
    private JSONArray rows;
    private Context context;
    /**
     * Name of the JSON field shown in the time column.
     */
    private String timeKey;

    public StationListAdapter(Context context, JSONArray rows, String timeKey) {
        this.context = context;
        this.rows = rows;
        this.timeKey = timeKey;

        itemLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return rows.length();
    }

    @Override
    public Object getItem(int position) {
        return rows.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sq_item, null);
            convertView.setLayoutParams(itemLayoutParams);
        }
        // The time goes into the view with id tvAddvcd and GRZ into tvType, as the layout assigns
        // them.
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvAddvcd);
        TextView tvZ = (TextView) convertView.findViewById(R.id.tvZ);
        TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
        TextView tvWrz = (TextView) convertView.findViewById(R.id.tvWrz);
        TextView tvGrz = (TextView) convertView.findViewById(R.id.tvType);
        JSONObject rowData = (JSONObject) getItem(position);

        tvTime.setText(JsonUtils.getTrimmedString(rowData, timeKey));
        tvZ.setText(JsonUtils.getFormattedDouble(rowData, "Z", "#0.00"));
        tvStnm.setText(JsonUtils.getTrimmedString(rowData, "STNM"));
        tvWrz.setText(JsonUtils.getFormattedDouble(rowData, "WRZ", "#0.00"));
        tvGrz.setText(JsonUtils.getFormattedDouble(rowData, "GRZ", "#0.00"));

        // Missing or non-numeric values read as Double.MAX_VALUE, which the checks below treat as
        // absent.
        double z = rowData.optDouble("Z", Double.MAX_VALUE);
        double wrz = rowData.optDouble("WRZ", Double.MAX_VALUE);
        double grz = rowData.optDouble("GRZ", Double.MAX_VALUE);
        // The first matching case wins. Z above WRZ gets the WRZ background. Z strictly between
        // GRZ and WRZ, or above GRZ when WRZ is absent, gets the GRZ background. Everything else,
        // including Z equal to WRZ, gets the plain one. Example: with WRZ 3.20 and GRZ 2.80, a Z
        // of 3.50 gets the WRZ style, 3.00 the GRZ style and 2.50 the plain one.
        if (z != Double.MAX_VALUE) {
            if (wrz != Double.MAX_VALUE && z > wrz) {
                tvZ.setBackgroundResource(R.drawable.table_row_wrz_change);
            } else if (wrz != Double.MAX_VALUE && grz != Double.MAX_VALUE && z < wrz && z > grz) {
                tvZ.setBackgroundResource(R.drawable.table_row_grz_change);
            } else if (wrz == Double.MAX_VALUE && grz != Double.MAX_VALUE && z > grz) {
                tvZ.setBackgroundResource(R.drawable.table_row_grz_change);
            } else {
                // Every path sets a background, so a recycled row never keeps the colour of its
                // previous item.
                tvZ.setBackgroundResource(R.drawable.table_row_change);
            }
        }else{
            tvZ.setBackgroundResource(R.drawable.table_row_change);
        }

        // The tag lets click handlers get the row's JSON object back from the view.
        convertView.setTag(rowData);
        return convertView;
    }

}
