/*
 * Shows one station's detail rows as a collapsible tree. onShow keeps the launching intent. onHide
 * then parses its "message" JSON array and flattens it through addRow into the row maps that
 * TreeAdapter filters and toggles.
 */
package net.synero.shzh.zmjk.dali;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZMJKDetailActivity extends BaseActivity {

	private Intent intent;
	private List rows;
	private ListView listView;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.sz_detail_dali);
		listView = (ListView) findViewById(R.id.sz_list);
		intent = getIntent();

	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		// message is the station's LIST array sent by ZMJKActivity.
		String message = intent.getStringExtra("message");

		try {
			JSONArray json = new JSONArray(message);
			rows = new ArrayList();
			int row = json.length();
			for (int i = 0; i < row; i++) {
				JSONObject listJson = json.optJSONObject(i);
				addRow(listJson, 0);
			}
			TreeAdapter adapter = new TreeAdapter(ZMJKDetailActivity.this, rows);
			listView.setAdapter(adapter);

		} catch (Exception e) {
			// 数据解析失败时不显示列表
		}

	}

	/**
	 * Adds the row before its children, which gives the depth-first order that TreeAdapter's depth
	 * scan needs. Example: {NAME A, VALUE [{NAME B, VALUE 3}]} yields A with LAY "0" and CHECK
	 * "1", then B with LAY "1" and VALUE "3".
	 */
	private void addRow(JSONObject json, int layout) {
		HashMap map = new HashMap();
		map.put("NAME", json.optString("NAME"));
		// LAY is stored as a string because TreeAdapter parses it with Integer.valueOf.
		map.put("LAY", layout + "");
		Object obj = json.opt("VALUE");
		if (obj == null) {
			obj = "";
		}
		map.put("SHOW", "1");

		if (obj instanceof JSONArray) {
			// A JSON array VALUE marks a branch, which starts expanded with CHECK "1".
			map.put("CHECK", "1");
			rows.add(map);
			JSONArray array = (JSONArray) obj;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				addRow(array.optJSONObject(i), layout + 1);
			}
		} else {
			map.put("VALUE", obj.toString().trim());
			rows.add(map);
		}

	}
}
