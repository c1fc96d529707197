/*
 * Shows parallel arrays of labels and values as checkable rows, one per label. The value at the
 * same position is stored in the ViewHolder kept as the row's tag. values must be at least as long
 * as items, or binding a row throws.
 */
package net.synero.shzh.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import net.synero.shzh.R;

public final class OptionListAdapter extends BaseAdapter {

	private Context context;
	private AbsListView.LayoutParams layoutParams;
	private String[] items;
	private String[] values;

	public OptionListAdapter(Context context, String[] items, String[] values) {
		super();
		this.context = context;
		this.items = items;
		this.values = values;
		layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.checkbox_list_item,
					null);
			convertView.setLayoutParams(layoutParams);
			// Recycled rows reuse this holder, so its value is rewritten on every bind, not only
			// when the row is created.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		((CheckedTextView) convertView).setText(items[position]);
		holder.value = values[position];
		return convertView;
	}

}
