/*
 * Binds each station record of a JSONArray to a row showing Z, STNM, TDZ and WPTN. The row
 * background depends on whether Z has reached WRZ. getCount and getItem read the array given to
 * the constructor directly.
 */
package net.synero.shzh.sqcx.daxie.qz;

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

public final class StationItemAdapter extends BaseAdapter {

	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams itemParams;

	public StationItemAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;

		this.itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);

	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		return items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item;
		// A new row is inflated only when none is offered for reuse, so each text and the
		// background are set on every call.
		if (convertView == null) {
			item = View.inflate(context, R.layout.sq_item_dx_qz, null);
			item.setLayoutParams(itemParams);
		} else {
			item = convertView;
		}

		TextView tvZ = (TextView) item.findViewById(R.id.tvZ);
		TextView tvStnm = (TextView) item.findViewById(R.id.tvStnm);
		TextView tvTdz = (TextView) item.findViewById(R.id.tvTdz);
		TextView tvWptn = (TextView) item.findViewById(R.id.tvWptn);

		JSONObject itemObject = (JSONObject) getItem(position);

		tvZ.setText(JsonUtils.getFormattedDouble(itemObject, "Z", "#0.00"));
		// Missing names read as empty strings, and the trim removes padding around the stored
		// text.
		tvStnm.setText(itemObject.optString("STNM", "").trim());
		tvTdz.setText(JsonUtils.getFormattedDouble(itemObject, "TDZ", "#0.00"));
		tvWptn.setText(itemObject.optString("WPTN", "").trim());

		// Missing values read as Double.MAX_VALUE. The warning background is used only when both
		// are present and Z is at least WRZ; e.g. Z 4.20 with WRZ 4.00 gets the warning row, while
		// Z 3.95 gets the normal one.
		double curZ = itemObject.optDouble("Z", Double.MAX_VALUE);
		double warnZ = itemObject.optDouble("WRZ", Double.MAX_VALUE);

		if (curZ != Double.MAX_VALUE && warnZ != Double.MAX_VALUE) {
			// The background is set in every branch, so a recycled row cannot keep the previous
			// record's warning background.
			item.setBackgroundResource(curZ >= warnZ ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
		} else {
			item.setBackgroundResource(R.drawable.table_row_change);
		}

		// The row's record becomes the view's tag, replacing any tag left from a recycled use.
		item.setTag(itemObject);

		return item;
	}

}
