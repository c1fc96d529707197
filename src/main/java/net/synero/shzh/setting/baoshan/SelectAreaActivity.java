/*
 * Offers a fixed choice of areas and stores the chosen id through ShzhCommon. areaNames and
 * areaIds are parallel arrays: index i in both is the same area, and the adapter counts names
 * while indexing ids, so both must stay the same length. onHide loads the stored id and installs
 * the adapter, and a row tap saves that row's id and refreshes the ticks.
 */
package net.synero.shzh.setting.baoshan;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	final String[] areaNames = new String[] {
			"全部",
			"保山市",
			"隆阳区",
			"施甸县",
			"腾冲县",
			"龙陵县",
			"昌宁县",
	};
	
	/**
	 * The empty id pairs with the first name, so a stored "" ticks that row.
	 */
	final String[] areaIds = new String[] {
			"",
			"530500000000000",
			"530502000000000",
			"530521000000000",
			"530522000000000",
			"530523000000000",
			"530524000000000",
	};

	String selectedAreaId = "";
	private ListView areaList;
	private BaseAdapter adapter;
	
	@Override
	public final void onOpen() {
		
	}
	
	@Override
    public final void onClose() {
		// The item click listener is attached here, so taps are handled only after this hook has
		// run.
		areaList.setItemsCanFocus(true);
		areaList.setOnItemClickListener(this);
    }
	
	@Override
	public final void onShow() {
		setContentView(R.layout.select_area);
		areaList = (ListView) findViewById(R.id.list);
	}
	
	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();

		// Logs the value held before the stored id is reloaded on the next line.
		Log.i("selectAreaId", selectedAreaId);
		selectedAreaId = ShzhCommon.getAreaId(this);
		adapter = new AreaAdapter(this);
		areaList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("llllllllllll", "onitemclick");
		selectedAreaId = areaIds[position];
		ShzhCommon.setAreaId(SelectAreaActivity.this, selectedAreaId);
		// Redraws the rows so that only the newly chosen id's checkbox stays ticked.
		adapter.notifyDataSetChanged();
	}
}
