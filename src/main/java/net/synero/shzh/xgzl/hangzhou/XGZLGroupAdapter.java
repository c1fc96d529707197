/*
 * Presents a JSON payload as groups of files for an expandable list. The constructor reads GROUPS,
 * whose entries are group labels, and GROUPSITEM, an array of arrays where entry i holds the file
 * objects of group i; a missing key leaves the field null and yields zero groups or children.
 * Child rows show FILENAME and CREATETIME and store URL as the row's tag, which the activity's
 * child click listener reads. Group rows show the label followed by the child count, and IDs are
 * plain positions.
 */
package net.synero.shzh.xgzl.hangzhou;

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

public final class XGZLGroupAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private JSONArray groups;
    private JSONArray groupItems;
    private LayoutInflater inflater;
    private AbsListView.LayoutParams childParams;
    private AbsListView.LayoutParams groupParams;

    public XGZLGroupAdapter(Context context, JSONObject data)
    {
        this.context = context;
        groups = data.optJSONArray("GROUPS");
        groupItems = data.optJSONArray("GROUPSITEM");
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children wrap their content, while group rows take the fixed groupitemHeight dimension.
        childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        groupParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.groupitemHeight));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // When the indices fall outside GROUPSITEM or an entry has the wrong type, the
        // JSONException is swallowed and null is returned.
        JSONObject child = null;
        try{
            child = groupItems.getJSONArray(groupPosition).getJSONObject(childPosition);
        }catch(JSONException ex){
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View itemView = convertView;

        // Only a fresh inflation gets layout params; recycled views keep the ones set here.
        if(itemView == null){
            itemView = inflater.inflate(R.layout.gq_sk_child_item, null);
            itemView.setLayoutParams(childParams);
        }
        TextView fileText = (TextView)itemView.findViewById(R.id.gq_sk_rsnm);
        TextView dateText = (TextView)itemView.findViewById(R.id.gq_sk_fldcp);

        JSONObject child = (JSONObject)getChild(groupPosition, childPosition);

        String fileName = child.optString("FILENAME");
        String createTime = child.optString("CREATETIME");

        fileText.setText(fileName);
        dateText.setText(createTime);

        // URL defaults to an empty string when absent, which the click listener treats as no
        // document.
        itemView.setTag(child.optString("URL", ""));

        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        int children = 0;
        try{
            // Returns 0 when the group has no matching items array or GROUPSITEM is absent.
            children = groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
        }catch(JSONException ex){}
        return children;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        Object group = null;
        try{
            // Group entries may be any JSON value; getGroupView uses its toString as the label.
            group = groups.get(groupPosition);
        }catch(JSONException ex){}
        return group;
    }

    @Override
    public int getGroupCount()
    {
        // A missing GROUPS array counts as zero groups.
        return groups == null ? 0 : groups.length();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View groupView = convertView;
        GroupViewHolder holder = new GroupViewHolder();

        // The holder is stored as the tag on inflation, so recycled group views skip findViewById.
        if(groupView == null){
            groupView = inflater.inflate(R.layout.gq_sk_group_item, null);
            groupView.setLayoutParams(groupParams);
            holder.nameView = (TextView)groupView.findViewById(R.id.gq_sk_group_name);
            groupView.setTag(holder);
        }else{
            holder = (GroupViewHolder)groupView.getTag();
        }

        String groupName = getGroup(groupPosition).toString();
        int childrenCount = getChildrenCount(groupPosition);

        // Example: the group label Reports with 3 files displays Reports(3).
        holder.nameView.setText(new StringBuilder().append(groupName).append("(").append(childrenCount).append(")").toString());

        return groupView;
    }

    @Override
    public boolean hasStableIds()
    {
        // IDs are positions, which change when the data changes, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }
}
