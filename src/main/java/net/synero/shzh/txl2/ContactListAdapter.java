/*
 * Renders a list of raw HashMap rows, each a department or a person, as icon-plus-name rows from
 * layout txl_item. A row counts as a department when its map has the "PanrentID" key, which only
 * ContactStore's group maps carry. Person rows show "UserName", plus the duty in brackets once
 * setShowDuties(true) is called. Row views are recycled through a ContactViewHolder kept as the
 * view tag.
 */
package net.synero.shzh.txl2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;

public final class ContactListAdapter extends BaseAdapter {
	Context context;
	ArrayList items;
	LayoutInflater inflater;
	/**
	 * False by default; a change reaches only rows bound after it, since nothing here refreshes
	 * the list.
	 */
	private boolean showDuties;

	public ContactListAdapter(Context context, ArrayList list) {
		this.context = context;
		items = list;
		inflater = LayoutInflater.from(context);
	}

	public void setShowDuties(boolean showDuty) {
		this.showDuties = showDuty;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		// A recycled view without a holder tag is inflated afresh rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ContactViewHolder(this);
			convertView = inflater.inflate(R.layout.txl_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.photo = (ImageView) convertView.findViewById(R.id.img);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvadnm);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		// 如果map中包含此键,则为群组否则为人员
		if (((HashMap) items.get(position)).containsKey("PanrentID")) {
			holder.icon.setImageResource(R.drawable.icon_department);
			// 用户名
			holder.nameText.setText(((HashMap) items.get(position)).get("Name")
					.toString());
		} else {
			holder.icon.setImageResource(R.drawable.icon_person);
			// 用户名
			String duty = TextUtils.isEmpty(((HashMap) items.get(position)).get(
					"Duties").toString()) ? "" : "("
					+ ((HashMap) items.get(position)).get("Duties") + ")";
			if (!showDuties) {
				duty = "";
			}
			holder.nameText.setText(((HashMap) items.get(position)).get(
					"UserName").toString()
					+ duty);
		}
		return convertView;
	}

}
