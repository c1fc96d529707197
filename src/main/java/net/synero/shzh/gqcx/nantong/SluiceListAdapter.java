/*
 * Turns the sluice JSONArray into list rows of the gq_sz_child_item_nantong layout, each
 * groupitemHeight tall. getView reuses recycled rows through a ViewHolder kept in the plain view
 * tag and fills the text via JsonUtils. It also stores the row's JSONObject under R.id.szvalue,
 * which SZActivity's item click handler reads back, and it treats a null array as empty.
 */
package net.synero.shzh.gqcx.nantong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SluiceListAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then returns 0, so the list asks for no rows.
	 */
	private JSONArray data;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams layoutParams;
	private Context context;

    public SluiceListAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are full width and as tall as the groupitemHeight dimension, cast from float to
        // int.
        this.layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources()
                .getDimension(R.dimen.groupitemHeight));
    }

	/**
	 * 获取对象
	 */
	private JSONObject getItemObject(int position) {
		JSONObject json = data.optJSONObject(position);
		return json;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		return this.getItemObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0 and marked unstable; clicks use the row tag rather than the id.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only new rows inflate the layout and look up their views; recycled rows take their
		// holder from the plain tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.gq_sz_child_item_nantong, null);
			convertView.setLayoutParams(layoutParams);
			viewHolder.tvStnm = (TextView) convertView.findViewById(R.id.tvstnm);
			viewHolder.tvOpenNum = (TextView) convertView.findViewById(R.id.tvopennum);
			viewHolder.tvUpz = (TextView) convertView.findViewById(R.id.tvUpz);
			viewHolder.tvDwz = (TextView) convertView.findViewById(R.id.tvDwz);
			viewHolder.tvTqtg = (TextView) convertView.findViewById(R.id.tvTqtg);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = this.getItemObject(position);

		// STNM, OPENNUM and GATENUM are shown as trimmed text; DWZ, UPZ and TGTQ are formatted as
		// numbers with the #0.00 pattern.
		viewHolder.tvStnm.setText(JsonUtils.getTrimmedString(json, "STNM"));
		viewHolder.tvOpenNum.setText(JsonUtils.getTrimmedString(json, "OPENNUM"));
		viewHolder.tvDwz.setText(JsonUtils.getFormattedDouble(json, "DWZ", "#0.00"));
		viewHolder.tvUpz.setText(JsonUtils.getFormattedDouble(json, "UPZ", "#0.00"));
		viewHolder.tvTqtg.setText(JsonUtils.getFormattedDouble(json, "TGTQ", "#0.00"));
		viewHolder.tvNum.setText(JsonUtils.getTrimmedString(json, "GATENUM"));



		// This keyed tag is separate from the holder in the plain tag and is reset on each bind,
		// so a recycled row refers to its current item.
		convertView.setTag(R.id.szvalue, json);

		return convertView;
	}

	
}
