/*
 * Lists saved upload records from a local database, lets the user search, open, delete, add or
 * upload them. onShow inflates the layout and finds the views. onHide then wires them, so it must
 * run after onShow. Work that touches the database runs on plain threads, which report back
 * through the shared Handler: message 1001 starts LoadListTask once the database is open, and 1003
 * drops a deleted row. Creating a record goes through DMTUploadActivity with request code 2005,
 * and its returned key is handed to UploadTask. Uploading a row starts UploadService.
 */
package net.synero.shzh.dmt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.util.NetworkUtil;

public class DMTListActivity extends BaseActivity {
	final String className = getClass().getSimpleName();// 获取当前的Activity

	private String pendingAppName = "";
	public static String appUrl;
	private Intent intent;

	private EditText searchEdit; // 搜索关键字

	ListView uploadListView; // 任务列表控件
	UploadListAdapter uploadAdapter; // 任务列表适配器
	private ArrayList pendingAppList = new ArrayList();

	Handler handler;// 接收线程消息
	DbManager dbHelper;

	private BroadcastReceiver progressReceiver;// 注册广播

	/**
	 * Static so other classes can read it without an instance; it holds the key of the row the
	 * user clicked last and is never cleared here.
	 */
	public static String selectedUploadKeyId = ""; // 当前操作的上报点主键ID
	public static String uploadListHint = "";
	ArrayList uploadItems = new ArrayList();

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	/**
	 * Only fills the view fields; onHide dereferences searchEdit and uploadListView, so calling it
	 * before this would fail on null.
	 */
	@Override
	public final void onShow() {

		setContentView(R.layout.media_list);

		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
		uploadListView = (ListView) findViewById(R.id.lv_uplaodList);
	}

	/**
	 * Does all the wiring: title bar, Handler, database thread, broadcast receiver, search filter
	 * and row clicks.
	 */
	@Override
	public final void onHide() {
		java.util.UUID.randomUUID();
		UUID.randomUUID().toString();

		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.addNew);
		settingButton.setOnClickListener(addClickListener);

		// Static, so the uploadListener below can send it to UploadService; it is overwritten each
		// time this runs.
		appUrl = appInfo.optString("APPURL");

		intent = getIntent();

