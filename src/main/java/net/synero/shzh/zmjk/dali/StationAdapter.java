/*
 * Feeds the station list: each row shows one station object's COUNT, STNM and Q values from the
 * JSON array handed in. The row view also stores that station's LIST array as its tag, so a click
 * handler can open the detail rows without looking the station up again.
 */
package net.synero.shzh.zmjk.dali;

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

public final class StationAdapter extends BaseAdapter {

	private JSONArray stations;
	private Context context;
	private AbsListView.LayoutParams lp;

	public StationAdapter(Context appContext, JSONArray stations) {
		this.context = appContext;
		this.stations = stations;
		lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return stations.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject yields null when the position holds no JSON object.
		return stations.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sz_item_dali, null);
			// Layout params are set only when a row is inflated; recycled views keep them.
			convertView.setLayoutParams(lp);
		}
		TextView tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		TextView tvStnm = (TextView) convertView.findViewById(R.id.tvStnm);
		TextView tvLl = (TextView) convertView.findViewById(R.id.tvLl);

		// 获得每个位置对应的信息,和其他adapter一样
		JSONObject json = (JSONObject) getItem(position);
		tvCount.setText(JsonUtils.getTrimmedString(json, "COUNT"));
		tvStnm.setText(JsonUtils.getTrimmedString(json, "STNM"));
		tvLl.setText(JsonUtils.getTrimmedString(json, "Q"));

		JSONArray array = json.optJSONArray("LIST");
		// The tag is replaced on every bind, so a recycled view carries the LIST of the station it
		// currently shows.
		convertView.setTag(array);
		return convertView;
	}
}
