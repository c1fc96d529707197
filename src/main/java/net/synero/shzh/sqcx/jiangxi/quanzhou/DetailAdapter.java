/*
 * Shows a list of detail rows, each a HashMap whose "TYPE" entry picks one of two row layouts: one
 * name/value pair, or two pairs side by side. getItemViewType sorts each row into one of these
 * kinds. getView inflates the matching layout once, keeps its TextViews in a DetailViewHolder set
 * as the view's tag, and fills them from "N1"/"V1", plus "N2"/"V2" for two-pair rows.
 */
package net.synero.shzh.sqcx.jiangxi.quanzhou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import net.synero.shzh.R;

public final class DetailAdapter extends BaseAdapter {
	private final int TYPE_FIRST = 0;// 一个参数，用name1和vaule1
	private final int TYPE_SECOND = 1;// 两个参数，用于name2、vaule2

	private Context context;
	private LayoutInflater inflater;
	private List items;

	public DetailAdapter(Context context, List items) {
		this.items = new ArrayList();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	public final int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	/**
	 * Only a TYPE value equal to the String "1" gives TYPE_FIRST; a missing key, any other string,
	 * or an Integer 1 all fall through to TYPE_SECOND.
	 */
	public final int getItemViewType(int position) {
		return (String.valueOf(1)
				.equals(((HashMap) this.items.get(position)).get("TYPE"))) ? TYPE_FIRST
				: TYPE_SECOND;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder = null;
		HashMap item = null;
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_FIRST:
			if (convertView == null) {
				holder = new DetailViewHolder(this);
				convertView = this.inflater.inflate(
						R.layout.sq_detail_item_quanzhou_clum1, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv1);
				holder.valueView = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			} else {
				// The tag was set when this view was inflated for the same type, so the holder
				// already carries the TextViews this branch fills.
				holder = (DetailViewHolder) convertView.getTag();
			}

			item = (HashMap) this.items.get(position);
			holder.nameView.setText((CharSequence) item.get("N1"));
			holder.valueView.setText((CharSequence) item.get("V1"));
			break;
		case TYPE_SECOND:
			if (convertView == null) {
				holder = new DetailViewHolder(this);
				convertView = this.inflater.inflate(
						R.layout.sq_detail_item_quanzhou_clum2, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv1);
				holder.valueView = (TextView) convertView.findViewById(R.id.tv2);
				holder.nameView2 = (TextView) convertView.findViewById(R.id.tv3);
				holder.valueView2 = (TextView) convertView.findViewById(R.id.tv4);
				convertView.setTag(holder);
			} else {
				holder = (DetailViewHolder) convertView.getTag();
			}

			item = (HashMap) this.items.get(position);
			holder.nameView.setText((CharSequence) item.get("N1"));
			holder.valueView.setText((CharSequence) item.get("V1"));
			holder.nameView2.setText((CharSequence) item.get("N2"));
			holder.valueView2.setText((CharSequence) item.get("V2"));
			break;
		default:
			convertView = null;
			break;
		}

		return convertView;
	}

	/**
	 * Must cover both values getItemViewType returns; the list keeps one recycling pool per type,
	 * which stops a two-pair view from reaching a one-pair row.
	 */
	public final int getViewTypeCount() {
		return 2;
	}
}
