/*
 * Filters UploadListAdapter's rows by matching text against all their values. It reads the
 * adapter's originalItems and writes the matching rows into its items list.
 */
package net.synero.shzh.dmt;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the rows in which any value contains the query text. It searches the snapshot, so deleting
 * characters widens the result again.
 */
final class ListFilter extends Filter {
	final UploadListAdapter adapter;

	ListFilter(UploadListAdapter adapter) {
		this.adapter = adapter;
	}

	protected final FilterResults performFiltering(CharSequence paramCharSequence) {
		FilterResults localFilterResults = new FilterResults();
		ArrayList localArrayList = new ArrayList();
		// An empty query returns the snapshot list itself, not a copy, so items and originalItems
		// then refer to the same object.
		if (paramCharSequence.length() != 0) {
			int j = this.adapter.originalItems.size();
			for (int i = 0; i < j; i++) {
				HashMap localHashMap = (HashMap) this.adapter.originalItems.get(i);
				Iterator localIterator = localHashMap.keySet().iterator();
				boolean matched = false;
				// contains is case-sensitive. The loop stops at the first matching value, so each
				// row is added at most once.
				while (localIterator.hasNext()) {
					if (!((String) localHashMap.get(localIterator.next()))
							.contains(paramCharSequence))
						continue;
					matched = true;
					break;
				}

				if (matched == true) {
					localArrayList.add(localHashMap);
				}
			}
		} else
			localArrayList = this.adapter.originalItems;
		localFilterResults.values = localArrayList;
		localFilterResults.count = localArrayList.size();
		return localFilterResults;
	}

	protected final void publishResults(CharSequence paramCharSequence,
			FilterResults paramFilterResults) {

		this.adapter.items = ((ArrayList) paramFilterResults.values);
		// With zero rows the adapter reports itself invalidated rather than changed.
		if (paramFilterResults.count > 0)
			this.adapter.notifyDataSetChanged();
		else
			this.adapter.notifyDataSetInvalidated();
	}
}
