/*
 * Shows a searchable list of rivers and opens a detail screen for the one tapped. onShow binds the
 * layout's list and search box, then onHide wires the title, home button, listeners and the data
 * URL from appInfo, and calls loadData. loadData fetches JSON through JsonRequestTask and builds
 * an HlcxListAdapter from the returned array. Typing in the search box filters that adapter, and
 * tapping a row reads the row's JSON tag to pass its ID and name on.
 */
package net.synero.shzh.gqcx.chenzhou;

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
import net.synero.shzh.gqcx.GQDetailActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 河流查询
 */
public class HLCXActivity extends BaseActivity {

	ListView listView;
	private EditText searchEdit;
	private String appUrl;
	/**
	 * Null until the first load result arrives; the search watcher checks for this.
	 */
	HlcxListAdapter adapter;

	/**
	 * 列表元素的点击监听
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView adapterView, View view, int id, long offset) {

			// The tag is the row's JSONObject, set by HlcxListAdapter.getView; ID and RVNM fall
			// back to an empty string when absent.
			JSONObject clickItem = (JSONObject) view.getTag();
			Intent intent = new Intent(HLCXActivity.this, GQDetailActivity.class);
			// The caller's extras are copied first, so the keys added next replace any with the
			// same name.
			intent.putExtras(getIntent());
			intent.putExtra("id", clickItem.optString("ID", ""));
			// Passes only the first APPNODE entry, serialized as a JSON string.
			intent.putExtra("app", appInfo.optJSONArray("APPNODE").optJSONObject(0).toString());
			intent.putExtra("gqname", clickItem.optString("RVNM", ""));
			startActivity(intent);
		}
	};

	/**
	 * 搜索框内容变化监听
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			// Typing before any data has loaded is ignored, as no adapter exists yet.
			if (adapter != null) {
				adapter.getFilter().filter(editable);
			}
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
			HLCXActivity.this.finish();
			Intent intent = new Intent(HLCXActivity.this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
			// above it in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			HLCXActivity.this.startActivity(intent);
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
				// The URL passed to execute arrives as args[0]; the result is a String array whose
				// first item is the status and second the payload or error message.
				return JsonRequestTask.parseResponse(HLCXActivity.this, args[0]);
			}

			@Override
			public void onStart() {
				// 显示载入对话框
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object paramObject) {
				String[] resultArr = (String[]) paramObject;
				// 关闭对话框
				progressDialog.dismiss();
				// 结果解析显示
				if (resultArr[0].equals("success")) {
					JSONArray array = null;
					try {
						// 尝试解析JSON为数组对象
						array = new JSONArray(resultArr[1]);
					} catch (Exception e) {
						// On a parse failure the list is still rebuilt, but from an empty array,
						// so it shows no rows while the alert offers a reload.
						array = new JSONArray();
						// 提示JSON解析出错，并重新进行加载数据
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Pressing the alert button starts a fresh request with its own
								// loading dialog.
								loadData();
							}
						}).show();
					}
					// 将结果设定为适配器内容
					adapter = new HlcxListAdapter(HLCXActivity.this, array);
					listView.setAdapter(adapter);

				} else {
					// 弹出提示对话框显示错误，并重新加载数据
					showAlert(resultArr[1], new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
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
		setContentView(R.layout.gq_hl_main_cz);
		// 获取列表控件对象
		listView = (ListView) findViewById(R.id.gq_detail_list);
		// 打开文本的过滤特性
		listView.setTextFilterEnabled(true);
		// 获取搜索框控件对象
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
	}

	/**
	 * Must run after onShow, since it uses listView and searchEdit assigned there.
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
		listView.setOnItemClickListener(itemClickListener);
		// 搜索框内容变化提醒
		searchEdit.addTextChangedListener(searchWatcher);
		// 读取数据的URL
		appUrl = appInfo.optString("APPURL");
		// 修改搜索框显示文字
		searchEdit.setHint(R.string.searchbybsnm);
		// 加载数据
		loadData();
	}
}
