/*
 * Renders the activity's parallel area arrays as rows of a name and a checkbox. It reads the
 * activity's selectedAreaId on every getView, so a data-set change moves the check mark.
 */
package net.synero.shzh.setting.fjriver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import net.synero.shzh.R;

public final class SelectAreaAdapter extends BaseAdapter {
	
	final SelectAreaActivity_fj activity;
	
	public SelectAreaAdapter(SelectAreaActivity_fj activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		// The row count comes from areaNames while getItem and getView also index areaCodes, so
		// the two arrays must be equal in length.
		return activity.areaNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return activity.areaCodes[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_select_area, null);
		}
		
		TextView tvArea = (TextView)convertView.findViewById(R.id.tv_areaName);
		CheckBox cbHas = (CheckBox)convertView.findViewById(R.id.cb_selected);
		
		tvArea.setText(activity.areaNames[position]);
		// Both branches set the checkbox because a recycled convertView keeps the checked state of
		// the row it showed before.
		if (activity.areaCodes[position].equals(activity.selectedAreaId)) {
			cbHas.setChecked(true);
		} else {
			cbHas.setChecked(false);
		}
		return convertView;
	}
}
