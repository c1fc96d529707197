/*
 * Turns a JSON array of stations into numbered list rows: name, water level, alert level and a
 * change value, with a highlighted background when the level reaches the alert value. Rows are
 * reused through convertView, and each row keeps its JSON object as the tag.
 */
package net.synero.shzh.sqcx.hangzhou;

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

public final class StationListAdapter extends BaseAdapter{


	private Context context;
	private AbsListView.LayoutParams itemLayoutParams;
	private JSONArray dataArray;


	public StationListAdapter(Context context, JSONArray data) {
		super();
		this.context = context;
		dataArray = data;
		// Every inflated row gets the same full-width layout params.
		itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public final int getCount() {
		// The count follows the array as given; the adapter holds a reference to it rather than a
		// copy.
		return dataArray.length();
	}

	@Override
	public final Object getItem(int position) {
		return dataArray.optJSONObject(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reused rows keep their layout and only have their texts and background reset below.
		if(view == null){
			view = View.inflate(context,R.layout.sq_item_jld, null);
			view.setLayoutParams(itemLayoutParams);
		}
		//序号
		TextView tvAddvcd = (TextView)view.findViewById(R.id.tvAddvcd);
		//站名
		TextView tvStnm = (TextView)view.findViewById(R.id.tvStnm);
		// 水位
		TextView tvZ = (TextView)view.findViewById(R.id.tvZ);
		//警戒水位
		TextView tvWrz = (TextView)view.findViewById(R.id.tvWrz);
		//类型
		TextView tvType = (TextView)view.findViewById(R.id.tvType);

		JSONObject item = (JSONObject)getItem(position);
		// Row numbers start at 1, so position 0 shows "1".
		tvAddvcd.setText(new StringBuilder().append(position+1).toString());
		String fractionDigits="#0.00";//保留2位小数
		// Values are shown with two decimals, e.g. 3.456 as "3.46", and "-" when the key is
		// missing.
		tvZ.setText(JsonUtils.formatDouble(item,"val",fractionDigits,"-"));
		tvStnm.setText(JsonUtils.getTrimmedString(item,"name"));
		tvWrz.setText(JsonUtils.formatDouble(item,"warn_val",fractionDigits,"-"));
		String type= JsonUtils.getTrimmedString(item,"TYPE");
		tvType.setText (type.equals("sk")?"水库":type.equals("hd")?"河道":type
				.equals("zb") ? "闸坝" : type.equals("cw") ?"潮位":"");
		tvType.setText(JsonUtils.getTrimmedString(item,"increase_val","-"));
		// The row background compares "val" and "warn_val"; if either is missing the normal
		// background is used.
		double z= item.optDouble("val", Double.MAX_VALUE);
		double wrz = item.optDouble("warn_val", Double.MAX_VALUE);
		if(z != Double.MAX_VALUE && wrz !=Double.MAX_VALUE){
			view.setBackgroundResource((z >= wrz) ? R.drawable.table_row_wrz_change : R.drawable.table_row_change);
		}else{
			view.setBackgroundResource(R.drawable.table_row_change);
		}
		
		// The row's tag holds the station JSON, so click handlers can get the item from the view.
		view.setTag(item);
		return view;
	}
	


}
