/*
 * Search filter for NodeListAdapter. Non-empty text keeps every node in originalData, at any
 * level, whose filterKey value contains it; empty text brings back the adapter's current level
 * list. publishResults then puts the result into the adapter's data.
 */
package net.synero.shzh.shjj;

import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

final class NodeNameFilter extends Filter {
	final NodeListAdapter owner;
	
	NodeNameFilter(final NodeListAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	protected final FilterResults performFiltering(final CharSequence constraint) {
		final FilterResults filterResults = new FilterResults();
		JSONArray filteredItems = new JSONArray();
		if (constraint.length() == 0) {
			filteredItems = this.owner.filteredItems;
		} else {
			final int j = this.owner.originalData.length();
			for (int i = 0; i < j; ++i) {
				final JSONObject item = this.owner.originalData.optJSONObject(i);
				// contains is a case-sensitive substring match; a node without the key yields an
				// empty string, which matches no non-empty text.
				final boolean passed = item.optString(this.owner.filterKey, "").contains(constraint);
				
				if (passed) {
					filteredItems.put(item);
				}
				
			}
		}
		filterResults.values = filteredItems;
		filterResults.count = filteredItems.length();
		return filterResults;
	}
	
	@Override
	protected final void publishResults(final CharSequence constraint, final FilterResults results) {
		owner.data = (JSONArray)results.values;
		// An empty result invalidates the list instead of reporting a change.
		if (results.count > 0) {
			
			owner.notifyDataSetChanged();
		} else {
			
			owner.notifyDataSetInvalidated();
		}
	}
}
