package net.synero.shzh.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import net.synero.exview.gridview.CircleFlow;
import net.synero.exview.gridview.HGridView;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.update.UpdateTask;
import net.synero.util.FileOpener;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private HGridView menuGrid;
	private CircleFlow circleFlow;
	private JSONObject appConfig;
	private String applicationName;
	private JSONArray nodes;

	@Override
	public void onOpen() {
		// Logout path: clears the stored preferences, including the map URL, before going back to
		// login.
		boolean zuxiao = getIntent().getBooleanExtra("zuxiao", false);
		if(zuxiao){
			ShzhCommon.saveStringPref(this, "KEY_TFLJ", "");
			ShzhCommon.saveStringPref(this, "KEY_TFLJ_LS", "");		
			ShzhCommon.saveStringPref(this, "AREA_MAP_FILE", "");
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			intent.putExtra("zuxiao", true);
			// CLEAR_TOP drops activities above an existing login screen so back does not return
			// here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MainActivity.this.finish();
		}
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {
		setContentView(R.layout.menu);
		menuGrid = (HGridView) findViewById(R.id.menu_gridview);
		circleFlow = (CircleFlow) findViewById(R.id.menu_circle);
		// Grid shows 3 rows by 4 columns, 12 menu icons per page.
		menuGrid.rowNum = 3;
		menuGrid.colNum = 4;
		
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The tag is the app JSON set by MenuAdapter.getView.
				ShzhCommon.openApp((JSONObject) view.getTag(), MainActivity.this);
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(tag, "dm.density="+dm.density+
				" dm.widthPixels="+dm.widthPixels+
				" dm.heightPixels="+dm.heightPixels+
				" dm.densityDpi="+dm.densityDpi+
				" dm.scaledDensity="+dm.scaledDensity);
	}

	@Override
	public void onHide() {
		// Builds the menu, the update progress handler, and starts the contact download.
		appConfig = ShzhCommon.getCurApp(this);
		applicationName = appConfig.optString("APPLICATION", "");
		nodes = appConfig.optJSONArray("APPS");
		setTitle2(applicationName);
		final MenuAdapter menuAdapter = new MenuAdapter(MainActivity.this, appConfig);
		menuGrid.setGridAdapter(menuAdapter);
		menuGrid.setCircleFlow(circleFlow);
		progressHandler = new Handler(){
			public void handleMessage(Message msg) {
				// what 1 shows a dialog builder passed in obj; what 2 reports update progress from
				// the bundle.
				switch (msg.what) {
					case 1:
						if (msg.obj instanceof AlertDialog.Builder) {
							try {
								((AlertDialog.Builder)msg.obj).show();
							} catch (Exception e) {
							}
						}
						
						break;
					case 2:
						int total = msg.getData().getInt("total");
						String message = msg.getData().getString("message");
						int iserror = msg.getData().getInt("iserror");
						if(iserror == 1){
							// An error with an empty message is ignored and the dialog stays open.
							if(!message.equals("")){
								removeDialog(1);
								updateTask.cancel();
								new AlertDialog.Builder(MainActivity.this)
		            				.setTitle("更新文件下载")
		            				.setMessage("更新文件下载失败,"+message)
		            				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            					@Override
		            					public void onClick(DialogInterface dialog, int which) {
		            						removeDialog(1);
		            					}
		            				}).show();
							}
						}
						else{
							if (progressDialog != null) {
								progressDialog.setMessage(message);
								progressDialog.setProgress(total);
								// At 100 percent the downloaded apk is opened and this activity
								// closes.
								if (total >= 100) {
									removeDialog(1);
									updateTask.cancel();
									FileOpener.openFile(apkPath, MainActivity.this);
									MainActivity.this.finish();
								}	
							}
						}
						
						break;
				}
			};
		};
        Intent intent = new Intent(this,
                DownloadService.class);
        // The contact download starts only when a "txl2" app is among the stored nodes.
        JSONObject txl2app = ShzhCommon.findAppByCode(nodes, "txl2");
        if(txl2app != null) {
            // Passes APPEXT as a string; the service parses it as JSON and reads GROUP, PERSON and
            // the root id from it.
            intent.putExtra("ext", txl2app.optString("APPEXT"));
            intent.putExtra("redownload", false);
            startService(intent);
        }
	}

	ProgressDialog progressDialog;
	private Handler progressHandler;
	private String updateUrl;
	UpdateTask updateTask;
	String apkPath;
	/**
	 * Dialog id 1 both shows the progress dialog and starts the update download, so showDialog(1)
	 * starts one download.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.setTitle("请稍候...");
				progressDialog.setMessage("开始下载更新文件...");
				progressDialog.setCancelable(true);
		        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (updateTask != null) {
							new AlertDialog.Builder(MainActivity.this)
		            				.setTitle("下载更新文件")
		            				.setMessage("更新文件下载中，确定要取消下载吗？")
		            				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            					@Override
		            					public void onClick(DialogInterface dialog, int which) {
		            						updateTask.cancel();
		            						updateTask.interrupt();
		    								updateTask = null;
		            						removeDialog(1);
		            					}
		            				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            					@Override
		            					public void onClick(DialogInterface dialog, int which) {
		            						// Cancel closed the dialog, so choosing to keep going
		            						// reopens it.
		            						showDialog(1);
		            					}
		            				})
		            				.show();
						}
					}
				});
		        // updateUrl is never assigned in this class, so it is null here unless set
		        // elsewhere.
		        apkPath = FileOpener.getSavePath(updateUrl);
		        updateTask = new UpdateTask(this, progressHandler, updateUrl, apkPath);
		        updateTask.start();
		        break;
		}
		return progressDialog;
	}
}
