/*
 * Runs background downloads on the IntentService worker thread, which takes queued intents one at
 * a time. Each intent carries JSON text under "ext". That JSON first drives an optional area-map
 * file download, and then, only when it holds both "GROUP" and "PERSON" URLs, a contact sync. The
 * sync fetches both lists, replaces the department and person tables through ContactStore, and
 * broadcasts progress states 1, 2 and 3 to the contact screen's action.
 */
package net.synero.shzh.main;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Delete;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.txl2.ContactStore;
import net.synero.shzh.txl2.DepartmentRecord;
import net.synero.shzh.txl2.PersonRecord;
import net.synero.shzh.txl2.TXL2Activity;
import net.synero.util.FileChecker;
import net.synero.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends IntentService {
	
	private final String logTag = DownloadService.class.getSimpleName();
	/**
	 * Set only around the area-map download call and cleared right after, so a second call skips
	 * the download only while one is in progress.
	 */
	private boolean downloading = false;
	/**
	 * Created fresh in onHandleIntent just before downloadTxlData, which uses it without a null
	 * check.
	 */
	ContactStore txlStore;

	/**
	 * The no-argument constructor lets the system create the service; the name is passed to the
	 * IntentService superclass.
	 */
	public DownloadService() {
		super("DownloadService");
	}

	public DownloadService(String name) {
		super(name);
	}

	/**
	 * Returns null when the "ext" text is not valid JSON; the exception is only printed.
	 */
	private static JSONObject parseExtras(Intent intent) {
		String sExt = intent.getStringExtra("ext");
		JSONObject json = null;
		try {
			json = new JSONObject(sExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * If "APPEXT" is absent, getJSONObject throws, fileurl stays null and nothing is downloaded or
	 * saved.
	 */
	private synchronized void downloadAreaMap(Intent intent) {
		JSONObject ext = parseExtras(intent);
		boolean redownload = intent.getBooleanExtra("redownload", false);
		String fileurl = null;
		if (ext != null) {
			try {
				JSONObject appext = ext.getJSONObject("APPEXT");
				if (appext != null) {
					fileurl = appext.optString("AREA_MAP_URL", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The URL is saved before downloading, so the preference holds the last requested URL
			// whatever the download's outcome.
			if (!TextUtils.isEmpty(fileurl)) {
				// 保存最后一次的地址
				ShzhCommon.saveStringPref(this, "AREA_MAP_FILE",
						fileurl);
				String filename = FileChecker.getFileName(fileurl);
				// The local copy goes into the config directory under the file name FileChecker
				// derives from the URL.
				String filePath = ShzhCommon.getConfigDir(this) + File.separator
						+ filename;
				Log.d(logTag, "下载边界, fileurl=" + fileurl + " filePath=" + filePath);
				if (!downloading) {
					downloading = true;
					Log.d(logTag, "下载边界...");
					FileChecker.downloadFile(filePath,
							fileurl, redownload);
					downloading = false;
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
		Log.i(logTag, "---------------oncreate");
	}

	@Override
	public void onDestroy() {
		Log.i(logTag, "---------------onStartCommand");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(logTag, "---------------onHandleIntent");
		// Every intent goes through the area-map step first, then through the contact check below.
		downloadAreaMap(intent);
		// 获取服务地址
		String[] urls = {"",""};
		boolean redownload = intent.getBooleanExtra("redownload", false);
		String sExt = intent.getStringExtra("ext");
		JSONObject json = null;
		try {
			json = new JSONObject(sExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The area map requests carry no contact URLs: those skip the contact sync.
		if(json!=null && json.optString("GROUP").length() > 0 && json.optString("PERSON").length() > 0) {
			urls[0] = json.optString("GROUP");
			urls[1] = json.optString("PERSON");
            // Falls back to "-1" when the intent gives no root id.
            String txlroot =  json.optString(TXL2Activity.rootParentIdKey, "-1");
			// 下载通讯录; map screens pass their own config, which has no contact URLs
			txlStore = new ContactStore();
			if (urls[0].length() > 0 && urls[1].length() > 0)
            downloadTxlData(urls, redownload, String.valueOf(txlroot));
        }
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(logTag, "---------------onstart");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(logTag, "---------------onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Syncs only when no groups are stored under the root or a refresh is forced; otherwise it
	 * returns without network calls or broadcasts.
	 */
	private void downloadTxlData(String[] urls, boolean redownload, String txlroot) {
		Log.d(logTag, "downloadTxlData 被调用..." );
		String[] data = new String[2];
        List<DepartmentRecord> dbms = new ArrayList<DepartmentRecord>();

		dbms = txlStore.loadGroupsByParent(txlroot);
		if(dbms.size() == 0 || redownload) {
			Log.d(logTag, "开始下载通讯录数据" );
			// One Intent is reused for all three broadcasts, and its "state" extra is overwritten
			// before each send.
			Intent i = new Intent();
			i.setAction("txl2.TXL2Activity");
			i.putExtra("state",1);
			sendBroadcast(i);
			i.setAction("txl2.TXL2Activity");
			i.putExtra("state",2);
			sendBroadcast(i);
			// Blocking HTTP calls, which can run here because this code runs on the service's
			// worker thread.
			data[0] = HttpUtils.get(urls[0]);
			data[1] = HttpUtils.get(urls[1]);

			try {
				// Both answers are checked before the old tables are cleared, so a failed
				// download keeps the stored contacts.
				new JSONObject(data[0]).getJSONArray("RESULT");
				new JSONObject(data[1]).getJSONArray("RESULT");
				new Delete().from(DepartmentRecord.class).execute();
				new Delete().from(PersonRecord.class).execute();
				txlStore.syncGroups(data[0]);
				txlStore.syncPersons(data[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//发送一个广播
			i.putExtra("state",3);
			sendBroadcast(i);
			System.out.println("发送广播");
		}
	}

}
