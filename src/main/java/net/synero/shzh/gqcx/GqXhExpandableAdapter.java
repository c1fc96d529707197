/*
 * Backs an expandable list from one JSON object whose GROUPS array holds group captions and whose
 * GROUPSITEM array holds one child array per group at the same index. A non-blank name passed to
 * the constructor narrows each child array to items whose RSNM contains it. Group rows show the
 * caption plus the filtered child count. Child rows use the same layouts as GqSkExpandableAdapter
 * and show RSNM, DRBSAR and the Xhst field, with the item as the view's tag.
 */
package net.synero.shzh.gqcx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GqXhExpandableAdapter extends BaseExpandableListAdapter {

    private Context           context;
    private LayoutInflater    inflater;

    private JSONArray         groups;
    private JSONArray         groupItems;

    private AbsListView.LayoutParams childParams;

    private AbsListView.LayoutParams groupParams;

    public GqXhExpandableAdapter(Context context, JSONObject data, String rsnm) {
        this.context = context;
        groups = data.optJSONArray("GROUPS");
        groupItems = data.optJSONArray("GROUPSITEM");
        // Blankness is judged on the trimmed name, yet matching uses it untrimmed, so leading or
        // trailing spaces must occur in RSNM too; with no GROUPSITEM, filtering is skipped and
        // every group reports zero children.
        if (rsnm != null && rsnm.trim().length() > 0 && groupItems != null) {
            filterItems(data.optJSONArray("GROUPSITEM"), rsnm);
        }
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 每一个Item的布局
        childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Groups get a fixed height from a dimension truncated to int; child rows wrap their
        // content.
        groupParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.groupitemHeight));
    }

    /**
     * Every group survives filtering, possibly empty, so indices still line up with GROUPS.
     * Case-sensitive substring match: query "1" keeps RSNM values "A1" and "12" but drops "B".
     */
    private void filterItems(JSONArray data, String query) {
        groupItems = new JSONArray();
        int len = data.length();
        for (int i = 0; i < len; i++) {
            JSONArray subs = data.optJSONArray(i);
            JSONArray newSubs = new JSONArray();
            for (int j = 0; j < subs.length(); j++) {
                JSONObject obj = subs.optJSONObject(j);
                if (obj.optString("RSNM").indexOf(query) >= 0) {
                    newSubs.put(obj);
                }
            }
            groupItems.put(newSubs);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JSONObject jo = null;
        try {
            // Returns null rather than throwing when either index is out of range or the entry has
            // the wrong type.
            jo = groupItems.getJSONArray(groupPosition).getJSONObject(childPosition);
        } catch (JSONException e) {

        }
        return jo;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids; with hasStableIds false they are not tied to particular items.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        // Item的布局
        if (v == null) {
            v = inflater.inflate(R.layout.gq_sk_child_item, null);
            v.setLayoutParams(childParams);
        }
        TextView gqname = (TextView) v.findViewById(R.id.gq_sk_rsnm);
        TextView drbsar = (TextView) v.findViewById(R.id.gq_sk_drbsar);
        TextView fldcp = (TextView) v.findViewById(R.id.gq_sk_fldcp);
        JSONObject obj = (JSONObject) getChild(groupPosition, childPosition);
        String I_gqname = JsonUtils.getTrimmedString(obj, "RSNM");
        String I_drbsar = ("集雨面积：") + JsonUtils.getTrimmedString(obj, "DRBSAR");
        // The third line pairs the Xhst field with its own label, where GqSkExpandableAdapter
        // shows FLDCP.
        String I_fldcp = ("总库容：") + JsonUtils.getTrimmedString(obj, "Xhst");
        gqname.setText(I_gqname);
        drbsar.setText(I_drbsar);
        fldcp.setText(I_fldcp);
        v.setTag(obj);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // Zero when GROUPSITEM was absent or the group index has no child array.
            return groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
        } catch (JSONException e) {

        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        try {
            // Null for an index past the end of GROUPS.
            return groups.get(groupPosition);
        } catch (JSONException e) {

        }
        return null;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only freshly inflated views use this holder; a recycled view supplies its tagged holder
        // instead.
        GqXhGroupHolder holder = new GqXhGroupHolder(this);
        if (v == null) {

            v = inflater.inflate(R.layout.gq_sk_group_item, null);
            // 组的布局
            v.setLayoutParams(groupParams);
            holder.groupName = (TextView) v.findViewById(R.id.gq_sk_group_name);
            v.setTag(holder);
        } else {
            holder = (GqXhGroupHolder) v.getTag();
        }
        String group = getGroup(groupPosition).toString();
        int groupLen = getChildrenCount(groupPosition);
        // Shows the caption with the post-filter count, e.g. G(0) for a group whose items all
        // failed the name match.
        holder.groupName.setText(group + "(" + groupLen + ")");
        return v;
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
