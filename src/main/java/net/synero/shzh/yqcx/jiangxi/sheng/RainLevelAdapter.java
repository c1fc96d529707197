/*
 * Shows a fixed list of six rainfall ranges, each row with a label and an icon. Each row view is
 * tagged with its label and a numeric level, so a click handler can read both back from the view;
 * getItem and getItemId are not used for this.
 */
package net.synero.shzh.yqcx.jiangxi.sheng;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.synero.shzh.R;

public final class RainLevelAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The three arrays are parallel and indexed by position. getCount uses this array's length, so
	 * all three must keep the same length.
	 */
	private int[] rainIcons = new int[] { R.drawable.yqrec_1, R.drawable.yqrec_2, R.drawable.yqrec_3, R.drawable.yqrec_4, R.drawable.yqrec_5, R.drawable.yqrec_6 };

	/**
	 * Levels match labels by position. For example, position 2 gives the label "25-50" and the
	 * value 3.
	 */
	private int[] rainLevelValues = new int[] { 1, 2, 3, 4, 5, 6 };

	private String[] rainLevelLabels = new String[] { "0.1-10", "10-25", "25-50", "50-100", "100-250", "250以上" };

	public RainLevelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.rainIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = View.inflate(context, R.layout.yq_selectbox_lj_item, null);
		}

		TextView txtJ = (TextView) view.findViewById(R.id.tvLj);
		ImageView imgJ = (ImageView) view.findViewById(R.id.ivlj);

		txtJ.setText(rainLevelLabels[position]);
		imgJ.setImageResource(rainIcons[position]);
		// The tags are keyed by resource ids, so both values sit on the same recycled view. The
		// rain-level branch of SelectorPanel.onItemClick reads them.
		view.setTag(R.id.name, rainLevelLabels[position]);
		view.setTag(R.id.value, rainLevelValues[position]);

		return view;
	}
}
