/*
 * Turns a JSON array of river records into list rows showing name, RVPL and TTDRBSAR, and tags
 * each row with its record.
 */
package net.synero.shzh.gqcx.chenzhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HlcxListAdapter extends BaseCellAdapter {

	public HlcxListAdapter(Context context, JSONArray data) {
		super(context, data);
		// 设置模糊查询的依据字段（这个在每个适配器都是不同的）
		filterKey = "RVNM";
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the entry is not a JSON object.
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id handed to click listeners carries no position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 绑定data为当前行的视图
		View item = convertView;
		// Inflates only when no recycled row is offered; recycled rows keep the layout params set
		// here.
		if (item == null) {
			item = View.inflate(context, R.layout.gq_hl_item_cz, null);
			// 指定行视图的统一布局规则
			item.setLayoutParams(layoutParams);
		}
		// 绑定视图中元素
		TextView tv_rvnm = (TextView) item.findViewById(R.id.tvRvnm);
		TextView tv_rvpl = (TextView) item.findViewById(R.id.tvRvpl);
		TextView tv_ttdrbsar = (TextView) item.findViewById(R.id.tvTtdrbsar);
		// 将当前行数据取出，赋值到分项中
		JSONObject info = (JSONObject) getItem(position);
		// 设置行的每一项数据
		tv_rvnm.setText(JsonUtils.getTrimmedString(info, "RVNM"));
		tv_rvpl.setText(JsonUtils.getTrimmedString(info, "RVPL"));
		tv_ttdrbsar.setText(JsonUtils.getTrimmedString(info, "TTDRBSAR"));

		// 绑定tag
		item.setTag(info);
		return item;
	}

}
