/*
 * Screen that shows the current app name and version and checks a server for a newer release. The
 * button starts a background thread that performs an HTTP GET to the app's APPURL or a fallback
 * address and parses a JSON reply with STATU and RESULT (UPDATEURL, VERSIONNAME, VERSIONCODE,
 * MSG). It asks AppVersion.isUpdateNeeded for a verdict. Every dialog the thread wants to show is
 * posted as an AlertDialog.Builder through handler with what 1, so handler, created in onShow,
 * must exist before a check runs. Accepting an update calls showDialog(1); onCreateDialog then
 * builds the progress dialog and starts an UpdateTask whose what 2 reports drive progress, errors
 * and installation.
 */
package net.synero.shzh.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.FileOpener;
import net.synero.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateActivity 系统需要更新检测界面
 * 
 */
public class UpdateActivity extends BaseActivity {
	// 显示当前系统名称
	private TextView systemNameView;
	// 系统服务器更新检测按钮
	Button updateButton;
	// 当前系统的版本
	TextView versionView;
	// 当前系统的版本名称
	private String versionName;
	// 当前系统的版本号
	private int versionCode;
	// 系统更新检测时，服务返回JSON格式的详细信息
	String serverResponse;
	// 系统更新下载地址
	String updateUrl;

	/**
	 * Static, so the field is shared by all instances; it is set to null after each dismiss so
	 * later branches skip a second dismiss.
	 */
	static ProgressDialog checkDialog = null;
	// 消息处理通知对象
	Handler handler;
	// 安装程序的存储地址保存
	String savePath;
	// 安装程序更新下载的进度框
	ProgressDialog downloadDialog;

	// 请求更新应用版本检测
	UpdateTask updateTask;
	// 系统更新按钮鼠标单击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btupdate:
				// Cleared before each check so an earlier reply or address cannot leak into this
				// one.
				serverResponse = "";
				updateUrl = "";
				checkDialog = new ProgressDialog(UpdateActivity.this);
				checkDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				checkDialog.setTitle("请稍等片刻...");
				checkDialog.setMessage("系统正在检测更新...");
				checkDialog.setCancelable(true);
				checkDialog.show();

