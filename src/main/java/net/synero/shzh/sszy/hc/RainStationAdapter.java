/*
 * Backs a two-level expandable list from a JSON array: each group is an object shown with its
 * "LVL" text and "COUNT" number, and its children are the objects in that group's "LIST" array,
 * shown with "STNM" and the "DRP" value followed by "mm". Group and child rows inflate the same
 * item layout and share one fixed height, read once from a dimension resource in the constructor.
 * getChildView and getChildrenCount both go through the same "LIST" lookup, so counts and rows
 * stay consistent.
 */
package net.synero.shzh.sszy.hc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RainStationAdapter extends BaseExpandableListAdapter
{

	private JSONArray data;
	private Context context;
	private AbsListView.LayoutParams itemParams;

	public RainStationAdapter(Context context, JSONArray data)
	{
		this.context = context;
		this.data = data;
		int itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.sszy_item);
		// Width -1 is MATCH_PARENT; the fixed height comes from the same dimension the activity
		// uses to size the whole list.
		this.itemParams = new AbsListView.LayoutParams(-1, itemHeight);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{

		// A group without a "LIST" array gives null here, and getChildrenCount reports zero
		// children for it.
		JSONArray subList = this.data.optJSONObject(groupPosition).optJSONArray("LIST");
		if (subList != null) return subList.optJSONObject(childPosition);
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Every child shares id 0; hasStableIds returns false, so the list does not rely on these
		// ids.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(this.context, R.layout.sszy_yqlj_item, null);
			convertView.setLayoutParams(this.itemParams);
		}
		TextView tvLj = (TextView) convertView.findViewById(R.id.tvLj);
		TextView tvNum = (TextView) convertView.findViewById(R.id.tvNum);
		JSONObject level = (JSONObject) this.getChild(groupPosition, childPosition);
		String name = level.optString("STNM", "");
		String num = level.optString("DRP", "");
		tvLj.setText(name);
		// A missing "DRP" value leaves the text as "mm" alone.
		tvNum.setText(num + "mm");
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		JSONArray subList = this.data.optJSONObject(groupPosition).optJSONArray("LIST");
		return subList == null ? 0 : subList.length();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this.data != null ? this.data.optJSONObject(groupPosition) : null;
	}

	@Override
	public int getGroupCount()
	{
		return this.data == null ? 0 : this.data.length();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The position doubles as the group id.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(this.context, R.layout.sszy_yqlj_item, null);
			convertView.setLayoutParams(this.itemParams);
		}
		TextView tvLj = (TextView) convertView.findViewById(R.id.tvLj);
		TextView tvNum = (TextView) convertView.findViewById(R.id.tvNum);
		JSONObject level = (JSONObject) this.getGroup(groupPosition);
		String rainLevel = level.optString("LVL", "");
		int count = level.optInt("COUNT", 0);
		tvLj.setText(rainLevel);
		// Concatenating with "" turns the count into text, because setText(int) would treat the
		// number as a resource id.
		tvNum.setText(count + "");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

}
