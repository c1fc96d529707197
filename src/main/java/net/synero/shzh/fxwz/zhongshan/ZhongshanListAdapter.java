/*
 * Turns each record of a JSON array into a row showing its ADNM text, reusing a recycled row when
 * one is given. The record object is stored as the row's tag, which FXWZActivity's item click
 * listener reads back to get ADCD and ADNM.
 */
package net.synero.shzh.fxwz.zhongshan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZhongshanListAdapter extends BaseCellAdapter {

    public ZhongshanListAdapter(final Context context, final JSONArray datasource) {
        super(context, datasource);
        // Sets the base adapter's filterKey to ADNM.
        filterKey = "ADNM";
    }

    @Override
    public View getView(final int index, final View convertView, final ViewGroup parent) {
        View row = convertView;
        if (convertView == null) {
            row = View.inflate(context, R.layout.fxwz_item, null);
            row.setLayoutParams(layoutParams);
        }
        TextView v = (TextView) row.findViewById(R.id.tvadnm);
        JSONObject o = (JSONObject) getItem(index);
        String name = o.optString("ADNM", "");
        v.setText(name);

        row.setTag(o);
        return row;
    }

}
