/*
 * Binds each JSON record to a one-line row showing its ADNM value and sets filterKey to ADNM for
 * the base adapter.
 */
package net.synero.shzh.fxwz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows show ADNM. filterKey is assigned after super(), so the base constructor still sees its own
 * value.
 */
public final class FXWZAdapter extends BaseCellAdapter
{
	public FXWZAdapter(Context context, JSONArray data)
	{
		super(context, data);
		filterKey = "ADNM";
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row is reused as given; only newly inflated rows get the base class's
		// layoutParams.
		if (convertView == null) 
		{
			convertView = View.inflate(context, R.layout.fxwz_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		
		TextView tvadnm = (TextView) convertView.findViewById(R.id.tvadnm);
		
		JSONObject item = (JSONObject) getItem(position);
		tvadnm.setText(item.optString("ADNM", ""));
		// The record is stored as the row tag, and FXWZActivity's click listener reads ADCD and
		// ADNM back from it.
		convertView.setTag(item);
		return convertView;
	}

}
