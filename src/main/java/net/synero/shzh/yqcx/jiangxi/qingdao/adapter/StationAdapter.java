/*
 * Binds a list of StationInfoEntity rows to list item views. getCount and getItem read directly
 * from the list given to the constructor, which the adapter keeps as is rather than copying.
 * getView inflates the station item layout only when there is no view to recycle, caches its two
 * TextViews in a StationViewHolder stored as the view's tag, and then writes the station name and
 * rainfall text.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.yqcx.jiangxi.qingdao.callback.ResultCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.StationInfoEntity;

public final class StationAdapter extends BaseAdapter {
	public ResultCallback listener = null;
	private Context context;
	private LayoutInflater inflater;
	private List items;

	public StationAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 返回item项的数据个数
	 */
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike ADCDAdapter, DRP is shown exactly as received, with no trimming or cutting to one
	 * decimal, and the row background is never set.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		StationInfoEntity entity = (StationInfoEntity) getItem(position);
		StationViewHolder vh = null;
		if (convertView == null) {
			// A holder is made only for a freshly inflated view; a recycled view is assumed to
			// carry a StationViewHolder tag from this adapter.
			vh = new StationViewHolder(this);
			// 获取item布局对象
			convertView = inflater.inflate(R.layout.yq_item_qd_stationinfo, null);
			vh.addvcdView = (TextView) convertView.findViewById(R.id.tvAddvcd);
			vh.drpView = (TextView) convertView.findViewById(R.id.tvDrp);
			// 将数据保存在convertView中
			convertView.setTag(vh);
		} else {
			// 得到保存的数据
			vh = (StationViewHolder) convertView.getTag();
		}
		vh.addvcdView.setText(entity.getSTNM());
		vh.drpView.setText(entity.getDRP());
		return convertView;
	}
}