				// The request runs off the UI thread; results reach the screen only through
				// handler.
				new Thread() {// 创建一个单独的线程对象
					public void run() {
						// appInfo comes from the base activity; an empty APPURL falls back to the
						// built-in address.
						String appUrl = appInfo.optString("APPURL", "");
						if (appUrl.equals("")) {
							appUrl = "http://update.example:45043/AppUpdate/SHZH/update.aspx";
						}
						// 向服务器请求系统的更新信息
						serverResponse = HttpUtils.get(appUrl);

						// A non-empty HttpUtils.errorMessage marks the request as failed, and its
						// text is shown as is.
						if (!HttpUtils.errorMessage.equals("")) {
							if (checkDialog != null) {
								checkDialog.dismiss();
								checkDialog = null;
							}
							Message msg = new Message();
							AlertDialog.Builder messageDialog = new AlertDialog.Builder(
									UpdateActivity.this).setTitle("系统检测更新信息")
									.setMessage(HttpUtils.errorMessage)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
												}
											});
							msg.obj = messageDialog;
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							if (checkDialog != null) {
								checkDialog.dismiss();
								checkDialog = null;
							}
							String version = "";
							String code = "";
							String updateMsg = "";
							// An empty reply with no error ends the check silently after the
							// spinner is closed.
							if (!serverResponse.equals("")) {
								try {
									JSONObject json = new JSONObject(serverResponse);

									JSONObject result = json.optJSONObject("RESULT");
									String statu = json.optString("STATU");

									// Fields are read only when STATU equals success ignoring
									// case; otherwise version and code stay empty when passed to
									// isUpdateNeeded.
									if (statu.equalsIgnoreCase("success")) {
										updateUrl = result.optString("UPDATEURL");
										version = result.optString("VERSIONNAME");
										code = result.optString("VERSIONCODE");
										updateMsg = result.optString("MSG");
									}
								} catch (JSONException ex) {
									ex.toString();
									ex.printStackTrace();
								}
								// 判断服务器的版本是否比当前版本新
								boolean hasNewVersion = AppVersion.isUpdateNeeded(UpdateActivity.this,
										version, code);
								// With no newer version, confirming the notice closes the
								// activity.
								if (!hasNewVersion) {
									Message msg = new Message();
									@SuppressWarnings("deprecation")
									AlertDialog.Builder messageDialog = new AlertDialog.Builder(
											UpdateActivity.this).setTitle("系统检测更新信息")
											.setMessage("您当前的系统已经是最新的版本。")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															finish();
														}
													});
									msg.obj = messageDialog;
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									@SuppressWarnings("deprecation")
									AlertDialog.Builder messageDialog = new AlertDialog.Builder(
											UpdateActivity.this)
											.setTitle("系统检测更新信息")
											.setMessage(
													updateMsg.equals("") ? "发现有升级版本."
															: "发现有升级版本，更新内容:\n" + updateMsg)
											.setPositiveButton("更新",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															updateUrl = UpdateActivity.this.updateUrl;
															// showDialog calls onCreateDialog only while dialog
															// 1 is not yet created, which is why the code calls
															// removeDialog(1) before a new download can start.
															showDialog(1);
														}
													}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											});

									msg.obj = messageDialog;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}
						}
					}
				}.start(); // 启动线程
				break;
			}
		}
	};
	DownloadErrorListener errorListener = new DownloadErrorListener() {
	};
	// 文件下载完成回调执行方法
	DownloadCallback callback = new DownloadCallback() {
		@Override
		public void onResult(Object... result) {
			// 直接安装升级文件
			FileOpener.openFile((String) result[0], UpdateActivity.this);
			UpdateActivity.this.finish();
		}
	};
	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
		// The update button is wired here, not in onShow.
		updateButton.setOnClickListener(clickListener);
	}

	@Override
	public void onShow() {
		setContentView(R.layout.update);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		systemNameView = (TextView) findViewById(R.id.tvsystemname);
		updateButton = (Button) findViewById(R.id.btupdate);
		versionView = (TextView) findViewById(R.id.tvver);
		versionName = AppVersion.getVersionName(this);
		versionCode = AppVersion.getVersionCode(this);
		// For example, name 1.2 with code 5 shows 当前版本：1.2.5.
		String version = "当前版本：" + versionName + "." + versionCode;
		versionView.setText(version);
		// 请求当前应用信息
		JSONObject currentApp = ShzhCommon.getCurApp(this);
		// 显示当前系统名称
		systemNameView.setText(currentApp.optString("APPLICATION", ""));
		// Handler() binds to the looper of the thread running onShow, so handleMessage runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof AlertDialog.Builder) {
						((AlertDialog.Builder) msg.obj).show();
					}
					break;
				// what 2 carries a Bundle with total as a percentage, message as text and iserror
				// set to 1 on failure.
				case 2:
					int total = msg.getData().getInt("total");
					String message = msg.getData().getString("message");
					int iserror = msg.getData().getInt("iserror");
					// 如果系统更新安装文件下载异常
					if (iserror == 1) {
						// An error report with empty text is ignored and leaves the dialog and
						// task as they are.
						if (!message.equals("")) {
							removeDialog(1);
							updateTask.cancel();

							AlertDialog.Builder messageDialog = new AlertDialog.Builder(
									UpdateActivity.this).setTitle("更新文件下载")
									.setMessage("更新文件下载失败," + message)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													removeDialog(1);
												}
											});
							messageDialog.show();
						}
					} else {
						if (downloadDialog != null) {
							downloadDialog.setMessage(message);
							downloadDialog.setProgress(total);
							// A total of 100 or more counts as complete: the dialog is removed,
							// the task cancelled and the file at savePath opened for installation.
							if (total >= 100) {
								removeDialog(1);
								updateTask.cancel();
								// 安装升级文件
								FileOpener.openFile(savePath, UpdateActivity.this);
								finish();
							}
						}
					}
					break;
				}
			}
		};
	}

	@Override
	public void onHide() {
		showBackButton();
		setTitle2(appInfo.optString("APPNAME"));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Built only for id 1; any other id returns whatever downloadDialog currently holds.
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setProgress(0);
			downloadDialog.setTitle("请稍候...");
			downloadDialog.setMessage("开始下载更新文件...");
			downloadDialog.setCancelable(true);
			// Cancelling the progress dialog asks for confirmation; choosing 取消 calls
			// showDialog(1) again, which reuses the existing dialog, so the running download
			// continues.
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// After a confirmed cancel updateTask is null, so later cancels show no
					// prompt.
					if (updateTask != null) {
						@SuppressWarnings("deprecation")
						AlertDialog.Builder messageDialog = new AlertDialog.Builder(
								UpdateActivity.this)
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
										showDialog(1);
									}
								});

						messageDialog.show();
					}
				}
			});

			// savePath is kept in a field so the what 2 handler can open the finished file.
			savePath = FileOpener.getSavePath(updateUrl);
			// The task receives handler, and handleMessage case 2 processes the progress and error
			// messages it sends.
			updateTask = new UpdateTask(this, handler, updateUrl, savePath);
			updateTask.start();
			break;
		default:
			break;
		}
		return downloadDialog;
	}
}
