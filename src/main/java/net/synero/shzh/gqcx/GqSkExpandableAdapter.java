/*
 * Backs an expandable list built from one JSON object: GROUPS holds the group captions and
 * GROUPSITEM a parallel array of child arrays, matched by index. When a non-blank name is passed,
 * the constructor replaces the child arrays with copies holding only items whose RSNM contains it.
 * Group rows show the caption and the child count after filtering. Child rows show an item's RSNM,
 * DRBSAR and FLDCP fields and carry the item as their tag.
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

public final class GqSkExpandableAdapter extends BaseExpandableListAdapter {

    private Context           context;
    private LayoutInflater    inflater;
    private AbsListView.LayoutParams childParams;
    private AbsListView.LayoutParams groupParams;
    private JSONArray         groups;
    private JSONArray         groupItems;

    public GqSkExpandableAdapter(Context context, JSONObject data, String rsnm) {
        this.context = context;
        groups = data.optJSONArray("GROUPS");
        groupItems = data.optJSONArray("GROUPSITEM");

        // Blankness is judged on the trimmed name, but filterItems matches the untrimmed one, so
        // surrounding spaces must also appear in RSNM; without GROUPSITEM no filtering happens and
        // every group reports zero children.
        if (rsnm != null && rsnm.trim().length() > 0 && groupItems != null) {
            filterItems(data.optJSONArray("GROUPSITEM"), rsnm);
        }

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 每一个Item的布局
        childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // getDimension returns a float, so the cast truncates toward zero; groups get this fixed
        // height while child rows wrap their content.
        groupParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.groupitemHeight));
    }

    /**
     * Keeps every group even when none of its items match, so child arrays stay aligned with
     * GROUPS by index. Matching is a case-sensitive substring test: query "B" turns items with
     * RSNM [["AB","C"],["D"]] into [["AB"],[]].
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
            // An out-of-range index or an entry of the wrong type makes this return null instead
            // of throwing.
            jo = groupItems.getJSONArray(groupPosition).getJSONObject(childPosition);
        } catch (JSONException e) {

        }
        return jo;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds is false, so ids identify slots, not particular
        // items.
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
        // The area and capacity lines each prefix a fixed label to the trimmed field value.
        String I_drbsar = ("集雨面积：") + JsonUtils.getTrimmedString(obj, "DRBSAR");
        String I_fldcp = ("正常库容：") + JsonUtils.getTrimmedString(obj, "FLDCP");
        gqname.setText(I_gqname);
        drbsar.setText(I_drbsar);
        fldcp.setText(I_fldcp);
        v.setTag(obj);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A missing GROUPSITEM, or a group index with no child array, counts as zero children.
            return groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
        } catch (JSONException e) {

        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            // Returns null when the index is past the end of GROUPS.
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
        // A holder is built on every call, but a recycled view replaces it with its tagged holder,
        // so only freshly inflated views use the new one.
        GqSkGroupHolder holder = new GqSkGroupHolder(this);
        if (v == null) {

            v = inflater.inflate(R.layout.gq_sk_group_item, null);
            // 组的布局
            v.setLayoutParams(groupParams);
            holder.groupName = (TextView) v.findViewById(R.id.gq_sk_group_name);
            v.setTag(holder);
        } else {
            holder = (GqSkGroupHolder) v.getTag();
        }
        String group = getGroup(groupPosition).toString();
        int groupLen = getChildrenCount(groupPosition);
        // Caption followed by the filtered count; a group named G with three matching items shows
        // G(3).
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
