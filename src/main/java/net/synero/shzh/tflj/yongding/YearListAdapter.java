/*
 * Adapts the list of maps built by YearListTask into check-box rows, showing each map's "name" and
 * keeping its "yearNo" in the row's ForecastViewHolder tag.
 */
package net.synero.shzh.tflj.yongding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;

final class YearListAdapter extends BaseAdapter {

    final TFLJSettingActivity activity;
    private ArrayList itemSource;

    public YearListAdapter(TFLJSettingActivity activity, ArrayList itemSource) {
        this.activity = activity;
        this.itemSource = itemSource;
    }

    @Override
    public final int getCount() {
        // A null itemSource gives zero rows, so getView is never asked to bind one.
        return itemSource == null ? 0 : itemSource.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemSource.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ForecastViewHolder vh;
        // A new row is inflated, sized to full width and content height (-1 and -2 are
        // MATCH_PARENT and WRAP_CONTENT) and tagged with a fresh holder; a recycled row reuses its
        // holder.
        if (convertView == null) {
            vh = new ForecastViewHolder(this.activity);
            view = View.inflate(this.activity, R.layout.checkbox_list_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
            view.setLayoutParams(params);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ForecastViewHolder) view.getTag();
        }

        // The root of checkbox_list_item is cast to CheckedTextView, so the layout must have one
        // as its root.
        CheckedTextView ctv = (CheckedTextView) view;
        HashMap data = (HashMap) itemSource.get(position);
        ctv.setText((CharSequence) data.get("name"));
        // The holder is refreshed on every bind, so a recycled row never keeps the yearNo of its
        // earlier position.
        vh.yearNo = (String) data.get("yearNo");
        vh.checkedView = ctv;
        return view;

    }

}
