/*
 * Contract between a wheel and its data: the item count, a view per index with convertView for
 * reuse, an optional empty-item view, and observer registration for change notices.
 */
package kankan.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views a wheel shows.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    View getItemView(int index, View convertView, ViewGroup parent);

    View getEmptyItemView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
