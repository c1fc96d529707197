/*
 * Binds grouped reservoirs the same way as SkcxGroupAdapter, but reads the third child field from
 * the Xhst key instead. GROUPS gives the group labels, GROUPSITEM gives a parallel array of record
 * arrays, and a non-blank search string in the constructor narrows each inner array to records
 * whose RSNM contains it. Rows use the same layouts, so the Xhst value lands in the view with id
 * gq_sk_fldcp under the same total-capacity label.
 */
package net.synero.shzh.gqcx.chenzhou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SkcxXhstAdapter extends BaseExpandableListAdapter {

	private Context context;
	// 群组数据
	private JSONArray groups;
	// 子项数据
	private JSONArray groupItems;
	// 行视图布局服务
	private LayoutInflater inflater;
	// 子项布局规则
	private LayoutParams childParams;
	// 组布局规则
	private LayoutParams groupParams;

	// 构造函数，用于绑定数据
	public SkcxXhstAdapter(Context context, JSONObject data, String f) {
		this.context = context;
		this.groups = data.optJSONArray("GROUPS");
		this.groupItems = data.optJSONArray("GROUPSITEM");
		// 当不是模糊查询的时候不能filter数据
		if (f != null && f.trim().length() > 0 && this.groupItems != null)
			// 过滤数据
			this.filterItems(data.optJSONArray("GROUPSITEM"), f);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.groupParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(R.dimen.groupitemHeight));
	}

	// 数据过滤
	private void filterItems(JSONArray source, String filter) {
		// Starts from a new array, so the source arrays in data are left unchanged.
		groupItems = new JSONArray();
		// 过滤
		for (int i = 0; i < source.length(); i++) {
			JSONArray g = source.optJSONArray(i);
			JSONArray filtered = new JSONArray();
			// 过滤处理
			for (int j = 0; j < g.length(); j++) {
				JSONObject a = g.optJSONObject(j);
				// Example: filter jiang on a group holding Dongjiang and Xiaoshui yields a
				// one-item array with Dongjiang; no trimming or case folding is applied.
				if (a.optString("RSNM").indexOf(filter) >= 0)
					filtered.put(a);
			}
			groupItems.put(filtered);
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object r = null;
		try {
			// Yields null instead of throwing when the indexes do not resolve.
			r = groupItems.getJSONArray(groupPosition).getJSONObject(childPosition);
		} catch (JSONException e) {
		}
		return r;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// 绑定data为当前行的视图
		View children = convertView;
		if (children == null) {
			children = inflater.inflate(R.layout.gq_sk_child_item, null);
			// 指定行视图的统一布局规则
			children.setLayoutParams(this.childParams);
		}
		// 绑定视图中元素
		TextView tv_rsnm = (TextView) children.findViewById(R.id.gq_sk_rsnm);
		TextView tv_drbsar = (TextView) children.findViewById(R.id.gq_sk_drbsar);
		TextView tv_xhst = (TextView) children.findViewById(R.id.gq_sk_fldcp);
		// 将当前行数据取出，赋值到分项中
		JSONObject info = (JSONObject) getChild(groupPosition, childPosition);

		String rsnm = JsonUtils.getTrimmedString(info, "RSNM");
		String drbsar = "集雨面积：" + JsonUtils.getTrimmedString(info, "DRBSAR");
		// Xhst fills the third line, still labelled 总库容：.
		String fldcp = "总库容：" + JsonUtils.getTrimmedString(info, "Xhst");
		// 设置行的每一项数据
		tv_rsnm.setText(rsnm);
		tv_drbsar.setText(drbsar);
		tv_xhst.setText(fldcp);

		// 绑定tag
		children.setTag(info);
		return children;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int r = 0;
		try {
			// Zero when there are no items or no array at this group index.
			r = groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
		} catch (JSONException e) {
		}
		return r;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object r = null;
		try {
			// JSONArray.get throws on an out-of-range index; the catch turns that into null.
			r = groups.get(groupPosition);
		} catch (JSONException e) {
		}
		return r;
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
		// 绑定data为当前行的视图
		View group = convertView;
		SkcxXhstGroupHolder holder = new SkcxXhstGroupHolder(this);
		if (group == null) {
			group = inflater.inflate(R.layout.gq_sk_group_item, null);
			// 指定行视图的统一布局规则
			group.setLayoutParams(this.groupParams);
			holder.nameView = (TextView) group.findViewById(R.id.gq_sk_group_name);
			group.setTag(holder);
		} else {
			holder = (SkcxXhstGroupHolder) group.getTag();
		}
		// 组名后显示子项数量
		String groupName = (this.getGroup(groupPosition)).toString();
		int count = this.getChildrenCount(groupPosition);
		// Shows the label followed by the number of children left after filtering, for example
		// South(0) when none match.
		holder.nameView.setText(groupName + "(" + count + ")");
		return group;
	}

	@Override
	public boolean hasStableIds() {
		// Positions shift whenever the search text changes, so ids are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
