package net.synero.shzh.dz.tiantai;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地质灾害列表 (天台): the same screen as the general one with the Tiantai table (no name
 * column) and detail screen.
 */
public class DZZHActivity extends net.synero.shzh.dzzh.DZZHActivity {

	@Override
	protected BaseTableAdapter createAdapter(JSONArray rows) {
		// The header list matches the general screen without 灾害名称.
		DZZHTableAdapter adapter = new DZZHTableAdapter(this, rows, new ArrayList(Arrays.asList(
				"地区编码", "发生时间", "死亡失踪人数", "直接经济损失", "住房倒损数")));
		adapter.setRowClickListener(new RowClickListener() {
			public void onRowClick(JSONObject row) {
				// This opens the Tiantai detail screen with the same DETAIL_KEYS extras.
				openDetail(DZZHDetailActivity.class, row);
			}
		});
		return adapter;
	}
}
