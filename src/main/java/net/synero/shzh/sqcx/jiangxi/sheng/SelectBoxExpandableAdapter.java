/*
 * Presents a two-level option tree from a JSONArray of group objects, each holding its children in
 * a LIST array. Group and child rows both show NAME and store NAME and VALUE under the name and
 * value tag ids, so one click handler can read either kind of row the same way. Group values get a
 * p_ prefix so a group pick can be told from a child pick.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SelectBoxExpandableAdapter extends BaseExpandableListAdapter {

	private JSONArray groups;

	private Context context;

	public SelectBoxExpandableAdapter(Context context, JSONArray groups) {
		super();
		this.groups = groups;
		this.context = context;
	}

	private JSONObject getGroupObject(int groupPosition) {
		return groups.optJSONObject(groupPosition);
	}

	private JSONObject getChildObject(int groupPosition, int childPosition) {
		// Assumes the group exists and has a LIST; getChildrenCount reports 0 for such groups, so
		// the list never asks for their children.
		return getGroupObject(groupPosition).optJSONArray("LIST").optJSONObject(
				childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildObject(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, so ids cannot tell rows apart, which is why hasStableIds
		// returns false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView childTextView = (TextView) (convertView == null ? View.inflate(
				context, R.layout.sq_selectbox_item, null) : convertView);
		JSONObject item = getChildObject(groupPosition, childPosition);
		childTextView.setText(item.optString("NAME", ""));
		childTextView.setTag(R.id.name, item.optString("NAME", ""));
		childTextView.setTag(R.id.value, item.optString("VALUE", ""));
		return childTextView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: a group with no LIST key, or a position past the end of groups, gives 0
		// children.
		return (getGroupObject(groupPosition) == null) ? 0
				: (getGroupObject(groupPosition).optJSONArray("LIST") == null) ? 0
						: getGroupObject(groupPosition).optJSONArray("LIST").length();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupObject(groupPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView groupTextView = (TextView) (convertView == null ? View.inflate(
				context, R.layout.sq_selectbox_group, null) : convertView);
		JSONObject item = getGroupObject(groupPosition);
		groupTextView.setText(item.optString("NAME", ""));
		groupTextView.setTag(R.id.name, item.optString("NAME", ""));
		// Example: a group with VALUE 36 is tagged p_36, while its children keep their bare
		// values.
		groupTextView.setTag(R.id.value, "p_" + item.optString("VALUE", ""));
		return groupTextView;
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
