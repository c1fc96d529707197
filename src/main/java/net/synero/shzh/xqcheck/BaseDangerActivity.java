/*
 * Stores one danger-check record locally and provides the screen logic that its subclasses share.
 * onOpen reads the record id, mode and user from the launching intent. Subclasses put a detail map
 * (message plus media list) as the tag of a TextView, filled either from the local media table
 * (loadDetail) or from server JSON (bindDetail). collectDetail turns each such tag back into flat
 * column values and adds its not-yet-uploaded media to totalCount. submit then runs fillParams off
 * the main thread, inserts or updates the row in the app's upload table, and returns the id to the
 * caller through the activity result.
 */
package net.synero.shzh.xqcheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.xqcheck.db.MediaInfoDao;
import net.synero.shzh.xqcheck.db.UploadTable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseDangerActivity extends BaseActivity {

	/**
	 * Read from the "type" extra in onOpen, where a missing extra gives 1; submit asks the caller
	 * to refresh only when this is 1 and dataType is 0.
	 */
	protected int type = 0;
	/**
	 * -1 means no stored row yet; submit then inserts and writes the new row id back here.
	 */
	protected int id = -1;
	/**
	 * 0 makes submit always insert; 1 leaves "id" out of the columns, and other values also send
	 * it. Any value other than 0 updates when id is set.
	 */
	protected int dataType = 0;
	/**
	 * Sum of "uncount" over every collectDetail call since the last submit; submit writes it to
	 * both "uncount" and "allcount".
	 */
	protected int totalCount = 0;
	protected String adName = "";
	protected String userId = "";
	protected String rvName = "";
	protected String detail = "";
	protected PopupWindow popupWindow;

	/**
	 * Hook that subclasses override to add their own columns; submit calls it on the background
	 * thread before the counts are written.
	 */
	public void fillParams(HashMap params) {

	};

	/**
	 * Stores the trimmed text under key, or null when the trimmed text is empty, so blank fields
	 * become null columns.
	 */
	public static void putText(EditText editText, String key, HashMap map) {
		String text = editText.getText().toString().trim();
		map.put(key, text.length() == 0 ? null : text);
	}

	/**
	 * True only for a HashMap that holds at least one entry; null and other types give false.
	 */
	public static boolean isNonEmptyMap(Object obj) {
		return obj != null && obj instanceof HashMap && !((HashMap) obj).isEmpty();
	}
	
	@Override
	public final void onOpen() {
		// A missing "id" extra leaves id at -1, so submit inserts a new row; a missing "datatype"
		// gives 0, which also forces an insert.
		type = getIntent().getIntExtra("type", 1);
		id = getIntent().getIntExtra("id", -1);
		dataType = getIntent().getIntExtra("datatype", 0);
		adName = getIntent().getStringExtra("adnm");
		rvName = getIntent().getStringExtra("rvnm");
		userId = getIntent().getStringExtra("userid");
		// Throws if appInfo has no "APPEXT" object, because optJSONObject then returns null.
		detail = appInfo.optJSONObject("APPEXT").optString("DETAIL");
	}

	@Override
	public final void onClose() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	/**
	 * Default of false makes both menu entries only close the popup; subclasses return true once
	 * their input is valid.
	 */
	public boolean canSubmit() {
		return false;
	}

	/**
	 * Builds the popup and stores it in the field; showing it is left to the caller. The listeners
	 * use the field, so it must be set before either item is tapped.
	 */
	protected final void showOperMenu() {
		// 加载popupWindow的布局文件
		View contentView = View.inflate(this, R.layout.xq_oper_popwin, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		contentView.findViewById(R.id.xq_oper_upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseDangerActivity.this.popupWindow.dismiss();
				if (canSubmit())
					submit(1);
			}
		});
		contentView.findViewById(R.id.xq_oper_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseDangerActivity.this.popupWindow.dismiss();
				if (canSubmit())
					submit(0);
			}
		});
		this.popupWindow = popupWindow;
	}

	/**
	 * Looks up a locally stored detail by its id and keeps the rebuilt map as the TextView's tag;
	 * a blank id or a missing row leaves the view unchanged.
	 */
	public final void loadDetail(TextView textView, String id) {
		if (id == null || id.trim().length() == 0) {
			return;
		}

		MediaInfoDao dao = new MediaInfoDao(this);
		Cursor cursor = dao.queryById2(id);
		if (cursor != null && cursor.moveToFirst()) {
			HashMap info = new HashMap();
			// Columns used by position: 0 local id, 1 message, 2 media names joined by ";", 3 URL
			// prefix, 4 server id, 5 upload count.
			info.put("_id", cursor.getInt(0));
			if (!cursor.isNull(4)) {
				info.put("id", cursor.getInt(4));
			}
			info.put("message", cursor.getString(1));
			ArrayList mediaList = new ArrayList();
			if (!cursor.isNull(2) && cursor.getString(2).length() > 0) {
				// Names at indexes below length minus uploadCount go into "upload". With 3 names
				// and uploadCount 1, names 0 and 1 are listed and name 2 is not.
				int uploadCount = cursor.getInt(5);
				String[] mediaItems = cursor.getString(2).split(";");
				String directory = ShzhCommon.getNetMediaDir(this);
				String uploadNames = "";
				for (int i = 0; i < mediaItems.length; i++) {
					HashMap mediaInfo = new HashMap();
					String name = mediaItems[i];
					if (!cursor.isNull(3) && cursor.getString(3).length() > 0) {
						mediaInfo.put("URL", cursor.getString(3) + name);
					}
					mediaInfo.put("NAME", name);
					mediaInfo.put("PATH", directory + "/" + name);
					// Files ending in .mov, .3gp or .mp4 (in any case) are tagged video; all
					// others are tagged image.
					mediaInfo.put("TYPE", name.toLowerCase().endsWith(".mov") || name.toLowerCase().endsWith(".3gp") || name.toLowerCase().endsWith(
							".mp4") ? "video" : "image");
					if (mediaItems.length - uploadCount > i) {
						uploadNames += ";" + name;
					}
					mediaList.add(mediaInfo);
				}
				info.put("upload", uploadNames.startsWith(";") ? uploadNames.substring(1) : uploadNames);
			}
			info.put("media", mediaList);
			textView.setTag(info);
			textView.setText(R.string.tz_detail);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Turns a detail tag into the map stored under key in counts; the key gets null when the tag
	 * is missing or holds neither a message nor media.
	 */
	public final void collectDetail(TextView textView, String key, HashMap counts) {
		if (textView.getTag() == null || !(textView.getTag() instanceof HashMap)) {
			counts.put(key, null);
			return;
		}
		HashMap treeInfo = (HashMap) textView.getTag();
		ArrayList mediaList = (ArrayList) treeInfo.get("media");
		String message = treeInfo.get("message").toString();
		if (message.length() == 0 && mediaList.size() == 0) {
			counts.put(key, null);
			return;
		}

		HashMap info = new HashMap();
		if (treeInfo.containsKey("id") && treeInfo.get("id").toString().length() > 0) {
			info.put("id", treeInfo.get("id").toString());
		}
		if (treeInfo.containsKey("_id") && treeInfo.get("_id").toString().length() > 0) {
			info.put("_id", treeInfo.get("_id").toString());
		}
		info.put("message", message);
		String mediaNames = "";
		String uploadNames = treeInfo.containsKey("upload") ? treeInfo.get("upload").toString() : "";
		int uncount = 0;
		String netDir = "";
		for (int i = 0; i < mediaList.size(); i++) {
			String name = (String) ((HashMap) mediaList.get(i)).get("NAME");
			// This is a substring test on the ";"-joined list, so a name that is part of a longer
			// uploaded name also counts as uploaded.
			if (!uploadNames.contains(name)) {
				uncount++;
			}
			mediaNames += ";" + name;
			if (i == 0) {
				// The base URL comes from the first item only, by removing its name from its URL;
				// it is empty when that item has no URL.
				netDir = ((HashMap) mediaList.get(i)).containsKey("URL") ? ((String) ((HashMap) mediaList.get(i)).get("URL")).replace(name, "") : "";
			}
		}
		info.put("media", mediaNames.startsWith(";") ? mediaNames.substring(1) : mediaNames);
		info.put("uncount", String.valueOf(uncount));
		info.put("url", netDir);
		// Adds to the running total that submit writes, so each detail should be collected only
		// once per submit.
		totalCount += uncount;
		counts.put(key, info);
	}

	@SuppressWarnings("unchecked")
	public final void bindDetail(TextView textView, JSONObject jsonObj, String field) {
		if (jsonObj.isNull(field)) {
			return;
		}

		JSONObject itemObj = jsonObj.optJSONObject(field);
		HashMap info = new HashMap();
		info.put("id", itemObj.optString("ID", ""));
		info.put("message", itemObj.optString("MESSAGE", ""));
		ArrayList mediaList = new ArrayList();
		JSONArray mediaArr = itemObj.optJSONArray("MEDIA");
		if (mediaArr != null && mediaArr.length() > 0) {
			String mediaNames = "";
			String directory = ShzhCommon.getNetMediaDir(this);
			for (int i = 0; i < mediaArr.length(); i++) {
				HashMap mediaInfo = new HashMap();
				String url = mediaArr.optString(i);
				// The file name is the text after the last "/", so "a/b/c.jpg" gives "c.jpg".
				String name = url.substring(url.lastIndexOf("/") + 1);
				mediaInfo.put("URL", url);
				mediaInfo.put("NAME", name);
				mediaInfo.put("PATH", directory + "/" + name);
				mediaInfo.put("TYPE", name.toLowerCase().endsWith(".mov") || name.toLowerCase().endsWith(".mp4") || name.toLowerCase().endsWith(".3gp") ? "video" : "image");
				mediaNames += ";" + name;
				mediaList.add(mediaInfo);
			}
			// Every server media name is listed as uploaded, so collectDetail counts none of them
			// in "uncount".
			info.put("upload", mediaNames.startsWith(";") ? mediaNames.substring(1) : mediaNames);
		}
		info.put("media", mediaList);
		textView.setTag(info);
		textView.setText(R.string.tz_detail);
	}

	// operType: 0-保存; 1-上报
	public final void submit(final int operType) {
		// Zeroed before the task starts so that counts collected while fillParams runs begin from
		// 0.
		totalCount = 0;
		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createProgressDialog("数据处理中...");
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				UploadTable table = null;
				String[] result = new String[2];
				HashMap cols = new HashMap();
				if (dataType != 1) {
					cols.put("id", id == -1 ? null : String.valueOf(id));
				}
				cols.put("checker_js", userId);
				fillParams(cols);
				cols.put("uncount", totalCount);
				cols.put("allcount", totalCount);
				try {
					String code = appInfo.optString("APPCODE");
					String tableName = UploadTable.getTableName(code);
					table = new UploadTable(BaseDangerActivity.this, tableName);
					if (dataType == 0 || id == -1) {
						// The new row id replaces id, so onResult returns it and a later submit on
						// this screen updates that row.
						id = table.insertRecord(cols);
					} else {
						table.updateRecord(cols, id + "");
					}
					result[0] = "success";
				} catch (Exception e) {
					e.printStackTrace();
					result[0] = "error";
					result[1] = e.getMessage();
				}
				return result;
			}

			@Override
			public void onResult(Object obj) {
				String[] result = (String[]) obj;
				progressDialog.dismiss();
				if ("success".equals(result[0])) {
					Intent intent = getIntent();
					intent.putExtra("id", id + "");
					intent.putExtra("opertype", operType);
					// Asks the caller to refresh only for a new record (dataType 0) opened with
					// type 1.
					intent.putExtra("refresh", dataType == 0 && type == 1);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showError(result[1]);
				}
			}

			@Override
			public void onProgress(Object... values) {

			}
		}).execute();
	}

	public final void showError(String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.tishi).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Offers to open the system location settings; cancelling only closes the dialog.
	 */
	public final void showGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您需要开启GPS定位:点击\"前往\"按钮,将跳转到设置->位置与安全设置，开启\"使用GPS卫星\"，再返回到本程序。");
		builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
}
