/*
 * Binds a JSONArray of records to list rows, one row per element, showing each record's TM time
 * rewritten for display and one numeric value. The value comes from the SALT field unless
 * setShowControl has supplied an object whose KEY names another field. Rows are inflated once and
 * then reused through convertView.
 */
package net.synero.shzh.xianqingxx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情数据列表适配器
 */
public final class SqDetailAdapter extends BaseAdapter {


	private Context context;
	private JSONArray items;
	private AbsListView.LayoutParams layoutParams;
	/**
	 * When non-null, its KEY string selects the field shown in place of SALT, so it must be set
	 * before the list draws rows.
	 */
	private JSONObject showControl = null;

	public SqDetailAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;

		layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	
	public void setShowControl(JSONObject showControl){
		this.showControl = showControl;
	}
	
	@Override
	public int getCount() {
		return this.items.length();
	}

	@Override
	public Object getItem(int position) {
		return this.items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewComponent;
		if (convertView == null) {
			viewComponent = View.inflate(this.context,
					R.layout.sq_detail_item, null);
			viewComponent.setLayoutParams(layoutParams);
		} else {
			viewComponent = convertView;
		}


		TextView tmView = (TextView) viewComponent.findViewById(R.id.tvTm);
		TextView saltView = (TextView) viewComponent.findViewById(R.id.tvZ);

		
		JSONObject item = (JSONObject) getItem(position);
		// TM is expected as "yyyy-MM-dd HH:mm" and is rewritten into the display pattern given as
		// the third argument.
		tmView.setText(DateUtil.convertDateFormat(
						JsonUtils.getTrimmedString(item, "TM"),"yyyy-MM-dd HH:mm", "yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206"));
		// The "#0.#" pattern allows at most one fractional digit and no forced trailing zero.
		String dataValue = JsonUtils.getFormattedDouble(item, "SALT", "#0.#");
		if(showControl != null){
			String dataKey = showControl.optString("KEY");
			String dataName = showControl.optString("NAME");
			// Overrides the SALT value, so with a show-control object SALT is never displayed.
			dataValue = JsonUtils.getFormattedDouble(item, dataKey, "#0.#");
		}
		saltView.setText(dataValue);
		// 在View的Tag中存储当前数据项
		viewComponent.setTag(item);

		return viewComponent;
	}
}
