/*
 * Feeds an expandable list of soil moisture stations from one JSON object. GROUPS supplies the
 * group labels, and the GROUPSITEM entry at the same index holds that group's array of station
 * records. Group rows show the label with its child count. Child rows show the station name,
 * moisture at 10, 20 and 40 cm, and a time field. Counts fall back to zero when an array is
 * missing, and rows are reused through convertView.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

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

public final class SoilGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private JSONArray groups;
	private JSONArray groupItems;

	private AbsListView.LayoutParams groupParams;
	private AbsListView.LayoutParams childParams;

	private LayoutInflater inflater;

	public SoilGroupAdapter(Context context, JSONObject data) {
		this.context = context;
		// 获取分组及分组项数据
		this.groups = data.optJSONArray("GROUPS");
		// The two arrays are matched by position, so GROUPSITEM entry i must hold the children of
		// GROUPS entry i.
		this.groupItems = data.optJSONArray("GROUPSITEM");
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.childParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// Group rows get a fixed height from the dimension resource, while child rows wrap their
		// content.
		this.groupParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) context.getResources()
						.getDimension(R.dimen.groupitemHeight));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject item = null;
		try {
			// An index out of range, or an element of the wrong type, throws JSONException, which
			// is swallowed so null is returned.
			item = groupItems.getJSONArray(groupPosition).getJSONObject(
					childPosition);
		} catch (JSONException e) {
		}
		return item;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trsq_child_item, null);
			convertView.setLayoutParams(childParams);
		}

		TextView nameView = (TextView) convertView
				.findViewById(R.id.trsq_rsnm);
		TextView soil10View = (TextView) convertView
				.findViewById(R.id.trsq_10);
		TextView soil20View = (TextView) convertView
				.findViewById(R.id.trsq_20);
		TextView soil40View = (TextView) convertView
				.findViewById(R.id.trsq_40);
		TextView timeView = (TextView) convertView.findViewById(R.id.trsq_time);

		JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
		String name = JsonUtils.getTrimmedString(item, "STNM");
		// The 10 cm text has a leading @ and a trailing comma, e.g. an SLM10 of 0.25 gives
		// @10cm：0.25, before the 20 cm text.
		String soil10 = "@10cm："
				+ JsonUtils.getTrimmedString(item, "SLM10") + ",";
		String soil20 = "20cm：" + JsonUtils.getTrimmedString(item, "SLM20");
		String soil40 = "40cm：" + JsonUtils.getTrimmedString(item, "SLM40");
		String time = JsonUtils.getTrimmedString(item, "TM");

		nameView.setText(name + "  含水量：");
		soil10View.setText(soil10);
		soil20View.setText(soil20);
		soil40View.setText(soil40);
		timeView.setText(time);

		// The whole station record is kept as the row's tag, so code holding the view can read the
		// JSON object.
		convertView.setTag(item);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		try {
			// Groups with no matching GROUPSITEM entry, or no GROUPSITEM at all, count as empty.
			count = groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
		} catch (JSONException e) {
		}
		// For GROUPSITEM [[a,b],[c]], group 1 yields 1, while group 2 throws inside getJSONArray
		// and yields 0.
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object group = null;
		try {
			group = groups.get(groupPosition);
		} catch (JSONException e) {
		}
		return group;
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
		// The new holder is kept only when a row is inflated; a recycled row uses the holder
		// stored in its tag.
		GroupHolder holder = new GroupHolder(this);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trsq_group_item, null);
			convertView.setLayoutParams(groupParams);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.trsq_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		String name = getGroup(groupPosition).toString();
		int count = getChildrenCount(groupPosition);
		// The label is the group's string form followed by its child count, e.g. a group with
		// three items reads name(3).
		holder.nameView.setText(name + "(" + count + ")");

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
