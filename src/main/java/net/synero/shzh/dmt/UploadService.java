package net.synero.shzh.dmt;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import net.synero.util.FilePart;
import net.synero.util.HttpUtils;
import net.synero.util.NetworkUtil;

/**
 * Sends stored reports to a server from a background thread. A start intent with op 2001 supplies
 * the URL and an upload key. The worker posts each pending attachment of that key as a multipart
 * request, marks successes in attachementTable, broadcasts progress and updates the counters in
 * uploadListTable. With no pending attachments it posts the report text once and marks the record
 * uploaded. The database is opened on a separate thread at creation and closed on another at
 * destruction.
 */
public class UploadService extends Service {

	// 数据库管理类
	DbManager dbManager;
	// 上传地址
	private String uploadUrl;

	// 当前类名
	private String tag = getClass().getSimpleName();

	/**
	 * 上报
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            上报内容
	 * @param jwd
	 *            坐标
	 * @param etyguid
	 *            唯一标识
	 * @param media
	 *            附件
	 * @return 代码状态
	 */
	private int postReport(String title, String msg, String jwd,
			String etyguid, String user, String media) {
		// Only the empty-URL branch sends this broadcast; the other branches put extras on it and
		// return without sending it.
		Intent intent = new Intent();
		intent.setAction("net.synero.cixi.action.uploadbroadcast");

		// Returns 200 when the response's STATU field equals success, ignoring case. Returns -401
		// when the media path names no existing regular file. Every other outcome, including
		// network or JSON exceptions, returns -400.
		if ("".equals(uploadUrl)) {
			intent.putExtra("msg", "无效的灾情上报地址!");
			intent.putExtra("state", -1);
			sendBroadcast(intent);
			return -400;
		} else { // 构建请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("title", title);
			params.put("message", msg);
			params.put("jwd", jwd);
			params.put("guid", etyguid);
			params.put("username", user);

			// 图片或视频
			List<FilePart> files = new ArrayList<FilePart>();
			// An empty media path sends only the text fields, with no file part.
			if (!media.equals("")) {
				File mediaFile = new File(media);
				if (!mediaFile.exists() || !mediaFile.isFile()) {
					return -401;
				} else {
					files.add(new FilePart(mediaFile.getName(), mediaFile,
							"media", "application/octet-stream"));
				}
			}
			try {
				// 提交上报请求
				String jsonResult = HttpUtils.postMultipart(uploadUrl, params,
						files);
				Log.d(tag, "url :" + uploadUrl + " jsonResult:" + jsonResult);
				JSONObject root = new JSONObject(jsonResult);
				// 查询上报结果
				String statu = root.getString("STATU");
				if (statu != null && statu.equalsIgnoreCase("success")) {
					intent.putExtra("msg", "上报成功!");
					intent.putExtra("state", 1);
					return 200;
				}
				intent.putExtra("msg", "上报失败!");
				intent.putExtra("state", -1);
				return -400;
			} catch (Exception e) {
				e.printStackTrace();
				intent.putExtra("msg", "上报失败," + e.getMessage());
				intent.putExtra("state", -1);
				return -400;
			}
		}
	}

