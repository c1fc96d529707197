/*
 * Shows a checkable list of areas and stores the tapped area's code through ShzhCommon.setAreaId.
 * listView is assigned only in onShow, so onClose and onHide need onShow to have run first.
 */
package net.synero.shzh.setting.fjriver;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;

public class SelectAreaActivity_fj extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Parallel to areaCodes: a position names one area in both arrays, e.g. position 1 pairs 福州市
	 * with 350100, so both must keep the same length and order.
	 */
	final String[] areaNames = new String[] { "全部", "福州市", "厦门市", "三明市",
			"永安市", "泉州市", "漳州市", "南平市", "建阳市" };
	
	final String[] areaCodes = new String[] { "", "350100", "350200",
			"350400", "350481", "350500", "350600", "350700", "350784" };
	
	private BaseAdapter adapter;
	
	private ListView listView;
	
	String selectedAreaId = "";
	
	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.select_area);
		listView = (ListView)findViewById(R.id.list);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		
		Log.i("selectAreaId",selectedAreaId);

		// Reads the stored code before the adapter is built, so the previously chosen row is
		// checked on display.
		selectedAreaId = ShzhCommon.getAreaId(this);
		adapter = new SelectAreaAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		Log.i("llllllllllll","onitemclick");
		selectedAreaId = areaCodes[position];
		ShzhCommon.setAreaId(this, selectedAreaId);
		
		// Redraws the rows so that only the row whose code equals the new selectedAreaId shows as
		// checked.
		adapter.notifyDataSetChanged();
	}

}
