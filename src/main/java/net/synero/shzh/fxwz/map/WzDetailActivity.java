/*
 * Shows a five-row label and value table for one record. onShow sets the layout and keeps the
 * Intent, and onHide uses both. onHide reads the id extra, which holds a whole record as JSON
 * text, parses it, and builds rows for ID, NAME, WZCOUNT, WZDW and GUIGE under fixed labels for
 * GqDetailAdapter. The setting button becomes a home button that finishes this screen and returns
 * to MainActivity.
 */
package net.synero.shzh.fxwz.map;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.gqcx.GqDetailAdapter;
import net.synero.shzh.main.MainActivity;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WzDetailActivity extends BaseActivity
{
	private Intent intent;
	private String id;
	
	private ListView listView;
	
	private OnClickListener backClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
			Intent intent = new Intent(WzDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
	/**
	 * Wraps one label and value as an object with KEY and VALUE fields, and returns null instead
	 * if building it throws.
	 */
	private static JSONObject createKeyValue(String key, String value)
	{
		JSONObject jData = null;
		try {
			jData = new JSONObject();
			jData.put("KEY", key);
			jData.put("VALUE", value);
		} catch (Exception e) {
			jData = null;
		}
		return jData;
	}

	@Override
	public final void onOpen()
	{
	}
	
	@Override
	public final void onClose()
	{
	}
	
	@Override
	public final void onShow()
	{
		setContentView(R.layout.wz_detail);
		listView = (ListView) findViewById(R.id.gq_detail_list);
		intent = getIntent();
	}
	
	@Override
	public final void onHide()
	{
		setTitle2("详情");
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(backClickListener);
		
		id = intent.getStringExtra("id");
		// If id is absent or not a JSON object, the catch below leaves the list without an
		// adapter.
		try {
			JSONArray data = new JSONArray();
			JSONObject obj = new JSONObject(id);
			// Rows appear in this order, and each value is read with JsonUtils.getTrimmedString.
			data.put(createKeyValue("编号", JsonUtils.getTrimmedString(obj, "ID")));
			data.put(createKeyValue("名称", JsonUtils.getTrimmedString(obj, "NAME")));
			data.put(createKeyValue("库存", JsonUtils.getTrimmedString(obj, "WZCOUNT")));
			data.put(createKeyValue("单位", JsonUtils.getTrimmedString(obj, "WZDW")));
			data.put(createKeyValue("规格", JsonUtils.getTrimmedString(obj, "GUIGE")));
			
			GqDetailAdapter adapter = new GqDetailAdapter(this, data);
			listView.setAdapter(adapter);
		} catch (Exception e) { }
	}
}
