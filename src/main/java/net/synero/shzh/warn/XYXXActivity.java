/*
 * Shows the list of responses for an app, optionally narrowed to one warning, and lets the user
 * filter it by typing and open a response's detail. onShow binds the layout views and keeps the
 * launching intent. onHide wires the buttons and listeners, picks the app node whose APPURL is
 * used, and calls loadData. loadData fills the URL template, fetches in the background through
 * JsonRequestTask, and on success replaces the adapter with a new one built from the returned
 * array.
 */
package net.synero.shzh.warn;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYXXActivity extends BaseActivity {
	
	ListView listView;
	private EditText searchEdit;
	//加载条目数据
	JSONArray items;
	//适配器
	WarnListAdapter adapter;
	String type = "xy";

	private String warnId = "";

	// 打开本界面时传入的Intent
	private Intent intent;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject obj = (JSONObject) view.getTag();
			Intent intent = new Intent(XYXXActivity.this, YJDetailActivity.class);
			// Copying this activity's extras first carries any incoming warnid on to the detail
			// screen, where a non-empty warnid changes the top-right button; id and type are then
			// overwritten.
			intent.putExtras(getIntent());
			intent.putExtra("id", obj.optString("RESPID", ""));
			intent.putExtra("type", "xyone");
			intent.putExtra("app", appInfo.toString());
			intent.putExtra("yjname", obj.optString("ADNM", ""));
			startActivity(intent);
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The adapter is null until the first successful load, so typing earlier is ignored.
			if (adapter != null) {
				adapter.getFilter().filter(s.toString());
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
            Intent it = new Intent(XYXXActivity.this,
                    MainActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
	};
	
	private String url;
	final void loadData(){
		String thisUrl = url.replace("@type@", type)
		.replace("@id@", warnId);
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {

			ProgressDialog progressDialog;
			@Override
			public Object runInBackground(Object... params) {
				String url = (String)params[0];
				String[] result = JsonRequestTask.parseResponse(XYXXActivity.this, url);

				return result;
			}

			@Override
			public void onStart() {
				//显示加载进度的对话框
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] resultArray = (String[])result;
				progressDialog.dismiss();
				// Element 0 is read as a status; element 1 is the JSON body on success or the
				// message to show otherwise.
				if(resultArray[0].equals("success")){
					items = null;
					try {
						items = new JSONArray(resultArray[1]);
					} catch (Exception e) {
						// On unparseable data the list is still reset to empty, and the alert's
						// button retries the whole request.
						items = new JSONArray();
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData();

							}
						}).show();
					}
					adapter = new WarnListAdapter(XYXXActivity.this, items, type);
					
					listView.setAdapter(adapter);
				} else {
					showAlert(resultArray[1], new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData();

						}
					}).show();
				}
			}

			@Override
			public void onProgress(Object... params) {
				
			}
		});
		task.execute(thisUrl);
	}

	@Override
	public final void onOpen() {
		
	}
	
	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.warn_xy_main);
		listView = (ListView) findViewById(R.id.yj_detail_list);
		listView.setTextFilterEnabled(true);
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		
		showBackButton();
		showSettingButton();
		//把右上角的按钮显示为主页图标
		settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(itemClickListener);
		searchEdit.addTextChangedListener(textWatcher);

		warnId = intent.getStringExtra("id");
		
		warnId = warnId == null? "" : warnId.trim();
		
		JSONObject object = null;
		try {
			object = new JSONObject(appInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With a warning id, the title and URL come from the first APPNODE entry; without one,
		// they come from the copy of appInfo made above.
		if (!warnId.equals("")) {
			object = appInfo.optJSONArray("APPNODE").optJSONObject(0);
		}
		setTitle2(object.optString("APPNAME"));
		url = object.optString("APPURL");
		loadData();
	}
}