		// Built without a Looper argument, so it handles messages on the thread that ran onHide;
		// the worker threads below post here instead of touching the list themselves.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:// 加载列表
					new LoadListTask(DMTListActivity.this).execute();
					break;
				case 1003:// 删除有刷新列表
					HashMap temp = (HashMap) msg.obj;
					// The same map is removed from both the backing list and the adapter so they
					// stay in step; dialog 2003 was opened by deleteListener before the delete
					// began.
					uploadItems.remove(temp);
					uploadAdapter.remove(temp);
					removeDialog(2003);// 关闭数据加载弹出框
					break;
				}
			}
		};

		if (!NetworkUtil.isSdCardAvailable()) {
			Toast.makeText(this, "系统未检测到内存卡，拍照、录像等相关功能将不可用，请检查您的SD卡状态！",
					Toast.LENGTH_SHORT).show();
		}

		// 初始化任务数据表格
		if (NetworkUtil.isSdCardAvailable()) {
			// The database is opened off the calling thread, and message 1001 is sent only after
			// open() returns, so LoadListTask never queries a closed database. On SQLException
			// nothing is sent and the list stays empty. Without an SD card dbHelper stays null.
			dbHelper = new DbManager(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						dbHelper.open();

						Message msg = new Message();
						msg.what = 1001;
						handler.sendMessage(msg);
					} catch (SQLException e) {
						Log.e("注意", "系统未检测到内存卡");
					}
				}
			}).start();
		}
		// 注册主页广播
		IntentFilter m_NetFilter = new IntentFilter(
				"istrong.net.common.service.progress");
		// Unregistered in onDestroy; the null check there covers the case where onHide never ran.
		progressReceiver = new UploadProgressReceiver(this);
		registerReceiver(progressReceiver, m_NetFilter);

		// 搜索系统设置为模糊查询
		searchEdit.addTextChangedListener(searchWatcher);

		// 任务列表单击
		uploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row is a HashMap; its "lonlats" value is passed under the key "mJwdCount",
				// which the detail screen reads back as its coordinate string.
				HashMap hm = (HashMap) parent.getItemAtPosition(position);
				selectedUploadKeyId = (String) hm.get("uploadKeyId");

				Intent intent = new Intent();
				intent.setClass(DMTListActivity.this,
						DMTUploadDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("mTitle", (String) hm.get("title"));
				b.putString("mContent", (String) hm.get("content"));
				b.putString("mJwdCount", (String) hm.get("lonlats"));
				b.putString("uploadId", (String) hm.get("uploadKeyId"));
				b.putString("app", appInfo.toString());// 跳转时应带上自身这个应用
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The close also runs on its own thread, and only if a card is present at destroy time;
		// the null check covers the case where no card was present when the database would have
		// been opened.
		super.onDestroy();
		// 关闭sqlite数据连接对象
		if (NetworkUtil.isSdCardAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (dbHelper != null) {
						dbHelper.close();
					}
				}
			}).start();
		}

		if (progressReceiver != null) {
			unregisterReceiver(progressReceiver);
		}
	}

	/**
	 * 响应startactivity返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2005 is the request code used by addClickListener. A null Intent or an empty key means
		// nothing was saved, so no upload starts.
		switch (requestCode) {
		case 2005:
			String mUploadKeyID = "";
			if (data != null) {
				mUploadKeyID = data.getStringExtra("uploadKeyId");
			}

			// 返回成功
			if (mUploadKeyID != null && !mUploadKeyID.equals("")) {
				new UploadTask(this).execute(mUploadKeyID);
			}
			break;
		}
	}

	/**
	 * 动态创建等待界面
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// 2003 is shown by deleteListener and removed by message 1003. Every dialog here can be
		// cancelled by the user, and unknown ids fall through to the superclass.
		switch (id) {
		case 2003:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("请稍候...");
			dialog.setMessage("正在处理数据...");
			dialog.setCancelable(true);
			dialog.show();
			return dialog;
		case 2004:
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("请稍候...");
			dialog.setMessage("正在处理数据...");
			dialog.setCancelable(true);
			dialog.show();
			return dialog;
		case 2001:
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("请稍候...");
			dialog.setMessage("正在上传中...");
			dialog.setCancelable(true);
			dialog.show();
			return dialog;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * 搜索窗口字符转变
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit. While the adapter is still null the text is not applied to
			// any list.
			if (uploadAdapter != null) {
				uploadAdapter.getFilter().filter(s);
			}
		}
	};

	/**
	 * 新增监听
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DMTListActivity.this,
					DMTUploadActivity.class);
			intent.putExtra("app", appInfo.toString());
			// The request code 2005 routes the result to the matching case in onActivityResult.
			startActivityForResult(intent, 2005);
		}
	};

	/**
	 * 删除监听
	 */
	public OnItemDeleteListener deleteListener = new OnItemDeleteListener() {
		@Override
		public void onItemDelete(final String uploadKeyId, final HashMap item) {
			// Both deletes match on uploadKeyId, so the record and its attachment rows go
			// together. They run on a worker thread, and the row leaves the screen only when
			// message 1003 arrives.
			showDialog(2003);// 提示
			new Thread() {
				public void run() {
					dbHelper.delete("uploadListTable", "uploadKeyId=?",
							new String[] { uploadKeyId });
					dbHelper.delete("attachementTable", "uploadKeyId=?",
							new String[] { uploadKeyId });

					Message msg = new Message();
					msg.what = 1003;
					msg.obj = item;
					handler.sendMessage(msg);
				}
			}.start();
		}
	};
	
	/**
	 * 上传监听
	 * */
	public OnItemUploadListener uploadListener = new OnItemUploadListener(){
		@Override
		public void onItemUpload(String uploadKeyId) {
			// Only the op code 2001, the row key and the static appUrl are passed; nothing in this
			// class waits for the upload to finish.
			Intent intent = new Intent(DMTListActivity.this,
					UploadService.class);
			intent.putExtra("op", 2001);
			intent.putExtra("uploadKeyId", uploadKeyId);
			intent.putExtra("url", appUrl);
			startService(intent);
		}	
	};
	
	public EmptyMarker actionListener = new EmptyMarker() {
	};

}
