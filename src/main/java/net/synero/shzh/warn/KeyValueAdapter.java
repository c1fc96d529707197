/*
 * Backs a detail list with a JSON array of objects, each row showing the object's KEY and VALUE
 * strings side by side. getView inflates a row only when no recycled view is given, fills both
 * text views from the object at that position, and tags the row with that object.
 */
package net.synero.shzh.warn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KeyValueAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	private AbsListView.LayoutParams layoutParams;
	
	public KeyValueAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		// Rows fill the parent in both directions, and this one params object is applied to every
		// row inflated here.
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
	}

	@Override
	public int getCount() {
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
		View view = convertView;
		if(view == null){
			view = View.inflate(context, R.layout.yj_detail_item, null);
			view.setLayoutParams(layoutParams);
		}
		TextView tvKey = (TextView) view.findViewById(R.id.tvKey);
		TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
		JSONObject obj = (JSONObject) getItem(position);
		tvKey.setText(JsonUtils.getTrimmedString(obj, "KEY"));
		tvValue.setText(JsonUtils.getTrimmedString(obj, "VALUE"));
		view.setTag(obj);
		return view;
	}

}
