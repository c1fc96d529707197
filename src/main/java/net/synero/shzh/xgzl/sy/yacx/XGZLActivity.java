/*
 * Lists downloadable files by category, with a search box and a drop-down to switch categories.
 * onShow binds the layout and views, and onHide wires the title bar and listeners, so onShow must
 * run first. onHide then reads the URL template and calls loadTypes, which fetches the categories,
 * builds the popup and loads the first category's files. loadFiles puts the category id into the
 * template and installs a fresh BwqListAdapter that searchWatcher filters by FILENAME. Tapping a
 * file passes the URL stored in its view tag to XGZLDetailActivity.
 */
package net.synero.shzh.xgzl.sy.yacx;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.adapter.OptionListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XGZLActivity extends BaseActivity {
	ListView fileListView;
	PopupWindow typePopup;

	BwqListAdapter adapter;
	EditText searchEdit;

	/**
	 * typeNames and typeIds are parallel arrays indexed by popup position, and both are rebuilt on
	 * each successful loadTypes.
	 */
	String[] typeNames;
	String[] typeIds;
	/**
	 * Remembered so the retry buttons in loadFiles can reload the same category.
	 */
	String selectedTypeId;
	String urlTemplate;

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public final void afterTextChanged(Editable s) {
			// The adapter is null until the first file list arrives, so keystrokes before that are
			// ignored.
			if (adapter != null) {
				adapter.getFilter().filter(s.toString());
			}
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	private View.OnClickListener typeButtonListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// typePopup exists only after loadTypes succeeds, so taps before then do nothing.
			if (typePopup != null && !typePopup.isShowing()) {
				typePopup.showAsDropDown(settingButton);
			}
		}
	};

	private AdapterView.OnItemClickListener typeItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView parent, View view,
				int position, long id) {
			// The position lines up with typeIds because the popup adapter was built from the same
			// arrays.
			selectedTypeId = typeIds[position];
			loadFiles(selectedTypeId);

			// The search box is offered only for the first category. Clearing its text fires
			// searchWatcher with an empty query on the adapter still installed, since loadFiles
			// finishes later.
			if (position == 0) {
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.setText("");
			} else {
				searchEdit.setVisibility(View.GONE);
			}

			typePopup.dismiss();
		}
	};

	private AdapterView.OnItemClickListener fileItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView parent, View view,
				int position, long id) {
			// The URL comes from the tag set in BwqListAdapter.getView, not from the adapter's
			// data.
			String url = (String) view.getTag();

			Intent intent = new Intent(XGZLActivity.this,
					XGZLDetailActivity.class);
			intent.putExtra("app", XGZLActivity.this.getAppNode(appInfo, 0));
			// Read back as "fileurl" in XGZLDetailActivity.onHide.
			intent.putExtra("fileurl", url);

			XGZLActivity.this.startActivity(intent);
		}
	};

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.xgzl);

		// 绑定视图
		fileListView = (ListView) findViewById(R.id.lvFile);
		// The watcher is attached here once per onShow, and it filters through whatever adapter is
		// current.
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.addTextChangedListener(searchWatcher);
		searchEdit.setHint("请输入预案的关键字");
	}

	@Override
	public final void onHide() {
		// 初始化控件
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();

		// 标题栏设置按钮 -- 预案分类下拉列表
		settingButton.setText(R.string.xgzlType);
		settingButton.setOnClickListener(typeButtonListener);

		// 预案项单击事件
		fileListView.setOnItemClickListener(fileItemListener);

		// 获取通用url
		urlTemplate = appInfo.optJSONArray("APPNODE").optJSONObject(0)
				.optString("APPURL");

		// Runs after urlTemplate is set, because a successful result calls loadFiles, which reads
		// it.
		loadTypes();
	}

	/**
	 * 下载预案分类
	 */
	final void loadTypes() {
		// The category list comes from the app's own APPURL, while file lists come from the first
		// node's URL.
		String url = appInfo.optString("APPURL");

		// 下载文件分类信息
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public final Object runInBackground(Object... objects) {
				String[] urls = (String[]) objects;

				// The result is used as a String array: element 0 is "success" or another code,
				// and element 1 holds the JSON text or an error message.
				return JsonRequestTask.parseResponse(XGZLActivity.this, urls[0]);
			}

			@Override
			public final void onStart() {
				// The dialog is created here and dismissed first in onResult, so it closes on both
				// the success and error branches.
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public final void onResult(Object result) {
				String result2[] = (String[]) result;
				progressDialog.dismiss();
				System.out.println(result2);

				if (result2[0].equals("success")) {
					try {
						JSONArray jsonArray = new JSONArray(result2[1]);
						int len = jsonArray.length();

						typeNames = new String[len];
						typeIds = new String[len];

						for (int i = 0; i < len; i++) {
							JSONObject obj = jsonArray.optJSONObject(i);
							typeNames[i] = obj.optString("TYPENAME");
							typeIds[i] = obj.optString("ID");
						}

						// 设置分类列表适配器
						OptionListAdapter typeListAdapter = new OptionListAdapter(
								XGZLActivity.this, typeNames, typeIds);

						// 构造分类弹窗
						showTypePopup(typeListAdapter);

						// 显示第一个分类中的预案文件
						if (len > 0) {
							XGZLActivity.this.selectedTypeId = typeIds[0];
							loadFiles(selectedTypeId);
						}

					} catch (JSONException e) {
						// The first listener only closes the alert; the second retries the whole
						// category load.
						createAlert(getString(R.string.dataparseerror),
								R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadTypes();
									}
								}).show();
					}
				} else {
					createAlert(result2[1], R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadTypes();
								}
							}).show();
				}
			}

			@Override
			public final void onProgress(Object... objects) {
			}

		});

		task.execute(new String[] { url });
	}

	/**
	 * 下载预案文件列表
	 */
	private void loadFiles(String typeId) {
		// Every placeholder occurrence is replaced; for example, "list?dept=@deptid@" with typeId
		// "12" becomes "list?dept=12".
		String url = urlTemplate.replace("@deptid@", typeId);

		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			@Override
			public final Object runInBackground(Object... objects) {
				String[] urls = (String[]) objects;
				return JsonRequestTask.parseResponse(XGZLActivity.this,
						urls[0]);
			}

			@Override
			public final void onStart() {
			}

			@Override
			public final void onResult(Object result) {
				String result2[] = (String[]) result;
				String resultCode = result2[0];
				System.out.println("result: " + resultCode);
				if (resultCode.equals("success")) {
					try {
						JSONArray jsonArray = new JSONArray(result2[1]);
						// Each load builds a new adapter with its own original copy, so the search
						// covers only this category.
						adapter = new BwqListAdapter(XGZLActivity.this,
								jsonArray);
						fileListView.setAdapter(adapter);
						// Only FILENAME is searched.
						adapter.setSearchKeys("FILENAME");
					} catch (JSONException e) {
						createAlert(getString(R.string.dataparseerror),
								R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Retries with selectedTypeId, which both callers set
										// before calling loadFiles.
										loadFiles(selectedTypeId);
									}
								}).show();
					}
				} else {
					createAlert(result2[1], R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadFiles(selectedTypeId);
								}
							}).show();
					// Alongside the alert, an empty adapter replaces the list so the previous
					// category's files don't stay visible and the adapter is never left null.
					JSONArray jsonArray = new JSONArray();
					adapter = new BwqListAdapter(XGZLActivity.this, jsonArray);
					fileListView.setAdapter(adapter);
				}
			}

			@Override
			public final void onProgress(Object... values) {
			}
		});

		task.execute(new String[] { url });
	}

	/**
	 * 构造预案分类弹窗
	 */
	protected final void showTypePopup(OptionListAdapter adapter) {
		// 构造分类列表
		View popupView = View.inflate(this, R.layout.image_popwin, null);
		// The width comes from a dimension resource, and the height wraps the category list.
		PopupWindow popup = new PopupWindow(popupView,
				getResources().getDimensionPixelSize(R.dimen.picpop_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is needed for outside touches and Back to dismiss a PopupWindow.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		ListView listType = (ListView) popupView.findViewById(R.id.lvListType);
		listType.setOnItemClickListener(typeItemListener);
		listType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listType.setAdapter(adapter);
		if (adapter.getCount() > 0) {
			// Checks the first row, matching loadTypes loading typeIds[0] by default.
			listType.setItemChecked(0, true);
		}
		// With exactly one category the switch button is hidden; with zero or several it is shown.
		if (adapter.getCount() == 1) {
			settingButton.setVisibility(View.GONE);
		} else {
			settingButton.setVisibility(View.VISIBLE);
		}
		// Each call replaces the previous popup, and both typeButtonListener and typeItemListener
		// use this reference.
		typePopup = popup;
	}
}
