/*
 * Lists DutyInfo records as rows of five label/value pairs and reports clicks on person names
 * through an ItemActionListener. getView inflates and caches a row's views on first use, then
 * fills the values and stores each person's id as the view tag. The shared clickListener reads
 * that tag back and forwards it to listener.onItemClick. The date shown is the first 10 characters
 * of groupName, so a shorter or null groupName throws.
 */
package net.synero.shzh.jrzb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.jrzb.model.DutyInfo;
import net.synero.shzh.jrzb.listener.ItemActionListener;

/**
 * 值班信息的ListView适配器
 * 
 */
public final class JrzbActivityAdapter extends BaseAdapter {
	private List items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Null until setListener is called; while null, clicks do nothing.
	 */
	public ItemActionListener listener = null;

	public JrzbActivityAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public final void setListener(ItemActionListener l) {
		listener = l;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Positions double as ids, so an id is not stable when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ActivityViewHolder holder;
		DutyInfo dutyInfo = (DutyInfo) getItem(position);

		if (convertView == null) {
			holder = new ActivityViewHolder(this);
			convertView = inflater.inflate(R.layout.item_jrzb_activity, null);
			// 通过holder缓存控件
			holder.dutyTimeLabel = (TextView) convertView.findViewById(R.id.jrzb_dutytime)
					.findViewById(R.id.lname);
			holder.adcdLabel = (TextView) convertView.findViewById(R.id.jrzb_adcd)
					.findViewById(R.id.lname);
			holder.dutyPersonLabel = (TextView) convertView
					.findViewById(R.id.jrzb_dutyperson).findViewById(R.id.lname);
			holder.groupNameLabel = (TextView) convertView
					.findViewById(R.id.jrzb_groupname).findViewById(R.id.lname);
			holder.nameLabel = (TextView) convertView.findViewById(R.id.jrzb_name).findViewById(
					R.id.lname);
			// 设置显示字
			holder.dutyTimeLabel.setText(R.string.jrzb_dutytime);
			// Labels are set only at inflation, since a recycled row keeps its label text; the
			// adcd slot is labelled as duty person, dutyperson as group name, and groupname with
			// the siji string.
			holder.adcdLabel.setText(R.string.jrzb_dutyperson);
			holder.dutyPersonLabel.setText(R.string.jrzb_groupname);
			holder.groupNameLabel.setText(R.string.jrzb_siji);
			holder.nameLabel.setText(R.string.jrzb_NAME);

			// 取值文本内容
			holder.dutyTimeText = (TextView) convertView.findViewById(R.id.jrzb_dutytime)
					.findViewById(R.id.username);
			holder.adcdText = (TextView) convertView.findViewById(R.id.jrzb_adcd)
					.findViewById(R.id.username);
			holder.dutyPersonText = (TextView) convertView.findViewById(R.id.jrzb_dutyperson)
					.findViewById(R.id.username);
			holder.groupNameText = (TextView) convertView.findViewById(R.id.jrzb_groupname)
					.findViewById(R.id.username);
			holder.nameText = (TextView) convertView.findViewById(R.id.jrzb_name)
					.findViewById(R.id.username);
			// 存储
			convertView.setTag(holder);
		} else {
			holder = (ActivityViewHolder) convertView.getTag();
		}
		// 赋内容--与页面顺序不同: the group name starts with the duty date
		holder.dutyTimeText.setText(dutyInfo.groupName.substring(0, 10));
		holder.adcdText.setText(dutyInfo.dutyStaffName);
		holder.dutyPersonText.setText(dutyInfo.leaderName);
		holder.groupNameText.setText(dutyInfo.directorName);
		holder.nameText.setText(dutyInfo.groupName);
		// 在内容上设定标记，用于单击的值获取,在上面设置了内容之后
		holder.adcdText.setTag(dutyInfo.dutyStaffId);
		// The click handler casts these tags back to Integer; the -1 on the group name makes
		// clicks on it ignored.
		holder.dutyPersonText.setTag(dutyInfo.leaderId);
		holder.groupNameText.setTag(dutyInfo.directorId);
		holder.nameText.setTag(-1);
		// 实现全部设置为链接
		holder.adcdText.setOnClickListener(clickListener);
		// Listeners are reset on every bind; the date view gets none, so only the four name views
		// react.
		holder.dutyPersonText.setOnClickListener(clickListener);
		holder.groupNameText.setOnClickListener(clickListener);
		holder.nameText.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * 列表项文本单击事件
	 */
	 View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null listener drops the click; the tag is unboxed, so a missing or non-Integer tag
			// would throw.
			if (listener != null) {
				int adcd = (Integer) v.getTag();
				if (adcd != -1) {
					listener.onItemClick(adcd);
				}
			} 
		}
	};
}
