/*
 * Feeds an ExpandableListView six groups of stations, from light to extreme rain according to the
 * Chinese comments. The constructor takes a list whose first six entries are ArrayLists of
 * YQJsonData in that order, and builds each header once from the analyzer's label and the group's
 * size. getGroupView and getChildView draw the headers and station rows, caching the looked-up
 * views in holder objects stored as each row's tag.
 */
package net.synero.shzh.yqcx.expandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.shzh.yqcx.RainfallAnalyzer;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;

/**
 * 暴雨统计的ExpandableList的适配器
 * 
 */
public final class ExpandableStatAdapter implements ExpandableListAdapter {

	private Context context;
	/**
	 * Six header strings, in the same index order as groups and fixed at construction.
	 */
	private ArrayList groupTitles;
	private ArrayList groups = null;
	private RainfallAnalyzer labels = null;

	public ExpandableStatAdapter(Context context, ArrayList data, RainfallAnalyzer analyzer) {
		groupTitles = new ArrayList(6);
		this.groups = data;
		this.context = context;
		this.labels = analyzer;

		// Each analyzer label is used as a format pattern and receives the group's size as a
		// string, so a group of 3 stations passes "3". data must hold at least six lists, or get
		// throws.
		groupTitles.add(String.format(labels.lightLabel(), ((ArrayList) groups.get(0)).size() + ""));// 小雨
		groupTitles.add(String.format(labels.moderateLabel(), ((ArrayList) groups.get(1))
				.size() + ""));// 中雨
		groupTitles.add(String.format(labels.heavyLabel(), ((ArrayList) groups.get(2)).size()
				+ ""));// 大雨
		groupTitles.add(String.format(labels.stormLabel(), ((ArrayList) groups.get(3)).size()
				+ ""));// 暴雨
		groupTitles.add(String.format(labels.heavyStormLabel(),
				((ArrayList) groups.get(4)).size() + ""));// 大暴雨
		groupTitles.add(String.format(labels.extremeLabel(), ((ArrayList) groups.get(5))
				.size() + ""));// 特大雨

	}

	/**
	 * Observers are discarded, so no change notice ever reaches the list view, and the header
	 * counts stay as they were built.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	/**
	 * Always six, taken from groupTitles; any list in groups after index 5 is never shown.
	 */
	public int getGroupCount() {
		return groupTitles.size();
	}

	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) groups.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList) groups.get(groupPosition)).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		// Group and child ids are simply their positions, and hasStableIds reports them as stable.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		// A new row is inflated and its views cached in a holder; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.yqtj_exview_group, null);
			groupViewHolder = new GroupViewHolder(this);
			groupViewHolder.indicatorView = (ImageView) convertView
					.findViewById(R.id.img_indicator);
			groupViewHolder.rangeView = (TextView) convertView
					.findViewById(R.id.range);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// An expanded group shows title_down and a collapsed one shows title_up.
		if (isExpanded)
			groupViewHolder.indicatorView
					.setBackgroundResource(R.drawable.title_down);
		else
			groupViewHolder.indicatorView
					.setBackgroundResource(R.drawable.title_up);
		groupViewHolder.rangeView.setText((String) groupTitles
				.get(groupPosition));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.yqtj_exview_child, null);
			childViewHolder = new ChildViewHolder(this);
			childViewHolder.stnmView = (TextView) convertView
					.findViewById(R.id.yltj_tvStnm);
			childViewHolder.drpView = (TextView) convertView
					.findViewById(R.id.yltj_tvDrp);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Each child must be a YQJsonData. Its DRP is shown in its default string form through
		// concatenation, without rounding.
		childViewHolder.stnmView.setText(((YQJsonData)((ArrayList) groups.get(groupPosition)).get(childPosition)).STNM);
		childViewHolder.drpView.setText((((YQJsonData)((ArrayList) groups.get(groupPosition)).get(childPosition)).DRP)+"");
		return convertView;
	}

	/**
	 * Children report that they are not selectable, and isEmpty reports false even when every
	 * group has no children.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public void onGroupExpanded(int groupPosition) {
	}

	public void onGroupCollapsed(int groupPosition) {
	}

	/**
	 * Both combined-id methods return 0 for every group and child.
	 */
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	public long getCombinedGroupId(long groupId) {
		return 0;
	}
}
