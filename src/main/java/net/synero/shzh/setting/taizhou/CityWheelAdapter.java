/*
 * Wheel adapter over a JSON array of city objects. Each row's text is the object's NAME,
 * getCityCode gives its VALUE, and each row view is tagged with its object; a null array shows as
 * an empty wheel.
 */
package net.synero.shzh.setting.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.adapter.AbstractWheelTextAdapter;

import net.synero.shzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CityWheelAdapter extends AbstractWheelTextAdapter {
    private JSONArray cities;

    protected CityWheelAdapter(Context context, JSONArray cities) {
        super(context, R.layout.tqyb_city_item, R.id.tvCity);
        this.cities = cities;
    }


    @Override
    public final int getItemsCount() {
        return cities == null ? 0 : cities.length();
    }

    @Override
    public final View getItemView(int index, View cachedView, ViewGroup parent) {

        View view = super.getItemView(index, cachedView, parent);

        // optJSONObject gives null for an index holding no object, so the tag is null in that
        // case.
        JSONObject city = cities.optJSONObject(index);

        view.setTag(city);

        return view;
    }

    @Override
    public final CharSequence getItemText(int index) {
        // index must point at an object in cities; a missing NAME gives an empty label.
        return cities.optJSONObject(index).optString("NAME", "");
    }

    public final String getCityCode(int index) {
        return cities.optJSONObject(index).optString("VALUE", "");
    }
}
