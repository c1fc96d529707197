/*
 * Lists warnings or responses from a JSON array, choosing the row layout and the four fields by
 * the type string fixed at construction. Rows are recycled, and each filled row is tagged with its
 * JSON object so click handlers can read it back.
 */
package net.synero.shzh.warn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WarnListAdapter extends BaseCellAdapter {
	
	
	private String type;

	public WarnListAdapter(Context context, JSONArray data, String type) {
		super(context, data);
		this.type = type;
		// filterKey is inherited; it is set to ADNM, the same field shown in the first column.
		filterKey = "ADNM";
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
			// Only the exact string yj picks the yj layout; every other type, including null,
			// inflates the xy layout.
			view = View.inflate(context, "yj".equals(type)? R.layout.warn_yj_item : R.layout.warn_xy_item, null);
			view.setLayoutParams(layoutParams);
		}
		TextView tv1 = (TextView) view.findViewById(R.id.yjtv1);
		TextView tv2 = (TextView) view.findViewById(R.id.yjtv2);
		TextView tv3 = (TextView) view.findViewById(R.id.yjtv3);
		TextView tv4 = (TextView) view.findViewById(R.id.yjtv4);

		JSONObject obj = (JSONObject) getItem(position);
		if ("yj".equals(type)) {
			tv1.setText(obj.optString("ADNM", "").trim());
			tv2.setText(obj.optString("WARNGRADENM", ""));
			tv3.setText(obj.optString("WARNSTM", ""));
			tv4.setText(obj.optString("WARNSTATUSNM", ""));
		} else if ("xy".equals(type)) {
			tv1.setText(obj.optString("ADNM", "").trim());
			tv2.setText(obj.optString("RESPGRADENM", ""));
			tv3.setText(obj.optString("RESPSTIME", ""));
			tv4.setText(obj.optString("TIME", ""));
		}
		view.setTag(obj);
		return view;
	}
	
}
