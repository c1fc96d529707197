/*
 * Binds a StationItem array to checkbox rows. Each checkbox reads its state from, and writes
 * changes back into, the map and list it shares with the activity, so the activity sees every tick
 * without a callback.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.List;

import net.synero.shzh.R;

//自定义适配器
public final class ConcernSkAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 布局填充器
	private StationItem[] items;

	// 上下文对象
	private Context context;
	/**
	 * The same map instance the activity saves, keyed by station name.
	 */
	HashMap selectedMap;
	List selectedList;

	// 构造器
	public ConcernSkAdapter(Context context, StationItem[] items,
			HashMap selectedMap,List selectedList) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selectedMap = selectedMap;
		this.selectedList = selectedList;
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final Object getItem(final int position) {
		return items[position];
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {

		final StationItem station = items[position];

		ViewHolder holder;
		// 获取到对应的View

		if (convertView == null) {

			// The holder keeps the row's checkbox so recycled views skip findViewById.
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_concern_skselector,null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.stnm);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final String stationName = station.stationName;
		// The listener is replaced before setChecked runs below. That way a recycled checkbox
		// fires for this row's station rather than the one it showed before.
		holder.checkBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					public void onCheckedChanged(final CompoundButton v,
							final boolean checked) {

						Boolean conainValue = selectedMap
								.containsKey(stationName);

						// 勾选上了，加到容器
						if (checked) {

							if (conainValue == false) {
								selectedMap.put(stationName, stationName);
							}

							// StationItem does not override equals, so contains and remove match
							// by identity.
							if (!selectedList.contains(station)) {
								selectedList.add(station);
								Log.i("ConcernSKSelectorActivity", "add->"
										+ ((StationItem) selectedList
												.get(selectedList.size() - 1)).stationName
										+ "-> upper lenth is ->"
										+ selectedList.size());
							}

							// The list cannot be empty here, because the station was just added or
							// was already present.
							Log.i("ConcernSKSelectorActivity",
									((StationItem) selectedList
											.get(selectedList.size() - 1)).stationName
											+ "->lenth is ->"
											+ selectedList.size());
						} else {

							// 不勾选，从容器中，移除
							if (conainValue == true) {
								selectedMap.remove(stationName);
							}

							if (selectedList.contains(station)) {
								selectedList.remove(station);
							}
						}

					}
				});
		// Checked state follows the map by name, so stations sharing a name share a tick.
		if (selectedMap.containsKey(station.stationName)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.checkBox.setText(station.stationName);

		return convertView;
	}
}
