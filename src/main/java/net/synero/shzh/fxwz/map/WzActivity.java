/*
 * Lists the records for one id passed in the starting Intent and opens WzDetailActivity for a
 * tapped row. onShow sets the layout, keeps the Intent and finds the list and search box, and
 * onHide, which needs all three, must come after it. onHide sets the title from gqname, turns the
 * setting button into a home button, attaches the listeners and calls loadData. loadData
 * substitutes the id into APPURL, fetches in the background and installs a WzAdapter when the
 * array is non-empty. Search text goes to the adapter's filter.
 */
package net.synero.shzh.fxwz.map;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;

public class WzActivity extends BaseActivity
{
	private Intent intent;
	private String id;
	ListView listView;
	WzAdapter adapter;
	private String url;

	private EditText searchEdit;
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Ignored until a non-empty result has created the adapter.
		public void afterTextChanged(Editable s) {
			if (adapter != null) {
				adapter.getFilter().filter(s);
			}
		}
	};
	
	// 列表项的点击处理
	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(WzActivity.this, WzDetailActivity.class);
			// Copies every extra of this screen's Intent, then overrides id and gqname with the
			// row's values.
			intent.putExtras(getIntent());
			// The id extra carries the whole record as JSON text, stored by WzAdapter under
			// R.id.value, and WzDetailActivity parses the fields back out of it.
			intent.putExtra("id" , view.getTag(R.id.value).toString()); // 参数为详细信息
			intent.putExtra("gqname", view.getTag(R.id.name).toString()); // 参数为名称
			startActivity(intent);
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			// Finishing first removes this screen, and CLEAR_TOP then closes any screens above an
			// existing MainActivity in the task.
			finish();
			Intent intent = new Intent(WzActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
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
		setContentView(R.layout.wz_d_main); // 设置页面布局
		intent = getIntent(); // 获取意图数据
		listView = (ListView) findViewById(R.id.gq_detail_list); // 获取页面列表
		listView.setTextFilterEnabled(true);
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
	}
	
	@Override
	public final void onHide()
	{
		setTitle2(intent.getStringExtra("gqname")); // 设置标头
		showBackButton(); // 显示返回键
		showSettingButton();
		// Clearing the text leaves only the home drawable as the button face.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(clickListener); //设置监听事件
		listView.setOnItemClickListener(itemClickListener); // 列表项添加监听点击事件
		searchEdit.addTextChangedListener(textWatcher);
		// String.replace rejects a null replacement, so the Intent must carry an id extra or
		// loadData throws.
		id = intent.getStringExtra("id"); // 取当前实例化ID
		url = appInfo.optString("APPURL"); // 取URL
		loadData(); // 取数据
	}
	
	void loadData()
	{
		// 取URL(ID)
		String myUrl = this.url.replace("@id@", id);
		JsonRequestTask request = new JsonRequestTask().setCallback(new TaskCallback() { // 请求JSON
			ProgressDialog progressDialog;
			
			public Object runInBackground(Object... params) {
				String[] data = (String[]) params;
				return JsonRequestTask.parseResponse(WzActivity.this, data[0]);
			}
			
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
			
			public void onProgress(Object... params) {
			}
			
			public void onResult(Object result) {
				String[] parts = (String[]) result;
				progressDialog.dismiss();
				if (parts[0].equals("success")) {
					JSONArray list = null;
					try {
						list = new JSONArray(parts[1]);
					} catch (Exception e) {
						list = new JSONArray();
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						}).show();
					}
					// An empty or unparseable result leaves the previous adapter, if any, in place
					// instead of clearing the list.
					if (list.length() > 0) {
						adapter = new WzAdapter(WzActivity.this, list); // 为列表增加内容
						listView.setAdapter(adapter);
					}
				}
				else {
					// Any non-success status shows parts[1], and confirming repeats the request
					// with the same id.
					showAlert(parts[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					}).show();
				}
			}
		});
		request.execute(myUrl);
	}
}
