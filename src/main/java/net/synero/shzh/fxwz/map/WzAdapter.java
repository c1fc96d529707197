/*
 * Renders each JSON record as a row with its trimmed NAME, ID and WZCOUNT values, and sets
 * filterKey to NAME for the base class. getCount, getItem and getItemId read the data field
 * directly, so a position indexes that array.
 */
package net.synero.shzh.fxwz.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WzAdapter extends BaseCellAdapter
{
	public WzAdapter(Context context, JSONArray data)
	{
		super(context, data);
		filterKey = "NAME";
	}

	@Override
	public final int getCount() {
		return data.length();
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns the element at position from data as a JSONObject.
		return data.optJSONObject(position);
	}
	
	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so WzActivity identifies the tapped record from the row tags
		// instead.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = View.inflate(context, R.layout.wz_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvKey1 = (TextView) convertView.findViewById(R.id.tvKey1);
		TextView tvKey2 = (TextView) convertView.findViewById(R.id.tvKey2);
		
		JSONObject item = (JSONObject) getItem(position);
		String name = JsonUtils.getTrimmedString(item, "NAME");
		tvName.setText(name);
		
		tvKey1.setText(JsonUtils.getTrimmedString(item, "ID"));
		tvKey2.setText(JsonUtils.getTrimmedString(item, "WZCOUNT"));
		
		// Two tags are kept: the trimmed name under R.id.name and the whole record serialized
		// under R.id.value, which WzActivity forwards as the id extra.
		convertView.setTag(R.id.name, name);
		convertView.setTag(R.id.value, item.toString());
		return convertView;
	}

}
