/*
 * Adapts a JSON array of stations for an expandable list. Each station object is a group labelled
 * by its STNM, and the objects in its LIST array are its children, each shown as a name, value and
 * time row. Ids are plain positions, so hasStableIds reports false.
 */
package net.synero.shzh.syxx;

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

public final class StationListAdapter extends BaseExpandableListAdapter {

	/**
	 * Station objects indexed by group position; a null array gives zero groups.
	 */
	private JSONArray stations;
	private Context context;

	private LayoutInflater inflater;
	private AbsListView.LayoutParams childParams;
	private AbsListView.LayoutParams groupParams;

	public StationListAdapter(Context context, JSONArray stations) {
		this.context = context;
		this.stations = stations;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.childParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Group rows get a fixed height from the groupitemHeight dimension, while child rows wrap
		// their content.
		this.groupParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.groupitemHeight));
	}

	private JSONObject getStation(int groupPosition) {
		return stations.optJSONObject(groupPosition);
	}

	private JSONObject getRecord(int groupPosition, int childPosition) {
		// Assumes LIST exists. The list asks only for children below getChildrenCount, which is 0
		// when LIST is absent.
		return getStation(groupPosition).optJSONArray("LIST").optJSONObject(childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getRecord(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is given, so the layout params are set once
		// per row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sz_child_item, null);
			convertView.setLayoutParams(childParams);
		}

		TextView nameView = (TextView) convertView.findViewById(R.id.sz_name);
		TextView valueView = (TextView) convertView.findViewById(R.id.sz_value);
		TextView timeView = (TextView) convertView.findViewById(R.id.sz_time);

		JSONObject item = getRecord(groupPosition, childPosition);

		// A full-width colon separates the name from the value.
		nameView.setText(JsonUtils.getTrimmedString(item, "NAME") + "：");
		valueView.setText(JsonUtils.getTrimmedString(item, "VALUE"));
		timeView.setText(JsonUtils.getTrimmedString(item, "TIME"));
		// Tags the row with the record it shows.
		convertView.setTag(item);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// A missing station or a missing LIST counts as no children.
		if (getStation(groupPosition) != null) {
			JSONArray children = getStation(groupPosition).optJSONArray("LIST");
			if (children != null) {
				count = children.length();
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getStation(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return stations == null ? 0 : stations.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The new holder is kept only for a newly inflated row; a recycled row reuses the holder
		// stored in its tag.
		GroupViewHolder holder = new GroupViewHolder(this);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sz_group_item, null);
			convertView.setLayoutParams(groupParams);
			holder.stationName = (TextView) convertView.findViewById(R.id.sz_stnm);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		JSONObject item = getStation(groupPosition);
		// A missing STNM shows an empty label.
		holder.stationName.setText(item.optString("STNM", ""));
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
