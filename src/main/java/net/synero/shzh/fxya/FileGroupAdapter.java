/*
 * Adapts a JSON object with two parallel arrays to an expandable list: GROUPS holds one label per
 * group, and GROUPSITEM holds, at the same index, an array of file objects for that group. Group
 * rows show the label followed by the child count. Child rows show FILENAME and CREATETIME and
 * carry URL as their tag for FXYAActivity's click handler. Ids are plain positions and are
 * reported as not stable.
 */
package net.synero.shzh.fxya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private JSONArray groups;
    /**
     * Either array may be null when its key is absent; getGroupCount and getChildrenCount count
     * that as zero.
     */
    private JSONArray groupItems;
    private LayoutInflater inflater;

    private AbsListView.LayoutParams groupParams;
    private AbsListView.LayoutParams childParams;

    public FileGroupAdapter(final Context context, final JSONObject data) {
        this.context = context;
        groups = data.optJSONArray("GROUPS");
        groupItems = data.optJSONArray("GROUPSITEM");

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Group rows get a fixed height from groupitemHeight, while child rows wrap their content.
        groupParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.groupitemHeight));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group's entry is not an array or either index is out of range,
        // because the JSONException is swallowed.
        JSONObject item = null;
        try {
            item = groupItems.getJSONArray(groupPosition).getJSONObject(childPosition);
        } catch (JSONException e) {}
        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        View row = convertView;
        if (convertView == null) {
            row = inflater.inflate(R.layout.gq_sk_child_item, null);
            row.setLayoutParams(childParams);
        }

        TextView nameView = (TextView) row.findViewById(R.id.gq_sk_rsnm);
        TextView timeView = (TextView) row.findViewById(R.id.gq_sk_fldcp);
        
        JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
        
        String name = item.optString("FILENAME");
        String cptm = item.optString("CREATETIME");
        nameView.setText(name);
        timeView.setText(cptm);
        // An item without URL tags the row with an empty string, which FXYAActivity treats as no
        // document.
        row.setTag(item.optString("URL", ""));

        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no matching inner array, or a missing GROUPSITEM, counts as zero children.
        int count = 0;
        try {
            count = groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
        } catch (JSONException e) {}

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object obj = null;
        try {
            obj = groups.get(groupPosition);
        } catch (JSONException e) {}

        return obj;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View row = convertView;
        // A fresh row stores the new holder as its tag; a recycled row has its holder read back
        // from the tag instead.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            row = inflater.inflate(R.layout.gq_sk_group_item, null);
            row.setLayoutParams(groupParams);
            holder.label = (TextView) row.findViewById(R.id.gq_sk_group_name);
            row.setTag(holder);
        } else {
            holder = (GroupViewHolder) row.getTag();
        }

        String text = getGroup(groupPosition).toString();
        int count = getChildrenCount(groupPosition);
        // Example: group label Plans with three files in the matching GROUPSITEM array shows as
        // Plans(3).
        holder.label.setText(text + "(" + count + ")");

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
