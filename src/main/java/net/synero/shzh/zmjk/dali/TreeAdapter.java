/*
 * Shows a flattened tree as an indented, collapsible list. The full tree arrives as an ordered
 * list of maps in depth-first order, each with a string depth LAY and a SHOW flag, plus a CHECK
 * flag on rows that have children. rebuildVisible filters that list into the rows actually shown.
 * Clicking a row with CHECK toggles it, rewrites SHOW on its direct children in the full list,
 * then rebuilds and refreshes, so getView, the click listener and the rebuild all share both
 * lists.
 */
package net.synero.shzh.zmjk.dali;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.synero.shzh.R;

public final class TreeAdapter extends BaseAdapter {
	private Context context;
	private AbsListView.LayoutParams lp;
	/**
	 * Full tree, changed in place by the click listener; it is the same list object the caller
	 * passed in.
	 */
	List rows;
	/**
	 * Visible subset rebuilt from rows; the positions given to getView index into this list.
	 */
	private List items;

	public TreeAdapter(Context context, List items) {
		this.context = context;
		this.rows = items;
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		rebuildVisible();
	}

	private HashMap getRow(int pos) {
		return (HashMap) items.get(pos);
	}

	final void rebuildVisible() {
		items = new ArrayList();
		// show is the deepest LAY allowed at this point of the walk. Example: A(LAY 0, CHECK 1),
		// B(1), C(0, CHECK 0), D(1). A is added and raises show to 1, B is added, C drops show to
		// 0, so D at depth 1 is skipped as the child of a collapsed row.
		int show = 0;
		for (int i = 0; i < rows.size(); i++) {
			HashMap map = (HashMap) rows.get(i);
			// LAY must parse as a decimal integer, or Integer.valueOf throws
			// NumberFormatException.
			int lay = Integer.valueOf((String) map.get("LAY"));
			// Rows deeper than show sit under a collapsed or hidden ancestor and are skipped
			// without changing show.
			if (lay <= show) {
				show = lay;
				if (map.containsKey("SHOW") && "1".equals(map.get("SHOW"))) {
					items.add(map);
					if (map.containsKey("CHECK")
							&& "1".equals(map.get("CHECK"))) {
						show = lay + 1;
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sz_detail_item_dali,
					null);
			convertView.setLayoutParams(lp);
		}
		// Square icon size comes from a dimension resource and is rebuilt on every bind, because
		// its margins depend on the row's depth.
		android.widget.LinearLayout.LayoutParams Lps = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(
						R.dimen.TextSizeDegree_20sp), context.getResources()
						.getDimensionPixelSize(R.dimen.TextSizeDegree_20sp));
		TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvStnm);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_view);
		View line = convertView.findViewById(R.id.view_s);
		// 获得每个位置对应的信息,和其他adapter一样
		HashMap map = getRow(position);
		tvName.setText((String) map.get("NAME"));
		int lay = Integer.valueOf((String) map.get("LAY"));
		if (map.containsKey("VALUE"))
			tvCount.setText((String) map.get("VALUE"));
		else
			tvCount.setText("");

		if (map.containsKey("CHECK")) {
			line.setVisibility(View.GONE);
			tvName.setGravity(Gravity.LEFT | Gravity.CENTER);
			img.setVisibility(View.VISIBLE);
			// Branch rows indent the icon 30 px per level plus 5, so LAY 2 gives a left margin of
			// 65.
			Lps.setMargins(
					lay * 30
							+ 5,
					0,
					5,
					0);
			img.setLayoutParams(Lps);
			if ("1".equals(map.get("CHECK"))) {
				img.setImageResource(R.drawable.tree_list_expand);
			} else {
				img.setImageResource(R.drawable.tree_list_collapse);
			}
		} else {
			if (lay > 0) {
				line.setVisibility(View.VISIBLE);
				tvName.setGravity(Gravity.CENTER);
				// INVISIBLE keeps the icon's space so a leaf lines up under its parent branch; its
				// margin is one level less, so LAY 1 gives 5.
				img.setVisibility(View.INVISIBLE);
				Lps.setMargins(
						(lay - 1)
								* 30 + 5, 0, 5, 0);
				img.setLayoutParams(Lps);
			} else {
				line.setVisibility(View.VISIBLE);
				tvName.setGravity(Gravity.CENTER);
				img.setVisibility(View.GONE);
			}
		}

		convertView.setTag(map);
		// The whole row takes the click, and the listener finds the row's map through the tag set
		// above.
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			HashMap map = (HashMap) view.getTag();
			if (map.containsKey("CHECK")) {

				String check = "0".equals((String) map.get("CHECK")) ? "1"
						: "0";
				// indexOf compares maps with equals, so it returns the first row in the full list
				// whose entries match.
				int pair = rows.indexOf(map);
				int layout = Integer
						.valueOf((String) ((HashMap) rows.get(pair)).get("LAY"));
				((HashMap) rows.get(pair)).put("CHECK", check);

				// Scans the rows after the clicked one and stops at the first row at the same or a
				// shallower depth. Only direct children get the new SHOW; deeper descendants keep
				// their own SHOW and are filtered by rebuildVisible's depth limit.
				for (int i = pair + 1; i < rows.size(); i++) {
					int lay = Integer.valueOf((String) ((HashMap) rows.get(i))
							.get("LAY"));
					if (lay <= layout) {
						break;
					} else if (lay == layout + 1) {
						((HashMap) rows.get(i)).put("SHOW", check);
					}
				}

				rebuildVisible();
				notifyDataSetChanged();
			}
		}
	};

}
