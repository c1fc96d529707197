/*
 * Adapts the maps built by YearListTask, each with 'name' and 'yearNo', to CheckedTextView rows
 * for the multi-choice typhoon list. Each row carries a YearViewHolder as its tag, which
 * YearItemClickListener reads to find the row's number and text.
 */
package net.synero.shzh.tflj.taizhou;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;

final class YearListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> items;
    final TFLJSettingActivity activity;

    public YearListAdapter(TFLJSettingActivity activity, ArrayList<HashMap<String, Object>> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView checkedTextView;
        YearViewHolder holder;
        // A new row gets its holder and full-width layout once. A recycled row reuses its holder,
        // so the holder fields below must be rewritten for every position.
        if (convertView == null) {
            holder = new YearViewHolder(activity);
            checkedTextView = (CheckedTextView) View.inflate(activity, R.layout.checkbox_list_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            checkedTextView.setLayoutParams(params);
            checkedTextView.setTag(holder);
        } else {
            checkedTextView = (CheckedTextView) convertView;
            holder = (YearViewHolder) checkedTextView.getTag();
        }
        HashMap<String, Object> hash = items.get(position);
        checkedTextView.setText((CharSequence) hash.get("name"));
        // Both holder fields are reset on each bind; otherwise a recycled row would report the
        // number of the item it showed before.
        holder.yearNo = (String) hash.get("yearNo");
        holder.checkedView = checkedTextView;
        return checkedTextView;
    }
}
