/*
 * Backs the setting screen's typhoon list with a list of HashMaps and shows each one's "name"
 * entry. YearListLoadTask builds that list and sets a new adapter after each load. Each row is a
 * CheckedTextView inflated from checkbox_list_item, and a recycled view passed back by the list is
 * reused.
 */
package net.synero.shzh.tflj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;

final class TyphoonListAdapter extends BaseAdapter {
    final TFLJSettingActivity activity;
    private ArrayList items;

    public TyphoonListAdapter(TFLJSettingActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }
    
    @Override
    public final int getCount() {
        // A null list reports zero rows, so the list never asks getView or getItem for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int index) {
        // Ids are the positions themselves, so the same id can name a different typhoon after a
        // new list is set.
        return (long) index;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
           TFLJSettingHolder holder = new TFLJSettingHolder(activity);
           
           view = View.inflate(activity, R.layout.checkbox_list_item, null);
           AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                                                      AbsListView.LayoutParams.MATCH_PARENT,
                                                      AbsListView.LayoutParams.WRAP_CONTENT);
           view.setLayoutParams(param);
           view.setTag(holder);
        } else {
            convertView.getTag();
            view = convertView;
        }
        // The cast holds because the root of the inflated checkbox_list_item layout is the
        // CheckedTextView that is set as the row.
        CheckedTextView textView = (CheckedTextView) view;
        
        // Each item must be a HashMap with a String under "name"; YearListLoadTask stores the
        // formatted year number followed by the typhoon name there.
        HashMap hm = (HashMap) items.get(position);
        String name = (String) hm.get("name");
        textView.setText(name);
      
        return view;
    }
}
