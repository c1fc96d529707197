/*
 * Shows reservoirs grouped in an expandable list, with a search box that narrows each group by
 * reservoir name. onShow binds the views; onHide wires the title, home button, listeners and data
 * URL, then calls loadData, which fetches a JSON object into the data field. Every render builds a
 * fresh adapter from that object: SkcxXhstAdapter when appInfo's APPEXT sets VALUE_KEY to Xhst,
 * otherwise SkcxGroupAdapter. Tapping a child opens the detail screen with the reservoir's ID and
 * name.
 */
package net.synero.shzh.gqcx.chenzhou;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import net.synero.exview.widget.ExpandViewListEx;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.gqcx.GQDetailActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;

public class SKCXActivity extends BaseActivity {
	ExpandViewListEx listView;
	private EditText searchEdit;
	private String appUrl;
	/**
	 * Full, unfiltered response object; each search rebuilds the adapter from it, so filtering
	 * never loses records.
	 */
	JSONObject data;
	// 库容字段的关键字，默认为FLDCP
	String capacityKey = "FLDCP";

	BaseExpandableListAdapter adapter;

	/**
	 * 列表元素的点击监听
	 */
	private OnChildClickListener childClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			// 打开详情页面
			JSONObject clickItem = (JSONObject) v.getTag();
			Intent intent = new Intent(SKCXActivity.this, GQDetailActivity.class);
			// Caller's extras are copied first, so the keys added next replace any with the same
			// name.
			intent.putExtras(getIntent());
			intent.putExtra("id", clickItem.optString("ID", ""));
			// Only the first APPNODE entry is forwarded, as a JSON string.
			intent.putExtra("app", appInfo.optJSONArray("APPNODE").optJSONObject(0).toString());
			intent.putExtra("gqname", clickItem.optString("RSNM", ""));
			startActivity(intent);
			// Returning false reports the click as not handled.
			return false;
		}
	};

	/**
	 * 搜索框内容变化监听
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			// Until a load has set data there is nothing to filter, so keystrokes are ignored.
			if (data == null) {
				return;
			}
			// 根据配置决定使用哪种适配器
			JSONObject appcfg = appInfo.optJSONObject("APPEXT");
			if (appcfg != null) {
				String w = appcfg.optString("VALUE_KEY", "");
				// Example: VALUE_KEY Xhst picks SkcxXhstAdapter; any other value, including a
				// missing key read as an empty string, picks SkcxGroupAdapter.
				if (w.equals("Xhst")) {
					adapter = new SkcxXhstAdapter(SKCXActivity.this, data, editable.toString());
				} else {
					adapter = new SkcxGroupAdapter(SKCXActivity.this, data, editable.toString());
				}
			} else {// 当没有配置项时默认为FLDCP列表显示
				adapter = new SkcxGroupAdapter(SKCXActivity.this, data, editable.toString());
			}
			// 重新写入适配器
			listView.setAdapter(adapter);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};

	/**
	 * 主页点击事件监听
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SKCXActivity.this.finish();
			Intent intent = new Intent(SKCXActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SKCXActivity.this.startActivity(intent);
		}
	};

	/**
	 * 加载数据
	 */
	void loadData() {
		// 获取数据的URL
		String url = appUrl;
		// 新建异步任务进行加载
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... paramArrayOfObject) {
				String[] args = (String[]) paramArrayOfObject;
				return JsonRequestTask.parseResponse(SKCXActivity.this, args[0]);
			}

			@Override
			public void onStart() {
				// 显示载入对话框
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object paramObject) {
				// resultArr[0] is the status, and resultArr[1] is the JSON text on success or the
				// message to show otherwise.
				String[] resultArr = (String[]) paramObject;
				// 关闭对话框
				progressDialog.dismiss();
				// 结果解析显示
				if (resultArr[0].equals("success")) {
					data = null;
					try {
						// 尝试解析JSON为对象
						data = new JSONObject(resultArr[1]);
					} catch (Exception e) {
						// An empty object has no GROUPS or GROUPSITEM, so the adapter reports zero
						// groups and the list is blank behind the alert.
						data = new JSONObject();
						// 提示JSON解析出错，并重新进行加载数据
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						}).show();
					}
					// 根据配置决定使用哪种适配器
					JSONObject appcfg = appInfo.optJSONObject("APPEXT");
					if (appcfg != null) {
						String w = appcfg.optString("VALUE_KEY", "");
						if (w.equals("Xhst")) {
							// A null filter text makes the adapter show every record unfiltered.
							adapter = new SkcxXhstAdapter(SKCXActivity.this, data, null);
						} else {
							adapter = new SkcxGroupAdapter(SKCXActivity.this, data, null);
						}
					} else {// 当没有配置项时默认为FLDCP列表显示
						adapter = new SkcxGroupAdapter(SKCXActivity.this, data, null);
					}
					// 将结果设定为适配器内容
					listView.setAdapter(adapter);
				} else {
					// 弹出提示对话框显示错误，并重新加载数据
					showAlert(resultArr[1], new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each retry runs a new JsonRequestTask with its own loading dialog.
							loadData();
						}
					}).show();
				}

			}

			@Override
			public void onProgress(Object... paramArrayOfObject) {

			}
		}).execute(new String[] { url });
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// 设置当前的显示视图
		setContentView(R.layout.gq_sk_main);
		// 获取列表控件对象
		listView = (ExpandViewListEx) findViewById(R.id.gq_sk_list);
		// 获取搜索框控件对象
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
	}

	/**
	 * Depends on onShow having assigned listView and searchEdit first.
	 */
	@Override
	public final void onHide() {
		// 设置标题为应用的名称
		setTitle2(appInfo.optString("APPNAME"));
		// 显示返回按钮
		showBackButton();
		showSettingButton();
		// 将配置按钮设定为主页样式
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(backClickListener);
		// 列表元素的点击监听
		listView.setOnChildClickListener(childClickListener);
		// 搜索框内容变化提醒
		searchEdit.addTextChangedListener(searchWatcher);
		// 读取数据的URL
		appUrl = appInfo.optString("APPURL");
		// 修改搜索框显示文字
		searchEdit.setHint(R.string.searchbyskname);
		// 加载数据
		loadData();
	}

}
