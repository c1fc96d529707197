/*
 * Binds tree nodes to rows with an icon, a name and a checkbox, keeping at most one node selected
 * through the base adapter's selected node. getConvertView reuses a cached ViewHolder, sets the
 * icon, installs a checkbox listener tied to the current node, and only then sets the checkbox
 * from the selection.
 */
package net.synero.shzh.jrzb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.synero.shzh.R;

/**
 * 值班区域树相关适配器
 * 
 */
public final class AreaTreeAdapter extends com.zhy.tree.bean.TreeListAdapter {
	public AreaTreeAdapter(ListView tree, Context context, List datas)
			throws IllegalAccessException {
		// The IllegalAccessException comes from the base constructor and is passed on to the
		// caller.
		super(tree, context, datas);
	}

	@Override
	public final View getConvertView(final com.zhy.tree.bean.TreeNode node, View convertView,
			ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area_selector, parent,
					false);
			viewHolder = new ViewHolder(this);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.area_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.area_name);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置树形状态图标
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		// 设置单选按钮选择事件
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 设置选择节点
							setSelectedNode(node);
							Log.d("********", "node=" + node.getLabel());
							showOnlySelected();
						} else {
							// Unchecking clears the selection only when this node is the selected
							// one, so unchecking a row bound to another node leaves the selection
							// intact.
							if (getSelectedNode() != null
									&& getSelectedNode() == node) {
								setSelectedNode(null);
							}
						}
					}
				});
		// 设置名称
		viewHolder.name.setText(node.getLabel());

		// 根据存取的状态设置checkbox的显示
		if (getSelectedNode() != null && getSelectedNode() == node) {
			// The listener is already set, so this fires it whenever the state changes: a recycled
			// checked box bound to an unselected node unchecks without clearing anything, and a
			// selected node calls setSelectedNode and showOnlySelected again.
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		return convertView;
	}
}
