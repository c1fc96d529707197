/*
 * Lists document files grouped by type. onShow inflates the layout; onHide sets up the header and
 * listeners, keeps the "@deptid@" file-list template from the first APPNODE and calls
 * loadFileList. loadFileList fetches the types (TYPENAME/ID), builds the type popup and loads the
 * first type's files. Picking a type in the popup calls loadFiles, which fills the list through
 * FileListAdapter. Tapping a file opens XGZLDetailActivity with that file's URL. selectedTypeId is
 * shared so retry dialogs reload the latest type, and every failure shows a cancel/retry alert.
 */
package net.synero.shzh.xgzl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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
	private View.OnClickListener typeButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// typePopup stays null until a type list has loaded, so earlier taps are ignored.
			if(typePopup != null){
				if(!typePopup.isShowing()){
					typePopup.showAsDropDown(settingButton);
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener typeItemClickListener = new AdapterView.OnItemClickListener() {
		
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The position indexes typeIds directly, because the popup adapter was built from
			// typeNames and typeIds in the same order.
			String deptid = typeIds[position];
			// Kept so a retry after a failed load asks for this type again.
			selectedTypeId = deptid;
			loadFiles(deptid);
			typePopup.dismiss();
		}
	};
	
	private AdapterView.OnItemClickListener fileItemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The URL is the tag that FileListAdapter.getView set on the row.
			String fileurl = (String) view.getTag();
			Intent intent = new Intent(XGZLActivity.this, XGZLDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			// XGZLDetailActivity.onHide reads this "fileurl" extra and loads it in its WebView.
			intent.putExtra("fileurl", fileurl);
			startActivity(intent);
		}
	};
	
	String detailUrl;
	ListView fileListView;
	String[] typeNames;
	String[] typeIds;
	PopupWindow typePopup;
	String selectedTypeId;
	
	@Override
	public void onOpen() {
		
	}

	@Override
	public void onClose() {
		
	}
	
	/**
	 * 函数描述：点击切换后的列表
	 */
	private void loadFiles(String deptid){
		// For example, "files?d=@deptid@" with deptid "12" gives "files?d=12".
		String url = detailUrl.replace("@deptid@", deptid);
		System.out.println(url);
		
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(XGZLActivity.this, url);
			}
			
			@Override
			public void onResult(Object result) {
				String[] results = (String[]) result;
				String flag = results[0];
				System.out.println("result: " + flag);
				
				if(flag.equals("success")){
					try {
						JSONArray files = new JSONArray(results[1]);
						FileListAdapter fileListAdapter = new FileListAdapter(XGZLActivity.this, files);
						// The new adapter replaces the previous list in full.
						fileListView.setAdapter(fileListAdapter);
						
					} catch (JSONException e) {
						AlertDialog errorDialog = createAlert(getString(R.string.dataparseerror), R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The retry uses the current selectedTypeId, so a type chosen in
								// the meantime wins.
								loadFiles(selectedTypeId);
							}
						});
						errorDialog.show();
					}
				}else{
					AlertDialog errorDialog = createAlert(results[1], R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadFiles(selectedTypeId);
						}
					});
					errorDialog.show();
				}
				
			}
			
			@Override
			public void onProgress(Object... next) {
			}
		});
		task.execute(url);
	}

	/**
	 * 函数描述：加载列表
	 */
	final void loadFileList() {
		// The types come from the app's own APPURL. File lists use the node template in detailUrl.
		String url = appInfo.optString("APPURL");

		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(XGZLActivity.this, url);
			}

			@Override
			public void onProgress(Object... next) {
			}

			@Override
			public void onResult(Object result) {
				String[] results = (String[]) result;
				progressDialog.dismiss();
				System.out.println(results);
				if (results[0].equals("success")) {
					try {
						JSONArray types = new JSONArray(results[1]);
						final int TYPE_COUNT = types.length();
						// Replaced on each load as parallel arrays: typeNames[i] and typeIds[i]
						// describe the same type.
						typeNames = new String[TYPE_COUNT];
                        typeIds = new String[TYPE_COUNT];

						for (int i = 0; i < TYPE_COUNT; ++i) {
							JSONObject type = types.optJSONObject(i);
							typeNames[i] = type.optString("TYPENAME");
							typeIds[i] = type.optString("ID");
						}

						OptionListAdapter typeListAdapter = new OptionListAdapter(
								XGZLActivity.this, typeNames, typeIds);
						showTypePopup(typeListAdapter);

						// 默认加载第一个类型的文件列表
						if (TYPE_COUNT > 0) {
							// selectedTypeId is set before loading so a retry of this first load
							// targets the same type.
							selectedTypeId = typeIds[0];
							loadFiles(selectedTypeId);
						}

					} catch (JSONException e) {
						AlertDialog errorDialog = createAlert(getString(R.string.dataparseerror), R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The retry repeats the whole type request, which then reloads the
								// first type's files.
								loadFileList();
							}
						});
						errorDialog.show();
					}
				} else {
					AlertDialog errorDialog = createAlert(results[1], R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadFileList();
								}
							});
					errorDialog.show();
				}

			}
		});
		task.execute(url);
	}

	@Override
	public void onShow() {
		setContentView(R.layout.xgzl);
		// onHide uses fileListView, so this assignment must come first.
		fileListView = (ListView) findViewById(R.id.lvFile);
	}
	
	@Override
	public void onHide() {

		setTitle2(appInfo.optString("APPNAME"));
		// back show
		showBackButton();
		settingButton.setText(R.string.xgzlType);
		settingButton.setOnClickListener(typeButtonClickListener);
		fileListView.setOnItemClickListener(fileItemClickListener);

		JSONArray nodes = appInfo.optJSONArray("APPNODE");
		JSONObject node = nodes.optJSONObject(0);
		// The file template must be set before loadFileList, whose first-type load reads it.
		detailUrl = node.optString("APPURL");

		loadFileList();
	}

	protected void showTypePopup(OptionListAdapter typeListAdapter) {
		View popLayout = View.inflate(this, R.layout.image_popwin, null);
		
		// Each call creates a fresh popup, which replaces any earlier one.
		typePopup = new PopupWindow(popLayout,getResources().getDimensionPixelSize(R.dimen.picpop_width),LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touching outside the popup dismisses it.
		typePopup.setBackgroundDrawable(new BitmapDrawable());
		typePopup.setFocusable(true);
		typePopup.setOutsideTouchable(true);
		ListView typeListView = (ListView) popLayout.findViewById(R.id.lvListType);
		typeListView.setOnItemClickListener(typeItemClickListener);
		typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		typeListView.setAdapter(typeListAdapter);
		if(typeListAdapter.getCount() > 0){
			// Checking row 0 matches the first type that loadFileList loads by default.
			typeListView.setItemChecked(0, true);
		}
		// With exactly one type the switch button is hidden; with zero or several it stays
		// visible.
		if(typeListAdapter.getCount() == 1){
			settingButton.setVisibility(View.GONE);
		}else{
			settingButton.setVisibility(View.VISIBLE);
		}
	}

}
