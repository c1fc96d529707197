/*
 * Supplies a wheel picker with cities held as JSON objects in an array: each entry's "NAME"
 * becomes its row text, and getWeatherId reads the same entry's "WEATHERID" by index.
 */
package net.synero.shzh.tqyb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.adapter.AbstractWheelTextAdapter;
import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WheelView 的适配器
 */
public final class CityWheelAdapter extends AbstractWheelTextAdapter {

	private JSONArray cities;

	protected CityWheelAdapter(Context context, JSONArray cities) {
		super(context, R.layout.tqyb_city_item, R.id.tvCity);
		this.cities = cities;
	}

	@Override
	public int getItemsCount() {
		// A null array gives an empty wheel instead of failing.
		return cities == null ? 0 : cities.length();
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		View view = super.getItemView(index, convertView, parent);
		// 将城市数据绑定到对应的 item view 中
		view.setTag(cities.optJSONObject(index));
		return view;
	}

	@Override
	protected CharSequence getItemText(int index) {
		JSONObject city = cities.optJSONObject(index);
		// A city without "NAME" shows as an empty row.
		return city.optString("NAME", "");
	}
	
	public String getWeatherId(int index) {
		JSONObject city = cities.optJSONObject(index);
		// Returns an empty string when the entry has no "WEATHERID", so callers must handle that
		// case.
		return city.optString("WEATHERID", "");
	}

}
