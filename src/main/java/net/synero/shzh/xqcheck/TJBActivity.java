/*
 * Screen for one check type, configured by the appInfo JSON. It lists two things: the objects
 * still to check, fetched from APPURL, and this checker's local records from the upload table
 * named after APPCODE. A tap on either list, or the 新增 button, opens the form class chosen by
 * APPCODE. When a form returns RESULT_OK, the local list reloads, and the net list or an upload
 * can follow. Uploads run in UploadService. Progress comes back through a broadcast receiver,
 * which is registered in onHide and unregistered in onDestroy.
 */
package net.synero.shzh.xqcheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.xqcheck.db.UploadReceiver;
import net.synero.shzh.xqcheck.db.UploadService;
import net.synero.shzh.xqcheck.db.UploadTable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One check type: the objects still to check (APPURL) and this checker's local records with
 * their upload queue; 新增 opens the type's form empty.
 */
public class TJBActivity extends BaseActivity {
	ListView unuploadList;
	ListView netList;
	ProgressDialog progressDialog;
	private UploadReceiver receiver;
	/**
	 * Comma-delimited values from column 6 of the local records, with a comma at each end. For
	 * example, records holding 7 and 12 give ",7,12,". NetItemAdapter receives this string.
	 */
	private String selected = ",";

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.xq_tjb);
		unuploadList = (ListView) findViewById(R.id.xq_unupload_list);
		netList = (ListView) findViewById(R.id.xq_net_list);
		netList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = (JSONObject) view.getTag();
				// A net-list item opens the form in mode 1 for that object's ID and NAME, with
				// data type 0.
				openForm(1, item.optInt("ID"), 0, item.optString("NAME"));
			}
		});
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.addNew);
		settingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 新增 opens an empty form: mode 0, id -1.
				openForm(0, -1, 0, "");
			}
		});
		// The receiver is bound to this APPCODE, and its updates go to UploadProgressCallback.
		receiver = new UploadReceiver(new UploadProgressCallback(this), appInfo.optString("APPCODE"));
		registerReceiver(receiver, new IntentFilter("istrong.xq.upload.service"));
		// loadRecords runs first and synchronously, so selected is already filled when the net
		// request's onResult reads it.
		loadRecords();
		loadNetList();
	}

	@Override
	public void onClose() {
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	void loadRecords() {
		List list = new ArrayList();
		// selected is reset so it is rebuilt from the current rows only.
		selected = ",";
		try {
			// The columns are read by position: id, name, check time, status, uploaded count,
			// total count, then the optional column 6.
			Cursor cursor = new UploadTable(this, UploadTable.getTableName(appInfo.optString("APPCODE"))).queryByChecker(TJBLogin.userId);
			while (cursor.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("ID", cursor.getString(0));
				item.put("NAME", cursor.getString(1));
				item.put("CHECK_TIME", cursor.getString(2));
				item.put("STATU", cursor.getString(3));
				item.put("UNCOUNT", cursor.getString(4));
				item.put("ALLCOUNT", cursor.getString(5));
				item.put("EXPAND", "0");
				list.add(item);
				if (!cursor.isNull(6)) {
					selected += cursor.getString(6) + ",";
				}
			}
			cursor.close();
		} catch (Exception e) {
			// On a failure the list keeps the rows read so far, which may be none, and the adapter
			// is still set.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		unuploadList.setAdapter(new UploadListAdapter(this, list));
	}

	void loadNetList() {
		new JsonRequestTask().setCallback(new TaskCallback() {
			public void onStart() {
			}

			public Object runInBackground(Object... params) {
				// parseResponse returns a pair, and index 1 holds the body or a message.
				return JsonRequestTask.parseResponse(TJBActivity.this, (String) params[0]);
			}

			public void onResult(Object result) {
				String[] results = (String[]) result;
				JSONArray array = new JSONArray();
				try {
					array = new JSONArray(results[1]);
				} catch (Exception e) {
					// When the body is not a JSON array, it is shown as a toast and the list is
					// bound to an empty array.
					Toast.makeText(TJBActivity.this, results[1], Toast.LENGTH_SHORT).show();
				}
				netList.setAdapter(new NetItemAdapter(TJBActivity.this, array, selected));
			}

			public void onProgress(Object... values) {
			}
		}).execute(appInfo.optString("APPURL"));
	}

	private void openForm(int type, int id, int dataType, String name) {
		String code = appInfo.optString("APPCODE");
		// An unknown APPCODE falls through to PwkActivity.
		Class form = "xq_df".equals(code) ? DfDangerActivity.class : "xq_hz".equals(code) ? HzDangerActivity.class
				: "xq_hd".equals(code) ? HdDangerActivity.class : "xq_bz".equals(code) ? BzDangerActivity.class
				: "xq_fxwz".equals(code) ? FxwzActivity.class : "xq_fhpl".equals(code) ? FhplDangerActivity.class : PwkActivity.class;
		Intent intent = new Intent(this, form);
		intent.putExtra("app", appInfo.toString());
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("datatype", dataType);
		intent.putExtra("adnm", TJBLogin.areaName);
		intent.putExtra("rvnm", name);
		intent.putExtra("userid", TJBLogin.userId);
		// Request code 1. The result arrives in onActivityResult.
		startActivityForResult(intent, 1);
	}

	void openRecord(HashMap item) {
		String statu = (String) item.get("STATU");
		// Status "1" or "3" opens the record in mode 2, and any other status in mode 1. For
		// example, STATU "3" gives mode 2 and "2" gives mode 1. The data type is 1 for local
		// records.
		openForm("1".equals(statu) || "3".equals(statu) ? 2 : 1, Integer.parseInt((String) item.get("ID")), 1, (String) item.get("NAME"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK the form must return a data Intent, because its extras are read without a
		// null check.
		if (resultCode == RESULT_OK) {
			loadRecords();
			if (data.getBooleanExtra("refresh", false)) {
				loadNetList();
			}
			if (data.getIntExtra("opertype", 0) == 1) {
				// opertype 1 from the form starts uploading the record with the returned id.
				startUpload(data.getStringExtra("id"));
			}
		}
	}

	private void sendUpload(String id, int operType) {
		JSONObject ext = getAppExt();
		HashMap media = new HashMap();
		media.put("ID", id);
		media.put("APPCODE", appInfo.optString("APPCODE"));
		// The upload, media and sync URLs come from the app's ext JSON. UploadService gets them
		// along with the record id and APPCODE.
		media.put("UPLOAD_URL", ext.optString("UPLOAD_URL"));
		media.put("UPLOAD_MEDIA_URL", ext.optString("UPLOAD_MEDIA_URL"));
		media.put("SYNC_URL", ext.optString("SYNC_URL"));
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra("opertype", operType);
		intent.putExtra("media", media);
		startService(intent);
	}

	void startUpload(String id) {
		// 2001 is the start command for UploadService.
		sendUpload(id, 2001);
	}

	void stopUpload(String id) {
		progressDialog = createProgressDialog("正在停止上传...");
		progressDialog.show();
		// 2002 is the stop command. A progress dialog is shown before the request is sent.
		sendUpload(id, 2002);
	}

	void deleteRecord(String id) {
		try {
			// Only the row is removed, and the list is not reloaded here.
			new UploadTable(this, UploadTable.getTableName(appInfo.optString("APPCODE"))).deleteRecord(id);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
