/*
 * Shows a list of typhoon entries as checkable text rows, one per HashMap item, with each row's
 * text taken from that map's "name" value. TyphoonLoadTask builds these maps and installs a new
 * adapter for each load.
 */
package net.synero.shzh.tflj.sanya;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;

final class TyphoonListAdapter extends BaseAdapter {
	final TFLJSettingActivity activity;
	private ArrayList items;

	public TyphoonListAdapter(final TFLJSettingActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final int getCount() {
		// A null list counts as zero rows, so getItem and getView are never asked for a position.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the row id, so ids only stay valid until a new list is
		// installed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		View ret = null;
		if (convertView == null) {
			SettingActivityRef ref = new SettingActivityRef(activity);
			// The layout's root is cast to CheckedTextView further down, so checkbox_list_item
			// must have a CheckedTextView as its root.
			ret = View.inflate(activity, R.layout.checkbox_list_item, null);
			// The row is inflated without a parent, so it gets list-specific layout params here:
			// full width, height wrapped to its text.
			ret.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ret.setTag(ref);
		} else {
			convertView.getTag();
			ret = convertView;
		}
		CheckedTextView txt = (CheckedTextView) ret;
		// Each item must be a map whose "name" value is a CharSequence. The "yearNo" key that
		// TyphoonLoadTask also stores is not read here.
		HashMap map = (HashMap) items.get(position);
		txt.setText((CharSequence) map.get("name"));
		return ret;
	}
}
