/*
 * Adapts a JSON array of stations to an expandable list. Each group object supplies its STNM as
 * the header, and its LIST array supplies child rows showing NAME and VALUE. Every count and
 * lookup goes through getGroupObject and getChildObject, so group and child positions are plain
 * array indexes. Group rows keep a GroupViewHolder in their tag, while child rows look their views
 * up on every bind.
 */
package net.synero.shzh.zmjk;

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
import org.json.JSONObject;

public final class StationExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Array of group objects; when null the list shows no groups.
	 */
	private JSONArray data;
	private Context context;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams groupParams;
	private AbsListView.LayoutParams childParams;

	public StationExpandableAdapter(Context context, JSONArray data) {
		super();
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are inflated without a parent, which drops the root params from the layout file, so
		// these are applied by hand. Children wrap their content, and groups take the
		// groupitemHeight dimension, truncated to whole pixels by the cast.
		childParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		groupParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (context.getResources()
						.getDimension(R.dimen.groupitemHeight)));
	}

	private JSONObject getGroupObject(int groupPosition) {
		return data.optJSONObject(groupPosition);
	}

	/**
	 * Precondition: the group exists and has a LIST array, which holds whenever childPosition is
	 * below getChildrenCount. An out-of-range child index yields null.
	 */
	private JSONObject getChildObject(int groupPosition, int childPosition) {
		return getGroupObject(groupPosition).optJSONArray("LIST")
				.optJSONObject(childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildObject(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sz_child_item, null);
			convertView.setLayoutParams(childParams);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.sz_name);
		TextView tvValue = (TextView) convertView.findViewById(R.id.sz_value);
		convertView.findViewById(R.id.sz_time).setVisibility(View.GONE);
		convertView.findViewById(R.id.sz_label).setVisibility(View.GONE);

		JSONObject object = this.getChildObject(groupPosition, childPosition);
		String sName = JsonUtils.getTrimmedString(object, "NAME");
		// A full-width colon is appended, so a NAME of 闸上水位 shows as 闸上水位：.
		tvName.setText(sName + "：");
		String sValue = JsonUtils.getTrimmedString(object, "VALUE");
		tvValue.setText(sValue);
		// The tag on each child row is its whole group object, so code holding the row can reach
		// the station it belongs to.
		convertView.setTag(this.getGroupObject(groupPosition));
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing group object or a missing LIST array counts as zero children.
		int count = 0;
		if (this.getGroupObject(groupPosition) == null)
			return count;
		JSONArray list = this.getGroupObject(groupPosition)
				.optJSONArray("LIST");
		if (list != null)
			count = list.length();
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return getGroupObject(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (data == null)
			return 0;
		return data.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new holder is built on every call but is kept only when a row is inflated; a recycled
		// row returns the holder saved in its tag.
		GroupViewHolder holder = new GroupViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sz_group_item, null);
			convertView.setLayoutParams(this.groupParams);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.sz_stnm);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		JSONObject object = getGroupObject(groupPosition);

		// A group without STNM shows an empty header.
		String name = object.optString("STNM", "");
		holder.nameView.setText(name);

		return convertView;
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
