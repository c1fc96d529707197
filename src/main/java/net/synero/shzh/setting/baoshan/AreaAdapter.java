/*
 * Feeds SelectAreaActivity's area list: one row per entry of areaNames, with the checkbox ticked
 * only where the matching areaIds entry equals selectedAreaId. It reads the activity's fields on
 * every getView, so notifyDataSetChanged after a selection is enough to move the tick.
 */
package net.synero.shzh.setting.baoshan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import net.synero.shzh.R;

public final class AreaAdapter extends BaseAdapter {
	final SelectAreaActivity activity;
	
	public AreaAdapter(SelectAreaActivity activity) {
		this.activity = activity; 
	}

	@Override
	public int getCount() {
		return activity.areaNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; callers index the activity's arrays with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.item_select_area, null);
		}
		TextView tvAreaName = (TextView) convertView.findViewById(R.id.tv_areaName);
		CheckBox cbSelected = (CheckBox) convertView.findViewById(R.id.cb_selected);

		tvAreaName.setText(activity.areaNames[position]);
		// Sets the checkbox both ways because a recycled convertView keeps its previous state.
		if(activity.areaIds[position].equals(activity.selectedAreaId))
			cbSelected.setChecked(true);
		else
			cbSelected.setChecked(false);
		
		return convertView;
	}
}
