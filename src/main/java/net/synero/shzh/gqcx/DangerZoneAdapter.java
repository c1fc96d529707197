/*
 * Binds a JSON array to a list, one cell per array element, each cell showing the trimmed DKNM and
 * PTPP strings of its object. A recycled cell is reused as is, and every bound cell carries its
 * JSON object as its tag, so a click handler can read the row back without needing the position.
 */
package net.synero.shzh.gqcx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 危险项adapter
 */
public class DangerZoneAdapter extends BaseCellAdapter {

	/**
	 * filterKey is set to DKNM right after the super constructor, so any code there that reads it
	 * still sees the earlier value.
	 */
	public DangerZoneAdapter(Context context, JSONArray data) {
		super(context, data);
		filterKey = "DKNM";
	}

	@Override
	public int getCount() {
		// One cell per array element; data must be set before the list asks for a count, and an
		// empty array shows no cells.
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gq_df_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		TextView tvDknm = (TextView) convertView.findViewById(R.id.tvDknm);
		TextView tvppn = (TextView) convertView.findViewById(R.id.tvPtpp);
		JSONObject o = (JSONObject) getItem(position);
		tvDknm.setText(JsonUtils.getTrimmedString(o, "DKNM"));
		tvppn.setText(JsonUtils.getTrimmedString(o, "PTPP"));
		// The tag is replaced on every bind, so a recycled cell always points at the object it
		// currently shows.
		convertView.setTag(o);
		return convertView;
	}

}
