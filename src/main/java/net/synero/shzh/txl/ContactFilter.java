/*
 * Filters the contact adapter's JSON list by a search string and hands the result back to the
 * adapter. Android's Filter runs performFiltering off the UI thread. That pass walks each
 * top-level item of adapter.allItems and keeps the items whose name contains the text. Through
 * addMatchingUsers it also keeps every matching user nested under each item, at any depth of
 * "sonorg" children. publishResults then replaces adapter.visibleItems with the array and notifies
 * the list.
 */
package net.synero.shzh.txl;

import android.widget.Filter;

import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContactFilter extends Filter {
    final ContactAdapter adapter;

    ContactFilter(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    // Collects matching users of this organisation and, recursively, of its sub-organisations
    private void addMatchingUsers(JSONArray array, JSONObject parent, CharSequence search) {

        JSONArray users = parent.optJSONArray("Users");
        // A missing "Users" or "sonorg" array counts as length zero, which is what ends the
        // recursion at leaf organisations.
        int usersLength = (users == null) ? 0 : users.length();
        for (int j = 0; j < usersLength; j++) {
            JSONObject userItem = users.optJSONObject(j);
            // Matching is a case-sensitive substring test on adapter.nameKey, and a user without
            // that key reads as "".
            if (userItem.optString(adapter.nameKey, "").contains(search)) {
                array.put(userItem);
            }
        }

        JSONArray children = parent.optJSONArray("sonorg");
        int childrenLength = (children == null) ? 0 : children.length();
        for (int i = 0; i < childrenLength; i++) {
            JSONObject childOrg = children.optJSONObject(i);
            addMatchingUsers(array, childOrg, search);
        }
    }

    @Override
    protected final FilterResults performFiltering(CharSequence searchText) {
        FilterResults fr = new FilterResults();

        JSONArray array = new JSONArray();
        // An empty search keeps every item: the array is rebuilt by JsonUtils.parseArray from the
        // text of allItems.
        if (searchText.length() == 0) {
            array = JsonUtils.parseArray(adapter.allItems.toString());
        } else {
            int length = adapter.allItems.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = adapter.allItems.optJSONObject(i);
                // Items match on nameKey and fall back to "Name". For example, "Li" keeps an
                // organisation named "Li Dept" and then still scans its users, so an organisation
                // and its users can both appear.
                if (item.optString(adapter.nameKey, item.optString("Name", "")).contains(searchText)) {
                    array.put(item);
                }
                // Nested users are scanned whether or not their organisation matched.
                addMatchingUsers(array, item, searchText);
            }
        }
        fr.values = array;
        fr.count = array.length();

        return fr;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.visibleItems = JsonUtils.parseArray(results.values.toString());

        // A zero count invalidates the data set instead of only signalling a change.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