	/**
	 * 上传附件
	 * 
	 * @param uploadKeyId
	 *            上报记录标识
	 */
	public final void uploadAttachments(final String uploadKeyId) {
		Intent intent = new Intent();
		intent.setAction("istrong.net.common.service.progress");
		// Selects only this key's rows whose hasUpload text is still 'false', so rows marked on an
		// earlier run are not sent again.
		String[] keys = new String[] { uploadKeyId, "false" };
		ArrayList<HashMap<String, String>> attachments = dbManager
				.query("attachementTable", null,
						"uploadKeyId=? and hasUpload=?", keys, "time desc");
		int count = 0;// 上传成功的附件个数
		if (null != attachments && attachments.size() != 0) {
			for (int index = 0; index < attachments.size(); index++) {
				HashMap<String, String> item = attachments.get(index);

				String key = item.get("_id");
				String title = item.get("title");
				String msg = item.get("content");
				String guid = item.get("uploadKeyId");
				String user = item.get("userName");
				String jwd = item.get("lonlats");
				String path = item.get("path");
				// Each attachment row is posted as a full report with its own title, text,
				// coordinates and file; a failed row is skipped and stays 'false' for a later run.
				int status = postReport(title, msg, jwd, guid, user, path);
				if (status == 200) {
					// 显示进度
					intent.putExtra("state", 4001);
					// nowCount is the 1-based index in the query result, so it counts rows tried,
					// not successes.
					intent.putExtra("nowCount", index + 1);
					intent.putExtra("uploadKeyId", uploadKeyId);
					sendBroadcast(intent);
					// 更新状态
					ContentValues values = new ContentValues();
					values.put("hasUpload", "true");
					int mfu = dbManager.update(
							"attachementTable", values, "_id=?",
							new String[] { key });
					Log.e("--Service--", new StringBuilder(String.valueOf(mfu))
							.toString());
					count++;
				}
			}
			Log.d(this.getClass().getSimpleName(), "上报图片线程调用"
					+ attachments.size());
			// 更新SQL语句
			StringBuffer sql = new StringBuffer();
			// Example: if 2 of 3 rows succeed for key a'b, the statement is update uploadListTable
			// set hasUploadSuccessCount=hasUploadSuccessCount+2,uploadingTimes=uploadingTimes+1
			// where uploadKeyId = 'a''b'; the doubled quote keeps the key one SQL literal.
			sql.append("update uploadListTable set hasUploadSuccessCount=hasUploadSuccessCount")
					.append("+" + count + ",").append(
							"uploadingTimes=uploadingTimes+1");
			System.out.println("SQL 语句:" + sql.toString());
			// The report is marked uploaded and the success message broadcast only when every
			// pending row succeeded; otherwise the finish broadcast carries the failure text.
			if (count == attachments.size()) {
				// 全部上传成功,更新上报记录表
				// 通知上传完成
				String msgs = "图片上传成功，本次共上传图片" + count + " 张";
				sql.append(",");
				sql.append("hasUpload= 'true'").append(
						" where uploadKeyId = '"
								+ String.valueOf(uploadKeyId).replace("'", "''") + "'");
				sql.append(";");
				intent.putExtra("state", 4002);
				intent.putExtra("uploadKeyId", uploadKeyId);
				intent.putExtra("sucCount", count);
				intent.putExtra("msg", msgs);
				sendBroadcast(intent);
			} else if (count < attachments.size()) {
				// 部分上传成功
				sql.append(" where uploadKeyId = '"
						+ String.valueOf(uploadKeyId).replace("'", "''") + "'");
				sql.append(";");
				intent.putExtra("state", 4002);
				intent.putExtra("uploadKeyId", uploadKeyId);
				intent.putExtra("sucCount", count);
				intent.putExtra("msg", "失败");
				sendBroadcast(intent);
			}
			System.out.println("SQL语句：" + sql.toString());
			dbManager.execSql(sql.toString());
		}
		// 没有附件的情况下,直接上传灾情
		else {
			Log.e(tag, "数据库中不存在附件信息");
			ArrayList<HashMap<String, String>> reports = dbManager.query(
					"uploadListTable", null,
					"uploadKeyId=? and hasUpload=?", keys, "time desc");
			// Without attachments, only the newest pending record for the key is posted, with an
			// empty media path. On success it reports progress 1 and marks every record with that
			// key uploaded.
			if (reports.size() > 0) {
				HashMap<String, String> item = reports.get(0);
				String key = item.get("_id");
				String title = item.get("title");
				String msg = item.get("content");
				String guid = item.get("uploadKeyId");
				String user = item.get("userName");
				String jwd = item.get("lonlats");
				String path = "";
				int status = postReport(title, msg, jwd, guid, user, path);
				if (status == 200) {
					// 显示进度
					intent.putExtra("state", 4001);
					intent.putExtra("nowCount", 1);
					intent.putExtra("uploadKeyId", uploadKeyId);
					sendBroadcast(intent);
					// 更新状态
					ContentValues values = new ContentValues();
					values.put("hasUpload", "true");
					dbManager.update("uploadListTable", values,
							"uploadKeyId=?",
							new String[] { uploadKeyId });
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化数据库连接类
		dbManager = new DbManager(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 判断内存卡是否存在
					if (NetworkUtil.isSdCardAvailable()) {
						dbManager.open();
					}
				} catch (SQLException e) {
					Log.e("注意", "系统未检测到内存卡");
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(tag, "onDestory()");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dbManager != null) {
					dbManager.close();
				}
			}
		}).start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		int type = -1;
		if (intent != null) {
			type = intent.getIntExtra("op", -1);
		}
		// A null intent or one without op is ignored; op 2001 is the only operation handled.
		if (type != -1) {
			switch (type) {
			case 2001:// 后台上传
				// 从前台获取上报路径，不写死
				uploadUrl = intent.getStringExtra("url");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String uploadKeyId = intent
								.getStringExtra("uploadKeyId");
						uploadAttachments(uploadKeyId);
					}
				}).start();
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
