/*
 * Feeds an expandable list from a JSON object whose GROUPS array holds the group labels and whose
 * GROUPSITEM array holds, at the same index, an array of reservoir records for that group. When
 * given non-blank search text, the constructor replaces groupItems with a filtered copy that keeps
 * one inner array per group, so indexes still line up with GROUPS. Child rows show name, catchment
 * area and the FLDCP total capacity; group rows show the label and its child count.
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

public final class SkcxGroupAdapter extends BaseExpandableListAdapter {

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
	public SkcxGroupAdapter(Context context, JSONObject data, String f) {
		this.context = context;
		// optJSONArray yields null when a key is missing or not an array; getGroupCount and
		// getChildrenCount then report zero.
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
		groupItems = new JSONArray();
		// 过滤
		for (int i = 0; i < source.length(); i++) {
			JSONArray g = source.optJSONArray(i);
			JSONArray filtered = new JSONArray();
			// 过滤处理
			for (int j = 0; j < g.length(); j++) {
				JSONObject a = g.optJSONObject(j);
				// Matching is a case-sensitive substring test on RSNM using the untrimmed text: a
				// filter of Dong keeps Dongjiang but not dongjiang, and a leading space stays part
				// of the search.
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
			// An out-of-range index or a mistyped entry throws JSONException, which is swallowed
			// so the method returns null.
			r = groupItems.getJSONArray(groupPosition).getJSONObject(childPosition);
		} catch (JSONException e) {
		}
		return r;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the filtered group, which is why hasStableIds reports false.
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
		TextView tv_fldcp = (TextView) children.findViewById(R.id.gq_sk_fldcp);
		// 将当前行数据取出，赋值到分项中
		JSONObject info = (JSONObject) getChild(groupPosition, childPosition);

		String rsnm = JsonUtils.getTrimmedString(info, "RSNM");
		// Each value gets its label prefixed in code, so a DRBSAR of 120 shows as 集雨面积：120.
		String drbsar = "集雨面积：" + JsonUtils.getTrimmedString(info, "DRBSAR");
		String fldcp = "总库容：" + JsonUtils.getTrimmedString(info, "FLDCP");
		// 设置行的每一项数据
		tv_rsnm.setText(rsnm);
		tv_drbsar.setText(drbsar);
		tv_fldcp.setText(fldcp);

		// 绑定tag
		children.setTag(info);
		return children;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int r = 0;
		try {
			// Also returns 0 when the group index has no inner array.
			r = groupItems == null ? 0 : groupItems.getJSONArray(groupPosition).length();
		} catch (JSONException e) {
		}
		return r;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object r = null;
		try {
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
		// A holder is built on every call but kept only for new rows; recycled rows supply their
		// own from the tag.
		SkcxGroupHolder holder = new SkcxGroupHolder(this);
		if (group == null) {
			group = inflater.inflate(R.layout.gq_sk_group_item, null);
			// 指定行视图的统一布局规则
			group.setLayoutParams(this.groupParams);
			holder.nameView = (TextView) group.findViewById(R.id.gq_sk_group_name);
			group.setTag(holder);
		} else {
			holder = (SkcxGroupHolder) group.getTag();
		}
		// 组名后显示子项数量
		String groupName = (this.getGroup(groupPosition)).toString();
		int count = this.getChildrenCount(groupPosition);
		// The count follows the filter: a group labelled North with 3 of its 5 reservoirs matching
		// shows North(3).
		holder.nameView.setText(groupName + "(" + count + ")");
		return group;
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
